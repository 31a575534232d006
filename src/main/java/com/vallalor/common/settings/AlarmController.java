/*
 * Tracks the device's next alarm and ringer mode and reports changes to registered listeners.
 * onResume creates a background HandlerThread, registers broadcast receivers and posts a first
 * query. Later time, alarm, ringer and package broadcasts post re-queries to that thread, and
 * onPause unregisters the receivers and quits the thread. When the Vallalor alarm package is
 * reported installed, a query reads a snooze time from shared preferences or else the first
 * enabled row of the deskclock provider, then the system NEXT_ALARM_FORMATTED string. Results go
 * into two AlarmHelper records, and getAlarmTime and isVallalorAlarm compare their dates to pick
 * one.
 */
package com.vallalor.common.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.NextAlarmTokenizer;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SApp;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Alarm state is written on the background handler thread and read by the public getters from the
 * caller's thread. The receivers exist only between onResume and onPause, which is also the span
 * in which mHandler is non-null.
 */
public class AlarmController {

    private static final String TAG = AlarmController.class.getSimpleName();

    /**
     * Given as a literal action string and listened for next to ACTION_NEXT_ALARM_CLOCK_CHANGED,
     * so either broadcast triggers a re-query.
     */
    private static final String ALARM_CHANGED = "android.intent.action.ALARM_CHANGED";

    /**
     * queryAlarmInfo reads only enabled rows here and queryVallalorAlarm reads all rows; each uses
     * just the first row returned.
     */
    private static final Uri VALLALOR_CONTENT_URI = Uri.parse("content://com.vallalor.deskclock/alarm");

    /**
     * Columns are looked up by name through getColumnIndex with the constants below, so the array
     * order does not matter, but every column that is read must be listed here.
     */
    private static final String[] PROJECTION = new String[]{
            "hour",
            "minutes",
            "enabled",
            "daysofweek",
    };
    private static final String HOUR = "hour";
    private static final String MINUTES = "minutes";
    private static final String ENABLED = "enabled";
    private static final String DAYOFWEEK = "daysofweek";

    /**
     * These codes serve as Message.what for mMainHandler and as the branch value inside the
     * runOnUiThread runnable, so the three values must stay distinct.
     */
    private static final int DISPATCH_ERROR = 0;
    private static final int DISPATCH_CHANGED = 1;
    private static final int DISPATCH_AUDIO_CHANGED = 2;

    private Context mContext;
    private ContentResolver mAlarmResolver;

    /**
     * Last enabled state computed by a query. It is sent with DISPATCH_CHANGED, passed unchanged
     * with audio dispatches, and returned by isEnabled.
     */
    private boolean mAlarmEnabled;
    /**
     * Stays NORMAL until getAudioSilentMode first runs after onResume; every non-audio dispatch
     * also carries this value.
     */
    private AudioMode mAudioMode = AudioMode.NORMAL;
    private NextAlarmTokenizer mAlarmTokenizer;

    /**
     * Record for the Vallalor package's alarm, filled from the snooze preference, the provider, or
     * a system string carrying the "vallalor" prefix.
     */
    private AlarmHelper mVallalorAlarmHelper = new AlarmHelper();
    /**
     * Record for the alarm in the system NEXT_ALARM_FORMATTED string. It is cleared whenever a
     * snooze or provider value is taken, so the system read that follows fully rewrites it.
     */
    private AlarmHelper mOtherAlarmHelper = new AlarmHelper();

    /**
     * Set true by a snooze hit, a provider hit or a prefixed system string; isVallalorAlarm also
     * requires the date comparison in AlarmHelper.isVallalorAlarm.
     */
    private boolean mIsVallalorAlarm; // 当前闹钟是否来自Emporia_Alarm

    /**
     * Weak references, so the controller does not keep listeners alive. Entries whose referent is
     * cleared are pruned on add, remove and dispatch, and all access synchronizes on the list
     * itself.
     */
    private final ArrayList<WeakReference<AlarmListener>> mListeners = new ArrayList<>(1);

