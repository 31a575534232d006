/*
 * Each call queues a job on one shared worker thread, so photo loads run one at a time in submit
 * order. The job opens the contact photo stream, decodes it and wraps it in a BitmapDrawable. It
 * then posts the result to the main thread. The token and cookie are passed back unchanged so the
 * caller can match results to requests.
 */
package com.vallalor.phonecall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a contact's photo off the main thread and hands it to the listener on the main thread.
 * Without a photo the listener gets null for both the drawable and the bitmap.
 */
public class ContactsAsyncHelper {
    private static final String TAG = ContactsAsyncHelper.class.getSimpleName();

    /**
     * Created on the first request and reused for every later one.
     */
    private static ExecutorService sWorker;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnImageLoadCompleteListener {
        void onImageLoadComplete(int token, Drawable photo, Bitmap photoIcon, Object cookie);
    }

    private ContactsAsyncHelper() {
    }

    /**
     * @param personUri a ContactsContract.Contacts uri with the contact id appended
     */
    public static void startObtainPhotoAsync(final int token, Context context, final Uri personUri,
            final OnImageLoadCompleteListener listener, final Object cookie) {
        // With no uri nothing is queued and the listener is not called.
        if (personUri == null) {
            Log.w(TAG, "startObtainPhotoAsync: no contact uri");
            return;
        }
        // The queued job holds only the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        // The lock makes concurrent first calls create a single executor.
        synchronized (ContactsAsyncHelper.class) {
            if (sWorker == null) {
                sWorker = Executors.newSingleThreadExecutor();
            }
        }
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                // The true flag prefers the high-resolution display photo when the contact has
                // one.
                try {
                    in = ContactsContract.Contacts.openContactPhotoInputStream(
                            appContext.getContentResolver(), personUri, true);
                    if (in != null) {
                        // An undecodable stream gives a null bitmap, the same result as no photo.
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (RuntimeException e) {
                    // A failed load is logged, and the listener still gets nulls.
                    Log.w(TAG, "photo load failed: " + personUri, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
                final Bitmap photoIcon = bitmap;
                final Drawable photo = bitmap != null
                        ? new BitmapDrawable(appContext.getResources(), bitmap) : null;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the loaded photo is dropped.
                        if (listener != null) {
                            listener.onImageLoadComplete(token, photo, photoIcon, cookie);
                        }
                    }
                });
            }
        });
    }
}
