/*
 * Saves a wallpaper value and broadcasts the change, only for the key "wallPaper"; other keys do
 * nothing. Smart cover calls store under "wallpapers_shared_pref_key" and target a receiver class
 * named by a string resource; other calls store under the key itself with an implicit action.
 */
package com.vallalor.common.settings.util;

import android.content.Context;
import android.content.Intent;

import com.vallalor.common.R;
import com.vallalor.common.contract.FavoriteContact;

public class WallpaperUtil {

	private WallpaperUtil() {
	}

	public static void storeSettingValue(final String key, final String value, final Context context, final boolean fromSmartCoverApp) {
		if (key.equals("wallPaper")) {
			try {
				final Intent changeIntent = new Intent();
				changeIntent.putExtra(key, value);
				if (fromSmartCoverApp) {
					FavoriteContact.Global.putString(context.getContentResolver(), "wallpapers_shared_pref_key", value);
					changeIntent.setAction("com.vallalor.changeWallpaperSmartcover");
					// If this lookup fails, the value is already stored, but the catch skips the
					// broadcast.
					final Class<?> receiverClazz = Class.forName(context.getString(R.string.smart_cover_wallpaper_change_receiver_class));
					changeIntent.setClass(context.getApplicationContext(), receiverClazz);
				} else {
					FavoriteContact.Global.putString(context.getContentResolver(), key, value);
					changeIntent.setAction("com.vallalor.changeWallpaper");
				}

				context.sendBroadcast(changeIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
