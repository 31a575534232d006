/*
 * Shows the call log entries for one contact, whose display name and phone numbers arrive as
 * intent extras. In onStart, a CursorLoader queries the whole call log. onLoadFinished then keeps
 * only the rows whose number matches one of the listed numbers, hands them to the list adapter,
 * and shows a delete-all footer only when something matched. Confirming the delete popup passes
 * the distinct matched numbers to MmsUtils.deleteCallHistory and empties the list. A call log
 * content observer is registered in onStart and removed in onStop, and a cover-mode broadcast
 * receiver can close the screen.
 */
package com.vallalor.contacts;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.util.Log;
import com.vallalor.control.CallHistoryListAdapter;
import com.vallalor.model.HistoryBean;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.util.ArrayList;

@SuppressLint("NewApi") public class SingleCallHistory extends ActivityWithoutStatusAndNavigationBar {
    private ButtonVallalor mBtnEmp_back_history;

    private TextView mTev_name_history, mNoCallHistory;

    private ListView mLiv_callHistory_List;
    private View footView_historyList;
    private Intent mIntent;
    private ButtonVallalor mBtnEmp_deleteHistory_historyList;
    private ButtonVallalor mBtn_yes_popDelete, mBtn_no_popDelete;
    /**
     * Holds the numbers from the "number_list" extra. When that extra is absent this is null, so
     * onCreateLoader builds no loader and the empty view is shown instead.
     */
    private ArrayList<String> mNumberList;
    private EmpPopupDelete cmEmpPopDelete_historyList;
    /**
     * Replaced rather than mutated on each load: first with every call log row, then with the
     * filtered subset that the adapter and the delete popup both read.
     */
    private ArrayList<HistoryBean> mHistoryList;
    private CallHistoryListAdapter mCallHistoryAdapter;
    /**
     * Starts true, so a cover-on broadcast before any cover-off one does not close the screen. The
     * first cover-off broadcast sets it to false, and a later cover-on broadcast then finishes the
     * activity.
     */
    private boolean mPriorCoverMode = true;
    private ContentResolver mContentResolver;
    private String mCountryCode;
    private LoaderManager mloLoaderManager;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // The static MmsUtils.isCover flag is read right after this call, which receives the
            // broadcast intent.
            MmsUtils.isSmallScreen(mIntent);
            if (!MmsUtils.isCover) {
                mPriorCoverMode = MmsUtils.isCover;
            }
            if (MmsUtils.isCover && !mPriorCoverMode) {
                Intent intent = new Intent(
                        "com.vallalor.broadcast.CLOSE_CONTACTS");
                // Announces the close with a broadcast before this activity finishes itself.
                sendBroadcast(intent);
                SingleCallHistory.this.finish();
            }
        }
    };

    private HomeReceiver receiverHome = new HomeReceiver();

    private IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private String mName;
    /**
     * Has no message handling of its own; it only gives the content observer a thread on which to
     * deliver onChange.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private ContentObserver ContactsDateOberserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reloads only when selfChange is true. Because loader 0 already exists after onStart,
            // initLoader reuses it instead of starting a new query.
            if (selfChange) {
                mloLoaderManager.initLoader(0, null,
                        EmproriaLoaderCallHistory);
            }
        }
    };
    /**
     * Columns are looked up by name with getColumnIndex in onLoadFinished, so their order here
     * does not matter.
     */
    private String[] projection = new String[] {
            CallLog.Calls.DATE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls._ID,
            CallLog.Calls.DURATION
    };
    /**
     * Queries the entire call log with no selection, in CallLog's default sort order. Matching
     * against the contact's numbers happens in memory after the load.
     */
    @SuppressLint("NewApi") private LoaderManager.LoaderCallbacks<Cursor> EmproriaLoaderCallHistory = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loaderObj = null;
            // Without a number list there is nothing to match, so no loader is created. The
            // adapter gets an empty list and the empty view takes over.
            if(mNumberList != null){
                loaderObj = new CursorLoader(SingleCallHistory.this,
                        CallLog.Calls.CONTENT_URI,
                        projection,
                        null,
                        null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
            }else {
                mHistoryList = new ArrayList<HistoryBean>();
                mCallHistoryAdapter.setmList(mHistoryList);
                mCallHistoryAdapter.notifyDataSetChanged();
                mLiv_callHistory_List.setEmptyView(mNoCallHistory);
                Log.e("tag","set empty view");
            }
            return loaderObj;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor mCursor) {
            // An exception while reading rows or matching abandons this load, so the adapter keeps
            // whatever list it showed before.
            try {
                if (mCursor != null) {
                    mHistoryList = new ArrayList<HistoryBean>();
                    int count = mCursor.getCount();
                    mCursor.moveToFirst();
                    int startTransfer = 0;
                    // Each row is reached with moveToPosition, so the earlier moveToFirst only
                    // positions the cursor and does not affect the loop.
                    for (startTransfer = 0; startTransfer < count; startTransfer++) {
                        mCursor.moveToPosition(startTransfer);
                        long date = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
                        
                        String number = mCursor.getString(mCursor.getColumnIndex(
                                CallLog.Calls.NUMBER));
                        
                        int type = mCursor.getInt(mCursor.getColumnIndex(
                                CallLog.Calls.TYPE));
                        
                        String name = mCursor.getString(mCursor.getColumnIndex(
                                CallLog.Calls.CACHED_NAME));
                        
                        int id = mCursor.getInt(mCursor.getColumnIndex(
                                CallLog.Calls._ID));
                        
                        // Duration is read as a string and passed to the bean as text.
                        String duration = mCursor.getString(mCursor.getColumnIndex(
                                CallLog.Calls.DURATION));
                        HistoryBean historyBean = new HistoryBean();
                        historyBean.setId(id);
                        historyBean.setType(type);
                        historyBean.setDate(date);
                        historyBean.setNumber(number);
                        // A null duration leaves the bean's time at "0".
                        if (duration != null) {
                        historyBean.setTime(duration);
                        }
                        mHistoryList.add(historyBean);
                    }

                    count = mHistoryList.size();
                    ArrayList<HistoryBean> list1 = new ArrayList<HistoryBean>();
                    // The outer loop runs over the call log rows, so the filtered list keeps the
                    // cursor's sort order.
                    for (startTransfer = 0; startTransfer < count; startTransfer++) {
                        HistoryBean bean = mHistoryList.get(startTransfer);
                        for (String number : mNumberList) {
                            // Match the number with and without the country prefix, or by a long common suffix
                            String number1 = number.replaceAll(" ", "");
                            // Builds the other form of the listed number. With country code "43",
                            // "+43 660 1234567" becomes "+436601234567" and its alternative
                            // "6601234567". A number without the prefix, such as "06601234567",
                            // gets "+4306601234567".
                            String number2 = number1.startsWith("+" + mCountryCode) ? number1.substring(("+" + mCountryCode).length(), number1.length())
                                    : "+" + mCountryCode + number1;
                            // Matches on either form exactly, or, when both strings are longer
                            // than 6 characters, when one ends with the other. So "6601234567"
                            // matches "+436601234567". A bean matching several listed numbers is
                            // added only once.
                            if (bean.getNumber().equals(number1) || bean.getNumber().equals(number2) || (bean.getNumber().length() > 6 && number1.length() > 6
                                    && (bean.getNumber().endsWith(number1) || number1.endsWith(bean.getNumber())))) {
                                list1.add(bean);
                                break;
                            }
                        }
                    }
                    mHistoryList = list1;
                    if (mHistoryList.size() > 0) {
                        // Checking the footer count keeps repeated loads from adding the footer
                        // more than once.
                        if (mLiv_callHistory_List.getFooterViewsCount() == 0) {
                            footView_historyList.setVisibility(View.VISIBLE);
                            mLiv_callHistory_List.addFooterView(footView_historyList);
                        }
                    } else {
                        // With no matches the delete-all footer is removed, so the user cannot
                        // delete an empty history.
                        if (mLiv_callHistory_List.getFooterViewsCount() != 0) {
                            mLiv_callHistory_List.removeFooterView(footView_historyList);
                        }
                    }
                    mCallHistoryAdapter.setmList(mHistoryList);
                    mCallHistoryAdapter.notifyDataSetChanged();
                    // The adapter is attached only once, after the footer step. Later reloads
                    // therefore do not reset the list, and the footer is in place before the
                    // adapter is first set, as older ListView versions require.
                    if (mLiv_callHistory_List.getAdapter() != mCallHistoryAdapter) {
                        mLiv_callHistory_List.setAdapter(mCallHistoryAdapter);
                    }
                    mLiv_callHistory_List.setEmptyView(mNoCallHistory);
                }
            } catch (Exception e) {
                // Ignored; the cursor is owned and closed by the loader
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country code must be known before the loader runs in onStart, because matching
        // depends on it.
        mCountryCode = MmsUtils.GetCountryZipCode(this);
        // Has to run before the layout is built, since initWidgetHistory reads mName and
        // mNumberList.
        GetIntent();
        setLayoutSingleHistory();
        // Listen for system dialogs being closed (home key, recent apps)
        registerReceiver(receiverHome, filterHome);
        MmsUtils.changeScreenSize(this, mBroadcastReceiver);
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiverHome);
        ScreenManager.getScreenManager().popActivity(this);
    }

    private void GetIntent() {
        mIntent = getIntent();
        mName = mIntent.getStringExtra("name");
        mNumberList = mIntent
                .getStringArrayListExtra("number_list");
        Log.e("tag", "numberList" + mNumberList);
    }

    private void setLayoutSingleHistory() {
        setContentView(R.layout.call_history_layout);
        initWidgetHistory();
    }

    private void initWidgetHistory() {
        mBtnEmp_back_history = (ButtonVallalor) findViewById(R.id.call_history_head_back);
        mTev_name_history = (TextView) findViewById(R.id.head2line_bottom_tev);
        mNoCallHistory = (TextView) findViewById(R.id.no_call_history_text);

        mBtnEmp_back_history.setOnClickListener(new OnClickBackListener());

        mCallHistoryAdapter = new CallHistoryListAdapter(this);
        mLiv_callHistory_List = (ListView) findViewById(R.id.call_history_list);
        mLiv_callHistory_List.setItemsCanFocus(true);
        // The footer is inflated once and reused: onLoadFinished adds or removes this same view as
        // the matches change.
        footView_historyList = LayoutInflater.from(this).inflate(
                R.layout.call_history_option, null);
        mBtnEmp_deleteHistory_historyList = (ButtonVallalor) footView_historyList
                .findViewById(R.id.btn_delete_all);
        mBtnEmp_deleteHistory_historyList.setText(R.string.cm_string_delete_all);
        mBtnEmp_deleteHistory_historyList
                .setOnClickListener(new OnClickDeleteListener());

        mLiv_callHistory_List.setOnItemSelectedListener(new ItemSelectListener());
        mLiv_callHistory_List.setOnItemClickListener(new OnItemClickListener());
        // Hidden at first; setEmptyView in the loader callbacks decides its visibility once a
        // result arrives.
        mNoCallHistory.setVisibility(View.GONE);

        // The header shows the contact name, otherwise the first listed number, otherwise the
        // unknown-number string. The number case is kept on one line and marked selected.
        if (mName != null) {
            mTev_name_history.setText(mName);
        } else {
            mTev_name_history.setSingleLine(true);
            mTev_name_history.setSelected(true);
            if (mNumberList != null && !mNumberList.isEmpty() && mNumberList.get(0) != null) {
                mTev_name_history.setText(mNumberList.get(0));
            } else {
                mTev_name_history.setText(R.string.mms_string_unknow_number);
            }
        }
    }

    @SuppressLint("NewApi") @Override
    protected void onStart() {
        super.onStart();
        mContentResolver = getContentResolver();
        // Passing true also reports changes to URIs below the call log URI.
        mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, ContactsDateOberserver);
        mloLoaderManager = getLoaderManager();
        // Runs on every start, so after a restart the existing loader is reused rather than
        // recreated.
        mloLoaderManager.initLoader(0, null, EmproriaLoaderCallHistory);
        // Forwards the lifecycle to the popup only if delete-all has created one.
        if (cmEmpPopDelete_historyList != null) {
            cmEmpPopDelete_historyList.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (cmEmpPopDelete_historyList != null) {
            cmEmpPopDelete_historyList.onStop();
        }
        super.onStop();
        // Guarded because the resolver is first assigned in onStart.
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(ContactsDateOberserver);
        }
    }


    /**
     * Builds a new popup on each delete-all click, anchored on the call_history view, and routes
     * both of its buttons to OnClickPopListener.
     */
    private void initPopDeleteHistory() {
        cmEmpPopDelete_historyList = new EmpPopupDelete(this);
        cmEmpPopDelete_historyList.showDialog(findViewById(R.id.call_history));
        cmEmpPopDelete_historyList.setTxtInfo(getString(R.string.cm_string_delete_call_history));
        mBtn_yes_popDelete = cmEmpPopDelete_historyList
                .getDeleteYesButton();
        mBtn_no_popDelete = cmEmpPopDelete_historyList
                .getDeleteNoButton();

        mBtn_yes_popDelete.setOnClickListener(new OnClickPopListener());
        mBtn_no_popDelete.setOnClickListener(new OnClickPopListener());
    }

    class OnClickPopListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cm_popup_btn_yes) {
                // Collects each distinct number from the current matches. For bean numbers A, B, A
                // the list is [A, B]. The size()==0 branch gives the same result as the contains
                // check.
                ArrayList<String> mList= new ArrayList<String>();
                for(HistoryBean bean : mHistoryList){
                    if(mList.size() == 0) mList.add(bean.getNumber());
                    else
                    if(!mList.contains(bean.getNumber())) mList.add(bean.getNumber());
                }
                MmsUtils.deleteCallHistory(SingleCallHistory.this,mList);
                // Empties the visible list at once instead of waiting for the observer or loader
                // to deliver new data.
                mCallHistoryAdapter.setmList(new ArrayList<HistoryBean>());
                mCallHistoryAdapter.notifyDataSetChanged();
                cmEmpPopDelete_historyList.dismiss();
            } else if (id == R.id.cm_popup_btn_no) {
                cmEmpPopDelete_historyList.dismiss();
            }
        }

    }

    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    }

    class ItemSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // Positions at or beyond count minus footers belong to the footer. With 3 rows and 1
            // footer, count is 4 and position 3 is skipped.
            if (position < mLiv_callHistory_List.getCount()
                    - mLiv_callHistory_List.getFooterViewsCount()) {
                // The window title comes from the adapter item's toString.
                setTitle(parent.getAdapter().getItem(position).toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clears the title when nothing is selected, so a stale entry is not left showing.
            setTitle("");
        }
    }

    /**
     * Only reachable from the footer's delete-all button, which exists only while there are
     * matches.
     */
    class OnClickDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_delete_all) {
                initPopDeleteHistory();
            }
        }
    }

    class OnClickBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The id check ties this listener to the header's back button.
            if (v.getId() == R.id.call_history_head_back) {
                SingleCallHistory.this.finish();
            }
        }
    }

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS from onCreate until onDestroy. It reads the
     * broadcast's "reason" extra and compares it with "homekey" and "recentapps".
     */
    public class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The reason extra may be absent, so it is null-checked before any comparison.
                if (reason != null) {
                    if (reason.equals("homekey")) {

                    } else if (reason.equals("recentapps")) {

                    }
                }
            }
        }
    }
}
