package com.vallalor.common.settings.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.vallalor.common.util.Log;

/**
 * Lets the user take a photo or pick one from the gallery for a fragment; the result arrives in the
 * fragment's onActivityResult under one of the request codes below.
 */
public class AddImage {
	private static final String TAG = "AddImage";

	public static final int REQUEST_CODE_TAKE_PHOTO = 1;
	public static final int REQUEST_CODE_PICK_PHOTO = 2;
	public static final int REQUEST_CODE_TAKE_PHOTO_NEW_SDK = 3;
	public static final int REQUEST_CODE_PICK_PHOTO_NEW_SDK = 4;

	private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

	/** Where the camera writes the photo; null until a photo is asked for. */
	private Uri mTakePhotoUri;

	public void selectPhoto(final Fragment fragment) {
		new VallalorTakePhotoDialog(fragment.getActivity(),
				new VallalorTakePhotoDialog.OnTakePhotoDialogOnClickListener() {
					@Override
					public void onTakePhotoFromCamera() {
						takePhoto(fragment);
					}

					@Override
					public void onPickPhotoFromGallery() {
						pickPhoto(fragment);
					}

					@Override
					public void onCancel() {
					}
				}).show();
	}

	private void takePhoto(Fragment fragment) {
		Context context = fragment.getContext();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			mTakePhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, "takePhoto: no place for the photo " + e);
			mTakePhotoUri = null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (mTakePhotoUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		fragment.startActivityForResult(intent, isNewSdk() ? REQUEST_CODE_TAKE_PHOTO_NEW_SDK : REQUEST_CODE_TAKE_PHOTO);
	}

	private void pickPhoto(Fragment fragment) {
		mTakePhotoUri = null;
		Intent intent;
		if (isNewSdk()) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		fragment.startActivityForResult(intent, isNewSdk() ? REQUEST_CODE_PICK_PHOTO_NEW_SDK : REQUEST_CODE_PICK_PHOTO);
	}

	/**
	 * From KitKat on, pictures are picked through the documents UI, which returns document URIs.
	 */
	public boolean isNewSdk() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Turns a media document URI into the media store URI of the same image, so that its
	 * orientation can be read; other URIs come back unchanged.
	 */
	public Uri transformUriForNewSdk(Activity activity, Uri uri) {
		if (DocumentsContract.isDocumentUri(activity, uri)
				&& MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
			// The document id is "image:<id>".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length == 2 && "image".equals(split[0])) {
				try {
					return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							Long.parseLong(split[1]));
				} catch (NumberFormatException e) {
					Log.w(TAG, "transformUriForNewSdk: " + uri);
				}
			}
		}
		return uri;
	}

	public Uri getTakePhotoUri() {
		return mTakePhotoUri;
	}
}
