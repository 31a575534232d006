/*
 * Activity that adds nothing to the inherited wallpaper settings screen; onCreate only defers to
 * its superclass.
 */
package com.vallalor.contacts.settings;

import android.os.Bundle;

import com.vallalor.common.settings.WallpaperSettingsActivity;

public class WallpaperSettings extends  WallpaperSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
