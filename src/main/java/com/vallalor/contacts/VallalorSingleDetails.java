/*
 * Shows one contact's details and lets the user call, message, email, star, edit or delete that
 * contact. onCreate builds a ContactModel, either from a VIEW intent's data URI or from id extras,
 * then builds a list with a header (photo and names) and a footer (action buttons).
 * queryContactDetail fills the list with ContactDetailBean rows. Placeholder rows stand in for a
 * missing mobile number, home number, email or birthday; tapping one opens the edit screen, and
 * the value it returns is saved through the model. A content observer reloads the screen when
 * contacts change and sets isDataChange, which makes the screen send an update broadcast on exit.
 * Static helpers build and sort the bean lists for other screens.
 */
package com.vallalor.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.contacts.common.extensions.ExtensionsFactory;
import com.android.contacts.common.model.RawContact;
import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.EmpPopupOptions;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.contacts.extended.ContactDetailBean;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.contacts.extended.Favorites;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.control.ContDetailListAdapter;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;
import com.mediatek.contacts.GlobalEnv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * get ContactModel bean and adapt all kinds property include custom_name(para:
 * type) of mime_type, such as: phone, email, location, IM etc. set mark
 * favorite, call, sendmessage, delete contacts
 */
public class VallalorSingleDetails extends ActivityWithoutStatusAndNavigationBar {
    private static String TAG = VallalorSingleDetails.class.getSimpleName();

    public final static int FROM_MAIN = 101;
    public final static int FROM_KEYPAD = 102;
    public final static int FROM_CONLIST = 103;
    public static boolean ISFROM_INSIDE = true;

    /**
     * The source codes continue the chain from FROM_CONLIST = 103: 103 + 1 gives 104 here, then
     * 105, 106 for FROM_EDIT_DETAIL, 107, and 108 for FROM_SINGLE_DETAIL.
     */
    public static int FROM_CONLIST_DETAIL = FROM_CONLIST + 1;
    public static int FROM_MAILBOS = FROM_CONLIST_DETAIL + 1;// 105
    public static int FROM_EDIT_DETAIL = FROM_MAILBOS + 1;
    public static int FROM_ADD_BIRTHDAY = FROM_EDIT_DETAIL + 1;// 107
    public static int FROM_SINGLE_DETAIL = FROM_ADD_BIRTHDAY + 1;// 108

    /**
     * Extra keys read in onCreate when the screen is opened from inside the app rather than by a
     * VIEW intent.
     */
    public static final String RAW_CONTACT_ID = "id";
    public static final String CONTACT_ID = "contact_Id";
    public static int FROM_SINGLE_MOBILE = 111;
    public static int FROM_SINGLE_HOME = 112;

    /**
     * Extra keys for the names and number passed to the edit screen when the header edit button is
     * pressed.
     */
    private static String ADD_NUMBER = "addNumber";
    private static String ADD_FIRSTNAME = "addFirstName";
    private static String ADD_LASTNAME = "addLastName";

    public static String CONTACT_POSITION_SP = "vallalorPositionSharePreferences";

    public static String VALLALOR_FAVORITE_CONTACTS_CHANGE = "VallalorFavoriteContactsChange";
    /**
     * Data-table columns: contact id, mime type, the generic data columns, photo id, starred flag,
     * primary display name and sort key.
     */
    public static String[] contactProjection = {
    ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA5,
            ContactsContract.Data.PHOTO_ID, ContactsContract.Data.STARRED,
            ContactsContract.Data.DISPLAY_NAME_PRIMARY, ContactsContract.Data.SORT_KEY_PRIMARY };

    /**
     * Central model for the shown contact; all loading, saving, starring, photo updates and
     * deletion go through it.
     */
    private ContactModel mContact;

    private ListView mLiv_contDetail_list;
    private ContDetailListAdapter mContDListAdapter;
    private ImageView mImv_headPic_contDetail;
    private ImageView mDefaultPhoto;
    /**
     * Set true in queryContactDetail once a photo drawable loads; while it is false, tapping the
     * default photo opens the picture picker.
     */
    private boolean bHasContactPhoto;
    private View mHeadView_contDetail;
    private View mFootView_contDetail;
    private TextView mTev_firstName_contDetail;
    private TextView mTev_middleName_contDetail;
    private TextView mTev_lastName_contDetail;
    private ButtonVallalor mBtnVallalor_sendText_contDetail;
    private ButtonVallalor mBtnVallalor_sendDetail_contDetail;
    private ButtonVallalor mBtnVallalor_callHistory_contDetail;
    private ButtonVallalor mBtnVallalor_markFavorite_contDetail;
    private ButtonVallalor mBtnVallalor_delete_contDetail;
    private Header2ButtonsVallalor cmHead2ButtonsVallalor_contacts;
    private ButtonVallalor cmBtnVallalor_SingleDetails_edit;
    private ButtonVallalor cmBtnVallalor_SingleDetails_back;

    /**
     * Filled by queryContactDetail from the model's name parts, with "" when a part is missing.
     */
    private String mFirstName;
    private String mMiddleName;
    private String mLastName;
    /**
     * Captured from the header text views at the end of onCreate and passed to the edit screen.
     */
    private String newFirstName;
    private String newLastName;
    private String newMiddleName;
    private String newNumber;

    /**
     * One field is shared by the send-text, send-details and mark-favorite popups, so onStart and
     * onStop reach only the popup created most recently.
     */
    private EmpPopupOptions cmPopupList_singleDetail;
    /**
     * Rebuilt from mContact.getNumbersList() on each queryContactDetail; its size decides whether
     * Send Text opens a chooser, messages directly, or does nothing.
     */
    private ArrayList<String> sendTextNumberList;
    /**
     * Entry order must match the positions handled in OnDetailsItemListener: 0 SMS, 1 email, 2
     * copy.
     */
    private ArrayList<String> mArrayPopupListSendDetails;
    private EmpPopupDelete cmEmpPopDelete_singleDetail;

    /**
     * queryContactDetail sets this to the display name, but onCreate then overwrites it with first
     * name, a space and last name; a later reload from the observer sets the display name again.
     */
    private String fullName;

    /**
     * Starts true, so a screen opened while already in cover mode is not closed; it turns false on
     * the first non-cover broadcast.
     */
    private boolean mPriorCoverMode = true;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // Called with the intent before MmsUtils.isCover is read below.
            MmsUtils.isSmallScreen(mIntent);
            if (!MmsUtils.isCover) {
                mPriorCoverMode = MmsUtils.isCover;
            }

