package com.vallalor.common.statusbar;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vallalor.contacts.R;

/**
 * The quick-setting panel shown over full-screen windows: the Wi-Fi, mobile data, flashlight,
 * silent, alarm and emergency rows, and a button to the system settings. Publishes its size in
 * static fields, like the notification bar.
 */
public class FloatWindowQuickSettingView extends LinearLayout {
	/** Layout width of the inflated panel **/
	public static int viewWidth;
	/** Layout height of the inflated panel **/
	public static int viewHeight;

	private WindowManager.LayoutParams mParams;

	public FloatWindowQuickSettingView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_quick_setting, this);
		View view = findViewById(R.id.float_window_quick_setting);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		findViewById(R.id.btn_quick_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
