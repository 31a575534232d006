/*
 * Lets the user edit one contact's name, photo and detail rows (mobile number, home number, email,
 * birthday) in a ListView, or builds a new contact when started with an insert action. onCreate
 * reads the action and ids, then initUI fills the adapter from a ContactModel (setAdaterData) or
 * from intent extras (setAdapterForEmail). Tapping a row starts an editor activity for result, and
 * onActivityResult routes each reply through addOrModifyValue, which changes only the in-memory
 * adapter list and queues removed stored rows in mDeleteList. Nothing reaches the contacts
 * provider until the save button runs the insert path (addContacts) or the update path.
 * Placeholder strings (cm_enter_*) mark empty rows and are compared against bean values
 * throughout.
 */
package com.vallalor.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.EmpPopupOptions;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.contacts.extended.ContactBirthdayBean;
import com.vallalor.common.contacts.extended.ContactDetailBean;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.util.Log;
import com.vallalor.control.EditContDetailListAdapter;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * activity 用于方便编辑联系人的单个命令详情.
 */

public class VallalorEditSingleDetail extends ActivityWithoutStatusAndNavigationBar implements
        OnClickListener {
    /**
     * Intent extra key for the contact id; onCreate reads it with getLongExtra and a default of
     * -1, so a missing extra leaves the activity with no stored contact.
     */
    public static final String CONTACT_ID = "id";
    public static final String RAW_CONTACT_ID = "raw_id";

    /**
     * Custom insert action: isInsertAction counts it as an insert, and getEmailFromIntent takes
     * the email from the data URI instead of an extra when this action is set.
     */
    public static String VALLALOR_CREATE_NEW_CONTACT_WITH_EMIAL = "com.vallalor.contacts.CreateNewContactWithEmail";

    private static final String TAG = VallalorEditSingleDetail.class.getSimpleName();
    /**
     * Read by mBroadcastReceiver: it is assigned only from MmsUtils.isCover while that flag is
     * false, and the receiver finishes this screen when cover mode is on and this field is false.
     */
    private boolean mPriorCoverMode = false;

    private EditContDetailListAdapter mEditListAdapter;

    private View headView_editContDetail, footView_editContDetail;

    private ButtonVallalor cmBtnVallalor_EditSingleDetails_save;

    private ButtonVallalor cmBtnVallalor_EditSingleDetails_back;

    /*
     * 编辑详情列表添加命令选项的按钮
     */
    private ButtonVallalor mBtnVallalor_addField_editContDetail;

    /*
     * 编辑详情头像按钮
     */
    private ButtonVallalor mBtnVallalor_addPic_editContDetail;
    /*
     * 编辑详情表列
     */
    private ListView mLiv_EditContDetail_list;
    /*
     * 编辑详情头像
     */
    private ImageView mImv_headPic_editDetail;

    /**
     * True once a photo is loaded or picked; it decides whether a photo tap opens the picker
     * directly or the options popup, whether Delete is offered, and whether the picker is given
     * the current photo URI.
     */
    private boolean bHasContactPhoto;

    private TextView mTextFirstName, mTextLastName, mTextMiddleName;

    /**
     * Built once at load time and handed to the adapter with setmList; all later edits go through
     * mEditListAdapter.getmList(), not this field.
     */
    private ArrayList<ContactDetailBean> mList;

    private static final String STATE_KEY_ACTION = "com.vallalor.contacts.VallalorEditSingleDetail.action";
    private ImageView mDefaultImage;

    /**
     * Entries of the add-field popup; their order matters because OnPopupItemListener switches on
     * position 0 (number) and 1 (email).
     */
    private ArrayList<String> mArrayPopupListData;
    private Header2ButtonsVallalor cmHead2ButtonsVallalor_contacts;
    // 点击添加命令后 弹出对话框
    private EmpPopupOptions cmPopupList_editDetail;

    /**
     * Entries of the photo options popup; onItemClickListListener matches the tapped entry by its
     * text, not its index.
     */
    private ArrayList<String> mAddPictureOptionList;
    private EmpPopupOptions mAddPicturePopup;
    /**
     * Confirmation asking to copy a SIM contact to the phone; while isFromSimCard is set, editing
     * taps show it instead of editing, and its yes button resumes the action stored in mClickType.
     */
    private EmpPopupDelete mCancelPopup;

    private ButtonVallalor btn_no;
    private ButtonVallalor btn_yes;

    // 这里是当前的ＩＤ 如果是编辑现有联系人的时候 从外部数据库取出来的
    // 创建的临时联系人是在数据库中彻底insert之后赋值的
    private long mContactId = -1;
    /**
     * Raw contact id from the intent extra (default -1); handed back to the caller in the "id"
     * result extra after an edit-path save.
     */
    private long mRawContactId;

    // 上传的图片路径
    private Uri bitmapUri;

    /**
     * Loaded by setAdaterData on the edit path; on the insert path it stays null until
     * updateOrInsertPhoto creates one for the new contact.
     */
    private ContactModel mContactModel;

    private String mPhotoId;

    private boolean contactsHasBitmap = false;

    /**
     * Set when a picked image decodes and cleared when Delete is chosen; addOrModifyOrDeletePhoto
     * writes a photo only while this is true and mDeletePhoto is false.
     */
    private boolean changeBitmap = false;

    /**
     * Current, possibly edited name parts; onActivityResult replaces them with the editor's "name"
     * extra and save compares them against the original copies below.
     */
    private String mFirstName = "", mMiddleName = "", mLastName = "";
    /**
     * Snapshot taken in setAdaterData before any edit; the update path writes a name part only
     * when it differs from this copy or the copy is null.
     */
    private String mOriginalFirstName = "", mOriginalLastName = "", mOriginalMiddleName = "";

    private SharedPreferences mSharePre;

    /**
     * Beans removed from the list that already have a data id; they are deleted from the provider
     * only when the user saves, so Back discards the removal.
     */
    private ArrayList<ContactDetailBean> mDeleteList = new ArrayList<ContactDetailBean>();

    /**
     * While true, every editing tap first shows mCancelPopup; confirming copies the contact to the
     * phone and clears it. setAdaterData also shows the full display name as first name for such
     * contacts.
     */
    private boolean isFromSimCard = false;

    private boolean mDeletePhoto = false; // 是否删除了头像

    /**
     * Set by each save step that writes something; only used for a log line.
     */
    boolean hasChange = false; // 是否改变了联系人数据

    /**
     * Together with isReplacePic this gates the photo step of the edit-path save; it is set when
     * Delete is picked in the photo popup.
     */
    private boolean isDeletePicture = false; // 是否删除头像

    /**
     * Set on any OK result from the picture picker, even when the chosen image fails to decode.
     */
    private boolean isReplacePic = false; // 是否替换头像

    /**
     * Null means edit an existing contact; otherwise it holds one of the two insert actions, taken
     * from the intent or from saved state under STATE_KEY_ACTION.
     */
    private String mAction = null;

    // 联系人详情的类型
    private static final int MOBILE_PHONE = 1;
    /**
     * Detail type codes compared with ContactDetailBean.getType() and passed to its constructor
     * when new beans are built here.
     */
    private static final int HOME_NUMBER = 2;
    private static final int EMAIL = 3;
    private static final int BIRTHDAY = 4;

    /**
     * Request codes that tell replies apart in onActivityResult; 0 is the picture picker, 2 the
     * crop screen, 3 to 9 the field editors, and the literal 113 is used by the add-field popup
     * for a new number.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int REQUEST_FOR_FIRST_NAME = 3;
    private static final int REQUEST_FOR_LAST_NAME = 4;
    private static final int REQUEST_FOR_MIDDLE_NAME = 5;
    /**
     * The public and package codes are also used by the static goTo helpers, which start the
     * editor on whatever activity is passed in, so that activity's onActivityResult receives the
     * reply under these codes.
     */
    public static final int REQUEST_FOR_NUMBER = 6;
    static final int REQUEST_FOR_EMAIL = 7;
    static final int REQUEST_FOR_BIRTHDAY = 8;
    public static final int REQUEST_FOR_HOME_NUMBER = 9;
    /**
     * Display name from the loaded model; it replaces the first name for SIM contacts and when the
     * stored first name is exactly "2".
     */
    private String name = "";

    /**
     * True only when mAction equals one of the two insert actions; the save button uses it to
     * choose addContacts over the update path.
     */
    private boolean isInsertAction() {
        return (mAction != null)
                && (mAction.equals(VALLALOR_CREATE_NEW_CONTACT_WITH_EMIAL) || mAction
                        .equals(Intent.ACTION_INSERT));
    }

    /**
     * Overwrites mAction only on an exact match, so a non-matching action keeps the value restored
     * from saved state; action must be non-null, which setIfInsertAction checks first.
     */
    private void setIfAction(String action, String checkforAction) {
        if (action.equals(checkforAction)) {
            mAction = checkforAction;
        }
    }

    /**
     * Returns early on a null intent or null action, leaving mAction untouched; the two checks
     * below are exclusive because the two action strings differ.
     */
    private void setIfInsertAction(Intent intent) {
        if ((intent == null) || (intent.getAction() == null))
            return;

        String action = intent.getAction();
        setIfAction(action, VALLALOR_CREATE_NEW_CONTACT_WITH_EMIAL);
        setIfAction(action, Intent.ACTION_INSERT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mAction and the ids are set before setLayoutView because initUI picks the data source
        // from mAction and setAdaterData loads by mContactId.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAction = savedInstanceState.getString(STATE_KEY_ACTION);
        }

        bHasContactPhoto = false;

        Intent intent = getIntent();
        setIfInsertAction(intent);

        Log.d(TAG, "onCreate:" + intent.toString() + " action:" + intent.getAction());
        // No extra leaves -1; on the insert path it stays -1 until addContacts stores the new raw
        // contact id.
        mContactId = getIntent().getLongExtra(CONTACT_ID, -1);
        mRawContactId = getIntent().getLongExtra(RAW_CONTACT_ID, -1);
        // onDestroy unregisters both mBroadcastReceiver and receiverHome, so both must be
        // registered by this point or unregisterReceiver throws IllegalArgumentException.
        MmsUtils.changeScreenSize(this, mBroadcastReceiver);
        setLayoutView();
        // Same preferences file as VallalorAddContactsAcitivity uses; addContacts records the
        // source contact id in it.
        mSharePre = getSharedPreferences(VallalorAddContactsAcitivity.CONTACT_SP,
                Context.MODE_PRIVATE);
        registerReceiver(receiverHome, filterHome);
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After a SIM copy mContactId points at the new raw contact and bitmapUri at the picked
        // image, so both are kept across recreation.
        outState.putLong("contact_id", mContactId);
        outState.putParcelable("bitmap_uri", bitmapUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, whose setAdaterData has already loaded the contact by the
        // intent's id; the restored id only affects later saves and photo calls.
        mContactId = savedInstanceState.getLong("contact_id");
        bitmapUri = savedInstanceState.getParcelable("bitmap_uri");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each popup is forwarded the lifecycle only if it exists; the photo and add-field popups
        // are created on first use.
        if (null != mCancelPopup) {
            mCancelPopup.onStart();
        }

        if (null != cmPopupList_editDetail) {
            cmPopupList_editDetail.onStart();
        }

        if (null != mAddPicturePopup) {
            mAddPicturePopup.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Popups are stopped before super.onStop, mirroring onStart where they are started after
        // super.onStart.
        if (null != mCancelPopup) {
            mCancelPopup.onStop();
        }

        if (null != cmPopupList_editDetail) {
            cmPopupList_editDetail.onStop();
        }

        if (null != mAddPicturePopup) {
            mAddPicturePopup.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers registered in onCreate; a receiver not registered would make
        // this throw.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(receiverHome);
        // 取消绑定
        ScreenManager.getScreenManager().popActivity(this);
    }

    /**
     * set SingleDetailLayoutView.
     */
    private void setLayoutView() {
        // initUI runs first because it creates the adapter and loads data; the header bar and the
        // SIM confirmation popup are wired afterwards.
        setContentView(R.layout.edit_single_details_emp960);
        initUI();
        intiHeaderBar();
        // The 0 passed here is captured by the yes handler and becomes the position given to
        // goToMobileNumber when a confirmed SIM copy resumes a mobile-number tap.
        initAddSimContactsToPhonePopup(0);
    }

    /**
     * Save and back buttons live inside the header view, so they are looked up through it; both
     * share VallalorOnClickListener, which tells them apart by view id.
     */
    private void intiHeaderBar() {
        cmHead2ButtonsVallalor_contacts = (Header2ButtonsVallalor) findViewById(R.id.head_edit_single_details);
        cmBtnVallalor_EditSingleDetails_save = (ButtonVallalor) cmHead2ButtonsVallalor_contacts
                .findViewById(R.id.cm_btn_button1);
        cmBtnVallalor_EditSingleDetails_back = (ButtonVallalor) cmHead2ButtonsVallalor_contacts
                .findViewById(R.id.cm_btn_back);
        cmBtnVallalor_EditSingleDetails_save.setOnClickListener(new VallalorOnClickListener());
        cmBtnVallalor_EditSingleDetails_back.setOnClickListener(new VallalorOnClickListener());
    }

    private void initPopupOptions() {
        // A new popup and option list are built on each call, so Delete appears only if a photo
        // exists at that moment; the popup is anchored to the header.
        mAddPicturePopup = new EmpPopupOptions(this);
        mAddPictureOptionList = new ArrayList<String>();
        mAddPictureOptionList.add(getString(R.string.cm_string_replace));
        if (true == bHasContactPhoto) {
            mAddPictureOptionList.add(getString(R.string.mms_string_delete));
        }
        mAddPicturePopup.setTitleName(getString(R.string.mms_string_options));
        mAddPicturePopup.setPopupList(mAddPictureOptionList, onItemClickListListener);
        mAddPicturePopup.showDialog(cmHead2ButtonsVallalor_contacts);
    }

    /**
     * 头像图片转byte
     */
    public static byte[] BitmapToBytes(Bitmap bm) {
        // PNG is lossless, so the quality value 100 has no effect on the output bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 跳转到选择头像界面
    private void goToAddPictrue() {
        // Starts the picture picker by action string; with an existing photo it prefers the newly
        // picked image URI (contact_id 0), otherwise the stored contact's URI with its id.
        Intent intent = new Intent("contacts.settings.setWallpaper");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.e(TAG, "bitmapUri:" + bitmapUri);
        if (bHasContactPhoto) {
            if (null != bitmapUri) {
                intent.putExtra("wallpaperSrc", bitmapUri.toString());
                intent.putExtra("contact_id", 0);
            } else if (mContactId > 0) {
                Uri headUri = ContactModel.contactUri(String.valueOf(mContactId));
                Log.e(TAG, "headUri:" + headUri);
                if (null != headUri) {
                    intent.putExtra("wallpaperSrc", headUri.toString());
                }
                intent.putExtra("contact_id", mContactId);
            }
        }

        intent.putExtra("small", true);
        // If no installed activity handles the action, nothing is started and the tap has no
        // effect.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        }

    }

    // 跳转到添加号码的界面 第一个参数为传入的号码 第二个参数为传入的当前位置 如果-1标示是新添加的
    private void goToAddHomeNumber(String value, int size) {
        // Passes the live adapter list so the one-number check sees unsaved edits.
        goToAddHomeNumber(this, value, size, mEditListAdapter.getmList());
    }

    public static void goToAddHomeNumber(Activity activity, String value, int size,
            ArrayList<ContactDetailBean> detailsBeanList) {
        // The isOneNumber extra is sent only when this is the single real number and the value is
        // not the placeholder, e.g. one stored home number "555" with a mobile placeholder gives a
        // count of 1 and a real value, so the flag is sent.
        boolean isOneNumber = isOnlyOnePhoneNumber(activity, detailsBeanList);
        Intent mIntent = new Intent(activity, VallalorAddContactsAcitivity.class);
        mIntent.putExtra("FLAG", VallalorAddContactsAcitivity.ACCESS_FOR_HOME_NUMBER);
        mIntent.putExtra("FROM_INSIDE", VallalorSingleDetails.ISFROM_INSIDE);
        mIntent.putExtra("number", value);
        mIntent.putExtra("position", size);
        if (isOneNumber
                && !value.equals(activity.getString(R.string.cm_enter_homenumber))) {
            mIntent.putExtra("isOneNumber", isOneNumber);
        }
        Log.d(TAG, "home number value:" + value + "  " + size + "  isOneNumber:" + isOneNumber
                + "  value" + value);
        activity.startActivityForResult(mIntent, REQUEST_FOR_HOME_NUMBER);
    }

    // 跳转到添加邮箱的界面
    private void goToAddEmail(String email, int size) {
        // The email goes out under "name"; a position of -1 means a new row.
        goToAddEmail(this, email, size);
    }

    protected static void goToAddEmail(Activity activity, String email, int position) {
        Intent mIntent = new Intent(activity, VallalorAddName.class);
        mIntent.putExtra("FLAG", VallalorAddName.ACCESS_FOR_EMAIL);
        mIntent.putExtra("name", email);
        mIntent.putExtra("position", position);
        activity.startActivityForResult(mIntent, REQUEST_FOR_EMAIL);
    }

    // 跳转到添加生日的界面
    private void goToAddBirthday(ContactBirthdayBean birthdayBean, int size) {
        goToAddBirthday(this, birthdayBean, size);
    }

    protected static void goToAddBirthday(Activity activity, ContactBirthdayBean birthdayBean,
            int size) {
        // The birthday extra is added only for an existing bean, formatted by getDateInISOFormat;
        // a null bean opens an empty editor.
        Intent mIntent = new Intent(activity, AddBirthdayActivity.class);
        mIntent.putExtra("FLAG", AddBirthdayActivity.ACCESS_FOR_BIRTHDAY);
        mIntent.putExtra("FROM_INSIDE", VallalorSingleDetails.ISFROM_INSIDE);
        if (null != birthdayBean) {
            mIntent.putExtra("birthday", birthdayBean.getDateInISOFormat());
        }
        mIntent.putExtra("position", size);
        activity.startActivityForResult(mIntent, REQUEST_FOR_BIRTHDAY);
    }

    // 初始化添加字段
    private void goToAddField() {
        // Two entries only; their order must match the positions handled in OnPopupItemListener.
        mArrayPopupListData = new ArrayList<String>();
        mArrayPopupListData.add(getString(R.string.cm_string_add_number));
        mArrayPopupListData.add(getString(R.string.cm_string_add_email));
        initPopupListEditDetail();
    }

    // 跳转到输入手机号码的界面
    private void goToMobileNumber(String value, int size) {
        goToMobileNumber(this, value, size, mEditListAdapter.getmList());
    }

    public static void goToMobileNumber(Activity activity, String value, int size,
            ArrayList<ContactDetailBean> detailsBeanList) {
        // Same rule as goToAddHomeNumber, but value is null-checked before the placeholder
        // comparison.
        boolean isOneNumber = isOnlyOnePhoneNumber(activity, detailsBeanList);
        Intent mIntent = new Intent(activity, VallalorAddContactsAcitivity.class);
        mIntent.putExtra("FROM_INSIDE", VallalorSingleDetails.ISFROM_INSIDE);
        mIntent.putExtra("FLAG", VallalorAddContactsAcitivity.ACCESS_FOR_NUMBER);
        mIntent.putExtra("number", value);

        mIntent.putExtra("position", size);
        if (null != value && isOneNumber
                && !value.equals(activity.getString(R.string.cm_enter_mobilnumber))) {
            mIntent.putExtra("isOneNumber", isOneNumber);
        }
        Log.d(TAG, "go position:" + size + "  isOneNumber:" + isOneNumber + "  number:" + value);
        activity.startActivityForResult(mIntent, REQUEST_FOR_NUMBER);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // MmsUtils.isCover is read right after isSmallScreen; when cover mode is on and
            // mPriorCoverMode is false, a CLOSE_CONTACTS broadcast is sent and this screen
            // finishes without saving.
            MmsUtils.isSmallScreen(mIntent);
            if (!MmsUtils.isCover) {
                mPriorCoverMode = MmsUtils.isCover;
            }
            if (MmsUtils.isCover && !mPriorCoverMode) {
                Intent intent = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
                sendBroadcast(intent);
                finish();
            }

        }
    };

    /**
     * 为了在sim卡里面完成上传、删除头像、添加字段的操作的popup
     */
    private void initAddSimContactsToPhonePopup(final int size) {
        // The yes handler copies the contact first so mContactId points at the new phone contact,
        // clears isFromSimCard so later taps edit directly, then resumes the tap recorded in
        // mClickType.
        mCancelPopup = new EmpPopupDelete(this);
        mCancelPopup.setTxtInfo(getString(R.string.cm_string_copy_sim_contact_to_phone));
        btn_yes = mCancelPopup.getDeleteYesButton();
        btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addContacts();
                isFromSimCard = false;
                mCancelPopup.dismiss();
                switch (mClickType) {
                    case CLICK_ADD_PICTRUE:
                        // The photo popup is built on first use; afterwards the existing one is
                        // reshown with its old option list.
                        if (null == mAddPicturePopup) {
                            initPopupOptions();
                        } else {
                            mAddPicturePopup.showDialog(cmHead2ButtonsVallalor_contacts);
                        }
                        break;

                    case CLICK_ENTER_HOME_NUMBER:
                        // Resumes with the placeholder and -1, so the editor's reply fills an
                        // empty row or appends a new one in addOrModifyValue.
                        goToAddHomeNumber(getString(R.string.cm_enter_homenumber), -1);
                        break;
                    case CLICK_ENTER_EMAIL:
                        goToAddEmail(getString(R.string.cm_enter_email), -1);
                        break;
                    case CLICK_ENTER_BIRTHDAY:
                        goToAddBirthday(null, -1);
                        break;
                    case CLICK_ADD_FIELD:
                        goToAddField();
                        break;
                    case CLICK_FOR_FISRT_NAME:
                        goForFirstName();
                        break;
                    case CLICK_FOR_LAST_NAME:
                        goForLastName();
                        break;
                    case CLICK_ENTER_MOBILE_NUMBER:
                        // mobileNumber was stored by the row listener at tap time.
                        goToMobileNumber(mobileNumber, size);
                        break;
                    default:

                        break;
                }
            }
        });
        btn_no = mCancelPopup.getDeleteNoButton();
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the contact stays a SIM contact and nothing is
                // copied.
                mCancelPopup.dismiss();
            }
        });
    }

    /**
     * Builds a new raw contact: an empty raw_contacts row first, then a name row, then every
     * number, email and birthday that is not placeholder text.
     */
    public void addContacts() {
        Log.d(TAG, "addContacts =============>edit save first name:" + mFirstName);
        ContentValues values = null;
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = getContentResolver();
        values = new ContentValues();
        // An insert with empty values creates a raw contact with provider defaults; parseId
        // returns its raw contact id, used as RAW_CONTACT_ID for every data row below.
        Uri newContct = resolver.insert(uri, values);
        long contact_id = ContentUris.parseId(newContct);
        values.clear();
        uri = Uri.parse("content://com.android.contacts/data");
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contact_id);
        // 插入name
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // mFirstName can be null when the insert intent had no NAME extra; the null is put as is,
        // while a null last name is replaced by "" and a null middle name is left out.
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, mFirstName);
        if (null != mLastName) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, mLastName);
        } else {
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
        }
        if (null != mMiddleName) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, mMiddleName);
        }
        resolver.insert(uri, values);
        values.clear();
        // 插入号码

        for (int i = 0; i < mEditListAdapter.getmList().size(); i++) {
            // Rows still holding their placeholder text are skipped; each real value is inserted
            // by its own provider call, not one batch.
            ContactDetailBean bean = mEditListAdapter.getmList().get(i);
            switch (bean.getType()) {
                case MOBILE_PHONE:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_mobilnumber))) {
                        VallalorSingleDetails.addMoibleNumberToContacts(this, contact_id,
                                bean.getValue());
                    }

                    break;
                case HOME_NUMBER:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_homenumber))) {
                        addHomeNumberToContacts(this, contact_id, bean.getValue());
                    }
                    break;
                case EMAIL:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_email))) {
                        addEmailToContacts(this, contact_id, bean.getValue());
                    }
                    break;
                case BIRTHDAY:
                    if (!bean.getValue().equals(getString(R.string.cm_enter_birthday))) {
                        addBirthdayToContacts(this, contact_id, bean.getValue());
                    }
                    break;

                default:
                    break;
            }
        }

        // Key and value are both the previous id, e.g. a SIM contact 42 stores "42" -> 42; a fresh
        // insert stores the -1 default.
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putLong(String.valueOf(mContactId), mContactId);
        editor.commit();
        Log.e("tag", "========================>add sim contact to phone id:" + contact_id + "  id:"
                + mContactId);
        // From here mContactId holds the new raw contact id, which the photo step and later saves
        // use.
        mContactId = contact_id;
    }

    public static void addEmailToContacts(Context mContext, long id, String emailAddr) {

        try {
            // A one-operation batch inserting an email row of custom type with an empty label;
            // both provider exceptions are printed and swallowed, so the caller cannot tell it
            // failed.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // 添加email
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
                    .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA1, emailAddr)
                    .withValue(Email.TYPE, Email.TYPE_CUSTOM).withValue(Email.LABEL, "").build());
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    public static void insertLastNameToContacts(Context mContext, long id, String name) {

        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Inserts a new name row holding only the family name rather than updating an existing
            // one; errors are printed and swallowed.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.FAMILY_NAME, name).build());
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    public static void addHomeNumberToContacts(Context cx, long rawContactsId, String mHomeNumber) {

        ContentResolver resolver = cx.getContentResolver();
        // Inserts one phone row of TYPE_HOME for the given raw contact in a single provider call.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, mHomeNumber);
        values.put(Phone.TYPE, Phone.TYPE_HOME);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        Log.e("tag", "insert home number");

    }

    public static void addBirthdayToContacts(Context cx, long rawContactsId, String mBirthday) {

        ContentResolver resolver = cx.getContentResolver();
        // Inserts one event row for the raw contact with the date string in START_DATE.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Event.START_DATE, mBirthday);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        Log.e("tag", "insert birthday");

    }

    private void updateFistName(String newValue) {
        // These helpers need mContactModel and its name beans from setAdaterData; they change the
        // bean value and write it through updateDetail.
        ContactDetailBean nameBean = mContactModel.getFirstName();
        updateNameBean(nameBean, newValue);
    }

    private void updateLastName(String newValue) {
        ContactDetailBean nameBean = mContactModel.getLastName();
        updateNameBean(nameBean, newValue);
    }

    private void updateMiddleName(String newValue) {
        ContactDetailBean nameBean = mContactModel.getMiddleName();
        updateNameBean(nameBean, newValue);
    }

    private void updateNameBean(ContactDetailBean nameBean, String newValue) {
        nameBean.setValue(newValue);
        updateDetailBean(nameBean);
    }

    private void updateDetailBean(ContactDetailBean nameBean) {
        // The third argument is the negation of the shared show-duplicates setting from
        // VallalorSingleDetails.
        mContactModel.updateDetail(getContentResolver(), nameBean, !showDudplicates());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply, even a cancel, clears the pending SIM click type; non-OK results change
        // nothing else.
        mClickType = 0;
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RESULT_REQUEST_CODE:
                        if (null != data) {
                            // The crop reply is used only when it carries data; getImageToView
                            // reads the "wallpaperSrc" extra.
                            getImageToView(data);
                        }
                        break;
                    case IMAGE_REQUEST_CODE:
                        getImageToView(data);
                        // Marked as a replacement even when decoding fails, so the edit-path save
                        // still runs the photo step.
                        isReplacePic = true;
                        break;
                    case REQUEST_FOR_FIRST_NAME:
                        mFirstName = data.getStringExtra("name");
                        mTextFirstName.setText(mFirstName);
                        mTextFirstName.setSelected(true);
                        break;
                    case REQUEST_FOR_LAST_NAME:
                        mLastName = data.getStringExtra("name");
                        mTextLastName.setText(mLastName);
                        mTextLastName.setSelected(true);
                        break;
                    case REQUEST_FOR_MIDDLE_NAME:
                        mMiddleName = data.getStringExtra("name");
                        mTextMiddleName.setText(mMiddleName);
                        mTextMiddleName.setSelected(true);
                        break;
                    // 获取添加或者修改了号码
                    case REQUEST_FOR_NUMBER:
                        // Missing "position" defaults to 0 for numbers, birthdays and home numbers
                        // but to -1 for email, so an email reply without one is treated as a new
                        // value.
                        String newNumber = data.getStringExtra("number");
                        int position = data.getIntExtra("position", 0);
                        addOrModifyValue(newNumber, position, MOBILE_PHONE);
                        break;
                    case REQUEST_FOR_EMAIL:
                        String email = data.getStringExtra("email");
                        int positionEmail = data.getIntExtra("position", -1);
                        addOrModifyValue(email, positionEmail, EMAIL);
                        break;
                    case REQUEST_FOR_BIRTHDAY:
                        String birthday = data.getStringExtra("birthday");
                        int posBirthday = data.getIntExtra("position", 0);
                        addOrModifyValue(birthday, posBirthday, BIRTHDAY);
                        break;
                    case REQUEST_FOR_HOME_NUMBER:
                        String homeNumber = data.getStringExtra("number");
                        int posHomeNumber = data.getIntExtra("position", 0);
                        addOrModifyValue(homeNumber, posHomeNumber, HOME_NUMBER);
                        break;
                    case 113:
                        // Reply from the add-field number option; it goes through
                        // checkAddMobileNumber instead of addOrModifyValue.
                        String newMobileNumber = data.getStringExtra("number");
                        checkAddMobileNumber(newMobileNumber);
                        break;
                    default:

                        break;
                }
                // Re-sorts after every OK reply so appended rows move into the shared detail order
                // before the list redraws.
                sortContactDetailsList(mEditListAdapter.getmList());
                mEditListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private boolean showDudplicates() {
        return VallalorSingleDetails.showDuplicates(this);
    }

    private void sortContactDetailsList(ArrayList<ContactDetailBean> beans) {
        VallalorSingleDetails.sortContactDetailsList(this, beans);
    }

    private void checkTheForEmailAndBirthday() {
        // Adds at most one placeholder: an email row if no email exists, otherwise a birthday row
        // if no birthday exists; e.g. a list with a birthday but no email gains only the email
        // placeholder.
        boolean hasEmail = false;
        boolean hasBirthday = false;
        for (int j = 0; j < mEditListAdapter.getmList().size(); j++) {
            ContactDetailBean bean = mEditListAdapter.getmList().get(j);
            switch (bean.getType()) {

                case EMAIL:
                    hasEmail = true;
                    break;
                case BIRTHDAY:
                    hasBirthday = true;
                    break;

                default:
                    break;
            }
        }
        if (!hasEmail) {
            ContactDetailBean bean = ContactDetailBean
                    .createEmailBean(getString(R.string.cm_enter_email));
            mEditListAdapter.getmList().add(bean);
        } else if (!hasBirthday) {
            ContactDetailBean bean = ContactDetailBean
                    .createBirthdayBean(getString(R.string.cm_enter_birthday));
            mEditListAdapter.getmList().add(bean);
        }

    }

    private void addOrModifyValue(String newValue, int mPosition, int type) {
        Log.e("tag", "newValue:" + newValue + "  position" + mPosition);
        // Position -1 means a new value; the scan stops at the first bean of that type, filling it
        // in place only if it holds the placeholder, otherwise a new bean is appended.
        if (mPosition == -1) {
            boolean hasValue = true;
            for (int j = 0; j < mEditListAdapter.getmList().size(); j++) {
                ContactDetailBean mDBean = mEditListAdapter.getmList().get(j);
                if (mDBean.getType() == type) {
                    switch (type) {
                        case HOME_NUMBER:
                            if (mDBean.getValue().equals(getString(R.string.cm_enter_homenumber))) {
                                hasValue = false;
                                mPosition = j;
                            }
                            break;
                        case MOBILE_PHONE:
                            if (mDBean.getValue().equals(getString(R.string.cm_enter_mobilnumber))) {
                                hasValue = false;
                                mPosition = j;
                            }

                            break;
                        case BIRTHDAY:
                            if (mDBean.getValue().equals(getString(R.string.cm_enter_birthday))) {
                                hasValue = false;
                                mPosition = j;
                            }
                            break;
                        case EMAIL:

                            if (mDBean.getValue().equals(getString(R.string.cm_enter_email))) {
                                hasValue = false;
                                mPosition = j;
                            }

                            break;

                        default:
                            break;
                    }
                    // This break leaves the for loop, so only the first bean of the type is looked
                    // at; e.g. [mobile "123", mobile placeholder] gets a third bean appended for a
                    // new mobile.
                    break;
                }

            }
            // New beans are flagged toSave so the save loop inserts them; a filled placeholder is
            // flagged only for email.
            if (hasValue) {
                ContactDetailBean mDBean = null;
                switch (type) {
                    case HOME_NUMBER:
                        mDBean = new ContactDetailBean(newValue, HOME_NUMBER);
                        mDBean.setToSave(true);
                        break;
                    case MOBILE_PHONE:
                        mDBean = new ContactDetailBean(newValue, MOBILE_PHONE);
                        mDBean.setToSave(true);

                        break;
                    case BIRTHDAY:
                        mDBean = ContactDetailBean.createBirthdayBean(newValue);
                        mDBean.setToSave(true);
                        break;
                    case EMAIL:
                        mDBean = new ContactDetailBean(newValue, EMAIL);
                        mDBean.setToSave(true);
                        break;

                    default:
                        break;
                }

                mEditListAdapter.getmList().add(mDBean);
            } else {
                mEditListAdapter.getmList().get(mPosition).setValue(newValue);
                if (type == EMAIL) {
                    mEditListAdapter.getmList().get(mPosition).setToSave(true);
                }
            }

        } else {
            // A non-empty value at a known row replaces it; a row that held a placeholder is
            // flagged toSave so save inserts it instead of updating.
            if (!(newValue == null || newValue.equals(""))) {
                if (mEditListAdapter.getmList().get(mPosition).getValue()
                        .equals(getString(R.string.cm_enter_mobilnumber))) {
                    mEditListAdapter.getmList().get(mPosition).setToSave(true);
                } else if (mEditListAdapter.getmList().get(mPosition).getValue()
                        .equals(getString(R.string.cm_enter_homenumber))) {
                    mEditListAdapter.getmList().get(mPosition).setToSave(true);
                } else if (mEditListAdapter.getmList().get(mPosition).getValue()
                        .equals(getString(R.string.cm_enter_email))) {
                    mEditListAdapter.getmList().get(mPosition).setToSave(true);
                } else if (mEditListAdapter.getmList().get(mPosition).getValue()
                        .equals(getString(R.string.cm_enter_birthday))) {
                    mEditListAdapter.getmList().get(mPosition).setToSave(true);
                }

                mEditListAdapter.getmList().get(mPosition).setValue(newValue);
            } else {
                // An empty value deletes the row: email and birthday rows are removed (queued if
                // stored) and a placeholder restored, while numbers go through the last-number
                // check.
                if (type == EMAIL ||
                        type == BIRTHDAY) {
                    if ((mEditListAdapter.getmList().get(mPosition)).getDataId() != null) {
                        mDeleteList.add(mEditListAdapter.getmList().get(mPosition));
                    }
                    mEditListAdapter.getmList().remove(mPosition);
                    checkTheForEmailAndBirthday();

                } else {
                    checkDeleteMobileNumberAndHomeNumber(type, mPosition);
                }

            }
        }

    }

    private void checkDeleteMobileNumberAndHomeNumber(int type, int mPosition) {
        // Counts real mobile and home numbers and removes the row only if more than one exists, so
        // the last number survives; e.g. mobile "1" plus home "2" deleting home removes it and
        // appends a home placeholder, but mobile "1" alone stays.
        int mMobileNumberCount = 0;
        int mHomeNumberCount = 0;
        for (int j = 0; j < mEditListAdapter.getCount(); j++) {
            if (((mEditListAdapter.getmList().get(j).getType() == MOBILE_PHONE)
                    && (!(mEditListAdapter.getmList().get(j).getValue()
                            .equals(getString(R.string.cm_enter_mobilnumber)))))
                    || ((mEditListAdapter.getmList().get(j).getType() == HOME_NUMBER)
                            && (!(mEditListAdapter.getmList().get(j).getValue()
                                    .equals(getString(R.string.cm_enter_homenumber)))))) {
                if (mEditListAdapter.getmList().get(j).getType() == MOBILE_PHONE) {
                    mMobileNumberCount++;
                }
                if (mEditListAdapter.getmList().get(j).getType() == HOME_NUMBER) {
                    mHomeNumberCount++;
                }
            }

        }
        Log.e("tag", "==========>count:" + (mMobileNumberCount + mHomeNumberCount));
        if (mMobileNumberCount + mHomeNumberCount > 1) {
            // Only beans with a data id exist in the provider, so only they are queued for
            // deletion at save time.
            if ((mEditListAdapter.getmList().get(mPosition)).getDataId() != null) {
                mDeleteList.add(mEditListAdapter.getmList().get(mPosition));
            }
            mEditListAdapter.getmList().remove(mPosition);
            if (type == MOBILE_PHONE && mMobileNumberCount == 1) {
                mEditListAdapter.getmList().add(
                        ContactDetailBean.createMobileBean(getString(R.string.cm_enter_mobilnumber)));
            } else if (type == HOME_NUMBER && mHomeNumberCount == 1) {
                mEditListAdapter.getmList().add(
                        ContactDetailBean.createHomeBean(getString(R.string.cm_enter_homenumber)));
            }

        }
    }

    private boolean isOnlyOnePhoneNumbera() {

        // Delegates to the static check with the live adapter list.
        return isOnlyOnePhoneNumber(this, mEditListAdapter.getmList());
    }

    private static boolean isOnlyOnePhoneNumber(Context context, ArrayList<ContactDetailBean> list) {
        // Beans with a null value are skipped; the result is true only when exactly one real
        // number exists, e.g. mobile "1" plus a home placeholder gives true, mobile "1" plus home
        // "2" or no numbers give false.
        int mMobileNumberCount = 0;
        int mHomeNumberCount = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getValue() != null) {
                if (((list.get(j).getType() == MOBILE_PHONE)
                        && (!(list.get(j).getValue()
                                .equals(context.getString(R.string.cm_enter_mobilnumber)))))
                        || ((list.get(j).getType() == HOME_NUMBER)
                                && (!(list.get(j).getValue()
                                        .equals(context.getString(R.string.cm_enter_homenumber)))))) {
                    if (list.get(j).getType() == MOBILE_PHONE) {
                        mMobileNumberCount++;
                    }
                    if (list.get(j).getType() == HOME_NUMBER) {
                        mHomeNumberCount++;
                    }
                }
            }

        }
        boolean isOnly = false;
        if (mMobileNumberCount + mHomeNumberCount == 1) {
            isOnly = true;
        }
        return isOnly;
    }

    private void deleteContactDetailBean(ContactDetailBean detailBean) {
        // Beans never stored in the provider need no delete call.
        if (detailBean.isCreated()) {
            mContactModel.deleteDetail(getContentResolver(), detailBean);
        }
    }

    // 删除头像
    private void deletePhoto(Long rawContactId, String photoId) {
        // The model removes the photo using this context; the flag is cleared so the next photo
        // tap opens the picker directly.
        mContactModel.deletePhoto(this);
        bHasContactPhoto = false;

    }

    private void updateOrInsertPhoto(Long contactId, byte[] photo) {
        // On the insert path no model was loaded, so one is created for mContactId, which by then
        // is the raw contact id set by addContacts.
        if (null == mContactModel) {
            mContactModel = new ContactModel(contactId);
        }
        mContactModel.updatePhoto(this, photo);
    }

    // 裁剪头像的方法
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 crop returned inline, sized 117 by 120; the reply arrives
        // under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪切的图片的宽高
        intent.putExtra("outputX", 117);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    // 初始化查看详情的UI
    private void initUI() {
        // Header and footer are added before setAdapter; ListView positions therefore include the
        // header, which OnItemClickListener subtracts.
        mEditListAdapter = new EditContDetailListAdapter(this);
        mLiv_EditContDetail_list = (ListView) findViewById(R.id.edit_cont_detail_list);
        headView_editContDetail = LayoutInflater.from(this).inflate(R.layout.headview_edit_contdetail,
                null);
        footView_editContDetail = LayoutInflater.from(this).inflate(R.layout.footview_edit_contdetail,
                null);
        mDefaultImage = (ImageView) headView_editContDetail
                .findViewById(R.id.default_photo_edit_cont_details_emp960);
        mImv_headPic_editDetail = (ImageView) headView_editContDetail
                .findViewById(R.id.nophoto_edit_cont_details_emp960);
        mTextFirstName = (TextView) headView_editContDetail
                .findViewById(R.id.firstname_cont_details_emp960);
        mTextLastName = (TextView) headView_editContDetail
                .findViewById(R.id.secondname_cont_details_emp960);
        mTextMiddleName = (TextView) headView_editContDetail
                .findViewById(R.id.middlename_cont_details_emp960);
        mBtnVallalor_addPic_editContDetail = (ButtonVallalor) headView_editContDetail
                .findViewById(R.id.btn_addphoto);
        mBtnVallalor_addField_editContDetail = (ButtonVallalor) footView_editContDetail
                .findViewById(R.id.btn_addfield_options_edit_contdetail);
        // 添加点击监听事件
        mDefaultImage.setOnClickListener(new VallalorOnClickListener());
        mImv_headPic_editDetail.setOnClickListener(new VallalorOnClickListener());
        mBtnVallalor_addPic_editContDetail.setOnClickListener(new VallalorOnClickListener());
        mBtnVallalor_addField_editContDetail.setOnClickListener(new VallalorOnClickListener());
        // Rows may hold focusable children, so items are allowed focus and their clicks are
        // forwarded by the sub-view listener below.
        mLiv_EditContDetail_list.requestFocus();
        mLiv_EditContDetail_list.setItemsCanFocus(true);
        // 添加表列点击监听 点击某个listitem的时候 代之以修改的界面
        mLiv_EditContDetail_list.setOnItemClickListener(new OnItemClickListener());
        // 添加头尾信息
        mLiv_EditContDetail_list.addHeaderView(headView_editContDetail);
        // The footer carries the add-field button; taps on it fall outside the adapter range and
        // are ignored by the row listener.
        mLiv_EditContDetail_list.addFooterView(footView_editContDetail);
        mLiv_EditContDetail_list.setAdapter(mEditListAdapter);
        // A tap on a child view inside a row is forwarded as a row click, using getPositionForView
        // so the position includes the header as onItemClick expects.
        mEditListAdapter.setSubViewClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != v) {
                    final int position = mLiv_EditContDetail_list.getPositionForView(v);
                    mLiv_EditContDetail_list.getOnItemClickListener().onItemClick(
                            mLiv_EditContDetail_list, mLiv_EditContDetail_list.getChildAt(position),
                            position, mLiv_EditContDetail_list.getItemIdAtPosition(position));
                }
            }
        });
        mTextFirstName.setOnClickListener(this);
        mTextLastName.setOnClickListener(this);
        mTextMiddleName.setOnClickListener(this);
        // A null action loads the stored contact; any insert action prefills from the intent
        // instead.
        if (null == mAction) {
            setAdaterData();
        } else {
            setAdapterForEmail();
        }
    }

    private static final boolean isStringEmpty(String str) {
        // Whitespace-only strings count as empty.
        return (str == null || str.trim().equals(""));
    }

    private String getEmailFromIntent(Intent data) {
        // For the custom action the email is the data URI's scheme-specific part, e.g. the text
        // after "mailto:"; for ACTION_INSERT it is the "email" extra.
        String email = null;
        if (mAction.equals(VALLALOR_CREATE_NEW_CONTACT_WITH_EMIAL)) {
            Uri uri = data.getData();
            if (uri != null) {
                email = uri.getSchemeSpecificPart();
            }

        } else {
            email = data.getStringExtra("email");
        }

        return email;
    }

    private String getPhoneFromIntent(Intent data) {
        // Null when the insert intent has no phone extra.
        return (data.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    private String getFirstNameFromIntent(Intent data) {
        // Null when the intent has no NAME extra; callers check for null before showing it.
        String firstName = data.getStringExtra(ContactsContract.Intents.Insert.NAME);
        Log.d(TAG, "getFirstNameFromIntent firstName:" + firstName);
        return firstName;
    }

    private void setAdapterForEmail() {
        // Builds the list from intent values only, skipping empty ones; no ContactModel is loaded
        // and the original-name copies stay "", because the insert save path does not compare
        // them.
        mList = new ArrayList<ContactDetailBean>();
        Intent data = getIntent();
        mFirstName = getFirstNameFromIntent(data);
        if (mFirstName != null) {
            mTextFirstName.setText(mFirstName);

        }
        String email = getEmailFromIntent(data);
        if (!isStringEmpty(email)) {
            mList.add(new ContactDetailBean(email, EMAIL));
        }
        String number = getPhoneFromIntent(data);
        if (!isStringEmpty(number)) {
            mList.add(new ContactDetailBean(number, MOBILE_PHONE));
        }

        // The shared helper from VallalorSingleDetails turns the raw list into the list the
        // adapter shows.
        mList = VallalorSingleDetails.augmentContactBeansList(this, mList);

        mDefaultImage.setVisibility(View.VISIBLE);
        mImv_headPic_editDetail.setVisibility(View.GONE);

        mEditListAdapter.setmList(mList);
        mEditListAdapter.notifyDataSetChanged();
        mTextFirstName.setSelected(true);
        mTextLastName.setSelected(true);
        mTextMiddleName.setSelected(true);
        mBtnVallalor_addPic_editContDetail.setSelected(true);
    }

    /**
     * 设置信息到界面上
     */
    @SuppressLint(value = { "NewApi" })
    private void setAdaterData() {

        // Loads the stored contact, then splits its name bean values into the three name fields,
        // using "" when a bean is missing.
        mContactModel = new ContactModel(mContactId);
        mContactModel.loadDetails(this);
        // 获取所有信息的列表 通过封装的类别生成新的bean列表 包括基本的姓名 第一个就是姓名 包括其他的具体信息
        mList = VallalorSingleDetails.augmentContactBeansList(this, mContactModel);
        // 获取姓名
        name = mContactModel.getDisplayName();
        mFirstName = (mContactModel.getFirstName() != null) ? mContactModel.getFirstName().getValue()
                : "";
        mMiddleName = (mContactModel.getMiddleName() != null) ? mContactModel.getMiddleName()
                .getValue() : "";
        mLastName = (mContactModel.getLastName() != null) ? mContactModel.getLastName().getValue()
                : "";

        /*
         * 如果是sim卡联系人的话 只需要完整的名字 没有其他的分割的姓名
         */
        if (isFromSimCard) {
            // SIM contacts keep the whole display name as first name and an empty last name.
            mFirstName = name;
            mLastName = "";
            mTextFirstName.setText(mFirstName);
            mTextLastName.setText(mLastName);
        } else {
            mTextFirstName.setText(mFirstName);
            if (mLastName != null) {
                mTextLastName.setText(mLastName);
            }
            mTextMiddleName.setText(mMiddleName);
        }

        // Originals are copied before the "2" substitution, so the stored value is what save
        // compares against.
        mOriginalFirstName = mFirstName;
        mOriginalLastName = mLastName;
        mOriginalMiddleName = mMiddleName;

        // When the stored first name is exactly "2" the display name is shown instead, and save
        // rewrites the first name because its condition also tests for "2".
        if (mOriginalFirstName != null && mOriginalFirstName.equals("2")) {
            mFirstName = name;
        }

        if (mFirstName != null) {
            mTextFirstName.setText(mFirstName);
        } else {
            mTextFirstName.setText("");
        }

        if (mLastName != null) {
            mTextLastName.setText(mLastName);
        } else {
            mTextLastName.setText("");
        }

        // With a middle name the three-line layout is used: top margins of first and last name are
        // zeroed and the last name takes the first name's side margins.
        if (mMiddleName != null) {
            mTextMiddleName.setVisibility(View.VISIBLE);
            mTextMiddleName.setText(mMiddleName);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTextFirstName
                    .getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.rightMargin, 0);
            mTextFirstName.setLayoutParams(lp);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mTextLastName
                    .getLayoutParams();
            lp2.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
            mTextLastName.setLayoutParams(lp2);
        } else {
            mTextMiddleName.setText("");
        }

        // 得到图像数据
        Drawable drw = null;
        // Tries the full-size display photo first and falls back to the thumbnail stream; the
        // stream is closed once decoded.
        Uri mUri = ContactModel.contactUri(String.valueOf(mContactId));
        InputStream picFis = ContactModel.openDisplayPhoto(getApplicationContext(), mContactId,
                false);
        if (picFis == null) {
            picFis = ContactsContract.Contacts.openContactPhotoInputStream(getApplicationContext()
                    .getContentResolver(), mUri);
        }
        if (picFis != null) {
            drw = Drawable.createFromStream(picFis, mUri.toString());
            closeStream(picFis);
        }

        // A found photo switches the button text to edit and sets bHasContactPhoto, which later
        // turns a photo tap into the options popup.
        if (drw != null) {
            bHasContactPhoto = true;
            mDefaultImage.setVisibility(View.GONE);
            mImv_headPic_editDetail.setVisibility(View.VISIBLE);
            mBtnVallalor_addPic_editContDetail.setText(R.string.cm_string_edit_contacts_pictures_button_text);
            contactsHasBitmap = true;
            mImv_headPic_editDetail.setBackground(null);
            mImv_headPic_editDetail.setImageDrawable(drw);
        } else {
            mDefaultImage.setVisibility(View.VISIBLE);
            mImv_headPic_editDetail.setVisibility(View.GONE);
        }

        mEditListAdapter.setmList(mList);
        mEditListAdapter.notifyDataSetChanged();
        mTextFirstName.setSelected(true);
        mTextLastName.setSelected(true);
        mTextMiddleName.setSelected(true);
        mBtnVallalor_addPic_editContDetail.setSelected(true);
    }

    /**
     * 这里添加的是添加字段的 pop监听以及初始化
     */
    private void initPopupListEditDetail() {
        // A new popup is built per call; the list is set after showDialog, so content is filled in
        // after showing.
        cmPopupList_editDetail = new EmpPopupOptions(this);
        cmPopupList_editDetail.showDialog(findViewById(R.id.edit_single_detail));
        cmPopupList_editDetail.setTitleName(getString(R.string.cm_string_add_field));
        cmPopupList_editDetail
                .setPopupList(mArrayPopupListData, new OnPopupItemListener());
    }

    private void getImageToView(Intent data) {
        // The picker returns the image location as a string extra; bitmapUri is kept for the save
        // step, which re-reads the image then.
        String wallUri = data.getExtras().getString("wallpaperSrc");
        Log.i(TAG, "getImageToView wallUri:" + wallUri);
        if (null != wallUri) {
            Bitmap bmp = null;
            bitmapUri = Uri.parse(wallUri);
            try {
                InputStream localImputStream = this.getContentResolver().openInputStream(bitmapUri);
                bmp = BitmapFactory.decodeStream(localImputStream);
                closeStream(localImputStream);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "file not found :" + e.getMessage());
            }

                // Only a decoded image updates the preview and flags; clearing mDeletePhoto makes
                // a replace after Delete cancel the pending deletion.
                if (bmp != null) {
                    bHasContactPhoto = true;
                    changeBitmap = true;
                    mDeletePhoto = false;
                    Drawable mDrawable = new BitmapDrawable(getResources(), bmp);

                    mDefaultImage.setVisibility(View.GONE);
                    mImv_headPic_editDetail.setVisibility(View.VISIBLE);
                    mImv_headPic_editDetail.setImageDrawable(mDrawable);
                    mBtnVallalor_addPic_editContDetail
                            .setText(getString(R.string.cm_string_edit_contacts_pictures_button_text));
                }
        }
    }

    private void addOrModifyOrDeletePhoto() {
        // A pending delete wins over a new image; otherwise the image is re-read from bitmapUri,
        // stored as PNG bytes and the bitmap recycled.
        if (mDeletePhoto) {
            deletePhoto(mContactId, mPhotoId);
            hasChange = true;
        } else {
            if (changeBitmap) {
                Bitmap bitmap = getContactPhotoFromUri(bitmapUri);
                updateOrInsertPhoto(mContactId, BitmapToBytes(bitmap));
                bitmap.recycle();
                hasChange = true;
            }
        }
    }

    private Bitmap getContactPhotoFromUri(Uri uri) {

        InputStream localImputStream = null;
        try {
            localImputStream = this.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        if (localImputStream != null) {
            bitmap = BitmapFactory.decodeStream(localImputStream);
            closeStream(localImputStream);
        }
        return bitmap;
    }

    private static void closeStream(InputStream in) {
        // Close failures are logged and ignored.
        try {
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed:" + e.getMessage());
        }
    }

    private void setImageToDelete() {
        // Changes only the preview and flags; the provider delete happens in
        // addOrModifyOrDeletePhoto at save time.
        changeBitmap = false;
        mDeletePhoto = true;
        mImv_headPic_editDetail.setImageDrawable(null);
        mBtnVallalor_addPic_editContDetail.setText(R.string.cm_string_adding_contacts_picture_button_text);
        mImv_headPic_editDetail.setVisibility(View.GONE);
        mDefaultImage.setVisibility(View.VISIBLE);

    }

    private void goForFirstName() {
        // The current value goes out under "name", and the editor's reply is read from the same
        // extra in onActivityResult.
        Intent mIntent = new Intent(this, VallalorAddName.class);
        mIntent.putExtra("FLAG", VallalorAddName.ACCESS_FOR_FIRST_NAME);
        mIntent.putExtra("name", mFirstName);
        startActivityForResult(mIntent, REQUEST_FOR_FIRST_NAME);
    }

    private void goForMiddleName() {
        Intent mIntent = new Intent(this, VallalorAddName.class);
        mIntent.putExtra("FLAG", VallalorAddName.ACCESS_FOR_MIDDLE_NAME);
        mIntent.putExtra("name", mMiddleName);
        startActivityForResult(mIntent, REQUEST_FOR_MIDDLE_NAME);
    }

    private void goForLastName() {
        Intent mIntent = new Intent(this, VallalorAddName.class);
        mIntent.putExtra("FLAG", VallalorAddName.ACCESS_FOR_LAST_NAME);
        mIntent.putExtra("name", mLastName);
        startActivityForResult(mIntent, REQUEST_FOR_LAST_NAME);
    }

    /**
     * Remember which tap to resume after a SIM contact is copied; 0 means none and is reset by
     * onActivityResult.
     */
    private static final int CLICK_ADD_PICTRUE = 1;
    private static final int CLICK_ENTER_HOME_NUMBER = 2;
    private static final int CLICK_ENTER_EMAIL = 3;
    private static final int CLICK_ENTER_BIRTHDAY = 4;
    private static final int CLICK_ADD_FIELD = 5;
    private static final int CLICK_FOR_FISRT_NAME = 6;
    private static final int CLICK_FOR_LAST_NAME = 7;
    private static final int CLICK_ENTER_MOBILE_NUMBER = 8;
    private String mobileNumber;

    private int mClickType = 0;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Name taps open the name editor directly, or for SIM contacts show the copy dialog first;
        // the middle-name tap stores CLICK_FOR_FISRT_NAME, so it resumes into the first-name
        // editor.
        if (viewId == R.id.firstname_cont_details_emp960) {
            if (isFromSimCard) {
                mClickType = CLICK_FOR_FISRT_NAME;
                mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
            } else {
                goForFirstName();
            }
        } else if (viewId == R.id.middlename_cont_details_emp960) {
            if (isFromSimCard) {
                mClickType = CLICK_FOR_FISRT_NAME;
                mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
            } else {
                goForMiddleName();
            }
        } else if (viewId == R.id.secondname_cont_details_emp960) {
            if (isFromSimCard) {
                mClickType = CLICK_FOR_LAST_NAME;
                mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
            } else {
                goForLastName();
            }
        }
    }

    private void checkAddMobileNumber(String newMobileNumber) {
        // Counts real mobiles; with at least one, the new number is appended flagged toSave,
        // otherwise it is written into whatever bean sits at index 0 of the sorted list.
        int count_mobile_number = 0;
        for (int i = 0; i < mEditListAdapter.getCount(); i++) {
            if (((mEditListAdapter.getmList().get(i).getType() == MOBILE_PHONE) && (!(mEditListAdapter
                    .getmList().get(i).getValue()
                    .equals(getString(R.string.cm_enter_mobilnumber)))))
                    || ((mEditListAdapter.getmList().get(i).getType() == HOME_NUMBER) && (!(mEditListAdapter
                            .getmList().get(i).getValue()
                            .equals(getString(R.string.cm_enter_homenumber)))))) {
                if (mEditListAdapter.getmList().get(i).getType() == MOBILE_PHONE) {
                    count_mobile_number++;
                }
            }
        }
        if (count_mobile_number > 0) {
            ContactDetailBean newBean = ContactDetailBean.createMobileBean(newMobileNumber);
            newBean.setToSave(true);
            mEditListAdapter.getmList().add(newBean);
        } else {
            mEditListAdapter.getmList()
                    .get(0)
                    .setValue(newMobileNumber);
            mEditListAdapter.getmList()
                    .get(0)
                    .setToSave(true);
        }
        mEditListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets RESULT_CANCELED and unsaved edits and
        // queued deletions are dropped.
        finish();
    }

    class OnPopupItemListener implements AdapterView.OnItemClickListener {

        public OnPopupItemListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 opens the number editor with the placeholder under code 113; position 1
            // opens the email editor without a position extra, so its reply defaults to -1 and is
            // added as new.
            switch (position) {
                case 0:
                    Intent addNumber = new Intent(VallalorEditSingleDetail.this,
                            VallalorAddContactsAcitivity.class);
                    addNumber.putExtra("FLAG", VallalorAddContactsAcitivity.ACCESS_FOR_NUMBER);
                    addNumber.putExtra("position", -1);
                    addNumber
                            .putExtra("number", getString(R.string.cm_enter_mobilnumber));
                    startActivityForResult(addNumber, 113);

                    break;

                case 1:
                    Intent addEmail = new Intent(VallalorEditSingleDetail.this, VallalorAddName.class);
                    addEmail.putExtra("FLAG", VallalorAddName.ACCESS_FOR_EMAIL);
                    addEmail.putExtra("name", getString(R.string.cm_enter_email));
                    startActivityForResult(addEmail, REQUEST_FOR_EMAIL);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * 编辑详情表列的点击监听 点击某个listitem的时候 代之以修改的界面
     * 
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // ListView positions include the header, e.g. with one header list position 3 is
            // adapter row 2; header and footer taps fall outside the range and return.
            int pos = position - mLiv_EditContDetail_list.getHeaderViewsCount();
            if (pos < 0 || pos >= mEditListAdapter.getCount()) {
                return;
            }
            ContactDetailBean bean = (ContactDetailBean) mEditListAdapter.getItem(pos);
            // 出现了 更改详细联系人
            switch (bean.getType()) {

                case MOBILE_PHONE:
                    // For SIM contacts mobile and birthday rows always ask to copy first, while
                    // home and email rows ask only when they still hold the placeholder.
                    if (isFromSimCard) {
                        mClickType = CLICK_ENTER_MOBILE_NUMBER;
                        mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                        mobileNumber = bean.getValue();
                    } else {
                        goToMobileNumber(bean.getValue(), pos);
                    }
                    break;
                case HOME_NUMBER:
                    if (bean.getValue().equals(getString(R.string.cm_enter_homenumber))
                            && isFromSimCard) {
                        mClickType = CLICK_ENTER_HOME_NUMBER;
                        mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                        break;
                    } else {
                        goToAddHomeNumber(bean.getValue(), pos);
                        break;
                    }
                case EMAIL:
                    if (bean.getValue().equals(getString(R.string.cm_enter_email))
                            && isFromSimCard) {
                        mClickType = CLICK_ENTER_EMAIL;
                        mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                        break;
                    } else {
                        goToAddEmail(bean.getValue(), pos);
                        break;
                    }
                case BIRTHDAY:
                    if (isFromSimCard) {
                        mClickType = CLICK_ENTER_BIRTHDAY;
                        mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                        break;
                    } else {
                        // The cast requires birthday beans to be ContactBirthdayBean instances.
                        goToAddBirthday((ContactBirthdayBean) bean, pos);
                        break;
                    }

            }
            // The tapped row is highlighted even when only the copy dialog was shown.
            mEditListAdapter.setCurrentClickPos(pos);
            mEditListAdapter.notifyDataSetChanged();
        }

    }

    class ItemSelectListener implements AdapterView.OnItemSelectedListener {

        public ItemSelectListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Shows the selected item's text as title and lets the row's message view take focus;
            // clearing selection restores focus to the list itself.
            setTitle(parent.getAdapter().getItem(position).toString());
            mLiv_EditContDetail_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            TextView mTev = (TextView) view.findViewById(R.id.tev_message_edit_contdetails);
            mTev.requestFocus();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            setTitle("");
            mLiv_EditContDetail_list.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        }

    }

    class VallalorOnClickListener implements OnClickListener {

        VallalorOnClickListener() {
        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            /*
             * 保存编辑联系人的数据
             */
            if (viewId == R.id.cm_btn_button1) {
                // Insert path: the contact is created first so mContactId is set before the photo
                // step, then the screen finishes without a result.
                if (isInsertAction()) {
                    addContacts();
                    addOrModifyOrDeletePhoto();
                    finish();
                } else {
                    // Queued deletions run first; then unsaved flagged beans are inserted and
                    // cleared of the flag, while every stored bean is written again whether or not
                    // it changed.
                    if (mDeleteList.size() > 0) {
                        for (ContactDetailBean bean : mDeleteList) {
                            deleteContactDetailBean(bean);
                        }
                        hasChange = true;
                    }

                    for (int i = 0; i < mEditListAdapter.getmList().size(); i++) {
                        ContactDetailBean bean = (ContactDetailBean) mEditListAdapter.getItem(i);
                        // 如果是新添加的号码，则创造联系人
                        if (!bean.isCreated() && bean.isToSave()) {
                            Log.d(TAG, "saving details");
                            bean.setToSave(false);
                            mContactModel.saveDetail(getApplicationContext(), bean);
                            hasChange = true;
                        } else if (bean.isCreated()) {
                            Log.d(TAG, "updating details");
                            updateDetailBean(bean);
                        }

                    }
                    // For a SIM contact a changed name is stored as one first name, e.g. first "A"
                    // and last "B" become "A B".
                    if (isFromSimCard
                            && (!mFirstName.equals(mOriginalFirstName)
                                    || !mLastName.equals(mOriginalLastName))) {
                        if (mLastName != null) {
                            updateFistName(mFirstName + " " + mLastName);
                            hasChange = true;
                        } else {
                            updateFistName(mFirstName);
                            hasChange = true;
                        }
                    } else {

                        // Each name part is written when it changed or its original is null; the
                        // first name is also written when the original was "2".
                        if (mOriginalFirstName == null
                                || !mFirstName.equals(mOriginalFirstName)
                                || mOriginalFirstName.equals("2")) {
                            updateFistName(mFirstName);
                            hasChange = true;
                        }
                        if (mOriginalLastName == null
                                || !mLastName.equals(mOriginalLastName)) {
                            updateLastName(mLastName);
                            hasChange = true;
                        }
                        if (mOriginalMiddleName == null
                                || !mMiddleName.equals(mOriginalMiddleName)) {
                            updateMiddleName(mMiddleName);
                            hasChange = true;
                        }
                    }
                    if (hasChange) {
                        Log.e("tag", "edit update list");
                    }
                    // The photo step runs only if a delete or replace was chosen; the caller gets
                    // "change" (the SIM flag) and "id" (the raw contact id).
                    if (isDeletePicture || isReplacePic)
                        addOrModifyOrDeletePhoto();
                    Intent intent = new Intent();
                    intent.putExtra("change", isFromSimCard);
                    intent.putExtra("id", mRawContactId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (viewId == R.id.cm_btn_back) {
                finish();
            /*
             * 初始化编辑命令详情界面的popup
             */
            } else if (viewId == R.id.default_photo_edit_cont_details_emp960
                    || viewId == R.id.nophoto_edit_cont_details_emp960
                    || viewId == R.id.btn_addphoto) {
                // For SIM contacts the copy dialog comes first; otherwise no photo opens the
                // picker, an existing photo opens the options popup.
                if (isFromSimCard) {
                    mClickType = CLICK_ADD_PICTRUE;
                    mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                } else {
                    if (!bHasContactPhoto) {
                        goToAddPictrue();
                    } else {
                        initPopupOptions();
                    }
                }
            } else if (viewId == R.id.btn_addfield_options_edit_contdetail) {
                // The add-field popup is built by goToAddField, directly or after a confirmed SIM
                // copy.
                if (isFromSimCard) {
                    mClickType = CLICK_ADD_FIELD;
                    mCancelPopup.showDialog(cmBtnVallalor_EditSingleDetails_back);
                } else {
                    goToAddField();
                }
            }
        }

    }

    public class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters close-system-dialogs broadcasts and reads their "reason" extra; registered
            // in onCreate through receiverHome and filterHome.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (!reason.equals("homekey")) {

                    } else if (reason.equals("recentapps")) {

                    }
                }
            }
        }
    }

    /**
     * Field initializers run before onCreate, so the receiver and filter exist when
     * registerReceiver is called.
     */
    private HomeReceiver receiverHome = new HomeReceiver();
    private IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * OnItemClickListener here is the inner class above, so this is an anonymous subclass
     * replacing its onItemClick; Delete only updates the preview and flags, and the provider
     * delete waits for save.
     */
    private OnItemClickListener onItemClickListListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String title = mAddPictureOptionList.get(position);
            if (title != null) {
                if (title.equals(getString(R.string.cm_string_replace)))

                {
                    goToAddPictrue();
                } else if (title.equals(getString(R.string.mms_string_delete))) {
                    setImageToDelete();
                    isDeletePicture = true;
                    bHasContactPhoto = false;
                }

            }
        }
    };

}
