/*
 * Lets the user pick an image, scale and position it inside a crop frame, then saves the cropped
 * picture and returns its URI to the hosting activity. Arguments from newInstance are read in
 * onCreate and onCreateView. A picked image arrives through onActivityResult into mUri or mBitmap
 * and is shown by setZoomBackground on resume. The crop frame is sized in onWindowFocusChanged,
 * which must run before saving because the system-wallpaper decode uses the frame size. Saving
 * writes the crop through the zoom view, stores the wallpaper setting, and outside small mode sets
 * the system wallpaper on a background thread; back key and back button return RESULT_CANCELED.
 */
package com.vallalor.common.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.VallalorZoomImage;
import com.vallalor.common.FragmentWithoutStatusAndNavigationBar;
import com.vallalor.common.R;
import com.vallalor.common.interfaces.IActivityCallbacks;
import com.vallalor.common.notchtools.NotchTools;
import com.vallalor.common.settings.util.AddImage;
import com.vallalor.common.settings.util.BitmapUtil;
import com.vallalor.common.settings.util.WallpaperUtil;
import com.vallalor.common.settings.util.WorkaroundForImageRotationProblemOnSamsungDevices;
import com.vallalor.common.util.CoverUtil;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.SApp;
import com.vallalor.common.util.UtilFunctions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wallpaper Setting
 */
public class WallpaperSettingsFragment extends  FragmentWithoutStatusAndNavigationBar implements IActivityCallbacks {

	private static final String TAG = "WallPaperSettings";
	private static final String ARG_CONTACTID = "contact_id";

	/**
	 * Public so callers can pass it; an incoming value of ARG_FROMWHERE_FROM_SMARTCOVER (2) makes
	 * saving use the smart-cover picture key and setting flag.
	 */
	public static final String ARG_FROMWHERE = "fromWhere";
	private static final String ARG_SMALL = "small";
	/**
	 * Also names the result extra that carries the saved picture URI back to the calling activity.
	 */
	private static final String ARG_WALLPAPERSRC = "wallpaperSrc";
	private static final String ARG_WALL_PAPER_BOX_HEIGHT = "wall_paper_box_height";

	private Context mContext;
	private ContentResolver mContentResolver = null;
	
	/**
	 * URI of the cropped picture written on save; it is returned to the caller and stored as the
	 * wallpaper setting.
	 */
	private Uri tempUri = null;
	/**
	 * Factors passed to empZoom.setMauScan by the zoom-out and zoom-in buttons.
	 */
	private float ZOOM_OUT_RATE = 1.08f;
	private float ZOOM_IN_RATE = 0.8f;
	/**
	 * Selects the square contacts-mode frame; in this mode saving skips the wallpaper setting and
	 * the system wallpaper.
	 */
	private boolean isSmall = false;
	private int mFromWhere = -1;
	public static final int ARG_FROMWHERE_FROM_SMARTCOVER = 2;

	/**
	 * Rotation in degrees read from the picked image before it becomes the system wallpaper; 0
	 * means no rotation is applied.
	 */
	private int degree = 0;
	/**
	 * Image picked in onActivityResult; setZoomBackground prefers it over mTempUri, the starting
	 * image from the arguments.
	 */
	private Uri mUri = null;
	private Uri mTempUri = null;
	private long mContactId;
	/**
	 * -1 means no box height was given, so the frame height comes from the 5.2:4 ratio instead.
	 */
	private int mWallPaperBoxHeight;

	private AddImage mAddImage;

	private ButtonVallalor btn_save;
	private ButtonVallalor btn_back;
	private VallalorZoomImage empZoom;
	private Bitmap mBitmap;
	/**
	 * Border offsets in pixels. OFFSET_MODE is false, so getXxxModeOffset(OFFSET_MODE) gives 0 for
	 * shrinking the frame and getXxxModeOffset(!OFFSET_MODE) gives the offset used as view
	 * margins.
	 */
	private static final int WALLPAPER_BOARDOFFSET = 10;
	private static final int CONTACTSMODE_BOARDOFFSET = 20;
	private static final boolean OFFSET_MODE = false;
	/**
	 * Static, so shared by all instances; set in onWindowFocusChanged and used as the target size
	 * when decoding the picked image for the system wallpaper.
	 */
	private static int rectWidth = 0;
	private static int rectHeight = 0;

	/**
	 * Crop area in view coordinates, built by getCutRect and handed to empZoom.
	 */
	private RectF mCutRect;

	public WallpaperSettingsFragment() {
		// Required empty public constructor
	}