            // Closes only on a change from non-cover to cover. For example, events non-cover then
            // cover set the flag false and then finish; cover, cover does nothing.
            if (MmsUtils.isCover && !mPriorCoverMode) {
                // Asks other contacts screens to close; this activity's own HomeReceiver also gets
                // this action but takes no action for it.
                Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
                sendBroadcast(intent);
                VallalorSingleDetails.this.finish();
            }
        }
    };
    /**
     * Registered in onCreate after two more actions are added to the filter, and unregistered in
     * onDestroy.
     */
    private HomeReceiver receiverHome = new HomeReceiver();
    private IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Raised by the content observer, by a REFRESH_DATA broadcast, or by the isFromMessages extra;
     * sendUpdataBroadcast clears it, so one raise yields at most one update broadcast.
     */
    private boolean isDataChange = false;

    /**
     * Request code for the edit screen started from the header edit button.
     */
    private final int REQUEST_CONTACT_DETAIL_EDITING = 10000;

    /**
     * Row type codes of ContactDetailBean; the same values 1 to 4 are passed to
     * addPlaceholderContactBeans.
     */
    private final int MOBILE_PHONE = 1;
    private final int HOME_NUMBER = 2;
    private final int EMAIL = 3;
    private final int BIRTHDAY = 4;

    /**
     * Picture picker and crop request codes; both results are read by getImageToView.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int RESULT_REQUEST_CODE = 2;

    /**
     * Labels for the mark-favorite popup, replaced with a new list each time setPopupFavoriteList
     * runs.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Favorite slots keyed by index, loaded by Favorites.loadFavorites; setPopupFavoriteList reads
     * keys 1 to 4.
     */
    private SparseArray<ContactModel> mFavoriteList;
    /**
     * -1 means no slot chosen; set by OnMarkItemListener and consumed when the favorite popup is
     * dismissed.
     */
    private int mMarkPosition = -1;

    /**
     * Both stay -1 unless set; on the VIEW path only the contact id is set, and queryContactDetail
     * reloads the contact id from the model.
     */
    private long mRawContactId = -1;
    private long mContactId = -1;

    /**
     * Reused when the favorite list is redrawn after a choice, so later taps in that popup still
     * reach the same handler.
     */
    private OnMarkItemListener mOnMarkItemListener = new OnMarkItemListener();

    /**
     * The list given to the adapter; saveContactDetail indexes it by the row position that the
     * edit screen returns.
     */
    private ArrayList<ContactDetailBean> mOperationList = new ArrayList<ContactDetailBean>();

    ArrayList<String> favoriteList = new ArrayList<String>();

    private ButtonVallalor mBtn_yes_popDelete;
    private ButtonVallalor mBtn_no_popDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Reset before loading, so a stale true cannot block the photo picker.
        bHasContactPhoto = false;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.getScreenManager().pushActivity(this);
        // Application-wide setup; an IllegalStateException from GlobalEnv is printed and startup
        // continues.
        ExtensionsFactory.init(this.getApplicationContext());

        try {
            GlobalEnv.setApplicationContext(getApplicationContext());
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        Intent intent = getIntent();
        // A VIEW intent with a data URI comes from outside the app; the model is built from that
        // URI and the raw contact id stays -1. Otherwise both ids come from extras, defaulting to
        // -1.
        if (intent != null && Intent.ACTION_VIEW.equals(getIntent().getAction())
                && intent.getData() != null) {
            Uri lookupKey = intent.getData();
            mContact = ContactModel.createContactModel(this, lookupKey);
            mContactId = Long.valueOf(mContact.getContactId());
        } else {// inside
            mRawContactId = getIntent().getLongExtra(RAW_CONTACT_ID, -1);
            mContactId = getIntent().getLongExtra(CONTACT_ID, -1);
            mContact = new ContactModel(mContactId, mRawContactId);
        }

        // toggleStarred and markContactsToFavorite also call this after changing the starred
        // state, before they refresh the button label.
        mContact.loadBasicDetails(this);
        Log.d(TAG, "onCreate mRawContactId:" + mRawContactId + " mContactId:" + mContactId);
        // Hands mBroadcastReceiver to MmsUtils; onDestroy unregisters that receiver.
        MmsUtils.changeScreenSize(this, mBroadcastReceiver);
        // Order matters: setLayoutView creates the views and the adapter that queryContactDetail
        // writes into, and setTheMarkFavoriteString needs the footer button.
        setLayoutView();
        queryContactDetail();
        queryAllFavorite();
        setTheMarkFavoriteString();

        // Reads back the names that queryContactDetail just put into the header.
        newFirstName = mTev_firstName_contDetail.getText().toString();
        newMiddleName = mTev_firstName_contDetail.getText().toString();
        newLastName = mTev_lastName_contDetail.getText().toString();
        fullName = newFirstName + " " + newLastName;

        filterHome.addAction("com.vallalor.broadcast.CLOSE_CONTACTS");
        filterHome.addAction("com.vallalor.contacts.REFRESH_DATA");

        this.registerReceiver(receiverHome, filterHome);

        // When launched from messages, the screen is treated as changed, so leaving it sends the
        // update broadcast even if nothing was edited.
        if (getIntent().getBooleanExtra("isFromMessages", false)) {
            isDataChange = true;
        }

        // Reload the details whenever the contacts data changes
        mContentObserver = new ContactsDetailDateOberserver(new Handler());
        // Watches the contacts URI and all descendants; ContactsDetailDateOberserver reloads the
        // screen on each change.
        getContentResolver().registerContentObserver(MmsUtils.CONTACTS_URI, true,
                mContentObserver);

        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Popups are null until first opened; existing ones get the activity's start and stop
        // events.
        if (null != cmEmpPopDelete_singleDetail) {
            cmEmpPopDelete_singleDetail.onStart();
        }

        if (null != cmPopupList_singleDetail) {
            cmPopupList_singleDetail.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Popups are stopped before the activity itself stops.
        if (null != cmEmpPopDelete_singleDetail) {
            cmEmpPopDelete_singleDetail.onStop();
        }
        if (null != cmPopupList_singleDetail) {
            cmPopupList_singleDetail.onStop();
        }
        super.onStop();
    }

    /**
     * Label follows the model's starred state: unmark when starred, mark otherwise.
     */
    private void setTheMarkFavoriteString() {
        if (mContact.isStarred()) {
            mBtnVallalor_markFavorite_contDetail.setText(R.string.cm_foot_text_unmark_favorite);
        } else {
            mBtnVallalor_markFavorite_contDetail.setText(R.string.cm_foot_text_mark_favorite);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The update broadcast goes out only if isDataChange is set and it was not already sent.
        sendUpdataBroadcast();
        // Undoes the registrations made in onCreate: the screen-size receiver, the home receiver
        // and the content observer.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(receiverHome);

        getContentResolver().unregisterContentObserver(mContentObserver);
        ScreenManager.getScreenManager().popActivity(this);
    }

    /**
     * The footer buttons, header views and adapter are created here, so this must run before any
     * query fills them.
     */
    private void setLayoutView() {
        setContentView(R.layout.single_details_layout_emp960);
        commonUI();
        setListContDetail();
    }

    /**
     * Opens a picture chooser with the "small" extra; the result returns as IMAGE_REQUEST_CODE and
     * is read from its "wallpaperSrc" extra.
     */
    private void goToAddPictrue() {
        Intent intent = new Intent("contacts.settings.setWallpaper");
        intent.putExtra("small", true);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * Inserts one data row of phone type mobile into the contacts data table. The id is stored as
     * the data row's raw contact id, so it must be a raw contact id, not a contact id.
     */
    public static void addMoibleNumberToContacts(Context context, long id, String phoneNum) {

        final Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        final ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        Uri dataUri = Uri.parse("content://com.android.contacts/data");
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, phoneNum);// 手机号
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(dataUri, values);
    }

    /**
     * The edit and back buttons live inside the header widget and share VallalorOnClickListener,
     * which dispatches by view id.
     */
    private void commonUI() {

        cmHead2ButtonsVallalor_contacts = (Header2ButtonsVallalor) findViewById(R.id.head_list_cont_details);
        cmBtnVallalor_SingleDetails_edit = (ButtonVallalor) cmHead2ButtonsVallalor_contacts
                .findViewById(R.id.cm_btn_button1);
        cmBtnVallalor_SingleDetails_back = (ButtonVallalor) cmHead2ButtonsVallalor_contacts
                .findViewById(R.id.cm_btn_back);

        cmBtnVallalor_SingleDetails_edit.setOnClickListener(new VallalorOnClickListener());
        cmBtnVallalor_SingleDetails_back.setOnClickListener(new VallalorOnClickListener());
    }

    /**
     * Builds the caller's result: the name always, and when the name is non-empty, the phone
     * numbers from the shown list with placeholder rows skipped. For example, rows mobile "555",
     * home placeholder, email give ["555"].
     */
    private void returnContactName() {
        Intent intent = new Intent();
        intent.putExtra("name", fullName);
        if (fullName != null && fullName.length() > 0) {
            ArrayList<String> numberList = new ArrayList<String>();
            for (int i = 0; i < mContDListAdapter.getmList().size(); i++) {
                ContactDetailBean bean = mContDListAdapter.getmList().get(i);
                if (bean.getType() == MOBILE_PHONE || bean.getType() == HOME_NUMBER) {
                    if (bean.getValue().equals(getString(R.string.cm_enter_mobilnumber))
                            || bean.getValue().equals(getString(R.string.cm_enter_homenumber))) {
                    } else {
                        numberList.add(bean.getValue());
                    }
                }
            }
            intent.putStringArrayListExtra("number", numberList);
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * Clearing the flag stops a second send when the back handlers and onDestroy both call this.
     */
    private void sendUpdataBroadcast() {
        if (isDataChange) {
            Intent mIntent = new Intent("com.vallalor.message.update_list");
            Log.e("tag", "single update list");
            sendBroadcast(mIntent);
            isDataChange = false;
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled edit or picker leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode=" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VallalorEditSingleDetail.REQUEST_FOR_NUMBER:
                case VallalorEditSingleDetail.REQUEST_FOR_HOME_NUMBER:
                    // Mobile and home number results share the "number" extra key; email and
                    // birthday use their own keys.
                    saveContactDetail(data, "number");
                    break;
                case VallalorEditSingleDetail.REQUEST_FOR_EMAIL:
                    saveContactDetail(data, "email");
                    break;
                case VallalorEditSingleDetail.REQUEST_FOR_BIRTHDAY:
                    saveContactDetail(data, "birthday");
                    break;
                case IMAGE_REQUEST_CODE:
                    getImageToView(data);
                    break;
                case RESULT_REQUEST_CODE:
                    // The crop result may carry no intent; the picker result is passed on without
                    // that check.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * The edit screen returns the row position it was given (default 0). That index must still
     * point into the same mOperationList, so a reload between launch and result could pick a
     * different bean. The bean is changed in place and then saved through the model.
     */
    private void saveContactDetail(Intent intent, String key) {
        String newNumber = intent.getStringExtra(key);
        int position = intent.getIntExtra("position", 0);
        Log.d(TAG, "value returned position:" + position);
        ContactDetailBean beanDetail = mOperationList.get(position);
        beanDetail.setValue(newNumber);
        mContact.saveDetail(getApplicationContext(), beanDetail);
    }

    private void updateOrInsertPhoto(byte[] photo) {
        mContact.updatePhoto(getApplicationContext(), photo);
    }

    /**
     * Starts a square-aspect crop at the given output size with the image returned in the result;
     * it comes back as RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 117);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Expects a "wallpaperSrc" URI string in the extras. An IOException, including a missing file,
     * leaves bmp null, so nothing is shown or saved. A decoded bitmap replaces the default photo
     * and is written to the contact as bytes.
     */
    private void getImageToView(Intent data) {
        String wallUri = data.getExtras().getString("wallpaperSrc");
        if (wallUri != null) {
            Bitmap bmp = null;
            Uri bitmapUri = Uri.parse(wallUri);
            try {
                InputStream inputStream = getContentResolver().openInputStream(bitmapUri);
                bmp = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }
            if (bmp != null) {
                mImv_headPic_contDetail.setVisibility(View.VISIBLE);
                mDefaultPhoto.setVisibility(View.GONE);
                mImv_headPic_contDetail.setImageBitmap(bmp);
                updateOrInsertPhoto(VallalorEditSingleDetail.BitmapToBytes(bmp));
            }
        }
    }

    /**
     * Header and footer are inflated without a parent and added to the list in initListData. The
     * name views start empty until queryContactDetail fills them, and all five footer buttons
     * share one OnClickListener that dispatches by id.
     */
    private void setListContDetail() {
        mContDListAdapter = new ContDetailListAdapter(VallalorSingleDetails.this);
        mLiv_contDetail_list = (ListView) findViewById(R.id.cont_detail_list);
        mLiv_contDetail_list.setItemsCanFocus(true);
        mHeadView_contDetail = LayoutInflater.from(VallalorSingleDetails.this).inflate(
                R.layout.headview_contdetail, null);
        mFootView_contDetail = LayoutInflater.from(VallalorSingleDetails.this).inflate(
                R.layout.footview_contdetail, null);

        mTev_firstName_contDetail = (TextView) mHeadView_contDetail
                .findViewById(R.id.firstname_cont_details_emp960);
        mTev_firstName_contDetail.setText("");

        mTev_middleName_contDetail = (TextView) mHeadView_contDetail
                .findViewById(R.id.middlename_cont_details_emp960);
        mTev_middleName_contDetail.setText("");

        mTev_lastName_contDetail = (TextView) mHeadView_contDetail
                .findViewById(R.id.lastname_cont_details_emp960);
        mTev_lastName_contDetail.setText("");

        mImv_headPic_contDetail = (ImageView) mHeadView_contDetail
                .findViewById(R.id.photo_cont_details_emp960);
        mDefaultPhoto = (ImageView) mHeadView_contDetail.findViewById(R.id.default_photo);

        mTev_firstName_contDetail.setOnClickListener(new VallalorOnClickListener());
        mTev_lastName_contDetail.setOnClickListener(new VallalorOnClickListener());
        mDefaultPhoto.setOnClickListener(new VallalorOnClickListener());

        mBtnVallalor_sendText_contDetail = (ButtonVallalor) mFootView_contDetail
                .findViewById(R.id.btn_one_options);
        mBtnVallalor_sendDetail_contDetail = (ButtonVallalor) mFootView_contDetail
                .findViewById(R.id.btn_two_options);
        mBtnVallalor_callHistory_contDetail = (ButtonVallalor) mFootView_contDetail
                .findViewById(R.id.btn_three_options);
        mBtnVallalor_markFavorite_contDetail = (ButtonVallalor) mFootView_contDetail
                .findViewById(R.id.btn_four_options);
        mBtnVallalor_delete_contDetail = (ButtonVallalor) mFootView_contDetail
                .findViewById(R.id.btn_five_options);

        mBtnVallalor_sendText_contDetail.setText(getString(R.string.cm_foot_text_send_text));
        mBtnVallalor_sendDetail_contDetail.setText(getString(R.string.cm_foot_text_send_detail));
        mBtnVallalor_callHistory_contDetail.setText(getString(R.string.cm_foot_text_call_history));
        mBtnVallalor_markFavorite_contDetail.setText(getString(R.string.cm_foot_text_mark_favorite));
        mBtnVallalor_delete_contDetail.setText(getString(R.string.cm_foot_text_delete));

        mBtnVallalor_sendText_contDetail.setOnClickListener(new OnClickListener());
        mBtnVallalor_sendDetail_contDetail.setOnClickListener(new OnClickListener());
        mBtnVallalor_callHistory_contDetail.setOnClickListener(new OnClickListener());

        mBtnVallalor_markFavorite_contDetail.setOnClickListener(new OnClickListener());

        mBtnVallalor_delete_contDetail.setOnClickListener(new OnClickListener());

        initListData();
    }

    /**
     * Header and footer are added before setAdapter, which older Android versions require for list
     * header views.
     */
    private void initListData() {

        mLiv_contDetail_list.addHeaderView(mHeadView_contDetail);
        mLiv_contDetail_list.addFooterView(mFootView_contDetail);
        mLiv_contDetail_list.setAdapter(mContDListAdapter);
        mLiv_contDetail_list.setOnItemSelectedListener(new ItemSelectListener());
        mLiv_contDetail_list.setOnItemClickListener(new OnItemClickListener());

        // Clicks on views inside a row are routed into the list's item click handler with that
        // row's list position, so they get the same header offset handling as whole-row taps.
        mContDListAdapter.setSubViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    int position = mLiv_contDetail_list.getPositionForView(v);
                    mLiv_contDetail_list.getOnItemClickListener().onItemClick(mLiv_contDetail_list,
                            mLiv_contDetail_list.getChildAt(position), position,
                            mLiv_contDetail_list.getItemIdAtPosition(position));
                }
            }
        });
    }

    /**
     * Always returns -1.
     */
    private long getOrCreatePreferredRawContactId() {
        return -1;
    }

    /**
     * Sets the window title to the selected item's text, and clears it when nothing is selected.
     */
    class ItemSelectListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() != null && parent.getAdapter().getItem(position) != null) {
                VallalorSingleDetails.this.setTitle(parent.getAdapter().getItem(position)
                        .toString());
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            VallalorSingleDetails.this.setTitle("");
        }

    }

    /**
     * ListAdapter.class.setOnItemClickListener android.widget.AdapterView.
     * 
     * OnItemClickListener auto call method
     */
    class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has one header view, so list positions are shifted by the header count. The
            // header itself gives a negative index and is ignored; the footer is past the list end
            // and is ignored too.
            int adjusted_pos = position - mLiv_contDetail_list.getHeaderViewsCount();

            if (adjusted_pos >= 0 && adjusted_pos < mContDListAdapter.getmList().size()) {
                ContactDetailBean bean = mContDListAdapter.getmList().get(adjusted_pos);
                // Row types other than 1 to 4, such as account rows, match no case but are still
                // highlighted below.
                switch (bean.getType()) {
                    case MOBILE_PHONE:
                        pressMobileNumber(bean.getValue(), adjusted_pos);
                        break;
                    case HOME_NUMBER:
                        pressHomeNumber(bean.getValue(), adjusted_pos);
                        break;
                    case EMAIL:
                        pressEmail(bean.getValue(), adjusted_pos);
                        break;
                    case BIRTHDAY:
                        pressBirthday(bean, adjusted_pos);
                        break;

                }
                // Marks the tapped row as current and redraws so the adapter can highlight it.
                mContDListAdapter.setCurrentClickPos(adjusted_pos);
                mContDListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * A placeholder value opens the edit screen for a mobile number; any other value is dialed. A
     * null value does nothing.
     */
    private void pressMobileNumber(String value, int position) {
        if (null == value) {
            return;
        }

        if (value.equals(getString(R.string.cm_enter_mobilnumber))) {
            VallalorEditSingleDetail.goToMobileNumber(VallalorSingleDetails.this, value, position,
                    mOperationList);
        } else {
            makeCall(value);
        }

    }

    /**
     * Dials through DialingHandler, then broadcasts the number so missed-call state can be
     * checked.
     */
    private void makeCall(String phoneNum) {
        new DialingHandler(this).handleDialProcess(phoneNum, true);
        /* for missed call in dialer start */
        Intent checkIntent = new Intent("com.vallalor.contacts.CHECK_MISS_CALL");
        checkIntent.putExtra("number", phoneNum);
        VallalorSingleDetails.this.sendBroadcast(checkIntent);
        /* for missed call in dialer end */
    }

    /**
     * Same flow as pressMobileNumber, matched against the home-number placeholder.
     */
    private void pressHomeNumber(String value, int position) {

        if (value.equals(getString(R.string.cm_enter_homenumber))) {
            VallalorEditSingleDetail.goToAddHomeNumber(VallalorSingleDetails.this, value, position,
                    mOperationList);
        } else {
            makeCall(value);
        }

    }

    /**
     * A placeholder opens the add-email screen; a real address opens a compose screen with an
     * empty body.
     */
    private void pressEmail(String value, int position) {

        if (value.equals(getString(R.string.cm_enter_email))) {
            VallalorEditSingleDetail.goToAddEmail(VallalorSingleDetails.this, value, position);
        } else {
            sendEmail(new String[] { value }, "");
        }
    }

    /**
     * Uses the custom send action when that mail package is installed, and the standard
     * ACTION_SEND otherwise. The resolveActivity check means nothing starts, and nothing is
     * thrown, when no app handles the intent. toEmails is null on the send-details path.
     */
    private void sendEmail(String[] toEmails, String body) {
        Intent intent = new Intent();
        if (PackageUtil.isInstalled(this, "com.vallalor.email")) {
            intent.setAction("android.intent.action.VALLALOR_SEND");
        } else {
            intent = new Intent(Intent.ACTION_SEND);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_EMAIL, toEmails);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("message/rfc822");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    /**
     * Only the placeholder reacts; tapping an existing birthday just highlights the row.
     */
    private void pressBirthday(ContactDetailBean bean, int position) {

        if (bean.getValue().equals(getString(R.string.cm_enter_birthday))) {
            VallalorEditSingleDetail.goToAddBirthday(VallalorSingleDetails.this, null, position);
        }
    }

    /**
     * Starring goes straight to the model with no slot choice; the footer button uses this path.
     */
    private void toggleStarred() {
        if (true == mContact.isStarred()) {
            mContact.unFavorite(this);
        } else {
            mContact.favorite(this);
            mContact.loadBasicDetails(this);
        }
        setTheMarkFavoriteString();
    }

    /**
     * Slot-based starring: unstarring is immediate, while starring opens the five-slot popup and
     * commits on dismiss.
     */
    @Deprecated
    private void pressMarkAsFavorite() {
        if (mContact.isStarred()) {
            mContact.unFavorite(this);
            setTheMarkFavoriteString();
        } else {
            initPopupMarkFavorite();
        }
    }

    /**
     * Lists the contact's numbers; choosing one opens a message thread for it.
     */
    private void initPopupSendText() {
        cmPopupList_singleDetail = new EmpPopupOptions(this);
        cmPopupList_singleDetail.showDialog(findViewById(R.id.single_details));
        cmPopupList_singleDetail.setTitleName(getString(R.string.cm_popup_text_send_text));
        cmPopupList_singleDetail.setPopupList(sendTextNumberList, new OnPopupItemListener());

    }

    class OnPopupItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            // The popup has no header, so its position indexes sendTextNumberList directly.
            String number = sendTextNumberList.get(position);
            startThreadMessageActivity(fullName, number);

        }

    }

    /**
     * Opens an SMS conversation addressed to the number with thread id 0 and the contact name. Any
     * exception from startActivity, such as a missing handler, is swallowed.
     */
    private void startThreadMessageActivity(String name, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        intent.setData(uri);
        Bundle bundle = new Bundle();
        bundle.putLong("thread_id", 0);
        bundle.putString("name", name);
        bundle.putString("address", phoneNumber);
        intent.putExtras(bundle);
        intent.putExtra("back_type", 3);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The popup is set not to dismiss on item clicks, so each branch ends with an explicit
     * dismiss.
     */
    class OnDetailsItemListener implements AdapterView.OnItemClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            switch (position) {
                case 0:// send SMS
                    startWriteMessageActivity(getStringContactDetail());
                    break;
                case 1:// Email
                    sendEmail(null, getStringContactDetail());
                    break;
                case 2:// Copy
                    // Copies the same text the SMS and email options send, labelled with the app
                    // name.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText(
                            getResources().getString(R.string.app_name_contacts),
                            getStringContactDetail());
                    cmb.setPrimaryClip(clip);
                    break;

            }
            cmPopupList_singleDetail.dismiss();
        }
    }

    /**
     * Options follow the fixed order SMS, email, copy that OnDetailsItemListener switches on.
     */
    private void initPopupSendDetails() {
        mArrayPopupListSendDetails = new ArrayList<String>();
        mArrayPopupListSendDetails.add(getString(R.string.cm_popup_sms));
        mArrayPopupListSendDetails.add(getString(R.string.cm_popup_email));
        mArrayPopupListSendDetails.add(getString(R.string.cm_popup_copy));

        cmPopupList_singleDetail = new EmpPopupOptions(this);
        cmPopupList_singleDetail.setOnItemClickNotDismiss(true);
        cmPopupList_singleDetail.showDialog(findViewById(R.id.single_details));
        cmPopupList_singleDetail.setTitleName(getString(R.string.cm_popup_text_send_detail));
        cmPopupList_singleDetail.setPopupList(mArrayPopupListSendDetails,
                new OnDetailsItemListener());

    }

    /**
     * Starts with the name line, then adds each non-placeholder value; phone values carry a type
     * label and a newline. The last adapter row gets no label or newline. With rows mobile "555",
     * home placeholder, email "a@b", birthday placeholder, the result is name, newline, "555
     * (mobile label)", newline, "a@b", newline.
     */
    private String getStringContactDetail() {
        ContactDetailBean bean;
        String mReturnStr = fullName + "\n";
        for (int i = 0; i < mContDListAdapter.getmList().size(); i++) {
            bean = mContDListAdapter.getmList().get(i);
            switch (bean.getType()) {
                case MOBILE_PHONE:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_mobilnumber))) {
                        if (i < mContDListAdapter.getmList().size() - 1) {
                            mReturnStr += bean.getValue() + " ("
                                    + getString(R.string.cm_string_mobile) + ")\n";
                        } else {
                            mReturnStr += bean.getValue();
                        }
                    }
                    break;
                case HOME_NUMBER:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_homenumber))) {
                        if (i < mContDListAdapter.getmList().size() - 1) {
                            mReturnStr += bean.getValue() + " ("
                                    + getString(R.string.cm_string_landline) + ")\n";
                        } else {
                            mReturnStr += bean.getValue();
                        }
                    }
                    break;
                case EMAIL:
                case BIRTHDAY:
                    // Email and birthday rows share one test against both placeholder strings.
                    if (!bean.getValue().equals(getString(R.string.cm_enter_birthday))
                            && !bean.getValue().equals(getString(R.string.cm_enter_email))) {
                        if (i < mContDListAdapter.getmList().size() - 1) {
                            mReturnStr += bean.getValue() + "\n";
                        } else {
                            mReturnStr += bean.getValue();
                        }
                    }
                    break;
            }

        }
        return mReturnStr;
    }

    /**
     * Opens a blank SMS compose screen with no recipient and the given text as the body.
     */
    private void startWriteMessageActivity(String str) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("smsto:");
        intent.setData(uri);

        Bundle bundle = new Bundle();
        bundle.putLong("thread_id", 0);
        bundle.putString("sms_body", str);
        intent.putExtras(bundle);
        intent.putExtra("back_type", 3);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    class OnMarkItemListener implements AdapterView.OnItemClickListener {
        String nameFavorite;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            // The first entry (voicemail) cannot be chosen
            if (position == 0) {
                return;
            }
            // Records the chosen slot and rebuilds the labels from mFavoriteList. The chosen slot
            // then shows this contact, so choosing position 2 shows "3. " plus fullName. The popup
            // stays open, and the voicemail entry is disabled again after redrawing.
            mMarkPosition = position;
            setPopupFavoriteList();
            list.set(position, position + 1 + ". " + fullName);
            cmPopupList_singleDetail.setPopupList(list, mOnMarkItemListener);
            cmPopupList_singleDetail.setDisableList(0, true);
        }

    }

    /**
     * Favorites are reloaded before the labels are built so slot names are current; the choice is
     * only written when the popup closes.
     */
    private void initPopupMarkFavorite() {

        cmPopupList_singleDetail = new EmpPopupOptions(this);
        cmPopupList_singleDetail.setOnItemClickNotDismiss(true);
        cmPopupList_singleDetail.showDialog(findViewById(R.id.single_details));
        cmPopupList_singleDetail.setTitleName(getString(R.string.cm_popup_text_mark_favorite));
        queryAllFavorite();
        setPopupFavoriteList();
        cmPopupList_singleDetail.setPopupList(list, new OnMarkItemListener());
        cmPopupList_singleDetail.setDisableList(0, true);
        cmPopupList_singleDetail.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                markContactsToFavorite();

            }
        });
    }

    /**
     * Dismissing without a choice leaves mMarkPosition at -1 and changes nothing; after a write it
     * is reset, so the next popup starts clean.
     */
    private void markContactsToFavorite() {
        if (mMarkPosition != -1) {
            mContact.favorite(this, mMarkPosition);
            mContact.loadBasicDetails(this);
            setTheMarkFavoriteString();
            mMarkPosition = -1;
        }
    }

    /**
     * Stores the flag under "EmgSwitchOn"; commit writes it synchronously.
     */
    public static void saveEmgSwitchButton(SharedPreferences mSharedPreferences, boolean isOn) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("EmgSwitchOn", isOn);
        editor.commit();
    }

    /**
     * Returns false when the flag was never saved.
     */
    public static boolean getEmgSwitchButton(SharedPreferences mSharedPreferences) {
        return mSharedPreferences.getBoolean("EmgSwitchOn", false);
    }

    /**
     * Builds five labels numbered from 1: entry 0 is voicemail, and entries 1 to 4 show the
     * favorite at that key or the empty label. For example, a favorite Bob at key 2 gives "3.
     * Bob". With no favorites loaded, the list stays empty.
     */
    private void setPopupFavoriteList() {
        list = new ArrayList<String>();
        if (null != mFavoriteList) {
            for (int i = 0; i < 5; i++) {
                if (i == 0) {
                    list.add(((i + 1) + ". " + getString(R.string.cm_popup_voicemail)));
                } else {
                    ContactModel contact = mFavoriteList.get(i);
                    if (contact != null) {
                        list.add((i + 1) + ". " + contact.getDisplayName());
                    } else {
                        list.add((i + 1) + ". " + getString(R.string.cm_popup_empty));
                    }
                }
            }

        }
    }

    /**
     * Shows the delete confirmation; yes and no share OnClickPopDelete.
     */
    private void initPopDeleteSingleDetail() {

        cmEmpPopDelete_singleDetail = new EmpPopupDelete(this);
        cmEmpPopDelete_singleDetail.showDialog(findViewById(R.id.single_details));
        mBtn_yes_popDelete = cmEmpPopDelete_singleDetail.getDeleteYesButton();
        mBtn_no_popDelete = cmEmpPopDelete_singleDetail.getDeleteNoButton();
        cmEmpPopDelete_singleDetail.setTxtInfo(getString(R.string.cm_popup_text_delete_contact));

        mBtn_yes_popDelete.setOnClickListener(new OnClickPopDelete());
        mBtn_no_popDelete.setOnClickListener(new OnClickPopDelete());

    }

    class OnClickPopDelete implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The popup closes on either button; only yes deletes.
            cmEmpPopDelete_singleDetail.dismiss();
            if (v.getId() == R.id.cm_popup_btn_yes) {
                deleteContact();
            }
        }

    }

    class OnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_one_options) {
                // More than one number opens the chooser, exactly one messages it directly, and
                // none does nothing.
                if (sendTextNumberList.size() > 1) {
                    initPopupSendText();
                } else if (sendTextNumberList.size() == 1) {
                    String number = sendTextNumberList.get(0);
                    startThreadMessageActivity(fullName, number);
                }
            } else if (id == R.id.btn_two_options) {
                initPopupSendDetails();
            } else if (id == R.id.btn_three_options) {
                // Call history uses the model's full numbers list, while Send Text uses
                // getNumbersList.
                Intent mIntent = new Intent(VallalorSingleDetails.this, SingleCallHistory.class);
                ArrayList<String> mNumberList = new ArrayList<String>();

                ArrayList<ContactDetailBean> fullNumbersList = mContact.getFullNumbersList();
                for (ContactDetailBean bean : fullNumbersList) {
                    mNumberList.add(bean.getValue());
                }

                mIntent.putStringArrayListExtra("number_list", mNumberList);
                mIntent.putExtra("name", fullName);
                startActivity(mIntent);
            } else if (id == R.id.btn_four_options) {

                toggleStarred();

            } else if (id == R.id.btn_five_options) {
                initPopDeleteSingleDetail();
            }
        }

    }

    /**
     * The edit button passes parallel value and type lists in adapter order, placeholder rows
     * included, along with both ids.
     */
    class VallalorOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.cm_btn_button1) {

                Intent mIntent = new Intent(VallalorSingleDetails.this,
                        VallalorEditSingleDetail.class);

                mIntent.putExtra("name", fullName);
                mIntent.putExtra(ADD_NUMBER, newNumber);
                mIntent.putExtra(ADD_FIRSTNAME, newFirstName);
                mIntent.putExtra(ADD_LASTNAME, newLastName);

                ArrayList<String> valueList = new ArrayList<String>();
                ArrayList<Integer> typeList = new ArrayList<Integer>();
                for (ContactDetailBean bean : mContDListAdapter.getmList()) {
                    typeList.add(bean.getType());
                    valueList.add(bean.getValue());
                }

                mIntent.putStringArrayListExtra("value_list", valueList);
                mIntent.putIntegerArrayListExtra("type_list", typeList);
                mIntent.putExtra("id", mContactId);

                mIntent.putExtra("raw_id", mRawContactId);

                startActivityForResult(mIntent, REQUEST_CONTACT_DETAIL_EDITING);
            } else if (id == R.id.firstname_cont_details_emp960
                    || id == R.id.lastname_cont_details_emp960) {
                // Clicking a name does nothing
            } else if (id == R.id.default_photo) {
                // The picker opens only while no photo is loaded.
                if (bHasContactPhoto == false) {
                    goToAddPictrue();
                }
            } else if (id == R.id.cm_btn_back) {
                // The back button returns the result but does not send the update broadcast;
                // onDestroy sends it if it is still pending.
                returnContactName();
                finish();
            }
        }

    }

    /**
     * Matches an optional "+digits" prefix, then 1, one of 3, 4, 5 or 8, and nine more digits.
     * "13512345678" matches as 1, 3 and the nine digits 512345678.
     */
    public static boolean isMobilPhone(String phoneNumber) {
        String regex = "(\\+\\d+)?1[3458]\\d{9}$";
        return Pattern.matches(regex, phoneNumber);
    }

    /**
     * Matches an optional "+digits" prefix, an optional 3- or 4-digit area code with an optional
     * hyphen, and 7 or 8 digits; "010-12345678" matches as "010-" plus eight digits.
     */
    public static boolean isHomePhone(String phoneNumber) {
        String regex = "(\\+\\d+)?(\\d{3,4}\\-?)?\\d{7,8}$";
        return Pattern.matches(regex, phoneNumber);
    }

    /**
     * Adds a placeholder bean only when no bean of that type exists, so a contact with a real
     * email gets no email placeholder.
     */
    public static void addToArrayIfItDoesNotHaveContactType(ArrayList<ContactDetailBean> contactbeans,
            String label, int contactType) {
        if (!ContactDetailBean.hasContactType(contactbeans, contactType)) {
            contactbeans.add(ContactDetailBean.createDetailBean(label, contactType));
        }
    }

    /**
     * Placeholder types 1 to 4 match MOBILE_PHONE, HOME_NUMBER, EMAIL and BIRTHDAY, in that order.
     */
    public static void addPlaceholderContactBeans(Context context,
            ArrayList<ContactDetailBean> contactbeans) {

        addToArrayIfItDoesNotHaveContactType(contactbeans,
                context.getString(R.string.cm_enter_mobilnumber), 1);

        addToArrayIfItDoesNotHaveContactType(contactbeans,
                context.getString(R.string.cm_enter_homenumber), 2);

        addToArrayIfItDoesNotHaveContactType(contactbeans,
                context.getString(R.string.cm_enter_email), 3);

        addToArrayIfItDoesNotHaveContactType(contactbeans,
                context.getString(R.string.cm_enter_birthday), 4);

    }

    public static ArrayList<ContactDetailBean> augmentContactBeansList(Context context,
            ContactModel contact) {
        ArrayList<ContactDetailBean> out;
        // With account info enabled the full list is used, otherwise the model's own list; a null
        // list gives null.
        if (VallalorSingleDetails.showDuplicates(context)) {
            out = contact.getFullList();
        } else {
            out = contact.getList();
        }
        return out != null ? augmentContactBeansList(context, out) : null;
    }

    public static ArrayList<ContactDetailBean> augmentContactBeansList(Context context,
            ArrayList<ContactDetailBean> list) {
        // The shallow clone keeps placeholders out of the model's own list; the beans themselves
        // are shared.
        ArrayList<ContactDetailBean> out = (ArrayList<ContactDetailBean>) list.clone();
        addPlaceholderContactBeans(context, out);
        sortContactDetailsList(context, out);
        return out;
    }

    public static void sortContactDetailsList(final Context context,
            ArrayList<ContactDetailBean> out) {
        // Whether to group by raw contact comes from the same setting as showAccountInfo.
        sortContactDetailsList(context, out, orderByRawContacts(context));
    }

    public static void sortContactDetailsList(final Context context,
            ArrayList<ContactDetailBean> out, final boolean orderByRawContact) {

        Comparator<ContactDetailBean> comparator = new Comparator<ContactDetailBean>() {
            @Override
            public int compare(ContactDetailBean arg0, ContactDetailBean arg1) {
                int out = 0;
                Log.d(TAG, "----------------------------------");
                // Rows are grouped by raw contact first. Within one raw contact, ACCOUNT rows come
                // first: an ACCOUNT arg0 and a non-account arg1 give Boolean.compare = 1, negated
                // to -1. Remaining ties use the bean's own ordering.
                if (orderByRawContact) {
                    RawContact rawContact0 = arg0.getRawContact();
                    RawContact rawContact1 = arg1.getRawContact();

                    out = RawContact.compare(rawContact0, rawContact1, context);
                    Log.d(TAG, "orderByRawContact rawContact compare:" + out);
                    if (out == 0) {
                        // If we have stuff from local and account, put
                        // account
                        // one first.
                        out = Boolean.compare(arg0.getType() == ContactDetailBean.ACCOUNT,
                                arg1.getType() == ContactDetailBean.ACCOUNT);
                        out *= -1; // Because reverse ordering (we want
                                   // acccount to be
                                   // first in the list).
                        Log.d(TAG, "orderByRawContact isAccount compare:" + out);
                    }
                }

                if (out == 0) {
                    out = arg0.compareTo(arg1);
                    Log.d(TAG, "orderByRawContact type compare:" + out);
                }
                Log.d(TAG, "orderByRawContact:" + orderByRawContact + " out:" + out + "\n"
                        + "  arg0:(" + arg0 + ") " + "\n" + "  arg1:(" + arg1 + ")");
                return out;
            }
        };
        // Collections.sort is stable, so beans that compare equal keep their list order.
        Collections.sort(out, comparator);

    }

    public static boolean showAccountInfo(Context context) {
        // Always false in the play-store build; otherwise true only when the global setting
        // "accountinfo_in_phonebook" is 1, with 0 when it is unset.
        return ContactActivity.BUILD_ANDROID_PLAYSTORE ? false : Settings.Global.getInt(
                context.getContentResolver(), "accountinfo_in_phonebook", 0) == 1;
    }

    public static boolean showDuplicates(Context context) {
        // Duplicates and raw-contact ordering are both tied to showAccountInfo, so they switch on
        // and off together.
        return showAccountInfo(context);
    }

    public static boolean orderByRawContacts(Context context) {
        return showAccountInfo(context);
    }

    public void queryContactDetail() {
        // A null reloaded id becomes "-1", so Long.valueOf always gets a string.
        String contactId = mContact.reloadContactId(this) != null ? mContact.reloadContactId(this)
                : "-1";
        mContactId = Long.valueOf(contactId);

        // Details load before the bean and number lists below are built from the model.
        mContact.loadDetails(this);

        mOperationList = augmentContactBeansList(this, mContact);

        sendTextNumberList = new ArrayList<String>();
        for (ContactDetailBean i : mContact.getNumbersList()) {
            sendTextNumberList.add(i.getValue());
        }
        String name = mContact.getDisplayName();

        mFirstName = mContact.getFirstName() != null ? mContact.getFirstName().getValue() : "";
        mMiddleName = mContact.getMiddleName() != null ? mContact.getMiddleName().getValue() : "";
        mLastName = mContact.getLastName() != null ? mContact.getLastName().getValue() : "";
        fullName = name;

        Drawable drw = null;
        String sContactId = mContact.getContactId() != null ? mContact.getContactId() : "-1";
        Uri uri = ContactModel.contactUri(sContactId);
        // Tries the full-size display photo first and falls back to the contact's standard photo
        // stream; with neither, the default photo is shown.
        InputStream inputStream = ContactModel
                .openDisplayPhoto(getApplicationContext(), Long.valueOf(sContactId), false);

        if (null == inputStream) {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(this
                    .getApplicationContext().getContentResolver(), uri);
        }

        if (null != inputStream) {
            drw = Drawable.createFromStream(inputStream, uri.toString());
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        // Shows the loaded photo and hides the default one, which also stops the default photo
        // from opening the picker.
        if (drw != null) {
            bHasContactPhoto = true;
            mImv_headPic_contDetail.setVisibility(View.VISIBLE);
            mDefaultPhoto.setVisibility(View.GONE);
            mImv_headPic_contDetail.setImageDrawable(drw);
        } else {
            mImv_headPic_contDetail.setVisibility(View.GONE);
            mDefaultPhoto.setVisibility(View.VISIBLE);
        }

        // The adapter shares mOperationList, so positions from list taps index the same list that
        // saveContactDetail uses.
        mContDListAdapter.setmList(mOperationList);

        mContDListAdapter.notifyDataSetChanged();
        if (mTev_firstName_contDetail != null) {
            mTev_firstName_contDetail.setText(mFirstName);
            mTev_firstName_contDetail.setSelected(true);
        }

        // mMiddleName is "" at worst, so the middle name view is always made visible.
        if (mMiddleName != null) {
            mTev_middleName_contDetail.setVisibility(View.VISIBLE);
            mTev_middleName_contDetail.setText(mMiddleName);
            mTev_middleName_contDetail.setSelected(true);
        }

        if (mTev_lastName_contDetail != null) {
            mTev_lastName_contDetail.setText(mLastName);
            mTev_lastName_contDetail.setSelected(true);
        }

        mBtnVallalor_sendText_contDetail.setSelected(true);
        mBtnVallalor_sendDetail_contDetail.setSelected(true);
        mBtnVallalor_callHistory_contDetail.setSelected(true);
        mBtnVallalor_markFavorite_contDetail.setSelected(true);
        mBtnVallalor_delete_contDetail.setSelected(true);

    }

    /**
     * Fills the slot map that setPopupFavoriteList reads.
     */
    private void queryAllFavorite() {
        mFavoriteList = Favorites.loadFavorites(this);
    }

    /**
     * Once a delete succeeds, the content observer stops reloading this screen.
     */
    private boolean mIsDeleted = false;

    /**
     * Finishes only if the model reports the delete succeeded; otherwise the screen stays open.
     */
    private void deleteContact() {
        mIsDeleted = mContact.delete(this);

        if (mIsDeleted) {
            this.finish();
        }

    }

    /**
     * Handles the back key: returns the contact name and numbers to the
     * caller, sends the update broadcast and finishes.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key-down rather than key-up: back returns the result, sends any pending update
        // and finishes, and the event is still passed to super.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    returnContactName();
                    sendUpdataBroadcast();
                    finish();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // This path finishes without setting a result through returnContactName.
        sendUpdataBroadcast();
        finish();
    }

    private ContactsDetailDateOberserver mContentObserver;

    private class ContactsDetailDateOberserver extends ContentObserver {

        public ContactsDetailDateOberserver(Handler handler) {
            super(handler);
        }

        @Override
        @SuppressLint("NewApi")
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!mIsDeleted) {
                isDataChange = true;
                queryContactDetail();
                Intent intent = new Intent("com.vallalor.contacts.REFRESH_DATA");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Receives the actions added in onCreate: a home-key close of system dialogs is only logged,
     * CLOSE_CONTACTS takes no action, and REFRESH_DATA marks data as changed.
     */
    public class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Log.e("tag", "****Contact single detail *****press home");
                    } else if (reason.equals("recentapps")) {

                    }
                }
            } else if (action.equals("com.vallalor.broadcast.CLOSE_CONTACTS")) {
            } else if (action.equals("com.vallalor.contacts.REFRESH_DATA")) {
                isDataChange = true;
            }
        }

    }

}
