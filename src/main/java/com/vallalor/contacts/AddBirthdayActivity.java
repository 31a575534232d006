/*
 * Collects a birthday through two on-screen keypads, one for digits and one for month names, and
 * when launched with FLAG equal to ACCESS_FOR_BIRTHDAY it prefills the fields from the "birthday"
 * extra and returns the result as an ISO string. Focus moves from day to month to year:
 * isEdtGetFocus makes one field focusable, bolds it and shows the matching keypad, and every key
 * handler first checks which field accepts requestFocus to decide where the input goes.
 * setDateData and secondInputDate build a two-digit day, setMonth and DataNotRight clamp the day
 * to the month's length, and isDataRightAddDate gates getCurrentDate before the done key returns a
 * result. The flags isSecondDateNum and isSecondYearNum carry partial entries between key presses,
 * and a screen-mode broadcast either rebuilds the layout or closes the screen.
 */
package com.vallalor.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.util.DateUtilFunctions;
import com.vallalor.common.util.Log;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.util.Calendar;
import java.util.Date;

public class AddBirthdayActivity extends ActivityWithoutStatusAndNavigationBar {

	private static final String TAG = AddBirthdayActivity.class.getSimpleName();

	/**
	 * Value of the FLAG extra that turns on prefilling from the "birthday" extra and makes the
	 * done key return a result; any other value leaves both off, including DEFAULT_FROM, which is
	 * used when FLAG is absent.
	 */
	public static final int ACCESS_FOR_BIRTHDAY = 104;
	private static final int DEFAULT_FROM = -1;

	private ButtonVallalor mBtn_done_AddBirthday;
	private ButtonVallalor mBtn_back_AddBirthday;

	private EditText mEdt_date_AddBirthday;
	private EditText mEdt_month_AddBirthday;
	private EditText mEdt_year_AddBirthday;

	private LinearLayout mLiLayout_keyNum;
	private LinearLayout mLiLayout_keyMon;

	private ButtonVallalor mBtn_inputOne_AddBirthday;
	private ButtonVallalor mBtn_inputTwo_AddBirthday;
	private ButtonVallalor mBtn_inputThree_AddBirthday;
	private ButtonVallalor mBtn_inputFour_AddBirthday;
	private ButtonVallalor mBtn_inputFive_AddBirthday;
	private ButtonVallalor mBtn_inputSix_AddBirthday;
	private ButtonVallalor mBtn_inputSeven_AddBirthday;
	private ButtonVallalor mBtn_inputEight_AddBirthday;
	private ButtonVallalor mBtn_inputNine_AddBirthday;
	private ButtonVallalor mBtn_inputTen_AddBirthday;
	private ButtonVallalor mBtn_inputEleven_AddBirthday;
	private ButtonVallalor mBtn_inputTwelve_AddBirthday;

	private ButtonVallalor mBtn_inputJan_AddBirthday;
	private ButtonVallalor mBtn_inputFeb_AddBirthday;
	private ButtonVallalor mBtn_inputMar_AddBirthday;
	private ButtonVallalor mBtn_inputApr_AddBirthday;
	private ButtonVallalor mBtn_inputMay_AddBirthday;
	private ButtonVallalor mBtn_inputJun_AddBirthday;
	private ButtonVallalor mBtn_inputJul_AddBirthday;
	private ButtonVallalor mBtn_inputAug_AddBirthday;
	private ButtonVallalor mBtn_inputSep_AddBirthday;
	private ButtonVallalor mBtn_inputOct_AddBirthday;
	private ButtonVallalor mBtn_inputNov_AddBirthday;
	private ButtonVallalor mBtn_inputDec_AddBirthday;

	private ButtonVallalor mBtn_delete_AddBirthday;

	private TextVallalor mTev_headTitle_AddBirthday;
	private TextVallalor text_enter_birthday;
	/**
	 * Scratch Editable that secondInputDate uses to trim leading characters of the day text in
	 * place.
	 */
	private Editable edit;
	/**
	 * Day and year text as last read; OnClickAddBirthday refreshes both before each key, so
	 * secondInputDate sees the padded first digit, e.g. 02.
	 */
	private String inputDateShow = "";
	private String inputYearShow = "";
	private String firstData = "";
	private String secondData = "";
	private String thirdData = "";

	private int fromEditDetail;
	private int fromSingleDetail;
	/**
	 * FLAG extra from the launching intent, or DEFAULT_FROM when it is absent.
	 */
	private int mFromWhere;
	private int inputDateLength;
	private int inputYearLength;

	private Intent mIntent;
	private long contactIdLong;
	private String mUpdateName;

	private Header1LineButtonVallalor mHead_AddBirthday;
	private int clickCount = 0;
	/**
	 * Starts true and drops to false for good the first time a broadcast reports a non-cover
	 * state, so only a later switch back to cover closes the screen.
	 */
	private boolean mPriorCoverMode = true;

