/*
 * Loads a picture from a URI in two passes and turns it upright. The first pass reads only its
 * bounds, and the second decodes it with a power-of-two sample size so both sides fit within 1024
 * pixels. The EXIF orientation is then read and the bitmap is rotated through
 * UtilFunctions.bitmapRotate. ExifInterface only accepts an InputStream from Android N on, so on
 * older releases a non-file URI is first copied to a temporary cache file whose path is handed to
 * UtilFunctions.getBitmapDegree.
 */
package com.vallalor.common.settings.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.vallalor.common.util.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Some cameras (Samsung's among them) store photos unrotated with the orientation in EXIF only.
 * This loads a picture sampled down to at most MAX_WIDTH x MAX_HEIGHT and turned upright.
 */
public class WorkaroundForImageRotationProblemOnSamsungDevices {
	private static final int MAX_HEIGHT = 1024;
	private static final int MAX_WIDTH = 1024;

	private WorkaroundForImageRotationProblemOnSamsungDevices() {
	}

	/**
	 * @throws IOException when the picture can not be read.
	 */
	public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight without
		// allocating pixels; the consumed stream cannot be rewound, so a second one is opened for
		// the real decode.
		InputStream imageStream = openStream(context, selectedImage);
		BitmapFactory.decodeStream(imageStream, null, options);
		imageStream.close();

		// For a 4000x3000 photo, the sample size doubles 1, 2, 4: at 4 the sides are 1000 and 750,
		// both within 1024, so the decoded bitmap is about 1000x750.
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		imageStream = openStream(context, selectedImage);
		Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
		imageStream.close();
		// decodeStream returns null for data it cannot decode; turning that into an IOException
		// gives callers a single failure path.
		if (img == null) {
			throw new IOException("Not a picture: " + selectedImage);
		}

		int degree = getRotationDegree(context, selectedImage);
		// At 0 degrees the decoded bitmap itself is returned, with no extra copy.
		return degree == 0 ? img : UtilFunctions.bitmapRotate(img, degree);
	}

	private static InputStream openStream(Context context, Uri uri) throws IOException {
		InputStream stream = context.getContentResolver().openInputStream(uri);
		// A content provider can return null here; raising IOException spares every caller its own
		// null check.
		if (stream == null) {
			throw new IOException("Can not open " + uri);
		}
		return stream;
	}

	/**
	 * The smallest power of two that brings both sides within the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// When the bounds pass could not read the picture, both sizes are -1, so the loop stops at
		// 1 and the full decode then fails with the IOException above.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static int getRotationDegree(Context context, Uri uri) throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if ("file".equals(uri.getScheme())) {
				return UtilFunctions.getBitmapDegree(uri.getPath());
			}
			// The temporary copy is removed in the finally block even when reading its EXIF data
			// throws.
			File copy = copyToCache(context, uri);
			try {
				return UtilFunctions.getBitmapDegree(copy.getPath());
			} finally {
				copy.delete();
			}
		}
		InputStream stream = openStream(context, uri);
		try {
			// A missing tag reads as ORIENTATION_NORMAL, and flipped or transposed orientations
			// fall to the default, so all of these give 0 degrees.
			int orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} finally {
			stream.close();
		}
	}

	private static File copyToCache(Context context, Uri uri) throws IOException {
		// If copying fails, the partly written file is deleted before the exception is rethrown;
		// on success, deleting the file is the caller's job.
		File copy = File.createTempFile("exif", null, context.getCacheDir());
		try {
			InputStream in = openStream(context, uri);
			try {
				OutputStream out = new FileOutputStream(copy);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			copy.delete();
			throw e;
		}
		return copy;
	}
}
