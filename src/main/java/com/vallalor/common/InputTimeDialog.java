/*
 * Runs a full-screen dialog in which the user types a time on an on-screen keypad into hour,
 * minute and am/pm boxes, then reads it back as "hour:minute" in 24-hour form through getTime.
 * onClick routes keypad presses to onNumberClick, which fills whichever box getEdtFocus last made
 * focusable and moves focus on once a box is complete. onTouch and activeAmpm swap between the
 * digit keypad and the am/pm buttons. The hoursLength and minutesLength counters carry typing
 * progress between presses. The header's Save and Back buttons dismiss the dialog and then notify
 * the DialogClickListener. When the silent preferences say silent mode lasts forever, the boxes
 * start as "--".
 */
package com.vallalor.common;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallalor.common.util.Log;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class InputTimeDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener{
    private static final String TAG = "vallalor.common.InputTimeDialog";

    /**
     * Preference file and keys read in onCreateView; when both silentOn and silentTillForever are
     * true, the hour, minute and am/pm boxes are overwritten with "--" after the time is filled
     * in.
     */
    private static final String SILENT_XML = "SilentTill";
    private static final String SILENT_ON = "silentOn";
    private static final String SILENT_TILL_FOREVER = "silentTillForever";
    /**
     * Callbacks run after the dialog has already dismissed itself: doSaveClick for header button 1
     * and doBackClick for header button 2. Both are skipped when no listener has been set.
     */
    public interface DialogClickListener {
        void doSaveClick();
        void doBackClick();
    }
    private DialogClickListener mListener;

    public void setDialogClickListener(DialogClickListener listener) {
        mListener = listener;
    }

    /**
     * Set in onCreate so the anonymous header listener can dismiss this fragment.
     */
    private InputTimeDialog mThis;

    private int mTitleResId = 0;
    private boolean mShowAmPm = true;
    private boolean mShowCurrent = true;
    private Calendar mCal = null;
    private Header2ButtonsVallalor mHead;
    private TextView mTitle;
    private View mCurrent;
    private View keypadView;
    private View ampmView;
    private Button amButton;
    private Button pmButton;
    private EditText mHour;
    private EditText mMinute;
    private EditText mAmpm;

    /**
     * Ids passed to setTextBord and setTypeFace to pick which of the three boxes is drawn as
     * active.
     */
    private final int BOX_ID_HOUR = 1;
    private final int BOX_ID_MIN  = 2;
    private final int BOX_ID_AMPM = 3;

    /**
     * Slots 0-9 hold the digit keys and slot 10 the pound key; MAX_NUM equals the array length, so
     * the listener loop in onCreateView reaches every slot.
     */
    private Button[] mNumbers = new Button[11];

    private Context mContext;

    private Vibrator mVibrator;
    /**
     * Value of the "vibrate_on" system setting; it stays 0 when the setting is missing, which
     * turns off haptic taps in setVibrator.
     */
    private int mVibOn;

    private static final int MAX_NUM = 11;

    /**
     * 0 for am, 1 for pm; it indexes the label array in setAmPm.
     */
    private int mCurrentAmPm = 0;

    private String hours = "";
    private String minutes = "";
    /**
     * Count of digits typed into the hour and minute boxes since each box last took focus. Both
     * start at 0 because the strings are empty. They are reset by onTouch and the pound key, and
     * each box resets the other's count when focus passes between them.
     */
    private int hoursLength = hours.length();
    private int minutesLength = minutes.length();
    /**
     * Scratch values parsed from the first and second hour digit and the first minute character in
     * onNumberClick.
     */
    private int firstEdtHour ;
    private int secondEdtHour ;
    private String firstEdtMinute ;

    /**
     * Used by the framework to re-create the dialog; seeds it with the current time.
     */
    public InputTimeDialog(){
        this(true, true, 0);
    }

    /**
     * Seeds the boxes with the current time; the default constructor goes through here with both
     * flags true and no title.
     */
    public InputTimeDialog(boolean bCurrentTime, boolean bUseAmPm, int titleResId){
        Calendar dc = Calendar.getInstance();
        dc.setTime(new Date());
        initialize(bCurrentTime, bUseAmPm, titleResId, dc);
    }
    /**
     * The calendar is stored as given; its hour, minute and AM_PM fields fill the boxes in
     * onCreateView.
     */
    public InputTimeDialog(boolean bCurrentTime, boolean bUseAmPm, int titleResId, Calendar calendar){
        initialize(bCurrentTime, bUseAmPm, titleResId, calendar);
    }

    private void initialize(boolean bCurrentTime, boolean bUseAmPm, int titleResId, Calendar calendar){
        mShowCurrent = bCurrentTime;
        mShowAmPm = bUseAmPm;
        mTitleResId = titleResId;
        mCal = calendar;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Plays a keyboard-tap haptic on the pressed key only when the device has a vibrator and the
     * "vibrate_on" setting is nonzero. FLAG_IGNORE_GLOBAL_SETTING lets the tap play even if the
     * system haptic-feedback setting is off.
     */
    private void setVibrator(View v) {
        if (mVibrator != null && mVibrator.hasVibrator()) {
            if (mVibOn != 0) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.Theme_Vallalor_NoTitleBar_Fullscreen);
        mThis = this;
        // Falls back to the activity when setContext was not called before the fragment was
        // created.
        if (mContext == null) mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cm_input_time, container, false);

        if (mContext != null) {

            mVibrator = (Vibrator) mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);

        }
        try {

            mVibOn = Settings.System.getInt(
                    mContext.getContentResolver(),
                    "vibrate_on");

        } catch (Settings.SettingNotFoundException e) {

            e.printStackTrace();

        }

        keypadView = v.findViewById(R.id.input_num_alarm_setting);
        ampmView = v.findViewById(R.id.input_ampm_alarm_setting);

        mHead = (Header2ButtonsVallalor)v.findViewById(R.id.cm_input_time_head);
        // Dismissal happens before the callback, so the listener runs after the dialog has started
        // closing.
        mHead.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (mHead.isBtn1(view)){
                    Log.d(TAG,"Btn1(Save) click");
                    mThis.dismiss();
                    if (mListener != null) mListener.doSaveClick();
                } else if (mHead.isBtn2(view)){
                    Log.d(TAG,"Btn2(Back) click");
                    mThis.dismiss();
                    if (mListener != null) mListener.doBackClick();
                }
            }
        });

        mTitle = (TextView) v.findViewById(R.id.cm_input_time_title);
        setTitle(mTitleResId);

        mCurrent = v.findViewById(R.id.cm_current_time_container);
        mCurrent.setVisibility(mShowCurrent?View.VISIBLE:View.GONE);

        DigitalClockVallalor dClock = (DigitalClockVallalor) mCurrent.findViewById(R.id.cm_digital_clock);
        dClock.showAmPm(mShowAmPm);

        mNumbers[1] = (Button) v.findViewById(R.id.cm_key_num_one);
        mNumbers[2] = (Button) v.findViewById(R.id.cm_key_num_two);
        mNumbers[3] = (Button) v.findViewById(R.id.cm_key_num_three);
        mNumbers[4] = (Button) v.findViewById(R.id.cm_key_num_four);
        mNumbers[5] = (Button) v.findViewById(R.id.cm_key_num_five);
        mNumbers[6] = (Button) v.findViewById(R.id.cm_key_num_six);
        mNumbers[7] = (Button) v.findViewById(R.id.cm_key_num_seven);
        mNumbers[8] = (Button) v.findViewById(R.id.cm_key_num_eight);
        mNumbers[9] = (Button) v.findViewById(R.id.cm_key_num_nine);
        mNumbers[0] = (Button) v.findViewById(R.id.cm_key_num_zero);
        mNumbers[10] = (Button) v.findViewById(R.id.cm_key_num_pound);
        // The pound key gets a label and is made visible only for the silent-mode title; onClick
        // also acts on it only under that title.
        if (mTitleResId == R.string.quick_setting_silent_input_time){
            mNumbers[10].setText(R.string.silent_mode_on_forever);
            mNumbers[10].setTextSize(30);
            mNumbers[10].setVisibility(View.VISIBLE);
        }
        // Every slot, the pound key included, reports to this fragment's onClick.
        for (int i=0; i<MAX_NUM; i++) {
            mNumbers[i].setOnClickListener(this);
        }

        mHour = (EditText) v.findViewById(R.id.cm_input_time_hour);
        // In am/pm mode HOUR runs from 0 to 11, so 12:05 pm shows "0". getTime later turns "0"
        // with "pm" into 12.
        if (mShowAmPm)
            mHour.setText(String.valueOf(mCal.get(Calendar.HOUR)));
        else
            mHour.setText(String.valueOf(mCal.get(Calendar.HOUR_OF_DAY)));

        mMinute = (EditText) v.findViewById(R.id.cm_input_time_minute);
        // Zero-pads the minute, so 7 shows as "07".
        mMinute.setText(String.format("%02d", mCal.get(Calendar.MINUTE)));
        mAmpm = (EditText) v.findViewById(R.id.cm_input_time_ampm);
        mAmpm.setVisibility(mShowAmPm?View.VISIBLE:View.GONE);

        // This must come after mAmpm is assigned, because setAmPm writes into that box; AM_PM is 0
        // or 1.
        setAmPm(mCal.get(Calendar.AM_PM));

        SharedPreferences mPrefInfo ;
        mPrefInfo = mContext.getSharedPreferences(SILENT_XML, Context.MODE_PRIVATE);

        if (mPrefInfo.getBoolean(SILENT_ON, false) && mPrefInfo.getBoolean(SILENT_TILL_FOREVER, false)){
            mHour.setText("--");
            mMinute.setText("--");
            mAmpm.setText("--");
        }
        mHour.setOnTouchListener(this);
        mMinute.setOnTouchListener(this);
        mAmpm.setOnTouchListener(this);

        // The hour box starts highlighted, which matches a first digit press going to the hour
        // branch.
        setTextBord(BOX_ID_HOUR);

        return v;

    }

    /**
     * id indexes {"am", "pm"}, so any value other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAmPm(int id){
        String[] ampmString = {"am", "pm"};
        mCurrentAmPm = id;
        mAmpm.setText(ampmString[mCurrentAmPm]);
    }

    public void toggleAmPm() {
        if (mCurrentAmPm == 0)
            mCurrentAmPm = 1;
        else
            mCurrentAmPm = 0;
        setAmPm(mCurrentAmPm);
    }

    /**
     * A resource id of 0 leaves the layout's own title text in place.
     */
    public void setTitle(int resId){
        if (resId != 0){
            mTitle.setText(getText(resId));
        }
    }

    /**
     * Returns "hour:minute" as shown in the boxes, in 24-hour form. In am/pm mode a "pm" box maps
     * the hour to 12-23 and writes the zero-padded result back into the hour box (3 pm gives "15"),
     * and 12 am is written back as "00". A "--" hour
     * is left untouched. The box text decides here, not mCurrentAmPm, so choices made with the
     * am/pm buttons count.
     */
    public String getTime(){
        String ret;
        if (mShowAmPm){
            if (mAmpm.getText().toString().toLowerCase().equals("pm")
                    && !mHour.getText().toString().toLowerCase().equals("--")){
                // 12 pm gives 12 % 12 + 12 = 12. Because the result is written back, a second call
                // leaves "15" as "15" and "12" as "12".
                int hour = Integer.parseInt(mHour.getText().toString()) % 12 + 12;
                String sTemp = String.format("%02d", hour);
                mHour.setText(sTemp);
            } else if (mAmpm.getText().toString().toLowerCase().equals("am")
                    && !mHour.getText().toString().toLowerCase().equals("--")
                    && Integer.parseInt(mHour.getText().toString()) == 12){
                // The check for 12 runs only on an "am" hour; after "00" is written, a second call
                // parses 0, not 12, and changes nothing.
                mHour.setText("00");
            }
            ret = mHour.getText().toString() + ":" + mMinute.getText().toString();
        } else {
            ret = mHour.getText().toString() + ":" + mMinute.getText().toString();
        }
        return ret;
    }

    @Override
    public void onClick(View view) {

        // Snapshots both boxes so onNumberClick can build on the digit already shown.
        hours   = mHour.getText().toString();
        minutes = mMinute.getText().toString();
        int id = view.getId();

        if (id == R.id.cm_key_num_one) {
            onNumberClick(mNumbers[1]);
        } else if (id == R.id.cm_key_num_two) {
            onNumberClick(mNumbers[2]);
        } else if (id == R.id.cm_key_num_three) {
            onNumberClick(mNumbers[3]);
        } else if (id == R.id.cm_key_num_four) {
            onNumberClick(mNumbers[4]);
        } else if (id == R.id.cm_key_num_five) {
            onNumberClick(mNumbers[5]);
        } else if (id == R.id.cm_key_num_six) {
            onNumberClick(mNumbers[6]);
        } else if (id == R.id.cm_key_num_seven) {
            onNumberClick(mNumbers[7]);
        } else if (id == R.id.cm_key_num_eight) {
            onNumberClick(mNumbers[8]);
        } else if (id == R.id.cm_key_num_nine) {
            onNumberClick(mNumbers[9]);
        } else if (id == R.id.cm_key_num_zero) {
            onNumberClick(mNumbers[0]);
        } else if (id == R.id.btn_am_alarm_setting) {
            setAmpm(amButton);
        } else if (id == R.id.btn_pm_alarm_setting) {
            setAmpm(pmButton);
        } else if (id == R.id.cm_key_num_pound && mTitleResId == R.string.quick_setting_silent_input_time) {
            hoursLength = 0;
            minutesLength = 0;
            mHour.setText("--");
            mMinute.setText("--");
            mAmpm.setText("--");
        }
    }
    /**
     * Copies the button's label into the box; getTime adjusts the hour only when that text equals
     * "am" or "pm" ignoring case.
     */
    private void setAmpm(Button ampm) {
        setVibrator(ampm);
        mAmpm.setText(ampm.getText());
        setTextBord(BOX_ID_AMPM);
    }

    private void onNumberClick(Button num) {
        setVibrator(num);
        // The branch is chosen by focusability: getEdtFocus turns off focusable-in-touch-mode on
        // the other boxes, so in touch mode hour's requestFocus fails once minute or am/pm owns
        // focus, and the minute branch is tried instead.
        if (mHour.requestFocus()) {
            getEdtFocus(mHour);
            Log.d(TAG,"hoursProcess");
            setTextBord(BOX_ID_HOUR);
            if (!mShowAmPm) {

                // 24-hour entry: the first digit is shown alone, and the second press completes
                // the hour, capped at 23.
                if (hoursLength == 0) {
                    mHour.setText(num.getText().toString());
                    hours = mHour.getText().toString();
                    hoursLength++;
                } else if (hoursLength == 1) {
                     // hours holds the single digit captured by onClick, so substring(0) is that
                     // digit.
                     firstEdtHour = Integer.parseInt(hours.substring(0));
                    // A first digit of 3 to 9 cannot start a two-digit hour. For example, 5 is
                    // prefixed with the cm_num_zero text, the second key pressed is not used, and
                    // the hour is complete.
                    if (firstEdtHour > 2){
                        mHour.setText(getString(R.string.cm_num_zero)+hours);
                        hours = mHour.getText().toString();
                    } else if (firstEdtHour == 2) {
                        mHour.setText(hours + num.getText().toString());
                        secondEdtHour = Integer.parseInt((mHour.getText().toString()).substring(1, 2));
                        if (secondEdtHour > 3){
                            mHour.setText(hours + getString(R.string.cm_num_three));
                        } else {
                            mHour.setText(hours + num.getText().toString());
                        }
                    } else {
                        mHour.setText(hours + num.getText().toString());
                    }
                    hoursLength++;
                    minutesLength = 0;
                }
                // Two digits end the hour: the minute count is reset and focus moves to the minute
                // box.
                if (hoursLength == 2) {
                    minutesLength = 0;
                    getEdtFocus(mMinute);
                }
            } else {
                // 12-hour entry follows the same steps with a limit of 12: a first digit above 1
                // is zero-padded, and 1 followed by a digit above 2 becomes "1" plus the
                // cm_num_two text.
                if (hoursLength == 0) {
                    mHour.setText(num.getText().toString());
                    hours = mHour.getText().toString();
                    hoursLength++;
                } else if (hoursLength == 1) {
                     firstEdtHour = Integer.parseInt(hours.substring(0));
                    if (firstEdtHour > 1){
                        mHour.setText(getString(R.string.cm_num_zero)+hours);
                        hours = mHour.getText().toString();
                    } else if (firstEdtHour == 1) {
                        mHour.setText(hours + num.getText().toString());
                        secondEdtHour = Integer.parseInt((mHour.getText().toString()).substring(1, 2));
                        if (secondEdtHour > 2){
                            mHour.setText(hours + getString(R.string.cm_num_two));
                        } else {
                            mHour.setText(hours + num.getText().toString());
                        }
                    } else {
                        mHour.setText(hours + num.getText().toString());
                    }
                    hoursLength++;
                    minutesLength = 0;
                }
                if (hoursLength == 2) {
                    minutesLength = 0;
                    getEdtFocus(mMinute);
                }
            }
        } else if (mMinute.requestFocus()) {
            getEdtFocus(mMinute);
            setTextBord(BOX_ID_MIN);
            Log.d(TAG,"hoursProcess");

            // The first minute digit replaces the box text and stays alone until the next press.
            if (minutesLength == 0) {
                mMinute.setText(num.getText().toString());
                minutes = mMinute.getText().toString();
                minutesLength++;
            } else {
                // The tens digit already in the box decides whether a second digit can follow,
                // since minutes stop at 59.
                firstEdtMinute = (mMinute.getText().toString()).substring(0,1);
                // For 4 then 2 the box becomes "42". Focus then moves to am/pm in am/pm mode or
                // back to the hour box, and hoursLength is reset so the next hour entry starts
                // over. Presses after the second only repeat this focus move.
                if (Integer.parseInt(firstEdtMinute) < 6) {
                    if (minutesLength == 1){
                        mMinute.setText(minutes + num.getText().toString());
                    }
                    if (mShowAmPm) {
                        activeAmpm();
                        mAmpm.requestFocus();
                        getEdtFocus(mAmpm);
                    } else {
                        getEdtFocus(mHour);
                    }
                    minutesLength++;
                    hoursLength = 0;
                } else {
                    // A first digit of 6 to 9 is zero-padded on the next press, whose key is not
                    // used: 7 becomes the cm_num_zero text followed by "7".
                    if (minutesLength == 1){
                        mMinute.setText(getString(R.string.cm_num_zero)+minutes);
                        if (mShowAmPm) {
                            activeAmpm();
                            mAmpm.requestFocus();
                            getEdtFocus(mAmpm);
                        } else {
                            getEdtFocus(mHour);
                        }
                        hoursLength = 0;
                        minutesLength++;
                    }
                }
            }
        }
    }

    private void setTypeFace(int id){
        switch (id) {
            case BOX_ID_HOUR:
                    mHour.setTypeface(null,Typeface.BOLD);/* mHour 에 고정*/
                    mMinute.setTypeface(null,Typeface.NORMAL);
                    mAmpm.setTypeface(null,Typeface.NORMAL);
                break;
            case BOX_ID_MIN:
                    mHour.setTypeface(null,Typeface.NORMAL);
                    mMinute.setTypeface(null, Typeface.BOLD); /* mMinute 에 고정*/
                    mAmpm.setTypeface(null,Typeface.NORMAL);
                break;
            case BOX_ID_AMPM:
                    mHour.setTypeface(null,Typeface.NORMAL);
                    mMinute.setTypeface(null,Typeface.NORMAL);
                    mAmpm.setTypeface(null, Typeface.BOLD); /* mAmpm 에 고정*/
                    break;
            default:
                break;
        }
    }

    /**
     * Highlights one box with the cm_me66 appearance and fake bold, and draws the other two with
     * cm_li66 and no fake bold; each box's text is set again to its current value.
     */
    private void setTextBord(int id){
        switch (id){

            case BOX_ID_HOUR:
                    mHour.setText(mHour.getText().toString());
                    mHour.setTextAppearance(mContext,R.style.cm_me66);
                    mHour.getPaint().setFakeBoldText(true);
                    mMinute.setText(mMinute.getText().toString());
                    mMinute.getPaint().setFakeBoldText(false);
                    mMinute.setTextAppearance(mContext,R.style.cm_li66);
                    mAmpm.setText(mAmpm.getText().toString());
                    mAmpm.getPaint().setFakeBoldText(false);
                    mAmpm.setTextAppearance(mContext,R.style.cm_li66);
                    break;
            case BOX_ID_MIN:
                    mHour.setText(mHour.getText().toString());
                    mHour.getPaint().setFakeBoldText(false);
                    mHour.setTextAppearance(mContext,R.style.cm_li66);
                    mMinute.getPaint().setFakeBoldText(true);
                    mMinute.setTextAppearance(mContext, R.style.cm_me66);
                    mMinute.setText(mMinute.getText().toString());
                    mAmpm.getPaint().setFakeBoldText(false);
                    mAmpm.setTextAppearance(mContext, R.style.cm_li66);
                    mAmpm.setText(mAmpm.getText().toString());
                    break;
            case BOX_ID_AMPM:
                    mHour.setText(mHour.getText().toString());
                    mHour.setTextAppearance(mContext,R.style.cm_li66);
                    mHour.getPaint().setFakeBoldText(false);
                    mMinute.setText(mMinute.getText().toString());
                    mMinute.getPaint().setFakeBoldText(false);
                    mMinute.setTextAppearance(mContext, R.style.cm_li66);
                    mAmpm.getPaint().setFakeBoldText(true);
                    mAmpm.setTextAppearance(mContext, R.style.cm_me66);
                    mAmpm.setText(mAmpm.getText().toString());
                    break;
            default:
                break;
        }
    }

    /**
     * Leaves exactly one box focusable in touch mode with a visible cursor and clears focus from
     * the other two. onNumberClick relies on this to decide which box receives digits.
     */
    private void getEdtFocus(EditText edt) {
        if (edt == mHour) {
            mHour.setFocusableInTouchMode(true);
            mHour.setCursorVisible(true);
            mHour.requestFocus();
            mMinute.setFocusableInTouchMode(false);
            mMinute.setCursorVisible(false);
            mMinute.clearFocus();
            mAmpm.setFocusableInTouchMode(false);
            mAmpm.setCursorVisible(false);
            mAmpm.clearFocus();

            setTextBord(BOX_ID_HOUR);
            Log.d(TAG,"Hour getEdtFocus");

        } else if (edt == mMinute){
            mHour.setFocusableInTouchMode(false);
            mHour.setCursorVisible(false);
            mHour.clearFocus();
            mMinute.setFocusableInTouchMode(true);
            mMinute.setCursorVisible(true);
            mMinute.requestFocus();
            mAmpm.setFocusableInTouchMode(false);
            mAmpm.setCursorVisible(false);
            mAmpm.clearFocus();

            setTextBord(BOX_ID_MIN);
            Log.d(TAG,"Minutes getEdtFocus");

        } else if (edt == mAmpm){
            mHour.setFocusableInTouchMode(false);
            mHour.setCursorVisible(false);
            mHour.clearFocus();
            mMinute.setFocusableInTouchMode(false);
            mMinute.setCursorVisible(false);
            mMinute.clearFocus();
            mAmpm.setFocusableInTouchMode(true);
            mAmpm.setCursorVisible(true);
            mAmpm.requestFocus();

            setTextBord(BOX_ID_AMPM);
            Log.d(TAG,"AmPm getEdtFocus");

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();

        if (id == R.id.cm_input_time_hour) {
            keypadView.setVisibility(View.VISIBLE);
            ampmView.setVisibility(View.GONE);
            getEdtFocus(mHour);
            hoursLength = 0;
        } else if (id == R.id.cm_input_time_minute) {
            keypadView.setVisibility(View.VISIBLE);
            ampmView.setVisibility(View.GONE);
            getEdtFocus(mMinute);
            minutesLength = 0;
        } else if (id == R.id.cm_input_time_ampm) {
            activeAmpm();
        }
        return false;
    }

    /**
     * Swaps the keypad for the am/pm buttons and moves focus to the am/pm box.
     */
    private void activeAmpm() {
        new DateFormatSymbols().getAmPmStrings();
        mAmpm.setFocusableInTouchMode(true);
        keypadView.setVisibility(View.GONE);
        ampmView.setVisibility(View.VISIBLE);
        // The am and pm buttons are looked up and given this listener only here, so their clicks
        // reach onClick, and amButton and pmButton are set, only after activeAmpm has run.
        amButton = (Button) ampmView.findViewById(R.id.btn_am_alarm_setting);
        amButton.setOnClickListener(this);
        pmButton = (Button) ampmView.findViewById(R.id.btn_pm_alarm_setting);
        pmButton.setOnClickListener(this);
        getEdtFocus(mAmpm);
    }
}
