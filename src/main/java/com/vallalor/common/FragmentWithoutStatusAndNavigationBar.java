/*
 * Hides the status and navigation bars on the hosting activity's window when the fragment is
 * created, resumed or refocused, again after 300 ms, and when its NvBarUtil observer fires. All
 * paths run hideSystemUI, which does nothing while there is no activity or window. onCreate fills
 * mContext before the first hide so NvBarUtil receives it, and onDestroy releases the observer.
 * The creatNotchView overloads size a notch_view placeholder only while it is not yet visible.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalor.common.notchtools.NotchTools;
import com.vallalor.common.util.NvBarUtil;
import com.vallalor.common.util.PermissionsFragment;

public class FragmentWithoutStatusAndNavigationBar extends PermissionsFragment{
	/**
	 * Decor view of the first window seen, cached for later calls.
	 */
	private View decorView;
	private Context mContext;
	private NvBarHideEnableObserver mBarHideEnableObserver;

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUI();
		delayedHideSystemUI(300);
	}

	public void hideSystemUI() {
		Activity activity = getActivity();
		if(activity != null) {
			Window window = activity.getWindow();
			if(window != null) {
				if(decorView == null){
					decorView = window.getDecorView();
				}
				window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| NvBarUtil.getImmersiveFlag(mContext));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			hideSystemUI();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before hideSystemUI and registerNvBarIfNeeded, which both hand mContext to
		// NvBarUtil; the fragment has to be attached here.
		mContext =  getActivity().getApplicationContext();
		hideSystemUI();
		registerNvBarIfNeeded();
	}

	private final Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FragmentWithoutStatusAndNavigationBar.this.hideSystemUI();
		}
	};

	public void delayedHideSystemUI(int delayMillis) {
		// Clearing pending messages keeps at most one delayed hide queued; each new call restarts
		// the wait.
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNvBarIfNeeded();
	}

	private void registerNvBarIfNeeded() {
		if (NvBarUtil.isNeedRegistration(mContext)) {
			mBarHideEnableObserver = new NvBarHideEnableObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					// The observer can fire after the fragment has left its activity; the hide is
					// skipped then.
					if(getActivity() != null){
						hideSystemUI();
					}
				}
			};
			NvBarUtil.register(mContext, mBarHideEnableObserver);
		}
	}

	private void unregisterNvBarIfNeeded() {
		if (mBarHideEnableObserver != null) {
			NvBarUtil.unregister(mContext, mBarHideEnableObserver);
		}
	}

	protected void creatNotchView(View rootView,int colorResource){
		ImageView mNotchView = rootView.findViewById(R.id.notch_view);
		if(mNotchView != null){
			// An already visible view is left untouched, so repeated calls size it only once.
			if(mNotchView.getVisibility() != View.VISIBLE){
				if(colorResource != 0){
					mNotchView.setBackgroundResource(colorResource);
				}
				int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
				// Unlike the activity version, the height is applied even when both lookups return
				// 0, giving a visible view of zero height.
				if(notchHeight == 0){
					notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getActivity().getWindow());
				}
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
				mNotchView.setLayoutParams(llP);
				mNotchView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void creatNotchView(int colorResource){
		// Looks in the whole activity, so the fragment must be attached.
		ImageView mNotchView = getActivity().findViewById(R.id.notch_view);
		if(mNotchView != null){
			if(mNotchView.getVisibility() != View.VISIBLE){
				if(colorResource != 0){
					mNotchView.setBackgroundResource(colorResource);
				}
				int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
				if(notchHeight == 0){
					notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getActivity().getWindow());
				}
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
				mNotchView.setLayoutParams(llP);
				mNotchView.setVisibility(View.VISIBLE);
			}
		}
	}

}
