/*
 * Shows a full-width sheet at the bottom of the screen with three text rows (camera, gallery and
 * cancel) and reports the tapped row through OnTakePhotoDialogOnClickListener. The constructor
 * stores the listener, then inflates the add_image layout, wires all three rows to this dialog's
 * onClick, and sizes the window. A tap outside the sheet also cancels the dialog. Each click calls
 * exactly one listener method, dismisses the dialog, then drops the listener.
 */
package com.vallalor.common.settings.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallalor.common.VallalorImmersiveDialog;
import com.vallalor.common.R;

/**
 * A dialog for take photo or choose from album or cancle
 *
 */
public class VallalorTakePhotoDialog extends VallalorImmersiveDialog implements View.OnClickListener {

	/**
	 * Callbacks for the three rows; one of them runs per row click, before the dialog is
	 * dismissed.
	 */
	public interface OnTakePhotoDialogOnClickListener {
		void onTakePhotoFromCamera();

		void onPickPhotoFromGallery();

		void onCancel();
	}

	private View mContentView;

	private TextView mTakePhotoFromCamera, mTakePhotoFromGallery, mCancel;

	public OnTakePhotoDialogOnClickListener mOnTakePhotoDialogOnClickListener;

	public VallalorTakePhotoDialog(Context context, OnTakePhotoDialogOnClickListener listener) {
		super(context, R.style.MyDialogStyle);
		mOnTakePhotoDialogOnClickListener = listener;
		init(context);
	}

	private void init(Context context) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.add_image, null);
		mTakePhotoFromCamera = (TextView) mContentView.findViewById(R.id.take_photo);
		mTakePhotoFromGallery = (TextView) mContentView.findViewById(R.id.pick_photo);
		mCancel = (TextView) mContentView.findViewById(R.id.cancle);
		setContentView(mContentView);
		initAttriubutes();
		setCanceledOnTouchOutside(true);
		mCancel.setOnClickListener(this);
		mTakePhotoFromCamera.setOnClickListener(this);
		mTakePhotoFromGallery.setOnClickListener(this);
	}

	/**
	 * Copies the current window attributes first so only width, height and gravity change;
	 * MATCH_PARENT width with BOTTOM gravity makes the sheet span the lower edge of the screen.
	 */
	private void initAttriubutes() {
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.copyFrom(getWindow().getAttributes());
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT; // set width
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT; // set height
		wl.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancle) {
			mOnTakePhotoDialogOnClickListener.onCancel();
		} else if (id == R.id.pick_photo) {
			mOnTakePhotoDialogOnClickListener.onPickPhotoFromGallery();
		} else if (id == R.id.take_photo) {
			mOnTakePhotoDialogOnClickListener.onTakePhotoFromCamera();
		}
		dismiss();

		mOnTakePhotoDialogOnClickListener = null;
	}
}
