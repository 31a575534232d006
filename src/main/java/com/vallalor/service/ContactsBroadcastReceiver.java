/*
 * Handles three broadcasts: boot completion is only logged, a copy request starts ContactService,
 * and a missed-call check marks matching call log entries as seen. The missed-call check needs
 * READ_CALL_LOG and runs on its own thread. On that thread it queries new missed calls, collects
 * the ids whose number matches the extra, cancels the missed-call notification once, and then sets
 * each matched entry's new flag to 0.
 */
package com.vallalor.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.utils.MmsUtils;

import java.util.ArrayList;

public class ContactsBroadcastReceiver extends BroadcastReceiver {
	
	public static final String ACTION_COPY_SIM_CONTACTS = "com.vallalor.contacts.COPY_SIM_CONTACTS";

	public  static final String ACTION_CHECK_MISS_CALL="com.vallalor.contacts.CHECK_MISS_CALL";
	
	private static final String action_boot="android.intent.action.BOOT_COMPLETED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(action_boot)){
			
			Log.d("CoverService","boot, start service!");
			
		} else if (intent.getAction().equals(ACTION_CHECK_MISS_CALL)) {
			checkMissCall(context,intent);
			
		}else if(intent.getAction().equals(ACTION_COPY_SIM_CONTACTS)){
		    Intent startIntent=new Intent(context,ContactService.class);
	        // Only starts the service. ContactService then registers its own receiver for this
	        // action, and that receiver does the copying.
	        context.startService(startIntent);
		}
	}

	/**
	 * Does nothing without READ_CALL_LOG. The query and updates run off the caller's thread, and
	 * any failure, including a null number, is logged and ends the thread.
	 */
	private void checkMissCall(Context context, Intent intent) {
		final String number = intent.getStringExtra("number");

		if (checkReadCallLogPermission(context)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					
					Cursor c = null;
					try {
						String str = "new =? and type = ?";
						ArrayList<String> idList = new ArrayList<String>();

						String[] callProjesction = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER };
						c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
								callProjesction, str, new String[] { "1", CallLog.Calls.MISSED_TYPE + ""}, CallLog.Calls.DEFAULT_SORT_ORDER);
						if (c != null && c.getCount() > 0) {
							while (c.moveToNext()) {

								String callNumer = c.getString(1);
								// An exact match always counts. A suffix match counts only if both
								// numbers exceed 7 characters: "+15550123456" matches
								// "5550123456", but "012345" does not match "12345".
								if(callNumer.equals(number)||(callNumer.endsWith(number)||number.endsWith(callNumer))&&callNumer.length()>7&&number.length()>7){
									idList.add(c.getString(0));
								}
							}
						}

						if (idList.size() > 0) {
							// Called once, and only when at least one entry matched, before the
							// entries are updated.
							removeMissedCallNotifications(context);
							for (int i = 0; i < idList.size(); i++) {
								String idString = idList.get(i);
								ContentValues values = new ContentValues();
								// Clears the new flag one entry at a time by _id, so the same
								// calls are not picked up again.
								values.put("new", 0);
								Log.e("tag", "======>update:"
										+ CallLog.Calls.CONTENT_URI.toString());
								context.getContentResolver().update(
										CallLog.Calls.CONTENT_URI, values, "_id=?",
										new String[] { idString });
							}

						}

					} catch (Exception e) {
						Log.e("tag", "checkMissCall failed: " + e);
						return;
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 删除未接来电提示条
	 */
	public void removeMissedCallNotifications(Context context) {
		MmsUtils.cancelMissedCallsNotification(context);
	}
	
	/**
	 * check read call logs permission 
	 */
	private boolean checkReadCallLogPermission(Context context) {
		return UtilFunctions.isPermissionGranted(context, android.Manifest.permission.READ_CALL_LOG);
	}
	
}
