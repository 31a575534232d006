package com.vallalor.common.settings;

import android.content.Intent;
import android.os.Bundle;

import com.vallalor.common.FragmentActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.interfaces.IActivityCallbacks;

/**
 * Hosts WallpaperSettingsFragment, started with the extras "wallpaperSrc", "small", "contact_id"
 * and "fromWhere"; the fragment returns the saved picture under "wallpaperSrc".
 */
public class WallpaperSettingsActivity extends FragmentActivityWithoutStatusAndNavigationBar {

	private IActivityCallbacks mActivityCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String tag = WallpaperSettingsActivity.class.getSimpleName();
		WallpaperSettingsFragment fragment = WallpaperSettingsFragment.newInstance(getSupportFragmentManager(),
				intent.getStringExtra("wallpaperSrc"), intent.getBooleanExtra("small", false),
				intent.getIntExtra(WallpaperSettingsFragment.ARG_FROMWHERE, -1),
				intent.getLongExtra("contact_id", -1));
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
		}
		mActivityCallbacks = fragment;
	}

	/**
	 * The fragment sizes its crop box only once the window has its size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mActivityCallbacks != null) {
			mActivityCallbacks.onWindowFocusChanged(hasFocus);
		}
	}
}
