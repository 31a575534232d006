/*
 * Copies contacts from SIM cards into the phone's contacts database as a background service and
 * reports progress by broadcast. onCreate registers Receiver and prepares mCopyRunnable; each
 * ACTION_COPY_SIM_CONTACTS broadcast arms a 2-second SIM-ready timer and runs the copy on a new
 * thread. The copy reads the SIM ADN provider, either one URI per selected subscription or the
 * single default URI. For each row it either creates a new contact or adds the number to a
 * matching contact. checkTheNameIsExist must run before insertNewNumberToContacts, because it
 * leaves the target raw contact in the shared mCurrentRawContactId and isNumberTheSame fields.
 */
package com.vallalor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.android.contacts.common.vcard.NotificationImportExportListener;
import com.vallalor.common.contacts.ContactsQuery;
import com.vallalor.common.contacts.extended.RawContactModel;
import com.vallalor.common.dualsim.SimInfo;
import com.vallalor.common.util.Log;
import com.vallalor.contacts.R;

import java.util.ArrayList;

public class ContactService extends Service {

	private static final int NOTIFICATION_ID = 2;

	private final static String ACCOUNT_NAME_SIM = "SIM";
	private final static String ACCOUNT_NAME_USIM = "USIM";
	/**
	 * Column order matters: checkTheNameIsExist reads index 0 as the raw contact id and index 3 as
	 * the account type.
	 */
	public final String[] RAW_CONTACT_PROJECTION = { Data.RAW_CONTACT_ID, Data.DATA1, Data.SORT_KEY_PRIMARY, "account_type" };
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Receiver mReceiver;
	private ArrayList<SimInfo> mSelectSimInfoList;
	/**
	 * Written as a side effect by checkTheNameIsExist and getNameAndPhotoAccNumber, and read by
	 * insertNewNumberToContacts. It is only meaningful right after a lookup that found a name.
	 */
	private String mCurrentRawContactId = "";
    /**
     * Progress counters sent with every progress broadcast. The index is 1-based after the first
     * row and runs up to the total.
     */
    private int mSimTotalContacts = 0;
    private int mCurrentCopyIndex = 0;
    /**
     * Set by the name lookups when the matched raw contact already holds the number. The copy
     * loops reset it before each row.
     */
    private boolean isNumberTheSame=false;
    private static final String TAG=ContactService.class.getSimpleName();
    /**
     * Cleared by mRunnable when the 2-second timer fires before the SIM query returns;
     * startSimreadTimer sets it back to true.
     */
    private boolean mSimReday=true;


    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver must be registered here, because copies start only from the broadcast and
        // never from onStartCommand.
        registerReceiver();
        startPoolingExec();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	/**
	 * Only builds the copy job; Receiver runs it on a new thread for each broadcast. The body
	 * holds the service's monitor, so overlapping copies run one after another.
	 */
	protected void startPoolingExec() {
		mCopyRunnable = new Runnable() {
			@Override
			public void run() {
			    synchronized (ContactService.this) {
			        // A non-empty list from the broadcast selects per-subscription copying; null
			        // or empty falls back to the default ADN URI.
			        if(mSelectSimInfoList != null && mSelectSimInfoList.size()>0){
			            processMultiSim();
			        }else{
			            processSingleSim();
			        }
			    }
			}
		};
	}

