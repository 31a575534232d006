package com.vallalor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requester shared by the whole app. newInstance(host) names the Activity,
 * Context or support Fragment that asks; newInstance() returns the same instance, so the host's
 * onRequestPermissionsResult can hand the result back here.
 */
public class MPermission {
    private static final String TAG = "MPermission";

    /** Code used when the caller gives none. */
    public static final int DEFAULT_REQUEST_CODE = 0x4d50;

    private static MPermission sInstance;

    private WeakReference<Object> mHost;
    private int mRequestCode = DEFAULT_REQUEST_CODE;
    private String[] mPermissions;
    private AskPermissionListener mAskPermissionListener;
    private AskActivityResultListener mAskActivityResultListener;
    private final SparseArray<Runnable> mPendingRunnables = new SparseArray<Runnable>();
    private final SparseArray<PermissionRequestErrorCallback> mPendingCallbacks =
            new SparseArray<PermissionRequestErrorCallback>();

    private MPermission() {
    }

    /**
     * The current instance, with the host set by the last newInstance(host) call.
     */
    public static synchronized MPermission newInstance() {
        if (sInstance == null) {
            sInstance = new MPermission();
        }
        return sInstance;
    }

    public static MPermission newInstance(Context context) {
        return newInstance().setHost(context);
    }

    public static MPermission newInstance(Fragment fragment) {
        return newInstance().setHost(fragment);
    }

    private MPermission setHost(Object host) {
        mHost = new WeakReference<Object>(host);
        // A new request starts from the default code and no permissions.
        mRequestCode = DEFAULT_REQUEST_CODE;
        mPermissions = null;
        return this;
    }

    public MPermission addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void setOnAskPermissionListener(AskPermissionListener listener) {
        mAskPermissionListener = listener;
    }

    public void setOnAskActivityResultListener(AskActivityResultListener listener) {
        mAskActivityResultListener = listener;
    }

    /**
     * @return true when every permission is already granted; otherwise the host is asked and the
     * result arrives through onRequestPermissionsResult.
     */
    public boolean request() {
        return request(null, null, mPermissions);
    }

    /**
     * Runs the runnable at once when every permission is granted, otherwise after the user grants
     * them.
     */
    public boolean request(Runnable runnable) {
        return request(runnable, null, mPermissions);
    }

    public boolean request(Runnable runnable, PermissionRequestErrorCallback callback,
                           String... permissions) {
        Object host = mHost == null ? null : mHost.get();
        Context context = getContext(host);
        int requestCode = mRequestCode;
        mPermissions = permissions;
        if (context == null || permissions == null || permissions.length == 0) {
            Log.w(TAG, "request: no host or no permissions");
            if (callback != null) {
                callback.onPermissionRequestError(requestCode, permissions);
            }
            return false;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
        String[] asked = missing.toArray(new String[missing.size()]);
        if (host instanceof Fragment && ((Fragment) host).isAdded()) {
            ((Fragment) host).requestPermissions(asked, requestCode);
        } else {
            Activity activity = getActivity(host);
            if (activity == null) {
                // Only an activity or fragment can show the system dialog.
                Log.w(TAG, "request: host can not ask for permissions: " + host);
                if (callback != null) {
                    callback.onPermissionRequestError(requestCode, asked);
                }
                return false;
            }
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
        mPendingRunnables.put(requestCode, runnable);
        mPendingCallbacks.put(requestCode, callback);
        return false;
    }

    /**
     * Entry point for the host's onRequestPermissionsResult: runs the waiting runnable when all
     * were granted and tells the listener.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable runnable = mPendingRunnables.get(requestCode);
        PermissionRequestErrorCallback callback = mPendingCallbacks.get(requestCode);
        mPendingRunnables.remove(requestCode);
        mPendingCallbacks.remove(requestCode);

        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            if (runnable != null) {
                runnable.run();
            }
            if (mAskPermissionListener != null) {
                mAskPermissionListener.onPermissionGranted(requestCode, permissions, grantResults);
            }
        } else {
            if (callback != null) {
                callback.onPermissionRequestError(requestCode, permissions);
            }
            if (mAskPermissionListener != null) {
                mAskPermissionListener.onPermissionDenied(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Entry point for the host's onActivityResult, for screens opened to change a setting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAskActivityResultListener != null) {
            mAskActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static Context getContext(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        return host instanceof Context ? (Context) host : null;
    }

    private static Activity getActivity(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        Object context = host;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface AskPermissionListener {
        void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults);

        void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface AskActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Told when a request can not be made or the user refuses it.
     */
    public interface PermissionRequestErrorCallback {
        void onPermissionRequestError(int requestCode, String[] permissions);
    }
}
