/*
 * Singleton gateway to a register content provider and to the register and launcher screens.
 * isRegister reads the "id" column of the provider's first row. startRegister launches an explicit
 * activity only if it resolves. The observer methods attach one shared ContentObserver to the
 * register URI and forward each change to a single stored callback, so a later registration
 * replaces the earlier callback.
 */
package com.vallalor.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.contract.RegisterContract;

import java.util.List;

public final class RegisterUtils {

    /**
     * volatile makes other threads see a fully built instance under the double-checked locking
     * below.
     */
    private static volatile RegisterUtils sRegisterUtils;

    private RegisterUtils() {}

    public static RegisterUtils getInstance() {
        if (sRegisterUtils == null) {
            synchronized (RegisterUtils.class) {
                // The second null check inside the lock stops two racing threads from each
                // creating an instance.
                if (sRegisterUtils == null) {
                    sRegisterUtils = new RegisterUtils();
                }
            }
        }
        return sRegisterUtils;
    }

    /**
     * Queries the register provider.
     * @return true if the stored "id" value is 0, false otherwise or on failure
     */
    public boolean isRegister(Context context) {
        boolean ret = false;
        if (context != null) {
            Cursor cursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(RegisterContract.RegisterTable.REGISTER_CONTENT_URI, null, null, null, null);
                // A null or empty cursor leaves the result false, and only the first row is read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // If the "id" column is missing, getColumnIndex gives -1, getInt then throws,
                    // and the catch leaves the result false.
                    int isRegisterPage = cursor.getInt(cursor.getColumnIndex("id"));
                    ret = isRegisterPage == 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return ret;
    }

    public boolean startRegister(Context context) {
        Intent intent = new Intent();
        intent.setClassName(ConstantsVallalor.PACKAGE_VALLALOR_REGISTER, ConstantsVallalor.ACTIVITY_VALLALOR_REGISTER_MAIN);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Resolving first means a missing register app returns false instead of throwing
        // ActivityNotFoundException.
        if (resolves == null || resolves.size() <= 0) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public boolean startLauncher(Context context) {
        return ActivityUtils.startLauncher(context);
    }

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have a Looper (for example the main thread).
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // With the one-argument registration the callback is null, so changes are still
            // observed but dropped.
            if (mRegisterCallback != null) {
                mRegisterCallback.onChange(selfChange, uri);
            }
        }
    };

    private RegisterCallback mRegisterCallback;

    public void registerContentObserver(Context context) {
        registerContentObserver(context, null);
    }

    public void registerContentObserver(Context context, RegisterCallback callback) {
        if (context != null) {
            context.getContentResolver().registerContentObserver(RegisterContract.RegisterTable.REGISTER_CONTENT_URI, true, mContentObserver);
            // A null context skips both steps and keeps any earlier callback.
            mRegisterCallback = callback;
        }
    }

    public void unregisterContentObserver(Context context) {
        unregisterContentObserver(context, null);
    }

    /**
     * The callback argument is ignored, and the stored callback is always cleared.
     */
    public void unregisterContentObserver(Context context, RegisterCallback callback) {
        if (context != null) {
            // The shared observer is removed and the stored callback is cleared.
            context.getContentResolver().unregisterContentObserver(mContentObserver);
            mRegisterCallback = null;
        }
    }

    public interface RegisterCallback {
        public void onChange(boolean selfChange, Uri uri);
    }

}
