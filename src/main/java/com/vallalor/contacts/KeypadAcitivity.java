/*
 * A phone dialpad screen that collects a number and then either places a call or hands the number
 * back to the screen that started it. The `access_code` extra picks the mode: -1 dials, and any
 * other value returns `phoneNumber` (plus a contact `name` when one matches) through `setResult`.
 * Two layouts are chosen by `MmsUtils.isCover`: a button keypad, or a cover layout with one text
 * field fed by hardware keys. The shared `number` field carries the typed text across layout
 * rebuilds. A `ToneGenerator` built in `onResume` and released in `onPause` plays DTMF tones while
 * keypad keys are held.
 */
package com.vallalor.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.OnPressedListener;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.util.HashSet;
import java.util.Locale;

/**
 * Acts as the click, long-click and pressed listener for every keypad key, so each handler
 * switches on the view id.
 */
@SuppressLint("NewApi")
public class KeypadAcitivity extends ActivityWithoutStatusAndNavigationBar implements OnClickListener,
		OnLongClickListener, OnPressedListener {

	/**
	 * Digit keys; `insertStr` inserts each key's label text at the cursor, so the labels set in
	 * `init` are what gets typed.
	 */
	private ButtonVallalor mkey_num_one;
	private ButtonVallalor mkey_num_two;
	private ButtonVallalor mkey_num_three;
	private ButtonVallalor mkey_num_four;
	private ButtonVallalor mkey_num_five;
	private ButtonVallalor mkey_num_six;
	private ButtonVallalor mkey_num_sevse;
	private ButtonVallalor mkey_num_eight;
	private ButtonVallalor mkey_num_nine;
	private ButtonVallalor mkey_num_zero;
	/** 加号 */
	private ButtonVallalor mkey_num_star;
	private ButtonVallalor mkey_num_pound;
	/**
	 * Call key: dials in dial mode; in return mode `init` relabels it as confirm.
	 */
	private Button mkeypod_call;
	private Button mkeypod_delete;
	/**
	 * Snapshot of the keypad field, taken at the start of each `onClick`.
	 */
	public String mnumbertext;
	/**
	 * Editable reused by the star click and long-click handlers to insert at the cursor.
	 */
	private Editable edit;
	private EditText mcallnumber;
	private Header2ButtonsVallalor cmHead2ButtonsVallalor;
	private ButtonVallalor cmBtnVallalor_head_save;
	private ButtonVallalor cmBtnVallalor_head_back;

	/**
	 * Cover-layout widgets: the number field plus two labels that `initWidget357` rewrites as the
	 * field empties and fills.
	 */
	private EditText mEdt_input_number_emp357;
	private TextView mCoverTextLeft;
	private TextView mCoverTextRight;

	private SharedPreferences mSharePre;
	private String mContryCode;
	private Vibrator mVibrator;

	/**
	 * -1 means dial mode; any other value from the `access_code` extra switches to
	 * return-the-number mode.
	 */
	private int mAccessCode = -1;
	/**
	 * Message code for the loop that toggles the soft keyboard every second in cover mode.
	 */
	private final int OPEN_COVER_KEYBOARD = 103;

	/**
	 * Extras passed to the add-name screen when Save is pressed.
	 */
	private static boolean ISFROM_INSIDE = true;
	private static int FROM_KEYPAD = 102;
	private static final int ISNEW = 1;
	/**
	 * Cursor position read by the star handlers.
	 */
	private int index;
	/**
	 * Set in the cover watcher's `onTextChanged` when the inserted character is a newline, and
	 * consumed in `afterTextChanged`.
	 */
	private boolean mHasEnter = false;
	/**
	 * Cursor position used for DPAD up/down in cover mode; reset to the text length after each
	 * cover edit.
	 */
	private int mProirSelection = 0;
	/**
	 * Latest text of whichever field is active, restored into the new field when a layout is
	 * rebuilt.
	 */
	private String number = "";
	private Intent mIntent;
	/**
	 * Starts true and becomes false after any non-cover screen broadcast, so a later switch into
	 * cover mode can be recognised and closes the activity.
	 */
	private boolean mPriorCoverMode = true;
	/**
	 * Raised around programmatic text changes so the keypad watcher skips `handleSecretCode` for
	 * text the user did not type.
	 */
	private boolean mIgnoreSecretCode = false;

	/**
	 * System `vibrate_on` setting; it stays 0 when the setting is absent, which turns off the
	 * haptic tap.
	 */
	private int mVibOn = 0;

	/**
	 * Plays a keyboard-tap haptic only when the device has a vibrator and the setting is non-zero;
	 * `FLAG_IGNORE_GLOBAL_SETTING` lets it run even when global haptics are off.
	 */
	private void setVibrator(View v) {
		if (mVibrator.hasVibrator() && mVibOn != 0) {
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * Vibrates for `MmsUtils.mShakeTime` without checking `mVibOn`.
	 */
	private void setVibrator() {
		if (mVibrator.hasVibrator()) {
			mVibrator.vibrate(MmsUtils.mShakeTime);
		}
	}

	// Whether touch tones are played when a key is pressed.
	private boolean mDTMFToneEnabled = false;
	private static final int TONE_LENGTH_MS = 100;
	private ToneGenerator mToneGenerator;
	private final Object mToneGeneratorLock = new Object();
	/**
	 * Relative volume given to the `ToneGenerator` constructor when not on an S2 device.
	 */
	private static final int TONE_RELATIVE_VOLUME = 65;

	/** AKA AudioManager.STREAM_DTMF */
	private static final int DIAL_TONE_STREAM_TYPE = 8;

	/** Duration in msec of SL tone. -1 means the tone is played continuously. */
	private static final int TONE_LENGTH_INFINITE = -1;

	/** Relative volume of tones on S2 devices. */
	private static final int S2_TONE_RELATIVE_VOLUME = 155;

	/** Set of dialpad keys that are currently being pressed */
	private final HashSet<View> mPressedDialpadKeys = new HashSet<View>(15);

	/**
	 * Returns without sound when dial tones are off, the ringer is silent or vibrate, or no
	 * generator exists; otherwise starts the tone.
	 */
	private void playTone(int tone, int durationMs) {
		if (!mDTMFToneEnabled) {
			return;
		}

		// Also do nothing if the phone is in silent or vibrate mode.
		// The ringer mode is re-checked on every call.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Queried on every key press, so a ringer change takes effect without restarting the
		// screen.
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}

		// Lock shared with `onResume`, `onPause` and `stopTone`, which create, release and null
		// the generator.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.d("keyActivity", "playTone: mToneGenerator == null, tone: " + tone);
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, durationMs);
		}
	}

	/**
	 * Maps a key code to its DTMF tone; every tone plays until `stopTone`, and unmapped codes are
	 * ignored.
	 */
	private void keyPressed(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			playTone(ToneGenerator.TONE_DTMF_0, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_1:
			playTone(ToneGenerator.TONE_DTMF_1, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_2:
			playTone(ToneGenerator.TONE_DTMF_2, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_3:
			playTone(ToneGenerator.TONE_DTMF_3, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_4:
			playTone(ToneGenerator.TONE_DTMF_4, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_5:
			playTone(ToneGenerator.TONE_DTMF_5, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_6:
			playTone(ToneGenerator.TONE_DTMF_6, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_7:
			playTone(ToneGenerator.TONE_DTMF_7, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_8:
			playTone(ToneGenerator.TONE_DTMF_8, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_9:
			playTone(ToneGenerator.TONE_DTMF_9, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_STAR:
			playTone(ToneGenerator.TONE_DTMF_S, TONE_LENGTH_INFINITE);
			break;
		case KeyEvent.KEYCODE_POUND:
			playTone(ToneGenerator.TONE_DTMF_P, TONE_LENGTH_INFINITE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the current tone; guarded like `playTone` so a missing generator is only logged.
	 */
	private void stopTone() {
		if (!mDTMFToneEnabled) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.d("keyActivity", "stopTone: mToneGenerator == null");
				return;
			}
			mToneGenerator.stopTone();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: extras and settings are read, `setLayoutView` binds the widgets, then the
		// receiver is registered and the field is prefilled from the intent.
		super.onCreate(savedInstanceState);

		mIntent = getIntent();
		// Read before `setLayoutView`, because `init` and `initWidget357` label their buttons from
		// this value.
		mAccessCode = mIntent.getIntExtra("access_code", -1);

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		try {
			// `getInt` without a default throws when the setting is missing; the catch leaves
			// `mVibOn` at 0.
			mVibOn = android.provider.Settings.System.getInt(this.getContentResolver(), "vibrate_on");
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Defaults to 1, so tones are on when the setting is absent.
		mDTMFToneEnabled = Settings.System.getInt(this.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

		MmsUtils.getCoverStatus(this);
		// Picks the layout from `MmsUtils.isCover` and binds that layout's widgets; the prefill
		// below writes into one of them.
		setLayoutView();
		mSharePre = getSharedPreferences(VallalorAddContactsAcitivity.CONTACT_SP, 0);

		mContryCode = MmsUtils.GetCountryZipCode(this);

		// listen for close broadcasts
		filterHome.addAction("com.vallalor.broadcast.CLOSE_CONTACTS");
		// Filter holds the close-system-dialogs action plus the close-contacts action added just
		// above; `onDestroy` unregisters it.
		registerReceiver(receiverHome, filterHome);

		// 添加这个activity
		ScreenManager.getScreenManager().pushActivity(KeypadAcitivity.this);

		Log.d("keyActivity", "Enter");
		// fill the number according to the intent
		String extra_number = mIntent.getStringExtra("number");
		if (extra_number != null) {
			Log.d("KeypadActivity", "extra:" + extra_number);
			// Suppression keeps a prefilled number shaped like a secret code from launching
			// anything.
			mIgnoreSecretCode = true;
			(MmsUtils.isCover ? mEdt_input_number_emp357 : mcallnumber).setText(extra_number);
			mIgnoreSecretCode = false;
		}

		// An incoming URI overrides the `number` extra, because `setFormattedDigits` replaces the
		// whole field.
		final Uri data = mIntent.getData();
		if (data != null) {
			// if the scheme is a tel request, then handle it
			if ("tel".equals(data.getScheme())) {
				// the number is the scheme-specific part
				String ssp = data.getSchemeSpecificPart();
				ssp = PhoneNumberUtils.replaceUnicodeDigits(ssp);
				// For example, `tel:1-800-FLOWERS` becomes `1-800-3569377` before formatting.
				ssp = PhoneNumberUtils.convertKeypadLettersToDigits(ssp);
				setFormattedDigits(ssp, null);
			} else if ("voicemail".equals(data.getScheme())) {
				final String ssp = data.getSchemeSpecificPart();
				setFormattedDigits(ssp, null);
			} else {
				final String type = mIntent.getType();
				// For person and phone item types, the first row's `number` and `number_key` are
				// used as the raw and normalized number.
				if (type != null && ("vnd.android.cursor.item/person".equals(type) || "vnd.android.cursor.item/phone".equals(type))) {
					final Cursor c = getContentResolver().query(mIntent.getData(),
							new String[] { "number", "number_key" }, null, null, null);
					if (c != null) {
						try {
							if (c.moveToFirst()) {
								setFormattedDigits(c.getString(0), c.getString(1));
							}
						} finally {
							// Closed in `finally` so a failure while reading still releases the
							// cursor.
							c.close();
						}
					}
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Key releases may be missed while paused, so the pressed set starts empty.
		mPressedDialpadKeys.clear();

		// Create the ToneGenerator to play touch tones.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					// Uses the DTMF stream; if construction throws, the generator stays null and
					// every later tone call quietly does nothing.
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, SystemStatus.isVallalorS2Device() ? S2_TONE_RELATIVE_VOLUME
							: TONE_RELATIVE_VOLUME);
				} catch (RuntimeException e) {
					Log.d("keyActivity", "Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the tone before releasing the generator, so a held key cannot keep it playing
		// after the screen leaves.
		stopTone();
		mPressedDialpadKeys.clear();

		// Release the ToneGenerator used for touch tones.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	/**
	 * Save needs a non-empty number and opens VallalorAddName with request code 1000. Back finishes
	 * with result -1, which equals RESULT_OK.
	 */
	class Header2ButtonsVallalorListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cm_btn_button1) {
				// Only the keypad field is checked; Save lives in the keypad layout's header.
				if (mcallnumber.getText().toString().equals("")) {
					Toast.makeText(KeypadAcitivity.this, "Please input phone number", Toast.LENGTH_SHORT).show();
				} else {
					Intent mIntent = new Intent(KeypadAcitivity.this, VallalorAddName.class);
					mIntent.putExtra("FLAG", FROM_KEYPAD);
					mIntent.putExtra("FROM_INSIDE", ISFROM_INSIDE);
					mIntent.putExtra(VallalorAddContactsAcitivity.ADD_NUMBER, mcallnumber.getText().toString());
					// Request code 1000 is matched in `onActivityResult`, which finishes this
					// screen on `RESULT_OK`.
					startActivityForResult(mIntent, 1000);
				}
			} else if (id == R.id.cm_btn_back) {
				setResult(-1);
				KeypadAcitivity.this.finish();
			}
		}

	}

	/**
	 * Called from `onCreate` and on every screen-size broadcast. Pending keyboard messages are
	 * removed first so repeated calls never run two keyboard loops at once.
	 */
	private void setLayoutView() {
		if (!MmsUtils.isCover) {
			setContentView(R.layout.keypad_layout);
			init();
			closeSoftKeyboard();
			mHandler.removeMessages(OPEN_COVER_KEYBOARD);
		} else {
			setContentView(R.layout.keypad_num_cover_layout);
			initWidget357();
			mHandler.removeMessages(OPEN_COVER_KEYBOARD);
			// Starts the self-reposting keyboard loop handled in `mHandler`.
			mHandler.sendEmptyMessage(OPEN_COVER_KEYBOARD);
		}
	}

	/**
	 * Binds the cover widgets. The field consumes touches and long presses and shows no soft input
	 * on focus, so text arrives only from key events. The text last held in `number` is restored.
	 */
	private void initWidget357() {
		mEdt_input_number_emp357 = (EditText) findViewById(R.id.inputedt_input_dailer_emp357);
		mCoverTextLeft = (TextView) findViewById(R.id.call_input_dailer_emp357);
		mCoverTextRight = (TextView) findViewById(R.id.delete_input_dailer_emp357);

		// Return mode starts with select/back labels; the watcher switches them to send/delete
		// once text exists.
		if (mAccessCode != -1) {
			mCoverTextLeft.setText(R.string.mms_string_select);
			if (mEdt_input_number_emp357.getText().toString().trim().equals("")) {
				mCoverTextRight.setText(R.string.mms_string_back);
			} else {
				mCoverTextRight.setText(R.string.mms_string_back);
			}
		}

		ContactActivity.cancelCopyPasteFromEdittext(mEdt_input_number_emp357);

		mEdt_input_number_emp357.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (MmsUtils.isCover) {
					if (s.toString().length() == 0) {
						mCoverTextLeft.setText(R.string.mms_string_select);
						mCoverTextRight.setText(R.string.mms_string_back);
					} else {
						mCoverTextLeft.setText(R.string.mms_string_send);
						mCoverTextRight.setText(R.string.mms_string_delete);
					}
					// Bounds check keeps `substring` in range. Typing into `12` to get `12\n`
					// gives start 2 and reads `\n`. Deleting the `2` from `12` leaves `1` with
					// start 1, and 2 > 1 skips the read.
					if (s.toString().length() != 0 && (start + 1) <= s.toString().length()) {
						if (s.toString().substring(start, start + 1).equals("\n")) {
							mHasEnter = true;
						}
					}
				}
				// Runs in both modes so a later layout rebuild restores this text.
				number = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (MmsUtils.isCover) {
					if (mHasEnter) {
						// Cleared before the `replace` below, which re-enters this watcher;
						// otherwise the nested call would dial or return a second time.
						mHasEnter = false;
						String mStr = s.toString().replaceAll("\n", "");

						// Strips every newline in place, so the number dialed or returned holds no
						// line breaks.
						s = s.replace(0, s.toString().length(), mStr);

						Log.e("tag", "=========>press enter   accesscode:" + mAccessCode);
						if (mAccessCode == -1) {// 拨号
							MmsUtils.makePhone(s.toString(), KeypadAcitivity.this);
							// Dials, then finishes this screen 3000 ms later through
							// `mFinishRunnable`.
							mHandler.postDelayed(mFinishRunnable, 3000);
						} else {// 非拨号,仅电话号码
							if (MmsUtils.isCover) {
								String number = s.toString().trim();
								if (!number.equals("") && number.length() > 0) {
									setResultToMessage(number);
								}
							}
						}
					}
					// Puts the DPAD cursor at the end after every cover edit.
					mProirSelection = s.length();
				}
			}

		});

		mEdt_input_number_emp357.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes every touch, so the field cannot be tapped to move the
				// cursor or open a keyboard.
				return true;

			}
		});
		mEdt_input_number_emp357.setShowSoftInputOnFocus(false);
		mEdt_input_number_emp357.setLongClickable(false);
		mEdt_input_number_emp357.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mEdt_input_number_emp357.requestFocus();
		mEdt_input_number_emp357.setText(number);
		mEdt_input_number_emp357.setSelection(number.length());

	}

	/**
	 * Posted with a delay after a cover-mode call so the screen closes on its own.
	 */
	private Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		};
	};

	/**
	 * Binds the keypad buttons and sets their label text, which is also what they type. The star
	 * key shows the add and star labels, but a tap inserts only the add string; a long press
	 * inserts the star string.
	 */
	private void init() {
		mkey_num_one = (ButtonVallalor) findViewById(R.id.key_num_one);
		mkey_num_two = (ButtonVallalor) findViewById(R.id.key_num_two);
		mkey_num_three = (ButtonVallalor) findViewById(R.id.key_num_three);
		mkey_num_four = (ButtonVallalor) findViewById(R.id.key_num_four);
		mkey_num_five = (ButtonVallalor) findViewById(R.id.key_num_five);
		mkey_num_six = (ButtonVallalor) findViewById(R.id.key_num_six);
		mkey_num_sevse = (ButtonVallalor) findViewById(R.id.key_num_seven);
		mkey_num_eight = (ButtonVallalor) findViewById(R.id.key_num_eight);
		mkey_num_nine = (ButtonVallalor) findViewById(R.id.key_num_nine);
		mkey_num_zero = (ButtonVallalor) findViewById(R.id.key_num_zero);
		mkey_num_pound = (ButtonVallalor) findViewById(R.id.key_num_pound);
		mkey_num_star = (ButtonVallalor) findViewById(R.id.key_num_star);
		mkey_num_one.setText(getString(R.string.cm_input_key_num_one));
		mkey_num_two.setText(getString(R.string.cm_input_key_num_two));
		mkey_num_three.setText(getString(R.string.cm_input_key_num_three));
		mkey_num_four.setText(getString(R.string.cm_input_key_num_four));
		mkey_num_five.setText(getString(R.string.cm_input_key_num_five));
		mkey_num_six.setText(getString(R.string.cm_input_key_num_six));
		mkey_num_sevse.setText(getString(R.string.cm_input_key_num_seven));
		mkey_num_eight.setText(getString(R.string.cm_input_key_num_eight));
		mkey_num_nine.setText(getString(R.string.cm_input_key_num_nine));
		mkey_num_zero.setText(getString(R.string.cm_input_key_num_zero));
		mkey_num_pound.setText(getString(R.string.cm_input_key_num_pound));
		mkey_num_star.setText(getString(R.string.cm_input_key_num_add) + " " + getString(R.string.cm_input_key_num_star));

		mkeypod_call = (Button) findViewById(R.id.keypod_call);
		mkeypod_call.setNextFocusLeftId(R.id.keypod_call);
		mkeypod_call.setSelected(true);
		mkeypod_delete = (Button) findViewById(R.id.keypod_delete);
		mkeypod_delete.setSelected(true);
		mcallnumber = (EditText) findViewById(R.id.callnumber_editview);

		mcallnumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skipped while `mIgnoreSecretCode` is raised by a programmatic `setText` or
				// replace.
				if (s != null && !mIgnoreSecretCode) {
					// This runs on every edit, so a code fires as soon as its last character is
					// typed.
					handleSecretCode(s.toString());
				}
			}

		});
		// Must run before the `setText` below, because the watcher from `edtChangeListener`
		// changes the header Save button's visibility.
		WidgetVallalor();

		edtChangeListener(mcallnumber);
		mkey_num_one.setOnClickListener(this);
		mkey_num_two.setOnClickListener(this);
		mkey_num_three.setOnClickListener(this);
		mkey_num_four.setOnClickListener(this);
		mkey_num_five.setOnClickListener(this);
		mkey_num_six.setOnClickListener(this);
		mkey_num_sevse.setOnClickListener(this);
		mkey_num_eight.setOnClickListener(this);
		mkey_num_nine.setOnClickListener(this);
		mkey_num_zero.setOnClickListener(this);
		mkey_num_star.setOnClickListener(this);
		mkey_num_pound.setOnClickListener(this);
		mkeypod_call.setOnClickListener(this);
		mkeypod_delete.setOnClickListener(this);

		// Press and release events drive the DTMF tones through `onPressed`, separately from click
		// handling.
		mkey_num_one.setOnPressedListener(this);
		mkey_num_two.setOnPressedListener(this);
		mkey_num_three.setOnPressedListener(this);
		mkey_num_four.setOnPressedListener(this);
		mkey_num_five.setOnPressedListener(this);
		mkey_num_six.setOnPressedListener(this);
		mkey_num_sevse.setOnPressedListener(this);
		mkey_num_eight.setOnPressedListener(this);
		mkey_num_nine.setOnPressedListener(this);
		mkey_num_zero.setOnPressedListener(this);
		mkey_num_star.setOnPressedListener(this);
		mkey_num_pound.setOnPressedListener(this);

		// Click sounds are off so they do not overlap the DTMF tones.
		mkey_num_one.setSoundEffectsEnabled(false);
		mkey_num_two.setSoundEffectsEnabled(false);
		mkey_num_three.setSoundEffectsEnabled(false);
		mkey_num_four.setSoundEffectsEnabled(false);
		mkey_num_five.setSoundEffectsEnabled(false);
		mkey_num_six.setSoundEffectsEnabled(false);
		mkey_num_sevse.setSoundEffectsEnabled(false);
		mkey_num_eight.setSoundEffectsEnabled(false);
		mkey_num_nine.setSoundEffectsEnabled(false);
		mkey_num_zero.setSoundEffectsEnabled(false);
		mkey_num_star.setSoundEffectsEnabled(false);
		mkey_num_pound.setSoundEffectsEnabled(false);

		// Only star and delete have long-press behaviour.
		mkey_num_star.setOnLongClickListener(this);
		mkeypod_delete.setOnLongClickListener(this);
		if (mAccessCode != -1) {
			mkeypod_call.setText(getString(R.string.cm_btn_confirm));
		}

		mcallnumber.setShowSoftInputOnFocus(false);
		mcallnumber.requestFocus();
		mcallnumber.setFocusableInTouchMode(true);
		// Restores the saved text without secret-code checks and puts the cursor at the end.
		mIgnoreSecretCode = true;
		mcallnumber.setText(number);
		mIgnoreSecretCode = false;
		mcallnumber.setSelection(number.length());
	}

	/**
	 * @return true if we saw and handled a secret code, false if this is a normal phone number
	 */
	public boolean handleSecretCode(String input) {
		// Secret codes are in the form *#*#<code>#*#*
		int len = input.length();
		// Seven-character form: `*#` or `+#`, four characters, then `#`. Characters 2 to 5 are
		// compared with two literal codes that each start an activity in another package. Any
		// other input of this shape, such as `*#1234#`, is still reported as handled.
		if ((len == 7 && (input.startsWith("*#") || input.startsWith("+#")) && input.endsWith("#"))) {
			try {
				if (input.substring(2, 6).equals("8509")) {
					Intent commandIntent = new Intent();
					commandIntent.setClassName("com.shly.factorymode", "com.shly.factorymode.FactoryMode");
					commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(commandIntent);
				} else if (input.substring(2, 6).equals("8508")) {
					Intent commandIntent = new Intent();
					commandIntent.setClassName("com.shly.factorymode", "com.shly.factorymode.agingtest.CheckItemsActivity");
					commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(commandIntent);
				}
			} catch (Exception e) {
			}

			return true;
		} else if ((len > 8 && input.startsWith("*#*#") && input.endsWith("#*#*"))
				|| (input.startsWith("+#+#") && input.endsWith("#+#+"))) {
			Intent commandIntent;
			try {
				// Characters 4 and 5 are compared with two literal codes that start the same
				// activity with different `lang` extras.
				if (input.substring(4, 6).equals("37")) {
					commandIntent = new Intent();
					ComponentName cn = new ComponentName("com.android.factorytest", "com.android.factorytest.MainActivity");
					commandIntent.setComponent(cn);
					commandIntent.putExtra("lang", "CHINA");
					commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(commandIntent);
				} else if (input.substring(4, 6).equals("38")) {
					commandIntent = new Intent();
					ComponentName cn = new ComponentName("com.android.factorytest", "com.android.factorytest.MainActivity");
					commandIntent.setComponent(cn);
					commandIntent.putExtra("lang", "ENGLISH");
					commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(commandIntent);
				} else {
					/**
					 * Broadcast an intent containing the secret code.
					 */
					final Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://"
							+ input.substring(4, len - 4)));
					sendBroadcast(intent);
				}
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Captured before the key's change is applied, so it holds the text before this click.
		mnumbertext = mcallnumber.getText().toString();
		int id = v.getId();
		if (id == R.id.key_num_one) {
			insertStr(mcallnumber, mkey_num_one);
			setVibrator(v);
		} else if (id == R.id.key_num_two) {
			insertStr(mcallnumber, mkey_num_two);
			setVibrator(v);
		} else if (id == R.id.key_num_three) {
			insertStr(mcallnumber, mkey_num_three);
			setVibrator(v);
		} else if (id == R.id.key_num_four) {
			insertStr(mcallnumber, mkey_num_four);
			setVibrator(v);
		} else if (id == R.id.key_num_five) {
			insertStr(mcallnumber, mkey_num_five);
			setVibrator(v);
		} else if (id == R.id.key_num_six) {
			insertStr(mcallnumber, mkey_num_six);
			setVibrator(v);
		} else if (id == R.id.key_num_seven) {
			insertStr(mcallnumber, mkey_num_sevse);
			setVibrator(v);
		} else if (id == R.id.key_num_eight) {
			insertStr(mcallnumber, mkey_num_eight);
			setVibrator(v);
		} else if (id == R.id.key_num_nine) {
			insertStr(mcallnumber, mkey_num_nine);
			setVibrator(v);
		} else if (id == R.id.key_num_zero) {
			insertStr(mcallnumber, mkey_num_zero);
			setVibrator(v);
		} else if (id == R.id.key_num_star) {
			index = mcallnumber.getSelectionStart();
			String text = this.getString(R.string.cm_input_key_num_add);
			edit = mcallnumber.getEditableText();
			// Inserts at the cursor; a cursor at or past the end, or -1, appends instead.
			if (index >= 0 && index < edit.length()) {
				edit.insert(index, text);
			} else {
				edit.append(text);
			}
			setVibrator(v);
		} else if (id == R.id.key_num_pound) {
			insertStr(mcallnumber, mkey_num_pound);
			setVibrator(v);
		} else if (id == R.id.keypod_call) {
			setVibrator(v);

			// In dial mode an empty field does nothing. If `DialingHandler` reports the number as
			// special, the field is cleared after dialing.
			if (mAccessCode == -1) {
				if (mcallnumber.getText().toString().length() > 0) {
					MmsUtils.makePhone(mcallnumber.getText().toString(), KeypadAcitivity.this);
					DialingHandler dialHandler = new DialingHandler(this);
					if (dialHandler.isSpecialNumber(mcallnumber.getText().toString())) {
						mcallnumber.setText("");
					}
				}
			} else {
				if (mcallnumber.getText().toString().length() > 0) {
					// Return mode hands the number back and finishes, without dialing.
					setResultToMessage(mcallnumber.getText().toString());
				}
			}
		} else if (id == R.id.keypod_delete) {
			delChar(mcallnumber);
			setVibrator(v);
		}

	}

	@Override
	public void onPressed(View view, boolean pressed) {
		// Each pressed key starts its tone, which replaces any tone already playing, and joins the
		// pressed set.
		if (pressed) {
			int voiceTag = 0;
			int id = view.getId();
			if (id == R.id.key_num_one) {
				voiceTag = KeyEvent.KEYCODE_1;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_two) {
				voiceTag = KeyEvent.KEYCODE_2;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_three) {
				voiceTag = KeyEvent.KEYCODE_3;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_four) {
				voiceTag = KeyEvent.KEYCODE_4;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_five) {
				voiceTag = KeyEvent.KEYCODE_5;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_six) {
				voiceTag = KeyEvent.KEYCODE_6;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_seven) {
				voiceTag = KeyEvent.KEYCODE_7;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_eight) {
				voiceTag = KeyEvent.KEYCODE_8;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_nine) {
				voiceTag = KeyEvent.KEYCODE_9;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_zero) {
				voiceTag = KeyEvent.KEYCODE_0;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_star) {
				voiceTag = KeyEvent.KEYCODE_STAR;
				keyPressed(voiceTag);
			} else if (id == R.id.key_num_pound) {
				voiceTag = KeyEvent.KEYCODE_POUND;
				keyPressed(voiceTag);
			}
			mPressedDialpadKeys.add(view);
		} else {
			mPressedDialpadKeys.remove(view);
			// The tone stops only when the last held key is released, so letting go of one key
			// while another is still held keeps the newer tone playing.
			if (mPressedDialpadKeys.isEmpty()) {
				stopTone();
			}
		}
	}

	/**
	 * Always returns `RESULT_OK` with `phoneNumber`; `name` is added only when a contact matches.
	 * Then the screen finishes.
	 */
	private void setResultToMessage(String number) {
		Intent intent = new Intent();
		intent.putExtra("phoneNumber", number);
		String strName = getTheNameOfNumber(number);
		if (strName != null) {
			intent.putExtra("name", strName);
			Log.e("tag", "===========name:" + strName);
		}

		setResult(RESULT_OK, intent);

		finish();
	}

	private String getTheNameOfNumber(String number) {
		String name = null;
		// Looks up the number through the contacts phone-lookup filter and takes the first row's
		// display name; null when the cursor is null or has no rows.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	private void closeSoftKeyboard() {
		// Hides the soft keyboard only for the keypad layout, where
		// `setShowSoftInputOnFocus(false)` already keeps it from opening on focus.
		if (!MmsUtils.isCover) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			/* 隐藏软件盘 */
			imm.hideSoftInputFromWindow(mcallnumber.getWindowToken(), 0);
		}
	}

	private void openSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than shows, and the handler calls it every second while in cover mode.
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

	}

	/**
	 * Returning true marks the long press as consumed, so the matching click handler does not also
	 * run.
	 */
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.key_num_star) {
			index = mcallnumber.getSelectionStart();
			String text = this.getString(R.string.cm_input_key_num_star);
			edit = mcallnumber.getEditableText();
			if (index >= 0 && index < edit.length()) {
				edit.insert(index, text);
			} else {
				edit.append(text);
			}
		} else if (id == R.id.keypod_delete) {
			// Long-press delete clears a selection, or otherwise removes everything before the
			// cursor.
			delCharForLongPress(mcallnumber);
		}
		return true;
	}

	private void WidgetVallalor() {
		cmHead2ButtonsVallalor = (Header2ButtonsVallalor) findViewById(R.id.keypod_head);
		cmBtnVallalor_head_save = (ButtonVallalor) cmHead2ButtonsVallalor.findViewById(R.id.cm_btn_button1);
		cmBtnVallalor_head_back = (ButtonVallalor) cmHead2ButtonsVallalor.findViewById(R.id.cm_btn_back);
		// Save is hidden in return mode or while a call is being added; the field watcher keeps it
		// hidden in those cases.
		if (mAccessCode != -1 || MmsUtils.isAddingCall()) {
			cmBtnVallalor_head_save.setVisibility(View.INVISIBLE);
		}
		cmBtnVallalor_head_back.setNextFocusRightId(R.id.cm_btn_back);
		cmBtnVallalor_head_back.setNextFocusLeftId(R.id.cm_btn_button1);
		cmBtnVallalor_head_save.setNextFocusLeftId(R.id.cm_btn_button1);
		// One listener class serves both header buttons, switching on the view id.
		cmBtnVallalor_head_save.setOnClickListener(new Header2ButtonsVallalorListener());
		cmBtnVallalor_head_back.setOnClickListener(new Header2ButtonsVallalorListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The add-name screen, started with 1000, returning `RESULT_OK` closes this dialpad
			// too.
			case 1000:
				KeypadAcitivity.this.finish();
				break;
			}
		}
	}

	/**
	 * Removes a non-empty selection, or otherwise the one character before the cursor. For
	 * example, `12345` with the cursor at 3 becomes `1245`; a cursor at 0 leaves the text
	 * unchanged.
	 */
	private void delChar(EditText editText) {

		if (editText != null) {
			Editable editable = editText.getEditableText();
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			if (editable != null && end > 0 && end > start) {
				editable.delete(start, end);
			} else if (editable != null && editable.length() > 0 && start > 0) {
				editable.delete(start - 1, start);
			}
		}

	}

	/**
	 * Example: `12345` with the cursor at 3 becomes `45`, and the cursor lands at 0.
	 */
	private void delCharForLongPress(EditText editText) {
		if (editText != null) {
			Editable editable = editText.getEditableText();
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			if (editable != null && end > 0 && end > start) {
				editable.delete(start, end);
			} else if (editable != null && editable.length() > 0 && start > 0) {
				// delete all chars that before the cursor
				editable.delete(0, start);
			}
		}
	}

	/**
	 * Inserts the key's label at the cursor, or appends when the cursor is -1 or at the end.
	 */
	private void insertStr(EditText editText, Button key_num) {
		int index = editText.getSelectionStart();
		String text = key_num.getText().toString();
		Editable edit = editText.getEditableText();
		if (index >= 0 && index < edit.length()) {
			edit.insert(index, text);
		} else {
			edit.append(text);
		}
	}

	/**
	 * Keeps `number` in sync with the keypad field. In dial mode it shows Save only when there is
	 * text and no call is being added.
	 */
	private void edtChangeListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int select) {
				// Re-applies the current cursor position on every change.
				editText.setSelection(editText.getSelectionStart());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				number = s.toString();
				if (mAccessCode == -1) {
					if (!MmsUtils.isAddingCall()) {
						if (number.length() > 0) {
							cmBtnVallalor_head_save.setVisibility(View.VISIBLE);
						} else {
							cmBtnVallalor_head_save.setVisibility(View.INVISIBLE);
						}
					} else {
						if (cmBtnVallalor_head_save.getVisibility() == View.VISIBLE)
							cmBtnVallalor_head_save.setVisibility(View.INVISIBLE);
					}

				}
			}
		});
	}

	/**
	 * State for cycling a held star key through `symbols`. `isFirstChange` marks the first tick of
	 * a hold, `addChart` holds the character before the cursor at touch-down, and `isDown` keeps
	 * `MyThread` running.
	 */
	private final static int OPEN_KEYBORAD = 1;
	private String[] symbols = { "+", "*", "P", "W" };
	private int symbolPosition = 0;
	private boolean isFirstChange; // 是否第一次更改，如果是把原来的字符删除一个
	private String addChart;
	private boolean isDown = true;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity;
	 * `MyThread` posts to it from a background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OPEN_KEYBORAD:
				// Wraps after index 3, so the cycle covers four symbols.
				if (symbolPosition > 3) {
					symbolPosition = 0;
				}
				int index = mcallnumber.getSelectionStart();
				Editable edit = mcallnumber.getEditableText();
				// First tick with text before the cursor: `12` with the cursor at 2 and `addChart`
				// `2` appends `2+` to give `122+`. The delete below then removes position 1,
				// leaving `12+`.
				if (isFirstChange) {
					isFirstChange = false;
					if (edit.length() >= 1 && index > 0) {
						if (index >= 0 && index < edit.length()) {
							edit.insert(index, addChart + symbols[symbolPosition]);
						} else {
							edit.append(addChart + symbols[symbolPosition]);
						}
					} else {
						// With empty text or the cursor at 0, the symbol is inserted and the
						// delete below is skipped because index is 0.
						if (index >= 0 && index < edit.length()) {
							edit.insert(index, symbols[symbolPosition]);
						} else {
							edit.append(symbols[symbolPosition]);
						}
					}
				} else {
					if (index >= 0 && index < edit.length()) {
						edit.insert(index, symbols[symbolPosition]);
					} else {
						edit.append(symbols[symbolPosition]);
					}
				}
				// Removes the character before the position captured before the insert, so later
				// ticks replace rather than grow the text.
				if (edit != null && edit.length() > 0 && index > 0) {
					edit.delete(index - 1, index);
				}
				symbolPosition++;
				break;
			case OPEN_COVER_KEYBOARD:
				// Re-posts itself every 1000 ms while in cover mode; `setLayoutView` and
				// `onDestroy` remove pending copies.
				if (MmsUtils.isCover) {
					openSoftKeyboard();
					mHandler.sendEmptyMessageDelayed(OPEN_COVER_KEYBOARD, 1000);
				}

				break;
			}

		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		// Hands the screen-size receiver to `MmsUtils.changeScreenSize`; `onDestroy` unregisters
		// it.
		MmsUtils.changeScreenSize(this, mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			// `mPriorCoverMode` only drops to false on a non-cover broadcast. The first cover
			// broadcast after that sends the close broadcast and finishes; any other broadcast
			// rebuilds the layout.
			MmsUtils.isSmallScreen(mIntent);

			if (!MmsUtils.isCover) {
				mPriorCoverMode = MmsUtils.isCover;
			}
			if (MmsUtils.isCover && !mPriorCoverMode) {// 大屏切换到侧盖时关闭当前activity
				Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
				sendBroadcast(intent);

				KeypadAcitivity.this.finish();

			} else {
				setLayoutView();
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// In cover mode, up moves the cursor one place left and down one place right, bounded
			// by 0 and the trimmed length, using `mProirSelection` as the position.
			if (MmsUtils.isCover && !mEdt_input_number_emp357.getText().toString().trim().equals("")) {
				int curSelection = mEdt_input_number_emp357.getSelectionStart();
				if ((mProirSelection - 1) >= 0) {
					mEdt_input_number_emp357.setSelection(mProirSelection - 1);
					mProirSelection--;
				}
			}
			// These key cases return false without calling `super.onKeyDown`.
			return false;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (MmsUtils.isCover) {
				String number = mEdt_input_number_emp357.getText().toString().trim();
				if (!number.equals("")) {
					int curSelection = mEdt_input_number_emp357.getSelectionStart();
					if ((mProirSelection + 1) <= number.length()) {
						mEdt_input_number_emp357.setSelection(mProirSelection + 1);
						mProirSelection++;
					}
				}
			}
			return false;

		case KeyEvent.KEYCODE_ENTER:
			Log.e("tag", "press enter");
			if (MmsUtils.isCover) {
				if (mAccessCode == -1) {// 拨号
					// Cover dial mode calls the untrimmed text, broadcasts the close action and
					// finishes at once.
					MmsUtils.makePhone(mEdt_input_number_emp357.getText().toString(), KeypadAcitivity.this);
					Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
					sendBroadcast(intent);
					finish();
				} else {// 非拨号,仅电话号码
					if (MmsUtils.isCover) {
						String number = mEdt_input_number_emp357.getText().toString().trim();
						if (!number.equals("") && number.length() > 0) {
							setResultToMessage(number);
						}
					}
				}
			}
			return false;

		case KeyEvent.KEYCODE_DEL:
			if (MmsUtils.isCover) {
				// Delete on an empty (after trim) cover field closes the screen.
				String typed_number = mEdt_input_number_emp357.getText().toString().trim();
				if (typed_number.length() == 0)
					finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts one symbol-cycle message every second until `isDown` is cleared, sleeping on its own
	 * thread.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (isDown) {
				Message msg = new Message();
				msg.what = OPEN_KEYBORAD;
				mHandler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * On press, starts the symbol cycle and records the character before the cursor.
	 * `handleMessage` runs on the main thread, as this method does, so `addChart` is set before
	 * the first tick is handled. Release stops the loop and resets the cycle.
	 */
	class OnTouchStarListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setVibrator(v);
				isDown = true;
				isFirstChange = true;
				MyThread mThread = new MyThread();
				mThread.start();
				addChart = null;
				int index = mcallnumber.getSelectionStart();
				if (mcallnumber.getText().toString().length() > 0 && index > 0) {
					addChart = mcallnumber.getText().toString().substring(index - 1, index);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				isDown = false;
				symbolPosition = 0;

			}
			// Returns false so the view's own click and long-click handling still sees the touch.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here and in no other place.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(receiverHome);
		if (MmsUtils.isCover) {
			mHandler.removeMessages(OPEN_COVER_KEYBOARD);
		}
		ScreenManager.getScreenManager().popActivity(KeypadAcitivity.this);
	}

	@Override
	public void onBackPressed() {
		if (MmsUtils.isCover) {
			// Cover mode removes the character before the cursor. For example, `123` with the
			// cursor at 2 becomes `13` with the cursor at 1. A cursor at 0 removes the first
			// character, a cursor at the end removes the last, and an empty field finishes.
			String number = mEdt_input_number_emp357.getText().toString().trim();
			if (!number.equals("")) {
				int curSelection = mEdt_input_number_emp357.getSelectionStart();

				if (curSelection < number.length() && curSelection > 0) {
					curSelection = curSelection - 1;
					number = number.substring(0, curSelection) + number.substring(curSelection + 1, number.length());
					mEdt_input_number_emp357.setText(number);
					mEdt_input_number_emp357.setSelection(curSelection);
				} else if (mEdt_input_number_emp357.getSelectionStart() == 0) {
					number = number.substring(1, number.length());
					mEdt_input_number_emp357.setText(number);
					mEdt_input_number_emp357.setSelection(0);
				} else {
					number = number.substring(0, number.length() - 1);
					mEdt_input_number_emp357.setText(number);
					mEdt_input_number_emp357.setSelection(number.length());
				}

			} else {
				finish();
			}

		} else {
			finish();
		}
	}

	/**
	 * Tries the SIM country, then the network country (except on CDMA phones), then the default
	 * locale's country.
	 */
	public static String getCurrentCountryIso(Context context) {
		String curentCcuntry = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		curentCcuntry = tm.getSimCountryIso();
		if (TextUtils.isEmpty(curentCcuntry) && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			curentCcuntry = tm.getNetworkCountryIso();
		}
		if (TextUtils.isEmpty(curentCcuntry)) {
			curentCcuntry = Locale.getDefault().getCountry();
		}
		return curentCcuntry;
	}

	/**
	 * Keeps only the network portion of the number and formats it for the current country. The
	 * whole active field is replaced with secret-code checks suppressed; an empty formatted result
	 * leaves the field unchanged.
	 */
	private void setFormattedDigits(String data, String normalizedNumber) {

		String dialString = PhoneNumberUtils.extractNetworkPortion(data);
		String CurrentCountryIso = getCurrentCountryIso(this);
		dialString = PhoneNumberUtils.formatNumber(dialString, normalizedNumber, CurrentCountryIso);
		if (!TextUtils.isEmpty(dialString)) {
			Editable digits = (MmsUtils.isCover ? mEdt_input_number_emp357 : mcallnumber).getText();
			mIgnoreSecretCode = true;
			digits.replace(0, digits.length(), dialString);
			mIgnoreSecretCode = false;
		}
	}

	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (!reason.equals("homekey")) {
						if (reason.equals("recentapps")) {
						}
					}
				}
			} else if (action.equals("com.vallalor.broadcast.CLOSE_CONTACTS")) {
			}
		}
	}

	/**
	 * Registered in `onCreate` after the close-contacts action is added to `filterHome`.
	 */
	HomeReceiver receiverHome = new HomeReceiver();
	IntentFilter filterHome = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
}