    private void processMultiSim() {
        // The total is counted first with a separate query per SIM, so every progress broadcast
        // carries the final total.
        mSimTotalContacts=getTotalSimContacts();
        if(mSimTotalContacts>0){
            mCurrentCopyIndex = 0;
            // The SIM answered, so the not-ready timer is cancelled. Unlike the single-SIM path,
            // mSimReday is not checked here.
            removeTimer();
            boolean copyFailed = false;
            for(SimInfo simInfo:mSelectSimInfoList){
                Cursor cursor = null;
                try {
                    final Uri SIM_URI=Uri.parse("content://icc/adn/subId/"+simInfo.getSubId());
                    cursor = getContentResolver().query(SIM_URI, null, null, null, null);
                    int N = cursor != null ? cursor.getCount() : 0;
                    if (cursor != null && N > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < N; i++) {
                            mCurrentCopyIndex++;
                            cursor.moveToPosition(i);
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
                            boolean isSameName=false;
                            // Reset per row, because the lookup only sets it when a name is found.
                            isNumberTheSame = false;
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber)) {
                                // True only for a contact with this display name that has a phone
                                // row outside SIM/USIM accounts. A name with no phone row counts
                                // as absent and gets a new contact.
                                isSameName= checkTheNameIsExist(name, phoneNumber);
                                if (!isSameName) {
                                    insertContacts(name, phoneNumber);
                                } else {
                                    // Name found but number missing: the number is added to the
                                    // matched raw contact. When both match, the row is skipped.
                                    if (isSameName && !isNumberTheSame) {
                                        // 插入新的号码给联系人
                                        insertNewNumberToContacts(phoneNumber);
                                    } 
                                }
                            }
                            
                            // Sent for every row, including skipped or blank ones, so the index
                            // reaches the total. For example, SIMs with 3 and 2 entries report 1
                            // to 5.
                            sendCopyProgressBroadcast();
                        }
                    }
                } catch (Exception e) {
                    // An error on one SIM does not stop the remaining SIMs, but it suppresses the
                    // success notification.
                    copyFailed = true;
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if(mCurrentCopyIndex>0 && !copyFailed){
                sendNotification();
            }
        }else{
            // Also reached when every SIM query failed or returned nothing, since each failure
            // adds zero to the count.
            sendSimEmptyBroadcast();
        }
    }
	
    /**
     * Sums the row counts of each selected subscription's ADN table. A null cursor, an empty
     * cursor or a failed query contributes 0.
     */
    private int getTotalSimContacts(){
        int count=0;
        for(SimInfo simInfo:mSelectSimInfoList){
            Cursor cursor = null;
            try {
                final Uri SIM_URI=Uri.parse("content://icc/adn/subId/"+simInfo.getSubId());
                cursor = getContentResolver().query(SIM_URI, null, null, null, null);
                if(cursor!=null && cursor.moveToFirst()){
                    count+=cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor!=null){
                    cursor.close();
                    cursor=null;
                }
            }
        }
        return count;
    }

    /**
     * Copies from the default ADN URI. The copy runs only if the query returns rows before the
     * ready timer has fired.
     */
    private void processSingleSim() {
        Cursor cursor = null;
        try {
            Uri SIM_URI = Uri.parse("content://icc/adn");
            cursor = getContentResolver().query(SIM_URI, null, null, null, null);
            boolean isSameName = false;
            if (cursor != null) {
                // The query returned, so the timer is cancelled. If it already fired, mSimReday is
                // false and the copy below is skipped.
                removeTimer();
                if (cursor.getCount() > 0&& mSimReday) {
                    mSimTotalContacts = cursor.getCount();
                    mCurrentCopyIndex = 0;
                    while (cursor.moveToNext()) {
                        mCurrentCopyIndex++;
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
                        Log.i(TAG, "id:" + id + ", name:" + name + ", phone number:" + phoneNumber);
                        isNumberTheSame = false;
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber)) {
                            isSameName = checkTheNameIsExist(name, phoneNumber);
                            if (!isSameName) {
                                insertContacts(name, phoneNumber);
                            } else {
                                if (isSameName && !isNumberTheSame) {
                                    insertNewNumberToContacts(phoneNumber);
                                } 
                            }
                        }
                        sendCopyProgressBroadcast();
                        // The notification fires on the last row. With 4 SIM rows, that is when
                        // the index reaches 4.
                        if (mCurrentCopyIndex == mSimTotalContacts) {
                            sendNotification();
                        }
                    }
                } else if(cursor.getCount() == 0){
                    sendSimEmptyBroadcast();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "query sim contacts failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. The intent itself
        // is ignored.
        return START_STICKY;
    }
	
    private void insertContacts(String name, String phoneNumber) {
        RawContactModel.createRawContact(getApplicationContext(), name, phoneNumber);
    }

    protected void makeItForeground() {
        // The empty title is overwritten by the later setContentTitle call, since the builder
        // keeps the last value set.
        Notification.Builder builder = new Notification.Builder(getBaseContext())
                .setContentTitle("")
                .setSmallIcon(com.vallalor.common.R.drawable.ic_launcher)
                .setContentTitle(getBaseContext().getString(R.string.app_name_contacts))
                .setContentText(getBaseContext().getString(R.string.cm_string_start_copying));
        mNotification = builder.build();
        // Uses NOTIFICATION_ID 2, the same id sendNotification posts under a tag; tag plus id
        // identify a notification, so the two stay separate.
        startForeground(NOTIFICATION_ID, mNotification);
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate so it does not outlive the service.
        unregisterReceiver();
        stopForeground(true);
        stopSelf();
    }

    /**
     * 判断联系人名字是否存在
     * 
     * @param contactValue
     * @param number
     */
    public boolean getNameAndPhotoAccNumber(String contactValue, String number) {
        boolean isExist = false;
        // Looks the name up through ContactsQuery.FILTER_URI with the trimmed, URI-encoded name.
        // The filter may return partial matches, so rows are compared exactly below.
        Uri lookupUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(contactValue.trim()));
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(lookupUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String displayname = cursor.getString(cursor.getColumnIndex("display_name"));
                    // Only an exact match on the trimmed name counts; the first such row sets the
                    // shared raw contact id and number flag.
                    if (displayname.equals(contactValue.trim())) {
                        isExist = true;
                        mCurrentRawContactId = cursor.getString(cursor.getColumnIndex("name_raw_contact_id"));
                        isNumberTheSame = checkTheNumberIsTheSame(mCurrentRawContactId, number);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get phone name failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i("tag", "name:" + contactValue + "  isExist:" + isExist);
        return isExist;
    }

    /**
     * 判断联系人名字是否存在
     * 
     * @param contactValue
     * @param number
     */
    private boolean checkTheNameIsExist(String contactValue, String number) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // Phone data rows whose display name equals the trimmed name, sorted by primary sort
            // key so the first acceptable row is deterministic.
            cursor = getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), RAW_CONTACT_PROJECTION,
                    Data.DISPLAY_NAME + " =? ", new String[] { contactValue.trim()}, Data.SORT_KEY_PRIMARY);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Rows from accounts whose type starts with SIM or USIM are skipped, so copied
                    // SIM entries never match themselves. A null type becomes "null" and is
                    // accepted.
                    if (!String.valueOf(cursor.getString(3)).startsWith(ACCOUNT_NAME_SIM) && !String.valueOf(cursor.getString(3)).startsWith(ACCOUNT_NAME_USIM)) {
                        isExist = true;
                        mCurrentRawContactId = cursor.getString(0);
                        isNumberTheSame = checkTheNumberIsTheSame(mCurrentRawContactId, number);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "query contacts phone data failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "name:" + contactValue + "  isExist:" + isExist);
        return isExist;
    }

    /**
     * 判断联系人号码是否存在
     * 
     * @param raw_contact_id
     * @param number
     * @return
     */
    private boolean checkTheNumberIsTheSame(String raw_contact_id, String number) {
        boolean isSame = false;
        Cursor cursor = null;
        try {
            // Matches the number against DATA1, the stored number, or DATA4, which phone rows use
            // for the normalized number, within one raw contact.
            cursor = getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), RAW_CONTACT_PROJECTION,
                    Data.RAW_CONTACT_ID + " =? AND ( " + Data.DATA1 + " =? or " + Data.DATA4 + "=?)",
                    new String[] { raw_contact_id, number, number }, Data.SORT_KEY_PRIMARY);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    isSame = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "query contacts phone data failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSame;
    }

    /**
     * 添加新号码
     */
    private void insertNewNumberToContacts(String contactNumber) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // mCurrentRawContactId must already be set by a successful name lookup; the number is
        // stored as a mobile phone row.
        values.put(Phone.RAW_CONTACT_ID, mCurrentRawContactId);
        values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, contactNumber);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * 取消SIM卡读取超时定时器
     */
    private void removeTimer() {
        // Runs on the copy thread; removing the callback from the main-thread handler stops
        // mRunnable from firing later.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * 启动SIM卡读取超时定时器
     */
    private void startSimreadTimer() {
        mSimReday=true;
        // If no query result arrives within 2000 ms, mRunnable marks the SIM as not ready and
        // broadcasts that.
        mHandler.postDelayed(mRunnable, 2000);
    }

    /**
     * 发送通知消息
     */
    private void sendNotification() {
        // setting the notification, so that the UI can be started
        Intent mBackIntent = new Intent("com.vallalor.contacts.ContactsPeopleDetailsActivity");
        // FLAG_IMMUTABLE keeps the tap intent unchanged by anything that later fills it in.
        PendingIntent contextIntent = PendingIntent.getActivity(getBaseContext(), 0, mBackIntent, PendingIntent.FLAG_IMMUTABLE);
        final int iconId = com.vallalor.common.R.drawable.ic_launcher;
        Notification.Builder builder = NotificationImportExportListener.getBaseBuilder(getBaseContext(), "CONTACTS_CHANNEL_ID00",
                "CONTACTS_CHANNEL_NAME00");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentTitle("");
        builder.setSmallIcon(iconId);
        builder.setContentIntent(contextIntent);
        builder.setContentTitle(getBaseContext().getString(R.string.cm_string_copy_successful));
        builder.setContentText(getBaseContext().getString(R.string.cm_string_copy_successful));
        mNotification = builder.build();
        // Posted under a tag with id 2, so it does not replace the untagged foreground
        // notification from makeItForeground.
        mNotificationManager.notify("com.vallalor.contacts", NOTIFICATION_ID, mNotification);
    }

    /**
     * 发送复制联系人广播
     */
    private void sendCopyProgressBroadcast() {
        // Receivers read the total and current index from the TOTAL_SIM_CONTACTS and
        // CURRENT_COPY_INDEXT extras.
        Intent intent = new Intent(REFRESH_SIM_COPY_PROGRESS);
        intent.putExtra(TOTAL_SIM_CONTACTS, mSimTotalContacts);
        intent.putExtra(CURRENT_COPY_INDEXT, mCurrentCopyIndex);
        getApplicationContext().sendBroadcast(intent);
    }
    
    /**
     * 发送SIM卡未准备就绪广播
     */
    private void sendSimNotReadyBroadcast() {
        Intent intent = new Intent(ContactService.SIMCARDNOTREADY);
        getApplicationContext().sendBroadcast(intent);
    }
    
    /**
     * 发送SIM卡为空广播
     */
    private void sendSimEmptyBroadcast() {
        Intent intent = new Intent(ContactService.SIMCARDEMPTY);
        getApplicationContext().sendBroadcast(intent);
    }

    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new Receiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vallalor.contacts.COPY_SIM_CONTACTS");
        registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Created during service construction, so it is bound to the main thread's looper, where the
     * timer runs.
     */
    private Handler mHandler = new Handler();

    private Runnable mCopyRunnable = null;

    /**
     * Timer body: when it fires before removeTimer, processSingleSim skips the copy and listeners
     * get SIMCARDNOTREADY.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            mSimReday=false;
            sendSimNotReadyBroadcast();
        }
    };

    public static final String ACTION_COPY_SIM_CONTACTS = "com.vallalor.contacts.COPY_SIM_CONTACTS";
    public static final String REFRESH_SIM_COPY_PROGRESS = "sim_copy_progress";
    public static final String REFRESH_CONTACTS_COPY_PROGRESS = "phonebook_sim_copy_progress";
    public static final String TOTAL_SIM_CONTACTS = "total_sim_contacts";
    public static final String CURRENT_COPY_INDEXT = "current_copy_index";
    
    
    private static final String SIMCARDNOTREADY = "simCardNotReady";
    private static final String SIMCARDEMPTY = "simCradEmpty";

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so getAction() is non-null here.
            if (intent.getAction().equals(ACTION_COPY_SIM_CONTACTS)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Without extras the previous selection, or null, stays in place, and null
                    // leads to the single-SIM path.
                    mSelectSimInfoList = bundle.getParcelableArrayList("select_sim_list");
                }
                if (mCopyRunnable != null) {
                    synchronized (mCopyRunnable) {
                        // The timer is armed before the thread starts, so removeTimer in the copy
                        // can always cancel it.
                        startSimreadTimer();
                        new Thread(mCopyRunnable).start();
                    }
                }
            }
        }
    }
}
