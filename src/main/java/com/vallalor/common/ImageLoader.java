package com.vallalor.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads contact photos into image views in the background (with Glide's caches). A later task
 * for the same view replaces an earlier one, so recycled list rows show the right photo.
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final Context mContext;

	private ImageLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoader(context);
		}
		return sInstance;
	}

	/**
	 * Must be called on the main thread.
	 */
	public void addTask(String uri, ImageView imageView) {
		Glide.with(mContext).load(Uri.parse(uri)).into(imageView);
	}
}
