package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vallalor.common.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An image the user moves with a finger and scales with setMauScan, under a crop frame
 * (set_LeftArea_Rect). getPicture saves the part inside the frame under a key, as a PNG file
 * whose Uri getSavingUri gives.
 */
public class VallalorZoomImage extends ImageView {
	private static final String TAG = "VallalorZoomImage";

	private final Matrix mMatrix = new Matrix();
	private final Rect mCropRect = new Rect();
	private final Paint mFramePaint = new Paint();
	private boolean mShowCrop = false;
	private boolean mMatrixSet = false;
	private float mLastX, mLastY;
	private Bitmap mLastPicture;

	public VallalorZoomImage(Context context) {
		this(context, null);
	}

	public VallalorZoomImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mMatrixSet = false;
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mMatrixSet) {
			fitImage();
		}
	}

	/** Scales the image to cover the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.max((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(mMatrix);
		mMatrixSet = true;
	}

	/**
	 * Scales the image by rate around the centre of the view.
	 */
	public void setMauScan(float rate) {
		mMatrix.postScale(rate, rate, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mMatrix);
		invalidate();
	}

	/**
	 * Shows the crop frame.
	 */
	public void addCrop(Activity activity) {
		mShowCrop = true;
		invalidate();
	}

	/**
	 * The crop frame, in view coordinates.
	 */
	public void set_LeftArea_Rect(int left, int top, int right, int bottom) {
		mCropRect.set(left, top, right, bottom);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				setImageMatrix(mMatrix);
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowCrop && !mCropRect.isEmpty()) {
			canvas.drawRect(mCropRect, mFramePaint);
		}
	}

	/**
	 * Saves the image inside the crop frame under key.
	 */
	public void getPicture(String key) {
		getPicture(key, false);
	}

	/**
	 * Saves the image inside the crop frame under key. With sameAsLast the picture cut by the
	 * previous call is saved again instead of a new cut.
	 */
	public void getPicture(String key, boolean sameAsLast) {
		if (!sameAsLast || mLastPicture == null) {
			mLastPicture = cropPicture();
		}
		if (mLastPicture == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getSavingFile(key));
			mLastPicture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "getPicture: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public Uri getSavingUri(String key) {
		return Uri.fromFile(getSavingFile(key));
	}

	private Bitmap cropPicture() {
		Drawable d = getDrawable();
		Rect rect = mCropRect.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mCropRect;
		if (d == null || rect.isEmpty()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-rect.left, -rect.top);
		canvas.concat(mMatrix);
		d.draw(canvas);
		return bitmap;
	}

	private File getSavingFile(String key) {
		File dir = getContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = getContext().getFilesDir();
		}
		return new File(dir, key + ".png");
	}
}
