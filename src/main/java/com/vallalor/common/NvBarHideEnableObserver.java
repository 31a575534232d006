package com.vallalor.common;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the navigation bar setting registered through NvBarUtil.register. Screens override
 * onChange to hide the bars again.
 */
public class NvBarHideEnableObserver extends ContentObserver {

	public NvBarHideEnableObserver(Handler handler) {
		super(handler);
	}
}
