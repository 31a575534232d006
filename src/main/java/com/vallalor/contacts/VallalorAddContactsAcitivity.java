/*
 * Collects one phone number and hands it to the next step chosen by the "FLAG" extra. Depending on
 * that flag, the number is returned to the caller, saved as the voice mail number, sent to the
 * launcher, passed to VallalorAddName (whose OK result is forwarded back), or inserted into the
 * contacts provider. Two layouts exist: a keypad layout whose buttons type into
 * mEdt_inputShow_AddContactsDetail, and a cover layout typed through the system keyboard into
 * mEdt_input_show_addNumber_emp357. The static MmsUtils.isCover picks the layout. It is set from
 * the sticky cover broadcast in getIntentData, and mBroadcastReceiver re-reads it to rebuild or
 * close the screen. newNumber mirrors the current text, so each rebuild refills the new field.
 * onCreate must read the intent before setLayout, and onStart fills in the passed number once,
 * after the views exist.
 */
package com.vallalor.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vallalor.common.ActivityWithCoverSupport;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.VallalorVoiceMail;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.util.Log;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

/**
 * Extends ActivityWithCoverSupport, whose initCommonUI and commonUIEmp357 are overridden to build
 * each layout, and is itself the single click listener for every keypad and header button of the
 * keypad layout.
 */
