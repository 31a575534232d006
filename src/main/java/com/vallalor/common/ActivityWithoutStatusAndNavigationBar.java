/*
 * Keeps the activity full screen with the status and navigation bars hidden, and can size a notch
 * placeholder view. hideSystemUI sets the window's fullscreen flags and immersive system UI flags.
 * It runs from onResume, on each gain of window focus, on NvBarHideEnableObserver changes, and
 * after delayedHideSystemUI's delay. onCreate registers that observer only when NvBarUtil requires
 * it, and onDestroy unregisters it. Unless a subclass turns it off through
 * getSupportFullScreenUseStatus, NotchTools applies full screen and the notch view is sized on
 * focus gain.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalor.common.notchtools.NotchTools;
import com.vallalor.common.util.NvBarUtil;
import com.vallalor.common.util.SApp;

public class ActivityWithoutStatusAndNavigationBar extends Activity {

    private View decorView;
    private Context mContext;
    private NvBarHideEnableObserver mBarHideEnableObserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        registerNvBarIfNeeded();

        if(getSupportFullScreenUseStatus()) {
            NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUI();
    }

    protected void hideSystemUI() {
        // The decor view is looked up once and cached for later calls.
        if(this.decorView == null) {
            this.decorView = getWindow().getDecorView();
        }

        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN and keeps the status bar shown, so
        // it must be cleared first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show.
        this.decorView.setSystemUiVisibility(NvBarUtil.getImmersiveFlag(mContext)| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    @Override
    public Resources getResources() {
        // Falls back to the activity's own resources while SApp has no application.
        return (SApp.getApplication() != null) ? SApp.getApplication().getResources() : super.getResources();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a gain of focus acts, for example after a dialog or system panel closes and the
        // bars may have reappeared.
        if (hasFocus) {
            hideSystemUI();
            if(getSupportFullScreenUseStatus()) {
                NotchTools.getFullScreenTools().fullScreenUseStatus(this);
                // The notch view is sized after full screen is applied, so the notch height is
                // read in that mode.
                creatNotchView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNvBarIfNeeded();
    }

    private void registerNvBarIfNeeded() {
        if(NvBarUtil.isNeedRegistration(mContext)) {
            // Any setting change reported to this observer simply hides the bars again.
            mBarHideEnableObserver = new NvBarHideEnableObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    hideSystemUI();
                }
            };
            NvBarUtil.register(mContext, mBarHideEnableObserver);
        }
    }

    private void unregisterNvBarIfNeeded() {
        // The observer stays null when registration was not needed, and then there is nothing to
        // unregister.
        if(mBarHideEnableObserver != null) {
            NvBarUtil.unregister(mContext, mBarHideEnableObserver);
        }
    }

    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the bars, whatever its what value.
            hideSystemUI();
        }
    };

    /**
     * Schedules a call to hideSystemUI() in Millisecond.
     */
    public void delayedHideSystemUI(int Millisecond) {
        // Dropping the pending message first restarts the delay: calling with 3000 and then with
        // 1000 half a second later hides once, at about 1500 ms.
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, Millisecond);
    }

    /**
     * Subclasses return false to skip the NotchTools full-screen call and the notch view.
     */
    protected boolean getSupportFullScreenUseStatus(){
        return true;
    }

    protected View creatNotchView() {
        // Returns null when the current layout has no notch_view.
        ImageView ivNotchView = findViewById(R.id.notch_view);
        if (null == ivNotchView)
            return null;
        // Once the view is visible it has already been sized, so it is returned unchanged.
        if (ivNotchView.getVisibility() != View.VISIBLE) {
            // Fall back to reading the notch height from the window when the cached value is not available.
            int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
            if (0 == notchHeight) {
                notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
            }

            // If both lookups give 0, the view stays hidden, and the next focus gain tries again.
            if (0 != notchHeight) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
                ivNotchView.setLayoutParams(lp);
                ivNotchView.setVisibility(View.VISIBLE);
            }
        }
        return ivNotchView;
    }

    protected void creatNotchView(int resId) {
        // The background is applied only when the layout contains the notch view.
        View ivNotchView = creatNotchView();
        if (null != ivNotchView) {
            ivNotchView.setBackgroundResource(resId);
        }
    }
}
