/*
 * Detects when the soft keyboard opens or closes by watching global layout passes on a root view
 * and comparing its height with the visible window frame. The root view is either passed in or
 * inflated from a layout id. A callback is needed, because setOnSoftKeyboardListener stores it and
 * registers the layout watcher that calls it on every pass.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

public class OnSoftKeyboardListener {

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	private int mKeyBoardHeight = 0;
	private Boolean mIsOpened = false;
	private Context mContext;
	private View mRootView;
	private OnSoftKeyboardOpenCloseListener mSoftKeyboardListener;


	public OnSoftKeyboardListener(Context ctx, int layoutResource) {
		mContext = ctx;
		mRootView = createRootView(ctx, layoutResource);
	}
	public OnSoftKeyboardListener(Context ctx, View rootView) {
		mContext = ctx;
		mRootView = rootView;
	}

	public static OnSoftKeyboardListener build(Context ctx, View rootView) {
		return new OnSoftKeyboardListener(ctx, rootView);
	}

	public static OnSoftKeyboardListener build(Context ctx, int layoutResource) {
		return new OnSoftKeyboardListener(ctx, layoutResource);
	}

	private View createRootView(Context ctx, int layoutResource) {
		// Layout ids of zero or less are rejected before inflation.
		if (layoutResource <= 0)
			throw new IllegalArgumentException("layout resource id is null");
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutResource, null, false);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardOpenCloseListener softKeyboardListener) {
		mSoftKeyboardListener = softKeyboardListener;
		// Each call adds one more global layout listener, so calling this repeatedly makes the
		// callbacks run several times per layout.
		setSizeForSoftKeyboard();
	}

	public void setSizeForSoftKeyboard() {
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mRootView.getWindowVisibleDisplayFrame(r);

				int screenHeight = mRootView.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - (r.bottom - r.top);

				// the status bar is not part of the keypad height
				int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					keypadHeight -= mContext.getResources().getDimensionPixelSize(resourceId);
				}

				// Anything above 100 pixels counts as an open keyboard, so 800 opens it while an
				// idle frame from 60 to 2000 gives 0 and counts as closed.
				if (keypadHeight > 100) {
					// keyboard is opened
					mKeyBoardHeight = keypadHeight;
					// onKeyboardOpen fires only on the change from closed to open, while
					// onKeyboardClose below fires on every layout pass that finds the keyboard
					// closed.
					if (mIsOpened != true) {
						// only call this method once
						mSoftKeyboardListener.onKeyboardOpen(mKeyBoardHeight);
					}
					mIsOpened = true;
				} else {
					mIsOpened = false;
					// keyboard is closed
					mSoftKeyboardListener.onKeyboardClose();
				}
			}
		});
	}

	public Boolean isKeyBoardOpen() {
		return mIsOpened;
	}
}
