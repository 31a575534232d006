/*
 * A started service that rewrites custom-typed contact events into birthdays when
 * Utils.fixDateFormat changes their start date. It acts only on the fix-job action with a true
 * EXTRA_BDEVENTS_NEEDFIX extra: it clears a system-settings flag, then runs FixBirthdayDatesAsync
 * to query event rows and apply one batch update. The task hands its result back through
 * taskFinished on the main thread. taskFinished writes the flag as 1 on success, broadcasts the
 * same action with EXTRA_BDEVENTS_FIXDONE, and stops the service.
 */
package com.vallalor.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.Settings;

import com.vallalor.common.contacts.Utils;
import com.vallalor.common.util.Log;

import java.util.ArrayList;

public class BirthdayDatesFix extends Service implements IBirthdayDatesFix {

	private static final String TAG = BirthdayDatesFix.class.getSimpleName();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A sticky restart can deliver a null intent; it is then treated as having no action, so
		// no work starts.
		String _action	= (intent != null) ? intent.getAction() : null;
		
		Log.d(TAG, "starting BirthdayDatesFix");
		if (_action != null && _action.compareTo("com.vallalor.broadcast.EMPCONTACTS_BDEVENTS_FIXJOB") == 0){
			
			Bundle data = intent.getExtras();
			// A missing or false extra starts no task, and stopSelf is only reached from
			// taskFinished, so the service then keeps running.
			if ((null != data) && data.containsKey("EXTRA_BDEVENTS_NEEDFIX")) {

				boolean needfix	= intent.getBooleanExtra("EXTRA_BDEVENTS_NEEDFIX", false);
				if (needfix) {
					
					//	kill the flag at system db
					Settings.System.putInt(getContentResolver(), "VallalorContacts_BDEvents_FixJob", 0);
					
					// The flag stays 0 from here until taskFinished writes 1, so a failed or
					// interrupted run leaves it cleared.
					FixBirthdayDatesAsync _fixasync = new FixBirthdayDatesAsync();
					// doInBackground reads the arguments by position: index 0 as the
					// IBirthdayDatesFix listener and index 1 as the TaskIDs value, so this order
					// must be kept.
					_fixasync.execute(BirthdayDatesFix.this, TaskIDs.FixBirthdayDatesAsync);
					
					Log.d(TAG, "started BirthdayDatesFix");
				}
			}			
		}

		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		
		// Removing the app's task starts the service again with an intent that has no action, so
		// the restart does no fix work.
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		startService(restartServiceIntent);
		
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	enum TaskIDs {
		FixBirthdayDatesAsync,
	}

	/**
	 * An inner class, so getContentResolver and other calls go to the enclosing service.
	 */
	class FixBirthdayDatesAsync extends AsyncTask<Object, Void, Boolean> {

		private TaskIDs mTaskId;
		private IBirthdayDatesFix mListener;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			boolean result	= false;
			
			mListener = (IBirthdayDatesFix) params[0];
			mTaskId	= (TaskIDs) params[1];

			ContentResolver cr = getContentResolver();
			
			//	query
			Cursor datacursor = cr.query(Data.CONTENT_URI, null, 
					Data.MIMETYPE + "=?", new String[] { Event.CONTENT_ITEM_TYPE }, null);			
			// A null cursor skips all work and leaves the result false.
			if(datacursor !=null)
			{
				ArrayList<ContentProviderOperation> batchlist = new ArrayList<ContentProviderOperation>();					
				if(datacursor.moveToFirst()){
					do
					{
						int eventtype = datacursor.getInt(datacursor.getColumnIndex(Event.TYPE));
						// custom-typed events are rewritten as birthdays with a fixed date format
						if(eventtype == Event.TYPE_CUSTOM)
						{
							String startdate	=datacursor.getString(datacursor.getColumnIndex(Event.START_DATE));
							String fixeddate = Utils.fixDateFormat(startdate);
							// Rows whose date is already in the fixed format get no operation, so
							// a repeated run finds nothing to change.
							if (fixeddate.compareTo(startdate) != 0){
								
								long id	= datacursor.getLong(datacursor.getColumnIndex(Data._ID));
								long rawcontactid	= datacursor.getLong(datacursor.getColumnIndex(Data.RAW_CONTACT_ID));
								// The update targets the row by both its data id and its raw
								// contact id, and also changes its type to birthday.
								batchlist.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).
									withValue(Event.START_DATE, fixeddate).
									withValue(Event.TYPE, Event.TYPE_BIRTHDAY).
								withSelection(Data._ID + "=? AND " + Data.RAW_CONTACT_ID + "=?", 
										new String[] { String.valueOf(id), String.valueOf(rawcontactid) }).build());								
							}
						}					
					}while(datacursor.moveToNext());
				}
				datacursor.close();

				//	batch update
				if (batchlist.size() > 0) {
					try {
						// All collected updates go to the contacts provider in one applyBatch
						// call; either exception leaves the result false.
						cr.applyBatch(ContactsContract.AUTHORITY, batchlist);
						result	= true;
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}
				else{
					// The result is true when no row needed rewriting or the batch applied. A run
					// whose batch threw returns false.
					result	= true;
				}
			}
							
			return result;
		}

		@Override
		protected void onPostExecute(Boolean taskresult) {
			// Runs on the main thread, so taskFinished can touch settings and send broadcasts.
			if (null != mListener)
				mListener.taskFinished(mTaskId, taskresult);
		}
	}	

	@Override
	public void taskFinished(TaskIDs taskid, Object taskresult) {
		
		Intent intent = new Intent();
		intent.setAction("com.vallalor.broadcast.EMPCONTACTS_BDEVENTS_FIXJOB");
		
		switch (taskid) {
		case FixBirthdayDatesAsync: {
			
			// FIXDONE is true whenever the task returned a Boolean, even false; only the flag
			// write depends on its value.
			if ((null != taskresult) && (taskresult instanceof Boolean)) {
				Boolean result	= (Boolean)taskresult;
				if (true == result.booleanValue())
				{
					//	make flag at system db
					Settings.System.putInt(getContentResolver(), "VallalorContacts_BDEvents_FixJob", 1);
				}
				
				intent.putExtra("EXTRA_BDEVENTS_FIXDONE", true);
			}
			else{
				intent.putExtra("EXTRA_BDEVENTS_FIXDONE", false);
			}
		}
			break;
			
		default:
			break;
		}
		
		// The broadcast is sent for every task id, and the service then stops itself.
		sendBroadcast(intent);
		
		stopSelf();
	}	
}
