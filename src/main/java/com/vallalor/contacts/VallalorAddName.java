/*
 * Collects a new contact's first and last name in two steps, or edits one name field or an email
 * address passed in by the caller, and then returns the value to the caller or writes it to the
 * contacts provider. The intent's "FLAG" extra, held in mFromWhere, picks the mode. The screen is
 * built either as a normal layout with header Save/Back buttons and the soft keyboard, or as a
 * cover layout driven by Enter, D-pad and delete keys; setLayoutView picks one, and the
 * screen-size broadcast rebuilds it. Both layouts share newFirstName, newLastName and newName, and
 * each keeps its own step counter (clickCount for normal, mCoverClickSave for cover); the
 * broadcast copies the cover step into clickCount so a rebuilt layout opens on the same step.
 * Before a new contact is created, checkTheNameIsExist looks up the display name, and a match
 * leads to an overwrite prompt that deletes the found raw contact before creating the new one.
 */
package com.vallalor.contacts;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.common.ActivityWithCoverSupport;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EditextVallalorWithSelectionActionMode;
import com.vallalor.common.EmpInfoDialog;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.contacts.extended.RawContactModel;
import com.vallalor.common.util.Log;
import com.vallalor.utils.MmsUtils;
import com.vallalor.utils.ScreenManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VallalorAddName extends ActivityWithCoverSupport {
    private static final String TAG = VallalorAddName.class.getSimpleName();
    private Header2ButtonsVallalor cmHead2ButtonsVallalor_contacts;
    private ButtonVallalor cmBtnVallalor_addnamecontacts_save, btn_yes, btn_no;
    private ButtonVallalor cmBtnVallalor_addnamecontacts_back;
    private TextVallalor mTev_title_AddName, cm_overwrite_contact;
    /**
     * mEdt_input_AddName holds the first name in the two-step flow; input_name_addname_save holds
     * the last name there and also serves as the single field for first, last and middle name
     * edits.
     */
    private EditText mEdt_input_AddName, input_name_addname_save;

    /**
     * Taken from the intent's "FLAG" extra; it is compared against both the FROM_* and the
     * ACCESS_FOR_* constants, so callers may pass either family.
     */
    private int mFromWhere;
    private Intent intentGet;
    /**
     * Starts as the intent's "name" extra, which is the current value to edit; in the new-contact
     * flow it is overwritten with the composed full name.
     */
    private String newName;
    /**
     * Read from the intent, but in cover mode makeActionForPressEnter overwrites it with the
     * field's text and uses it as the typed value for the edit modes.
     */
    private String newNumber;
    /**
     * Step counter for the normal layout: an even value means the first-name step and an odd value
     * the last-name step; clickBack can take it below zero, which closes the screen.
     */
    private int clickCount = 0;
    /**
     * Raw contact id that saveEmailForDetailScreen attaches the email to; it is -1 when the caller
     * sent no "ID" extra.
     */
    private long newContactId;

    private EditText mEditEmail;

    /**
     * Public request codes that callers pass as the "FLAG" extra to choose an edit mode.
     */
    public static final int ACCESS_FOR_EMAIL = 112;
    public static final int ACCESS_FOR_FIRST_NAME = 113;
    public static final int ACCESS_FOR_LAST_NAME = 114;
    /**
     * Message code for mHandler; it is not a FLAG value.
     */
    private final int OPEN_KEYBOARD = 115;
    public static final int ACCESS_FOR_MIDDLE_NAME = 116;

    /**
     * Used when the intent has no "FLAG" extra; it takes the same new-contact path as FROM_MAIN
     * and FROM_CONLIST.
     */
    private static final int DEFAULT_FROM = -1;
    private static final int FROM_MAIN = 101;
    private static final int FROM_KEYPAD = 102;
    private static final int FROM_CONLIST = 103;
    private static final int FROM_EDIT_DETAIL = 106;
    private static final int FROM_SINGLE_DETAIL = 108;

    /**
     * These start as empty strings so that length(), equals("") and concatenation work before the
     * user has typed anything.
     */
    private String newFirstName = "", newLastName = "", newEmail = "";

    /**
     * Created lazily by clickSave on the first name collision and null until then, which is why
     * onStart, onStop and setLayoutView check it.
     */
    private EmpPopupDelete mDeletePopup;

    /**
     * Compared in onCreate with getCodePopupAddEmail to switch the title to the email prompt.
     */
    private static int FROM_POPUP_ADD_EMAIL = 2;

    /**-----------------------------------------------------Cover----------------------------------------------------------**/
    private TextVallalor mTev_title_addName_emp357;
    private EditText mEdt_input_show_addName_emp357;
    private TextVallalor mTev_save_addName_emp357;
    /**
     * Cursor position in the cover field that the D-pad keys move; afterTextChanged resets it to
     * the real selection after every edit.
     */
    private int mProirSelection = 0;
    private TextVallalor mCoverRight, mCoverLeft;
    private int mCoverClickSave = 0;  // 0:first name, 1:last name
    /**
     * Starts true and is set false by the first broadcast that reports non-cover mode; after that,
     * a switch into cover mode closes the screen instead of rebuilding it.
     */
    private boolean mPriorCoverMode = true;
    /**
     * Timestamps in milliseconds from EditorActionListener; on the cover last-name step,
     * makeActionForPressEnter acts only when they are more than 500 ms apart, and 0 here means no
     * earlier press is recorded.
     */
    private long priorEnterPress = 0;  // the prior time when click enter
    private long nextEnterPress = 0;

    private int getCodePopupAddEmail;

    /**
     * Set true when a save begins; while it is true, clickSave, makeActionForPressEnter and
     * saveContactInCoverClosed skip saving, so repeated Enter or Save presses cannot create a
     * second contact.
     */
    private boolean isSaving = false;

    /**
     * add email
     */
    private boolean isAddEmail = false;

    /**
     * Opens the soft keyboard when asked to
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_KEYBOARD:
                    openSoftKeyboard();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts on the first-name step.
        clickCount = 0;
        // mBroadcastReceiver is passed in here and unregistered in onDestroy; its onReceive
        // rebuilds or closes the screen when the screen mode changes.
        MmsUtils.changeScreenSize(this, mBroadcastReceiver);
        // Must come before setLayoutView, because the layout setup branches on mFromWhere and
        // pre-fills fields from newName.
        getIntentData();
        setLayoutView();


        if (getCodePopupAddEmail == FROM_POPUP_ADD_EMAIL) {
            mTev_title_AddName.setText(R.string.Enter_email);
        }
        // receiverHome listens for the system close-dialogs action plus this contacts close
        // action, and is unregistered in onDestroy.
        filterHome.addAction("com.vallalor.broadcast.CLOSE_CONTACTS");
        registerReceiver(receiverHome, filterHome);
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
    }


    @Override
    protected void onRestart() {
        // Rebuilds the views before the activity becomes visible again, so the layout matches the
        // current MmsUtils.isCover state, for example after returning from the details screen.
        setLayoutView();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and reapplies the title, the visible field and the isAddEmail flag
        // for the current mode, after the layout has been built in onCreate or onRestart.
        fromWhichActivity();
        if (mDeletePopup != null) {
            // The delete popup gets the same start and stop lifecycle calls as the activity.
            mDeletePopup.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (mDeletePopup != null) {
            mDeletePopup.onStop();
        }
        super.onStop();
    }


    private void setLayoutView() {
        // In the normal layout the keyboard is requested unless the overwrite popup is showing, so
        // the keyboard is not forced open over that prompt.
        if (!MmsUtils.isCover) {  // not in cover mode
            setContentView(R.layout.addname_contacts_layout);
            initCommonUI();
            if (mDeletePopup != null) {
                if (!mDeletePopup.isShowing()) {
                    mHandler.sendEmptyMessage(OPEN_KEYBOARD);
                }
            } else {
                mHandler.sendEmptyMessage(OPEN_KEYBOARD);
            }
        } else {
            // The cover layout sets up its own views and never requests the soft keyboard.
            setContentView(R.layout.addname_contacts_emp357);
            commonUIEmp357();
        }
    }


    /**
     * open  soft keyboard
     */
    private void openSoftKeyboard() {
        // The keyboard is always shown for mEdt_input_AddName, even when the last-name or email
        // field is the visible one.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        // 只有在editText获得焦点的时候才能出现软键盘
        // 此方法可强制显示软键盘
        imm.showSoftInput(mEdt_input_AddName, InputMethodManager.SHOW_FORCED);
    }


    /**
     * init common ui
     */
    @Override
    protected void initCommonUI() {
        super.initCommonUI();
        cmHead2ButtonsVallalor_contacts = (Header2ButtonsVallalor) findViewById(R.id.head_addname);
        cmBtnVallalor_addnamecontacts_save = (ButtonVallalor) cmHead2ButtonsVallalor_contacts.findViewById(R.id.cm_btn_button1);
        cmBtnVallalor_addnamecontacts_back = (ButtonVallalor) cmHead2ButtonsVallalor_contacts.findViewById(R.id.cm_btn_back);
        mTev_title_AddName = (TextVallalor) findViewById(R.id.headtitle_addname);
        // Each field is cast to the custom EditText type so that isUseForNum(false) can be called
        // on it.
        mEdt_input_AddName = (EditextVallalorWithSelectionActionMode) findViewById(R.id.input_name_addname);
        ((EditextVallalorWithSelectionActionMode)mEdt_input_AddName).isUseForNum(false);
        input_name_addname_save = (EditextVallalorWithSelectionActionMode) findViewById(R.id.input_name_addname_save);
        ((EditextVallalorWithSelectionActionMode)input_name_addname_save).isUseForNum(false);
        // Pressing Enter in either field runs the same logic as the Save button, through
        // EditorActionListener.
        mEdt_input_AddName.setOnEditorActionListener(new EditorActionListener());
        input_name_addname_save.setOnEditorActionListener(new EditorActionListener());
        mEdt_input_AddName.requestFocus();
        mEdt_input_AddName.setFocusableInTouchMode(true);
        cmBtnVallalor_addnamecontacts_save.setOnClickListener(new VallalorOnClickListener());
        cmBtnVallalor_addnamecontacts_back.setOnClickListener(new VallalorOnClickListener());

        mEditEmail = (EditextVallalorWithSelectionActionMode) findViewById(R.id.input_add_email);
        ((EditextVallalorWithSelectionActionMode)mEditEmail).isUseForNum(false);
        // The email field stays hidden unless an email mode makes it visible below.
        mEditEmail.setVisibility(View.GONE);

        mEdt_input_AddName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first-name field has a watcher, and it fills whichever name clickCount
                // points to; the last-name field's text is read directly in clickSave and onPause.
                newName = s.toString();
                if (clickCount == 0) {
                    newFirstName = s.toString();
                } else {
                    newLastName = s.toString();
                }
            }
        });

        // judge which activity
        if (mFromWhere == FROM_CONLIST || mFromWhere == FROM_MAIN || mFromWhere == DEFAULT_FROM) {
            if (clickCount == 0) {
                cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_next);
                mTev_title_AddName.setText(R.string.cm_text_enter_first_name);
                mEdt_input_AddName.setText(newFirstName);
                mEdt_input_AddName.setSelection(newFirstName.length());
            } else {
                input_name_addname_save.setVisibility(View.VISIBLE);
                mEdt_input_AddName.setVisibility(View.GONE);
                cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_save);
                mTev_title_AddName.setText(R.string.cm_text_enter_last_name);
                input_name_addname_save.setText(newLastName);
                // move to the end of the text
                input_name_addname_save.setSelection(newLastName.length());
            }
        } else {
            // Single-name edit modes hide the first-name field and reuse the second field with a
            // Done action, pre-filled with the value passed in as "name".
            if (mFromWhere == ACCESS_FOR_FIRST_NAME) {
                input_name_addname_save.setImeActionLabel(getString(R.string.cm_btn_done), EditorInfo.IME_ACTION_DONE);
                input_name_addname_save.setVisibility(View.VISIBLE);
                mEdt_input_AddName.setVisibility(View.GONE);
                setEditTextForRequestForName(mTev_title_AddName, input_name_addname_save, newName, getString(R.string.cm_text_enter_first_name));
            } else if (mFromWhere == ACCESS_FOR_LAST_NAME) {
                input_name_addname_save.setImeActionLabel(getString(R.string.cm_btn_done), EditorInfo.IME_ACTION_DONE);
                input_name_addname_save.setVisibility(View.VISIBLE);
                mEdt_input_AddName.setVisibility(View.GONE);
                setEditTextForRequestForName(mTev_title_AddName, input_name_addname_save, newName, getString(R.string.cm_text_enter_last_name));
            } else if (mFromWhere == ACCESS_FOR_MIDDLE_NAME) {
                input_name_addname_save.setImeActionLabel(getString(R.string.cm_btn_done), EditorInfo.IME_ACTION_DONE);
                input_name_addname_save.setVisibility(View.VISIBLE);
                mEdt_input_AddName.setVisibility(View.GONE);
                setEditTextForRequestForName(mTev_title_AddName, input_name_addname_save, newName, getString(R.string.cm_text_enter_middle_name));
            } else if (mFromWhere == ACCESS_FOR_EMAIL || mFromWhere == FROM_SINGLE_DETAIL || mFromWhere == FROM_EDIT_DETAIL) {
                mEditEmail.setOnEditorActionListener(new EditorActionListener());
                mEdt_input_AddName.setVisibility(View.GONE);
                mEditEmail.setVisibility(View.VISIBLE);
                mEditEmail.setImeActionLabel(getString(R.string.cm_btn_done), EditorInfo.IME_ACTION_DONE);
                mEditEmail.requestFocus();
                setEdittextForRequestForEmail(mTev_title_AddName, mEditEmail, newName, getString(R.string.Enter_email));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves what was typed on the current step so that a later initCommonUI can restore it;
        // the check skips this when the normal views were never built.
        if (mEdt_input_AddName != null) {
            if (clickCount == 0) {
                newFirstName = mEdt_input_AddName.getText().toString();
            } else {
                newLastName = input_name_addname_save.getText().toString();
            }
        }
    }


    /**
     * for modify name
     */
    private void makeActionForModifyName() {
        String inputName = input_name_addname_save.getText().toString();
        // Blank or whitespace-only input is ignored and the screen stays open; otherwise the
        // untrimmed text is returned.
        if (!inputName.trim().equals("")) {
            setResultForName(inputName);
        }
    }

    /**
     * Make the action for modify the email
     */
    private void setResultForModifyEmail() {
        String inputEmail = mEditEmail.getText().toString().trim();
        // The original email arrives in the "name" extra; when it equals the
        // R.string.cm_enter_email placeholder, the contact had no email yet.
        String mEmail = getIntent().getStringExtra("name");
        if (mEmail.equals(getString(R.string.cm_enter_email))) {
            // With no previous email, empty input returns the placeholder unchanged, and any typed
            // text must pass isEmail.
            if (inputEmail.length() > 0) {
                if (isEmail(inputEmail)) {
                    setResultForEmail(inputEmail);
                } else {
                    showEmailInvalidDialog(VallalorAddName.this);
                }
            } else {
                setResultForEmail(mEmail);
            }
        } else if (inputEmail.length() == 0 || isEmail(inputEmail)) {
            setResultForEmail(inputEmail);
        } else {
            showEmailInvalidDialog(VallalorAddName.this);
        }
    }

    private void showEmailInvalidDialog(Context context) {
        // The keyboard is hidden and the dialog is posted after the same 300 ms delay as
        // delayedHideSystemUI, so the dialog appears once both have taken effect.
        hideSoftKeyboard();
        delayedHideSystemUI(300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final EmpInfoDialog dialog = new EmpInfoDialog(VallalorAddName.this);
                dialog.setInfo(R.string.email_invalid);
                // The dialog cannot be cancelled with Back; OK only dismisses it and leaves the
                // screen open for correction.
                dialog.setCancelable(false);
                dialog.setOKListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, 300);
    }

    private void hideSoftKeyboard() {
        // Does nothing when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**save the email in the detail screen
     *
     */
    private void saveEmailForDetailScreen() {
        // Invalid or empty input does nothing at all, with no dialog; a valid address is inserted
        // as an Email row for newContactId, and the screen finishes without setting a result.
        newEmail = mEditEmail.getText().toString();
        if (isEmail(mEditEmail.getText().toString())) {
            addEmail(this, newContactId, newEmail);
            finish();
        }
    }

    /**
     * Save the result when modify name
     *
     * @param name
     */
    private void setResultForName(String name) {
        Intent intent = new Intent();
        // The caller reads the edited name from the "name" extra.
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Save the result when modify email
     *
     * @param email
     */
    private void setResultForEmail(String email) {
        Intent intent = new Intent();
        intent.putExtra("email", email);
        // Echoes the caller's "position" extra, or -1 when it is absent, so the caller can tell
        // which entry was edited.
        intent.putExtra("position", intentGet.getIntExtra("position", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * popup delete contacts
     */
    private void initDeletePopup() {
        mDeletePopup = new EmpPopupDelete(this);
        mDeletePopup.setTxtInfo(getString(R.string.cm_string_overwrite_contact));
        btn_yes = mDeletePopup.getDeleteYesButton();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes deletes the raw contact that checkTheNameIsExist found, then creates the new
                // contact and opens its details screen.
                deleteContact(mRawContactId);
                saveContacts();
            }
        });
        btn_no = mDeletePopup.getDeleteNoButton();
        mDeletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                }

        );
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No closes the prompt and forces the keyboard back onto the last-name field so
                // the name can be changed.
                mDeletePopup.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input_name_addname_save, InputMethodManager.SHOW_FORCED);
            }
        });

    }

    /**
     * Save the contacts into the database
     */
    private void saveContacts() {
        // Blocks later saves from clickSave and the cover Enter path.
        isSaving = true;
        Intent mIntent = new Intent(VallalorAddName.this, VallalorSingleDetails.class);
        mIntent.putExtra("name", newName);
        // addContact returns -1 when creation fails, and that value is still passed on as "id".
        long id = addContact(newFirstName, newLastName, intentGet.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER));
        mIntent.putExtra("id", id);
        mIntent.putExtra("isFromMessages", getIntent().getBooleanExtra("isFromMessages", false));
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(mIntent, 1000);
    }

    /**
     * Delete the contacts
     *
     * @param rawContactId
     */
    private void deleteContact(long rawContactId) {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        // CALLER_IS_SYNCADAPTER=false makes the provider treat this as a user deletion, so the raw
        // contact is marked deleted for sync rather than removed outright.
        Uri rawContactUri = Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + "?" +
                ContactsContract.CALLER_IS_SYNCADAPTER + "=false");
        ops.add(ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(rawContactUri, rawContactId))
                .build());
        try {
            // Failures are only printed, and the caller still goes on to create the new contact
            // afterwards.
            getContentResolver().applyBatch("com.android.contacts", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the soft keyboard
     *
     * @param mEdit
     */
    private void closeSoftKeyboard(EditText mEdit) {
        // Acts only in the normal layout and only when the given field holds focus.
        if (!MmsUtils.isCover) {
            if (mEdit.isFocused()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * make action when click save
     */
    private void clickSave() {
        // An odd clickCount means Save was pressed on the last-name step.
        if ((clickCount % 2) == 1) {   // last name step
            newLastName = input_name_addname_save.getText().toString();  // get last name
            // Example: "Ann" and "Lee" give "Ann Lee"; "Ann" with an empty last name gives "Ann",
            // since the line below drops the separating space.
            newName = newFirstName + " " + newLastName;
            // Nothing happens when both names are blank or a save is already in progress.
            if (newName.trim().equals("") || newName == null || isSaving) {
            } else {
                if (newFirstName.equals("") || newLastName.equals("")) {
                    newName = newFirstName + newLastName;
                }
                // 0 means no stored phone contact has this display name, so the contact is created
                // at once.
                if (checkTheNameIsExist(newName) == 0) {
                    Log.e(TAG, "--------mRawContactId:" + mRawContactId);
                    saveContacts();
                } else {
                    // A name match opens the overwrite popup under the header in the normal
                    // layout; in the cover layout this branch only hides the overwrite notice.
                    if (!MmsUtils.isCover) {   // is not cover
                        closeSoftKeyboard(input_name_addname_save);
                        if (mDeletePopup == null) {
                            initDeletePopup();
                            mDeletePopup.showDialog(cmHead2ButtonsVallalor_contacts);
                        } else {
                            mDeletePopup.showDialog(cmHead2ButtonsVallalor_contacts);
                        }
                    } else {
                        cm_overwrite_contact.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // On the first-name step, the first name is captured, the view switches to the
            // last-name field with a Save label, and the step advances.
            mEdt_input_AddName.setVisibility(View.GONE);
            input_name_addname_save.setVisibility(View.VISIBLE);
            input_name_addname_save.requestFocus();
            cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_save);
            mTev_title_AddName.setText(getString(R.string.cm_text_enter_last_name));
            newFirstName = mEdt_input_AddName.getText().toString();
            clickCount++;
        }
        Log.e(TAG, "clickCount:" + clickCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays the name and number list from the details screen back to this screen's caller and
        // closes; any other result leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            Intent intent = new Intent();
            intent.putExtra("name", data.getStringExtra("name"));
            intent.putExtra("number", data.getStringArrayListExtra("number"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Make the action when click Back
     */
    private void clickBack() {
        // Example: from 1 the count drops to 0, which restores the first-name view with its saved
        // text; from 0 it drops to -1, and since Java's -1 % 2 is -1, the second test closes the
        // screen.
        clickCount--;
        if (clickCount % 2 == 0) {
            mEdt_input_AddName.setVisibility(View.VISIBLE);
            input_name_addname_save.setVisibility(View.GONE);
            cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_next);
            mTev_title_AddName.setText(getString(R.string.cm_text_enter_first_name));
            mEdt_input_AddName.setText(newFirstName);
            mEdt_input_AddName.setSelection(newFirstName.length());
        }
        if (clickCount % 2 < 0) {
            closeSoftKeyboard(mEdt_input_AddName);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(receiverHome);
        ScreenManager.getScreenManager().popActivity(this);
    }

    /**
     * Get the data from the source activity
     */
    private void getIntentData() {
        // Extras read here: "FLAG" (mode), "name" (current value), ADD_NUMBER (phone number for a
        // new contact) and "ID" (raw contact id for adding an email).
        intentGet = getIntent();
        mFromWhere = intentGet.getIntExtra("FLAG", DEFAULT_FROM);
        newName = intentGet.getStringExtra("name");
        newNumber = intentGet.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER);
        newContactId = intentGet.getLongExtra("ID", -1);
    }

    /**
     * Judge which activity to jump into here
     */
    private void fromWhichActivity() {
        Log.e("tag", "======>name:" + newName + "   mFromWhere:" + mFromWhere);
        // FROM_KEYPAD needs no extra setup; its Save goes to clickSave through the default case of
        // the click listener.
        switch (mFromWhere) {
            case FROM_KEYPAD:
                break;
            case FROM_EDIT_DETAIL:
                if (!MmsUtils.isCover) {
                    mTev_title_AddName.setText(R.string.Enter_email);
                }
                // Both detail-screen flags set isAddEmail, which sends the Save button to
                // saveEmailForDetailScreen.
                isAddEmail();
                break;
            case FROM_SINGLE_DETAIL:
                isAddEmail();
                if (!MmsUtils.isCover) {
                    mTev_title_AddName.setText(R.string.Enter_email);
                    mEdt_input_AddName.setVisibility(View.GONE);
                    mEditEmail.setVisibility(View.VISIBLE);
                    mEditEmail.requestFocus();
                    setEdittextForRequestForEmail(mTev_title_AddName, mEditEmail, newName, getString(R.string.Enter_email));
                }
                break;
            case ACCESS_FOR_EMAIL:
                if (!MmsUtils.isCover) {
                    mEdt_input_AddName.setVisibility(View.GONE);
                    mEditEmail.setVisibility(View.VISIBLE);
                    mEditEmail.requestFocus();
                    setEdittextForRequestForEmail(mTev_title_AddName, mEditEmail, newName, getString(R.string.Enter_email));
                }
                break;
            case ACCESS_FOR_FIRST_NAME:
                if (!MmsUtils.isCover) {
                    setEditTextForRequestForName(mTev_title_AddName, input_name_addname_save, newName, getString(R.string.cm_text_enter_first_name));
                }
                break;
            case ACCESS_FOR_LAST_NAME:
                if (!MmsUtils.isCover) {
                    setEditTextForRequestForName(mTev_title_AddName, input_name_addname_save, newName, getString(R.string.cm_text_enter_last_name));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Set email edittext
     *
     * @param mTextView
     * @param mEditView
     * @param text
     * @param hint
     */
    private void setEdittextForRequestForEmail(TextView mTextView, EditText mEditView, String text, String hint) {
        cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_done);
        mTextView.setText(hint);
        // A null value or the R.string.cm_enter_email placeholder leaves the field empty, so the
        // placeholder is never edited as if it were an address.
        if (text != null && !text.equals(getString(R.string.cm_enter_email))) {
            mEditView.setText(text);
            mEditView.setSelection(text.length());
        }
    }

    /**
     * Set edittext for modify the name
     *
     * @param mTextView
     * @param mEditView
     * @param text
     * @param hint
     */
    private void setEditTextForRequestForName(TextView mTextView, EditText mEditView, String text, String hint) {
        // Both helpers relabel the header button as Done; a null value leaves the field's text
        // unchanged.
        cmBtnVallalor_addnamecontacts_save.setText(R.string.cm_btn_done);
        mTextView.setText(hint);
        if (text != null) {
            mEditView.setText(text);
            mEditView.setSelection(text.length());
        }
    }

    private boolean isAddEmail() {
        // Sets the flag and returns true.
        return isAddEmail = true;
    }

    /**
     * Add new contacts
     *
     * @param firstName
     * @param lastName
     * @param phoneNum
     * @return
     */
    public long addContact(String firstName, String lastName, String phoneNum) {
        // The new raw contact's id comes back as a string, or null on failure, which is turned
        // into -1.
        String rawContactId = RawContactModel.createRawContact(getApplicationContext(), firstName, lastName, phoneNum);
        if (rawContactId != null) {
            return Long.valueOf(rawContactId);
        }
        return -1;
    }

    /**
     * New contact or not
     *
     * @param incomingNumber
     * @return
     */
    public boolean getContactNumber(Context context, String incomingNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cr = null;
        int counts = 0;
        String[] number = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        try {
            // Matches the exact stored NUMBER string, so differently formatted forms of the same
            // number count as different.
            cr = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{incomingNumber}, "");
            // If the query throws, counts stays 0 and the method reports the number as new.
            counts = cr.getCount();
        } catch (Exception e) {
        } finally {
            cr.close();
        }
        // Returns true when no phone row matched, that is, the number is not stored yet.
        return counts == 0 ? true : false;
    }

    /**
     * New contact or not
     *
     * @param inNewName
     * @return
     */
    public boolean getContactName(Context context, String inNewName) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] name = new String[]{
                "_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "name_raw_contact_id"
        };
        // Matches rows whose name_raw_contact_id equals the given string, and returns true when
        // there are none.
        Cursor cr = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, name,
                "name_raw_contact_id=?", new String[]{inNewName}, "");
        int counts = cr.getCount();
        cr.close();
        return counts == 0 ? true : false;
    }

    /**
     * the email address or not
     *
     * @param email
     * @return
     */
    private boolean isEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Add email to old contacts
     *
     * @param context
     * @param id
     * @return
     */
    private Uri addEmail(Context context, long id, String email) {
        Uri mUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        Uri emailUri = Uri.parse("content://com.android.contacts/data");
        // Inserts one Email data row whose DATA1 holds the address, linked to the given raw
        // contact; no email type column is set.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Email.DATA1, email);
        resolver.insert(emailUri, values);
        return emailUri;
    }


    /**
     * check the name is exist or not
     */

    public String[] raw_contact_id_projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Contacts.SORT_KEY_PRIMARY};

    /**
     * Set by checkTheNameIsExist and read by the overwrite paths, so the check must run before
     * deleteContact is called with it.
     */
    long mRawContactId = 0;

    private long checkTheNameIsExist(String name) {
        // Reset so that no match, or a failed query, returns 0, which callers read as a new name.
        mRawContactId = 0;

        Cursor mCursor = null;
        try {
            ContentResolver cr = getContentResolver();
            // This URI lists phone data rows, so only contacts with at least one phone number can
            // match; a contact with the same name but no phone is not found.
            Uri mPhoneUri = Uri
                    .parse("content://com.android.contacts/data/phones");
            mCursor = cr.query(mPhoneUri, raw_contact_id_projection,
                    ContactsContract.Contacts.DISPLAY_NAME + " =?",
                    new String[] { name }, ContactsContract.Contacts.SORT_KEY_PRIMARY);

            // With several matches, the id from the last row in sort-key order wins, and that is
            // the raw contact the overwrite path deletes.
            while (mCursor.moveToNext()) {
                mRawContactId = mCursor.getLong(1);
            }
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mRawContactId;
    }

    /**--------------------------------------------------------Cover----------------------------------------------------**/

    @Override
    protected void commonUIEmp357() {
        super.commonUIEmp357();
        mTev_title_addName_emp357 = (TextVallalor) findViewById(R.id.title_addname_emp357);
        mTev_save_addName_emp357 = (TextVallalor) findViewById(R.id.left_foot_emp357);
        mEdt_input_show_addName_emp357 = (EditText) findViewById(R.id.input_addname_emp357);
        mCoverRight = (TextVallalor) findViewById(R.id.right_foot_emp357);
        mCoverLeft = (TextVallalor) findViewById(R.id.left_foot_emp357);
        cm_overwrite_contact = (TextVallalor) findViewById(R.id.cm_overwrite_contact);
        // The overwrite notice starts hidden and is shown only by makeActionForPressEnter.
        cm_overwrite_contact.setVisibility(View.GONE);
        mEdt_input_show_addName_emp357.requestFocus();
        mEdt_input_show_addName_emp357.setFocusableInTouchMode(true);
        mTev_save_addName_emp357.setText(getString(R.string.cm_btn_next));
        mEdt_input_show_addName_emp357.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0 && start + 1 <= s.toString().length()) {
                    String ss = s.toString().substring(start, start + 1);
                    if (ss.equals("\n")) {

                    }
                }
                // The right footer label reads Delete while the field has text and Back when it is
                // empty.
                if (s.toString().length() > 0) {
                    mCoverRight.setText(R.string.mms_string_delete);
                } else {
                    mCoverRight.setText(R.string.mms_string_back);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the D-pad cursor tracking in step with wherever typing left the selection.
                mProirSelection = mEdt_input_show_addName_emp357.getSelectionStart();
            }
        });

        // judge which activity
        if (mFromWhere == FROM_CONLIST || mFromWhere == FROM_MAIN || mFromWhere == DEFAULT_FROM) {
            // Copies the normal-layout step, so a switch from the normal layout lands on the same
            // step; for example, clickCount 1 opens on the last-name title with newLastName filled
            // in.
            mCoverClickSave = clickCount;
            if (mCoverClickSave == 0) {
                mTev_title_addName_emp357.setText(R.string.cm_text_enter_first_name);
                mEdt_input_show_addName_emp357.setText(newFirstName);
                mEdt_input_show_addName_emp357.setSelection(newFirstName.length());
            } else {
                mTev_title_addName_emp357.setText(R.string.cm_text_enter_last_name);
                mEdt_input_show_addName_emp357.setText(newLastName);
                mEdt_input_show_addName_emp357.setSelection(newLastName.length());
            }
        } else {
            if (mFromWhere == ACCESS_FOR_FIRST_NAME) {
                setEditTextForRequestForName(mTev_title_addName_emp357, mEdt_input_show_addName_emp357, newName, getString(R.string.cm_text_enter_first_name));
            } else if (mFromWhere == ACCESS_FOR_LAST_NAME) {
                setEditTextForRequestForName(mTev_title_addName_emp357, mEdt_input_show_addName_emp357, newName, getString(R.string.cm_text_enter_last_name));
                Log.e("tag", "===============>set last name hint");
            } else if (mFromWhere == ACCESS_FOR_EMAIL) {
                // The email mode is set up with the name helper, which pre-fills newName as it is;
                // validation happens when Enter is pressed.
                setEditTextForRequestForName(mTev_title_addName_emp357, mEdt_input_show_addName_emp357, newName, getString(R.string.Enter_email));
            }
        }
        // In cover mode, Enter in this field reaches makeActionForPressEnter through
        // EditorActionListener.
        mEdt_input_show_addName_emp357.setOnEditorActionListener(new EditorActionListener());
    }


    @Override
    public void onBackPressed() {
        if (MmsUtils.isCover) {
            // Cover last-name step without the notice: return to the first-name step with its
            // saved text and reset the Enter timer; mCoverLeft is the same footer view as
            // mTev_save_addName_emp357.
            if (mCoverClickSave == 1 && cm_overwrite_contact.getVisibility() == View.GONE) {
                mCoverClickSave--;
                mEdt_input_show_addName_emp357.setText(newFirstName);
                mTev_title_addName_emp357.setText(getString(R.string.cm_text_enter_first_name));
                mEdt_input_show_addName_emp357.setSelection(newFirstName.length());
                mProirSelection = newFirstName.length();
                mCoverLeft.setText(R.string.cm_btn_next);
                priorEnterPress = 0;
            } else if (cm_overwrite_contact.getVisibility() == View.VISIBLE) {
                cm_overwrite_contact.setVisibility(View.GONE);
                mEdt_input_show_addName_emp357.setText(mCoverLastName);
                mEdt_input_show_addName_emp357.setSelection(mCoverLastName.length());
                mCoverLastName = "";
                priorEnterPress = 0;
            } else {
                finish();
            }
        } else {
            // In the normal layout only FROM_KEYPAD steps back through clickBack; the keyboard is
            // reopened once the first-name step is showing again.
            if (mFromWhere == FROM_KEYPAD) {
                clickBack();
                if ((clickCount % 2) == 0) {
                    openSoftKeyboard();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "keyCode:" + keyCode + ", mFromWhere:" + mFromWhere);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // the prior cursors
                if (MmsUtils.isCover) {
                    if (!mEdt_input_show_addName_emp357.getText().toString().trim().equals("")) {
                        // Up moves the cursor one character left, stopping at 0.
                        if ((mProirSelection - 1) >= 0) {
                            mEdt_input_show_addName_emp357.setSelection(mProirSelection - 1);
                            mProirSelection--;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // next cursor.
                if (MmsUtils.isCover) {
                    String number = mEdt_input_show_addName_emp357.getText().toString().trim();
                    if (!number.equals("")) {
                        // Down moves the cursor one character right; the upper bound is the
                        // trimmed text's length.
                        if ((mProirSelection + 1) <= number.length()) {
                            mEdt_input_show_addName_emp357.setSelection(mProirSelection + 1);
                            mProirSelection++;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                if (MmsUtils.isCover) {
                    // Delete mirrors onBackPressed: it steps back, clears the notice, or closes
                    // the screen.
                    if (mCoverClickSave == 1 && cm_overwrite_contact.getVisibility() == View.GONE) {
                        mCoverClickSave--;
                        mEdt_input_show_addName_emp357.setText(newFirstName);
                        mTev_title_addName_emp357.setText(getString(R.string.cm_text_enter_first_name));
                        mEdt_input_show_addName_emp357.setSelection(newFirstName.length());
                        mProirSelection = newFirstName.length();
                        mCoverLeft.setText(R.string.cm_btn_next);
                        priorEnterPress = 0;
                    } else if (cm_overwrite_contact.getVisibility() == View.VISIBLE) {
                        cm_overwrite_contact.setVisibility(View.GONE);
                        mEdt_input_show_addName_emp357.setText(mCoverLastName);
                        mEdt_input_show_addName_emp357.setSelection(mCoverLastName.length());
                        mCoverLastName = "";
                        priorEnterPress = 0;
                    } else {
                        finish();
                    }
                } else {
                    if (mFromWhere == FROM_KEYPAD) {
                        clickBack();
                        if ((clickCount % 2) == 0) {
                            openSoftKeyboard();
                        }
                    } else {
                        super.onKeyDown(keyCode, event);
                    }
                }
                break;
            default:
                super.onKeyDown(keyCode, event);
                break;
        }
        // Returns false for every key, including the ones handled above.
        return false;
    }

    /**
     * save contact when cover mode for the first name and last name are used with cover
     */
    private void saveContactInCoverClosed() {
        // Requires a non-blank name and runs at most once, because isSaving is set here.
        if (newName.trim().length() > 0) {
            if (!isSaving) {
                isSaving = true;
                long contactID;
                contactID = addContact(newFirstName, newLastName, intentGet.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("contact_id", contactID);
                intent.putExtras(bundle);
                // Unlike the normal path, which opens the details screen, the cover path returns
                // the new id as "contact_id" and closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Last name stashed when the overwrite notice clears the field; Back and Delete restore it,
     * and a confirmed overwrite saves it.
     */
    private String mCoverLastName = "";

    /***
     * make the action for two times to click Enter in the cover
     */
    private void makeActionForPressEnter() {
        if (MmsUtils.isCover) {
            Log.d(TAG, "mCoverClickSave:" + mCoverClickSave);
            Log.d(TAG, "nextEnterPress" + nextEnterPress + "  priorEnterPress:" + priorEnterPress);
            // newNumber is reused here for the field's current text.
            newNumber = mEdt_input_show_addName_emp357.getText().toString();
            // New-contact sources, including the keypad, run the two-step name flow here.
            if (mFromWhere == FROM_KEYPAD || mFromWhere == FROM_CONLIST || mFromWhere == FROM_MAIN || mFromWhere == DEFAULT_FROM) {
                if (mCoverClickSave == 1) {   // last name
                    // Example: the first Enter after a reset sets priorEnterPress equal to
                    // nextEnterPress, so the gap is 0 and nothing happens; a press 2000 ms later
                    // passes and becomes the new prior time.
                    if ((nextEnterPress - priorEnterPress) > 500) {
                        priorEnterPress = nextEnterPress;
                        newLastName = mEdt_input_show_addName_emp357.getText().toString();
                        // When the notice is visible the field was cleared, so the last name comes
                        // from mCoverLastName.
                        if (cm_overwrite_contact.getVisibility() == View.VISIBLE) {
                            newLastName = mCoverLastName;
                        }
                        newName = newFirstName + " " + newLastName;
                        if (newFirstName.equals("") || newLastName.equals("")) {
                            newName = newFirstName + newLastName;
                        }
                        // judge new contact or exist contact
                        if (checkTheNameIsExist(newName) == 0) {
                            if (!isSaving) {
                                saveContactInCoverClosed();
                            }
                            cm_overwrite_contact.setText("");
                        } else {    //   overwrite
                            // The notice was already shown, so this Enter confirms the overwrite:
                            // the matched raw contact is deleted and the new one created.
                            if (cm_overwrite_contact.getVisibility() == View.VISIBLE) {//   overwrite
                                if (!isSaving) { // delete and save
                                    if (mCoverLastName.length() > 0) {
                                        newLastName = mCoverLastName;
                                        newName = newFirstName + " " + newLastName;
                                    }
                                    deleteContact(mRawContactId);
                                    saveContactInCoverClosed();
                                }
                            } else {// has the name before, display overwrite contact
                                // First hit on an existing name: stash the last name, clear the
                                // field and show the notice; confirming needs another Enter more
                                // than 500 ms later.
                                mCoverLastName = mEdt_input_show_addName_emp357.getText().toString();
                                mEdt_input_show_addName_emp357.setText("");
                                cm_overwrite_contact.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {   // first name
                    // The first-name step has no timing check: the name is stored, the field
                    // cleared, and the title and footer switch to the last-name step.
                    newFirstName = mEdt_input_show_addName_emp357.getText().toString();
                    mEdt_input_show_addName_emp357.setText("");
                    mTev_title_addName_emp357.setText(getString(R.string.cm_text_enter_last_name));
                    mTev_save_addName_emp357.setText(R.string.cm_btn_save);
                    mCoverClickSave++;
                }
            } else {
                // Edit modes ignore empty input; an email must pass isEmail, names are returned
                // untrimmed, and other flags such as ACCESS_FOR_MIDDLE_NAME do nothing here.
                if (!newNumber.equals("")) {
                    switch (mFromWhere) {
                        case ACCESS_FOR_EMAIL:
                            if (isEmail(newNumber.trim())) {
                                setResultForEmail(newNumber.trim());
                            } else {
                                showEmailInvalidDialog(VallalorAddName.this);
                            }
                            break;
                        case ACCESS_FOR_FIRST_NAME:
                            setResultForName(newNumber);
                            break;
                        case ACCESS_FOR_LAST_NAME:
                            setResultForName(newNumber);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * listener
     */

    class VallalorOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.e(TAG, "=========================");
            // Both header buttons share this listener and are told apart by view id.
            int id = v.getId();
            // The id indicates the save
            if (id == R.id.cm_btn_button1) {
                // Without isAddEmail the button either returns an edited value or runs the
                // new-contact flow; with it, only the detail-screen flags act.
                if (!isAddEmail) {
                    if (mFromWhere == ACCESS_FOR_EMAIL) {
                        setResultForModifyEmail();
                    } else {
                        switch (mFromWhere) {
                            case ACCESS_FOR_FIRST_NAME:
                                makeActionForModifyName();
                                break;
                            case ACCESS_FOR_LAST_NAME:
                                makeActionForModifyName();
                                break;
                            case ACCESS_FOR_MIDDLE_NAME:
                                makeActionForModifyName();
                                break;
                            default:    // is not modify name or email
                                clickSave();
                        }
                    }
                } else {
                    Log.e("tag", "email:" + mEditEmail.getText().toString());
                    switch (mFromWhere) {
                        case FROM_EDIT_DETAIL:
                            saveEmailForDetailScreen();
                            break;
                        case FROM_SINGLE_DETAIL:
                            saveEmailForDetailScreen();
                            break;
                        default:
                            break;
                    }
                }
            } else if (id == R.id.cm_btn_back) {
                // The header Back button steps back through the name flow the same way for every
                // source.
                clickBack();
            }
        }
    }

    class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (MmsUtils.isCover) {
                Log.d(TAG, "=========>press enter");
                // Each Enter in cover mode is timestamped; when no earlier press is recorded, the
                // first one becomes the baseline.
                nextEnterPress = System.currentTimeMillis();   // get the time
                if (priorEnterPress == 0) {
                    priorEnterPress = nextEnterPress;
                }
                makeActionForPressEnter();   // make the action for the press enter
            } else {
                // In the normal layout, Enter follows the same routing as the Save button, but
                // decides from mFromWhere directly rather than from isAddEmail.
                if (mFromWhere == ACCESS_FOR_EMAIL || mFromWhere == FROM_SINGLE_DETAIL || mFromWhere == FROM_EDIT_DETAIL) {
                    if (mFromWhere == FROM_SINGLE_DETAIL || mFromWhere == FROM_EDIT_DETAIL) {
                        saveEmailForDetailScreen();
                    } else {
                        setResultForModifyEmail();
                    }
                } else {
                    if (mFromWhere == ACCESS_FOR_FIRST_NAME || mFromWhere == ACCESS_FOR_LAST_NAME || mFromWhere == ACCESS_FOR_MIDDLE_NAME) {
                        makeActionForModifyName();
                    } else {
                        clickSave();
                    }
                }
            }
            // Returning true marks the action as consumed, so the IME's default handling for it
            // does not run.
            return true;
        }

    }

    /*****************************************handle the Broadcast******************************************/

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves the cover field's text into the current step's name before any rebuild, so the
            // new layout can restore it.
            if (mEdt_input_show_addName_emp357 != null) {
                if (mCoverClickSave == 0) {
                    newFirstName = mEdt_input_show_addName_emp357.getText().toString();
                } else {
                    newLastName = mEdt_input_show_addName_emp357.getText().toString();
                }
            }
            // Called before MmsUtils.isCover is read below.
            MmsUtils.isSmallScreen(intent);
            if (!MmsUtils.isCover) {   // not in cover mode
                mPriorCoverMode = MmsUtils.isCover;
            }
            // Once the screen has been seen outside cover mode, entering cover mode broadcasts the
            // close-contacts action and closes this screen instead of rebuilding it.
            if (MmsUtils.isCover && !mPriorCoverMode) {// cover mode has been changed
                Intent intent1 = new Intent("com.vallalor.broadcast.CLOSE_CONTACTS");
                sendBroadcast(intent1);
                finish();
            } else {
                // When the cover layout was used, clickCount is synced from the cover step, so the
                // rebuilt normal layout opens on the same first- or last-name step.
                if (mEdt_input_show_addName_emp357 != null) {
                    clickCount = mCoverClickSave;
                }
                // Rebuilds the whole screen with the layout for the current mode.
                setLayoutView();
            }
        }
    };


    private HomeReceiver receiverHome = new HomeReceiver();
    /**
     * onCreate adds the close-contacts action to this filter before registering receiverHome.
     */
    private IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    public class HomeReceiver extends BroadcastReceiver {
        /**
         * Key of the intent extra that holds the reason, and the two reason values compared
         * against it.
         */
        private static final String SYSTEM_REASON = "reason";
        private static final String SYSTEM_HOME_KEY = "homekey";
        private static final String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {   // click home
                    } else if (reason.equals(SYSTEM_HOME_KEY_LONG)) {   // long click home
                    }
                }

            } else if (action.equals("com.vallalor.broadcast.CLOSE_CONTACTS")) {
            }
        }
    }
}
