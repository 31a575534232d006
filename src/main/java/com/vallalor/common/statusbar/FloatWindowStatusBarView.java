/*
 * Inflates the status bar layout and copies its declared size into the static viewWidth and
 * viewHeight, which every instance overwrites. Broadcast and signal-strength listeners exist only
 * between onResume and onPause; mResumed pairs these calls so that a repeated call neither
 * registers twice nor unregisters a receiver that is not registered. Each broadcast refreshes just
 * the part it concerns. Once setIsInDualCall is called, the operator text and signal icon stop
 * following the system and show only what updateSignalIconWhenCall pushes.
 */
package com.vallalor.common.statusbar;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.common.util.Log;
import com.vallalor.contacts.R;

import java.util.Date;

/**
 * Status bar drawn inside full-screen windows: operator, time, alarm and silent marks, signal and
 * battery. It follows the host while resumed (between onResume and onPause).
 */
public class FloatWindowStatusBarView extends LinearLayout {
	private static final String TAG = FloatWindowStatusBarView.class.getSimpleName();
	/** Layout width of the inflated status bar **/
	public static int viewWidth;
	/** Layout height of the inflated status bar **/
	public static int viewHeight;

	private static final int[] SIGNAL_ICONS = {R.drawable.status_signal_0, R.drawable.status_signal_1,
			R.drawable.status_signal_2, R.drawable.status_signal_3, R.drawable.status_signal_4};
	private static final int[] BATTERY_ICONS = {R.drawable.status_battery_0, R.drawable.status_battery_1,
			R.drawable.status_battery_2, R.drawable.status_battery_3, R.drawable.status_battery_4};

	/**
	 * Fixed at construction; together with mCoverMode it decides whether the operator container
	 * shows.
	 */
	private final boolean mShowOperator;
	private boolean mCoverMode;
	private boolean mInDualCall;
	/**
	 * Guards the receiver and listener pairing, since unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean mResumed;
	private WindowManager.LayoutParams mParams;

	private final TelephonyManager mTelephonyManager;
	private final View mOperatorContainer;
	private final TextView mOperator;
	private final View mIconsContainer;
	private final ImageView mSignal;
	private final ImageView mBattery;
	private final ImageView mAlarm;
	private final ImageView mSilent;
	private final TextView mTime;

	public FloatWindowStatusBarView(Context context, AttributeSet attrs) {
		// The layout-inflation constructor always shows the operator name.
		this(context, attrs, true);
	}

	/**
	 * @param showOperator whether the operator name is shown left of the time.
	 */
	public FloatWindowStatusBarView(Context context, boolean showOperator) {
		this(context, null, showOperator);
	}

	private FloatWindowStatusBarView(Context context, AttributeSet attrs, boolean showOperator) {
		super(context, attrs);
		mShowOperator = showOperator;
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_status_bar, this);
		View view = findViewById(R.id.float_window_status_bar);
		// These hold the layout's declared width and height, which are the negative MATCH_PARENT
		// or WRAP_CONTENT constants when the layout uses those rather than pixels.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mOperatorContainer = findViewById(R.id.status_bar_operator_container);
		mOperator = (TextView) findViewById(R.id.status_bar_operator);
		mIconsContainer = findViewById(R.id.status_bar_icons_container);
		mSignal = (ImageView) findViewById(R.id.status_bar_signal);
		mBattery = (ImageView) findViewById(R.id.status_bar_battery);
		mAlarm = (ImageView) findViewById(R.id.status_bar_alarm);
		mSilent = (ImageView) findViewById(R.id.status_bar_silent);
		mTime = (TextView) findViewById(R.id.status_bar_center);
		// Sets the first state before any broadcast arrives: operator visibility from the flags,
		// and the signal at its lowest icon.
		updateOperatorVisibility();
		setSignalLevel(0);
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * The cover's small window has no room for the operator name.
	 */
	public void setCoverMode(boolean coverMode) {
		mCoverMode = coverMode;
		updateOperatorVisibility();
	}