	/**
	 * Passes each broadcast to MmsUtils.isSmallScreen and then acts on MmsUtils.isCover: if cover
	 * is on after a non-cover state has been seen, it broadcasts CLOSE_CONTACTS and finishes;
	 * otherwise it rebuilds the layout for the current mode. For example, the sequence cover,
	 * cover rebuilds twice, while non-cover, cover rebuilds once and then closes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			MmsUtils.isSmallScreen(mIntent);
			if (!MmsUtils.isCover) {
				mPriorCoverMode = MmsUtils.isCover;
			}
			if (MmsUtils.isCover && !mPriorCoverMode) {
				Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
				sendBroadcast(intent);
				AddBirthdayActivity.this.finish();
			} else {
				setAddBirthdayLayout();
			}

		}
	};

	/**
	 * Registers with ScreenManager first and builds the layout for the current mode. It then
	 * registers receiverHome for CLOSE_SYSTEM_DIALOGS and hands the mode receiver to
	 * MmsUtils.changeScreenSize.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScreenManager.getScreenManager().pushActivity(AddBirthdayActivity.this);

		setAddBirthdayLayout();

		registerReceiver(receiverHome, filterHome);
		MmsUtils.changeScreenSize(AddBirthdayActivity.this, mBroadcastReceiver);
	}

	/**
	 * unregisterReceiver throws if receiverHome was never registered, so this relies on onCreate
	 * having run; the activity is then popped off the ScreenManager stack.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverHome);
		ScreenManager.getScreenManager().popActivity(AddBirthdayActivity.this);
	}

	/**
	 * In non-cover mode it inflates the entry layout, wires its widgets and reloads the intent's
	 * birthday, so a rebuild replaces any digits typed so far. In cover mode it shows a different
	 * layout and wires nothing.
	 */
	private void setAddBirthdayLayout() {
		if (!MmsUtils.isCover) {
			setContentView(R.layout.add_birthday_layout);

			initWidgetDataAddBirthday();
			getIntentData();

		} else {
			setContentView(R.layout.addnumber_contact_emp357);
		}
	}

	/**
	 * Looks up the header, the fields and both keypads, starts with the digit keypad shown and the
	 * day field active, and attaches listeners to the bar buttons. It then writes the placeholder
	 * strings into the three fields.
	 */
	private void initWidgetDataAddBirthday() {

		mHead_AddBirthday = (Header1LineButtonVallalor) findViewById(R.id.head_add_birthday);
		mBtn_done_AddBirthday = (ButtonVallalor) findViewById(R.id.cm_bottombar_done);
		mBtn_back_AddBirthday = (ButtonVallalor) findViewById(R.id.cm_btn_back);

		mTev_headTitle_AddBirthday = (TextVallalor) findViewById(R.id.cm_tv_1line);
		text_enter_birthday = (TextVallalor) findViewById(R.id.text_enter_birthday);

		mEdt_date_AddBirthday = (EditText) findViewById(R.id.date_add_birthday);
		mEdt_month_AddBirthday = (EditText) findViewById(R.id.month_add_birthday);
		mEdt_year_AddBirthday = (EditText) findViewById(R.id.year_add_birthday);
		mLiLayout_keyNum = (LinearLayout) findViewById(R.id.number_addbirthday);
		mLiLayout_keyMon = (LinearLayout) findViewById(R.id.month_addbirthday);
		mLiLayout_keyNum.setVisibility(View.VISIBLE);
		initInputNumber();
		mLiLayout_keyMon.setVisibility(View.GONE);
		initInputMonth();

		mBtn_delete_AddBirthday = (ButtonVallalor) findViewById(R.id.cm_bottombar_delete);

		isEdtGetFocus(mEdt_date_AddBirthday);
		edtChangeListener(mEdt_date_AddBirthday);
		edtChangeListener(mEdt_month_AddBirthday);
		edtChangeListener(mEdt_year_AddBirthday);

		mBtn_done_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_back_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_delete_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_delete_AddBirthday.setOnLongClickListener(new OnLongClickAddBirthday());

		// The placeholders go in after the focus setup. The first digit key clears the day or year
		// and a month key overwrites the month, and getIntentData may replace all three right
		// after.
		mEdt_date_AddBirthday.setText(getString(R.string.cm_birthday_day));
		mEdt_month_AddBirthday.setText(getString(R.string.cm_birthday_month));
		mEdt_year_AddBirthday.setText(getString(R.string.cm_birthday_year));

		// Touching a field is how the user jumps to it directly; see OnTouchAddBirthday.
		mEdt_date_AddBirthday.setOnTouchListener(new OnTouchAddBirthday());
		mEdt_month_AddBirthday.setOnTouchListener(new OnTouchAddBirthday());
		mEdt_year_AddBirthday.setOnTouchListener(new OnTouchAddBirthday());

		// A TextView marquee only scrolls while the view is selected.
		text_enter_birthday.setSelected(true);
	}

