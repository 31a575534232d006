package com.vallalor.common.settings.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * alarm as well as timer helpers
 */
public final class AlarmTimerUtil {

	/**
	 * Schedule an alarm in wall clock time that wakes up the device.
	 */
	public static void setRtcWakeUpAlarmTimer(Context context, Intent intent, long atTimeMillis) {
		// RTC types take an absolute wall-clock time in the System.currentTimeMillis() base.
		setAlarmTimer(context, intent, AlarmManager.RTC_WAKEUP, atTimeMillis);
	}

	/**
	 * Schedule an alarm in wall clock time that does not wake up the device.
	 */
	public static void setRtcAlarmTimer(Context context, Intent intent, long atTimeMillis) {
		setAlarmTimer(context, intent, AlarmManager.RTC, atTimeMillis);
	}

	/**
	 * Schedule an alarm in elapsed realtime that wakes up the device.
	 * 
	 */
	public static void setElapsedRealtimeWakeUpAlarmTimer(Context context, Intent intent, long atTimeMillis) {
		// ELAPSED types take a time in the SystemClock.elapsedRealtime() base, which counts since
		// boot and ignores clock changes.
		setAlarmTimer(context, intent, AlarmManager.ELAPSED_REALTIME_WAKEUP, atTimeMillis);
	}

	/**
	 * Schedule an alarm in elapsed realtime that does not wake up the device.
	 * 
	 */
	public static void setElapsedRealtimeAlarmTimer(Context context, Intent intent, long atTimeMillis) {
		setAlarmTimer(context, intent, AlarmManager.ELAPSED_REALTIME, atTimeMillis);
	}

	/**
	 * cancel an alarm
	 */
	public static void cancelAlarmTimer(Context context, Intent intent) {
		// The intent must match the scheduled one by Intent.filterEquals (action, data, type,
		// component, categories). Extras are not compared.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This rebuilds the same PendingIntent as setAlarmTimer, with request code 0, so that
		// cancel finds the one registered there.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(sender);
	}

	/**
	 * set alarm timer by distinct API version see system android.os.Build class
	 * 
	 * @param context
	 * @param intent
	 * @param type
	 *            alarm alarm type
	 * @param atTimeMillis
	 *            an trigger time
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static void setAlarmTimer(Context context, Intent intent, int type, long atTimeMillis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// From M, only setExactAndAllowWhileIdle still fires during Doze. From KitKat, plain set
		// is inexact and may be batched, so setExact is used.
		if (isM()) {
			am.setExactAndAllowWhileIdle(type, atTimeMillis, sender);
		} else if (isKitkat()) {
			am.setExact(type, atTimeMillis, sender);
		} else {
			am.set(type, atTimeMillis, sender);
		}
	}


	/**
	 * whether the api is kitkat
	 */
	public static boolean isKitkat() {
		// True for KitKat and every later level, not only KitKat.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * whether the api is M
	 */
	public static boolean isM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

}
