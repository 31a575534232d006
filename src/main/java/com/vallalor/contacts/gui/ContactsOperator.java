/*
 * Shows a progress popup while contacts are deleted in bulk or copied from the SIM card, and
 * reports when either job ends. Deletion runs in an AsyncTask that broadcasts its progress with
 * REFRESH_DELETE_PROGRESS. The receiver registered in the constructor turns those broadcasts, and
 * "sim_copy_progress" ones, into showDeleteMessage calls and listener callbacks. The SIM import
 * thread reads the icc adn provider, merges each entry into the phone contacts by name and number,
 * and posts progress through mHandle. destoryContactsOperator must be called to unregister the
 * receiver, and onStart/onStop pass lifecycle on to the popup.
 */
package com.vallalor.contacts.gui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.contacts.extended.Favorites;
import com.vallalor.common.contacts.extended.RawContactModel;
import com.vallalor.common.util.Log;
import com.vallalor.contacts.R;

import java.util.ArrayList;

public class ContactsOperator {
	private static final String TAG = "ContactsOperator";
	/**
	 * These values serve both as Handler message codes and as the type argument of
	 * showDeleteMessage; deleting and copying share one popup.
	 */
	private static final int UPDATE_COPYING_START = 0;  // to show the "importing..." message
	private static final int UPDATE_DELETEING = 1;  // to show the "deleting..." message
	private static final int FINISHED_DELETE = 2;  // to dismiss the popup after deleting
	private static final int UPDATE_COPYING = 3; // to show the copy progress message
	private static final int FINISHED_COPY = 4; // to dismiss the popup after copying
	
	/**
	 * Listeners fire once progress reaches its total, from either the Handler or the broadcast
	 * receiver.
	 */
	private onDeleteFinishedListener mDeleteFinishedListener;
	private onCopyFinishedListener mCopyFinishedListener;
	public void setOnDeleteFinishedListener(onDeleteFinishedListener listener){
        mDeleteFinishedListener = listener;
    }
	public void setOnCopyFinishedListener(onCopyFinishedListener listener){
        mCopyFinishedListener = listener;
    }
    public interface onDeleteFinishedListener{
        public void onDeleteFinshed();
    }
    public interface onCopyFinishedListener{
        public void onCopyFinshed();
    }
    /**
     * Account type prefixes; phone rows whose account type starts with either are ignored when
     * matching a SIM name.
     */
    public static final String ACCOUNT_NAME_SIM = "SIM";
    public static final String ACCOUNT_NAME_USIM = "USIM";
    

