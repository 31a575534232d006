/*
 * Inflates a notification bar layout into this LinearLayout and copies the width and height
 * declared on one child's layout params into static fields, which FloatWindowManager reads to size
 * the notification window.
 */
package com.vallalor.common.statusbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallalor.common.R;

public class FloatWindowNotificationView extends LinearLayout {
	/** Layout width of the inflated notification view **/
	public static int viewWidth;
	/** Layout height of the inflated notification view **/
	public static int viewHeight;

	/**
	 * Each construction overwrites the static size fields, so they always describe the most
	 * recently built instance.
	 */
	public FloatWindowNotificationView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_notification_bar, this);	
		View view = findViewById(R.id.float_window_notification);
		// If the layout declares match_parent or wrap_content, these hold the negative constants
		// -1 or -2 rather than pixels.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}
	
	/**
	 * Same as the other constructor, with the layout and the measured child supplied by the
	 * caller.
	 */
	public FloatWindowNotificationView(Context context, int layoutRes, int includeRes) {
		super(context);
		LayoutInflater.from(context).inflate(layoutRes, this);	
		View view = findViewById(includeRes);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}
}
