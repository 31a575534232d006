/*
 * Hides and shows the status bar, navigation bar and action bar of one activity. The work is
 * posted to the given Handler, so the window changes run on that handler's thread whichever thread
 * calls. hiddenStatusBar and showStatusBar each post a fixed Runnable. Before Jelly Bean, the
 * window's fullscreen flag is used instead of system UI flags.
 */
package com.vallalor.common.util;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

public final class StatusBarUtil {
    private Activity mContext;
    private Handler mHandler;
    
    public StatusBarUtil(Activity context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Lets callers learn when the system changes these flags, for example when a swipe brings the
     * bars back.
     */
    public void setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener l) {
        mContext.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(l);
    }
    
    public void hiddenStatusBar() {
        // Hide and show requests run in the order they were posted, so the last one queued decides
        // the final state.
        mHandler.post(mHideRunnable);
    }

    public void showStatusBar() {
        mHandler.post(mShowRunnable);
    }
    
    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Before Jelly Bean the hide path only sets the fullscreen window flag, so clearing it
            // restores the bar; later versions reset every system UI flag by passing 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = mContext.getWindow().getDecorView();
                decorView.setSystemUiVisibility(0);
                ActionBar actionBar = mContext.getActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }
    };

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // full screen and hide action bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                View decorView = mContext.getWindow().getDecorView();
                // From KitKat, immersive mode keeps the bars hidden while the user interacts until
                // they swipe from an edge. Layout-hide-navigation lays out content as if the
                // navigation bar were absent.
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                decorView.setSystemUiVisibility(uiOptions);
                ActionBar actionBar = mContext.getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    };
}
