/*
 * Keeps the activity's window in immersive full screen, hiding the status and navigation bars when
 * it is created, resumed or regains focus. Every path ends in hideSystemUI. onResume runs it at
 * once and again 300 ms later through mHideHandler. An observer registered with NvBarUtil re-runs
 * it and is released in onDestroy. onCreate also applies the notch full-screen mode when
 * getSupportFullScreenUseStatus allows it, and overrides the display density with the initial one.
 * Because getResources returns the application's resources when SApp has one, that density change
 * lands there.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalor.common.notchtools.NotchTools;
import com.vallalor.common.util.NvBarUtil;
import com.vallalor.common.util.SApp;
import com.vallalor.common.util.SystemStatus;

import java.lang.reflect.Method;

public class FragmentActivityWithoutStatusAndNavigationBar extends
		FragmentActivity {
	/**
	 * Cached on the first hideSystemUI call and reused afterwards.
	 */
	private View decorView;
	private Context mContext;
	private NvBarHideEnableObserver mBarHideEnableObserver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		registerNvBarIfNeeded();
		if(getSupportFullScreenUseStatus()){
			NotchTools.getFullScreenTools().fullScreenUseStatus(this);
		}
		setDefaultDisplay(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUI();
		delayedHideSystemUI(300);
	}

	public void hideSystemUI() {
		if(decorView == null){
			decorView = getWindow().getDecorView();		
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The LAYOUT_* flags lay content out behind the bars, HIDE_NAVIGATION and FULLSCREEN hide
		// them, and NvBarUtil supplies an extra immersive flag that is ORed in.
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| NvBarUtil.getImmersiveFlag(getApplicationContext())
		);
	}

	@Override
	public Resources getResources() {
		// The activity's own resources are used only while SApp has no application;
		// setDefaultDisplay(this) in onCreate reads resources through this method.
		return (SApp.getApplication() != null) ? SApp.getApplication().getResources() : super.getResources();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			hideSystemUI();
			if(getSupportFullScreenUseStatus()){
				NotchTools.getFullScreenTools().fullScreenUseStatus(this);
			}
		}
	}

	/**
	 * Bound to the looper of the thread constructing the activity; any message, whatever its what
	 * value, triggers hideSystemUI.
	 */
	private final Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FragmentActivityWithoutStatusAndNavigationBar.this.hideSystemUI();
		}
	};

	public void delayedHideSystemUI(int delayMillis) {
		// Dropping the pending message first makes repeated calls restart the delay instead of
		// queuing several hides; calls at 0 ms and 200 ms with 300 give one hide at 500 ms.
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNvBarIfNeeded();
	}

	private void registerNvBarIfNeeded() {
		// mContext must already be set, which onCreate does before calling this.
		if (NvBarUtil.isNeedRegistration(mContext)) {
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
		// Stays null when registration was not needed, so nothing is unregistered then.
		if (mBarHideEnableObserver != null) {
			NvBarUtil.unregister(mContext, mBarHideEnableObserver);
		}
	}

	/**
	 * 当activity中是否需要沉浸式状态全屏展示
	 */
	protected boolean getSupportFullScreenUseStatus(){
		// Subclasses return false to skip the notch full-screen call in both onCreate and
		// onWindowFocusChanged.
		return true;
	}

	/**
	 * 解决全面屏顶部刘海简单方案
	 */
	protected void creatNotchView(View rootView,int colorResource){
		// Does nothing when the layout has no notch_view; a colorResource of 0 keeps the current
		// background.
		ImageView mNotchView = rootView.findViewById(R.id.notch_view);
		if(mNotchView != null){
			if(colorResource != 0){
				mNotchView.setBackgroundResource(colorResource);
			}
			// When this lookup reports 0, the window-based one is tried; if that is also 0, the
			// view keeps its size and visibility.
			int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
			if(notchHeight == 0){
				notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
			}
			if(notchHeight != 0){
				// Full width and exactly the notch height, as LinearLayout params.
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
				mNotchView.setLayoutParams(llP);
				mNotchView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void creatNotchView(int colorResource){
		// Searches the activity's whole view tree instead of a given root view; otherwise the same
		// as the overload above.
		ImageView mNotchView = findViewById(R.id.notch_view);
		if(mNotchView != null){
			if(colorResource != 0){
				mNotchView.setBackgroundResource(colorResource);
			}
			int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
			if(notchHeight == 0){
				notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
			}
			if(notchHeight != 0){
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
				mNotchView.setLayoutParams(llP);
				mNotchView.setVisibility(View.VISIBLE);
			}
		}
	}

    public static int getDefaultDisplayDensity() {
	// -1 means the density could not be read, and setDefaultDisplay then leaves the configuration
	// alone.
	int result=-1;
        try {
            // Reaches the window manager service by reflection to ask for the default display's
            // initial density; any exception on the way keeps the result at -1.
            Class<?> aClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = aClass.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object iwm = method.invoke(aClass);
            Method getInitialDisplayDensity = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            Object densityDpi = getInitialDisplayDensity.invoke(iwm, Display.DEFAULT_DISPLAY);
			boolean isSamsungGs_Name = SystemStatus.isSamsungMobile() || SystemStatus.isGSMobile();
			// When either SystemStatus check matches, the density is scaled by 1.1 and truncated,
			// so 480 becomes 528; otherwise it is used unchanged.
			result = isSamsungGs_Name? (int) (((Integer) densityDpi).intValue() * 1.1):((Integer) densityDpi).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
	return result;
    }
	public static void setDefaultDisplay(final Context context) {
		// Only on API levels above M, that is 24 and up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			Configuration origConfig = context.getResources().getConfiguration();
			int densityDpi = getDefaultDisplayDensity();
			if (densityDpi==-1){
				return;
			}
			origConfig.densityDpi = densityDpi;
			// Writes the changed density back into these resources together with their current
			// display metrics.
			context.getResources().updateConfiguration(origConfig, context.getResources().getDisplayMetrics());
		}
	}
}