	public void hideStatusBarIcons() {
		mIconsContainer.setVisibility(View.GONE);
	}

	/**
	 * During a call on two active SIMs the bar shows the calling SIM, given through
	 * updateSignalIconWhenCall, instead of the default one.
	 */
	public void setIsInDualCall() {
		// Nothing in this class clears the flag, so after this call onResume leaves the operator
		// text alone and signal callbacks are ignored.
		mInDualCall = true;
	}

	public void updateSignalIconWhenCall(String carrierName, int slotId) {
		Log.d(TAG, "updateSignalIconWhenCall slot " + slotId);
		// slotId is only logged; the carrier name replaces the operator text.
		mOperator.setText(carrierName);
	}

	public void updateSignalIconWhenCall(String carrierName, int slotId, int level) {
		updateSignalIconWhenCall(carrierName, slotId);
		setSignalLevel(level);
	}

	public void onResume() {
		if (mResumed) {
			return;
		}
		mResumed = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent at once
		// and the icon is drawn without waiting for the next change; the result is null when there
		// is none.
		Intent battery = getContext().registerReceiver(mReceiver, filter);
		if (battery != null) {
			updateBattery(battery);
		}
		// Ringer, alarm and time are filled in now because the next TIME_TICK can be up to a
		// minute away.
		updateRingerAndAlarm();
		updateTime();
		if (mTelephonyManager != null) {
			if (!mInDualCall) {
				// In a dual call the operator text set through updateSignalIconWhenCall is kept.
				mOperator.setText(mTelephonyManager.getNetworkOperatorName());
			}
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public void onPause() {
		if (!mResumed) {
			return;
		}
		mResumed = false;
		// Runs only after a matching onResume, so the receiver is registered at this point.
		getContext().unregisterReceiver(mReceiver);
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private void updateOperatorVisibility() {
		// The operator shows only when it was requested and the view is not in cover mode.
		mOperatorContainer.setVisibility(mShowOperator && !mCoverMode ? View.VISIBLE : View.GONE);
	}

	private void setSignalLevel(int level) {
		// Out-of-range levels are clamped to the five icons: 7 gives status_signal_4 and -1 gives
		// status_signal_0.
		int index = Math.max(0, Math.min(level, SIGNAL_ICONS.length - 1));
		mSignal.setImageResource(SIGNAL_ICONS[index]);
	}

	private void updateBattery(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Level 57 on scale 100 gives 57%, and 57 / 20 = 2 picks status_battery_2; a full 100%
		// gives 5, clamped to 4. A scale of 0 or below yields 0% instead of dividing by zero.
		int percent = scale > 0 ? level * 100 / scale : 0;
		// 0-19% empty, then one bar for each further 20%.
		int index = Math.min(percent / 20, BATTERY_ICONS.length - 1);
		mBattery.setImageResource(BATTERY_ICONS[index]);
		mBattery.setContentDescription(percent + "%");
	}

	private void updateTime() {
		// Follows the user's 12 or 24 hour setting.
		mTime.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
	}

	private void updateRingerAndAlarm() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Vibrate counts as silent, as does any ringer mode other than normal.
		boolean silent = audioManager != null
				&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
		mSilent.setVisibility(silent ? View.VISIBLE : View.GONE);
		AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		boolean alarm = alarmManager != null && alarmManager.getNextAlarmClock() != null;
		mAlarm.setVisibility(alarm ? View.VISIBLE : View.GONE);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				updateBattery(intent);
			} else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				// The remaining filtered actions, ringer mode and next alarm clock changes, both
				// land in the else branch.
				updateTime();
			} else {
				updateRingerAndAlarm();
			}
		}
	};

	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			if (!mInDualCall) {
				// Skipped during a dual call so the level given to updateSignalIconWhenCall is not
				// overwritten.
				setSignalLevel(VallalorSignalStrength.newInstance(signalStrength).getLevel());
			}
		}
	};
}
