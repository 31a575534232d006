/*
 * Default ExtLoadApp whose permission check always reports granted, and whose title, description
 * and package name are empty strings, icon is null and icon id is 0.
 */
package com.vallalor.loadextapp.permission;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallalor.loadextapp.ExtLoadApp;
import com.vallalor.loadextapp.PermissionCallbackListener;

public class ExtLoadAppPermission extends ExtLoadApp {

	public boolean isPermissionGranted(Context cx) {
		return true;
	}

	public String permissionTitle(Context cx) {
		return "";
	}

	public String permissionDescribe(Context cx) {
		return "";
	}


	@Override
	public String getPackageName() {
		return "";
	}

	@Override
	public CharSequence getLabel(Context cx) {
		return super.getLabel(cx);
	}

	@Override
	public void defaultAction(Context ctx) {
	}

	@Override
	public Drawable loadIcon(Context cx) {
		return null;
	}

	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	public void init(Context cx) {
	}

	@Override
	public boolean verifyPermissions(Context cx, PermissionCallbackListener p) {
		return isPermissionGranted(cx);
	}

	public void onDestroy(Context cx) {
	}

}
