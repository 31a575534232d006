/*
 * A full-width tip popup pinned to the top of the screen, with a scrollable message and two footer
 * labels. The constructor inflates the layout, sizes the window, registers a broadcast receiver
 * and hides the status bar on every layout pass. Callers fill in the texts, then call show() or
 * showDialog(). The cover broadcast, the back and delete keys and the two-second auto-close
 * message all lead into dismiss(), which stops the pending timer, unregisters the receiver and
 * notifies the dismiss listener.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.common.util.StatusBarUtil;

public class EmpPopupTipCoverMode extends PopupWindow {

	private static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";
	private static final int ATUO_CLOSE = 1;

	public static final int KEYCODE_UP = 0x13;
	public static final int KEYCODE_DEL = 0x43;
	public static final int KEYCODE_DOWN = 0x14;

	private TextView cm_footer_right, cm_footer_left;
	private TextView tipsTextView;
	private Context mContext;
	private View mMenuView;
	private onDismissListener mDismissListener;
	private String contactsIdString = "";
	private String mTips = null;
	private boolean isAutoclose = false;
	private boolean isReceiverRegisted = false;
	private StatusBarUtil mStatusBarUtil;

	public EmpPopupTipCoverMode(Context context) {
		super();
		mContext = context;
		// The context is cast to Activity, so this popup must be built with an Activity; any other
		// Context fails here with a ClassCastException.
		mStatusBarUtil = new StatusBarUtil((Activity) mContext, new Handler());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.covermode_popup_tips, null);
		cm_footer_right = (TextView) mMenuView
				.findViewById(R.id.right_foot_emp357);
		cm_footer_left = (TextView) mMenuView
				.findViewById(R.id.left_foot_emp357);

		tipsTextView = (TextView) mMenuView.findViewById(R.id.cover_tip_txtView);
		tipsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		this.setFocusable(true);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Rounds the dimension half-up before adding a 20-pixel margin: 10.6 becomes 11.6,
		// truncates to 11 and gives 31, while 10.4 truncates to 10 and gives 30.
		float h = context.getResources().getDimension(R.dimen.cover_mode_height);
		if((h - (int)h) >= 0.5){
			h = h + 1;
		}
		setHeight((int)h + 20);
		
		// Registering here relies on mCoverReceiver already being assigned, which holds because
		// Java runs field initializers before the constructor body.
		registerBoradCast();

		// Runs on every global layout of the content, so the status bar is hidden again whenever
		// the popup lays itself out again.
		mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mStatusBarUtil.hiddenStatusBar();
					}
				});
	}

	public void setOnDismissListener(onDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Paired with the unregister in dismiss(); the isReceiverRegisted flag keeps a second
	 * dismiss() from unregistering the receiver twice.
	 */
	private void registerBoradCast() {
		IntentFilter coverIntent = new IntentFilter(ACTION_COVER);
		mContext.registerReceiver(mCoverReceiver, coverIntent);
		isReceiverRegisted = true;
	}

	public void setTips(String text) {
		tipsTextView.setText(text);
	}

	public void setTips(int text) {
		tipsTextView.setText(text);
	}

	public void setFooterRightVisibility(int flag) {
		cm_footer_right.setVisibility(flag);
	}

	public void setFooterRightText(String text) {
		cm_footer_right.setText(text);
	}

	public void setFooterRightText(int text) {
		cm_footer_right.setText(text);
	}

	public void setFooterLeftVisibility(int flag) {
		cm_footer_left.setVisibility(flag);
	}

	public void setFooterLeftText(String text) {
		cm_footer_left.setText(text);
	}

	public void setFooterLeftText(int text) {
		cm_footer_left.setText(text);
	}

	/**
	 * The listener goes on the tips text view, not on the window. The caller's listener runs first
	 * and its result is ignored. Back and KEYCODE_DEL then close the popup, and returning false
	 * leaves the event unconsumed.
	 */
	public void setRightOnKeyListener(final View.OnKeyListener onkeylister) {
		mMenuView.findViewById(R.id.cover_tip_txtView).setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (onkeylister != null)
							onkeylister.onKey(v, keyCode, event);
						switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_BACK:
						case KEYCODE_DEL:
							dismiss();
							break;
						}
						return false;
					}
				});
	}

	private BroadcastReceiver mCoverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "cover" extra defaults to false, so only an intent that explicitly carries
			// true leaves the popup open.
			boolean bMode = intent.getBooleanExtra("cover", false);
			if (bMode == false)
				dismiss();
		}
	};

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ATUO_CLOSE:
				dismiss();
				break;
			}
		}
	};

	@Override
	public void dismiss() {

		// When auto-close is armed, any dismissal, whether from the timer or earlier by hand,
		// broadcasts the auto-close action and drops every still-queued ATUO_CLOSE message. The
		// flag is cleared first so this runs only once.
		if (isAutoclose == true) {
			isAutoclose = false;
			sendAutoCloseMessage();
			removeAutoDissmiss();
		}

		if (isReceiverRegisted == true)
			mContext.unregisterReceiver(mCoverReceiver);
		isReceiverRegisted = false;

		// The listener is notified before super.dismiss() and on every call, even when the popup
		// was already dismissed.
		if (mDismissListener != null)
			mDismissListener.onDismissFinish();
		super.dismiss();
		return;
	}

	/**
	 * Showing is deferred by 200 ms through a Handler created on the calling thread, so the caller
	 * must be on a thread with a Looper.
	 */
	public void showDialog(final View view) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}, 200);

	}

	/**
	 * Uses the same 200 ms deferral as showDialog, but anchors on the popup's own content view.
	 */
	public void show() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showAtLocation(mMenuView, Gravity.TOP, 0, 0);
			}
		}, 200);
	}

	/**
	 * Arms a 2000 ms timer on mHandle. Calling this twice queues two messages, but dismiss()
	 * removes all of them.
	 */
	public void setAutoDismiss() {
		Message msg = Message.obtain();
		msg.what = ATUO_CLOSE;
		mHandle.sendMessageDelayed(msg, 2000);
		isAutoclose = true;
	}

	private void removeAutoDissmiss() {
		mHandle.removeMessages(ATUO_CLOSE);
	}

	public interface onDismissListener {
		public abstract void onDismissFinish();
	}

	private void sendAutoCloseMessage() {
		Intent intent = new Intent(
				"com.vallalor.EmpPopupTipCoverModeAutoClose");
		mContext.sendBroadcast(intent);
	}
}