public class VallalorAddContactsAcitivity extends ActivityWithCoverSupport
		implements OnClickListener {

	private static final String TAG = VallalorAddContactsAcitivity.class
			.getSimpleName();
	/**
	 * Extras key read by getBundle and written into the bundles returned to a caller or sent to
	 * the launcher.
	 */
	private static final String BUNDLE_KEY = "phonenumber";
	/* This number is added when enter the Add phone number section */
	public static final int FROM_MAIN = 0x65;
	/* add the number from dial keyboard */
	public static final int FROM_KEYPAD = 0x66;
	/* add or modify the number from contacts list */
	public static final int FROM_CONTSLIST = 0x67;
	/* add or modify the number from edit detail */
	public static final int FROM_EDIT_DETAIL = 0x68;
	/* add the number from Mailbox */
	public static final int FROM_MAILBOX = 0x69;
	/**
	 * FROM_* and ACCESS_* values arrive as the "FLAG" extra and are stored in mFromWhere;
	 * FROM_SINGLE_MOBILE and FROM_SINGLE_HOME insert the number into the raw contact given by the
	 * "ID" extra.
	 */
	public static final int FROM_SINGLE_DETAIL = 108;
	public static final int FROM_SINGLE_MOBILE = 111;
	public static final int FROM_SINGLE_HOME = 112;
	public static int FROM_WHERE = 0x00;
	/**
	 * mFromWhere when no "FLAG" extra is present; no Done branch handles it, so only the
	 * bundle-return path can act on it.
	 */
	public static final int DEFAULT_FROM = -1;
	/**
	 * ACCESS_FOR_NUMBER and ACCESS_FOR_HOME_NUMBER return the number with the caller's "position";
	 * ACCESS_FOR_LAUNCHER_PHONENUMBER sends it to the launcher activity instead.
	 */
	public static final int ACCESS_FOR_NUMBER = 113;
	public static final int ACCESS_FOR_HOME_NUMBER = 114;
	public static final int ACCESS_FOR_LAUNCHER_PHONENUMBER = 115;
	/**
	 * Used both as a "FLAG" value (insert as a home number) and as the "resultCode" stored in the
	 * bundle sent to the launcher.
	 */
	public static final int FROM_EDIT_POPUP = 110;
	/**
	 * Extra key under which the entered number is passed to VallalorAddName.
	 */
	public static String ADD_NUMBER = "addNumber";
	public static String CONTACT_SP = "vallalorSharePreferences";
	/**
	 * Passed to addNumberToContact to choose Phone.TYPE_MOBILE or Phone.TYPE_HOME.
	 */
	private static final char TYPE_MOBILE = 'm';
	private static final char TYPE_HOME = 'h';
	private static final int ISNEW = 1;
	/**
	 * One field per layout; each is found only when its layout is built, so the other may still be
	 * null.
	 */
	private EditText mEdt_inputShow_AddContactsDetail,mEdt_input_show_addNumber_emp357;
	private TextVallalor mTev_title_addNumber_emp357;
	/**
	 * Each digit key's label text is what insertStr(EditText, Button) types into the field.
	 */
	private ButtonVallalor mBtn_inputOne_AddContactsDetail,
			mBtn_inputTwo_AddContactsDetail, mBtn_inputThree_AddContactsDetail,
			mBtn_inputFour_AddContactsDetail, mBtn_inputFive_AddContactsDetail,
			mBtn_inputSix_AddContactsDetail, mBtn_inputSeven_AddContactsDetail,
			mBtn_inputEight_AddContactsDetail,
			mBtn_inputNine_AddContactsDetail, mBtn_inputStar_AddContactsDetail,
			mBtn_inputZero_AddContactsDetail,
			mBtn_inputPound_AddContactsDetail, mBtn_delete_AddContactsDetail;
	private ButtonVallalor mBtnDone;
	private Intent mIntent;
	private Vibrator mVibrator;
	private Header2ButtonsVallalor mHead_AddContactsDetail;
	private ButtonVallalor mBtn_save_AddContactsDetail;
	private ButtonVallalor mBtn_back_AddContactsDetail;
	private TextView mTev_title_AddContactsDetail;
	/**
	 * Copy of the "FLAG" extra; selects the prefill in fromWhichActivity, the titles, and what
	 * Done or Enter does.
	 */
	private int mFromWhere;
	private String mInputShow = null;
	/**
	 * True only when the intent carried "phonenumber" and the keypad field existed; together with
	 * !fromInside it makes Done return the number instead of using the mFromWhere switch.
	 */
	private boolean mIsWithBundle = false;
	/**
	 * Current text of whichever field is showing, kept in step by text watchers; a layout rebuild
	 * reads it to refill the new field, and getStringExtra can set it to null.
	 */
	private String newNumber = "";
	private String newName;
	private String fromKeypadNumber;
	private String fromMainNumber;
	private String fromEditDetail;
	/**
	 * Raw contact id from the "ID" extra, -1 when absent; used by the contact-insert branches.
	 */
	private long contactId;
	private SharedPreferences mSharePre;
	/**
	 * "FROM_INSIDE" extra; it disables the bundle-return shortcut and, for FROM_MAIN, adds a
	 * discard prompt on back.
	 */
	private boolean fromInside;
	/**
	 * Set when the cover watcher sees a newline typed, so afterTextChanged strips it.
	 */
	private boolean mHasEnter = false;
	// record last selection postion
	private int mProirSelection = 0;
	/**
	 * mCoverLeft and mCoverRight are the cover layout's footer labels; mCoverCancelCreate is the
	 * inline cancel prompt that replaces the title and field while shown.
	 */
	private TextView mCoverLeft, mCoverRight, mCoverCancelCreate;
	private EmpPopupDelete mCancelPopup;
	private ButtonVallalor btn_yes;
	private ButtonVallalor btn_no;
	/**
	 * True while the cancel prompt is up: the dialog on the keypad layout, the inline text on the
	 * cover layout; each layout build reads it to show the prompt again.
	 */
	private boolean isShowCancelPopup = false;
	private TextView headtitle_emp357;
	/**
	 * Starts true and only ever becomes false, on a non-cover broadcast; a cover broadcast after
	 * that closes the screen instead of rebuilding it.
	 */
	private boolean mPriorCoverMode = true;
	/**
	 * mFromMainId holds the "id" extra of the FROM_MAIN flow and is forwarded to VallalorAddName.
	 */
	private int mLength, mFromMainId;
	/**
	 * System "vibrate_on" setting read in onCreate; stays 0 when the setting is missing, which
	 * turns key haptics off.
	 */
	private int mVibOn = 0;
	/**
	 * Guards fromWhichActivity so it runs on the first onStart only.
	 */
	private boolean mIntentNumberShown = false;

	/**
	 * Vibrates for MmsUtils.mShakeTime whenever hardware exists, without checking mVibOn.
	 */
	private void setVibrator() {
		if (mVibrator.hasVibrator()) {
			mVibrator.vibrate(MmsUtils.mShakeTime);
		}
	}

	/**
	 * FLAG_IGNORE_GLOBAL_SETTING makes the tap fire regardless of the system haptic setting, so
	 * mVibOn is the only gate.
	 */
	private void setVibrator(View view) {
		if (mVibrator.hasVibrator() && mVibOn != 0) {
			view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * getIntentData must run before setLayout, because setLayout reads MmsUtils.isCover and
	 * initCommonUI reads mIntent and mFromWhere; getBundle must run after it, because it writes
	 * into the keypad field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mSharePre = getSharedPreferences(CONTACT_SP, MODE_PRIVATE);
		try {
			// A missing setting throws and leaves mVibOn at 0.
			mVibOn = Settings.System.getInt(
					getContentResolver(), "vibrate_on");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		getIntentData();
		// mBroadcastReceiver is handed to MmsUtils here and unregistered in onDestroy.
		MmsUtils.changeScreenSize(this, mBroadcastReceiver);
		setLayout();
		getBundle();
		// The same receiverHome then listens for both close-system-dialogs and the CLOSE_CONTACTS
		// broadcast this screen itself sends.
		filterHome.addAction("com.vallalor.broadcast.CLOSE_CONTACTS");
		registerReceiver(receiverHome, filterHome);
		// Pushed here and popped in onDestroy.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	/**
	 * With no extras, extras is null and the NullPointerException is caught; with no "phonenumber"
	 * key, number is null, number.length() throws, and mIsWithBundle stays false; in cover mode
	 * the keypad field is null, so it also stays false.
	 */
	private void getBundle() {
		Bundle extras = getIntent().getExtras();
		try {
			String number = extras.getString(BUNDLE_KEY);
			if (mEdt_inputShow_AddContactsDetail != null) {
				mEdt_inputShow_AddContactsDetail.setText(number);
				mEdt_inputShow_AddContactsDetail.setSelection(number.length());
				mIsWithBundle = true;
			}
		} catch (Exception e) {
			mIsWithBundle = false;
		}
	}

	/**
	 * Handles screen-size broadcasts: MmsUtils.isSmallScreen processes the intent, then
	 * MmsUtils.isCover decides whether to finish or rebuild the layout.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			MmsUtils.isSmallScreen(mIntent);
			// Entering cover mode dismisses the dialog but records that it was open, so
			// commonUIEmp357 shows the inline prompt instead.
			if (MmsUtils.isCover && mCancelPopup != null) {
				if (mCancelPopup.isShowing()) {
					mCancelPopup.dismiss();
					isShowCancelPopup = true;
				} else {
					isShowCancelPopup = false;
				}
			}
			if (!MmsUtils.isCover) {
				mPriorCoverMode = MmsUtils.isCover;
			}
			// Trace: a non-cover broadcast sets mPriorCoverMode false and rebuilds; a later cover
			// broadcast then sends CLOSE_CONTACTS and finishes, while a cover broadcast before any
			// non-cover one just rebuilds.
			if (MmsUtils.isCover && (!mPriorCoverMode)) {
				Intent intent = new Intent(
						"com.vallalor.broadcast.CLOSE_CONTACTS");
				sendBroadcast(intent);
				finish();
			} else {
				setLayout();
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(receiverHome);
		ScreenManager.getScreenManager().popActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on the first onStart only, so the number carried in the intent does not replace
		// the user's edits when the screen becomes visible again.
		if (!mIntentNumberShown) {
			fromWhichActivity();
			mIntentNumberShown = true;
		}
		// The popup's lifecycle follows the activity's start and stop.
		if (mCancelPopup != null) {
			mCancelPopup.onStart();
		}
	}

	@Override
	protected void onStop() {
		if (mCancelPopup != null) {
			mCancelPopup.onStop();
		}
		super.onStop();
	}

	/**
	 * Runs from onCreate and on every screen broadcast, so all view fields are found again each
	 * time; the keyboard is hidden only if one was measured earlier in cover mode.
	 */
	private void setLayout() {
		if (!MmsUtils.isCover) {
			setContentView(R.layout.add_phone_number);
			initCommonUI();
			closeSoftKeyboard();
		} else {
			setContentView(R.layout.addnumber_contact_emp357);
			commonUIEmp357();
			registerOnGlobalLayoutListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A zero height means no keyboard has been measured; setting it to 500 keeps later resumes
		// from posting again, and the posted OPEN_KEYBOARD opens it after 500 ms.
		if (MmsUtils.isCover) {
			mEdt_input_show_addNumber_emp357.requestFocus();
			Log.e("tag", "On resume mKeyboardHeight:" + mKeyboardHeight);
			if (mKeyboardHeight == 0) {
				mKeyboardHeight = 500;
				mHandler.sendEmptyMessageDelayed(OPEN_KEYBOARD, 500);
			}
		}
	}

	/**
	 * Root view height minus visible frame height, measured by the layout listener; above zero
	 * means the keyboard is taking space.
	 */
	private int mKeyboardHeight = 0;

	/**
	 * Measures the keyboard on each layout pass, posts another open request while the height is 0
	 * in cover mode, and removes itself once the height differs from the previous pass. Example:
	 * root 800, visible 300 gives 500, which differs from the initial 0, so the listener is
	 * removed.
	 */
	void registerOnGlobalLayoutListener() {
		final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		final View mChildOfContent = content.getChildAt(0);
		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private int preHeight = 0;

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
				View mChildOfContent = content.getChildAt(0);
				Rect r = new Rect();

				// r will be populated with the coordinates of your view that
				// area still visible.
				content.getWindowVisibleDisplayFrame(r);
				mKeyboardHeight = content.getRootView().getHeight()
						- (r.bottom - r.top);
				if (MmsUtils.isCover && mKeyboardHeight == 0) {
					mHandler.sendEmptyMessageDelayed(OPEN_KEYBOARD, 500);
				}
				Log.e("tag", "Height" + mKeyboardHeight);
				if (preHeight != mKeyboardHeight) {
					preHeight = mKeyboardHeight;
					mChildOfContent.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
			}
		};

		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListener);
	}

	/**
	 * Uses the keypad field's window token; setLayout calls it right after initCommonUI has found
	 * that field.
	 */
	private void closeSoftKeyboard() {
		if (mKeyboardHeight > 0) {
			Log.e("tag", "close keyboard");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					mEdt_inputShow_AddContactsDetail.getWindowToken(), 0);
		}

	}

	/**
	 * toggleSoftInput flips the keyboard's state rather than only showing it, and runs only while
	 * the input method is active.
	 */
	private void openSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * The header's save button is hidden but still wired to the Done branch of onClick.
	 */
	@Override
	protected void initCommonUI() {
		super.initCommonUI();
		mHead_AddContactsDetail = (Header2ButtonsVallalor) findViewById(R.id.head);
		mBtn_save_AddContactsDetail = (ButtonVallalor) mHead_AddContactsDetail
				.findViewById(R.id.cm_btn_button1);
		mBtn_save_AddContactsDetail.setVisibility(View.INVISIBLE);
		mBtn_back_AddContactsDetail = (ButtonVallalor) mHead_AddContactsDetail
				.findViewById(R.id.cm_btn_back);
		mBtn_back_AddContactsDetail.setNextFocusLeftId(R.id.cm_btn_button1);
		mBtn_back_AddContactsDetail.setNextFocusRightId(R.id.cm_btn_back);
		mTev_title_AddContactsDetail = (TextView) findViewById(R.id.phone_number_tips);
		mEdt_inputShow_AddContactsDetail = (EditText) findViewById(R.id.input_phone_number);
		// The on-screen keypad types the digits, so the system keyboard is kept from opening when
		// the field gets focus.
		mEdt_inputShow_AddContactsDetail.setShowSoftInputOnFocus(false);
		mBtn_delete_AddContactsDetail = (ButtonVallalor) findViewById(R.id.delete);
		mBtn_inputOne_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_one);
		mBtn_inputTwo_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_two);
		mBtn_inputThree_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_three);
		mBtn_inputFour_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_four);
		mBtn_inputFive_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_five);
		mBtn_inputSix_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_six);
		mBtn_inputSeven_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_seven);
		mBtn_inputEight_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_eight);
		mBtn_inputNine_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_nine);
		mBtn_inputStar_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_star);
		mBtn_inputZero_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_zero);
		mBtn_inputPound_AddContactsDetail = (ButtonVallalor) findViewById(R.id.key_num_pound);
		mBtnDone = (ButtonVallalor) findViewById(R.id.done);

		mBtn_inputOne_AddContactsDetail
				.setText(R.string.cm_input_key_num_one);
		mBtn_inputTwo_AddContactsDetail
				.setText(R.string.cm_input_key_num_two);
		mBtn_inputThree_AddContactsDetail
				.setText(R.string.cm_input_key_num_three);
		mBtn_inputFour_AddContactsDetail
				.setText(R.string.cm_input_key_num_four);
		mBtn_inputFive_AddContactsDetail
				.setText(R.string.cm_input_key_num_five);
		mBtn_inputSix_AddContactsDetail.setText(R.string.cm_input_key_num_six);
		mBtn_inputSeven_AddContactsDetail
				.setText(R.string.cm_input_key_num_seven);
		mBtn_inputEight_AddContactsDetail
				.setText(R.string.cm_input_key_num_eight);
		mBtn_inputNine_AddContactsDetail
				.setText(R.string.cm_input_key_num_nine);
		// The star key shows two labels; a click inserts only the cm_input_key_num_add string and
		// a long click inserts the star string.
		mBtn_inputStar_AddContactsDetail.setText(getString(R.string.cm_input_key_num_add)+" "+
				getString(R.string.cm_input_key_num_star));
		mBtn_inputZero_AddContactsDetail
				.setText(R.string.cm_input_key_num_zero);
		mBtn_inputPound_AddContactsDetail
				.setText(R.string.cm_input_key_num_pound);

		mEdt_inputShow_AddContactsDetail
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty field hides Done only when the caller passed isOneNumber=true;
						// any text makes it visible again.
						if (s.toString().length() == 0) {
							boolean isOneNumber = mIntent.getBooleanExtra(
									"isOneNumber", false);
							Log.e("tag", "isOneNumber:" + isOneNumber);
							if (isOneNumber) {
								mBtnDone.setVisibility(View.INVISIBLE);
							}
						} else {
							if (mBtnDone.getVisibility() == View.INVISIBLE) {
								mBtnDone.setVisibility(View.VISIBLE);
							}

						}

					}
				});
		mBtnDone.setOnClickListener(this);
		mBtn_inputOne_AddContactsDetail.setOnClickListener(this);
		mBtn_inputTwo_AddContactsDetail.setOnClickListener(this);
		mBtn_inputThree_AddContactsDetail.setOnClickListener(this);
		mBtn_inputFour_AddContactsDetail.setOnClickListener(this);
		mBtn_inputFive_AddContactsDetail.setOnClickListener(this);
		mBtn_inputSix_AddContactsDetail.setOnClickListener(this);
		mBtn_inputSeven_AddContactsDetail.setOnClickListener(this);
		mBtn_inputEight_AddContactsDetail.setOnClickListener(this);
		mBtn_inputNine_AddContactsDetail.setOnClickListener(this);
		mBtn_inputStar_AddContactsDetail.setOnClickListener(this);
		mBtn_inputZero_AddContactsDetail.setOnClickListener(this);
		mBtn_inputPound_AddContactsDetail.setOnClickListener(this);

		mBtn_inputStar_AddContactsDetail.setOnLongClickListener(new OnLongClick());

		mEdt_inputShow_AddContactsDetail.requestFocus();
		mEdt_inputShow_AddContactsDetail.setFocusableInTouchMode(true);
		// Puts the cursor after any existing text so keypad input appends.
		mEdt_inputShow_AddContactsDetail.setSelection(mEdt_inputShow_AddContactsDetail.length());
		// Adds a second watcher that copies every change into newNumber.
		edtChangeListener(mEdt_inputShow_AddContactsDetail);

		mBtn_delete_AddContactsDetail.setOnLongClickListener(new OnLongClick());

		mBtn_delete_AddContactsDetail.setOnClickListener(this);
		mBtn_save_AddContactsDetail.setOnClickListener(this);
		mBtn_back_AddContactsDetail.setOnClickListener(this);

		// After a rebuild, newNumber restores the text typed before it; the watchers added above
		// fire on this setText.
		if (newNumber != null && !newNumber.equals("")) {
			mEdt_inputShow_AddContactsDetail.setText(newNumber);
			mEdt_inputShow_AddContactsDetail.setSelection(newNumber.length());
		}

		// Restores a prompt that was open before the rebuild, creating the popup on first use.
		if (isShowCancelPopup) {
			if (mCancelPopup == null) {
				initCancelPopup();
			} else {
				mCancelPopup.showDialog(mBtn_back_AddContactsDetail);
			}
		}

		if (mFromWhere == ACCESS_FOR_HOME_NUMBER
				|| mFromWhere == FROM_SINGLE_HOME)
			mTev_title_AddContactsDetail
					.setText(R.string.Enter_home_number);

		// A caller-supplied prompt overrides the default and home titles.
		String promptText = mIntent.getStringExtra("PROMPT_TEXT");
		if (promptText != null) {
			mTev_title_AddContactsDetail.setText(promptText);
		}
		
		// These flows continue to VallalorAddName, so Done is labelled Next.
		if(mFromWhere==FROM_CONTSLIST || mFromWhere==FROM_KEYPAD){
			mBtnDone.setText(R.string.cm_btn_next);
		}
	}

	/**
	 * Yes finishes without setting a result; No only dismisses. The popup is anchored to the back
	 * button.
	 */
	private void initCancelPopup() {
		mCancelPopup = new EmpPopupDelete(this);
		mCancelPopup
				.setTxtInfo(getString(R.string.cm_text_cancel_contact_creation));
		btn_yes = mCancelPopup.getDeleteYesButton();
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_no = mCancelPopup.getDeleteNoButton();
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCancelPopup.dismiss();
			}
		});
		mCancelPopup.showDialog(mBtn_back_AddContactsDetail);
	}

	@Override
	public void onClick(View v) {
		// Digit keys insert their label at the cursor and tap haptically; Done and the header
		// button act on the text according to mFromWhere.
		mInputShow = mEdt_inputShow_AddContactsDetail.getText().toString();
		int viewId = v.getId();
		if (viewId == R.id.key_num_one) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputOne_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_two) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputTwo_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_three) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputThree_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_four) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputFour_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_five) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputFive_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_six) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputSix_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_seven) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputSeven_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_eight) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputEight_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_nine) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputNine_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_zero) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputZero_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.key_num_star) {
			insertStr(mEdt_inputShow_AddContactsDetail,getString(R.string.cm_input_key_num_add));
			setVibrator(v);
		} else if (viewId == R.id.key_num_pound) {
			insertStr(mEdt_inputShow_AddContactsDetail,
					mBtn_inputPound_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.delete) {
			delChar(mEdt_inputShow_AddContactsDetail);
			setVibrator(v);
		} else if (viewId == R.id.done || viewId == R.id.cm_btn_button1) {
			
			setVibrator(v);
			newNumber = mEdt_inputShow_AddContactsDetail.getText().toString();
			// If the "number" extra is one of the placeholder prompts, an empty entry does
			// nothing; otherwise even an empty entry is returned, so the caller can clear the
			// number. A null extra does nothing.
			if (mFromWhere == ACCESS_FOR_NUMBER
					|| mFromWhere == ACCESS_FOR_HOME_NUMBER) {
				String mNumber = this.getIntent().getStringExtra("number");
				if (mNumber != null) {
						if (mNumber
								.equals(getString(R.string.cm_enter_homenumber))
								|| mNumber
										.equals(getString(R.string.cm_enter_mobilnumber))) {
							if (newNumber.length() > 0) {
								Intent intent = new Intent();
								intent.putExtra("number", newNumber);
								intent.putExtra("position",
										mIntent.getIntExtra("position", -1));
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("number", newNumber);
							intent.putExtra("position",
									mIntent.getIntExtra("position", -1));
							setResult(RESULT_OK, intent);
							finish();
						}
				}
			} else if (mFromWhere == FROM_MAILBOX) {
				String mailNumber = getIntent().getStringExtra("voiceMail");
				Log.e("tag", "mailNumber:" + mailNumber);
				if (mailNumber == null) {
					if (mEdt_inputShow_AddContactsDetail.getText().length() > 0) {
						setDataForVoiceMail(mEdt_inputShow_AddContactsDetail
								.getText().toString());
					}
				} else {
					if (mEdt_inputShow_AddContactsDetail.getText().length() > 0) {
						setDataForVoiceMail(mEdt_inputShow_AddContactsDetail
								.getText().toString());
					} else {
						deleteVoiceMail();
					}

				}
			} else if (mFromWhere == ACCESS_FOR_LAUNCHER_PHONENUMBER) {
				Intent resultIntent = new Intent();
				Bundle resultBundle = new Bundle();
				resultIntent.setClassName(ConstantsVallalor.LAUNCHER_PACKAGE_NAME,
						ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_MAIN);
				String number = mEdt_inputShow_AddContactsDetail.getText()
						.toString();
				resultBundle.putString(BUNDLE_KEY, number);
				resultBundle.putInt("resultCode", FROM_EDIT_POPUP);
				resultIntent.putExtras(resultBundle);
				startActivity(resultIntent);
				finish();
			} else {
				// An empty entry does nothing in these flows.
				if (!newNumber.equals("") && (newNumber != null)) {
					if (mIsWithBundle && !fromInside) {
						Intent resultIntent = new Intent();
						Bundle resultBundle = new Bundle();
						String number = mEdt_inputShow_AddContactsDetail
								.getText().toString();
						resultBundle.putString(BUNDLE_KEY, number);
						resultIntent.putExtras(resultBundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						Log.e("NOTE", "the frag need intent" + mFromWhere);
						// Any mFromWhere without a case here, such as DEFAULT_FROM, leaves Done
						// without effect.
						switch (mFromWhere) {
						case FROM_MAIN:
							Intent mIntentFromMain = new Intent(this,
									VallalorAddName.class);
							// send that which lanunch
							mIntentFromMain.putExtra("FLAG", mFromWhere);
							mIntentFromMain.putExtra(ADD_NUMBER, newNumber);
							mIntentFromMain.putExtra("id", mFromMainId);
							// Request code 1000 is matched in onActivityResult, which forwards
							// VallalorAddName's RESULT_OK data to this screen's caller.
							startActivityForResult(mIntentFromMain,1000);
							break;
						case FROM_KEYPAD:
							Intent mIntentFromKeypad = new Intent(this,
									VallalorAddName.class);
							mIntentFromKeypad.putExtra("FLAG", mFromWhere);
							mIntentFromKeypad.putExtra(ADD_NUMBER, newNumber);
							startActivityForResult(mIntentFromKeypad,1000);
							break;
						case FROM_CONTSLIST:
							Log.e("NOTE", "this is intent from phone book");
							Intent mIntentAddName = new Intent(this,
									VallalorAddName.class);
							mIntentAddName.putExtra("FLAG", mFromWhere);
							mIntentAddName.putExtra(ADD_NUMBER, newNumber);
							startActivityForResult(mIntentAddName,1000);
							break;
						// Opens VallalorEditSingleDetail with the number rather than returning a
						// result to the caller.
						case FROM_EDIT_DETAIL:
							Intent intent = new Intent(this,
									VallalorEditSingleDetail.class);
							intent.putExtra("NEW_NUMBER_ITEM", newNumber);
							startActivity(intent);
							finish();
							break;
						case FROM_SINGLE_MOBILE:
							addNumberToContact(this, contactId, newNumber,
									TYPE_MOBILE);
							finish();
							break;
						case FROM_SINGLE_HOME:
							addNumberToContact(this, contactId, newNumber,
									TYPE_HOME);
							finish();
							break;
						// The popup flow stores the number with the home type.
						case FROM_EDIT_POPUP:
							addNumberToContact(this, contactId, newNumber,
									TYPE_HOME);
							finish();
							break;
						}
					}
				}
			}
		} else if (viewId == R.id.cm_btn_back) {
			pressOpenBack();
		}

	}

	/**
	 * In the three creation flows, non-blank text asks before discarding; text that is only
	 * whitespace counts as empty. Every other flow finishes without a result.
	 */
	private void pressOpenBack() {
		if ((mFromWhere == FROM_CONTSLIST
				|| mFromWhere == FROM_KEYPAD
				|| (mFromWhere == VallalorAddContactsAcitivity.FROM_MAIN && fromInside))) {
			if (!mEdt_inputShow_AddContactsDetail.getText().toString().trim()
					.equals("")) {
				if (mCancelPopup == null) {
					initCancelPopup();
				} else {
					mCancelPopup.showDialog(mBtn_back_AddContactsDetail);
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Stores the number through VallalorVoiceMail and returns RESULT_OK with an empty intent;
	 * deleteVoiceMail does the same after clearing it.
	 */
	private void setDataForVoiceMail(String voiceMail	) {
		VallalorVoiceMail mVoiceMail = new VallalorVoiceMail(this);
		mVoiceMail.setVoiceMailNumber(voiceMail);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void deleteVoiceMail() {
		VallalorVoiceMail mVoiceMail = new VallalorVoiceMail(this);
		mVoiceMail.deleteVoiceMailNumber();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void insertStr(EditText editText, CharSequence text) {
		int index = editText.getSelectionStart();
		insertStr(editText, index, text);
	}

	private void insertStr(EditText editText, Button button) {
		int index = editText.getSelectionStart();
		String text = button.getText().toString();
		insertStr(editText, index, text);
	}

	/**
	 * Inserts at index only when it lies inside the text; -1 or an index at the end appends.
	 * Example: "123" with the cursor at 1 plus "4" gives "1423", and with the cursor at 3 gives
	 * "1234". A selected range is not replaced.
	 */
	private void insertStr(EditText editText, int index, CharSequence text) {
		Editable edit = editText.getEditableText();
		if (index >= 0 && index < edit.length()) {
			edit.insert(index, text);
		} else {
			edit.append(text);
		}
	}

	/**
	 * setSelection(int) collapses any selection to a cursor at its start after each change;
	 * afterTextChanged mirrors the text into newNumber.
	 */
	private void edtChangeListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int select) {
				editText.setSelection(editText.getSelectionStart());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				newNumber = editText.getText().toString();
			}
		});
	}

	/**
	 * Removes the one character before the cursor; delCharForLongPress removes everything from 0
	 * up to the cursor.
	 */
	private void delChar(EditText editText) {

		int sn = editText.getSelectionStart();
		delChar(editText, sn - 1, sn);
	}

	private void delCharForLongPress(EditText editText) {

		int st = 0;
		int sn = editText.getSelectionStart();
		delChar(editText, st, sn);
	}

	/**
	 * A selection that extends past sn is removed first; otherwise st..sn is removed when the
	 * cursor is past 0. Example "12345": cursor 3 removes 2..3 giving "1245"; selection 1..4 gives
	 * "15"; long press at cursor 3 gives "45".
	 */
	private void delChar(EditText editText, int st, int sn) {
		if (editText != null) {
			Editable editable = editText.getEditableText();
			int end = editText.getSelectionEnd();
			if ((editable != null && editable.length() > 0) && end > 0
					&& end > sn) { // Press the delete key to delete the cursor
									// selection
				editable.delete(sn, end);
			} else if ((editable != null && editable.length() > 0) && sn > 0) {
				editable.delete(st, sn);
			}
		}
	}

	/**
	 * Returns true when no phone row has exactly this NUMBER string, so a differently formatted
	 * number counts as absent; a failed query leaves count 0 and also returns true.
	 */
	public boolean getContactNumber(Context context, String number) {
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mContentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
					new String[] { number }, "");
			count = cursor.getCount();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (count == 0);
	}

	/**
	 * registerReceiver with a null receiver only returns the last sticky cover broadcast; if none
	 * exists, MmsUtils.isCover keeps its previous static value.
	 */
	private void getIntentData() {
		mIntent = getIntent();
		fromInside = mIntent.getBooleanExtra("FROM_INSIDE", false);
		mFromWhere = mIntent.getIntExtra("FLAG", DEFAULT_FROM);
		contactId = mIntent.getLongExtra("ID", -1);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.vallalor.broadcast.ACTION_COVER");
		Intent intent = registerReceiver(null, intentFilter);
		if (intent != null) {
			MmsUtils.isCover = intent.getBooleanExtra("cover", false);
		}
	}

	/**
	 * Runs after the layout exists, so the setText calls reach the current field; FROM_EDIT_DETAIL
	 * and FROM_CONTSLIST keep whatever getBundle or the rebuild put there.
	 */
	private void fromWhichActivity() {
		switch (mFromWhere) {
		case FROM_MAIN:
			getDataFromMain();
			break;
		case FROM_KEYPAD:
			getDataFromKeypad();
			break;
		case FROM_EDIT_DETAIL:
		case FROM_CONTSLIST:
			break;
		case FROM_MAILBOX:
			newNumber = mIntent.getStringExtra("voiceMail");
			Log.e("tag", "voicemail number:" + newNumber);
			if (newNumber != null) {
				if (MmsUtils.isCover) {
					setNumberFromEditDetail(mEdt_input_show_addNumber_emp357,
							newNumber);
					headtitle_emp357.setText("");
				} else {
					setNumberFromEditDetail(mEdt_inputShow_AddContactsDetail,
							newNumber);
				}
			} else {
				if (MmsUtils.isCover) {
					headtitle_emp357.setText("");
				}
			}
			break;
		case ACCESS_FOR_NUMBER:
		case ACCESS_FOR_HOME_NUMBER:
			// The placeholder prompt strings stand for "no number yet" and become empty text.
			newNumber = mIntent.getStringExtra("number");
			Log.e("tag", "get number:" + newNumber);
			if (newNumber != null) {
				if (newNumber.equals(getString(R.string.cm_enter_homenumber))
						|| newNumber.equals(getString(R.string.cm_enter_mobilnumber))) {
					newNumber = "";
				}
				if (MmsUtils.isCover) {
					setNumberFromEditDetail(mEdt_input_show_addNumber_emp357,
							newNumber);
				} else {
					setNumberFromEditDetail(mEdt_inputShow_AddContactsDetail,
							newNumber);
				}
			}
			break;
		}
	}

	/**
	 * Writes newNumber but takes the cursor position from number; every caller passes newNumber,
	 * so both match.
	 */
	private void setNumberFromEditDetail(EditText mEditText, String number) {
		mEditText.setText(newNumber);
		mEditText.setSelection(number.length());
	}

	/**
	 * newNumber takes the extra even when the keypad field is absent, so a later setLayout refills
	 * the field from it.
	 */
	private void getDataFromMain() {
		mIntent = getIntent();
		fromMainNumber = mIntent.getStringExtra("number");
		newNumber = fromMainNumber;
		mFromMainId = mIntent.getIntExtra("id", -1);
		Log.e("NOTE", "get intent phone number" + fromMainNumber + "   edittext:"
				+ mEdt_inputShow_AddContactsDetail);
		if ((mEdt_inputShow_AddContactsDetail != null) && (fromMainNumber != null)) {
			mEdt_inputShow_AddContactsDetail.setText(fromMainNumber);
			mEdt_inputShow_AddContactsDetail.setSelection(fromMainNumber
					.length());
		}

	}

	/**
	 * Writes to the field of the current mode; its text watcher then updates newNumber.
	 */
	private void getDataFromKeypad() {
		mIntent = this.getIntent();
		fromKeypadNumber = mIntent.getStringExtra("number");
		if (fromKeypadNumber != null) {
			EditText numberEdit = MmsUtils.isCover ? mEdt_input_show_addNumber_emp357 : mEdt_inputShow_AddContactsDetail;
			numberEdit.setText(fromKeypadNumber);
			numberEdit.setSelection(fromKeypadNumber
					.length());
		}

	}

	/* Inserts a phone number row of the given type for the raw contact */
	private Uri addNumberToContact(Context context, long id, String phoneNum,
			char type) {
		Log.d(TAG, "addContactTest:" + phoneNum + " type:" + type);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum);
		// Any other type char leaves Phone.TYPE unset.
		switch (type) {
		case TYPE_MOBILE:
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			break;
		case TYPE_HOME:
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			break;
		}
		// The URI returned by insert is dropped, and the Data table URI is returned instead of the
		// new row's.
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return ContactsContract.Data.CONTENT_URI;
	}

	/**
	 * The right footer reads Back while the field is empty and Delete once it has text.
	 */
	@Override
	protected void commonUIEmp357() {
		super.commonUIEmp357();
		mTev_title_addNumber_emp357 = (TextVallalor) findViewById(R.id.title_addnumber_emp357);
		mEdt_input_show_addNumber_emp357 = (EditText) findViewById(R.id.input_addnumber_emp357);
		mCoverLeft = (TextView) findViewById(R.id.left_foot_emp357);
		mCoverRight = (TextView) findViewById(R.id.right_foot_emp357);
		mCoverRight.setText(R.string.mms_string_back);
		mCoverCancelCreate = (TextView) findViewById(R.id.cm_tips_cancel_create);
		mEdt_input_show_addNumber_emp357.requestFocus();
		mEdt_input_show_addNumber_emp357.setFocusable(true);
		mEdt_input_show_addNumber_emp357.setFocusableInTouchMode(true);
		headtitle_emp357 = (TextView) findViewById(R.id.headtitle_emp357);
		mTev_title_addNumber_emp357
				.setText(getString(R.string.cm_text_enter_phone_number));
		mEdt_input_show_addNumber_emp357
				.setOnEditorActionListener(new EditorActionListener());
		mEdt_input_show_addNumber_emp357.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Detects a newline inserted at start. Example: "123" plus Enter gives "123\n"
				// with start 3, so mHasEnter is set and afterTextChanged rewrites the text to
				// "123".
				if (s.toString().length() != 0 && start + 1 <= s.toString().length()) {
					if ("\n".equals(s.toString().substring(start, start + 1))) {
						mHasEnter = true;
					}
				}

				if (s.toString().length() > 0) {
					mCoverRight.setText(R.string.mms_string_delete);
				} else {
					mCoverRight.setText(R.string.mms_string_back);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (mHasEnter) {
					mHasEnter = false;
					String mStr = s.toString().replaceAll("\n", "");
					// replace re-enters this watcher, but mHasEnter is already cleared, so it does
					// not loop.
					s.replace(0, s.toString().length(), mStr);
					if(!isShowCancelPopup){
						newNumber = s.toString();
					}
				}
				// Keeps the cursor position that the DPAD handlers in onKeyDown step from.
				mProirSelection = mEdt_input_show_addNumber_emp357.getSelectionStart();
				//when cancel popup is dismiss, starting to reload layout, not need reassign here
				if(!isShowCancelPopup){
					newNumber = mEdt_input_show_addNumber_emp357.getText().toString();
				}
			}
		});
		// After a rebuild, newNumber restores the text and the tracked cursor moves to its end.
		if (newNumber != null && !newNumber.equals("")) {
			mEdt_input_show_addNumber_emp357.setText(newNumber);
			mEdt_input_show_addNumber_emp357.setSelection(newNumber.length());
			mProirSelection = newNumber.length();
		} else {
			mProirSelection = 0;
		}

		// Shows the inline prompt in place of the field when a dialog was open before the switch.
		if (isShowCancelPopup) {
			mTev_title_addNumber_emp357.setVisibility(View.GONE);
			mEdt_input_show_addNumber_emp357.setVisibility(View.GONE);
			mCoverCancelCreate.setVisibility(View.VISIBLE);
			mCoverLeft.setText(R.string.mms_string_yes);
			mCoverRight.setText(R.string.mms_string_no);
		}
		
		if (mFromWhere == FROM_MAILBOX) {
			mCoverLeft.setText(R.string.mms_string_save);
			headtitle_emp357.setText("");
		}else if(mFromWhere==FROM_CONTSLIST){
			mCoverLeft.setText(R.string.cm_btn_next);
		}
	}

	/**
	 * On the cover screen, back deletes the character before the cursor; when
	 * there is nothing to delete it toggles the cancel-creation prompt or
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (MmsUtils.isCover) {
			String number = mEdt_input_show_addNumber_emp357.getText()
					.toString().trim();
			// number is trimmed, so the cursor is compared with the trimmed length and the trimmed
			// text is written back.
			if (!"".equals(number) && !isShowCancelPopup) {
				int selection = mEdt_input_show_addNumber_emp357
						.getSelectionStart();
				// Cursor inside the text removes the character before it. Example: "12345" with
				// cursor 2 gives "1345" with cursor 1.
				if (selection < number.length() && selection > 0) {
					int newSelection = selection - 1;
					number = number.substring(0, selection - 1)
							+ number.substring(selection, number.length());
					mEdt_input_show_addNumber_emp357.setText(number);
					mEdt_input_show_addNumber_emp357.setSelection(newSelection);
				} else {
					// Cursor at 0 removes the first character; cursor at the end removes the last.
					if (mEdt_input_show_addNumber_emp357.getSelectionStart() == 0) {
						number = number.substring(1, number.length());
						mEdt_input_show_addNumber_emp357.setText(number);
						mEdt_input_show_addNumber_emp357.setSelection(0);
					} else {
							number = number.substring(0, number.length() - 1);
							mEdt_input_show_addNumber_emp357.setText(number);
							mEdt_input_show_addNumber_emp357.setSelection(number
									.length());

					}
				}
			} else {
				// Reached when the text is blank or the prompt is showing: non-empty text toggles
				// the inline prompt, and an empty field finishes.
				if (mEdt_input_show_addNumber_emp357.getText().toString()
						.length() > 0) {

					if (mCoverCancelCreate.getVisibility() == View.GONE) {
						mTev_title_addNumber_emp357.setVisibility(View.GONE);
						mEdt_input_show_addNumber_emp357.setVisibility(View.GONE);
						mCoverCancelCreate.setVisibility(View.VISIBLE);
						mCoverLeft.setText(R.string.mms_string_yes);
						mCoverRight.setText(R.string.mms_string_no);
						isShowCancelPopup = true;
					} else {
						mCoverCancelCreate.setVisibility(View.GONE);
						mTev_title_addNumber_emp357.setVisibility(View.VISIBLE);
						mEdt_input_show_addNumber_emp357.setVisibility(View.VISIBLE);
						mCoverLeft.setText(R.string.cm_btn_next);
						mCoverRight.setText(R.string.mms_string_back);
						mEdt_input_show_addNumber_emp357.requestFocus();
						if (mEdt_input_show_addNumber_emp357.getText()
								.toString().length() > 0) {
							mEdt_input_show_addNumber_emp357
									.setSelection(mEdt_input_show_addNumber_emp357
											.getText().toString().length());
						}

						isShowCancelPopup = false;
					}

				} else {
					finish();
				}
			}
		} else {
			pressOpenBack();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// In cover mode, DPAD up and down move the cursor by one, kept between 0 and the trimmed
		// text length.
		case KeyEvent.KEYCODE_DPAD_UP:
			if (MmsUtils.isCover) {
				if (!"".equals(mEdt_input_show_addNumber_emp357.getText()
						.toString().trim())) {
					if (mProirSelection - 1 >= 0) {
						mEdt_input_show_addNumber_emp357
								.setSelection(mProirSelection - 1);
						mProirSelection = mProirSelection - 1;
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (MmsUtils.isCover) {
				String number = mEdt_input_show_addNumber_emp357.getText().toString().trim();
				if (!"".equals(number)) {
					if(mProirSelection + 1 <= number.length()){
						mEdt_input_show_addNumber_emp357.setSelection(mProirSelection + 1);
						mProirSelection = mProirSelection + 1;
					}
					
				}
			}
			break;
		
		case KeyEvent.KEYCODE_DEL:
			if(MmsUtils.isCover){
				String text = "";
				if(mEdt_input_show_addNumber_emp357!=null){
					text = mEdt_input_show_addNumber_emp357.getText().toString().trim();
				}
				// An empty field with no prompt finishes; otherwise the prompt is hidden and the
				// field is refilled from newNumber with the cursor at its end.
				if(text.length() == 0 && !isShowCancelPopup){
					finish();
				}else{
					mCoverCancelCreate.setVisibility(View.GONE);
					mTev_title_addNumber_emp357.setVisibility(View.VISIBLE);
					mEdt_input_show_addNumber_emp357.setVisibility(View.VISIBLE);
					mCoverLeft.setText(R.string.cm_btn_next);
					mCoverRight.setText(R.string.mms_string_back);
					mEdt_input_show_addNumber_emp357.requestFocus();
					mEdt_input_show_addNumber_emp357.setText(newNumber);
					if (mEdt_input_show_addNumber_emp357.getText()
							.toString().length() > 0) {
						mEdt_input_show_addNumber_emp357
								.setSelection(mEdt_input_show_addNumber_emp357
										.getText().toString().length());
					}

					isShowCancelPopup = false;
				}
				
			}
			break;
			
		default:
			return super.onKeyDown(keyCode, event);
		}

		// Reports the cover keys handled above as not consumed.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared so Enter can open VallalorAddName again after it returns.
		isGotoAddName = false;
		// Only RESULT_OK from request 1000 is passed on; a cancelled VallalorAddName leaves this
		// screen open.
		if(resultCode==RESULT_OK&&requestCode==1000){
			Log.e("tag", "---------finish()*********");
			this.setResult(RESULT_OK, data);
			finish();
		}
	}
	/**
	 * Handles the Enter action of the cover field; while the inline prompt is visible, Enter
	 * confirms cancelling and finishes. The action is reported as consumed in every case.
	 */
	class EditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (MmsUtils.isCover) {
				if (mCoverCancelCreate.getVisibility() == View.GONE) {
					newNumber = mEdt_input_show_addNumber_emp357.getText()
							.toString();
					// Empty text does nothing; isGotoAddName blocks a second Enter until
					// onActivityResult clears it.
					if (!newNumber.equals("") && !isGotoAddName) {
						isGotoAddName = true;
						if (mFromWhere == FROM_MAILBOX) {
							setDataForVoiceMail(mEdt_input_show_addNumber_emp357
									.getText().toString());
						} else if (mFromWhere == ACCESS_FOR_NUMBER || mFromWhere == ACCESS_FOR_HOME_NUMBER) {
							// A number edit returns the number, as the Done button does.
							Intent intent = new Intent();
							intent.putExtra("number", newNumber);
							intent.putExtra("position", getIntent().getIntExtra("position", -1));
							setResult(RESULT_OK, intent);
							finish();
						} else if (mFromWhere == FROM_SINGLE_MOBILE || mFromWhere == FROM_SINGLE_HOME) {
							addNumberToContact(VallalorAddContactsAcitivity.this, contactId, newNumber,
									mFromWhere == FROM_SINGLE_MOBILE ? TYPE_MOBILE : TYPE_HOME);
							finish();
						} else {
							Intent mIntentAddName = new Intent(
									VallalorAddContactsAcitivity.this,
									VallalorAddName.class);
							// send that which lanunch
							mIntentAddName.putExtra("FLAG", mFromWhere);
							mIntentAddName.putExtra(ADD_NUMBER, newNumber);
							// Reset so onResume reopens the keyboard when VallalorAddName returns.
							mKeyboardHeight = 0;
							startActivityForResult(mIntentAddName,1000);
						}
					}
				} else {
					finish();
				}
			}
			return true;
		}
	}

	/**
	 * Message 1 drives the symbol cycle and message 2 opens the keyboard; the handler is built
	 * with the activity, so both run on the main thread.
	 */
	private static final int OPEN_KEYBOARD = 2;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Cycles through the four symbols and wraps after "W".
				if (symbolIndex > 3) {
					symbolIndex = 0;
				}
				int index = mEdt_inputShow_AddContactsDetail
						.getSelectionStart();

				Editable edit = mEdt_inputShow_AddContactsDetail
						.getEditableText();
				insertStr(mEdt_inputShow_AddContactsDetail, index,
						symbols[symbolIndex]);
				// After the first insert of a press, the symbol just left of the cursor is
				// replaced. Trace: "+" is inserted first; a second later "*" is inserted at the
				// cursor and the "+" before it is deleted.
				if (edit != null && edit.length() > 0) {
					if (index > 0 && !isFirstChange) { // replace the previously
														// inserted symbol
						edit.delete(index - 1, index);
					}

					isFirstChange = false;
				}
				symbolIndex++;
				break;
			case OPEN_KEYBOARD:
				openSoftKeyboard();
				break;
			}
		}
	};

	/**
	 * Posts message 1 once a second until isDown turns false.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (isDown) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Order in which a held key cycles its symbols.
	 */
	private String[] symbols = { "+", "*", "P", "W" };
	private int symbolIndex = 0;
	private boolean isDown = true;
	private boolean isFirstChange;

	/**
	 * Action 0 (down) starts a cycling thread and action 1 (up) stops it and resets the cycle;
	 * returning false lets clicks and long clicks still fire.
	 */
	class OnTouchClickInput implements OnTouchListener {
		long pressTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == 0) {
				setVibrator(v);
				isDown = true;
				isFirstChange = true;
				MyThread mThread = new MyThread();
				mThread.start();
			} else if (event.getAction() == 1) {
				isDown = false;
				symbolIndex = 0;
			}
			return false;
		}
	}

	/**
	 * The delete long press returns false, so the view also performs its click on release, which
	 * finds the cursor at 0 and deletes nothing more; the star long press returns true, so no
	 * click follows the "*".
	 */
	class OnLongClick implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.delete) {
				delCharForLongPress(mEdt_inputShow_AddContactsDetail);
			} else if (viewId == R.id.key_num_star) {
				insertStr(mEdt_inputShow_AddContactsDetail,getString(R.string.cm_input_key_num_star));
				return true;
			}
			return false;
		}

	}

	/**
	 * Set when Enter launches the next step and cleared in onActivityResult.
	 */
	private boolean isGotoAddName;

	// long click delete
	class OnEmpLongListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Long-pressing the right footer clears everything before the cursor.
			if (v.getId() == R.id.right_foot_emp357) {
				delCharForLongPress(mEdt_input_show_addNumber_emp357);
			}
			return false;
		}
	}

	/**
	 * Tells the home-key and recent-apps reasons of ACTION_CLOSE_SYSTEM_DIALOGS apart from the
	 * CLOSE_CONTACTS action; none of the branches changes any state.
	 */
	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (reason.equals("homekey")) {
					} else if (reason.equals("recentapps")) {
					}
				}
			} else if (action.equals("com.vallalor.broadcast.CLOSE_CONTACTS")) {

			}
		}
	}

	private HomeReceiver receiverHome = new HomeReceiver();
	/**
	 * CLOSE_CONTACTS is added to this filter in onCreate before registerReceiver is called.
	 */
	private IntentFilter filterHome = new IntentFilter(
			Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
}
