/*
 * Lists one raw contact's phone numbers so the user can pick one with the directional and Enter
 * keys while the cover is closed. onCreate reads the numbers from the contacts data provider,
 * sorts them, preselects the first and hands the list to the adapter. It also starts
 * text-to-speech and broadcasts pause commands to music and FM transmitter services. Enter returns
 * the chosen number to the caller; a receiver closes the screen once MmsUtils reports the cover
 * open.
 */
package com.vallalor.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.contacts.EmpTTS;
import com.vallalor.control.CoverOptionAdapter;
import com.vallalor.control.CoverOptionBean;
import com.vallalor.utils.MmsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VallalorCoverOptionActivity extends ActivityWithoutStatusAndNavigationBar {
    /**
     * Index of the highlighted row. It starts at 0 to match the item that querySingleDetail
     * preselects.
     */
    private int mCoverOptionPosition = 0;
    private CoverOptionAdapter mCoverOptionAdapter;
    private ListView list_contact_opstion_emp357;
    private ArrayList<CoverOptionBean> mOptionList = new ArrayList<CoverOptionBean>();
    private TextView cm_footer_right;
    private TextView cm_footer_left;
    private TextView cm_name;
    public static final String ACTION_TOMUSICSERVICE_POWERDOWN = "com.android.music.musicservicecommand.pause";
    public static final String ACTION_TOATVSERVICE_POWERDOWN = "com.mediatek.app.mtv.ACTION_REQUEST_SHUTDOWN";
    private EmpTTS mEmpTTS;
    public static final String ACTION_TOFMTXSERVICE_POWERDOWN = "com.mediatek.FMTransmitter.FMTransmitterService.ACTION_TOFMTXSERVICE_POWERDOWN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_option_layout);
        cm_name = (TextView) findViewById(R.id.cm_name);
        list_contact_opstion_emp357 = (ListView) findViewById(R.id.list_contact_opstion_emp357);
        cm_footer_right = (TextView) findViewById(R.id.right_foot_emp357);
        cm_footer_left = (TextView) findViewById(R.id.left_foot_emp357);
        mCoverOptionAdapter = new CoverOptionAdapter(VallalorCoverOptionActivity.this, true);
        
        long mRawContactId = getIntent().getLongExtra("raw_contact_id", 0l);
        if(mRawContactId != 0){
        	// Without a raw_contact_id extra the id is 0 and the query is skipped, so the adapter
        	// gets the initial empty list.
        	querySingleDetail(mRawContactId);
        }
     // set title name
		cm_name.setText(getIntent().getStringExtra("name"));
		// Must come after the query, because querySingleDetail replaces mOptionList with a new
		// list, and an earlier call would leave the adapter holding the old empty one.
		mCoverOptionAdapter.setmOptionList(mOptionList);

		cm_footer_right.setText(R.string.cm_back);
		String leftText = getIntent().getStringExtra("left_text");
		if (leftText != null) {
		    cm_footer_left.setText(leftText);
		}
		list_contact_opstion_emp357.setAdapter(mCoverOptionAdapter);
        // The receiver handed over here is the one unregistered in onDestroy.
        MmsUtils.changeScreenSize(this, mBroadcastReceiver);
        openTTS();
        sendBroadcastToStopOtherAPP();
    }

    private void sendBroadcastToStopOtherAPP() {
    //stop music
    Intent intentToMusic = new Intent(
            ACTION_TOMUSICSERVICE_POWERDOWN);
    sendBroadcast(intentToMusic);
    //stop FMTx
    Intent intentToFMTx = new Intent(ACTION_TOFMTXSERVICE_POWERDOWN);
    sendBroadcast(intentToFMTx);
    //send a pause command to music players
    Intent intentFM = new Intent("com.android.music.musicservicecommand");
    intentFM.putExtra("command", "pause");
    sendBroadcast(intentFM);
}

      private void openTTS() {
        mEmpTTS = new EmpTTS(getApplicationContext());
        mEmpTTS.runTTS();
    }
    private void stopTTS() {
        if (mEmpTTS != null)
            mEmpTTS.onDestoryTTS();
    }
    
    public void querySingleDetail(long mRawContactId) {
        // Builds a fresh list on each call, so entries from an earlier query are dropped.
        mOptionList = new ArrayList<CoverOptionBean>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver()
                    .query(Uri.parse("content://com.android.contacts/data/"),
                            VallalorSingleDetails.contactProjection,
                            "raw_contact_id=? ",
                            new String[] {
                                    String.valueOf(mRawContactId)
                            }, "sort_key");
            if (cursor != null) {
                while(cursor.moveToNext()){
                    // Columns are read by position from contactProjection: 1 as the MIME type, 2
                    // as the number and 3 as the phone type. Only phone rows are kept.
                    if (cursor.getString(1).equals("vnd.android.cursor.item/phone_v2")) {
                        // Phone types 0 (custom) and 1 (home) become HOME_NUMBER, and 2, 3 and 4
                        // (mobile, work, work fax) become MOBILE_NUMBER. Any other type is
                        // skipped.
                        if (cursor.getInt(3) == 1 || cursor.getInt(3) == 0) {
                            CoverOptionBean mAddBean = new CoverOptionBean(cursor.getString(2));
                            mAddBean.setType(CoverOptionBean.HOME_NUMBER);
                            mOptionList.add(mAddBean);
                        }else if (cursor.getInt(3) == 2 || cursor.getInt(3) == 3 || cursor.getInt(3) == 4) {
                            CoverOptionBean mAddBean = new CoverOptionBean(cursor.getString(2));
                            mAddBean.setType(CoverOptionBean.MOBILE_NUMBER);
                            mOptionList.add(mAddBean);
                        }
                    }
                }
            }
            // With no phone rows this throws and the catch swallows it, leaving an empty list.
            Collections.sort(mOptionList, comparator);
            mOptionList.get(0).setmSelected(true);
        } catch (Exception e) {
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DEL:
                    if (MmsUtils.isCover) {
                        finish();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (MmsUtils.isCover) {
                        // Stops at the first row, so repeated UP presses keep the position at 0.
                        if (mCoverOptionPosition > 0) {
                            mCoverOptionPosition--;
                        }
                        changeColor();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (MmsUtils.isCover) {
                        // Stops at the last row. With an empty list, size() - 1 is -1, so DOWN
                        // never moves and the position stays 0.
                        if (mCoverOptionPosition < mOptionList.size() - 1) {
                            mCoverOptionPosition++;
                        }
                        changeColor();
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // Enter does nothing when there are no numbers, so get() is never called on an
                    // empty list.
                    if (MmsUtils.isCover && !mOptionList.isEmpty()) {
                        makeAction(mOptionList.get(mCoverOptionPosition).getmOption());
                    }
                    break;
                default:
                    break;

            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void changeColor() {
        // Walks the adapter's list, which is the same list object as mOptionList once onCreate has
        // set it, so its indexes line up with mCoverOptionPosition.
        for (int i = 0; i < mCoverOptionAdapter.getmOptionList().size(); i++) {
            if (i == mCoverOptionPosition) {
                mCoverOptionAdapter.getmOptionList().get(i).setmSelected(true);
            } else {
                mCoverOptionAdapter.getmOptionList().get(i).setmSelected(false);
            }
        }
        mCoverOptionAdapter.notifyDataSetChanged();
        // Scrolls the list so the highlighted row stays visible.
        list_contact_opstion_emp357.setSelection(mCoverOptionPosition);
    }
    private void makeAction(String phoneNum) {
    	Intent intent = new Intent();
    	intent.putExtra("number", phoneNum);
    	// The caller receives the chosen number under the "number" extra.
    	setResult(RESULT_OK, intent);
        finish();
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent mIntent) {
            MmsUtils.isSmallScreen(mIntent);
            // When MmsUtils.isCover reads false, the picker closes without setting a result.
            if (MmsUtils.isCover == false) {
                finish();
            }
        }
    };
    Comparator<CoverOptionBean> comparator = new Comparator<CoverOptionBean>() {
        
        @Override
        public int compare(CoverOptionBean c1, CoverOptionBean c2) {
            // Two mobile numbers are compared only over the shorter one's length. For example,
            // "12345" against "123" compares "123" with "123" and returns 0, so they tie.
            if(c1.getType() == CoverOptionBean.MOBILE_NUMBER && c2.getType() == CoverOptionBean.MOBILE_NUMBER){
                if(c1.getmOption().length() > c2.getmOption().length()){
                    return c1.getmOption().substring(0,c2.getmOption().length()).compareTo(c2.getmOption());
                }else if(c1.getmOption().length() < c2.getmOption().length()){
                    return c1.getmOption().compareTo(c2.getmOption().substring(0,c1.getmOption().length()));
                }else{
                    return c1.getmOption().compareTo(c2.getmOption());
                }
            } else{
                // Any other pair is ordered by type difference, so two home numbers tie.
                // Collections.sort is stable, so tied entries keep the query's sort_key order.
                return c1.getType() - c2.getType(); 
            }
        }
    };
    
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Releases the text-to-speech engine started in openTTS.
        stopTTS();
    }
    
    public void onBackPressed() {
        finish();
    }
}