    /**
     * Background handler. ensureHandler creates it in onResume and quitLooperSafely sets it to
     * null in onPause.
     */
    private Handler mHandler;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the controller. It is used only when no current activity is available to run
     * callbacks on its UI thread.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // dispatchListeners is the only sender, so msg.obj is always an AlarmMessage whose
            // filled field matches the code.
            int messageWhat = msg.what;
            AlarmMessage message = (AlarmMessage) msg.obj;
            if (messageWhat == DISPATCH_ERROR) {
                message.listener.onAlarmError();
            } else if (messageWhat == DISPATCH_CHANGED) {
                message.listener.onAlarmChanged(message.argument);
            } else if (messageWhat == DISPATCH_AUDIO_CHANGED) {
                message.listener.onAudioModeChanged(message.audioMode);
            }
        }
    };

    /**
     * Ringer modes as reported to listeners; any ringer mode other than silent or vibrate maps to
     * NORMAL.
     */
    public enum AudioMode {
        SILENT,
        VIBRATE,
        NORMAL
    }

    /**
     * Only stores the context and its resolver; onResume sets up the receivers and the thread. If
     * getContentResolver throws, mAlarmResolver stays null and onResume does nothing.
     * dispatchError reaches no one at this point because the listener list is still empty.
     */
    public AlarmController(Context context) {
        mContext = context;
        try {
            mAlarmResolver = mContext.getContentResolver();
        } catch (Exception e) {
            mAlarmEnabled = false;
            dispatchError();
        }
    }

    /**
     * Runs on the main thread; the work is posted to the background handler, so provider access
     * and listener dispatch happen off it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Time and time-zone changes force a re-query because the weekday chosen by
            // getAlarmDayOfWeek and the today/tomorrow choice in getDate depend on the current
            // clock.
            if (action.equals(ALARM_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryAlarmInfo();
                    }
                });
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getAudioSilentMode();
                    }
                });
            }
        }
    };

    /**
     * Any package installation re-runs the full query, so installing the alarm package switches
     * the controller to the provider path while it keeps running.
     */
    private BroadcastReceiver mBroadcastPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryAlarmInfo();
                    }
                });
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // This branch runs on the background handler without a requery or dispatch. The filter is not
                // narrowed to one package, so any removal triggers the install check.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the package is gone, only the provider record and the flag are
                        // dropped. mOtherAlarmHelper and mAlarmEnabled keep their values until the
                        // next query.
                        boolean isInstalledVallalorAlarm = isInstalledVallalorAlarm(mContext);
                        if (!isInstalledVallalorAlarm) {
                            mVallalorAlarmHelper.clear();
                            mIsVallalorAlarm = false;
                        }
                    }
                });
            }
        }
    };

    /*
     * Retrieves the ringer mode (silent, vibrate or normal).
     */
    private void getAudioSilentMode() {
        // Stores the mapped mode and dispatches it on every call, even when the ringer mode has
        // not changed.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: {
                mAudioMode = AudioMode.SILENT;
                dispatchAudioChanged(AudioMode.SILENT);
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                mAudioMode = AudioMode.VIBRATE;
                dispatchAudioChanged(AudioMode.VIBRATE);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                mAudioMode = AudioMode.NORMAL;
                dispatchAudioChanged(AudioMode.NORMAL);
                break;
            }
            default: {
                mAudioMode = AudioMode.NORMAL;
                dispatchAudioChanged(AudioMode.NORMAL);
                break;
            }
        }
    }

    /**
     * The steps run in order: snooze preference, then the first enabled provider row, then the
     * system string in getAlarmTimeBySetting, which makes the dispatch listeners see. If anything
     * throws, the system string is still read with the package treated as installed.
     */
    private void queryAlarmInfo() {
        Cursor cursor = null;
        try {
            if (isInstalledVallalorAlarm(mContext)) {
                // 如果存在Emporia_Alarm，先判断是不是snooze状态，使用snooze状态时的闹钟时间
                if (!queryEmpSnoozeAlarmIfExisted()) {
                    // 如果根据snooze获取不到，才去Emporia_Alarm中查询
                    cursor = mAlarmResolver.query(VALLALOR_CONTENT_URI, PROJECTION,
                            ENABLED + " =?", new String[]{String.valueOf(1)}, null);
                    // The query sets no sort order, so the row used is whichever the provider
                    // returns first.
                    if (cursor != null
                            && cursor.getCount() > 0) {
                        // Only this first row is read; any further enabled alarms are ignored.
                        cursor.moveToFirst();
                        int hourIndex = cursor.getColumnIndex(HOUR);
                        int hour = cursor.getInt(hourIndex);

                        int minutesIndex = cursor.getColumnIndex(MINUTES);
                        int minutes = cursor.getInt(minutesIndex);

                        int enabledIndex = cursor.getColumnIndex(ENABLED);
                        // The selection is enabled = 1, so this is true whenever a row is found.
                        mAlarmEnabled = (cursor.getInt(enabledIndex) == 1);

                        int dayOfWeekIndex = cursor.getColumnIndex(DAYOFWEEK);
                        int dayOfWeek = cursor.getInt(dayOfWeekIndex);

                        // Cleared so that the later getAlarmTimeBySetting call starts from an
                        // empty system record.
                        mOtherAlarmHelper.clear();
                        // The raw bitmask becomes a Calendar weekday, or stays 0 or 0x7f; see
                        // getAlarmDayOfWeek.
                        mVallalorAlarmHelper.dayOfWeek = getAlarmDayOfWeek(dayOfWeek, hour, minutes);
                        mVallalorAlarmHelper.hour = hour;
                        mVallalorAlarmHelper.minute = minutes;
                        mVallalorAlarmHelper.enabled = mAlarmEnabled;
                        mVallalorAlarmHelper.amPm = mVallalorAlarmHelper.getAmPm(hour);

                        mIsVallalorAlarm = true;
                        Log.i(TAG, "queryAlarmInfo: hour = " + hour + ", minute = " + minutes + ", enabled = " + mAlarmEnabled + ", dayOfWeek = " + dayOfWeek + ", mVallalorAlarmHelper:" + mVallalorAlarmHelper);
                    } else {
                        // No enabled row: both records are emptied before the system string is
                        // consulted.
                        mVallalorAlarmHelper.clear();
                        mOtherAlarmHelper.clear();
                        mIsVallalorAlarm = false;
                    }
                }
                // This runs even after a snooze or provider hit. It always rewrites
                // mOtherAlarmHelper and dispatches a change. It overwrites mVallalorAlarmHelper
                // only when the system string carries the "vallalor" prefix, so otherwise the
                // values read above are kept.
                getAlarmTimeBySetting(true);
            } else {
                // Without the package only the system string is used; passing false keeps
                // mIsVallalorAlarm false if that string is empty.
                mIsVallalorAlarm = false;
                getAlarmTimeBySetting(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "query alarm content provider failed:" + e.getMessage());
            // Passing true means an empty system string leaves mIsVallalorAlarm true and triggers
            // a direct provider read.
            getAlarmTimeBySetting(true);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The provider's daysofweek is a bitmask, bit 0 Monday to bit 6 Sunday; 0 rings once and 0x7f
     * every day, both left for getDate to place today or tomorrow. Any other mask becomes today's
     * Calendar weekday plus the days until its next ringing day, which getDate rolls into the
     * next week as it does for tomorrow.
     */
    private int getAlarmDayOfWeek(int daysOfWeek, int hour, int minute) {
        if (daysOfWeek == 0 || daysOfWeek == 0x7f) {
            return daysOfWeek;
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // A temporary record is built only to reuse isTomorrow: if the alarm time has already
        // passed today, the search starts from tomorrow.
        int days = new AlarmHelper(daysOfWeek, hour, minute, true, null).isTomorrow() ? 1 : 0;
        // Bit for Calendar weekday w is (w + 5) % 7, so Monday (2) maps to bit 0 and Sunday (1) to
        // bit 6. Example: Wednesday (4), alarm 07:00, now 09:00, mask 0x01. days starts at 1, bits
        // 3, 4, 5 and 6 are clear, and days reaches 5 at bit 0. The method returns 9, which
        // getDate rolls to next Monday. The loop stops at 7, so a nonzero mask with none of bits 0
        // to 6 set returns today + 7.
        while (days < 7 && (daysOfWeek & 1 << (today + days + 5) % 7) == 0) {
            days++;
        }
        return today + days;
    }

    /**
     * 仅实现emporia alarm数据查询，获取到闹钟信息后，将结果保存到EmporiaAlarmHelper中
     */
    public void queryVallalorAlarm() {
        // Same provider read as queryAlarmInfo, but with no enabled filter, no system string and
        // no dispatch. getAlarmTimeBySetting calls it when the system string is empty and then
        // dispatches mAlarmEnabled itself.
        Cursor cursor = null;
        try {
            if (isInstalledVallalorAlarm(mContext)) {
                // 如果存在Emporia_Alarm，先判断是不是snooze状态，使用snooze状态时的闹钟时间
                if (!queryEmpSnoozeAlarmIfExisted()) {
                    // 如果根据snooze获取不到，才去Emporia_Alarm中查询
                    cursor = mAlarmResolver.query(VALLALOR_CONTENT_URI, PROJECTION, null, null, null);
                    if (cursor != null
                            && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int hourIndex = cursor.getColumnIndex(HOUR);
                        int hour = cursor.getInt(hourIndex);

                        int minutesIndex = cursor.getColumnIndex(MINUTES);
                        int minutes = cursor.getInt(minutesIndex);

                        int enabledIndex = cursor.getColumnIndex(ENABLED);
                        // Unlike queryAlarmInfo, this can be false because the first row may be a
                        // disabled alarm. The record keeps that alarm's time, so isEmpty treats it
                        // as present unless the time is 00:00 and the day value is 0.
                        mAlarmEnabled = (cursor.getInt(enabledIndex) == 1);

                        int dayOfWeekIndex = cursor.getColumnIndex(DAYOFWEEK);
                        int dayOfWeek = cursor.getInt(dayOfWeekIndex);

                        mOtherAlarmHelper.clear();
                        mVallalorAlarmHelper.dayOfWeek = getAlarmDayOfWeek(dayOfWeek, hour, minutes);
                        mVallalorAlarmHelper.hour = hour;
                        mVallalorAlarmHelper.minute = minutes;
                        mVallalorAlarmHelper.enabled = mAlarmEnabled;
                        mVallalorAlarmHelper.amPm = mVallalorAlarmHelper.getAmPm(hour);

                        mIsVallalorAlarm = true;
                        // The resulting values are identical to the queryAlarmInfo branch; only
                        // the row selection differs.
                        Log.i(TAG, "===>>>queryAlarmInfo: hour = " + hour + ", minute = " + minutes + ", enabled = " + mAlarmEnabled + ", dayOfWeek = " + dayOfWeek + ", mVallalorAlarmHelper:" + mVallalorAlarmHelper);
                    } else {
                        mVallalorAlarmHelper.clear();
                        mOtherAlarmHelper.clear();
                        mIsVallalorAlarm = false;
                    }
                }
            } else {
                // Only the flag is reset here; both records keep their previous values.
                mIsVallalorAlarm = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "query alarm content provider failed:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 判断snooze是否存在，存在就获取对应snooze时间,即snooze信息保存在OtherAlarmHelper 和 VallalorAlarmHelper中
     * @return:true：vallalor snooze 状态， false：NOT vallalor snooze 状态
     */
    public boolean queryEmpSnoozeAlarmIfExisted() {
        // Reads a millisecond timestamp from the SharedPreferences file named by
        // Alarms.PREFERENCES in mContext; -1 means no snooze is stored.
        long alarmTime = Alarms.getEmpSnoozeAlertTime(mContext);
        if (alarmTime != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarmTime);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);

            mAlarmEnabled = true;
            // Unlike the provider path, this is already a Calendar weekday from 1 to 7 for the
            // snooze instant, so getDate sets it directly.
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            mOtherAlarmHelper.clear();
            mVallalorAlarmHelper.dayOfWeek = dayOfWeek;
            mVallalorAlarmHelper.hour = hour;
            mVallalorAlarmHelper.minute = minutes;
            mVallalorAlarmHelper.enabled = mAlarmEnabled;
            mVallalorAlarmHelper.amPm = mVallalorAlarmHelper.getAmPm(hour);

            mIsVallalorAlarm = true;
            Log.w(TAG,
                    "===>>>queryEmpSnoozeAlarm: hour = " + hour + ", minute = " + minutes
                            + ", enabled = " + mAlarmEnabled + ", dayOfWeek = " + dayOfWeek
                            + ", mVallalorAlarmHelper:" + mVallalorAlarmHelper);
            // Returning true makes both query methods skip the provider, so a stored snooze time
            // takes precedence over any provider alarm.
            return true;
        }
        return false;
    }

    /**
     * 从系统设置读取下一个闹钟，以“vallalor”开头的视为Emporia_Alarm设置的闹钟
     * @param isInstalledVallalorAlarm：是否安装 Vallalor_Alarm
     */
    private void getAlarmTimeBySetting(boolean isInstalledVallalorAlarm) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Read through mContext's resolver rather than mAlarmResolver; null or empty means the
        // system reports no next alarm.
        String nextAlarm = Settings.System.getString(mContext.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        Log.i(TAG, "nextAlarm:" + nextAlarm);

        boolean isSetVallalorAlarm = false;
        // An empty string clears both records. With the package installed, the provider is then
        // read directly, so a stored alarm can still be shown.
        if (TextUtils.isEmpty(nextAlarm)) {
            mVallalorAlarmHelper.clear();
            mOtherAlarmHelper.clear();

            //Vallalor_Alarm
            mIsVallalorAlarm = isInstalledVallalorAlarm;
            // mAlarmEnabled is reset before queryVallalorAlarm so that the provider row, when
            // present, decides the value dispatched right after. That method never dispatches on
            // its own.
            mAlarmEnabled = false;
            if (isInstalledVallalorAlarm) {
                queryVallalorAlarm();
            }
            dispatchChanged(mAlarmEnabled);
        } else {
            // The prefix marks a string written for the Vallalor package; only such strings also
            // update mVallalorAlarmHelper.
            if (nextAlarm.startsWith("vallalor")) {
                isSetVallalorAlarm = true;

                mIsVallalorAlarm = true;

                // Only the text after the last occurrence of the prefix is parsed: "vallalorX"
                // becomes "X", and "emporiaemporiaX" also becomes "X". If nothing follows the
                // prefix, the empty branch below treats it as no alarm.
                nextAlarm = nextAlarm.substring(nextAlarm.lastIndexOf("vallalor") + "vallalor".length());
            }

            // The manufacturer check only feeds this log line.
            Log.i(TAG, "sub nextAlarm:" + nextAlarm + ", xiaomi phone:" + isXiaoMiDevice());

            if (!TextUtils.isEmpty(nextAlarm)) {
                try {
                    // Set before parsing so the dispatch below reports true; the catch resets it
                    // to false.
                    mAlarmEnabled = true;
                    mAlarmTokenizer = NextAlarmTokenizer.build(nextAlarm.trim()).getNextAlarm();
                    // Integer.parseInt throws NumberFormatException on a non-numeric hour or
                    // minute, which ends in the catch with an error dispatch.
                    int hour = Integer.parseInt(mAlarmTokenizer.getHour());
                    int minutes = Integer.parseInt(mAlarmTokenizer.getMinutes());
                    // The marker is stored as the tokenizer returns it and is later matched
                    // against the locale's AM/PM symbols in setAmPm.
                    String amPm = mAlarmTokenizer.getAmPm();

                    // Without the prefix, the snooze or provider record is kept, so the two
                    // records can describe different alarms that isVallalorAlarm then compares.
                    if (isSetVallalorAlarm) {
                        mVallalorAlarmHelper.dayOfWeek = mAlarmTokenizer.getDayOfWeekIndex();
                        mVallalorAlarmHelper.hour = hour;
                        mVallalorAlarmHelper.minute = minutes;
                        mVallalorAlarmHelper.enabled = mAlarmEnabled;
                        mVallalorAlarmHelper.amPm = amPm;
                    }

                    // Written on every successful parse, whether or not the string had the prefix.
                    mOtherAlarmHelper.dayOfWeek = mAlarmTokenizer.getDayOfWeekIndex();
                    mOtherAlarmHelper.hour = hour;
                    mOtherAlarmHelper.minute = minutes;
                    mOtherAlarmHelper.enabled = mAlarmEnabled;
                    mOtherAlarmHelper.amPm = amPm;

                    Log.i(TAG, "get alarm by setting hour:" + hour + ", minutes:" + minutes + ", amPm:" + amPm
                            + ", enabled:" + mAlarmEnabled + ", dayOfWeek:" + mAlarmTokenizer.getDayOfWeekIndex()
                            + ", week:" + mAlarmTokenizer.getDayOfWeek()
                            + ", otherAlarmHelper:" + mOtherAlarmHelper);
                    // One change dispatch per successful parse, carrying true.
                    dispatchChanged(mAlarmEnabled);
                } catch (Exception e) {
                    // The records are not cleared here and keep whatever was written before the
                    // exception.
                    mAlarmEnabled = false;
                    dispatchError();
                    Log.e(TAG, "get next alarm failed:" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Reached when the prefix made up the whole string.
                mVallalorAlarmHelper.clear();
                mOtherAlarmHelper.clear();

                //Vallalor_Alarm
                mIsVallalorAlarm = isInstalledVallalorAlarm;
                mAlarmEnabled = false;
                dispatchChanged(mAlarmEnabled);
            }
        }
    }

    /**
     * Removing the same instance first means a listener added twice is stored once; the comparison
     * is by identity.
     */
    public void addListener(AlarmListener listener) {
        synchronized (mListeners) {
            cleanUpListenersLocked(listener);
            mListeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(AlarmListener listener) {
        synchronized (mListeners) {
            cleanUpListenersLocked(listener);
        }
    }

    /**
     * The boolean passed is the current enabled state, but the audio callback receives only the
     * mode.
     */
    private void dispatchAudioChanged(AudioMode audioMode) {
        dispatchListeners(DISPATCH_AUDIO_CHANGED, mAlarmEnabled, audioMode);
    }

    private void dispatchChanged(boolean enabled) {
        dispatchListeners(DISPATCH_CHANGED, enabled);
    }

    private void dispatchError() {
        dispatchListeners(DISPATCH_ERROR, false);
    }

    private void dispatchListeners(final int message, final boolean argument) {
        dispatchListeners(message, argument, mAudioMode);
    }

    /**
     * Callbacks are queued rather than called inline, so they run on the UI thread after this lock
     * is released. When the lifecycle monitor reports a current activity, the callback goes
     * through runOnUiThread; otherwise it is wrapped in an AlarmMessage for mMainHandler.
     */
    private void dispatchListeners(final int message, final boolean argument, final AudioMode audioMode) {
        synchronized (mListeners) {
            boolean cleanup = false;
            for (int i = 0; i < mListeners.size(); i++) {
                final AlarmListener listener = mListeners.get(i).get();
                // A collected listener is skipped and marks the list for pruning after the loop.
                if (listener != null) {
                    Activity activity = SApp.getActivityLifecycleMonitor().currentActivity;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message == DISPATCH_ERROR) {
                                    listener.onAlarmError();
                                } else if (message == DISPATCH_CHANGED) {
                                    listener.onAlarmChanged(argument);
                                } else if (message == DISPATCH_AUDIO_CHANGED) {
                                    listener.onAudioModeChanged(audioMode);
                                }
                            }
                        });
                    } else {
                        if (message == DISPATCH_ERROR) {
                            // Message.obtain stores the code as what and the AlarmMessage as obj,
                            // which mMainHandler's handleMessage unpacks.
                            mMainHandler.sendMessage(Message.obtain(mMainHandler, message, new AlarmMessage(listener)));
                        } else if (message == DISPATCH_CHANGED) {
                            mMainHandler.sendMessage(Message.obtain(mMainHandler, message, new AlarmMessage(listener, argument)));
                        } else if (message == DISPATCH_AUDIO_CHANGED) {
                            mMainHandler.sendMessage(Message.obtain(mMainHandler, message, new AlarmMessage(listener, audioMode)));
                        }
                    }
                } else {
                    cleanup = true;
                }
            }
            // Cleared entries are removed after the loop, because removing inside it would shift
            // the indexes being iterated.
            if (cleanup) {
                cleanUpListenersLocked(null);
            }
        }
    }

    /**
     * Walks backward so removals do not skip entries; a null argument removes only cleared
     * references.
     */
    private void cleanUpListenersLocked(AlarmListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            AlarmListener found = mListeners.get(i).get();
            if (found == null || found == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * Synchronized so two callers cannot start two threads; the handler is reused until
     * quitLooperSafely sets it to null.
     */
    private synchronized void ensureHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * Registered with no scheduler handler, so onReceive runs on the main thread.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ALARM_CHANGED);
        intentFilter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        intentFilter.addDataScheme("package");

        mContext.registerReceiver(mBroadcastPackageReceiver, intentFilter);
    }

    private void unregisterPackageReceiver() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastPackageReceiver);
        }
    }

    private void unregisterReceiver() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * True when either PackageUtil check reports the package. It is called on every query, so
     * installs and removals are picked up without caching.
     */
    public static boolean isInstalledVallalorAlarm(Context context) {
        return PackageUtil.isInstalledExtApp(context, ConstantsVallalor.PACKAGE_VALLALOR_ALARM)
               || PackageUtil.isInstalled(context, ConstantsVallalor.PACKAGE_VALLALOR_ALARM);
    }

    /**
     * Both parts are needed: the flag says a Vallalor source was found, and the date comparison
     * says its alarm does not come after the system one.
     */
    public boolean isVallalorAlarm() {
        return mIsVallalorAlarm && mVallalorAlarmHelper.isVallalorAlarm(mOtherAlarmHelper, true);
    }

    private static boolean isXiaoMiDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi");
    }

    public boolean isEnabled() {
        return mAlarmEnabled;
    }

    public AudioMode getAudioMode() {
        return mAudioMode;
    }

    /**
     * Returns an empty string when the chosen record is empty.
     */
    public String getAlarmTime() {
        return mVallalorAlarmHelper.getAlarmTime(mContext, mOtherAlarmHelper);
    }

    /**
     * The handler is created before the receivers are registered because their callbacks post to
     * it. The alarm query runs before the ringer read in the same runnable, and nothing is set up
     * when mAlarmResolver is null.
     */
    public void onResume() {
        if (mAlarmResolver != null) {
            ensureHandler();
            registerReceiver();
            registerPackageReceiver();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    queryAlarmInfo();
                    getAudioSilentMode();
                }
            });
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so each onPause must follow an onResume that registered both receivers.
     */
    public void onPause() {
        unregisterReceiver();
        unregisterPackageReceiver();
        quitLooperSafely();
    }

    /**
     * 当前loop不是主线程的loop时才退出，防止mainLooper被quit掉
     */
    private void quitLooperSafely() {
        if (mHandler != null) {
            if (mHandler.getLooper() != Looper.getMainLooper()) {
                // quitSafely lets messages already due finish before the looper stops; dropping
                // the handler makes the next onResume start a new thread.
                mHandler.getLooper().quitSafely();
                mHandler = null;
            }
        }
    }

    /**
     * Carries a listener and one payload to mMainHandler; only the field matching the message code
     * is set, and the others keep their defaults.
     */
    private static final class AlarmMessage {

        public AlarmListener listener;
        public boolean argument;
        public AudioMode audioMode;

        public AlarmMessage(AlarmListener listener) {
            this.listener = listener;
        }

        public AlarmMessage(AlarmListener listener, boolean argument) {
            this.listener = listener;
            this.argument = argument;
        }

        public AlarmMessage(AlarmListener listener, AudioMode audioMode) {
            this.listener = listener;
            this.audioMode = audioMode;
        }
    }

    /**
     * Used to save alarms as a record.
     */
    private class AlarmHelper {
        /**
         * hour is 0 to 23 on the provider and snooze paths; on the system-string path it is what
         * the tokenizer returns, adjusted by amPm in getDate. dayOfWeek is 0, 0x7f or a Calendar
         * weekday that may exceed 7.
         */
        public int hour = 0;
        public int minute = 0;
        public boolean enabled = false;
        public int dayOfWeek = 0;
        /**
         * Empty in 24-hour mode when set by getAmPm, null in temporary records, and not reset by
         * clear.
         */
        public String amPm;

        public AlarmHelper() {

        }

        public AlarmHelper(int dayOfWeek, int hour, int minute, boolean enabled, String amPm) {
            this.dayOfWeek = dayOfWeek;
            this.hour = hour;
            this.minute = minute;
            this.enabled = enabled;
            this.amPm = amPm;
        }

        /**
         * Uses this record when the outer isVallalorAlarm holds and the other record otherwise,
         * always with the weekday shown.
         */
        public String getAlarmTime(Context context, AlarmHelper alarmHelper) {
            return AlarmController.this.isVallalorAlarm() ? getAlarmTime(context, true) : alarmHelper.getAlarmTime(context, true);
        }

        /**
         * Example in 12-hour mode with English symbols: hour 19, minute 30, amPm "PM" on today
         * gives "07:30 PM". On a later day the short weekday comes first, as in "Thu 07:30 PM". An
         * empty record gives "".
         */
        public String getAlarmTime(Context context, boolean isShowAlarmWeek) {
            String alarmTime = "";
            if (!isEmpty()) {
                // Formatters use the default locale and are created on each call.
                SimpleDateFormat fullFormat24 = new SimpleDateFormat("EE HH:mm");
                SimpleDateFormat fullFormat12 = new SimpleDateFormat("EE hh:mm");
                SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat format12 = new SimpleDateFormat("hh:mm");

                boolean using24BitTime = DateFormat.is24HourFormat(context);
                Date date = getDate(isShowAlarmWeek);
                // 闹钟不在今天时才显示星期
                if (isToday(date)) {
                    if (using24BitTime) {
                        alarmTime = format24.format(date);
                    } else {
                        alarmTime = format12.format(date) + " " + amPm;
                    }
                } else {
                    if (isShowAlarmWeek) {
                        if (using24BitTime) {
                            alarmTime = fullFormat24.format(date);
                        } else {
                            alarmTime = fullFormat12.format(date) + " " + amPm;
                        }
                    } else {
                        if (using24BitTime) {
                            alarmTime = format24.format(date);
                        } else {
                            alarmTime = format12.format(date) + " " + amPm;
                        }
                    }
                }
            }

            return alarmTime;
        }

        /**
         * Null dates throw IllegalArgumentException. Two dates match when era, year and day of
         * year are equal, so the time of day is ignored.
         */
        public boolean isSameDay(Date date1, Date date2) {
            if (date1 == null || date2 == null) {
                throw new IllegalArgumentException("The dates must not be null");
            }
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        }

        public boolean isSameDay(Calendar cal1, Calendar cal2) {
            if (cal1 == null || cal2 == null) {
                throw new IllegalArgumentException("The dates must not be null");
            }
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        }

        /**
         * Compares against the current instant, so the answer changes at midnight.
         */
        public boolean isToday(Date date) {
            return isSameDay(date, Calendar.getInstance().getTime());
        }

        /**
         * Only hour and minute are compared with now; the day is ignored. Example: an alarm at
         * 08:15 gives true at 08:15 and false at 08:14, and an alarm at 23:00 gives false at
         * 09:00.
         */
        public boolean isTomorrow() {
            Calendar currentCalendar = Calendar.getInstance();
            int alarmHour = hour;
            int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            Log.i(TAG, "vallalor alarm time:[hour:" + hour + ", minute:" + minute + "], current time:[hour:"+ currentHour  + ", minute:" + currentCalendar.get(Calendar.MINUTE) + "]");
            // if set the time is in the past, it may means tomorrow.
            // 设置闹钟时间和系统当前时间相等时也算作明天的闹钟
            if (alarmHour < currentHour ||
                    (alarmHour == currentHour && minute <= currentCalendar.get(Calendar.MINUTE))) {
                return true;
            }

            return false;
        }

        /**
         * get soonest date
         */
        public Date getDate(boolean isShowAlarmWeek) {
            // Uses the stored dayOfWeek, so the weekday choice follows the record.
            return getDate(isShowAlarmWeek, dayOfWeek);
        }

        /**
         * For dayOfWeek 0x7f or 0 the day is today or tomorrow, depending on isTomorrow. Any other
         * value goes straight into Calendar.DAY_OF_WEEK. Setting DAY_OF_WEEK keeps the current
         * week, so the result can lie before now. Today+1 on the last day of the week is rolled
         * into the next week by the lenient Calendar. Seconds and milliseconds are left at the
         * current time.
         */
        public Date getDate(boolean isShowAlarmWeek, int dayOfWeek) {
            Calendar vallalorAlarmCalendar = Calendar.getInstance();
            if (isShowAlarmWeek) {
                if (dayOfWeek == 0x7f || dayOfWeek == 0) {
                    Calendar currentCalendar = Calendar.getInstance();
                    // if the alarm time is before now, that the next alarm time may be after one day
                    if (isTomorrow()) {
                        vallalorAlarmCalendar.set(Calendar.DAY_OF_WEEK, currentCalendar.get(Calendar.DAY_OF_WEEK) + 1);
                    } else {
                        vallalorAlarmCalendar.set(Calendar.DAY_OF_WEEK, currentCalendar.get(Calendar.DAY_OF_WEEK));
                    }
                } else {
                    // Values above 7 from getAlarmDayOfWeek are rolled into the following week by
                    // the lenient Calendar, as happens with today + 1.
                    vallalorAlarmCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                }
            }

            // An hour below 12 with a PM marker is shifted to 24-hour form: hour 7 with the PM
            // symbol gives 19. Hour 12 with the AM symbol gives 0. Any other hour of 12 or more is kept as is.
            int currentHour = hour;
            if (!TextUtils.isEmpty(amPm)) {
                // setAmPm also sets Calendar.AM_PM, but HOUR_OF_DAY is set afterwards and takes
                // precedence in the calendar's field resolution.
                int amPmValue = setAmPm(vallalorAlarmCalendar);
                if (amPmValue == Calendar.PM && currentHour < 12) {
                    currentHour = hour + 12;
                } else if (amPmValue == Calendar.AM && currentHour == 12) {
                    currentHour = 0;
                }
            } else {
                if (!DateFormat.is24HourFormat(mContext)) {

                }
            }
            vallalorAlarmCalendar.set(Calendar.HOUR_OF_DAY, currentHour);
            vallalorAlarmCalendar.set(Calendar.MINUTE, minute);
            return vallalorAlarmCalendar.getTime();
        }

        /**
         * Index 0 of the locale's symbols equals Calendar.AM and index 1 equals Calendar.PM. A
         * marker that matches neither yields 0, which is treated as AM.
         */
        private int setAmPm(Calendar calendar) {
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] amPmStrings = dfs.getAmPmStrings();
            int v = 0;
            for (int i = 0; i < amPmStrings.length; i++) {
                if (TextUtils.equals(amPm, amPmStrings[i])) {
                    v = i;
                    break;
                }
            }

            calendar.set(Calendar.AM_PM, v);
            return v;
        }

        /**
         * A disabled record with any nonzero hour, minute or day still counts as present and is
         * formatted.
         */
        public boolean isEmpty() {
            return !enabled
                    && (hour == 0 && minute == 0 && dayOfWeek == 0);
        }

        /**
         * amPm is left untouched.
         */
        public void clear() {
            hour = 0;
            minute = 0;
            enabled = false;
            dayOfWeek = 0;
        }

        @Override
        public String toString() {
            return "AlarmHelper{" +
                    "hour=" + hour +
                    ", minute=" + minute +
                    ", enabled=" + enabled +
                    ", dayOfWeek=" + dayOfWeek +
                    ", amPm=" + amPm +
                    '}';
        }

        /**
         * 获取am和pm
         */
        private String getAmPm(int hour) {
            // Example in 12-hour mode: hour 0 gives symbol index 0 and hour 12 gives index 1. In
            // 24-hour mode the result is empty, which getDate skips.
            String amPm = "";
            boolean using12HourTime = !DateFormat.is24HourFormat(mContext);
            if (using12HourTime) {
                String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
                if (hour >= 12) {
                    amPm = amPmStrings[1];
                } else {
                    amPm = amPmStrings[0];
                }
            }
            return amPm;
        }

        /**
         * Returns false when this record is disabled and the other enabled, or when both are
         * enabled and this date is later. Example: this at 08:00 and the other at 07:00 on the
         * same day give a positive difference, so the result is false. An empty other record, or
         * any other combination, gives true.
         */
        private boolean isVallalorAlarm(AlarmHelper alarm, boolean isShowAlarmWeek) {
            boolean isVallalorAlarm = true;
            Log.i("AlarmControll", " emoria:"+ this.toString() + ", alarm:" + alarm.toString() + ", getDate(isShowAlarmWeek).getTime():" + getDate(isShowAlarmWeek).getTime() + ", alarm getDate:" + alarm.getDate(isShowAlarmWeek).getTime());
            if (alarm == null || alarm.isEmpty()) {
                isVallalorAlarm = true;
            } else {
                if (!enabled && alarm.enabled) {
                    isVallalorAlarm = false;
                } else if (enabled && alarm.enabled) {
                    // Equal times keep this record, since only a strictly positive difference
                    // switches to the other.
                    if (getDate(isShowAlarmWeek).getTime() - alarm.getDate(isShowAlarmWeek).getTime() > 0) {
                        isVallalorAlarm = false;
                    }
                }
            }
            return isVallalorAlarm;
        }


        private String getAlarmTime(Context context, Date date) {
            SimpleDateFormat fullFormat24 = new SimpleDateFormat("EE HH:mm");
            SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat format12 = new SimpleDateFormat("hh:mm aa");

            boolean using12HourTime = !DateFormat.is24HourFormat(context);

            String alarmTime = "";
            if (isToday(date)) {
                if (using12HourTime) {
                    alarmTime = format12.format(date);
                } else {
                    alarmTime = format24.format(date);
                }
            } else {
                alarmTime = fullFormat24.format(date);
            }
            return alarmTime;
        }
    }

    /**
     * Callbacks arrive on an activity's UI thread or on mMainHandler's looper.
     */
    public interface AlarmListener {
        /**
         * querying the alarm failed
         */
        void onAlarmError();

        /**
         * alarm status changed
         */
        void onAlarmChanged(boolean enabled);

        /**
         * current phone audio mode changed.
         */
        void onAudioModeChanged(AudioMode audioMode);
    }

    /**
     * Reads the snooze state stored under PREFERENCES in the given context's SharedPreferences.
     */
    private static class Alarms {

        static final String ALARM_ALERT_ACTION = "com.vallalor.deskclock.ALARM_ALERT";

        private static final String ALARM_DISABLE = "com.vallalor.deskclock.DISABLE_ALARM";

        static final String PREFERENCES = "AlarmClock";
        static final String PREF_SNOOZE_ID = "snooze_id";
        static final String PREF_SNOOZE_TIME = "snooze_time";
        static final String CLASS_NAME = "com.vallalor.deskclock.AlarmReceiver";

        private static final String DM12 = "E h:mm aa";
        private static final String DM24 = "E k:mm";

        /**
         * A null calendar gives an empty string; the pattern follows the 24-hour setting.
         */
        public static String formatDayAndTime(Context context, Calendar c) {
            String format = get24HourMode(context) ? DM24 : DM12;
            return (c == null) ? "" : (String)DateFormat.format(format, c);
        }

        static boolean get24HourMode(Context context) {
            return DateFormat.is24HourFormat(context);
        }

        /**
         * Returns -1 when no snooze time is stored.
         */
        static long getEmpSnoozeAlertTime(Context context) {
            SharedPreferences prefs =
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            return prefs.getLong(PREF_SNOOZE_TIME, -1);
        }

        /**
         * Empty string when no snooze time is stored.
         */
        static String getEmpSnoozeAlertFormatStr(Context context) {
            long time = getEmpSnoozeAlertTime(context);
            String str = "";
            if (time != -1) {
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(time);
                str = Alarms.formatDayAndTime(context, alarmCalendar);
                if (str == null) {
                    str = "";
                }
            }
            return str;
        }
    }

}