	/**
	 * One listener serves all five buttons wired in onCreateView and dispatches on the view id.
	 */
	private View.OnClickListener setOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cm_btn_button1) {
				savePictureAndSetWallpager();
			} else if (id == R.id.changeWallpaper) {
				selectPhoto();
			} else if (id == R.id.cm_btn_back) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			} else if (id == R.id.zoomIn) {
				empZoom.setMauScan(ZOOM_IN_RATE);
			} else if (id == R.id.zoomOut) {
				empZoom.setMauScan(ZOOM_OUT_RATE);
			}
		}
	};
	boolean isFromSmartcoverApp;

	public static WallpaperSettingsFragment newInstance(FragmentManager childFragmentManager, String wallpaperSrc, boolean small, int fromWhere, long contactId) {
		// -1 box height makes the frame fall back to the 5.2:4 ratio.
		return newInstance(childFragmentManager,wallpaperSrc,small,fromWhere,contactId,-1);
	}

	public static WallpaperSettingsFragment newInstance(FragmentManager childFragmentManager, String wallpaperSrc, boolean small, int fromWhere, long contactId, int wallPaperBoxHeight) {
		// An existing fragment found under the activity's simple class name is returned as it is,
		// so the arguments given to this call are then ignored.
		WallpaperSettingsFragment fragment = (WallpaperSettingsFragment) childFragmentManager.findFragmentByTag(WallpaperSettingsActivity.class.getSimpleName());
		if (fragment == null) {
			fragment = new WallpaperSettingsFragment();
			Bundle args = new Bundle();
			args.putString(ARG_WALLPAPERSRC, wallpaperSrc);
			args.putBoolean(ARG_SMALL, small);
			args.putInt(ARG_FROMWHERE,fromWhere);
			args.putLong(ARG_CONTACTID,contactId);
			args.putInt(ARG_WALL_PAPER_BOX_HEIGHT,wallPaperBoxHeight);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Retaining the instance keeps mUri, mBitmap and the other fields across configuration
		// changes, so a picked image is still shown after rotation.
		setRetainInstance(true);
		mContext = getContext();
		mContentResolver = mContext.getContentResolver();

		isSmall = getArguments().getBoolean(ARG_SMALL, false);
		mFromWhere = getArguments().getInt(ARG_FROMWHERE, -1);
		isFromSmartcoverApp = mFromWhere == ARG_FROMWHERE_FROM_SMARTCOVER;
		mContactId = getArguments().getLong(ARG_CONTACTID, -1);
		mWallPaperBoxHeight = getArguments().getInt(ARG_WALL_PAPER_BOX_HEIGHT, -1);
		String imageUriStr = getArguments().getString(ARG_WALLPAPERSRC);
		if (imageUriStr != null) {
			mTempUri = Uri.parse(imageUriStr);
		}

		mAddImage = new AddImage();
		NotchTools.getFullScreenTools().fullScreenUseStatus(getActivity());
	}

	View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		View rootView;
		if (isSmall) {
			rootView = inflater.inflate(R.layout.cm_wallpaper_settings, null);
		} else {
			rootView = inflater.inflate(R.layout.cm_wallpaper_settings, null);
		}
		// Installs the back-key handler on the root view.
		onBackPressed(rootView);
		empZoom = (VallalorZoomImage) rootView.findViewById(R.id.setWallpaperCut);
		String imageUriStr = getArguments().getString(ARG_WALLPAPERSRC);
		long contactId = getArguments().getLong(ARG_CONTACTID, -1);
		mContactId = contactId;
		btn_save = (ButtonVallalor) rootView.findViewById(R.id.cm_btn_button1);
		btn_save.setBackgroundResource(R.drawable.cm_btn_green_bg);
		btn_save.setText(R.string.cm_save);
		btn_back = (ButtonVallalor) rootView.findViewById(R.id.cm_btn_back);
		btn_save.setOnClickListener(setOnClick);
		btn_back.setOnClickListener(setOnClick);
		if (imageUriStr != null) {
			mTempUri = Uri.parse(imageUriStr);
		}
		ImageView zoomOutBtn = (ImageView) rootView.findViewById(R.id.zoomOut);
		zoomOutBtn.setOnClickListener(setOnClick);
		ImageView zoomInBtn = (ImageView) rootView.findViewById(R.id.zoomIn);
		zoomInBtn.setOnClickListener(setOnClick);
		Button changeWallPaperBtn = (Button) rootView.findViewById(R.id.changeWallpaper);
		changeWallPaperBtn.setOnClickListener(setOnClick);
		mRootView = rootView;
		return rootView;
	}

	// Monitor the return key
	protected void onBackPressed(View rootView) {
		// The root view must be focusable and focused to receive key events; without this the
		// listener below would never fire. Only a back-key down cancels and consumes the event;
		// other keys and the key-up return false and pass on.
		if (rootView != null) {
			rootView.setFocusableInTouchMode(true);
			rootView.requestFocus();
			rootView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Opens the contact's full-size display photo at contacts/<id>/display_photo read-only.
	 * Returns null when opening throws IOException; the caller must close the stream.
	 */
	public InputStream openDisplayPhoto(Context context, long contactId) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		FileInputStream fis = null;
		try {
			AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
			fis = fd.createInputStream();
		} catch (IOException e) {
		}
		return fis;
	}

	private void selectPhoto() {
		if (mAddImage != null) {
			// AddImage starts the gallery or camera; its result comes back through
			// onActivityResult.
			mAddImage.selectPhoto(this);
		}
	}

	@Override
	// Take the image picked from the gallery or camera; it is shown in 'zoomimage' on resume
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == AddImage.REQUEST_CODE_PICK_PHOTO_NEW_SDK || requestCode == AddImage.REQUEST_CODE_TAKE_PHOTO || requestCode == AddImage.REQUEST_CODE_PICK_PHOTO || requestCode == AddImage.REQUEST_CODE_TAKE_PHOTO_NEW_SDK) {

				Uri uri;
				// The URI comes from the returned intent (converted when isNewSdk is true), else
				// from the camera output URI; with no intent and no camera URI the pick fails with
				// a toast.
				if (data != null) {
					uri = data.getData();
					if ((uri != null) && mAddImage.isNewSdk()) {
						uri = mAddImage.transformUriForNewSdk(getActivity(), uri);
					} else if (uri == null && mAddImage.getTakePhotoUri() != null) {
						uri = mAddImage.getTakePhotoUri();
					}
				} else {
					if (mAddImage.getTakePhotoUri() != null) {
						uri = mAddImage.getTakePhotoUri();
					} else {
						Toast.makeText(mContext, R.string.wallpaper_add_failed, Toast.LENGTH_LONG).show();
						return;
					}
				}
				mUri = uri;
				// Cleared so an inline bitmap from an earlier pick cannot override a new URI.
				mBitmap = null;
				if (uri == null) {
					// uri is null here only on the data != null path, so data is present. The
					// inline "data" extra is the last fallback.
					Parcelable obj = data.getParcelableExtra("data");
					if ((obj != null) && (obj instanceof Bitmap)) {
						mBitmap = (Bitmap) obj;
					} else {
						Toast.makeText(mContext, R.string.wallpaper_add_failed, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel before the view exists finishes the activity; once the view exists the
			// current image stays.
			if (empZoom == null) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizing waits for focus so that empZoom exists; the notch view is updated on focus gain
		// and on focus loss.
		if (hasFocus) {
			// Get screen size
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// Initialize 'zoomimage' layout parameters
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) empZoom.getLayoutParams();
			layoutParams.width = screenWidth;

			float lLeftOffset, lTopOffset, lRightOffset, lBottomOffset;

			// Square frame of screen width. Example: width 1080 gives height 1080, rect 1080 x
			// 1080 and 20-pixel margins on each side.
			if (isSmall) {
				layoutParams.height = screenWidth;
				int contactsModeOffset = getContactsModeOffset(OFFSET_MODE);
				rectWidth = layoutParams.width - contactsModeOffset * 2;
				rectHeight = layoutParams.height - contactsModeOffset * 2;
				lLeftOffset = lRightOffset = lTopOffset = lBottomOffset = getContactsModeOffset(!OFFSET_MODE);

			} else {
				// Calculate the cropped height (width to height 5.2:4)
				if (mWallPaperBoxHeight != -1) {
					// The no-space call returns a zero rect, so height equals the box height and
					// rect is full width by box height; margins come from
					// main_screen_boxes_margin.
					Context context = getContext();
					RectF space = calculateWallPaperMargin(context);
					layoutParams.height = (int) (mWallPaperBoxHeight + space.top + space.bottom);
					rectWidth = (int) (layoutParams.width - space.left - space.right);
					rectHeight = (int) (layoutParams.height - space.top - space.bottom);

					RectF wallPaperSpace = calculateWallPaperMargin(context, true);
					lLeftOffset = wallPaperSpace.left;
					lTopOffset = wallPaperSpace.top;
					lRightOffset = wallPaperSpace.right;
					lBottomOffset = wallPaperSpace.bottom;
				} else {
					// Example: width 1080 gives 4320 / 5.2 = 830.77, rounded to 831; rect 1080 x
					// 831 with 10-pixel margins.
					layoutParams.height = Math.round(screenWidth * 4 / (5.2f));
					int launcherModeOffset = getLauncherModeOffset(OFFSET_MODE);
					rectWidth = layoutParams.width - launcherModeOffset * 2;
					rectHeight = Math.round(rectWidth * 4 / (5.2f));
					lLeftOffset = lRightOffset = lTopOffset = lBottomOffset = getLauncherModeOffset(!OFFSET_MODE);
				}

			}
			// getCutRect also sets the margins on layoutParams, so it must run before
			// setLayoutParams applies them.
			mCutRect = getCutRect(layoutParams, (int) lLeftOffset, (int) lTopOffset, (int) lRightOffset, (int) lBottomOffset);
			empZoom.setLayoutParams(layoutParams);
			empZoom.addCrop(getActivity()); // Add cut border
			// The crop border is added after the new layout params and before the cut area is set.
			empZoom.set_LeftArea_Rect((int) mCutRect.left, (int) mCutRect.top, (int) mCutRect.right, (int) mCutRect.bottom);
		}
		creatNotchView();
	}

	/**
	 * The cut rect starts at 0,0; its width loses the left and right margins, its height keeps the
	 * full view height. Example: width 1080, margins 10, height 831 gives right 1060, bottom 831.
	 */
	private RectF getCutRect(ViewGroup.MarginLayoutParams layoutParams, int lLeftOffset, int lTopOffset, int lRightOffset, int lBottomOffset) {
		// Initialization 'zoomimage' position margin
		float cL = 0;
		float cT = 0;
		float cR = cL + layoutParams.width - lLeftOffset - lRightOffset;
		float cB = cT + layoutParams.height;
		layoutParams.setMargins(lLeftOffset, lTopOffset, lRightOffset, lBottomOffset);
		return new RectF(cL, cT, cR, cB);
	}

	private int getContactsModeOffset(boolean offsetMode) {
		// Returns the offset only when offsetMode is true, otherwise 0.
		return offsetMode ? CONTACTSMODE_BOARDOFFSET : 0;
	}

	private int getLauncherModeOffset(boolean offsetMode) {
		return offsetMode ? WALLPAPER_BOARDOFFSET : 0;
	}

	private RectF calculateWallPaperMargin(Context context) {
		return calculateWallPaperMargin(context,false);
	}

	/**
	 * @param space In order to make them completely displayed in the screen, minus the margins, left right top bottom
	 */
	private RectF calculateWallPaperMargin(Context context, boolean space) {
		Resources resources = context.getResources();

		float lLeftOffset = resources.getDimensionPixelSize(R.dimen.main_screen_boxes_margin);
		float lRightOffset = resources.getDimensionPixelSize(R.dimen.main_screen_boxes_margin);
		float lTopOffset = resources.getDimensionPixelSize(R.dimen.main_screen_boxes_margin);
		float lBottomOffset = resources.getDimensionPixelSize(R.dimen.main_screen_boxes_margin);

		if (space) {
			return new RectF(lLeftOffset, lRightOffset, lTopOffset, lBottomOffset);
		}

		return new RectF(0, 0, 0, 0);
	}

	protected void savePictureAndSetWallpager() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// True only when both the launcher-mix and cover-app checks pass; then an extra
		// smart-cover copy is written and stored under the smart-cover setting as well.
		boolean isIntegrateVersion= SApp.isLauncherMixApp()&&CoverUtil.isCoverApp();
		if (isSmall) {
			empZoom.getPicture("contacts");
			tempUri = empZoom.getSavingUri("contacts");
		} else {
			empZoom.getPicture(isFromSmartcoverApp ? "wallpaperSmartcover" : "wallpaper");
			tempUri = empZoom.getSavingUri(isFromSmartcoverApp ? "wallpaperSmartcover" : "wallpaper");
            if (isIntegrateVersion) {
                empZoom.getPicture("wallpaperSmartcover",true);
                Uri smartCoverDestUri = empZoom.getSavingUri("wallpaperSmartcover");
                storeWallPaper(smartCoverDestUri, isIntegrateVersion);
            }
		}
		// storeWallPaper reads tempUri, so it must follow the assignments above.
		if (!isSmall) {
			storeWallPaper(isFromSmartcoverApp);
			// This only sets the system wallpaper when mUri and the context are non-null.
			setWallPaper4OriginalLauncher(mUri, mContext);
		}

		// The saved URI goes back as the ARG_WALLPAPERSRC extra with RESULT_OK before the activity
		// finishes.
		String string = tempUri.toString();
		Log.e(TAG,"Robin get the srcUri" + string);
		bundle.putString(ARG_WALLPAPERSRC, string);
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		setZoomBackground();
	}

	@SuppressLint("NewApi")
	private void setZoomBackground() {
		String imagePath = null;
		if (mUri != null) {
			imagePath = mUri.toString();
		}
		if (imagePath == null) {
			if (mTempUri != null) {
				if (mTempUri.toString().contains("contacts") && mContactId > 0) {
					InputStream inputStream = openDisplayPhoto(mContext, mContactId);
					Bitmap decodeStream = BitmapFactory.decodeStream(inputStream);
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
					empZoom.setImageBitmap(decodeStream);
				} else {
					setImageBitmap(mTempUri);
				}
			} else {
				if (mBitmap == null) {
					// The theme-aware getDrawable overload exists only from API 21, so
					// KITKAT_WATCH (20) and lower use the older call.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
						empZoom.setImageDrawable(getResources().getDrawable(R.drawable.default_wallpaper));
					} else {
						empZoom.setImageDrawable(getResources().getDrawable(R.drawable.default_wallpaper, mContext.getTheme()));
					}
				} else {
					empZoom.setImageBitmap(mBitmap);
				}
			}
		} else {
			setImageBitmap(mUri);
		}
	}

	/**
	 * The helper samples and rotates the image from the URI; on IOException the error is logged
	 * and the view keeps its current image.
	 */
	private void setImageBitmap(Uri uri) {
		try {
			Bitmap sampledBitmap = WorkaroundForImageRotationProblemOnSamsungDevices.handleSamplingAndRotationBitmap(getContext(), uri);
			empZoom.setImageBitmap(sampledBitmap);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}


	private void storeWallPaper(boolean isFromSmartcoverApp) {
		storeWallPaper(tempUri, isFromSmartcoverApp);
	}

	private void storeWallPaper(Uri destinationUri,boolean isFromSmartcoverApp) {
		// Stored under the "wallPaper" key; the flag picks the smart-cover setting.
		WallpaperUtil.storeSettingValue("wallPaper", destinationUri.toString(), mContext, isFromSmartcoverApp);
	}

	private void setWallPaper4OriginalLauncher(final Uri inUri, final Context incontext) {
		// Decoding and setting the system wallpaper run on a new thread off the UI thread; the
		// call does nothing when the URI or context is null.
		if (inUri != null && incontext != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					WallpaperManager wall = WallpaperManager.getInstance(incontext);
					// mBitmap is set only by a pick that returned no URI; otherwise the picture at mUri
					// is decoded here.
					if (mBitmap != null) {
						try {
							wall.setBitmap(mBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Sampled to roughly the crop frame size set in onWindowFocusChanged.
						Bitmap bitPath = BitmapUtil.decodeSimpledBitmapFromUri(mContentResolver, mUri, rectWidth, rectHeight);
						// Content URIs get their rotation through the resolver; other schemes use
						// the file path.
						if ("content".equalsIgnoreCase(mUri.getScheme())) {
							degree = UtilFunctions.getRotateDegreeAccUri(mUri, mContentResolver);
						} else {
							degree = UtilFunctions.getBitmapDegree(mUri.getPath());
						}
						if (degree != 0) {
							bitPath = UtilFunctions.bitmapRotate(bitPath, degree);
						}
						try {
							wall.setBitmap(bitPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	protected void creatNotchView() {
		// On notch screens the notch view becomes a black strip of status-bar height; otherwise it
		// keeps its layout state. mRootView must already be set by onCreateView.
		ImageView notch_view = (ImageView) mRootView.findViewById(R.id.notch_view);
		if (notch_view != null) {
			int statusHeight = 0;
			if (NotchTools.getFullScreenTools().isNotchScreen(getActivity().getWindow())) {
				statusHeight = NotchTools.getFullScreenTools().getStatusHeight(getActivity().getWindow());
			}
			if (statusHeight != 0) {
				notch_view.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusHeight);
				notch_view.setLayoutParams(params);
				notch_view.setVisibility(View.VISIBLE);
			}
		}
	}
}