	/**
	 * Binds the twelve digit-pad buttons, labels ten of them from string resources and gives those
	 * ten a fresh click listener. OnTouchAddBirthday calls this again on each touch of the day or
	 * year field, which rebinds the same views.
	 */
	private void initInputNumber() {

		mBtn_inputOne_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_one);
		mBtn_inputTwo_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_two);
		mBtn_inputThree_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_three);
		mBtn_inputFour_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_four);
		mBtn_inputFive_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_five);
		mBtn_inputSix_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_six);
		mBtn_inputSeven_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_seven);
		mBtn_inputEight_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_eight);
		mBtn_inputNine_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_nine);
		mBtn_inputTen_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_star);
		// The key with id key_num_zero is stored in the Eleven field and acts as the zero digit.
		mBtn_inputEleven_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_zero);
		mBtn_inputTwelve_AddBirthday = (ButtonVallalor) findViewById(R.id.key_num_pound);

		mBtn_inputOne_AddBirthday.setText(R.string.cm_input_key_num_one);
		mBtn_inputTwo_AddBirthday.setText(R.string.cm_input_key_num_two);
		mBtn_inputThree_AddBirthday.setText(R.string.cm_input_key_num_three);
		mBtn_inputFour_AddBirthday.setText(R.string.cm_input_key_num_four);
		mBtn_inputFive_AddBirthday.setText(R.string.cm_input_key_num_five);
		mBtn_inputSix_AddBirthday.setText(R.string.cm_input_key_num_six);
		mBtn_inputSeven_AddBirthday.setText(R.string.cm_input_key_num_seven);
		mBtn_inputEight_AddBirthday.setText(R.string.cm_input_key_num_eight);
		mBtn_inputNine_AddBirthday.setText(R.string.cm_input_key_num_nine);
		mBtn_inputEleven_AddBirthday.setText(R.string.cm_input_key_num_zero);

		mBtn_inputOne_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputTwo_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputThree_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputFour_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputFive_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputSix_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputSeven_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputEight_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputNine_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputEleven_AddBirthday.setOnClickListener(new OnClickAddBirthday());
	}

	/**
	 * Binds the twelve month keys, Jan to Dec, onto the pad positions, labels each from a string
	 * resource and gives each a click listener. setMonth copies the label into the month field, so
	 * the labels must match the month names that DataNotRight, isDataRightAddDate and getMonthInt
	 * compare against.
	 */
	private void initInputMonth() {

		mBtn_inputJan_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_one);
		mBtn_inputFeb_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_two);
		mBtn_inputMar_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_three);
		mBtn_inputApr_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_four);
		mBtn_inputMay_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_five);
		mBtn_inputJun_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_six);
		mBtn_inputJul_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_seven);
		mBtn_inputAug_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_eight);
		mBtn_inputSep_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_nine);
		mBtn_inputOct_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_star);
		mBtn_inputNov_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_zero);
		mBtn_inputDec_AddBirthday = (ButtonVallalor) findViewById(R.id.key_mon_pound);

		mBtn_inputJan_AddBirthday.setText(R.string.cm_input_key_mon_january);
		mBtn_inputFeb_AddBirthday.setText(R.string.cm_input_key_mon_february);
		mBtn_inputMar_AddBirthday.setText(R.string.cm_input_key_mon_march);
		mBtn_inputApr_AddBirthday.setText(R.string.cm_input_key_mon_april);
		mBtn_inputMay_AddBirthday.setText(R.string.cm_input_key_mon_may);
		mBtn_inputJun_AddBirthday.setText(R.string.cm_input_key_mon_june);
		mBtn_inputJul_AddBirthday.setText(R.string.cm_input_key_mon_july);
		mBtn_inputAug_AddBirthday.setText(R.string.cm_input_key_mon_august);
		mBtn_inputSep_AddBirthday.setText(R.string.cm_input_key_mon_september);
		mBtn_inputOct_AddBirthday.setText(R.string.cm_input_key_mon_october);
		mBtn_inputNov_AddBirthday.setText(R.string.cm_input_key_mon_november);
		mBtn_inputDec_AddBirthday.setText(R.string.cm_input_key_mon_december);

		mBtn_inputJan_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputFeb_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputMar_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputApr_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputMay_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputJun_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputJul_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputAug_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputSep_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputOct_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputNov_AddBirthday.setOnClickListener(new OnClickAddBirthday());
		mBtn_inputDec_AddBirthday.setOnClickListener(new OnClickAddBirthday());

	}

	/**
	 * Returns null unless isDataRightAddDate accepts all three fields. Otherwise it starts from
	 * the current instant and overwrites month, day and year, so the time of day stays that of the
	 * call. For example, 05, Mar, 1990 gives 5 March 1990 at the current clock time.
	 */
	protected Date getCurrentDate() {
		String day = mEdt_date_AddBirthday.getText().toString().trim();
		String month = mEdt_month_AddBirthday.getText().toString().trim();
		String year = mEdt_year_AddBirthday.getText().toString().trim();
		Date time = null;
		if (isDataRightAddDate()) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, getMonthInt(month));
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			time = cal.getTime();
		}
		return time;
	}

	/**
	 * True only when all three trimmed fields are empty; the placeholders written at start count
	 * as content.
	 */
	protected boolean isCurrentDateEmpty() {
		String day = mEdt_date_AddBirthday.getText().toString().trim();
		String month = mEdt_month_AddBirthday.getText().toString().trim();
		String year = mEdt_year_AddBirthday.getText().toString().trim();
		return "".equals(day) && "".equals(month) && "".equals(year);
	}

	/**
	 * Every text change, including setText from the key handlers, moves the cursor to the end,
	 * which is what makes insertStr append each new digit.
	 */
	private void edtChangeListener(final EditText editText) {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int select) {
				editText.setSelection(editText.length());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * True while the day holds one typed digit from 0 to 3 and waits for a second digit.
	 */
	private boolean isSecondDateNum = false;
	/**
	 * True once the year has its first digit. Later digits append until the year is longer than
	 * three characters, after which the next digit starts a new year.
	 */
	private boolean isSecondYearNum = false;

	/**
	 * Activates one field. It bolds that field, makes it the only one focusable in touch mode,
	 * hides all cursors, shows the digit pad for day and year or the month pad for month, and
	 * resets the partial-entry flags the move makes stale. Each branch is chosen by comparing the
	 * boolean results of two requestFocus calls, and those calls also move focus. The final
	 * DataNotRight clamps the day to the chosen month.
	 */
	private void isEdtGetFocus(EditText editText) {
		if (editText.requestFocus() == mEdt_date_AddBirthday.requestFocus()) {
			mEdt_month_AddBirthday.getPaint().setFakeBoldText(false);
			mEdt_date_AddBirthday.getPaint().setFakeBoldText(true);
			mEdt_year_AddBirthday.getPaint().setFakeBoldText(false);

			mEdt_date_AddBirthday.setFocusableInTouchMode(true);
			mEdt_date_AddBirthday.setCursorVisible(false);
			mEdt_date_AddBirthday.requestFocus();

			mEdt_month_AddBirthday.setFocusableInTouchMode(false);
			mEdt_month_AddBirthday.setCursorVisible(false);
			mEdt_month_AddBirthday.clearFocus();

			mEdt_year_AddBirthday.setFocusableInTouchMode(false);
			mEdt_year_AddBirthday.setCursorVisible(false);
			mEdt_year_AddBirthday.clearFocus();

			mLiLayout_keyNum.setVisibility(View.VISIBLE);
			mLiLayout_keyMon.setVisibility(View.GONE);

			isSecondYearNum = false;

		}

		if (editText.requestFocus() == mEdt_month_AddBirthday.requestFocus()) {
			mEdt_date_AddBirthday.getPaint().setFakeBoldText(false);
			mEdt_year_AddBirthday.getPaint().setFakeBoldText(false);
			mEdt_month_AddBirthday.getPaint().setFakeBoldText(true);
			// Leaving the day pads a one-digit entry, e.g. 7 becomes 07, before the month is
			// picked.
			addNumberDate();

			mEdt_date_AddBirthday.setFocusableInTouchMode(false);
			mEdt_date_AddBirthday.setCursorVisible(false);
			mEdt_date_AddBirthday.clearFocus();

			mEdt_month_AddBirthday.setFocusableInTouchMode(true);
			mEdt_month_AddBirthday.setCursorVisible(false);
			mEdt_month_AddBirthday.requestFocus();

			mEdt_year_AddBirthday.setFocusableInTouchMode(false);
			mEdt_year_AddBirthday.setCursorVisible(false);
			mEdt_year_AddBirthday.clearFocus();

			mLiLayout_keyNum.setVisibility(View.GONE);
			mLiLayout_keyMon.setVisibility(View.VISIBLE);
			mEdt_month_AddBirthday.setSelection(mEdt_month_AddBirthday.getText().toString().length());

			isSecondDateNum = false;
			isSecondYearNum = false;

		}

		if (editText.requestFocus() == mEdt_year_AddBirthday.requestFocus()) {
			mEdt_date_AddBirthday.getPaint().setFakeBoldText(false);
			mEdt_year_AddBirthday.getPaint().setFakeBoldText(true);
			mEdt_month_AddBirthday.getPaint().setFakeBoldText(false);
			addNumberDate();

			mEdt_date_AddBirthday.setFocusableInTouchMode(false);
			mEdt_date_AddBirthday.setCursorVisible(false);
			mEdt_date_AddBirthday.clearFocus();

			mEdt_month_AddBirthday.setFocusableInTouchMode(false);
			mEdt_month_AddBirthday.setCursorVisible(false);
			mEdt_month_AddBirthday.clearFocus();

			mEdt_year_AddBirthday.setFocusableInTouchMode(true);
			mEdt_year_AddBirthday.setCursorVisible(false);
			mEdt_year_AddBirthday.requestFocus();

			mLiLayout_keyNum.setVisibility(View.VISIBLE);
			mLiLayout_keyMon.setVisibility(View.GONE);

			isSecondDateNum = false;

		}
		DataNotRight();
	}

	private void deleteChange() {

		// The flag stops the later checks once a field is cleared. After the jump to month, month
		// would accept focus too, so without the flag one press would clear day, month and year in
		// turn.
		boolean isAutoJump = false;

		if (mEdt_date_AddBirthday.requestFocus() && !isAutoJump) {
			mEdt_date_AddBirthday.setText("");
			isEdtGetFocus(mEdt_month_AddBirthday);
			isAutoJump = true;

		}

		if (mEdt_month_AddBirthday.requestFocus() && !isAutoJump) {
			mEdt_month_AddBirthday.setText("");
			isEdtGetFocus(mEdt_year_AddBirthday);
			isAutoJump = true;

		}

		if (mEdt_year_AddBirthday.requestFocus() && !isAutoJump) {
			mEdt_year_AddBirthday.setText("");
			isEdtGetFocus(mEdt_date_AddBirthday);
		}
	}

	/**
	 * Inserts the button's label at the cursor, or appends it when there is no selection (index
	 * -1) or the cursor sits at the end. Because the TextWatcher keeps the cursor at the end, this
	 * usually appends.
	 */
	private void insertStr(EditText editText, Button button) {
		int index = editText.getSelectionStart();
		String tmp = button.getText().toString();
		Editable edit = editText.getEditableText();
		if (index < 0 || index >= edit.length()) {
			edit.append(tmp);
		} else {
			edit.insert(index, tmp);
		}
	}

	/**
	 * Handles a digit for the day only when the day field accepts focus. The first digit replaces
	 * the day and is shown padded, e.g. 4 becomes 04. A digit above 3 cannot start a two-digit
	 * day, so the day is complete and focus moves to month; a digit from 0 to 3 waits for a second
	 * digit in secondInputDate.
	 */
	private void setDateData(Button button) {

		if (mEdt_date_AddBirthday.requestFocus()) {

			if (!isSecondDateNum) {
				mEdt_date_AddBirthday.setText("");
				insertStr(mEdt_date_AddBirthday, button);
				inputDateShow = mEdt_date_AddBirthday.getText().toString();
				mEdt_date_AddBirthday.setText(getString(R.string.cm_input_key_num_zero) + inputDateShow);
				inputDateShow = mEdt_date_AddBirthday.getText().toString();
				// Index 1 of the padded text is the digit just typed.
				secondData = inputDateShow.substring(1, 2);
				if (Integer.parseInt(secondData) > 3) {
					isEdtGetFocus(mEdt_month_AddBirthday);
				} else {
					isSecondDateNum = true;
				}
			} else {
				secondInputDate(button);
			}

		}

	}

	/**
	 * Combines the waiting first digit with a second one, then moves to month in every case. After
	 * a 3, a 0 or 1 gives 30 or 31, while a larger digit such as 5 drops the 3 and gives 05. After
	 * a 0, 1 or 2, the second digit completes the day, e.g. 2 then 9 gives 29; a day of 00 is
	 * later turned into 01 by addNumberDate.
	 */
	private void secondInputDate(Button button) {
		secondData = inputDateShow.substring(1, 2);
		if (Integer.parseInt(secondData) == 3) {

			insertStr(mEdt_date_AddBirthday, button);

			// The text is now the padded 03 plus the new digit, so index 2 holds that digit.
			thirdData = mEdt_date_AddBirthday.getText().toString().substring(2, 3);
			if (Integer.parseInt(thirdData) > 1) {
				edit = mEdt_date_AddBirthday.getText();
				// Keeps only the last character, the new digit, which is padded again below; e.g.
				// 035 becomes 5 and then 05.
				edit.delete(0, edit.length() - 1);
				inputDateShow = mEdt_date_AddBirthday.getText().toString();
				mEdt_date_AddBirthday.setText(getString(R.string.cm_input_key_num_zero) + inputDateShow);
			}

			if (Integer.parseInt(thirdData) <= 1) {
				edit = mEdt_date_AddBirthday.getText();
				// Drops the leading pad, leaving 30 or 31.
				edit.delete(0, 1);
				inputDateShow = mEdt_date_AddBirthday.getText().toString();
				mEdt_date_AddBirthday.setText(inputDateShow);
			}

		}

		// Both branches read the same secondData, so for a first digit of 3 only the branch above
		// runs.
		if (Integer.parseInt(secondData) < 3) {
			insertStr(mEdt_date_AddBirthday, button);
			edit = mEdt_date_AddBirthday.getText();
			edit.delete(0, 1);
			inputDateShow = mEdt_date_AddBirthday.getText().toString();
			mEdt_date_AddBirthday.setText(inputDateShow);
		}

		isSecondDateNum = false;
		isEdtGetFocus(mEdt_month_AddBirthday);
	}

	/**
	 * Completes a day left unfinished. A single 0 becomes 01, any other single digit gets the zero
	 * label in front (e.g. 7 becomes 07), and 00 becomes 01. Other two-digit days are left as they
	 * are.
	 */
	private void addNumberDate() {
		inputDateLength = mEdt_date_AddBirthday.getText().toString().length();
		if (inputDateLength == 1) {
			if (mEdt_date_AddBirthday.getText().toString().equals("0")) {
				mEdt_date_AddBirthday.setText(getString(R.string.cm_input_key_num_zero) + getString(R.string.cm_input_key_num_one));
			} else {
				inputDateShow = mEdt_date_AddBirthday.getText().toString();
				mEdt_date_AddBirthday.setText(getString(R.string.cm_input_key_num_zero) + inputDateShow);
			}
		}

		if (mEdt_date_AddBirthday.getText().toString().equals("00")) {
			mEdt_date_AddBirthday.setText(getString(R.string.cm_input_key_num_zero) + getString(R.string.cm_input_key_num_one));
		}
	}

	/**
	 * When the month field accepts focus, it writes the pressed month name and moves to year. If a
	 * year is present, it first clamps an entered day to that month's length. Without a year only
	 * the name is written; the 30-day clamp still follows from DataNotRight during the move to
	 * year, but February waits until a later focus change with a year present. For example, 31
	 * then Apr leaves 30.
	 */
	private void setMonth(Button button) {
		if (mEdt_month_AddBirthday.requestFocus()) {
			if (!mEdt_year_AddBirthday.getText().toString().equals("")) {

				mEdt_month_AddBirthday.setText(button.getText().toString());

				if (button.getText().toString().equals("Feb")) {

					if (!mEdt_date_AddBirthday.getText().toString().equals("")) {
						// A leap year is divisible by 4, but not by 100 unless also by 400, e.g.
						// 2024 allows 29 and 2023 and 1900 cap at 28.
						if (isLeapYear(Integer.parseInt(mEdt_year_AddBirthday.getText().toString()))) {
							if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 29) {
								mEdt_date_AddBirthday.setText("29");
							}
						} else {
							if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 28) {
								mEdt_date_AddBirthday.setText("28");
							}
						}
					}
				}

				if (button.getText().toString().equals("Apr") | button.getText().toString().equals("Jun") | button.getText().toString().equals("Sep") | button.getText().toString().equals("Nov")) {

					if (!mEdt_date_AddBirthday.getText().toString().equals("")) {
						if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 30) {
							mEdt_date_AddBirthday.setText("30");
						}
					}
				}
			} else {
				mEdt_month_AddBirthday.setText(button.getText().toString());
			}
			isSecondYearNum = false;
			isEdtGetFocus(mEdt_year_AddBirthday);
		}
	}

	/**
	 * Handles a digit for the year only when the year field accepts focus. The first digit
	 * replaces the whole year and later ones append, e.g. 1, 9, 9, 0 gives 1990. Once the year is
	 * longer than three characters the flag resets, so a fifth digit starts over with that digit
	 * alone.
	 */
	private void setYearData(Button button) {
		if (mEdt_year_AddBirthday.requestFocus()) {
			if (!isSecondYearNum) {
				mEdt_year_AddBirthday.setText("");
				insertStr(mEdt_year_AddBirthday, button);
				inputYearShow = mEdt_year_AddBirthday.getText().toString();
				mEdt_year_AddBirthday.setText(inputYearShow);
				inputYearLength = inputYearShow.length();

				isSecondYearNum = true;
			} else {

				insertStr(mEdt_year_AddBirthday, button);

				inputYearShow = mEdt_year_AddBirthday.getText().toString();
				inputYearLength = inputYearShow.length();

				if (inputYearLength > 3) {
					isSecondYearNum = false;
				}
			}
		}
	}

	/**
	 * Shared by setMonth, DataNotRight and isDataRightAddDate, so all three cap February alike;
	 * e.g. 2000 is a leap year and 2100 is not.
	 */
	private boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * Clamps a non-empty day to the month in the month field: 31 for the long months, 30 for Apr,
	 * Jun, Sep and Nov, and 29 or 28 for Feb depending on the year. Month texts other than these
	 * names leave the day as it is. For example, 31 with Jun becomes 30, and 30 with Feb and 2023
	 * becomes 28.
	 */
	private void DataNotRight() {
		if (!mEdt_date_AddBirthday.getText().toString().equals("")) {

			if (mEdt_month_AddBirthday.getText().toString().equals("Jan") | mEdt_month_AddBirthday.getText().toString().equals("Mar") | mEdt_month_AddBirthday.getText().toString().equals("May") | mEdt_month_AddBirthday.getText().toString().equals("Jul")
					| mEdt_month_AddBirthday.getText().toString().equals("Aug") | mEdt_month_AddBirthday.getText().toString().equals("Oct") | mEdt_month_AddBirthday.getText().toString().equals("Dec")) {
				if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 31) {
					mEdt_date_AddBirthday.setText("31");
				}
			}
			if (mEdt_month_AddBirthday.getText().toString().equals("Apr") | mEdt_month_AddBirthday.getText().toString().equals("Jun") | mEdt_month_AddBirthday.getText().toString().equals("Sep") | mEdt_month_AddBirthday.getText().toString().equals("Nov")) {
				if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 30) {
					mEdt_date_AddBirthday.setText("30");
				}
			}

			// February depends on the year, so it is only clamped once a year is present.
			if (!mEdt_year_AddBirthday.getText().toString().equals("")) {
				if (mEdt_month_AddBirthday.getText().toString().equals("Feb")) {
					if (isLeapYear(Integer.parseInt(mEdt_year_AddBirthday.getText().toString()))) {
						if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 29) {
							mEdt_date_AddBirthday.setText("29");
						}
					} else {
						if (Integer.parseInt(mEdt_date_AddBirthday.getText().toString()) > 28) {
							mEdt_date_AddBirthday.setText("28");
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts a date only if all three fields are non-empty, the year has at least four characters
	 * and does not start with 0, and the day has two or more characters and is not 00. The day
	 * must then not exceed its month's length. For example, 29, Feb, 2024 passes but 29, Feb, 2023
	 * fails, and a day of 5 fails until addNumberDate turns it into 05. A month text outside the
	 * twelve names skips the length checks and passes.
	 */
	private boolean isDataRightAddDate() {
		boolean isCorrectDate = false;

		String dayData = mEdt_date_AddBirthday.getText().toString();
		String monthData = mEdt_month_AddBirthday.getText().toString();
		String yearData = mEdt_year_AddBirthday.getText().toString();
		if (!(dayData.equals("") | monthData.equals("") | yearData.equals("")) && yearData.length() >= 4) {
			inputDateLength = dayData.length();

			if (inputDateLength != 1 && !dayData.equals("00") && !yearData.startsWith("0")) {
				// A date is valid unless its day exceeds the length of its month
				isCorrectDate = true;

				if ((monthData.equals("Jan") | monthData.equals("Mar") | monthData.equals("May") | monthData.equals("Jul") | monthData.equals("Aug") | monthData.equals("Oct") | monthData.equals("Dec"))) {
					if (Integer.parseInt(dayData) > 31) {
						isCorrectDate = false;
					}
				}

				if (isCorrectDate && (monthData.equals("Apr") | monthData.equals("Jun") | monthData.equals("Sep") | monthData.equals("Nov"))) {

					if (Integer.parseInt(dayData) > 30) {
						isCorrectDate = false;
					}
				}

				if (isCorrectDate && monthData.equals("Feb")) {
					// Same leap-year rule as setMonth.
					if (isLeapYear(Integer.parseInt(yearData))) {
						if (Integer.parseInt(dayData) > 29) {
							isCorrectDate = false;
						}
					} else {
						if (Integer.parseInt(dayData) > 28) {
							isCorrectDate = false;
						}
					}

				}
			}
		}
		return isCorrectDate;
	}

	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason == null) {

				} else if (reason.equals("homekey")) {

				} else if (reason.equals("recentapps")) {

				}
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the filter's action is the one
	 * HomeReceiver checks.
	 */
	private HomeReceiver receiverHome = new HomeReceiver();
	private IntentFilter filterHome = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");

	/**
	 * Reads the launch extras FLAG, name and ID. Only for ACCESS_FOR_BIRTHDAY does it parse the
	 * "birthday" extra with DateUtilFunctions.getCalendarDate; when that yields a date it fills
	 * the three fields, and otherwise the placeholders stay.
	 */
	private void getIntentData() {
		mIntent = getIntent();
		mFromWhere = mIntent.getIntExtra("FLAG", DEFAULT_FROM);
		mUpdateName = mIntent.getStringExtra("name");
		contactIdLong = mIntent.getLongExtra("ID", -1L);

		if (mFromWhere == ACCESS_FOR_BIRTHDAY) {
			String birthday = mIntent.getStringExtra("birthday");

			Calendar birthDate = DateUtilFunctions.getCalendarDate(birthday);

			Log.d(TAG, "getIntentData birthDate:" + birthDate);
			if (birthDate != null) {
				// Days 1 to 9 come as one digit, e.g. "5", so addNumberDate pads them for
				// isDataRightAddDate to accept.
				mEdt_date_AddBirthday.setText("" + birthDate.get(Calendar.DAY_OF_MONTH));
				addNumberDate();

				// This is the locale's abbreviated month name. It must equal one of the names
				// compared elsewhere for the day clamps and getMonthInt to recognise it.
				String monthStr = DateUtils.getMonthString(birthDate.get(Calendar.MONTH), DateUtils.LENGTH_MEDIUM);
				mEdt_month_AddBirthday.setText(monthStr);

				mEdt_year_AddBirthday.setText("" + birthDate.get(Calendar.YEAR));

			}
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives the default cancelled result.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Maps a month name to its Calendar constant by comparing it with the cm_month_* strings. A
	 * name that matches none returns 0, which is Calendar.JANUARY, so getCurrentDate reads an
	 * unrecognised month as January.
	 */
	private int getMonthInt(String monthStr) {
		int month = 0;
		if (monthStr.equals(getString(R.string.cm_month_jan))) {
			month = Calendar.JANUARY;
		} else if (monthStr.equals(getString(R.string.cm_month_feb))) {
			month = Calendar.FEBRUARY;
		} else if (monthStr.equals(getString(R.string.cm_month_mar))) {
			month = Calendar.MARCH;
		} else if (monthStr.equals(getString(R.string.cm_month_apr))) {
			month = Calendar.APRIL;
		} else if (monthStr.equals(getString(R.string.cm_month_may))) {
			month = Calendar.MAY;
		} else if (monthStr.equals(getString(R.string.cm_month_jun))) {
			month = Calendar.JUNE;
		} else if (monthStr.equals(getString(R.string.cm_month_jul))) {
			month = Calendar.JULY;
		} else if (monthStr.equals(getString(R.string.cm_month_aug))) {
			month = Calendar.AUGUST;
		} else if (monthStr.equals(getString(R.string.cm_month_sept))) {
			month = Calendar.SEPTEMBER;
		} else if (monthStr.equals(getString(R.string.cm_month_oct))) {
			month = Calendar.OCTOBER;
		} else if (monthStr.equals(getString(R.string.cm_month_nov))) {
			month = Calendar.NOVEMBER;
		} else if (monthStr.equals(getString(R.string.cm_month_dec))) {
			month = Calendar.DECEMBER;
		}
		return month;
	}

	/**
	 * Jumps straight to the touched field. It activates the field through isEdtGetFocus, shows and
	 * rebinds the field's keypad, and for day and year drops any half-entered day. It returns
	 * false so the EditText still gets the touch.
	 */
	class OnTouchAddBirthday implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			if (id == R.id.date_add_birthday) {
				isEdtGetFocus(mEdt_date_AddBirthday);
				mLiLayout_keyNum.setVisibility(View.VISIBLE);
				mLiLayout_keyMon.setVisibility(View.GONE);
				initInputNumber();
				isSecondDateNum = false;
			} else if (id == R.id.month_add_birthday) {
				isEdtGetFocus(mEdt_month_AddBirthday);
				mLiLayout_keyNum.setVisibility(View.GONE);
				mLiLayout_keyMon.setVisibility(View.VISIBLE);
				initInputMonth();
			} else if (id == R.id.year_add_birthday) {
				isEdtGetFocus(mEdt_year_AddBirthday);
				mLiLayout_keyNum.setVisibility(View.VISIBLE);
				mLiLayout_keyMon.setVisibility(View.GONE);
				initInputNumber();
				isSecondDateNum = false;
			}
			return false;
		}
	}

	/**
	 * A long press on delete does the same as a tap; returning true consumes it, so no click
	 * follows.
	 */
	class OnLongClickAddBirthday implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.cm_bottombar_delete) {
				deleteChange();
			}
			return true;
		}
	}

	/**
	 * Routes every keypad and bar button. Digit keys go to both setDateData and setYearData, and
	 * only the one whose field can take focus acts. A digit that completes the day and moves focus
	 * to month is therefore not also taken as a year digit.
	 */
	class OnClickAddBirthday implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Refreshed before every key so the date and year handlers read the fields' current
			// text.
			inputDateShow = mEdt_date_AddBirthday.getText().toString();
			inputYearShow = mEdt_year_AddBirthday.getText().toString();

			int id = v.getId();
			if (id == R.id.key_num_one) {
				setDateData(mBtn_inputOne_AddBirthday);
				setYearData(mBtn_inputOne_AddBirthday);
			} else if (id == R.id.key_num_two) {
				setDateData(mBtn_inputTwo_AddBirthday);
				setYearData(mBtn_inputTwo_AddBirthday);
			} else if (id == R.id.key_num_three) {
				setDateData(mBtn_inputThree_AddBirthday);
				setYearData(mBtn_inputThree_AddBirthday);
			} else if (id == R.id.key_num_four) {
				setDateData(mBtn_inputFour_AddBirthday);
				setYearData(mBtn_inputFour_AddBirthday);
			} else if (id == R.id.key_num_five) {
				setDateData(mBtn_inputFive_AddBirthday);
				setYearData(mBtn_inputFive_AddBirthday);
			} else if (id == R.id.key_num_six) {
				setDateData(mBtn_inputSix_AddBirthday);
				setYearData(mBtn_inputSix_AddBirthday);
			} else if (id == R.id.key_num_seven) {
				setDateData(mBtn_inputSeven_AddBirthday);
				setYearData(mBtn_inputSeven_AddBirthday);
			} else if (id == R.id.key_num_eight) {
				setDateData(mBtn_inputEight_AddBirthday);
				setYearData(mBtn_inputEight_AddBirthday);
			} else if (id == R.id.key_num_nine) {
				setDateData(mBtn_inputNine_AddBirthday);
				setYearData(mBtn_inputNine_AddBirthday);
			} else if (id == R.id.key_num_zero) {
				setDateData(mBtn_inputEleven_AddBirthday);
				setYearData(mBtn_inputEleven_AddBirthday);

			} else if (id == R.id.key_mon_one) {
				setMonth(mBtn_inputJan_AddBirthday);
			} else if (id == R.id.key_mon_two) {
				setMonth(mBtn_inputFeb_AddBirthday);
			} else if (id == R.id.key_mon_three) {
				setMonth(mBtn_inputMar_AddBirthday);
			} else if (id == R.id.key_mon_four) {
				setMonth(mBtn_inputApr_AddBirthday);
			} else if (id == R.id.key_mon_five) {
				setMonth(mBtn_inputMay_AddBirthday);
			} else if (id == R.id.key_mon_six) {
				setMonth(mBtn_inputJun_AddBirthday);
			} else if (id == R.id.key_mon_seven) {
				setMonth(mBtn_inputJul_AddBirthday);
			} else if (id == R.id.key_mon_eight) {
				setMonth(mBtn_inputAug_AddBirthday);
			} else if (id == R.id.key_mon_nine) {
				setMonth(mBtn_inputSep_AddBirthday);
			} else if (id == R.id.key_mon_star) {
				setMonth(mBtn_inputOct_AddBirthday);
			} else if (id == R.id.key_mon_zero) {
				setMonth(mBtn_inputNov_AddBirthday);
			} else if (id == R.id.key_mon_pound) {
				setMonth(mBtn_inputDec_AddBirthday);

			} else if (id == R.id.cm_btn_back) {
				// The header's back button leaves without a result, like the system back key.
				AddBirthdayActivity.this.finish();

			} else if (id == R.id.cm_bottombar_done || id == R.id.cm_btn_button1) {
				// Done only acts when the screen was launched with ACCESS_FOR_BIRTHDAY; otherwise
				// the tap does nothing.
				if (mFromWhere == ACCESS_FOR_BIRTHDAY) {
					Log.d(TAG, "Preparing to finish birthday input");
					mIntent = new Intent();
					String birthday = "";
					// getCurrentDate returns null for a partial or invalid entry; if the fields
					// are not all empty either, the tap does nothing and the screen stays open.
					Date currentDate = getCurrentDate();
					// Only an empty or a valid date may be returned
					if (isCurrentDateEmpty() || currentDate != null) {
						// An all-empty entry returns an empty string; a valid one returns
						// DateUtilFunctions.getDateInISOFormat of the date.
						if (!isCurrentDateEmpty()) {
							birthday = DateUtilFunctions.getDateInISOFormat(currentDate);
						}
						mIntent.putExtra("birthday", birthday);
						// Echoes the caller's position extra, or -1 if it was absent.
						mIntent.putExtra("position", getIntent().getIntExtra("position", -1));
						setResult(RESULT_OK, mIntent);
						AddBirthdayActivity.this.finish();
					}
				}

			} else if (id == R.id.cm_bottombar_delete) {
				// Clears the active field and moves on to the next one, as a long press does.
				deleteChange();
			}
		}
	}
}
