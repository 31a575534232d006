/*
 * Shows the device's recent calls and lets the user search contacts, call, message, open details,
 * delete call-log entries and import SIM contacts. There are two layouts, and setLayoutView picks
 * one from mCover: initCommonUI builds the touch layout and commonUIEmp357 builds a key-driven
 * cover layout. The callbacks made by loadCallHistory query CallLog.Calls through a CursorLoader.
 * Each load is parsed on an AsyncTask into deduplicated CallLogBeans that replace mCList and reach
 * the adapters through setAdapterData. Adapters report taps to mHandler as what codes with a
 * "position" bundle entry. Data setup waits until every permission in DangerousPermissions is
 * granted, and the "access_code" extra switches between standalone use and returning a picked
 * number.
 */
package com.vallalor.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.contacts.common.extensions.ExtensionsFactory;
import com.vallalor.common.ActivityWithCoverSupport;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EditVallalor;
import com.vallalor.common.EmpInfoDialog;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.EmpPopupOptions;
import com.vallalor.common.EmpProgressDialog;
import com.vallalor.common.EmpSelectDialog;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.HeaderSearchVallalor;
import com.vallalor.common.contacts.extended.CovermodeSearchListAdapter;
import com.vallalor.common.contacts.extended.SearchListAdapter;
import com.vallalor.common.dualsim.SimInfo;
import com.vallalor.common.dualsim.SimUtils;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.PrivateApis;
import com.vallalor.common.util.SApp;
import com.vallalor.common.util.SharedPreferecesUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.contacts.gui.ContactListActivity;
import com.vallalor.control.ContactMainAdapter;
import com.vallalor.control.CoverCallOrContactsAdapter;
import com.vallalor.model.CallLogBean;
import com.vallalor.service.ContactService;
import com.vallalor.utils.ContactContentObserver;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @brief CallLog page
 */
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class ContactActivity extends ActivityWithCoverSupport implements View.OnClickListener,
        AbsListView.OnScrollListener, TextView.OnEditorActionListener, ContactsTaskCallbacks,
        MPermission.AskPermissionListener {

    /**
     * Public URI scheme names. Inside this class only SCHEME_TEL is compared, against the data
     * scheme of dial and view intents in returnToInCallScreen.
     */
    public static final String SCHEME_TEL = "tel";
    public static final String SCHEME_SIP = "sip";
    public static final String SCHEME_SMSTO = "smsto";
    public static final String SCHEME_MAILTO = "mailto";
    public static final String SCHEME_IMTO = "imto";

    /**
     * Request code handed to MPermission for the whole dangerous-permission batch.
     * onPermissionGranted and onPermissionDenied act only when the reported code equals this
     * value, so changing it here changes both checks.
     */
    private int mRequestCode = 200;
    /**
     * True only when checkPermissions found every entry of DangerousPermissions granted, or after
     * onPermissionGranted. setLayoutView builds nothing and onStart skips loading while it is
     * false.
     */
    private boolean bPermissionsGranted;

    /**
     * Filled by initPermissions before onCreate checks it. On API 26 and later the array carries
     * one extra entry, ANSWER_PHONE_CALLS.
     */
    public String[] DangerousPermissions = null;

    /**
     * Public action string constant.
     */
    public static String ADAPTER_FINISHED_LOAD_DATA = "ContactActivity_finish_load.data";

    /**
     * Row positions in the four-item popup built by initPopupDetail. OnClickPopDetailListener
     * switches on the clicked position, so the order in which initPopupDetail adds its strings
     * must stay 0 to 3 as listed here.
     */
    private static final int CREATE_CONTACT = 0;
    private static final int ADD_EXISTING = 1;
    private static final int COPY_NUMBER = 2;
    private static final int CALL_HISTORY = 3;

    /**
     * Loader id for the call-log query. onCreateLoader returns null for any other id and
     * onLoadFinished ignores other ids.
     */
    private static final int CALL_LOG_QUERY_ID = 0;
    private ListView mMainListView;

    private EmpProgressDialog mProgressDialog;

    /**
     * Set true when the SIM import progress dialog is shown in taskFinished and cleared by
     * COPY_FINISHED. onResume shows the dialog again while it is true, so the dialog comes back
     * after the activity returns to the foreground.
     */
    private boolean bShowProgressDialog;
    /**
     * Set by taskFinished. checkSIMAsync starts no new ContactsCopyTask once it is true, so only
     * one SIM count task can report back per activity instance.
     */
    private boolean bTaskDone;

    private TextView main_search_no_recent_calls;
    private View mContactView;
    private View mCoverContactsView;
    private Button mBtnKeypad;
    private Button mBtnContact;

    private Button mBtnSettings;
    private Button mBtnDeleteChoice;
    /**
     * Tracks whether mRefreshReceiver is registered. onDestroy unregisters only when it is set,
     * and onPermissionGranted registers only when it is clear, which keeps registration and
     * unregistration paired.
     */
    private boolean isRegister = false;

    /**
     * Footer row inflated from delete_layout. It holds the clear, settings and import buttons. It
     * is attached to the main list for standalone use and to the search list when accessCode is
     * 206, and only when its footer count is zero, because ListView accepts the same footer more
     * than once.
     */
    private View mDeleteView;
    private Context mContext;
    private EmpSelectDialog mDialogSIMContactsCopyDouble;
    private EmpPopupDelete mDialogSIMContactsCopy;
    private View mKeypadView;
    private TextView mNoRecentCallsView;
    private EmpPopupDelete mDeletePopup;

    private ButtonVallalor btn_no;
    private ButtonVallalor btn_yes;
    /**
     * When true, onDestroy skips all teardown. onCreate sets it when returnToInCallScreen makes
     * the activity finish before any receiver, observer or thread exists, so there is nothing to
     * unregister.
     */
    private boolean mReturnToInCallScreen = false;

    private static final String CALL_SETTINGS_CLASS_NAME = "com.mediatek.settings.CallSettings";

    private static final String PHONE_PACKAGE = "com.android.phone";
    private static final String ACTION_TOUCH_DIALER = "com.android.phone.action.TOUCH_DIALER";

    /**
     * showDetail keeps the previous and the current expanded row so it can rebind both rows' views
     * after toggling.
     */
    private int newPosition;
    private int lastPosition;
    private String callName;
    private String callNumber;
    /**
     * Select-mode state of the clear button. CLICK_BTN_DELETE is normal mode. CLICK_BTN_SELECTALL
     * means checkboxes are shown and the button reads "select all". CLICK_BTN_UNSELECT means it
     * reads "unselect all". onClick, setBtnSeletAllString, cancleDelete and submitDeleteCalls move
     * it between these.
     */
    private int type = this.CLICK_BTN_DELETE;
    private Intent intent;
    /**
     * Read from the "access_code" extra by initGetIntent, and -1 when the extra is absent. The
     * handler and many layout branches compare it with -1, 203, 204 and 206. Those branches decide
     * which list shows the calls and whether a tap returns a result instead of calling.
     */
    int accessCode = -1;

    private EditVallalor mSearchEidt;
    private ButtonVallalor mSearchBackBn;
    private ButtonVallalor mDeleteBackBn;
    private ButtonVallalor mDeleteBn;

    /**
     * Numbers listed in the options popup for a contact with several numbers.
     * OnItemClickListListener and CoverOptionOnItemClickListener index into it, so it must be set
     * before the popup opens.
     */
    private ArrayList<String> mPhoneNumberList;

    /**
     * What a pick in the options popup does: 0 dials, 1 opens a message, 3 returns the number as
     * this activity's result. Any other value does nothing.
     */
    private int mClickCallMessageDetail = 0;
    private String mName;

    private HandlerThread mHandlerThread;
    private SearchListAdapter mSearchListAdapter;
    /**
     * mSearchAdapter lists call beans in mMainSearchListView, and mAdapter lists them in
     * mMainListView. Both post their row events to mHandler, which decides from list visibility
     * and accessCode which one a "position" refers to.
     */
    private ContactMainAdapter mSearchAdapter;
    private ContactMainAdapter mAdapter;

    private ListView mMainSearchListView;
    private Header2ButtonsVallalor m2ButtonLayout;
    private HeaderSearchVallalor mSearchlayout;
    /**
     * Built in loadCallHistory. onPause posts it 500 ms later to mark missed calls read, and on
     * builds where BUILD_ANDROID_PLAYSTORE is true to also clear the missed-call notification.
     */
    private Runnable mRunnableMakeAllMissedCallsRead;

    /**
     * Time spans in milliseconds: ONE_MINUTE is 60,000, ONE_HOUR is 3,600,000 and IS_THE_SAME_DATE
     * is 86,400,000, that is 24 hours.
     */
    public static final long ONE_MINUTE = 60 * 1000L;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long IS_THE_SAME_DATE = 24 * ONE_HOUR;
    /**
     * Request codes for the overlay permission screen (DRAW_REQ_CODE) and the notification
     * listener settings (SERVER_REQ_CODE). onActivityResult matches on them even when the result
     * is not RESULT_OK.
     */
    private static final int DRAW_REQ_CODE = 111;
    private static final int SERVER_REQ_CODE = 1001;

    /**
     * True until the end of the first onResume, so the launch intent is checked for a dial request
     * only once there. Later intents are checked in onNewIntent.
     */
    private boolean mFirstLaunch;
    /**
     * Set by onActivityResult when the overlay permission is still missing after its settings
     * screen. onStart then finishes the activity instead of asking again. onNewIntent clears it.
     */
    private boolean mIsPermissionsDenied;

    private static final int FILL_ADPATER_NUMBERS = 5;
    private long mCurrentId = 0;
    /**
     * Cover-mode cursor. With the contacts header present, 1 is the header button and a value N of
     * 2 or more selects call item N-2. Without the header, N selects item N-1. For example, with
     * the header and three calls the cursor runs 1 to 4.
     */
    private int mCoverModePosition = 1;
    private EditText mCoverSearch;

    private CoverCallOrContactsAdapter mCoverAdapter;
    private Button mCoverContacts;
    private ListView mCoverContactsListView;

    private TextView mHeadTitle;
    private TextView mCoverTips;

    private boolean isAccessCover = false;

    private static final int SET_NO_RECENT_CALLS = 1001;

    static final String ADD_CALL_MODE_KEY = "add_call_mode";

    /**
     * Index into mPhoneNumberList used by CoverOptionOnItemClickListener. ClickItemInCoverMode
     * resets it to 0 before opening the cover option screen.
     */
    private int mCoverOptionPosition = 0;

    /**
     * Columns for the call-log CursorLoader. The parsing task reads DATE, NUMBER, TYPE, _ID and
     * NEW by column name.
     */
    private String[] projection = new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME, CallLog.Calls._ID, CallLog.Calls.NEW, "subscription_id" };

    private LoaderManager mloLoaderManager;

    private TelephonyManager tm;

    private ArrayList<SimInfo> mSelectSimInfoList;

    /**
     * Serial numbers of the active SIM cards, rebuilt by initSimSerialNumbers.
     * hasNewSimOrChangeSim compares it with the set stored under "sim_serial_number_dual", and
     * saveSIMId writes it back there.
     */
    private Set<String> mSimSerialNumberSet;

    /**
     * Total and current counts of a SIM import. The count task and the "sim_copy_progress"
     * broadcast set them, and they feed the progress dialog's max and progress.
     */
    private int totalSimContacts = 0;
    private int currentCopy = 0;

    private EmpInfoDialog mInfoDialog;

    private EmpPopupOptions mPopupOption;

    private TextToSpeech mTextSpeech;

    public static final int CHANGE_BTN_STRING = 1010;

    private TextView mCoverLeft;
    private TextView mCoverRight;
    private Intent mIntent;

    String mContryCode;

    private ContentResolver mContentResolver;
    private LayoutInflater mInflater;

    /**
     * Created by loadCallHistory. initLoaderData hands it to the LoaderManager, so loadCallHistory
     * must run before setLayoutView, which onStart and onPermissionGranted both respect.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallHistory;

    // Bean actions
    public static final int CLICK_BTN_CALL = 1002;
    /**
     * Message what codes shared with the adapters, which send them to mHandler with a "position"
     * in the message data. The private codes below are posted only from inside this activity.
     */
    public static final int CLICK_BTN_MESSAGE = 1003;
    public static final int CLICK_BTN_DETAIL = 1004;
    public static final int CLICK_IMG = 1005;
    public static final int CLICK_NAME_AND_TIME_VIEW = 1006;
    private final int CLICK_BTN_DELETE = 1007;
    private final int CLICK_BTN_SELECTALL = 1008;
    private final int CLICK_BTN_UNSELECT = 1009;
    private final int DELETE_CALL_LIST = 1011;
    private final int ADD_A_NEW_CALL = 1013;
    private final int CHANGE_SCREEN_MODE = 1015;
    private final int GET_DATA_FROM_CONTACTS = 1018;
    private final int SET_EMPTY_VIEW = 1022;
    private final int SET_SEARCH_LIST_GONE = 1023;
    private final int START_COPY_SIM = 1024;
    private final int REFRESH_PROGRESS = 1025;
    private final int COPY_FINISHED = 1026;
    private final int SELETE_BUTTON_SELETED = 1028;
    private final int SET_END_SELECTION = 1029;
    private final int SET_COVER_LISTVIEW_FOCUS = 1030;
    private final int SET_COVER_SEARCH_FOCUS = 1031;

    /**
     * Evaluated once when the class loads: true unless SystemStatus reports the device it checks
     * for. It gates the settings button, the cleanup and fix services, and missed-call
     * notification removal.
     */
    public static final boolean BUILD_ANDROID_PLAYSTORE = !SystemStatus.isVallalorS1Device();

    /**
     * Columns read from a PhoneLookup match in getNameAndPhotoAccNumber.
     */
    static final String[] CONTACT_PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID };

    // max size of the recent call list
    private int MAX_RECENT_CONTACTS = 30;
    // size of the first preview of the recent call list
    private int PREVIEW_SIZE_RECENT_CONTACTS = 6;

    private CovermodeSearchListAdapter mCoverModeSearchListAdapter;

    /**
     * Sent as the "FROM_INSIDE" extra to the create-contact and detail screens.
     */
    private final boolean ISFROM_INSIDE = true;
    static final String CONTACT_RAW_ID = "raw_contact_id";
    // for jump to details
    private final int FROM_MAIN = 0X65;
    /**
     * Raw contact id of the bean whose detail screen was last opened, sent as the "id" extra.
     */
    private long _id;
    /**
     * The current call list. pushListToView replaces the reference on every load instead of
     * editing it, so each adapter must be handed the new list again, which setToCallListAdaptert
     * does for the adapter of the active mode.
     */
    private List<CallLogBean> mCList = new ArrayList<CallLogBean>();
    ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();
    /**
     * Checked beans collected by submitDeleteCalls just before it sends DELETE_CALL_LIST. The
     * deleting thread reads this list.
     */
    List<CallLogBean> mDeleteList = new ArrayList<CallLogBean>();

    /**
     * Search results for mSearchAdapter. Clearing the search swaps in a fresh empty list instead
     * of clearing this one.
     */
    List<CallLogBean> mSearchList = new ArrayList<CallLogBean>();

    private AudioManager audioManager;

    protected String TAG = ContactActivity.class.getSimpleName();

    class HeaderSearchBackVallalorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The back arrow in the search header takes the same path as the hardware back key in
            // normal mode.
            openOnBackPress();
        }

    }

    /**
     * @brief Select callLog handler, include delete multi call logs, or click
     *        callLogs to skip call or message activity
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, because the field is created there with the default Looper. It
        // first resolves the bean at "position", then switches on the what code.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            CallLogBean bean = null;
            int position = 0;
            // Every code except ADD_A_NEW_CALL reads "position", and getInt gives 0 when the
            // message has no data. With accessCode -1 the bean comes from the search adapter when
            // the search list is visible and from the main adapter otherwise. With any other
            // accessCode it always comes from the search adapter. In cover mode, or when the
            // chosen list is empty or too short, bean stays null.
            if (msg.what != ADD_A_NEW_CALL) {
                position = bundle.getInt("position");

                // if select a item from SearchList result
                if (accessCode == -1) {
                    if (!mCover && mSearchEidt != null) {
                        if (mMainSearchListView.getVisibility() == View.VISIBLE) {
                            if (mSearchAdapter.getmCallTypeBeansList().size() > 0) {
                                bean = (CallLogBean) mSearchAdapter.getItem(position);
                            }
                        } else if(mAdapter.getmCallTypeBeansList().size() > 0) {
                            if(position < mAdapter.getmCallTypeBeansList().size()){
                            bean = (CallLogBean) mAdapter.getItem(position);
                            }
                        }
                    }
                } else {
                    // With a non -1 accessCode the search list shows the calls, so positions are
                    // checked against mSearchAdapter's list.
                    if (!mCover && mSearchEidt != null && position < mSearchAdapter.getmCallTypeBeansList().size()) {
                        Log.i("tag", "handler position:" + position);
                        if (mSearchAdapter.getmCallTypeBeansList().size() > 0) {
                            bean = (CallLogBean) mSearchAdapter.getItem(position);
                        }
                    }
                }

            }
            switch (msg.what) {

            // Posted one second after commonUIEmp357 builds the cover layout, to update the "no
            // calls" views.
            case SET_NO_RECENT_CALLS:
                setCoverModeNoCalls();
                break;
            // A contact with several numbers (a non-null phone list) opens the number chooser in
            // mode 0, which dials. Any other bean dials its number directly. The inline detail row
            // is collapsed afterwards.
            case CLICK_BTN_CALL:
                closeSoftKeyboard();
                if (bean.isContact()) {
                    if (bean.getmPhoneList() == null) {
                        MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                    } else {
                        mClickCallMessageDetail = 0;
                        mPhoneNumberList = bean.getmPhoneList();
                        initPopupOptions(bean.getName());
                    }
                } else {
                    MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                }
                cancleShowDetail();
                break;
            // When accessCode is neither -1 nor 206, only code 203 acts: the bean's name and
            // number go back as the RESULT_OK extras "name" and "phoneNumber" and the activity
            // finishes. Otherwise it opens a message directly, or the chooser in mode 1 with mName
            // kept for the message screen.
            case CLICK_BTN_MESSAGE:
                closeSoftKeyboard();
                if(accessCode != -1 && accessCode != 206){
                    if (accessCode == 203) {
                        if (bean.getmPhoneList() == null) {
                            setResultForOtherActivity(bean.getName(), bean.getNumber());
                        } 
                        intent = new Intent();
                        intent.putExtra("name", bean.getName());
                        intent.putExtra("phoneNumber", bean.getNumber());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (bean.getmPhoneList() == null) {
                        startWriteMessageActivity(bean.getName(), bean.getNumber());
                    } else {
                        mClickCallMessageDetail = 1;
                        mName = bean.getName();
                        mPhoneNumberList = bean.getmPhoneList();
                        initPopupOptions(bean.getName());
                    }
                }
                cancleShowDetail();
                break;
            // The detail bean comes from mAdapter only when the search list is hidden and
            // accessCode is -1. Otherwise it comes from mSearchAdapter, and SET_SEARCH_LIST_GONE
            // resets the search one second later.
            case CLICK_BTN_DETAIL:
                closeSoftKeyboard();

                CallLogBean detailBean;
                if (mMainSearchListView.getVisibility() != View.VISIBLE && accessCode == -1) {
                    detailBean = (CallLogBean) mAdapter.getItem(position);
                } else {
                    detailBean = (CallLogBean) mSearchAdapter.getItem(position);
                    mHandler.sendEmptyMessageDelayed(SET_SEARCH_LIST_GONE, 1000);
                }
                _id = detailBean.getContact_id();

                callName = detailBean.getName();
                callNumber = detailBean.getNumber();

                Log.i("tag", "------contactsId:" + detailBean.getContact_id());
                // A number that matches no contact opens the create, add, copy and history popup
                // for callNumber. A saved contact opens the detail screen with request code 205,
                // passing the raw contact id as "id" and the contact id as "contact_Id", plus
                // "sim" for SIM-stored contacts.
                if (!detailBean.isSaved()) {
                    initPopupDetail(callNumber);
                } else {
                    Intent detailIntent = new Intent(ContactActivity.this, VallalorSingleDetails.class);
                    detailIntent.putExtra("FLAG", FROM_MAIN);
                    detailIntent.putExtra("FROM_INSIDE", ISFROM_INSIDE);
                    detailIntent.putExtra("name", callName);
                    detailIntent.putExtra("id", _id);
                    detailIntent.putExtra("contact_Id", detailBean.getNonRawContactId());
                    Log.i("tag", "=============from sim:" + detailBean.isContactFromSim());
                    if (detailBean.isContactFromSim()) {
                        detailIntent.putExtra("sim", true);
                    }
                    ContactActivity.this.startActivityForResult(detailIntent, 205);
                }
                cancleShowDetail();
                break;
            // Photo tap. In picker mode (accessCode neither -1 nor 206) it returns the number or
            // opens the chooser in mode 3. While a call is being added it dials or opens the
            // chooser in mode 0. Otherwise the last branch decides between call history, the
            // detail row and the checkbox.
            case CLICK_IMG:
                closeSoftKeyboard();
                if(accessCode != -1 && accessCode != 206){
                if (!bean.getNumber().trim().equals("")) {
                    if (bean.getmPhoneList() == null) {
                        setResultForOtherActivity(bean.getName(), bean.getNumber());
                    } else {
                        mClickCallMessageDetail = 3;
                        mPhoneNumberList = bean.getmPhoneList();
                        initPopupOptions(bean.getName());
                    }
                }
                } else if(MmsUtils.isAddingCall()){
                    if (!bean.getNumber().trim().equals("")) {
                        if (bean.getmPhoneList() == null) {
                            MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                        } else {
                            mClickCallMessageDetail = 0;
                            mPhoneNumberList = bean.getmPhoneList();
                            initPopupOptions(bean.getName());
                        }
                    }
                } else {
                    if (bean != null && bean.getNumber() != null && bean.getNumber().trim().equals("")) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(bean.getNumber());
                        Intent mIntentHistory = new Intent(ContactActivity.this, SingleCallHistory.class);
                        mIntentHistory.putStringArrayListExtra("number_list", list);
                        startActivity(mIntentHistory);
                    } else {

                        // In normal mode (type is CLICK_BTN_DELETE) the tap toggles the inline
                        // detail row. In select mode it toggles the row's checkbox.
                        if (type != CLICK_BTN_DELETE) {
                            setClickViewBackground(position);
                        } else if(type == CLICK_BTN_DELETE){
                            showDetail(position);
                        }
                    }
                }
                break;
            // Name or time tap. Picker mode returns the number, as with the photo. In normal mode
            // it dials or opens the chooser. In select mode it toggles the checkbox and updates
            // the select-all label through setBtnSeletAllString.
            case CLICK_NAME_AND_TIME_VIEW:
                closeSoftKeyboard();
                if(accessCode != -1 && accessCode != 206){
                    if(!bean.getNumber().trim().equals("")){
                        if(bean.getmPhoneList() == null){
                            setResultForOtherActivity(bean.getName(), bean.getNumber());
                        } else {
                            mClickCallMessageDetail = 3;
                            mPhoneNumberList = bean.getmPhoneList();
                            initPopupOptions(bean.getName());
                        }
                    }
                } else if (bean != null) {
                    if(type == CLICK_BTN_DELETE){
                        if (!bean.getNumber().trim().equals("")) {
                            if (bean.getmPhoneList() == null) {
                                MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                            } else {
                                mClickCallMessageDetail = 0;
                                mPhoneNumberList = bean.getmPhoneList();
                                initPopupOptions(bean.getName());
                            }
                        }
                    }else {
                        setClickViewBackground(position);
                        setBtnSeletAllString();
                    } 
                }
                break;
            // Sent by an adapter when a checkbox changes, so the button text can follow the number
            // of checked rows.
            case CHANGE_BTN_STRING:
                setBtnSeletAllString();
                break;
            // Deletion runs on its own thread so the provider batch does not block the main
            // thread. For each checked bean it queues delete operations for the numbers merged
            // into it as duplicates (see the loader's dedupe) and for its own number. It then
            // applies them in one batch against the "call_log" authority.
            case DELETE_CALL_LIST:

                Thread mythread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        for (int i = 0; i < mDeleteList.size(); i++) {
                            CallLogBean beanToDelete = mDeleteList.get(i);
                            for (CallLogBean duplicateBeanToDelete : beanToDelete.getDuplicateBeans()) {
                                MmsUtils.addDeleteCallLogOperation(mContext,ops, 
                                        duplicateBeanToDelete.getNumber());
                            }
                            MmsUtils.addDeleteCallLogOperation(mContext, 
                                    ops, beanToDelete.getNumber());
                        }
                        UtilFunctions.executeOperations(getContentResolver(), ops, "call_log");
                    }
                });
                mythread.start();

                // reset the search field and hide the soft keyboard after deleting
                if (mSearchEidt.isFocused()) {
                    mSearchEidt.setText("");
                    mSearchEidt.clearFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ContactActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // With accessCode -1 the search results are dropped by handing the adapter a
                    // fresh empty list.
                    if (accessCode == -1) {
                        mSearchList = new ArrayList<CallLogBean>();
                        mSearchAdapter.setmCallTypeBeansList(mSearchList);
                    }
                }
                break;
            // Clears the search text. In cover mode it also posts runnable, which moves the cover
            // cursor back to the header.
            case ADD_A_NEW_CALL:
                if (mCover) {
                    mCoverSearch.setText("");
                    mHandler.post(runnable);
                } else if (mSearchEidt != null) {
                    mSearchEidt.setText("");
                    mSearchEidt.clearFocus();
                }
                break;
            // Sent by changeScreenToNormal, so the layout rebuild runs on this handler's main
            // thread.
            case CHANGE_SCREEN_MODE:
                setLayoutView();
                break;

            case GET_DATA_FROM_CONTACTS:
                setAdapterData();
                break;
            case SET_EMPTY_VIEW:
                setOpenNoRecentCalls();
                break;
            // Delayed reset after leaving the search. With accessCode -1 the results are emptied.
            // Otherwise the search list is the call list in these modes, so mCList is put back.
            case SET_SEARCH_LIST_GONE:
                mSearchEidt.setText("");
                mSearchEidt.clearFocus();

                if (accessCode == -1) {
                    mSearchList = new ArrayList<CallLogBean>();
                    mSearchAdapter.setmCallTypeBeansList(mSearchList);
                } else {
                    mSearchAdapter.setmCallTypeBeansList(mCList);
                }
                break;
            // Updates the dialog only while it is showing and the activity is not in cover mode.
            case REFRESH_PROGRESS:
                if (!mCover) {
                    if (null != mProgressDialog && true == mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress(currentCopy);
                    }
                }
                break;
            // The 500 ms sleep runs on the main thread before the dialog is dismissed, so input is
            // blocked for that time. Controls are enabled again afterwards in normal mode.
            case COPY_FINISHED:
                if (mProgressDialog != null) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                mProgressDialog.dismiss();
                bShowProgressDialog = false;

                if (!mCover) {
                    setAllIsEnable(true);
                }

                break;
            // Re-posts itself every 1000 ms, so setButtonSelected keeps reapplying the selected
            // state once a second until onDestroy removes this what code.
            case SELETE_BUTTON_SELETED:
                mHandler.sendEmptyMessageDelayed(SELETE_BUTTON_SELETED, 1000);
                setButtonSelected();
                break;
            // Scrolls the main list to a position past its adapter count plus two, the number of
            // header rows added there.
            case SET_END_SELECTION:
                mMainListView.setSelection(mAdapter.getCount() + 2);
                break;
            // Focus requests are posted as messages so they run after the current layout pass.
            case SET_COVER_LISTVIEW_FOCUS:
                mCoverContactsListView.requestFocus();
                break;
            case SET_COVER_SEARCH_FOCUS:
                mCoverSearch.requestFocus();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Listens for system dialog close (home and recents) and for the app's own close broadcast.
     * onCreate adds the second action to filterHome before registering.
     */
    private HomeReceiver receiverHome = new HomeReceiver();

    private IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    class OnClickPopDetailListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each choice acts on callNumber, which CLICK_BTN_DETAIL stored before opening this
            // popup. ADD_EXISTING opens the contact list with access_code 205 and the number to
            // add.
            switch (position) {
            case CREATE_CONTACT:
                mIntent = new Intent(ContactActivity.this, VallalorAddName.class);
                mIntent.putExtra("FLAG", FROM_MAIN);
                mIntent.putExtra("FROM_INSIDE", ISFROM_INSIDE);
                mIntent.putExtra(VallalorAddContactsAcitivity.ADD_NUMBER, callNumber);
                ContactActivity.this.startActivity(mIntent);
                break;
            case ADD_EXISTING:
                mIntent = new Intent(ContactActivity.this, ContactListActivity.class);
                mIntent.putExtra("number", callNumber);
                mIntent.putExtra("access_code", 205);
                ContactActivity.this.startActivity(mIntent);
                break;
            case COPY_NUMBER:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(callNumber);
                break;
            case CALL_HISTORY:

                ArrayList<String> list = new ArrayList<String>();
                list.add(callNumber);
                Intent mIntentHistory = new Intent(ContactActivity.this, SingleCallHistory.class);
                mIntentHistory.putStringArrayListExtra("number_list", list);
                ContactActivity.this.startActivity(mIntentHistory);
                break;
            default:
                break;
            }

        }
    }

    /**
     * copy and paste function should cancel in search edittext
     * 
     * @param mEdittext
     */
    public static void cancelCopyPasteFromEdittext(EditText mEdittext) {
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or paste bar appears. Long click and text selection are also turned off
        // below, so the bar has no way to open.
        mEdittext.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        mEdittext.setLongClickable(false);
        mEdittext.setTextIsSelectable(false);
    }

    /**
     * Cover-mode empty state. The "no calls" text shows only when mCList is empty. The tips view
     * shows for accessCode 204. For 206 and 203 it becomes the list's empty view and is detached
     * again once calls exist.
     */
    private void setCoverModeNoCalls() {
        if (mCList.size() == 0) {
            mNoRecentCallsView.setVisibility(View.VISIBLE);
            if (accessCode == 204) {
                mCoverTips.setVisibility(View.VISIBLE);
            }

            if (accessCode == 206 || accessCode == 203) {
               if (mCoverContactsListView.getEmptyView() == null) {
                   mCoverContactsListView.setEmptyView(mCoverTips);
               }
            }
        } else {
            mNoRecentCallsView.setVisibility(View.GONE);
            mCoverTips.setVisibility(View.GONE);
            if (accessCode == 206 || accessCode == 203) {
                if (mCoverContactsListView.getEmptyView() != null) {
                    mCoverContactsListView.setEmptyView(null);
                }
            }
        }
    }

    /**
     * Posted two seconds after initCommonUI and called after each load. It attaches the footer
     * once, to the main list for accessCode -1 or the search list for 206, and never while a call
     * is being added. An empty list hides only the clear button and keeps the footer visible, so
     * settings and import stay reachable.
     */
    private void setOpenNoRecentCalls() {
        if (mCList.size() == 0) {
            if ((206 == accessCode || accessCode == 203) && !mCover) {
                mMainSearchListView.setEmptyView(main_search_no_recent_calls);
            }
            if (!mCover && (mMainListView.getFooterViewsCount() == 0) && accessCode == -1 && !MmsUtils.isAddingCall()) {
                mMainListView.addFooterView(mDeleteView);
            } else if (accessCode == 206 && !mCover
                    && (mMainSearchListView.getFooterViewsCount() == 0) && !MmsUtils.isAddingCall()) {
                mMainSearchListView.addFooterView(mDeleteView);
            }
            if (mBtnDeleteChoice != null) {
                mBtnDeleteChoice.setVisibility(View.GONE);
                toggleOptionsVisibility(View.VISIBLE);
            }
        } else {
            if (!mCover && (mMainListView.getFooterViewsCount() == 0) && accessCode == -1 && !MmsUtils.isAddingCall()) {
                mMainListView.addFooterView(mDeleteView);
            } else if (accessCode == 206 && !mCover
                    && (mMainSearchListView.getFooterViewsCount() == 0) && !MmsUtils.isAddingCall()) {
                mMainSearchListView.addFooterView(mDeleteView);
            }
            if (mBtnDeleteChoice != null) {
                mBtnDeleteChoice.setVisibility(View.VISIBLE);
                toggleOptionsVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the whole footer row, including the settings and import buttons, not just the
     * clear button.
     */
    private void toggleOptionsVisibility(int visible) {

        mDeleteView.setVisibility(visible);
    }

    /**
     * Passes this activity as the task listener and the task id as the two execute parameters,
     * which doInBackground casts in that order.
     */
    private void checkSIMAsync() {
        if (!bTaskDone) {
            ContactsCopyTask task = new ContactsCopyTask();
            task.execute(this, TaskIDs.SIMContactsCopy);

        }
    }

    /**
     * Turns the main controls and every row button of both adapters on or off. COPY_FINISHED and
     * the progress dialog's dismiss listener call it with true after an import.
     */
    private void setAllIsEnable(boolean isEnable) {
        mSearchBackBn.setEnabled(isEnable);
        mBtnContact.setEnabled(isEnable);
        mBtnKeypad.setEnabled(isEnable);
        mMainListView.setEnabled(isEnable);
        mSearchEidt.setEnabled(isEnable);
        if (mAdapter != null) {
            mAdapter.setAllButtonEnable(isEnable);
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.setAllButtonEnable(isEnable);
        }
    }

    /**
     * The two arrays differ only by ANSWER_PHONE_CALLS, which is requested on API 26 and later.
     */
    private void initPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DangerousPermissions = new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS };
        } else {
            DangerousPermissions = new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE };
        }
    }


    /**
     * Sets up the activity in a fixed order. The permission list comes first, then the intent
     * routing check, which can finish the activity early. Shared state comes next.
     * Permission-dependent registrations wait until checkPermissions passes, and otherwise
     * onPermissionGranted does them. Dialogs are created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate:()");

        initPermissions();

        bPermissionsGranted = false;
        mFirstLaunch = true;
        Intent intent = getIntent();
        // fixIntent must run first, because returnToInCallScreen inspects the rewritten action and
        // data. When the check returns true, for example after an emergency call is placed, the
        // activity finishes before anything is registered. The flag then makes onDestroy skip
        // teardown.
        fixIntent(intent);
        if (returnToInCallScreen(intent)) { // If we've already arrived at the Phone screen, no need to repeat the
            // steps below.
            Log.d(TAG, "onCreate, returnToInCallScreen");
            mReturnToInCallScreen = true;
            finish();

            return;
        }
        ExtensionsFactory.init(getApplicationContext());

        // add to activity manage
        ScreenManager.getScreenManager().pushActivity(this);
        mContext = this;
        initGetIntent();
        mCList = new ArrayList<CallLogBean>();

        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When something is missing, MPermission shows the system request. The result comes back
        // through onRequestPermissionsResult, which forwards it to MPermission, and then to
        // onPermissionDenied or onPermissionGranted on this listener.
        bPermissionsGranted = checkPermissions(this, DangerousPermissions);
        android.util.Log.w(TAG,"onCreate: bPermissionsGranted = " + bPermissionsGranted);
        if (!bPermissionsGranted) {
            MPermission
            .newInstance(this)
            .addRequestCode(mRequestCode)
            .permissions(DangerousPermissions)
            .request();

            MPermission.newInstance().setOnAskPermissionListener(this);

        }

        // The null check on mContentResolver makes the call-log observer register only once,
        // because onPermissionGranted runs the same block.
        if (bPermissionsGranted) {
            if (mContentResolver == null) {
                mContryCode = MmsUtils.GetCountryZipCode(this);
                mContentResolver = getContentResolver();
                mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,callDataOberserver);
            }
            // Only for the contacts app on M or earlier, the notification listener settings open
            // when that service is not running. The result arrives with SERVER_REQ_CODE.
            if (MmsUtils.isContactsApp(this)) {
                if (MmsUtils.isMOrBefore()) {
                    if (!isNLServiceRunning()) {
                        requestNLService();
                    }
                }
            }               
            initSimSerialNumbers();
        }
        // Speech engine used for the spoken hint after the number chooser opens. onDestroy stops
        // and shuts it down.
        mTextSpeech = MmsUtils.initTextSpeech(this);
        // Standalone use starts the once-a-second selected-state loop. With accessCode -1 the
        // activity is also pushed to ScreenManager again; onDestroy and HomeReceiver pop all other
        // activities only in this mode.
        if (accessCode == -1) {
            mHandler.sendEmptyMessageDelayed(SELETE_BUTTON_SELETED, 1000);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }
        if (accessCode == -1) {
            ScreenManager.getScreenManager().pushActivity(this);
        }
        // Background thread named "deal" whose looper drives a HandlerService. onDestroy quits the
        // looper.
        mHandlerThread = new HandlerThread("deal", Process.THREAD_PRIORITY_BACKGROUND);

        mHandlerThread.start();
        Looper mThredLooper = mHandlerThread.getLooper();
        new HandlerService(mThredLooper);
        // Registers an observer on contact phone data only when READ_CONTACTS is granted. The data
        // receiver needs the full permission set.
        registerContentObservers();
        if (bPermissionsGranted) {
            registerDataReceiver();
        }

        // BroadcastReceiver
        filterHome.addAction("com.vallalor.broadcast.CLOSE_CONTACTS");
        // Registered in every path that reaches here. onDestroy unregisters it.
        registerReceiver(receiverHome, filterHome);

        Log.i(TAG, "onCreate");

        // Static flags shared through MmsUtils. The create flag comes from this launch intent, and
        // the new-intent flag is cleared because only onNewIntent sets it.
        MmsUtils.isDialerAddCallCreate = getIntent().getBooleanExtra("Vallalor_dialer_add_call", false);

        if (MmsUtils.isDialerAddCallNewIntent) {
            MmsUtils.isDialerAddCallNewIntent = false;
        }

        // Built hidden. ContactsCopyTask shows it in onPreExecute and dismisses it in
        // onPostExecute. It cannot be cancelled and has no buttons.
        mInfoDialog = new EmpInfoDialog(this);
        String dialogtext = getString(R.string.allAppLoading);
        mInfoDialog.setInfo(dialogtext);
        mInfoDialog.setCancelable(false);
        mInfoDialog.setOKButton(null);
        mInfoDialog.setNOButton(null);
        mInfoDialog.dismiss();

        mDialogSIMContactsCopyDouble = new EmpSelectDialog(this);
        mDialogSIMContactsCopy = new EmpPopupDelete(this);

        // Two active SIMs with mixVersion get the three-choice dialog. Otherwise a yes/no popup is
        // built. The SIM state receiver applies the same test to pick which one to show.
        if (SimUtils.isDoubleActiveSim(mContext) && SApp.getApplicationBaseInfo().mixVersion) {
            InitSimContactsCopyDialogDouble();
        } else {

            InitSimContactsCopyDialog();
        }
        mProgressDialog = new EmpProgressDialog(this);
        bShowProgressDialog = false;

        // The cleanup service starts only on builds where BUILD_ANDROID_PLAYSTORE is false.
        if(!ContactActivity.BUILD_ANDROID_PLAYSTORE) {
        Intent cfixintent = new Intent(this, com.vallalor.service.ContactsCleanUp.class);
        cfixintent.setAction("com.vallalor.broadcast.CONTACTS_CLEANUP");
        startService(cfixintent);
        }
    }

    /**
     * Handles a re-delivered intent. It runs the same routing check as onCreate, stores the
     * intent, rereads accessCode and rebuilds the layout.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Log.i(TAG, "onNewIntent");
        // Clearing the denial flag lets the next onStart ask for the overlay permission again.
        mIsPermissionsDenied = false;
        Intent intent = newIntent;
        fixIntent(intent);
        // Unlike onCreate, the flag is set false here, so onDestroy still tears down the receivers
        // and observers registered earlier.
        if (returnToInCallScreen(intent)) {
            Log.d(TAG, "onCreate, returnToInCallScreen");
            mReturnToInCallScreen = false;
            finish();
            return;
        }
        MmsUtils.isDialerAddCallNewIntent = newIntent.getBooleanExtra("Vallalor_dialer_add_call", false);

        // setIntent must come before initGetIntent, which reads accessCode from getIntent().
        setIntent(intent);
        initGetIntent();
        setLayoutView();

        if (accessCode == -1) {
            mHandler.sendEmptyMessageDelayed(SELETE_BUTTON_SELETED, 1000);
        }
        // In normal mode a dial intent with data opens the keypad.
        if (!mCover) {
            showKeypad(intent);
        }
    }


    /**
     * Builds the touch layout. setLayoutView calls it on every start and mode change, so each call
     * inflates a fresh content view, new adapters and new footer and header rows. It relies on
     * mInflater and accessCode set in onCreate.
     */
    @Override
    protected void initCommonUI() {
        super.initCommonUI();
        setContentView(R.layout.contacts_activity);
        mSearchlayout = (HeaderSearchVallalor) findViewById(R.id.contacts_head_search);
        m2ButtonLayout = (Header2ButtonsVallalor) findViewById(R.id.contacts_head_delete);
        mMainListView = (ListView) findViewById(R.id.main_lv);
        mMainSearchListView = (ListView) findViewById(R.id.main_search_contacts);
        mSearchAdapter = new ContactMainAdapter(this, mSearchList, mHandler);
        mMainSearchListView.setAdapter(mSearchAdapter);

        // The previous SearchListAdapter is released before a new one replaces it.
        if (mSearchListAdapter != null) {
            mSearchListAdapter.onDestroy();
        }
        mSearchListAdapter = new SearchListAdapter(mContext);
        mSearchListAdapter.setContentResover(getContentResolver());
        mSearchListAdapter.setRootView(mSearchlayout);
        // The search place is later changed to 3 for accessCode 203 and to 5 while adding a call.
        // onResume changes 5 back to 2.
        mSearchListAdapter.setSearchPlace(2);
        mSearchListAdapter.setTypeBack(1);
        if (MmsUtils.isDialerAddCallCreate) {
            mSearchListAdapter.setAddCallCreate(true);
        } else {
            mSearchListAdapter.setAddCallCreate(false);
        }
        mMainSearchListView.setOnScrollListener(this);
        mDeleteView = mInflater.inflate(R.layout.delete_layout, null);
        mContactView = mInflater.inflate(R.layout.contacts_lv_item_layout, null);
        mKeypadView = mInflater.inflate(R.layout.keyboard_layout, null);
        mBtnContact = (Button) mContactView.findViewById(R.id.call_list_main_btn_contacts);
        mBtnDeleteChoice = (Button) mDeleteView.findViewById(R.id.call_list_btn_clear);
        mBtnSettings = (Button) mDeleteView.findViewById(R.id.call_btn_settings);
        // On builds where BUILD_ANDROID_PLAYSTORE is true, the settings button is hidden when no
        // activity in the phone package resolves the call settings action.
        Intent callSettings = new Intent("android.telecom.action.SHOW_CALL_SETTINGS");
        callSettings.setPackage(ContactActivity.PHONE_PACKAGE);
        if (BUILD_ANDROID_PLAYSTORE && !hasCallStartActivity(callSettings)) {
            mBtnSettings.setVisibility(View.GONE);
        } else {
            mBtnSettings.setVisibility(View.VISIBLE);
        }

        mBtnKeypad = (Button) mKeypadView.findViewById(R.id.call_list_main_btn_keypad);
        mNoRecentCallsView = (TextView) mKeypadView.findViewById(R.id.call_list_no_calls);
        mNoRecentCallsView.setVisibility(View.GONE);

        // Lets the buttons inside rows take focus instead of the row itself.
        mMainListView.setItemsCanFocus(true);
        mMainSearchListView.setItemsCanFocus(true);

        mBtnContact.setNextFocusUpId(R.id.cm_edt_search);

        // The contacts and keypad header rows are added together, only once, and only for
        // standalone use or while adding a call. setButtonGone removes and restores them as a
        // pair, relying on the count of 2.
        if (mMainListView.getHeaderViewsCount() == 0
                && (accessCode == -1 || (accessCode != -1 && MmsUtils.isAddingCall()))) {
            mMainListView.addHeaderView(mContactView);
            mMainListView.addHeaderView(mKeypadView);
        }

        // Every rebuild starts in normal mode with no selection.
        type = CLICK_BTN_DELETE;
        mSearchEidt = (EditVallalor) mSearchlayout.findViewById(R.id.cm_edt_search);
        mSearchBackBn = (ButtonVallalor) mSearchlayout.findViewById(R.id.cm_btn_back);
        mDeleteBackBn = (ButtonVallalor) m2ButtonLayout.findViewById(R.id.cm_btn_back);
        mDeleteBn = (ButtonVallalor) m2ButtonLayout.findViewById(R.id.cm_btn_button1);

        cancelCopyPasteFromEdittext(mSearchEidt);
        // Empty text is passed as null, which the search adapter receives as a cleared term.
        mSearchEidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence inputtext, int start, int before, int count) {
                String textString = inputtext.toString();
                String s = null;
                if (!TextUtils.isEmpty(textString)) {
                    s = textString;
                }
                mSearchListAdapter.setSearchTerm(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // A click on the already focused field switches the search list to the contact search
        // adapter and shows it in place of the call list. Outside touch mode the soft keyboard is
        // toggled explicitly.
        mSearchEidt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mMainSearchListView.getVisibility() != View.VISIBLE && mSearchEidt.hasFocus()) {
                    setSearchListAdapter();
                    mMainSearchListView.setVisibility(View.VISIBLE);
                    mMainListView.setVisibility(View.INVISIBLE);
                }

                if (!mSearchEidt.isInTouchMode()) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Only touch-mode focus changes switch lists. For accessCode -1 without adding a call,
        // losing focus returns to the call list and gaining focus shows contact search. While
        // adding a call it behaves the same way. In the picker codes the search list stays
        // visible: gaining focus shows contact search and losing focus puts the call beans back.
        mSearchEidt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            mSearchEidt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (mSearchEidt.isInTouchMode()) {
                    if ((!hasFocus && accessCode == -1) || MmsUtils.isAddingCall()) {
                        if (MmsUtils.isAddingCall() == false && !hasFocus) {
                            mMainSearchListView.setVisibility(View.INVISIBLE);
                            mMainListView.setVisibility(View.VISIBLE);
                        } else {
                            if (hasFocus) {
                                setSearchListAdapter();
                                mMainSearchListView.setVisibility(View.VISIBLE);
                                mMainListView.setVisibility(View.INVISIBLE);
                            } else {
                                mMainSearchListView.setVisibility(View.INVISIBLE);
                                mMainListView.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        if(hasFocus){
                            setSearchListAdapter();
                        } else if(accessCode != -1){
                            setCallLogList();
                        }                        
                        mMainSearchListView.setSelection(0);
                        mMainSearchListView.setVisibility(View.VISIBLE);
                        mMainListView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Both buttons of the delete header share one listener class that switches on the view id.
        mSearchBackBn.setOnClickListener(new HeaderSearchBackVallalorListener());
        mDeleteBackBn.setOnClickListener(new HeaderDeleteLayoutVallalorListener());
        mDeleteBn.setOnClickListener(new HeaderDeleteLayoutVallalorListener());

        mBtnDeleteChoice.setOnClickListener(this);
        mBtnContact.setOnClickListener(this);
        mBtnKeypad.setOnClickListener(this);
        mBtnSettings.setOnClickListener(this);
        mDeleteView.findViewById(R.id.btn_import).setOnClickListener(this);

        // The main adapter gets the application context, not the activity.
        mAdapter = new ContactMainAdapter(getApplicationContext(), mCList, mHandler);
        Log.i("cy", "+==============" + mCList.size());
        if (mAdapter != null) {
            mMainListView.setAdapter(mAdapter);
        }

        // For 206 and 203 the search list shows the call list instead of the main list. The footer
        // is added only for 206 and never while adding a call. An empty list hides the footer and
        // shows the "no calls" text.
        if (206 == accessCode || accessCode == 203) {
            mSearchAdapter.setmCallTypeBeansList(mCList);
            mSearchAdapter.notifyDataSetChanged();
            mMainSearchListView.setVisibility(View.VISIBLE);
            mMainListView.setVisibility(View.INVISIBLE);

            main_search_no_recent_calls = (TextView) findViewById(R.id.main_search_no_recent_calls);
            if (mSearchAdapter.getmCallTypeBeansList().size() == 0) {
                if ((mMainSearchListView.getFooterViewsCount() == 0) && accessCode != 203 && !MmsUtils.isAddingCall()) {
                    mMainSearchListView.addFooterView(mDeleteView);
                }
                if (mMainSearchListView.getFooterViewsCount() > 0) {
                    Log.i("tag", "remove view 2");
                    mBtnDeleteChoice.setVisibility(View.GONE);
                    toggleOptionsVisibility(View.GONE);
                }
                mNoRecentCallsView.setVisibility(View.VISIBLE);
            } else {
                mNoRecentCallsView.setVisibility(View.GONE);
                if ((mMainSearchListView.getFooterViewsCount() == 0) && accessCode != 203 && !MmsUtils.isAddingCall()) {
                    mMainSearchListView.addFooterView(mDeleteView);
                }
                if (mBtnDeleteChoice != null) {
                    mBtnDeleteChoice.setVisibility(View.VISIBLE);
                    toggleOptionsVisibility(View.VISIBLE);
                }

            }
            if (accessCode == 203) {
                mSearchListAdapter.setSearchPlace(3);
            }
        }

        // While adding a call the contact search uses place 5. For 206 the main list is shown when
        // the search list has no header rows.
        if (MmsUtils.isAddingCall()) {
            mSearchListAdapter.setSearchPlace(5);
            if (206 == accessCode) {
                if (mMainSearchListView.getHeaderViewsCount() == 0) {
                    mMainListView.setVisibility(View.VISIBLE);
                    mMainSearchListView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Empty-state and footer handling runs two seconds later through SET_EMPTY_VIEW.
        mHandler.sendEmptyMessageDelayed(SET_EMPTY_VIEW, 2000);
        mSearchEidt.setOnEditorActionListener(this);
    }

    /**
     * mMainSearchListView switches between the contact search adapter (this method) and the
     * call-bean adapter (setCallLogList). The search field is bound so the adapter can read its
     * input.
     */
    private void setSearchListAdapter() {
        mMainSearchListView.setAdapter(mSearchListAdapter);
        mSearchListAdapter.setBindInputToken(mSearchEidt);
    }

    private void setCallLogList(){
        mMainSearchListView.setAdapter(mSearchAdapter);
    }

    /**
     * Cover mode highlights the contacts button and keeps focus in the cover search field. Normal
     * mode marks both header buttons selected.
     */
    private void setButtonSelected() {
        if (mCover) {
            if (mCoverContacts != null) {
                mCoverContacts.setSelected(true);
            }

            if (mCoverSearch != null) {
                mCoverSearch.requestFocus();
            }
        } else if (mBtnContact != null) {
            mBtnContact.setSelected(true);
            mBtnKeypad.setSelected(true);
        }
    }

    /**
     * Registered by registerDataReceiver and unregistered in onDestroy. It refreshes names and
     * photos and relays SIM import progress.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Refresh requests are ignored while MmsUtils.isDeletting is set.
            if (action.equals("com.vallalor.contacts.REFRESH_DATA")) {
                if (!MmsUtils.isDeletting) {
                    Log.d(TAG, "ACTION_REFRESH_DATA");
                    reloadNamesAndPhotos();
                }
            } else if (action.equals("com.vallalor.contacts.changeIcon")) {
                // nothing to do for icon changes
            } else if (action.equals("vallalor_delete_finish")) {
                getCallsNameAndPhotoAgain();
            } else if (action.equals("sim_copy_progress")) {
                // A copy_type of 1 (written by saveSIMId) means this activity started the import,
                // so the progress dialog is driven here. Counts above the total are ignored. With
                // total 40, current 39 only updates the bar, and current 40 also sends
                // COPY_FINISHED. Any other type is relayed as "phonebook_sim_copy_progress", and
                // names reload when the counts meet.
                int type = SharedPreferecesUtil.getInt(ContactActivity.this, "vallalorSIMSharePreferences",
                        "copy_type", -1);
                totalSimContacts = intent.getIntExtra("total_sim_contacts", 0);
                currentCopy = intent.getIntExtra("current_copy_index", 0);
                if (type == 1) {
                    if (currentCopy <= totalSimContacts) {
                        mHandler.sendEmptyMessage(REFRESH_PROGRESS);

                        if (currentCopy == totalSimContacts) {
                            mHandler.sendEmptyMessage(COPY_FINISHED);
                        }
                    }

                } else {
                    Intent progressIntent = new Intent("phonebook_sim_copy_progress");

                    progressIntent.putExtra("total_sim_contacts", totalSimContacts);
                    progressIntent.putExtra("current_copy_index", currentCopy);
                    sendBroadcast(progressIntent);

                    if (totalSimContacts == currentCopy) {
                        getCallsNameAndPhotoAgain();
                    }
                }
            } else if (action.equals("close_sim_copy_view")) {
            }
        }
    };

    /**
     * Reloads only when a call list exists.
     */
    private void reloadNamesAndPhotos() {
        if (mCList != null) {
            getCallsNameAndPhotoAgain();
        }
    }

    // Reloads names and photos of all entries in the call list
    private void getCallsNameAndPhotoAgain() {
        // Runs one PhoneLookup query, plus photo and raw contact queries, per entry on the calling
        // thread. The loader caps the list at MAX_RECENT_CONTACTS, 30 entries. The refreshed list
        // then goes to the adapter of the active mode.
        for (int i = 0; i < mCList.size(); i++) {
            getNameAndPhotoAccNumber(mCList.get(i));
        }

        // if cover mode ,should change cover mode adpater
        if (mCover) {
            mCoverAdapter.setmCallList(mCList);
            mCoverAdapter.notifyDataSetChanged();
        }  else { 
            mAdapter.setmCallTypeBeansList(mCList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers the refresh and SIM progress actions and records that with isRegister. It also
     * creates mContactsObserver, which onDestroy unregisters when it is non-null.
     */
    private void registerDataReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.vallalor.contacts.REFRESH_DATA");
        myIntentFilter.addAction("vallalor_delete_finish");
        myIntentFilter.addAction("sim_copy_progress");
        myIntentFilter.addAction("close_sim_copy_view");
        registerReceiver(mRefreshReceiver, myIntentFilter);
        isRegister = true;

        mContactsObserver = new ContactContentObserver(mContext) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                reloadNamesAndPhotos();
            }
        };

    }

    /**
     * mContactObserver watches contact phone data from registerContentObservers. Both observers
     * are unregistered in onDestroy only when non-null.
     */
    private ContactContentObserver mContactsObserver;
    private ContactContentObserver mContactObserver;

    /**
     * Returns without registering when READ_CONTACTS is missing, so mContactObserver stays null
     * and onDestroy skips it.
     */
    private void registerContentObservers() {
        if (!hasReadContactPermission()) {
            return;
        }

        Uri uri = Uri.parse("content://com.android.contacts/data/phones");

        mContactObserver = new ContactContentObserver(ContactActivity.this);
        getContentResolver().registerContentObserver(uri, true, mContactObserver);
    }

    private boolean hasReadContactPermission() {
        return UtilFunctions.isPermissionGranted(this, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Hides the keyboard only in normal mode and only while the search field has focus.
     */
    private void closeSoftKeyboard() {
        if (!mCover ) {
            if (mSearchEidt.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEidt.getWindowToken(), 0);
            }
        }
    }

    /**
     * Search type 2 is used for accessCode -1 and 206, and type 3 for every other code. The
     * adapter draws into the cover contacts root view.
     */
    private void initCoverSearchAdapter() {
        mCoverModeSearchListAdapter = new CovermodeSearchListAdapter(mContext);
        mCoverModeSearchListAdapter.setContentResover(mContentResolver);
        View headRootView = findViewById(R.id.main_cover_contacts);
        mCoverModeSearchListAdapter.setView(headRootView);
        if (accessCode == -1 || accessCode == 206) {
            mCoverModeSearchListAdapter.setSearchType(2);
        } else {
            mCoverModeSearchListAdapter.setSearchType(3);
        }
    }

    /**
     * Builds the key-driven cover layout, the counterpart of initCommonUI. A contacts header row
     * is added under the same accessCode rule. The cover search field keeps focus so the key
     * listener can move the cursor through the call rows.
     */
    @Override
    protected void commonUIEmp357() {
        setContentView(R.layout.contacts_people_cover_layout);
        mHeadTitle = (TextView) findViewById(R.id.headtitle_emp357);
        mHeadTitle.setText(R.string.call_list_phone);
        mCoverContactsListView = (ListView) findViewById(R.id.list_contact_emp357);
        mCoverTips = (TextView) findViewById(R.id.list_cover_tips);
        mCoverTips.setText(getString(R.string.cm_string_no_recent_calls));
        mCoverLeft = (TextView) findViewById(R.id.left_foot_emp357);
        mCoverRight = (TextView) findViewById(R.id.right_foot_emp357);
        mCoverRight.setText(R.string.mms_string_back);
        mCoverContactsView = mInflater.inflate(R.layout.call_main_contacts_emp357, null);
        mCoverContacts = (Button) mCoverContactsView.findViewById(R.id.cover_call_list_main_btn_contacts);
        mNoRecentCallsView = (TextView) mCoverContactsView.findViewById(R.id.cm_no_calls);
        mCoverSearch = (EditText) findViewById(R.id.search_input_emp357);
        if (mCoverContactsListView.getHeaderViewsCount() == 0 && (accessCode == -1 || (accessCode != -1 && MmsUtils.isAddingCall()))) {
            mCoverContactsListView.addHeaderView(mCoverContactsView);
        }
        mCoverAdapter = new CoverCallOrContactsAdapter(this, true);
        mCoverContactsListView.setAdapter(mCoverAdapter);
        mCoverAdapter.setmCallList(mCList);
        mCoverAdapter.notifyDataSetChanged();

        initCoverSearchAdapter();

        mCoverContacts.setOnClickListener(this);
        mCoverContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches map a tapped row to cursor value position + 1, then recolor from
                // that cursor.
                if (mCoverContactsListView.getHeaderViewsCount() == 1) {
                    mCoverModePosition = position + 1;
                } else {
                    mCoverModePosition = position + 1;
                }
                changeSelectAndColor(mCoverModePosition);
            }
        });

        cancelCopyPasteFromEdittext(mCoverSearch);
        // Any text switches the list to contact search and the right soft-key label to delete.
        // Empty text restores the call list and the back label.
        mCoverSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCoverContacts.setBackgroundResource(R.drawable.general_btn_main);

                if (s.toString().length() > 0) {
                    mCoverRight.setText(R.string.mms_string_delete);
                } else {
                    mCoverRight.setText(R.string.mms_string_back);
                }
                changeCovermodeAdapter(s.toString());
                mCoverModeSearchListAdapter.setSearchTerm(s.toString());

            }
        });

        // Focus is requested again on every change, so the search field keeps focus and keeps
        // receiving the cursor keys.
        mCoverSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCoverSearch.requestFocus();
            }
        });

        mCoverSearch.requestFocus();
        mCoverSearch.setOnKeyListener(mCoverSearchKeyListener);

        // With the header present the cursor starts on it (1) and it is drawn as selected. Without
        // it the cursor starts at 0, before the first call.
        if (mCoverContactsListView.getHeaderViewsCount() == 1) {
            Log.i("tag", "pull down contacts");
            mCoverModePosition = 1;
            mCoverContacts.setBackgroundResource(R.drawable.general_pulldown_name);
        } else {
            mCoverModePosition = 0;
        }

        // The left soft-key label is "call" only for accessCode 206. Every other code shows
        // "select".
        if (accessCode != 206) {
            mCoverLeft.setText(R.string.mms_string_select);
        } else {
            mCoverLeft.setText(R.string.mms_string_call);
        }
        // Empty-state handling runs one second later through SET_NO_RECENT_CALLS.
        mHandler.sendEmptyMessageDelayed(SET_NO_RECENT_CALLS, 1000);
    }

    /**
     * Non-empty text enters search mode: the header is removed and the search adapter replaces the
     * call adapter. Empty text leaves it: the search cursor resets, the header comes back under
     * the usual accessCode rule, and the cursor returns to the header.
     */
    private void changeCovermodeAdapter(String str) {
        if (str.length() > 0) {
            mCoverModeSearchListAdapter.setInSearchModeFlag(true);
            if(accessCode != -1 && accessCode != 206){
                mCoverLeft.setText(R.string.mms_string_select);
            } else {
                mCoverLeft.setText(R.string.mms_string_call);
            }

            if (mCoverContactsListView.getHeaderViewsCount() > 0) {
                mCoverContactsListView.removeHeaderView(mCoverContactsView);
            }
            mCoverContactsListView.setAdapter(mCoverModeSearchListAdapter);
        } else {
            mCoverModeSearchListAdapter.setInSearchModeFlag(false);
            mCoverModeSearchListAdapter.resetMovePosition();
            if (mCoverContactsListView.getHeaderViewsCount() == 0 && (accessCode == -1 || (accessCode != -1 && MmsUtils.isAddingCall()))) {
                mCoverContactsListView.addHeaderView(mCoverContactsView);
            }

            mCoverModePosition = 1;
            changeCoverModeColor(false);
            Log.e("tag", "changeCovermodeAdapter");
            mCoverContactsListView.setAdapter(mCoverAdapter);
        }
    }

    private void setToCallListAdaptert() {
        // The comparator orders not-new before new and older before newer, so its reverse puts new
        // calls first and then the newest date first. Example: A new at 10:00, B at 11:00 and C at
        // 09:00, neither new, sort to A, B, C.
        Collections.sort(mCList, Collections.reverseOrder(mRecentCallsComparator));
        if (accessCode == -1) {
            if (mCover) {
                if (mCoverAdapter != null) {
                    mCoverAdapter.setmCallList(mCList);
                    mCoverAdapter.notifyDataSetChanged();

                    // After a reload with a call item highlighted, the list scrolls to keep that
                    // item in view (cursor minus 2 because of the header).
                    if (mCoverModePosition > 1) {
                        mCoverAdapter.notifyDataSetChanged();
                        mCoverContactsListView.setSelection(mCoverModePosition - 2);
                    }
                    setCoverModeNoCalls();
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.setmCallTypeBeansList(mCList);
                    mAdapter.notifyDataSetChanged();
                    if (mCList.size() == 0) {
                        mNoRecentCallsView.setVisibility(View.VISIBLE);
                        if (mMainListView.getFooterViewsCount() > 0 && mBtnDeleteChoice != null) {
                            mBtnDeleteChoice.setVisibility(View.GONE);
                            toggleOptionsVisibility(View.GONE);
                        }
                    } else {
                        if (mMainListView.getFooterViewsCount() == 0 && !MmsUtils.isAddingCall()) {
                            mMainListView.addFooterView(mDeleteView);
                        }
                        mNoRecentCallsView.setVisibility(View.GONE);
                    }
                }

            }
        } else {
            // In the picker codes the first call is preselected when the cursor is on the header
            // or before it. runnable is then posted, which resets the cursor to 1 and recolors.
            if (mCover) {
                if (mCoverAdapter != null) {
                    mCoverAdapter.setmCallList(mCList);

                    if (mCoverModePosition <= 1) {
                        if (mCList.size() > 0) {
                            mCoverAdapter.getmCallList().get(0).setSelect(true);
                        }
                    }
                    mCoverAdapter.notifyDataSetChanged();
                    mHandler.post(runnable);
                }
            } else {
                // In the picker codes in normal mode the calls are listed in the search list and
                // the main list is hidden.
                if (mMainListView != null) {
                    mMainListView.setVisibility(View.GONE);
                    mMainSearchListView.setVisibility(View.VISIBLE);
                    mSearchAdapter.setmCallTypeBeansList(mCList);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing until permissions are granted. Otherwise it rebuilds the layout for the current
     * mode, loads or reloads the call log, and reapplies the selected states. onStart calls it, so
     * the views are rebuilt on every start.
     */
    private void setLayoutView() {
       if (true == bPermissionsGranted) {
            if (mCover) {
                commonUIEmp357();
            } else {
                initCommonUI();
            }
            initLoaderData();
            notityDataChange();
        }
    }

    /**
     * The first call uses initLoader. Later calls use restartLoader, which runs a fresh query
     * instead of reusing the existing loader's data.
     */
    private boolean isFisrtLoaderData = true;
    private void initLoaderData() {
        if (isFisrtLoaderData) {
            isFisrtLoaderData = false;
            mloLoaderManager = getLoaderManager();
            mloLoaderManager.initLoader(CALL_LOG_QUERY_ID, null, mCursorLoaderCallHistory);
        } else {
            mloLoaderManager = getLoaderManager();
            mloLoaderManager.restartLoader(CALL_LOG_QUERY_ID, null, mCursorLoaderCallHistory);
        }

    }

    /**
     * Marks header rows and buttons selected in the layout just built.
     */
    private void notityDataChange() {
        if (mCover) {

            mCoverContactsView.setSelected(true);

        } else {
            mContactView.setSelected(true);
            mKeypadView.setSelected(true);
            mBtnContact.setSelected(true);
            mBtnKeypad.setSelected(true);
        }
    }

    /**
     * Starts the activity's data work once permissions are granted. For the contacts app it asks
     * for the overlay permission. When that was already refused and is still missing, the activity
     * finishes. It then starts ContactService, rebuilds the loader callbacks and the layout, and
     * forwards onStart to open popups.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "onStart");
        // On M or earlier the overlay check waits until the notification listener service runs.
        // Before that, onActivityResult asks for the listener first.
        if (bPermissionsGranted) {
            if (MmsUtils.isContactsApp(this)) {
                if (MmsUtils.isMOrBefore()) {
                    if (isNLServiceRunning()) {
                        if (!mIsPermissionsDenied) {
                            checkDrawPermission();
                        } else {
                            if (!isDrawPermissionGranted()) {
                                finish();
                                Log.d(TAG, "no permission, so exit the app now");
                                return;
                            }
                        }
                    }
                } else {
                    if (!mIsPermissionsDenied) {
                        checkDrawPermission();
                    } else {
                        if (!isDrawPermissionGranted()) {
                            finish();
                            Log.d(TAG, "no permission, so exit the app now");
                            return;
                        }
                    }
                }
            }

            // The service start is moved to a new thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(ContactActivity.this, ContactService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                }
            }).start();

            // Update the recent calls in the background
            loadCallHistory();

            // Runs after loadCallHistory so the loader gets the callbacks just created.
            setLayoutView();
        }
        // The delete popup, the single-SIM copy popup and the options popup receive the activity's
        // start and stop events.
        if (mDeletePopup != null) {
            mDeletePopup.onStart();
        }

        if (!SimUtils.isDoubleActiveSim(mContext)) {
            if ( mDialogSIMContactsCopy != null) {
                mDialogSIMContactsCopy.onStart();
            }
        }

        if (mPopupOption != null) {
            mPopupOption.onStart();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it is active only while the activity
     * is in the foreground.
     */
    private BroadcastReceiver mSIMStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                String newState = intent.getStringExtra("ss");
                Log.d(TAG, "new SIM state received: " + newState);
                // When a SIM reports LOADED in the "ss" extra, the import offer is shown in normal
                // mode if serial numbers are known and either a new or changed card is present or
                // no import was ever recorded.
                if (newState.equals("LOADED")) {
                    boolean isCopyed = SharedPreferecesUtil.getBoolean(ContactActivity.this, "vallalorSIMSharePreferences",
                            "sim_contacts_copyed", false);

                    if (mHandler != null && hasNotEmptySerialNumber()
                            && (hasNewSimOrChangeSim() || (isCopyed == false)) && !mCover) {

                        if (SimUtils.isDoubleActiveSim(mContext) && SApp.getApplicationBaseInfo().mixVersion) {
                            mDialogSIMContactsCopyDouble.show();
                        } else {
                            mDialogSIMContactsCopy.showDialog(ContactActivity.this.findViewById(android.R.id.content));
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs the pause-time work: the mark-read runnable is posted 500 ms later on mHandler, the SIM
     * state receiver is unregistered, then super.onPause runs.
     */
    @Override
    protected void onPause() {
        // Now that the user has viewed new and missed calls, mark them as read
        if (mRunnableMakeAllMissedCallsRead != null) {
            mHandler.postDelayed(mRunnableMakeAllMissedCallsRead, 500);
        }

        if (!isAccessCover) {
        }
        // Pairs with the registration in onResume. Both must stay balanced, or unregisterReceiver
        // throws for a receiver that is not registered.
        unregisterReceiver(mSIMStateReceiver);

        super.onPause();
    }

    /**
     * Forwards stop to the popups. The two-SIM copy dialog is cancelled rather than hidden.
     */
    @Override
    protected void onStop() {
        if (mDeletePopup != null) {
            mDeletePopup.onStop();
        }

        if (!SimUtils.isDoubleActiveSim(mContext)) {
            if ( mDialogSIMContactsCopy != null) {
                mDialogSIMContactsCopy.onStop();
            }
        }

        if (mDialogSIMContactsCopyDouble != null) {
            mDialogSIMContactsCopyDouble.cancel();
        }

        if (mPopupOption != null) {
            mPopupOption.onStop();
        }

        super.onStop();
    }

    /**
     * Back is always consumed and handled by pressBackButton. Every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
            pressBackButton();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    private void pressBackButton() {
        // Cover mode leaves the activity directly, or returns to the call screen when the activity
        // came from an add-call intent. Normal mode unwinds one UI state per press through
        // openOnBackPress.
        if (mCover) {
            if (MmsUtils.isDialerAddCallNewIntent) {
                showCallScreenWithDialpad();
            } else {
                finish();
            }
        } else {
            openOnBackPress();
        }
    }

    /**
     * Clears and blurs the search field and hides the keyboard. For accessCode -1 it drops the
     * results. Otherwise it puts the call list back into the search list, restores the footer for
     * 206, and shows the clear button only when calls exist. Any expanded detail row is collapsed.
     */
    private void openOnSearchBackPress() {
        mSearchEidt.setText("");
        mSearchEidt.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                mSearchEidt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (accessCode == -1) {
            mSearchList = new ArrayList<CallLogBean>();
            mSearchAdapter.setmCallTypeBeansList(mSearchList);
        } else {
            mSearchAdapter.setmCallTypeBeansList(mCList);
            if (accessCode == 206 && mMainSearchListView.getFooterViewsCount() == 0 && !MmsUtils.isAddingCall()) {
                mMainSearchListView.addFooterView(mDeleteView);
            }
            if (mBtnDeleteChoice != null) {
                if (mCList.size() > 0) {
                    mBtnDeleteChoice.setVisibility(View.VISIBLE);
                    toggleOptionsVisibility(View.VISIBLE);
                } else {
                    mBtnDeleteChoice.setVisibility(View.GONE);
                    toggleOptionsVisibility(View.GONE);
                }
            }
        }
        if (hasShowDetail()) {
            cancleShowDetail();
        }
    }

    /**
     * The checks run from innermost state outward: an active search, then an expanded detail row,
     * then select mode, then a visible search list (which finishes for 206), then returning to an
     * ongoing call, and otherwise finishing. Each press therefore undoes only one level.
     */
    private void openOnBackPress() {
        if (mSearchEidt != null && mSearchEidt.isFocused() && mMainSearchListView.getVisibility() == View.VISIBLE) {
            openOnSearchBackPress();
            if (!mSearchEidt.isInTouchMode()) {
                mMainSearchListView.setVisibility(View.INVISIBLE);
                mMainListView.setVisibility(View.VISIBLE);
            }
        } else if (hasShowDetail()) {
            cancleShowDetail();
        } else if ((mAdapter != null && mSearchAdapter != null && hasCheckedDelete()) || type != CLICK_BTN_DELETE) {
            cancleDelete();
        } else if (mMainSearchListView.getVisibility() == View.VISIBLE) {
            if (accessCode == 206) {
                finish();
            } else {
                openOnSearchBackPress();
                mMainSearchListView.setVisibility(View.INVISIBLE);
                mMainListView.setVisibility(View.VISIBLE);
            }
        } else if (MmsUtils.isDialerAddCallNewIntent) {
            showCallScreenWithDialpad();
        } else {
            finish();
        }
    }

    /**
     * Side output of hasCheckedDelete. showDeletePopup reads it to choose the singular or plural
     * confirmation text.
     */
    private boolean isSelectedMulti = false;

    private boolean hasCheckedDelete() {
        // Looks at the adapter the rows are in (mSearchAdapter for 206) and stops counting at two
        // checked rows. Example: one checked gives true with isSelectedMulti false. Three checked
        // gives true with isSelectedMulti true, leaving the loop at the second.
        isSelectedMulti = false;
        boolean hasCheck = false;
        int selectedNum = 0;

        if (accessCode == 206) {

            for (CallLogBean bean : mSearchAdapter.getmCallTypeBeansList()) {
                if (bean.ismDelete()) {
                    hasCheck = true;
                    selectedNum++;
                    if (selectedNum == 1) {
                        continue;
                    }
                    if (selectedNum > 1) {
                        isSelectedMulti = true;
                        break;
                    }
                }
            }

        } else {
            for (CallLogBean bean : mAdapter.getmCallTypeBeansList()) {
                if (bean.ismDelete()) {
                    hasCheck = true;
                    selectedNum++;
                    if (selectedNum > 1) {
                        isSelectedMulti = true;
                        break;
                    }
                }
            }
        }
        return hasCheck;
    }

    private ArrayList<String> mArrayPopupListDetails = new ArrayList<String>();

    /**
     * The strings are added in the order CREATE_CONTACT, ADD_EXISTING, COPY_NUMBER, CALL_HISTORY,
     * because OnClickPopDetailListener maps positions back by those values. Each call makes a new
     * popup and stores it in mPopupOption, so onStart and onStop reach the latest one.
     */
    private void initPopupDetail(String number) {
        mArrayPopupListDetails = new ArrayList<String>();
        mArrayPopupListDetails.add(getString(R.string.call_list_create_new_contact));
        mArrayPopupListDetails.add(getString(R.string.call_list_add_to_existing_contact));
        mArrayPopupListDetails.add(getString(R.string.call_list_copy_number));
        mArrayPopupListDetails.add(getString(R.string.call_list_call_history));

        mPopupOption = new EmpPopupOptions(this);
        mPopupOption.showDialog(findViewById(R.id.contacts_activity_layout));
        mPopupOption.setTitleName(number);
        mPopupOption.setPopupList(mArrayPopupListDetails, new OnClickPopDetailListener());
    }

    /**
     * Restores the search header in place of the delete header before showing the confirmation.
     * The text depends on isSelectedMulti, so hasCheckedDelete must have run first.
     */
    private void showDeletePopup() {

        if (mSearchlayout != null && m2ButtonLayout != null) {
            mSearchlayout.setVisibility(View.VISIBLE);
            m2ButtonLayout.setVisibility(View.GONE);

            if (mSearchEidt.isFocused()) {
                mSearchEidt.clearFocus();
            }
        }

        Log.i("tag", "isSelectedMulti:" + isSelectedMulti);
        if (isSelectedMulti) {
            mDeletePopup.setTxtInfo(getString(R.string.call_string_delete_selected_calls));
        } else {
            mDeletePopup.setTxtInfo(getString(R.string.cm_string_delete_selected_call));
        }

        mDeletePopup.showDialog(mContactView);

    }

    /**
     * Created once, on the first confirmed delete request. "Yes" deletes only in normal mode.
     * submitDeleteCalls sets type back to CLICK_BTN_DELETE before the dismiss, so the dismiss
     * listener then skips cancleDelete. Any other dismissal leaves select mode and clears the
     * checks.
     */
    private void initDeletePopup() {
        mSearchlayout.setVisibility(View.VISIBLE);
        m2ButtonLayout.setVisibility(View.GONE);
        mDeletePopup = new EmpPopupDelete(this);
        mDeletePopup.setTxtInfo(getString(R.string.call_string_delete_selected_calls));
        btn_yes = mDeletePopup.getDeleteYesButton();

        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mCover) {
                    submitDeleteCalls();
                    mDeletePopup.dismiss();
                }
            }
        });
        btn_no = mDeletePopup.getDeleteNoButton();
        mDeletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                if (type != CLICK_BTN_DELETE) {
                    cancleDelete();
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDeletePopup.dismiss();
                cancleDelete();
                mSearchEidt.clearFocus();
            }
        });

    }

    /**
     * Collects checked rows from the adapter in use, hides the checkboxes and queues
     * DELETE_CALL_LIST. The handler processes it after this method returns, when mDeleteList is
     * complete. The empty state is based on mAdapter's list, and the header rows come back through
     * setButtonGone(0).
     */
    private void submitDeleteCalls() {
        type = CLICK_BTN_DELETE;
        mBtnDeleteChoice.setText(R.string.call_list_clear);
        mDeleteList = new ArrayList<CallLogBean>();

        if (accessCode == 206) {
            for (int i = 0; i < mSearchAdapter.getmCallTypeBeansList().size(); i++) {
                CallLogBean bean = mSearchAdapter.getmCallTypeBeansList().get(i);
                if (bean.ismDelete()) {
                    mDeleteList.add(bean);
                }
            }
        } else {
            for (int i = 0; i < mAdapter.getmCallTypeBeansList().size(); i++) {
                CallLogBean bean = mAdapter.getmCallTypeBeansList().get(i);
                if (bean.ismDelete()) {
                    mDeleteList.add(bean);
                }
            }
        }
        if (accessCode == 206) {
            mSearchAdapter.setisShowDeleteBox(false);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setisShowDeleteBox(false);
            mAdapter.notifyDataSetChanged();
        }
        mHandler.sendEmptyMessage(DELETE_CALL_LIST);
        if (mAdapter.getmCallTypeBeansList().size() == 0) {
            if (mMainListView.getFooterViewsCount() > 0 && mBtnDeleteChoice != null) {

                mBtnDeleteChoice.setVisibility(View.GONE);
                toggleOptionsVisibility(View.GONE);
            }
            mNoRecentCallsView.setVisibility(View.VISIBLE);
        } else {
            mNoRecentCallsView.setVisibility(View.GONE);
        }

        setButtonGone(0);
    }

    /**
     * Scans mCList, so rows expanded in another adapter's list are found only if they are the same
     * bean objects.
     */
    private boolean hasShowDetail() {
        boolean hasChecked = false;
        for (CallLogBean mdata : mCList) {
            if (mdata.ismShowDetail()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    /**
     * Leaves select mode: restores the search header, clears every check in the adapter in use,
     * hides checkboxes, resets the button text and type, and restores the header rows.
     */
    private void cancleDelete() {
        m2ButtonLayout.setVisibility(View.GONE);
        mSearchlayout.setVisibility(View.VISIBLE);

        if (accessCode == 206) {
            for (int i = 0; i < mSearchAdapter.getmCallTypeBeansList().size(); i++) {
                if (mSearchAdapter.getmCallTypeBeansList().get(i).ismDelete()) {
                    mSearchAdapter.getmCallTypeBeansList().get(i).setmDelete(false);
                }
            }

            mSearchAdapter.setisShowDeleteBox(false);
            mSearchAdapter.notifyDataSetChanged();
        } else {

            for (int i = 0; i < mAdapter.getmCallTypeBeansList().size(); i++) {

                if (mAdapter.getmCallTypeBeansList().get(i).ismDelete()) {
                    mAdapter.getmCallTypeBeansList().get(i).setmDelete(false);
                }
            }
            mAdapter.setisShowDeleteBox(false);
            mAdapter.notifyDataSetChanged();
        }
        mBtnDeleteChoice.setText(R.string.call_list_clear);
        if (mSearchEidt.isFocused()) {
            mSearchEidt.clearFocus();
        }
        type = CLICK_BTN_DELETE;
        setButtonGone(0);
    }

    /**
     * True when at least one activity resolves the intent, so startActivity will not fail for it.
     */
    private boolean hasCallStartActivity(Intent intent) {
        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Routes the footer, header and cover buttons by view id. The settings and clear buttons are
     * described below. Contacts and keypad open their screens after collapsing any detail row. The
     * cover contacts button puts the cursor on the header. Import starts the SIM chooser or the
     * count task.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.call_btn_settings) {
            // On builds where BUILD_ANDROID_PLAYSTORE is false, a fixed settings class in the
            // phone package opens. Otherwise the telecom action is used: account selection on
            // Lollipop and later with two active SIMs, and call settings in every other case. It
            // starts only when something resolves it.
            if (!BUILD_ANDROID_PLAYSTORE) {
                Intent callsettings_intent = new Intent(Intent.ACTION_MAIN);
                callsettings_intent.setClassName(PHONE_PACKAGE, CALL_SETTINGS_CLASS_NAME);
                callsettings_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(callsettings_intent);
            } else {
                final Intent callSettings = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SimUtils.getActiveSimCount(mContext) == 2) {
                    callSettings.setAction("android.telecom.action.CHANGE_PHONE_ACCOUNTS");
                } else {
                    callSettings.setAction("android.telecom.action.SHOW_CALL_SETTINGS");
                }
                callSettings.setPackage(PHONE_PACKAGE);

                if (hasCallStartActivity(callSettings)) {
                    startActivity(callSettings);
                }

            }
            type = CLICK_BTN_DELETE;
        } else if (id == R.id.call_list_btn_clear) {
            if (hasShowDetail()) {
                cancleShowDetail();
            }
            // Three-state cycle of the clear button. Example of three taps: normal turns into
            // SELECTALL with checkboxes and the delete header shown and the header rows removed.
            // SELECTALL turns into UNSELECT with every bean of mCList checked. UNSELECT turns back
            // into SELECTALL with every check cleared.
            if (type == CLICK_BTN_DELETE) {
                type = CLICK_BTN_SELECTALL;
                mSearchlayout.setVisibility(View.GONE);
                m2ButtonLayout.setVisibility(View.VISIBLE);

                type = CLICK_BTN_SELECTALL;
                if (accessCode == 206) {
                    mSearchAdapter.setisShowDeleteBox(true);
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setisShowDeleteBox(true);
                    mAdapter.notifyDataSetChanged();
                }
                mBtnDeleteChoice.setText(R.string.mms_string_select_all);

                setButtonGone(View.GONE);
            } else if (type == CLICK_BTN_SELECTALL) {
                type = CLICK_BTN_UNSELECT;

                for (int i = 0; i < mCList.size(); i++) {
                    mCList.get(i).setmDelete(true);
                }
                if (accessCode == 206) {
                    mSearchAdapter.setmCallTypeBeansList(mCList);
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setmCallTypeBeansList(mCList);
                    mAdapter.notifyDataSetChanged();
                }
                mBtnDeleteChoice.setText(R.string.mms_string_unselect_all);
            } else if (type == CLICK_BTN_UNSELECT) {

                type = CLICK_BTN_SELECTALL;
                for (int i = 0; i < mCList.size(); i++) {
                    mCList.get(i).setmDelete(false);
                }
                if (accessCode == 206) {
                    mSearchAdapter.setmCallTypeBeansList(mCList);
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setmCallTypeBeansList(mCList);
                    mAdapter.notifyDataSetChanged();
                }

                mBtnDeleteChoice.setText(R.string.mms_string_select_all);
            }
        } else if (id == R.id.call_list_main_btn_contacts) {
            if (hasShowDetail()) {
                cancleShowDetail();
            }
            startContactsActivity();
        } else if (id == R.id.call_list_main_btn_keypad) {
            if (hasShowDetail()) {
                cancleShowDetail();
            }
            Intent intent = new Intent(this, KeypadAcitivity.class);
            startActivity(intent);

        } else if (id == R.id.cover_call_list_main_btn_contacts) {
            mCoverModePosition = 1;
            changeCoverModeColor(false);
        } else if (id == R.id.btn_import) {
            showSelectImportSimCardDialog();
        }

    }


    /**
     * The argument is compared with View.GONE. That value removes both header rows, and any other
     * value adds them back. Only standalone use (accessCode -1) has these rows, so other codes do
     * nothing.
     */
    private void setButtonGone(int GONE) {
        if (accessCode == -1) {
            if (GONE == View.GONE) {
                if (mMainListView.getHeaderViewsCount() == 2) {
                    mMainListView.removeHeaderView(mContactView);
                    mMainListView.removeHeaderView(mKeypadView);
                }
            } else {
                if (mMainListView.getHeaderViewsCount() == 0) {
                    mMainListView.addHeaderView(mContactView);
                    mMainListView.addHeaderView(mKeypadView);
                }
            }
        }
    }

    /**
     * Teardown runs only when the activity did not finish early from onCreate's routing check. It
     * quits the background looper, releases speech, unregisters receivers and observers, and
     * releases the search adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy()");

        if (!mReturnToInCallScreen) {
            if (mHandlerThread != null) {
                mHandlerThread.getLooper().quit();
            }
            if (mTextSpeech != null) {
                mTextSpeech.stop();
                mTextSpeech.shutdown();
            }
            if (isRegister) {
                unregisterReceiver(mRefreshReceiver);
                isRegister = false;
            }

            unregisterReceiver(receiverHome);
            mHandler.removeMessages(SELETE_BUTTON_SELETED);
            if (mContactObserver != null) {
                getContentResolver().unregisterContentObserver(mContactObserver);
            }

            if (mContactsObserver != null) {
                getContentResolver().unregisterContentObserver(mContactsObserver);
            }

            if (mContentResolver != null) {
                mContentResolver.unregisterContentObserver(callDataOberserver);
            }

            // Standalone use also closes every other activity on the ScreenManager stack except
            // this class.
            if (accessCode == -1) {
                ScreenManager.getScreenManager().popAllActivityExceptOne(ContactActivity.class);
            }

            if (mTextSpeech != null) {
                mTextSpeech.stop();
                mTextSpeech.shutdown();
            }

            if (null != mInfoDialog && mInfoDialog.isShowing()) {
                mInfoDialog.dismiss();
            }

            if (null != mSearchListAdapter) {
                mSearchListAdapter.onDestroy();
            }

        }
    }
    /**
     * Listener for the delete header. Its action button opens the confirmation only when at least
     * one row is checked, hiding checkboxes first and creating the popup on first use. Its back
     * button leaves select mode.
     */
    class HeaderDeleteLayoutVallalorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cm_btn_button1) {
                if (hasCheckedDelete()) {
                    if (accessCode == 206) {
                        mSearchAdapter.setisShowDeleteBox(false);
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setisShowDeleteBox(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mDeletePopup == null) {
                        initDeletePopup();
                        showDeletePopup();
                    } else {
                        showDeletePopup();
                    }
                }
            } else if (id == R.id.cm_btn_back) {
                cancleDelete();
            }
        }
    }

    /**
     * Passes the add-call flag on, so the contact list knows it was opened to add a call.
     */
    private void startContactsActivity() {
        Intent mIntent = new Intent(this, ContactListActivity.class);

        if (MmsUtils.isDialerAddCallCreate) {
            mIntent.putExtra("Vallalor_dialer_add_call", true);
        }
        startActivity(mIntent);
    }

    /**
     * Returns the pick as RESULT_OK with "name" and "phoneNumber" extras and finishes. In normal
     * mode the keyboard is hidden first when the search field has focus.
     */
    private void setResultForOtherActivity(String name, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("phoneNumber", phoneNumber);
        Log.i("tag", "return data:" + name + " adress" + phoneNumber);
        setResult(RESULT_OK, intent);
        if(!mCover){
            if(mSearchEidt.isFocused()){
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        ContactActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        finish();
    }

    /**
     * Shows the number chooser for a multi-number contact. mName and mPhoneNumberList must be set
     * before an item is picked. Detail rows in mAdapter are collapsed, and a spoken hint is
     * scheduled one second later. Dismissing the popup while the hint is still pending cancels it.
     */
    private void initPopupOptions(String name) {
        mName = name;
        mPopupOption = new EmpPopupOptions(this);
        mPopupOption.setTitleName(name);
        mPopupOption.setPopupList(mPhoneNumberList, new OnItemClickListListener());
        if(mSearchEidt.isFocused()){
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    ContactActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mPopupOption.showDialog(mSearchlayout);

        mPopupOption.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if(mShowCallPopupTime != 0){
                    cancelTextToSpeech();
                }
            }
        });
        for(int i = 0; i < mAdapter.getmCallTypeBeansList().size(); i++){
            mAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
        }

        mAdapter.notifyDataSetChanged();

        runTextToSpeech();
    }

    /**
     * The picked position indexes mPhoneNumberList, and mClickCallMessageDetail chooses dialing,
     * messaging or returning the number.
     */
    class OnItemClickListListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mClickCallMessageDetail == 0) {
                MmsUtils.makePhone(mPhoneNumberList.get(position), ContactActivity.this);
            } else if (mClickCallMessageDetail == 1) {
                startWriteMessageActivity(mName, mPhoneNumberList.get(position));
            } else if (mClickCallMessageDetail != 2 && mClickCallMessageDetail == 3) {
                setResultForOtherActivity(mName, mPhoneNumberList.get(position));
            }
        }
    }

    /**
     * Runs on the looper of mHandlerThread. Only CHANGE_SCREEN_MODE is handled, by calling
     * setLayoutView; all other codes are ignored.
     */
    private class HandlerService extends Handler {

        public HandlerService(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case CHANGE_SCREEN_MODE:

                setLayoutView();

                break;

            default:
                break;
            }

        }
    }

    /**
     * The clicked position is not used. The number comes from mCoverOptionPosition. Standalone use
     * dials, and any other accessCode returns the number as the result.
     */
    class CoverOptionOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (accessCode == -1) {
                MmsUtils.makePhone(mPhoneNumberList.get(mCoverOptionPosition), ContactActivity.this);
            } else {
                setResultForOtherActivity(mName, mPhoneNumberList.get(mCoverOptionPosition));
            }
        }
    }

    /**
     * Request 10 is the cover option screen returning a chosen "number". Request 20 broadcasts the
     * close action, which HomeReceiver instances handle, and finishes. The notification listener
     * and overlay checks below run whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:" + requestCode);
        isAccessCover = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10:
                String number = data.getStringExtra("number");
                makeActionForOptionView(number);
                break;
            case 20:
                Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
            }
        }
        Log.i(TAG, "requestCode: "+ requestCode + ", "+ resultCode);
        if (MmsUtils.isContactsApp(this)) {
            // Coming back from notification listener settings with the service still not running
            // finishes the activity.
            if (requestCode == SERVER_REQ_CODE && !isNLServiceRunning()) {
                Log.d(TAG, "permission is denied,"
                        + "service is not running, exit the activity");
                finish();
            } else if (requestCode == DRAW_REQ_CODE) {
                // On M or earlier, coming back from the overlay screen asks for the listener
                // service when it is not running. Otherwise a still missing overlay permission is
                // recorded as denied for onStart. Later versions only record the denial.
                if (MmsUtils.isMOrBefore()) {
                    if (!isNLServiceRunning()) {
                        requestNLService();
                    } else {
                        if (!isDrawPermissionGranted()) {
                            Log.w(TAG, "permission requesting has denied...");
                            mIsPermissionsDenied = true;
                        }
                    }
                } else {
                    if (!isDrawPermissionGranted()) {
                        Log.w(TAG, "permission requesting has denied...");
                        mIsPermissionsDenied = true;
                    }
                }
            }
        }

    }

    /**
     * Foreground setup. It may start the birthday fix service, registers the SIM state receiver,
     * resets the cover cursor, ends an add-call flow once a call was made, and in normal mode
     * reshows the import dialog and handles the first launch intent.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("tag", "----call------>on Resume:" + MmsUtils.isDialerAddCallCreate);
        // The fix service starts only while the system setting read here is 0 and on builds where
        // BUILD_ANDROID_PLAYSTORE is false.
        if (Settings.System.getInt(getContentResolver(), "VallalorContacts_BDEvents_FixJob", 0) == 0 && !ContactActivity.BUILD_ANDROID_PLAYSTORE) {
            Intent intent = new Intent(this, com.vallalor.service.BirthdayDatesFix.class);
            intent.setAction("com.vallalor.broadcast.EMPCONTACTS_BDEVENTS_FIXJOB");
            intent.putExtra("EXTRA_BDEVENTS_NEEDFIX", true);
            startService(intent);
        }

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        intentfilter.addCategory("android.intent.category.HOME");
        registerReceiver(mSIMStateReceiver, intentfilter);

        // With the header present, the cover cursor returns to it. For -1 and 206 runnable
        // recolors 200 ms later, after the list has laid out.
        if (mCover) {
            if (mCoverContactsListView != null) {
                if (mCoverContactsListView.getHeaderViewsCount() == 1) {
                    Log.i("tag", "pull down contacts");
                    mCoverContacts.setBackgroundResource(R.drawable.general_pulldown_name);

                    mCoverModePosition = 1;
                    if(accessCode == -1 || accessCode == 206){
                    Log.i("tag", "--------onResume");
                    mHandler.postDelayed(runnable, 200);
                    }
                }
            }
            // In cover mode, once the search adapter reports a call was made during an add-call
            // flow, the flags are reset and the layout rebuilt. Outside that flow the header is
            // removed for 206.
            if (null != mCoverModeSearchListAdapter && MmsUtils.isAddingCall()) {
                if (mCoverModeSearchListAdapter.isMadeCall()) {
                    mCoverModeSearchListAdapter.setMadeCall(false);
                    MmsUtils.isDialerAddCallCreate = false;
                    MmsUtils.isDialerAddCallNewIntent = false;
                    setLayoutView();
                }
            } else {
                if (mCoverContactsListView != null) {
                    if (mCoverContactsListView.getHeaderViewsCount() > 0 && accessCode == 206) {
                        mCoverContactsListView.removeHeaderView(mCoverContactsView);
                    }
                }
            }
        } else {
            // In normal mode, after a call is made during an add-call flow, an activity created
            // for add-call finishes. Otherwise the flags are reset and the layout rebuilt.
            if (mSearchListAdapter != null && MmsUtils.isAddingCall()) {
                if (mSearchListAdapter.isMadeCall()) {
                    if (mSearchListAdapter.isAddCallCreate()) {
                        MmsUtils.isDialerAddCallCreate = false;
                        finish();
                    } else {
                        mSearchListAdapter.setMadeCall(false);
                        MmsUtils.isDialerAddCallCreate = false;
                        MmsUtils.isDialerAddCallNewIntent = false;
                        setLayoutView();
                    }
                }
            } else {
                // MmsUtils.finishActivity is a one-shot request: it is cleared and the activity
                // finishes.
                if (MmsUtils.finishActivity) {
                    MmsUtils.finishActivity = false;
                    finish();
                }

                if (mSearchListAdapter != null) {
                    if (mSearchListAdapter.getSearchPlace() == 5) {
                        mSearchListAdapter.setSearchPlace(2);
                    }
                }
            }
            if (true == bShowProgressDialog) {
                mProgressDialog.show();
            }
            // Uses the intent field set by initGetIntent, so only the launch intent is checked
            // here.
            if (mFirstLaunch) {
                showKeypad(intent);
            }
        }
        mFirstLaunch = false;
    }

    private void removeMissedCallNotifications() {
        MmsUtils.cancelMissedCallsNotification(this);
    }

    /**
     * Handles the number returned by the cover option screen: standalone and 206 dial it, every
     * other accessCode returns it with mName.
     */
    private void makeActionForOptionView(String number) {
        if (accessCode == -1 || accessCode == 206) {
            MmsUtils.makePhone(number, this);
        } else {
            setResultForOtherActivity(mName, number);
            Log.i("tag", "return cover data:" + mName + "  number:" + number);
        }
    }

    /**
     * Counts SIM contacts off the main thread while mInfoDialog shows. The listener is told only
     * if the dialog is still showing when the task ends.
     */
    private class ContactsCopyTask extends AsyncTask<Object, Void, Boolean> {
        private ContactsTaskCallbacks mListener;
        private TaskIDs mTaskId;

        @Override
        protected Boolean doInBackground(Object... params) {
            // execute must be given the listener first and the task id second.
            mListener = (ContactsTaskCallbacks) params[0];
            mTaskId = (TaskIDs) params[1];

            boolean bDisplayDialog = false;
            // Only with known serial numbers and at least one SIM contact is the import offered.
            // New or changed cards are then stored through saveSIMId, which also marks copy_type
            // 1.
            if (hasNotEmptySerialNumber()) {
                totalSimContacts = getTotalSimContacts();
                if (totalSimContacts > 0) {
                    bDisplayDialog = true;
                    if (hasNewSimOrChangeSim()) {
                        saveSIMId();
                    }
                }
            }

            // Fixed 4.5 second pause before the result, so the loading dialog stays at least that
            // long.
            try {
                Thread.sleep(4500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            Log.i(TAG, "totalSimContacts:" + totalSimContacts + ", bDisplayDialog:" + bDisplayDialog);

            return bDisplayDialog;
        }

        /**
         * Two or more serial numbers with a selection sum the ADN rows of each selected
         * subscription. Example: selected cards with 12 and 30 entries give 42. Otherwise the
         * single ADN table is counted. A failing query is logged and adds nothing.
         */
        private int getTotalSimContacts() {
            int totaltempSize = 0;

            if (hasSupportMultiSimCard() && hasSelectSimCard()) {

                for (SimInfo simInfo : mSelectSimInfoList) {
                    Cursor cursor = null;
                    try {
                        Uri uri = Uri.parse("content://icc/adn/subId/" + simInfo.getSubId());
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            totaltempSize += cursor.getCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
            }else {

                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://icc/adn");
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        totaltempSize = cursor.getCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            return totaltempSize;
        }

        /**
         * Dismisses the loading dialog and reports to the listener only when the dialog is still
         * showing. Otherwise taskFinished is not called.
         */
        @Override
        protected void onPostExecute(Boolean bDisplayDialog) {
            if (null != mInfoDialog && true == mInfoDialog.isShowing()) {
                mInfoDialog.dismiss();
                mListener.taskFinished(mTaskId, bDisplayDialog);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!mInfoDialog.isShowing()) {
                mInfoDialog.setCancelable(false);
                mInfoDialog.show();
            }
        }
    }

    /**
     * Marks the task done. When contacts were found it broadcasts the copy request with the
     * selected SIMs and shows a horizontal progress dialog whose max is totalSimContacts. Progress
     * then arrives through "sim_copy_progress" broadcasts in mRefreshReceiver.
     */
    @Override
    public void taskFinished(TaskIDs taskId, boolean taskResult) {

        switch (taskId) {
        case SIMContactsCopy:

            bTaskDone = true;

            if (true == taskResult) {
                Intent intent = new Intent("com.vallalor.contacts.COPY_SIM_CONTACTS");

                if (hasSelectSimCard()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("select_sim_list", mSelectSimInfoList);
                    intent.putExtras(bundle);
                }

                sendBroadcast(intent);

                if (null != mProgressDialog) {
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!mCover) {
                                setAllIsEnable(true);
                            }
                        }
                    });
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setTitle(getString(R.string.importAllSimEntries));
                    mProgressDialog.setMessage(getString(R.string.importingSimContacts));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setMax(totalSimContacts);
                    bShowProgressDialog = true;
                    mProgressDialog.show();
                }
            }
            break;
        default:
            break;

        }
    }

    /**
     * Stores the current serial set, when known, and always sets copy_type to 1. That value makes
     * mRefreshReceiver drive the progress dialog itself instead of relaying progress.
     */
    private void saveSIMId() {
        if (hasNotEmptySerialNumber()) {
            SharedPreferecesUtil.setStringSet(this, "vallalorSIMSharePreferences", "sim_serial_number_dual",
                    mSimSerialNumberSet);
        }
        SharedPreferecesUtil.setInt(this, "vallalorSIMSharePreferences", "copy_type", 1);
    }

    /**
     * Rebuilt unless it is showing. Each choice dismisses it, saves the SIM ids, sets the copied
     * flag and selects SIM 0, SIM 1 or both (2). With two SIMs, 2 equals the list size, which
     * setSelectImportSimCard reads as all cards.
     */
    private void InitSimContactsCopyDialogDouble() {
        if (null == mDialogSIMContactsCopyDouble || false == mDialogSIMContactsCopyDouble.isShowing()) {
            mDialogSIMContactsCopyDouble = new EmpSelectDialog(mContext);

            mDialogSIMContactsCopyDouble.setCanceledOnTouchOutside(false);
            mDialogSIMContactsCopyDouble.setCancelable(false);
            mDialogSIMContactsCopyDouble.getInfo().setTextAppearance(mContext, R.style.cm_re50);

            mDialogSIMContactsCopyDouble.setInfo(mContext.getString(R.string.cm_copy_choose_dialog));

            mDialogSIMContactsCopyDouble.setSIMoneText(mContext.getResources().getString(R.string.cm_sim1));
            mDialogSIMContactsCopyDouble.setSIMtwoText(mContext.getResources().getString(R.string.cm_sim2));
            mDialogSIMContactsCopyDouble.setSIMbothText(mContext.getResources().getString(R.string.cm_sim_both));

            mDialogSIMContactsCopyDouble.showPositiveButton(false);
            mDialogSIMContactsCopyDouble.showNegativeButton(false);

            mDialogSIMContactsCopyDouble.setSIMBothDul();

            mDialogSIMContactsCopyDouble.setSIMOneListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogSIMContactsCopyDouble.dismiss();
                    saveSIMId();
                    saveSimFlag(true);
                    setSelectImportSimCard(0);
                }
            });

            mDialogSIMContactsCopyDouble.setSIMTwoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogSIMContactsCopyDouble.dismiss();
                    saveSIMId();
                    saveSimFlag(true);
                    setSelectImportSimCard(1);
                }
            });

            mDialogSIMContactsCopyDouble.setSIMbothListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogSIMContactsCopyDouble.dismiss();
                    saveSIMId();
                    saveSimFlag(true);
                    setSelectImportSimCard(2);
                }
            });
        }
    }

    /**
     * "Yes" saves the SIM ids and flag and starts the count task. The dismiss listener saves them
     * too, so declining with "no" also records the current cards as handled, and the SIM state
     * receiver will not offer again until a new or changed card appears.
     */
    private void InitSimContactsCopyDialog() {
        ButtonVallalor BntYes = mDialogSIMContactsCopy.getDeleteYesButton();
        BntYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSIMId();
                saveSimFlag(true);
                mDialogSIMContactsCopy.dismiss();
                checkSIMAsync();
            }
        });

        mDialogSIMContactsCopy.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                saveSIMId();
                saveSimFlag(true);
            }
        });

        ButtonVallalor BntNo = mDialogSIMContactsCopy.getDeleteNoButton();
        BntNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogSIMContactsCopy.dismiss();
            }
        });

        String popupText = mContext.getResources().getString(R.string.cm_string_copy_sim_contacts);

        mDialogSIMContactsCopy.setTxtInfo(popupText);
    }

    /**
     * Flag read by the SIM state receiver to decide whether an import was ever recorded.
     */
    private void saveSimFlag(boolean bCopyed) {
        SharedPreferecesUtil.setBoolean(this, "vallalorSIMSharePreferences", "sim_contacts_copyed", bCopyed);
    }

    /**
     * Creates new loader callbacks on each call, so firstLoad starts true again for them. The
     * mark-read runnable is created here too.
     */
    private void loadCallHistory() {
        mRunnableMakeAllMissedCallsRead = new Runnable() {
            @Override
            public void run() {
                MmsUtils.makeAllMissedCallsRead(mContext);
                if(true == BUILD_ANDROID_PLAYSTORE) {
                removeMissedCallNotifications();
                }
            }
        };

        mCursorLoaderCallHistory = new LoaderManager.LoaderCallbacks<Cursor>() {
            private boolean firstLoad = true;
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Queries every call-log row with the platform's default sort order, newest first.
                if (id == CALL_LOG_QUERY_ID) {
                    return new CursorLoader(ContactActivity.this, CallLog.Calls.CONTENT_URI, projection, null, null,
                            CallLog.Calls.DEFAULT_SORT_ORDER);
                } else {
                    return null;
                }
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Null cursors are ignored. Other loader ids never reach the parser.
                if (loader.getId() == CALL_LOG_QUERY_ID) {
                    if (null != cursor) {
                        syncLoadingLatter(cursor);
                    }
                }
            }
            
            // Parses the cursor on an AsyncTask, because every row also runs contact lookups.
            private void syncLoadingLatter(final Cursor cursor) {
                AsyncTask<Cursor, ArrayList<CallLogBean>, ArrayList<CallLogBean>> aT = 
                        new AsyncTask<Cursor, ArrayList<CallLogBean>, ArrayList<CallLogBean>>() {

                    @Override
                    @SuppressWarnings("unchecked")
                    protected ArrayList<CallLogBean> doInBackground(Cursor... cursors) {
                        ArrayList<String> mNumberList = new ArrayList<String>();
                        HashMap<String, CallLogBean> contactIdList = new HashMap<String, CallLogBean>();
                        ArrayList<CallLogBean> mList = new ArrayList<CallLogBean>();
                        try {
                            if (cursor != null) {
                                cursor.moveToFirst();
                                // Stops at the end of the cursor or once MAX_RECENT_CONTACTS (30)
                                // beans are kept, whichever comes first.
                                for (int i = 0; i < cursor.getCount()
                                        && mList.size() < MAX_RECENT_CONTACTS; i++) {
                                    
                                    // During the first load of these callbacks, a copy is
                                    // published as soon as six beans exist, so the list appears
                                    // before parsing ends. The clone keeps the worker's later
                                    // additions out of the published list.
                                    if(firstLoad && mList.size() == PREVIEW_SIZE_RECENT_CONTACTS) {
                                        firstLoad = false;
                                        publishProgress((ArrayList<CallLogBean>) mList.clone());
                                    }
                                    
                                    cursor.moveToPosition(i);
                                    long date = cursor.getLong(cursor
                                            .getColumnIndex(CallLog.Calls.DATE));
                                    String number = cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.NUMBER));
                                    int type = cursor.getInt(cursor
                                            .getColumnIndex(CallLog.Calls.TYPE));
                                    int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                                    boolean isNew;
                                    if (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW)) == 1) {
                                        isNew = true;
                                    } else {
                                        isNew = false;
                                    }
                                    int slotId = -1;
                                    // A number already seen is skipped unless this row is a new
                                    // missed call. Example rows for 555 (outgoing, then new
                                    // missed, then incoming): the first makes a bean, the second
                                    // makes one that is merged into the first as a duplicate, and
                                    // the third is skipped.
                                    boolean hasNumber = mNumberList.contains(number);
                                    if (!hasNumber || (type == CallLog.Calls.MISSED_TYPE && isNew)) {
                                        String uniqueId;
                                        CallLogBean bean = new CallLogBean();
                                        bean.setId(id);
                                        bean.setNumber(number);
                                        bean.setName(number);
                                        if (type == CallLog.Calls.MISSED_TYPE) {
                                            bean.setNew(isNew);
                                            bean.setHasMissCall(true);
                                            // Missed rows keep their new flag and a count of new
                                            // missed calls for that number. Other types are never
                                            // marked new, which the comparator relies on.
                                            bean.setCount(MmsUtils.countNewMissedCalls(mContext, number));
                                        } else {
                                            bean.setHasMissCall(false);
                                            bean.setNew(false);
                                        }
                                        bean.setType(type);
                                        bean.setDate(date);
                                        bean.setSlotId(slotId);
                                        // Fills name, photo and contact ids. Only after this call
                                        // does isSaved tell whether the number belongs to a
                                        // contact.
                                        getNameAndPhotoAccNumber(bean);
                                        // Remove the duplicating beans for same contact ID, but different phone
                                        // numbers
                                        if (bean.isSaved()) {
                                            // Saved numbers group under the contact id, so two
                                            // numbers of one contact become one bean. The later
                                            // bean is stored as its duplicate, and
                                            // DELETE_CALL_LIST deletes the duplicate's number too.
                                            uniqueId = "" + bean.getNonRawContactId();
                                        } else {
                                            uniqueId = number;
                                        }
                                        CallLogBean existingBean = contactIdList.get(uniqueId);
                                        if (existingBean == null) {
                                            mList.add(bean);
                                            contactIdList.put(uniqueId, bean);
                                        } else {
                                            existingBean.addDuplicateBean(bean);
                                        }
                                        mNumberList.add(number);
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // Any failure during parsing returns null. onPostExecute then leaves
                            // the current list unchanged.
                            Log.e(TAG, "call log read failed: " + e);
                            return null;
                        }
                        return mList;
                    }
                    @Override
                    protected void onProgressUpdate(
                            ArrayList<CallLogBean>... values) {
                        pushListToView(values[0]);
                   }
                    @Override
                    protected void onPostExecute(ArrayList<CallLogBean> mList) {
                        if (mList != null) {
                            pushListToView(mList);
                        }
                    }

                    // Both the preview and the final list come through here. Each replaces mCList,
                    // which setAdapterData then sorts and hands to the active adapter before the
                    // footer state updates.
                    protected void pushListToView(ArrayList<CallLogBean> mList) {
                        mCList = mList;
                        setAdapterData();
                        setOpenNoRecentCalls();
                    }
                };
                aT.execute(cursor);
            }
        };
    }

    /**
     * PhoneLookup needs the number URI-encoded as the last path segment. The caller closes the
     * returned cursor.
     */
    private static Cursor contactCursorFromNumber(ContentResolver resolver, String number) {
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return resolver.query(lookupUri, CONTACT_PROJECTION, null, null, null);
    }

    /**
     * Runs the lookup on the calling thread and always closes the cursor afterwards.
     */
    public void getNameAndPhotoAccNumber(CallLogBean bean) {
        String number = bean.getNumber();
        Cursor cursor = contactCursorFromNumber(getContentResolver(), number);
        getNameAndPhotoAccNumber(bean, cursor);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * First resets the bean to unsaved defaults, so a number that no longer matches a contact
     * loses old contact data. The numbers "-1" and "-2" get the private number label. On a match
     * it sets the display name, contact id, photo URI and raw contact id, and then marks the bean
     * saved.
     */
    public void getNameAndPhotoAccNumber(CallLogBean bean, Cursor cursor) {
        bean.setmIconUri(null);
        bean.setContact_id(0);

        String number = bean.getNumber();
        String name;
        if (number.equals("-1") || number.equals("-2")) {
            name = getString(R.string.cm_string_private_number);
        } else {
            name = number;
        }
        bean.setName(name);
        bean.setSaved(false);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bean.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                    long photoId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                    bean.setNonRawContactId(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));

                    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
                            bean.getNonRawContactId());
                    // The Data URI built from the photo id is kept only when the contact row has
                    // no PHOTO_URI.
                    Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);

                    Cursor photoCursor = getContentResolver().query(contactUri,
                            new String[] { Contacts.PHOTO_URI }, null, null, null);
                    if (photoCursor != null && photoCursor.getCount() > 0) {
                        photoCursor.moveToFirst();
                        String uriStr = photoCursor.getString(photoCursor.getColumnIndex(Contacts.PHOTO_URI));
                        if (!TextUtils.isEmpty(uriStr)) {
                            uri = Uri.parse(uriStr);
                        }
                    }
                    if (photoCursor != null) {
                        photoCursor.close();
                    }
                    Log.d(TAG, "photoUri:" + uri + " photoId:" + photoId);

                    // Stays 0 when no raw contact is found, because getRawContactIdForm_id returns
                    // -1 then.
                    long contact_id = getRawContactIdForm_id(bean.getNonRawContactId());
                    if (contact_id > -1) {
                        bean.setContact_id(contact_id);
                    }

                    if (uri != null) {
                        bean.setmIconUri(uri);
                        bean.setPhotoId(photoId);
                    }

                    bean.setSaved(true);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the _ID of the first raw contact whose CONTACT_ID matches, or -1 when there is none.
     */
    private long getRawContactIdForm_id(long id) {
        long contactId = -1L;
        String[] mProjection = new String[] { RawContacts._ID };
        String mSelection = RawContacts.CONTACT_ID + "=?";
        String[] mSelectionArgs = new String[] { String.valueOf(id) };
        Cursor mCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI, mProjection, mSelection,
                mSelectionArgs, null);
        if (mCursor.moveToFirst()) {
            contactId = mCursor.getInt(mCursor.getColumnIndex(RawContacts._ID));
        }
        mCursor.close();
        return contactId;
    }

    /**
     * Refreshes the active adapter, then fixes the footer and empty state. For standalone use
     * outside cover mode and not adding a call, the footer follows mAdapter's list. For 206 and
     * 203 in normal mode it follows the search adapter's list and toggles the search list's empty
     * view.
     */
    private void setAdapterData() {
        setToCallListAdaptert();

        if (accessCode == -1 && !mCover && !MmsUtils.isAddingCall()) {
            if (mAdapter.getmCallTypeBeansList().size() == 0) {
                if (mMainListView.getFooterViewsCount() > 0 && mBtnDeleteChoice != null) {
                    mBtnDeleteChoice.setVisibility(View.GONE);
                    toggleOptionsVisibility(View.GONE);
                }
                mNoRecentCallsView.setVisibility(View.VISIBLE);
            } else {
                mNoRecentCallsView.setVisibility(View.GONE);
                if (mMainListView.getFooterViewsCount() == 0 && !MmsUtils.isAddingCall()) {
                    mMainListView.addFooterView(mDeleteView);
                }
                if (mBtnDeleteChoice != null) {
                    mBtnDeleteChoice.setVisibility(View.VISIBLE);
                    toggleOptionsVisibility(View.VISIBLE);
                }
            }
        } else if (206 == accessCode ||  accessCode == 203) {
            if (!mCover) {
                if (mSearchAdapter.getmCallTypeBeansList().size() == 0) {
                    if ((mMainSearchListView.getFooterViewsCount() == 0) && accessCode != 203  && !MmsUtils.isAddingCall()) {
                        mMainSearchListView.addFooterView(mDeleteView);
                    }
                    if (mMainSearchListView.getFooterViewsCount() > 0) {

                    }
                    if (mBtnDeleteChoice != null) {
                        mBtnDeleteChoice.setVisibility(View.GONE);
                        toggleOptionsVisibility(View.GONE);
                    }

                    mNoRecentCallsView.setVisibility(View.VISIBLE);
                    mMainSearchListView.setEmptyView(main_search_no_recent_calls);
                } else {
                    mNoRecentCallsView.setVisibility(View.GONE);
                    if (mMainSearchListView.getEmptyView() != null) {
                        mMainSearchListView.setEmptyView(null);
                    }
                    if ((mMainSearchListView.getFooterViewsCount() == 0) && accessCode != 203  && !MmsUtils.isAddingCall()) {
                        mMainSearchListView.addFooterView(mDeleteView);
                    }
                    if (mBtnDeleteChoice != null) {
                        mBtnDeleteChoice.setVisibility(View.VISIBLE);
                        toggleOptionsVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // Sorts new calls first, then by date
    Comparator<CallLogBean> mRecentCallsComparator = new Comparator<CallLogBean>() {

        // Ascending order: not-new before new, then older dates first. setToCallListAdaptert uses
        // it reversed.
        @Override
        public int compare(CallLogBean first, CallLogBean second) {

            int returnInt = Boolean.compare(first.isNew(), second.isNew());
            if (returnInt == 0) {
                returnInt = Long.compare(first.getDate(), second.getDate());
            }
            return returnInt;
        }
    };

    /**
     * Posts the rebuild to mHandler so it runs on the main thread.
     */
    @Override
    protected void changeScreenToNormal() {
        mHandler.sendEmptyMessage(CHANGE_SCREEN_MODE);
    }

    /**
     * Attached to the search list only. A touch scroll makes the search adapter visible and, in
     * normal mode, hides the keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mSearchListAdapter.setVisible(true);
            if (!mCover) {
                closeSoftKeyboard();
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Time the number chooser opened. 0 means no spoken hint is pending.
     */
    private long mShowCallPopupTime = 0;
    /**
     * Returns true for every editor action, so none is passed on. The search action also hides the
     * keyboard.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            closeSoftKeyboard();
        }
        return true;
    }

    /**
     * Speaks only if at least 1000 ms have passed since the chooser opened. Example: opened at
     * t=0, run at about t=1000, so it speaks and clears the time.
     */
    private Runnable mTextToSpeechRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - mShowCallPopupTime >= 1000) {
                mTextSpeech.speak(getString(R.string.cm_text_to_speech), TextToSpeech.QUEUE_FLUSH, null);
                mShowCallPopupTime = 0;
            }
        }
    };

    /**
     * Removes a pending hint only while one is recorded.
     */
    private void cancelTextToSpeech() {
        if (0 != mShowCallPopupTime) {
            mHandler.removeCallbacks(mTextToSpeechRunnable);
            mShowCallPopupTime = 0;
        }
    }

    /**
     * Records the time and schedules the hint one second later on mHandler.
     */
    private void runTextToSpeech() {
        mShowCallPopupTime = System.currentTimeMillis();
        mHandler.postDelayed(mTextToSpeechRunnable, 1000);
    }

    @SuppressLint("NewApi")
    private void startWriteMessageActivity(String name, String number) {
        Intent mIntent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("smsto:" + number);
        mIntent.setData(uri);
        Bundle bundle = new Bundle();
        bundle.putLong("thread_id", 0);
        bundle.putString("name", name);
        bundle.putString("address", number);
        mIntent.putExtras(bundle);
        mIntent.putExtra("back_type", 1);
        try{
        startActivity(mIntent);
        } catch(Exception e){
            
        }
        Log.i("tag", "==============>message :" + name);
        if(mSearchEidt.getText().toString().length() > 0){
        // should delay to set search edittext clear
            mHandler.sendEmptyMessageDelayed(SET_SEARCH_LIST_GONE, 1000);
        }
    }

    /**
     * Collapses detail rows in mAdapter, unless the search field has focus or accessCode is 206;
     * in those cases it uses mSearchAdapter.
     */
    private void cancleShowDetail() {

        if (!mSearchEidt.isFocused() && accessCode != 206) {

            for (int i = 0; i < mAdapter.getmCallTypeBeansList().size(); i++) {
                mAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);

            }
            mAdapter.notifyDataSetChanged();

        } else {

            for (int i = 0; i < mSearchAdapter.getmCallTypeBeansList().size(); i++) {
                mSearchAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
            }
            mSearchAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Toggles the checkbox state of the row at position in the adapter in use (mSearchAdapter for
     * 206), then rebinds it.
     */
    private void setClickViewBackground(int position) {
        List<CallLogBean> list ;
        
        if(206 == accessCode){
            list = mSearchAdapter.getmCallTypeBeansList();
        } else{
            list = mAdapter.getmCallTypeBeansList();
        }
        if(list.get(position).ismDelete()){
            list.get(position).setmDelete(false);
        } else {
            list.get(position).setmDelete(true);
        }

        if (206 == accessCode) {
            mSearchAdapter.setmCallTypeBeansList(list);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setmCallTypeBeansList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accordion behavior: the tapped row's detail toggles and every other row collapses. In the
     * main list only the two affected views are rebound in place. The child index is position +
     * header count − first visible, so position 3 with 2 headers and first visible 1 is child 4.
     * The search list redraws fully.
     */
    private void showDetail(int position) {
        if (mMainSearchListView.getVisibility() != View.VISIBLE && accessCode != 206) {
                
            lastPosition = newPosition;
            newPosition = position;

            for (int i = 0; i < mAdapter.getmCallTypeBeansList().size(); i++) {
                if (i == position) {
                    CallLogBean bean = (CallLogBean) mAdapter.getItem(position);
                    if (bean.ismShowDetail()) {
                        mAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
                    } else {
                        mAdapter.getmCallTypeBeansList().get(i).setmShowDetail(true);
                    }
                } else {
                    mAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
                }
            }

            if (lastPosition != position && lastPosition < mAdapter.getmCallTypeBeansList().size()) {
                mAdapter.getView(lastPosition, mMainListView.getChildAt(lastPosition + mMainListView.getHeaderViewsCount()
                        - mMainListView.getFirstVisiblePosition()), mMainListView);
            }
            if (position < mAdapter.getmCallTypeBeansList().size()) {
                mAdapter.getView(position, mMainListView.getChildAt(position + mMainListView.getHeaderViewsCount()
                        - mMainListView.getFirstVisiblePosition()), mMainListView);
                mMainListView.setSelection(position);
            }

        } else if (position < mMainSearchListView.getCount()) {
            
            for (int i = 0; i < mSearchAdapter.getmCallTypeBeansList().size(); i++) {
                if (i == position) {
                    CallLogBean bean = (CallLogBean) mSearchAdapter.getItem(position);
                    if (bean.ismShowDetail()) {
                        mSearchAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
                    } else {
                        mSearchAdapter.getmCallTypeBeansList().get(i).setmShowDetail(true);
                    }

                } else {
                    mSearchAdapter.getmCallTypeBeansList().get(i).setmShowDetail(false);
                }
            }
            mSearchAdapter.notifyDataSetChanged();
            mMainSearchListView.setSelection(position);
        }
    }

    /**
     * Rereads the intent and accessCode. 206 also sets MmsUtils.isAccessRecentCall.
     */
    private void initGetIntent() {
        intent = getIntent();
        accessCode = intent.getIntExtra("access_code", -1);
        if(accessCode == 206){
            MmsUtils.isAccessRecentCall = true;
        }
        Log.i("tag", "========>accessCode:" + accessCode);
    }

    /**
     * Counts checked rows in mAdapter. In SELECTALL one or more checks switch the button to
     * "unselect all". In UNSELECT zero checks switch it back.
     */
    private void setBtnSeletAllString() {

        int selectCnt = 0;
        for (CallLogBean bean : mAdapter.getmCallTypeBeansList()) {
            if (bean.ismDelete()) {
                selectCnt++;
            }
        }

        if (type == CLICK_BTN_SELECTALL) {
            if (selectCnt > 0) {
                mBtnDeleteChoice.setText(R.string.mms_string_unselect_all);
                type = CLICK_BTN_UNSELECT;
            }
        } else if (type == CLICK_BTN_UNSELECT) {
            if (selectCnt == 0) {
                type = CLICK_BTN_SELECTALL;
                mBtnDeleteChoice.setText(R.string.mms_string_select_all);
            }
        }
    }

    /**
     * Does nothing during cover search. With the header present, cursor 1 highlights the header,
     * clears every call highlight and scrolls to the top. Otherwise the call at cursor − 2
     * (header) or cursor − 1 (no header) is highlighted and the list scrolls to the row moveItem
     * computes, with up passed on as its direction.
     */
    private void changeCoverModeColor(boolean up) {
        if (mCoverModeSearchListAdapter != null && mCoverModeSearchListAdapter.getInSearchModeFlag()) {
            return ;
        } 
        if (!mCoverSearch.isFocused()) {
            mCoverSearch.requestFocus();
        }

        if (mCoverModePosition == 1 && mCoverContactsListView.getHeaderViewsCount() == 1) {
            mCoverLeft.setText(R.string.mms_string_select);
            mCoverContacts.setBackgroundResource(R.drawable.general_pulldown_name);
            for (int i = 0; i < mCoverAdapter.getmCallList().size(); i++) {
                mCoverAdapter.getmCallList().get(i).setSelect(false);
            }
            mCoverAdapter.notifyDataSetChanged();
            mCoverContactsListView.setSelection(0);

        } else {
            if(accessCode == -1 || accessCode == 206){
                mCoverLeft.setText(R.string.mms_string_call);
            } else {
                mCoverLeft.setText(R.string.mms_string_select);
            }

            mCoverContacts.setBackgroundResource(R.drawable.general_btn_main);
            for (int i = 0; i < mCoverAdapter.getmCallList().size(); i++) {

                if (mCoverContactsListView.getHeaderViewsCount() == 1) {
                    if (mCoverModePosition - 2 == i) {
                        mCoverAdapter.getmCallList().get(i).setSelect(true);
                    } else {
                        mCoverAdapter.getmCallList().get(i).setSelect(false);
                    }

                } else {
                    if (mCoverModePosition - 1 == i) {
                        mCoverAdapter.getmCallList().get(i).setSelect(true);
                    } else {
                        mCoverAdapter.getmCallList().get(i).setSelect(false);
                    }
                }
            }
            mCoverAdapter.notifyDataSetChanged();

            if (mCoverContactsListView.getHeaderViewsCount() == 1) {
                int selection = moveItem(up, mCoverModePosition);
                mCoverContactsListView.setSelection(selection);
            } else {
                int selection = moveItem(up, mCoverModePosition);
                mCoverContactsListView.setSelection(selection);
            }
        }
    }

    /**
     * Highlight after a tap. In search mode the tapped search row (position − 1) is selected. With
     * the header, position 1 highlights the header and any other position the call at cursor − 2.
     * Without it, the call at cursor − 1.
     */
    private void changeSelectAndColor(int position) {

        if(mCoverContactsListView.getHeaderViewsCount() == 0 && mCoverModeSearchListAdapter.getInSearchModeFlag()){
            
            if(accessCode == -1 || accessCode == 206){
                mCoverLeft.setText(R.string.mms_string_call);
            } else {
                mCoverLeft.setText(R.string.mms_string_select);
            }
            for(int i = 0; i< mCoverModeSearchListAdapter.getCount();i++){
                mCoverModeSearchListAdapter.setSelected(i, false);
            }
            mCoverModeSearchListAdapter.setSelected(position - 1, true);
            mCoverContactsListView.setSelection(position - 1);
            mCoverModeSearchListAdapter.notifyDataSetChanged();
        } else if (mCoverContactsListView.getHeaderViewsCount() == 1) {
            if (position == 1) {
                mCoverLeft.setText(R.string.mms_string_select);
                mCoverContacts.setBackgroundResource(R.drawable.general_pulldown_name);
                for (int i = 0; i < mCoverAdapter.getmCallList().size(); i++) {
                    mCoverAdapter.getmCallList().get(i).setSelect(false);
                }
                mCoverAdapter.notifyDataSetChanged();
                mCoverContactsListView.setSelection(0);

            } else {
                mCoverLeft.setText(R.string.mms_string_call);
                mCoverContacts.setBackgroundResource(R.drawable.general_btn_main);
                for (int i = 0; i < mCoverAdapter.getmCallList().size(); i++) {
                    if (mCoverModePosition - 2 == i) {
                        mCoverAdapter.getmCallList().get(i).setSelect(true);
                    } else {
                        mCoverAdapter.getmCallList().get(i).setSelect(false);
                    }
                }
            }
            mCoverAdapter.notifyDataSetChanged();
        } else {

            mCoverLeft.setText(R.string.mms_string_call);
            for (int i = 0; i < mCoverAdapter.getmCallList().size(); i++) {
                if (mCoverModePosition - 1 == i) {
                    mCoverAdapter.getmCallList().get(i).setSelect(true);
                } else {
                    mCoverAdapter.getmCallList().get(i).setSelect(false);
                }
            }
            mCoverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the first visible row so the cursor stays inside the window. mPressCount (0 to 2) is
     * its offset from the top. Examples: false with count 1 at position 6 gives 4. True with the
     * header at position 3 gives 1. True without the header at position 7 with count 2 gives 4.
     */
    private int moveItem(boolean choice, int position) {
        int selection = 0;

        if (choice == false) {
            if (mPressCount < 3) {
                selection = position - (mPressCount + 1);
            }
        } else {

            if (mCoverContactsListView.getHeaderViewsCount() == 0) {
                if (position < 2) {
                    selection = position - 1;
                } else if (position < 4) {
                    selection = position - 2;
                } else if (mPressCount < 3) {
                    selection = position - (mPressCount + 1);
                }
            } else {
                if (position < 5) {
                    selection = position - 2;
                } else if (mPressCount < 3) {
                    selection = position - (mPressCount + 1);
                }
            }
        }
        Log.i("tag", "------>selection:" + selection + "  position:" + position + "  mPressCount:" + mPressCount);
        return selection;
    }
    /**
     * Puts the cover cursor on the header, recolors, and sets the left label to "call" only for
     * 206.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            mCoverModePosition = 1;
            changeCoverModeColor(false);
            if(accessCode != 206){
                mCoverLeft.setText(R.string.mms_string_select);
            } else {
                mCoverLeft.setText(R.string.mms_string_call);
            }

        }
    };

    /**
     * Cover-mode keys on the search field. Key-up events are consumed, and digits fall through to
     * the text field. Back and delete finish in cover mode. Up and down move the cursor with
     * wraparound, or move inside the search results in search mode. Enter acts on the highlighted
     * row.
     */
    private View.OnKeyListener mCoverSearchKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean result = true;
            Log.i("tag", "keyCode:" + keyCode + "   isFocused:" + mCoverSearch.isFocused() + "   mCoverContactsListView:" + mCoverContactsListView.isFocused());
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    result = false;
                } else {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DEL:
                        if (mCover) {
                            cancelTextToSpeech();
                            finish();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:

                        Log.i("tag", "down  mCoverModePosition:" + mCoverModePosition);

                        if (mCover) {
                            String str = mCoverSearch.getText().toString().trim();
                            mCoverSearch.setSelection(str.length());
                            if(mCoverContactsListView.getHeaderViewsCount() == 0 && mCoverModeSearchListAdapter.getInSearchModeFlag()){
                                mCoverModeSearchListAdapter.setUpDownKeyPress(mCoverContactsListView, false);
                                break;
                            }
                            // With the header and three calls the cursor runs 1 to 4. Down from 4
                            // wraps to 1 with the press count reset. Without the header it runs 1
                            // to 3 and wraps after 3.
                            if(mCoverContactsListView.getHeaderViewsCount() == 1){
                                if (mCoverModePosition <= mCoverAdapter.getmCallList().size()) {
                                    mCoverModePosition++;
                                } else {
                                    mCoverModePosition = 1;
                                    mPressCount = 0;
                                }
                                priorDown = true;
                            } else {
                                if (mCoverModePosition < mCoverAdapter.getmCallList().size()) {
                                    mCoverModePosition++;
                                } else {
                                    mCoverModePosition = 1;
                                    mPressCount = 0;
                                }
                                priorDown = true;
                            }

                            // Moving down raises the offset up to 2, so the cursor row sits at
                            // most two rows below the top of the window.
                            if (priorDown == true && mPressCount < 2) {
                                mPressCount++;
                            }
                            changeCoverModeColor(true);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:

                        if (mCover) {
                            String str = mCoverSearch.getText().toString().trim();
                            mCoverSearch.setSelection(str.length());
                            
                            if(mCoverContactsListView.getHeaderViewsCount() == 0 && mCoverModeSearchListAdapter.getInSearchModeFlag()){
                                mCoverModeSearchListAdapter.setUpDownKeyPress(mCoverContactsListView, true);
                                break;
                            }
                            // Up from the top wraps to the last call and sets the offset to 2, so
                            // the last rows fill the window.
                            if(mCoverContactsListView.getHeaderViewsCount() == 1){
                                if (mCoverModePosition > 1) {
                                    mCoverModePosition--;
                                    priorDown = false;
                                } else {
                                    mCoverModePosition = mCoverAdapter.getmCallList().size() + 1;
                                    priorDown = true;
                                    mPressCount = 2;
                                }
                            } else {
                                if (mCoverModePosition > 1) {
                                    mCoverModePosition--;
                                    priorDown = false;
                                } else {
                                    mCoverModePosition = mCoverAdapter.getmCallList().size();
                                    priorDown = true;
                                    mPressCount = 2;
                                }
                            }
                            // Moving up lowers the offset toward 0.
                            if (priorDown == false && mPressCount > 0) {
                                mPressCount--;
                            }
                            changeCoverModeColor(false);
                            
                        }
                        break;
                    // In search mode Enter acts only when results exist. Otherwise
                    // ClickItemInCoverMode acts on the cursor.
                    case KeyEvent.KEYCODE_ENTER:
                        if (mCover) {
                            if(mCoverContactsListView.getHeaderViewsCount() == 0 && mCoverModeSearchListAdapter.getInSearchModeFlag()){
                                if(mCoverModeSearchListAdapter.getCount() > 0) {
                                    mCoverModeSearchListAdapter.onEnterKeyPress();
                                }
                            } else {
                                ClickItemInCoverMode();
                            }
                        }
                        break;
                    default:
                        result = false;
                        break;
                    }
                }

            }
            return result;
        }

    };

    /**
     * Offset of the cursor from the top of the visible rows. The key listener keeps it between 0
     * and 2, and moveItem reads it.
     */
    private int mPressCount = 0;
    /**
     * Direction of the last cursor move. The key listener sets it on each move and reads it to
     * decide whether the offset rises or falls.
     */
    private boolean priorDown = true;

    /**
     * With the header, cursor 1 opens contacts and a higher cursor dials call cursor − 2,
     * returning the cursor to the header. Without the header, the call at cursor − 1 either opens
     * the cover option screen (several numbers) or is dialed or returned, depending on accessCode.
     */
    private void ClickItemInCoverMode() {

        if (mCoverContactsListView.getHeaderViewsCount() == 1) {

            if (mCoverModePosition == 1) {
                Log.i("tag", "go to contacts");
                startContactsActivity();
            } else if(mCoverModePosition > 1) {
                CallLogBean bean = mCoverAdapter.getmCallList().get(mCoverModePosition - 2);
                if (!bean.getNumber().trim().equals("")) {
                    mPressCount = 0;
                    mCoverModePosition = 1;
                    MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                }
            }
        } else {
            if (mCoverModePosition > 0 && mCoverAdapter.getmCallList().size() > 0) {
                CallLogBean bean = mCoverAdapter.getmCallList().get(mCoverModePosition - 1);
                if (!bean.getNumber().trim().equals("")) {
                    if(bean.getmPhoneList() != null){
                        mPhoneNumberList = bean.getmPhoneList();
                        mCurrentId = bean.getContact_id();
                        initCoverOptionList(bean.getName());
                        mCoverOptionPosition = 0;
                    } else {
                        if (accessCode == -1 || accessCode == 206) {
                            mPressCount = 0;
                            mCoverModePosition = 1;
                            MmsUtils.makePhone(bean.getNumber(), ContactActivity.this);
                        } else {
                            setResultForOtherActivity(bean.getName(), bean.getNumber());
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the cover option screen as open and starts it for request 10. onActivityResult passes
     * the returned number to makeActionForOptionView.
     */
    private void initCoverOptionList(String name) {
        isAccessCover = true;
        mName = name;
        Log.i("tag", "-------------->show cover pupup");
        Intent intent = new Intent(this, VallalorCoverOptionActivity.class);
        intent.putExtra(CONTACT_RAW_ID, mCurrentId);
        intent.putExtra("name", name);
        startActivityForResult(intent, 10);
    }
    
    
    /**
     * Finishes on the home key when mixVersion is off, closing the rest of the stack for
     * standalone use, and on every close-contacts broadcast.
     */
    public class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && !SApp.getApplicationBaseInfo().mixVersion) {
                    if (reason.equals("homekey")) {

                        if (accessCode == -1) {
                            ScreenManager.getScreenManager().popAllActivityExceptOne(ContactActivity.class);
                        }
                        finish();
                    } else if (reason.equals("recentapps")) {
                    }
                }
            } else if (action.equals("com.vallalor.broadcast.CLOSE_CONTACTS")) {
                Log.i("tag", "phone list receive close action");

                if (!mCover) {
                    finish();
                } else if(mCover) {
                    finish();
                }

            }
        }
    }

    /**
     * @brief Opens the keypad when the intent is a dial intent carrying data.
     */
    private void showKeypad(Intent newIntent) {

        // Only a dial intent with a non-null data URI opens the keypad, which receives the same
        // data and MIME type.
        Log.i(TAG, "isDialIntent Check = " + newIntent.getAction());

        if (isDialIntent(newIntent)) {
            Uri uri = newIntent.getData();
            if (uri != null) {

                Intent intentStartKeypad = new Intent(this, KeypadAcitivity.class);
                intentStartKeypad.setDataAndType(newIntent.getData(), newIntent.getType());
                startActivity(intentStartKeypad);

                Log.i(TAG, "isDialIntent start keypad");
            }
        }
    }

    /**
     * True if the intent is an ACTION_DIAL, a touch dialer intent or an ACTION_VIEW intent with a tel: URI
     */
    public static boolean isDialIntent(Intent intent) {
        // ACTION_VIEW counts only with tel: data. An intent with no action returns false.
        String action = intent.getAction();
        if (Intent.ACTION_DIAL.equals(action) || ACTION_TOUCH_DIALER.equals(action)) {
            return true;
        }

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null && "tel".equals(data.getScheme())) {
                return true;
            }
        }
        return false;
    }

    private void fixIntent(Intent intent) {

        // The call button intent is rewritten to point at the call log
        if (Intent.ACTION_CALL_BUTTON.equals(intent.getAction())) {
            // Rewrites the intent in place and stores it with setIntent, so later getIntent()
            // calls see the call-log data and the "call_key" extra.
            intent.setDataAndType(CallLog.Calls.CONTENT_URI, CallLog.Calls.CONTENT_TYPE);

            intent.putExtra("call_key", true);

            setIntent(intent);

        }
    }

    /**
     * Returns true in two cases. For a tel: URI it is true only for ACTION_DIAL of an emergency
     * number, after an emergency call intent is started; every other tel: intent gives false.
     * Without the add-call extra and while the phone is idle, ACTION_DIAL with non-voicemail data
     * whose MIME type is null or neither person nor phone item gives true; ACTION_MAIN and
     * ACTION_VIEW never do.
     */
    private boolean returnToInCallScreen(Intent d) {
        mReturnToInCallScreen = false;
        if (d != null) {
            String action = d.getAction();
            if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)) {
                Uri data = d.getData();
                if (data != null && SCHEME_TEL.equals(data.getScheme())) {
                    // Emergency numbers are dialed directly; SIP addresses are skipped
                    if (Intent.ACTION_DIAL.equals(action)) {
                        // Numbers containing "@" or "%40" skip the emergency check. Others have p
                        // and w mapped to pause and wait, letters converted to digits and
                        // separators stripped before the test.
                        String number = PhoneNumberUtils.getNumberFromIntent(d, this);
                        if (number != null && !isUriNumber(number)) {
                            number = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(
                                    number.replace('p', PhoneNumberUtils.PAUSE).replace('w', PhoneNumberUtils.WAIT)));
                            Log.d(TAG, "returnToInCallScreen check emergency: " + data.getSchemeSpecificPart());
                            if (PhoneNumberUtils.isEmergencyNumber(number.toString())) {
                                Intent emergencyIntent = new Intent();
                                emergencyIntent.setData(d.getData());
                                emergencyIntent.setAction("android.intent.action.CALL_EMERGENCY");
                                startActivity(emergencyIntent);
                                Log.d(TAG, "returnToInCallScreen new call: " + data.getSchemeSpecificPart());
                                return true;
                            }
                        }
                    }
                    Log.d(TAG, "returnToInCallScreen intent: " + data.getSchemeSpecificPart());
                    return false;
                }
            }

            boolean isFromAddCall = d.getBooleanExtra(ADD_CALL_MODE_KEY, false);
            if (!isFromAddCall) {
                if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)
                        || Intent.ACTION_MAIN.equals(action)) {

                    if (phoneIsInUse()) {
                        mReturnToInCallScreen = false;
                    } else if (Intent.ACTION_DIAL.equals(action)) {
                        Uri uri = d.getData();
                        String type = d.getType();
                        if (uri != null) {
                            if (!"voicemail".equals(uri.getScheme())
                                    && (type == null || (!"vnd.android.cursor.item/person".equals(type)
                                            && !"vnd.android.cursor.item/phone".equals(type)))) {
                                mReturnToInCallScreen = true;
                            } else {
                                mReturnToInCallScreen = false;
                            }
                        } else {
                            mReturnToInCallScreen = false;
                        }
                    }
                }
            }

        }
        Log.d(TAG, "returnToInCallScreen() " + mReturnToInCallScreen);
        return mReturnToInCallScreen;
    }

    /**
     * Any call state other than idle, ringing or off hook, counts as in use.
     */
    private boolean phoneIsInUse() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Returns to the ongoing call when there is one, otherwise just finishes.
     */
    private void showCallScreenWithDialpad() {
        if (phoneIsInUse()) {
            showCallScreen();
        } else {
            finish();
        }
    }

    /**
     * Tries the call-button intent with two dialer package names in turn, then without a package,
     * and starts the first one that resolves. It does nothing if none resolves.
     */
    private void showCallScreen() {
        Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);

        intent.setPackage("com.android.dialer");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            startActivity(intent);
        } else {
            intent.setPackage("com.google.android.dialer");
            resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() > 0){
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_CALL_BUTTON);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos.size() > 0){
                    startActivity(intent);
                }
            }
        }  
    }

    boolean isUriNumber(String number) {
        // Note we allow either "@" or "%40" to indicate a URI, in case
        // the passed-in string is URI-escaped. (Neither "@" nor "%40"
        // will ever be found in a legal PSTN number.)
        return number != null && (number.contains("@") || number.contains("%40"));
    }

    /**
     * Declared after mHandler, so its initializer gets a non-null handler and callbacks arrive on
     * the main thread. The call log reloads only when selfChange is true.
     */
    private ContentObserver callDataOberserver = new ContentObserver(mHandler) {
        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (selfChange) {
                initLoaderData();
            }
        }
    };

    /**
     * MPermission receives the result first and reports back through onPermissionGranted or
     * onPermissionDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.newInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A refusal of the batch shows a toast and finishes the activity.
     */
    @Override
    public void onPermissionDenied(int permissionCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permission denied request code:" + permissionCode);
        if ( permissionCode == mRequestCode ) {
            bPermissionsGranted = false;
            Toast.makeText(this, getResources().getString(R.string.permissions_not_granted), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Repeats the permission-dependent setup that onCreate skipped, guarded against double
     * registration, then builds the layout and runs the notification listener and overlay checks.
     * loadCallHistory runs before setLayoutView, which needs its callbacks.
     */
    @Override
    public void onPermissionGranted(int permissionCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permission grant request code:" + permissionCode);
        if ( permissionCode == mRequestCode ) {
            bPermissionsGranted = true;
            initSimSerialNumbers();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ContactActivity.this, ContactService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                }
            }).start();

            loadCallHistory();

            if (mContentResolver == null) {
                mContryCode = MmsUtils.GetCountryZipCode(this);
                mContentResolver = getContentResolver();
                mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callDataOberserver);
            }

            registerContentObservers();
            if (!isRegister) {
                registerDataReceiver();
            }
            
            // The result can arrive after the activity is destroyed, and no layout is built then.
            if(!isDestroyed()) {
                setLayoutView(); //setLayoutView needs to be called after every constructor is initiated
            }

            if (MmsUtils.isContactsApp(this)) {
                if (MmsUtils.isMOrBefore()) {
                    if (!isNLServiceRunning()) {
                        requestNLService();
                    } else {
                        checkDrawPermission();
                    }
                } else {
                    checkDrawPermission();
                }
            }
        }

    }

    /**
     * True when no set is stored yet and a current one exists, or when the current set is larger
     * or has a serial the stored one lacks. Examples: stored {A} and current {A,B} gives true,
     * stored {A,B} and current {A} gives false, stored {A} and current {C} gives true.
     */
    private boolean hasNewSimOrChangeSim() {
        Set<String> oldSet = SharedPreferecesUtil.getStringSet(mContext, "vallalorSIMSharePreferences",
                "sim_serial_number_dual"); // from sp
        Set<String> newSet = mSimSerialNumberSet; // from tm

        if (oldSet == null && newSet != null) { // the first time to insert sim card
            return true;

        } else if (oldSet != null && newSet != null) {
            int oldSize = oldSet.size();
            int newSize = newSet.size();

            if (oldSize < newSize || !oldSet.containsAll(newSet)) { // new sim-card insert or change sim-card
                return true;
            }
        }
        return false;
    }

    /**
     * A set holding at least one entry counts as known serial numbers.
     */
    private boolean hasNotEmptySerialNumber() {
        return mSimSerialNumberSet != null && mSimSerialNumberSet.size() > 0;
    }

    /**
     * Two or more serial numbers count as a multi-SIM device.
     */
    private boolean hasSupportMultiSimCard() {
        return mSimSerialNumberSet != null && mSimSerialNumberSet.size() >= 2;
    }

    private boolean hasSelectSimCard() {
        return mSelectSimInfoList != null && mSelectSimInfoList.size() > 0;
    }

    private List<SimInfo> mSimInfoList;

    /**
     * Needs READ_PHONE_STATE and otherwise leaves all state untouched. Each call empties the
     * selection list and rebuilds the serial set. With active SIM info it holds one serial per
     * subscription; without it, a single serial.
     */
    private void initSimSerialNumbers() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mSimInfoList = SimUtils.getActiveSimInfo(mContext);
            mSelectSimInfoList = new ArrayList<SimInfo>();
            if (mSimInfoList != null && mSimInfoList.size() > 0) {
                if (null == mSimSerialNumberSet) {
                    mSimSerialNumberSet = new HashSet<String>(mSimInfoList.size());
                }

                mSimSerialNumberSet.clear();
                for (SimInfo simInfo : mSimInfoList) {
                    if (simInfo != null) {
                        TelephonyManager new_tm = tm.createForSubscriptionId(simInfo.getSubId());
                        mSimSerialNumberSet.add(new_tm.getSimSerialNumber());
                    }
                }
            } else {
                if (null == mSimSerialNumberSet) {
                    mSimSerialNumberSet = new HashSet<String>(1);
                }
                mSimSerialNumberSet.clear();
                mSimSerialNumberSet.add(tm.getSimSerialNumber());
            }
        }
    }

    /**
     * Adds to the selection without clearing it first. A position equal to the SIM count selects
     * every card. Example with two SIMs: 0 or 1 picks one and 2 picks both. It then starts the
     * count task, and only when two or more SIMs exist.
     */
    public void setSelectImportSimCard(int position) {
        if (mSimInfoList != null && mSimInfoList.size() >= 2) {
            int size = mSimInfoList.size();
            if(position == size){
                mSelectSimInfoList.addAll(mSimInfoList);
            } else {
                mSelectSimInfoList.add(mSimInfoList.get(position));
            }

            checkSIMAsync();
        }
    }

    /**
     * With two or more SIMs a chooser opens. Otherwise getSelectImportSimCardDialog starts the
     * count task itself and returns null.
     */
    private void showSelectImportSimCardDialog() {
        Dialog dialog = this.getSelectImportSimCardDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Lists one row per SIM plus a last "all" row whose index equals the SIM count. Example: two
     * SIMs give rows 0, 1 and 2, and 2 means all. Row 0 starts checked, matching the listener's
     * default index.
     */
    private Dialog getSelectImportSimCardDialog() {
        Dialog dialog = null;

        if (mSimInfoList != null && mSimInfoList.size() >= 2) {
            SimImportSelectedListener listener = new SimImportSelectedListener(mSimInfoList);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Choose sim card").setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, null);

            String[] items = new String[mSimInfoList.size() + 1];

            for (int i = 0; i < mSimInfoList.size(); i++) {
                SimInfo simInfo = mSimInfoList.get(i);
                items[i] = simInfo.getDisplayName(); 
            }

            items[mSimInfoList.size()] = "Import all sim card";

            builder.setSingleChoiceItems(items, 0, listener);
            dialog = builder.create();
        } else {
            checkSIMAsync();
        }
        return dialog;
    }

    /**
     * Row clicks only record the index (which is 0 or more). OK replaces the selection with that
     * SIM, or all SIMs for the last row, and starts the count. Cancel only closes the dialog.
     */
    private class SimImportSelectedListener implements DialogInterface.OnClickListener {
        private int mCurrentIndex = 0;
        private List<SimInfo> mSimInfoList;

        public SimImportSelectedListener(List<SimInfo> mSimInfoList) {
            this.mSimInfoList = mSimInfoList;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {
                mSelectSimInfoList.clear();
                if (mCurrentIndex == mSimInfoList.size()) {
                    mSelectSimInfoList.addAll(mSimInfoList);
                } else {
                    mSelectSimInfoList.add(mSimInfoList.get(mCurrentIndex));
                }

                checkSIMAsync();
                dialog.dismiss();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else {
                mCurrentIndex = which;
            }

        }

    }
    
    /**
     * Below API 23 there is no overlay permission, so it counts as granted. A NoSuchMethodError
     * from the private check counts as not granted.
     */
    private boolean isDrawPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (Settings.canDrawOverlays(this) || PrivateApis.getWindoOverLayAddedOrNot2(this)) {
                    return true;
                } else {
                    return false;
                }
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the overlay settings for this package when neither check passes. The result returns
     * with DRAW_REQ_CODE.
     */
    private void checkDrawPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (!Settings.canDrawOverlays(this) && !PrivateApis.getWindoOverLayAddedOrNot2(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, DRAW_REQ_CODE);
                    overridePendingTransition(0, 0);
                }
            } catch (NoSuchMethodError err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Scans running services for the notification receiver class name.
     */
    private boolean isNLServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.vallalor.phonecall.services.NotificationReceiverService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result returns with SERVER_REQ_CODE, and onActivityResult finishes when the service
     * still is not running.
     */
    private void requestNLService() {
        final Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent(
                    Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            intent = new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        startActivityForResult(intent, SERVER_REQ_CODE);
    }

    /**
     * A null or empty list counts as not granted. Otherwise every permission must be granted.
     */
    private boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Task ids passed through ContactsCopyTask to taskFinished. There is one value.
     */
    public enum TaskIDs {
        SIMContactsCopy
    }

}
