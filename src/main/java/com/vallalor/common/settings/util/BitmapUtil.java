package com.vallalor.common.settings.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vallalor.common.util.UtilFunctions;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Decodes the picture sampled down to about the requested size (never smaller than it).
	 *
	 * @return the bitmap, null when the URI can not be read.
	 */
	public static Bitmap decodeSimpledBitmapFromUri(ContentResolver contentResolver, Uri uri, int reqWidth, int reqHeight) {
		int sampleSize = UtilFunctions.getSimpleSizeAccordingToUri(uri, contentResolver, reqWidth, reqHeight);
		return UtilFunctions.getBitmapAccUriAndSimpleSize(uri, sampleSize, contentResolver);
	}
}