	private Context mContext;
	/**
	 * Built with no Looper argument, so it binds to the constructing thread's looper; the import
	 * thread's messages update the popup on that thread.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			
            switch (msg.what) {
            // Delete messages carry a zero-based index, so one is added for display: arg1=0,
            // arg2=5 shows 1/5.
            case UPDATE_DELETEING:
            	int currentIndex = msg.arg1;
            	int total = msg.arg2;
            	
            	showDeleteMessage(UPDATE_DELETEING, currentIndex + 1, total);
                break;
            case FINISHED_DELETE:            
            	if (mEmpPopupDelete != null && mEmpPopupDelete.isShowing()) {
            		mEmpPopupDelete.dismiss();
            	} 
            	if(mDeleteFinishedListener != null){
            		mDeleteFinishedListener.onDeleteFinshed();
            	}
            	break;
            // The import loop already counts from one, so the index is shown unchanged.
            case UPDATE_COPYING:
            	int currentcopyIndex = msg.arg1;
            	int total_copy = msg.arg2;
            	showDeleteMessage(UPDATE_COPYING, currentcopyIndex, total_copy);
                break;
            case FINISHED_COPY: 
            	
            	if (mEmpPopupDelete != null && mEmpPopupDelete.isShowing()) {
            		mEmpPopupDelete.dismiss();
            	}  
            	if(mCopyFinishedListener != null){
            		mCopyFinishedListener.onCopyFinshed();
            	}
            	
            	// interrupt the mThread
            	if (mThread != null && mThread.isAlive()) {
            		mThread.interrupt();
            	}
            	break;
            }
		}		
	};
	
	private EmpPopupDelete mEmpPopupDelete;
	
	/**
	 * Registers for both progress actions; the receiver stays registered until
	 * destoryContactsOperator runs.
	 */
	public ContactsOperator(Context context) {
		
	    mContext = context;

        mEmpPopupDelete = null;

	    IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("sim_copy_progress");
		intentFilter.addAction(REFRESH_DELETE_PROGRESS);

		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Android throws IllegalArgumentException if this runs a second time, because the receiver is
	 * then no longer registered.
	 */
	public void destoryContactsOperator() {
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	 /**
	  * Show the delete or copy progress popup
	  */
	 public void showDeleteMessage(int type, int current, int total) {
		String showString = null;
		if (type==UPDATE_DELETEING) {
			showString = mContext.getString(R.string.cm_string_delete_progress) + "\n" 
				+ String.valueOf(current)+ "/" + String.valueOf(total); 
		}
		else if (type==UPDATE_COPYING) {
			showString = mContext.getString(R.string.cm_string_import_sim_contacts) + "\n" 
				+ String.valueOf(current)+ "/" + String.valueOf(total); 
		}
		else if (type==UPDATE_COPYING_START) {
			showString = mContext.getString(R.string.cm_string_importing);
		}
		
		final String showStringFinal = showString;
		Log.d(TAG, "showDeleteMessage:"+showStringFinal);
		// The popup is built once, with no icon and no buttons, so it acts only as a status
		// display; later calls just replace its text.
		if (mEmpPopupDelete == null) {
       		mEmpPopupDelete = new EmpPopupDelete(mContext);
       		mEmpPopupDelete.setTxtInfo(showStringFinal);
       		mEmpPopupDelete.showPopupIcon(false);
       		mEmpPopupDelete.getDeleteYesButton().setVisibility(View.GONE);
       		mEmpPopupDelete.getDeleteNoButton().setVisibility(View.GONE);
       		mEmpPopupDelete.show();
       	}
   		else {
   			mEmpPopupDelete.setTxtInfo(showStringFinal);
   			mEmpPopupDelete.show();
   		}
		
		if (current == total) {
			mHandle.postDelayed(new Runnable() {
				public void run() {
					if (mEmpPopupDelete != null && mEmpPopupDelete.isShowing()) {
                		mEmpPopupDelete.dismiss();
                	} 
				}
			}, 50);
		}
	}
	
	 /**
	  * delete contacts with the deleteList
	  */
	 public void deleteSelectedContactList(final ArrayList<Long> deleteList) {
         // The total is captured before the task starts, so every progress broadcast reports the
         // same denominator.
         final int totalNum = deleteList.size();
         // Deletes run off the main thread, one id at a time. For three ids the popup shows 0/3,
         // 1/3 and 2/3, and onPostExecute sends 3/3, which closes it and calls the delete
         // listener. An empty list sends 0/0, which counts as finished at once.
         new AsyncTask<Integer, Integer, Integer>() {
     		@Override
     		protected Integer doInBackground(Integer... params) {
     			int currentIndex = 0;
     			for (Long deleteId : deleteList) {
     				// Progress is published before each delete, so the count shown is the number
     				// already removed.
     				publishProgress(currentIndex);
     				ContactModel.deleteContact(mContext, deleteId, false);
     				currentIndex ++;
     			}
     			return currentIndex;
     		}
     		
     		@Override
     		protected void onProgressUpdate(Integer... values) {
     	         showUpdate(values[0].intValue());
     		}
     		
     		protected void showUpdate(int index) {
     				deleteProgressUpdate(mContext, totalNum, index);
     		}
     		
     		@Override
     		protected void onPostExecute(Integer result) {
     	         showUpdate(result);
     	         // Sent once, after all deletes are done.
     	         Favorites.sendObservingBroadcast(mContext);
     		}
     	}.execute();
		
	}
	/**
	 * Progress goes out as a broadcast handled by mBroadcastReceiver. The extra keys match the
	 * copy broadcast, so the receiver reads both actions the same way.
	 */
	private void deleteProgressUpdate(Context context, int totalNum, int currentIndex) {
		Intent intent = new Intent(REFRESH_DELETE_PROGRESS);
	    intent.putExtra("total_sim_contacts", totalNum);
	    intent.putExtra("current_copy_index", currentIndex);
		context.sendBroadcast(intent);
    }

	 /**
	  * Asks another component, by broadcast, to copy the SIM contacts; the receiver here listens
	  * for "sim_copy_progress" carrying the same extras.
	  */
	 public void startImportService() {
		 Intent intent = new Intent("com.vallalor.contacts.COPY_SIM_CONTACTS");
		 mContext.sendBroadcast(intent);
     }
	 
	 private Thread mThread;
	 @SuppressLint("NewApi")
	 private void startImport() {
		 if (mThread == null) {
			 mThread = new Thread(new Runnable() {
		     	public void run() {
		     		Cursor cursor = null;
		     		try {
		     			Uri uri = Uri.parse("content://icc/adn");
		     			cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		     			if(cursor.getCount() > 0){
		     				int simTotalContacts = cursor.getCount();
		     				
		     				int currentCopyIndext = 0;
		     				while(cursor.moveToNext()){   
		     					currentCopyIndext++;
		     					
		     			         String name = cursor.getString(cursor.getColumnIndex("name"));
		     			         String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
		     			         // checkTheNameIsExist sets this flag only when a name matches, so
		     			         // it is reset first; otherwise a previous row's result would
		     			         // decide this row.
		     			         isNumberTheSame = false;
		     			         if(!name.equals("") && !phoneNumber.equals("")){
		     			        	
		     			        	// This call must come first: it sets currentRawContactId and
		     			        	// isNumberTheSame, which the branches below depend on.
		     			        	boolean isSameName = checkTheNameIsExist(name, phoneNumber);
		     		        		if(!isSameName){
		     		        			insertContacts(name, phoneNumber);
		     		        		}else if(isSameName && !isNumberTheSame){
		     		        			insertNewNumberToContacts(phoneNumber);
		     		        		}
		     			         }
		     			        
		     			         
		     			         // Every row is reported, skipped ones included, so the count
		     			         // reaches the total: four SIM rows give 1/4 through 4/4.
		     			         Message msg = new Message();
		     			         msg.what = UPDATE_COPYING;
		     			         msg.arg1 = currentCopyIndext;
		     					 msg.arg2 = simTotalContacts;
		     					 mHandle.sendMessage(msg);
		     					 
		     					 // The last row also posts a finish message and a notification
		     					 // whose tap starts the activity for that action.
		     					 if(currentCopyIndext == simTotalContacts){
		     							Message msg_finished = new Message();
		     			         		msg_finished.what = FINISHED_COPY;
		     			         		mHandle.sendMessage(msg_finished);
		     			         		
		     			         		//showcopyNoti
		     			         		String tabactionstring = "com.vallalor.contacts.ContactsPeopleDetailsActivity";
		     			         		Intent mBackIntent = new Intent(tabactionstring);   
		     			        	  	PendingIntent contextIntent = PendingIntent.getActivity(  
		     			         		mContext, 0, mBackIntent, 0);
		     			         		NotificationCompat.Builder builder = new NotificationCompat.Builder( mContext );
		     			         		builder.setWhen(System.currentTimeMillis());
		     			         		builder.setAutoCancel(true);
		     			         		builder.setContentTitle(mContext.getString(R.string.cm_string_copy_successful));
		     			         		builder.setContentText(mContext.getString(R.string.cm_string_copy_successful));
		     			         		builder.setSmallIcon(R.drawable.ic_launcher);
		     			         		builder.setContentIntent(contextIntent);
		     			         		noti = builder.build();
		     			         		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		     			         		// With a fixed tag and id, a later import replaces this
		     			         		// notification instead of adding another.
		     			         		manager.notify("com.vallalor.contacts", NOTIFICATION_ID, noti);
		     			         	}
		     			     }
		     		        Message msg = new Message();
	     			        msg.what = FINISHED_COPY;
	     					mHandle.sendMessage(msg);
		     			    
		     			    
		     			}
		     		} catch(Exception e){
		     			Log.d(TAG, "import: " + e);
		     			mHandle.sendEmptyMessage(FINISHED_COPY);
		     			
		     		} finally{
		     			if(cursor != null)
		     				cursor.close();
		     		}
		     	}
		     });
	   }
	   mThread.start();
   }

	 protected void createContactEntry(String name, String number) {
		 RawContactModel.createRawContact(mContext, name, number);
		 
	 }
	 
	
	 /**
	  * State shared by the import steps: checkTheNameIsExist writes it and
	  * insertNewNumberToContacts reads it.
	  */
	 private String currentRawContactId = "";
	private boolean isNumberTheSame = false;
	/**
	 * Looks up phone rows whose display name equals the trimmed name, in sort_key order, and skips
	 * rows from SIM or USIM accounts. The first other row wins: its raw contact id is stored and
	 * its number compared. Exceptions are ignored and give false.
	 */
	private boolean checkTheNameIsExist(String name, String number) {
		 boolean isExist = false;
	     Cursor cursor = null;
	     try {
	    	 ContentResolver resolver = mContext.getContentResolver();
	    	 Uri uri = Uri.parse("content://com.android.contacts/data/phones");
	    	 cursor = resolver.query(uri, raw_contact_id_projection, "display_name =? ", new String[] { name.trim() }, "sort_key");
	    	 
	    	 if (cursor != null && cursor.getCount() > 0) {
	    		while(cursor.moveToNext()){
	    			// Columns are read by position in raw_contact_id_projection: 3 is account_type
	    			// and 0 is raw_contact_id.
	    			String accountType = cursor.getString(3);
	    			if(accountType != null && (accountType.startsWith(ACCOUNT_NAME_SIM) || 
	    					accountType.startsWith(ACCOUNT_NAME_USIM))){
	    				continue;
	    			}
	    			isExist = true;
	    			currentRawContactId = cursor.getString(0);
	    			isNumberTheSame = checkTheNumberIsTheSame(currentRawContactId, number);
	    			break;
	    		}
	    		
	    	 }
	     } catch(Exception e){
	    	 
	     } finally{
	    	 if(cursor != null)
	    		 cursor.close();
	     }
	     Log.i("tag", "name:"+name+"  isExist:"+isExist);
	     return isExist;
	}

	/**
	 * True if that raw contact has a phone row whose data1 or data4 matches; data4 is the phone
	 * contract's normalized number.
	 */
	private boolean checkTheNumberIsTheSame(String raw_contact_id, String number) {
		boolean isSame = false;
		Cursor cursor = null;
		try {
	    	 ContentResolver resolver = mContext.getContentResolver();
	    	 Uri uri = Uri.parse("content://com.android.contacts/data/phones");
	    	 
	    	 cursor = resolver.query(uri, raw_contact_id_projection, "raw_contact_id =? AND ( data1 =? or data4=?)", 
	    			 new String[] { raw_contact_id, number, number}, "sort_key");
	    	 
	    	 if (cursor != null && cursor.getCount() > 0) {
	    		 if(cursor.moveToNext()){
	    			 isSame = true;
	    		 }
	    	 }
	     } catch(Exception e){
	    	 
	     } finally{
	    	 if(cursor != null)
	    		 cursor.close();
	     }
		 
	     return isSame;
	}

	/**
	 * Adds a phone data row to the contact last matched by name; data2 = 2 is the phone contract's
	 * mobile type.
	 */
	private void insertNewNumberToContacts(String number) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", currentRawContactId);
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", number);
		values.put("data2", 2);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	private void insertContacts(String name, String phoneNumber) {
		RawContactModel.createRawContact(mContext, name, phoneNumber);
	}

	public static final String REFRESH_DELETE_PROGRESS = "com.vallalor.contacts.deleting";
	private Notification noti;
	private NotificationManager manager;
	int NOTIFICATION_ID = 2;
	/**
	 * Column order matters, because checkTheNameIsExist reads indexes 0 and 3.
	 */
	public String[] raw_contact_id_projection = {
            "raw_contact_id", "data1", "sort_key", "account_type"};
	
	/**
	 * Receives the copy and delete progress broadcasts
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("sim_copy_progress")) {
				
				// Missing extras default to -1 for both values, and -1 == -1 then counts as
				// finished.
				int curIndex = intent.getIntExtra("current_copy_index", -1);
				int total = intent.getIntExtra("total_sim_contacts", -1);
				
				showDeleteMessage(UPDATE_COPYING, curIndex, total);
				
				// The receiver reports completion too, so a finished job is not missed if it was
				// reported only by broadcast.
				if(curIndex == total && mCopyFinishedListener != null){
					mCopyFinishedListener.onCopyFinshed();
				}
				
			}else if(action.equals(REFRESH_DELETE_PROGRESS)){
				int curIndex = intent.getIntExtra("current_copy_index", -1);
				int total = intent.getIntExtra("total_sim_contacts", -1);
				
				showDeleteMessage(UPDATE_DELETEING, curIndex, total);
				
				if(curIndex == total && mDeleteFinishedListener != null){
					mDeleteFinishedListener.onDeleteFinshed();
				}
				
			}
		}
	};

	/**
	 * Lifecycle calls are forwarded only once the popup has been created.
	 */
	public void onStart() {
		if(mEmpPopupDelete != null)
        	mEmpPopupDelete.onStart();
	}

	public void onStop() {
		if(mEmpPopupDelete != null)
        	mEmpPopupDelete.onStop();
	}
}
