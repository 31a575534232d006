/*
 * Shows a searchable contact list for cover mode that is driven by D-pad and soft keys. The
 * activity passes the launch intent through setIntent. Its access code picks the adapter's search
 * type in onActivityCreated and decides whether two header rows, add-contact and voicemail, sit
 * above the contacts. The search field keeps focus so its key listener can move the selection,
 * keep the header highlight and footer labels in step, and on Enter dial voicemail, open the
 * add-contact screen or hand the row to the adapter. A contact id returned from the add-contact
 * screen is later found in the adapter's cursor through mHandler and selected.
 */
package com.vallalor.contacts.gui;

import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.VallalorVoiceMail;
import com.vallalor.common.contacts.extended.CovermodeSearchListAdapter;
import com.vallalor.common.util.Log;
import com.vallalor.contacts.VallalorAddContactsAcitivity;
import com.vallalor.contacts.R;
import com.vallalor.utils.MmsUtils;

public class ContactListCoverFragment extends ListFragment implements View.OnClickListener {

    public static final int REQUSTE_ADD_CONTACT = 1000;

    private CovermodeSearchListAdapter mListAdapter;
    private TextView mHeadTitle;
    private EditText mCoverSearch;
    private View mCoverAddContactsView;
    private View mCoverMailboxView;
    private Button mCoverAddContacts;
    private View mCoverMailbox;
    private ListView mListView;
    private TextView mCoverLeft;
    private TextView mCoverRight;
    private TextView mCoverTips;
    private Intent mIntent;
    private VallalorVoiceMail mVoiceMail;
    /**
     * Id of a just-added contact, or -1 when none is waiting to be selected; set in
     * onActivityResult and cleared by mHandler once the row is found.
     */
    private long mLastAddedContactId = -1;

    private View mView;

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            Cursor cursor = null;
            switch (msg.what) {
                // Scans every cursor row and compares column 5 with mLastAddedContactId. On a
                // match it selects that row in the ListView and the adapter, updates the header
                // highlight for it, and resets the id to -1 so later messages do not move the
                // selection again.
                case 0x10:
                    cursor = mListAdapter.getCursor();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long queryContactId = cursor.getLong(5);

                        if (queryContactId == mLastAddedContactId) {
                            mLastAddedContactId = -1;
                            // The header count is read fresh because headers come and go with the
                            // search text.
                            int headViewNumber = getListView().getHeaderViewsCount();
                            mListAdapter.setHeadViewNumbers(headViewNumber);
                            mListView.setSelection(cursor.getPosition());
                            mListAdapter.moveToPosition(mListView,
                                    cursor.getPosition());
                            setHeadViewSelected(cursor.getPosition());

                        }
                        cursor.moveToNext();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    private TextView mTextNoContact;
    private TextView main_search_no_recent_calls;
    private TextView cm_no_contacts;
    /**
     * -1 when the launch intent has no access_code; 201 and 204 get special handling, and only -1
     * allows the header rows.
     */
    private int accessCode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.contactlist_cover_fragment, container, false);
        mHeadTitle = (TextView) mView.findViewById(R.id.headtitle_emp357);
        mHeadTitle.setText(R.string.call_list_contacts);
        mCoverTips = (TextView) mView.findViewById(R.id.list_cover_tips);
        mCoverRight = (TextView) mView.findViewById(R.id.right_foot_emp357);
        mCoverRight.setText(R.string.mms_string_back);
        mCoverLeft = (TextView) mView.findViewById(R.id.left_foot_emp357);
        mCoverLeft.setText(R.string.mms_string_select);
        mCoverSearch = (EditText) mView.findViewById(R.id.search_input_emp357);
        mCoverSearch.requestFocus();
        // Takes focus back whenever it changes, so key events keep reaching the search field and
        // mCoverSearchKeyListener instead of moving into the list.
        mCoverSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCoverSearch.requestFocus();
            }
        });
        mCoverSearch.setOnKeyListener(mCoverSearchKeyListener);
        mCoverSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String textString = s.toString();
                // An empty query goes to the adapter as null, the same value onActivityCreated
                // starts with.
                if (TextUtils.isEmpty(textString)) {
                    textString = null;
                }
                mListAdapter.setSearchTerm(textString);
                footTextChange(s.toString());
            }
        });
        // Header views are inflated without a parent, so the same instances can be removed by
        // footTextChange and added again by initView.
        mCoverAddContactsView = inflater.inflate(R.layout.contact_addcontact_emp357, null);
        mCoverAddContacts = (Button) mCoverAddContactsView
                .findViewById(R.id.cover_call_list_main_btn_contacts_add_contacts);
        mCoverAddContacts.setOnClickListener(this);
        mCoverAddContacts.setSelected(true);

        mCoverMailboxView = inflater.inflate(R.layout.contact_mailbox_emp357, null);
        mCoverMailbox = mCoverMailboxView.findViewById(R.id.cover_contact_list_main_btn_mailbox);
        cm_no_contacts = (TextView) mCoverMailboxView.findViewById(R.id.cm_no_contacts);
        mCoverMailbox.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {

        // A tap on a header button highlights it the same way as list positions 0 and 1, the
        // positions these two headers hold.
        switch (v.getId()) {
            case R.id.cover_call_list_main_btn_contacts_add_contacts:
                hightLightItem(0);
                break;
            case R.id.cover_contact_list_main_btn_mailbox:
                hightLightItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Empty text restores browsing: Select/Back labels and, through initView, the header rows. Any
     * text switches the labels to Call/Delete. When headers exist and the access code is -1, it
     * also removes both headers and resets the adapter's move position so the selection covers
     * contacts only. In both cases the list jumps back to its first row.
     */
    private void footTextChange(String s) {
        if (s != null && s.length() == 0) {
            mCoverLeft.setText(R.string.mms_string_select);
            mCoverRight.setText(R.string.mms_string_back);
            initView();
        } else {
            mCoverLeft.setText(R.string.mms_string_call);
            mCoverRight.setText(R.string.mms_string_delete);
            if (mListView.getHeaderViewsCount() > 0 && accessCode == -1) {
                mListView.removeHeaderView(mCoverAddContactsView);
                mListView.removeHeaderView(mCoverMailboxView);
                mListAdapter.resetMovePosition();
            }
        }
        getListView().setSelection(0);

    }

    /**
     * Must run before onActivityCreated, which reads accessCode; the activity calls it right after
     * constructing the fragment.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;
        accessCode = mIntent.getIntExtra("access_code", -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new CovermodeSearchListAdapter(getActivity());
        mListAdapter.setHandler(mHandler);
        mListAdapter.setContentResover(getActivity().getContentResolver());

    }

    /**
     * Headers are added only when none are present, so running this again after the text is
     * cleared does not duplicate them. They are skipped for any access code other than -1 and
     * while MmsUtils reports a call being added. The add-contact row starts highlighted, and the
     * adapter is told there are two header rows.
     */
    private void initView() {
        mListView = getListView();
        if (mListView.getHeaderViewsCount() == 0 && accessCode == -1&&!MmsUtils.isAddingCall()) {
            mListView.addHeaderView(mCoverAddContactsView);
            mListView.addHeaderView(mCoverMailboxView);
            mCoverAddContacts.setBackgroundResource(R.drawable.general_pulldown_name);
            mCoverMailbox.setBackgroundResource(R.drawable.general_btn_main);
            mListAdapter.setHeadViewNumbers(2);
            mListAdapter.resetMovePositionWithHead();
        }
        mListAdapter.setView(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListAdapter != null) {
            mListAdapter.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The access code sets the search type: 201 gives 3 plus the delayed empty check, an
        // add-call flow gives 5, and other codes give 2. Code 204 sets no type and hides the list
        // behind the tip text.
        if (accessCode == 201) {
            mListAdapter.setSearchType(3);
            showContactListDelay();
        } else if (MmsUtils.isAddingCall()) {
            mListAdapter.setSearchType(5);
        } else if(accessCode == 204){
            mCoverTips.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.INVISIBLE);
        }
        else {
            mListAdapter.setSearchType(2);
        }
        mListAdapter.setSearchTerm(null);
        if (mListAdapter != null) {
            this.setListAdapter(mListAdapter);
        }

        initView();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with data is used. Its contact_id is stored for mHandler to locate, and
        // the adapter is refreshed. The request code is not compared.
        if (data == null) {
            return;
        } else {
            Bundle bundle = data.getExtras();
            mLastAddedContactId = bundle.getLong("contact_id");
            mListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wraps a position around the sum of items and headers; with a sum of 5, position 5 becomes 0
     * and -1 becomes 4, and other values pass through unchanged.
     */
    private int fixPosition(int position, ListView listView) {
        int finalPosition = position;
        int headerViewCnt = listView.getHeaderViewsCount();
        int itemCnt = listView.getAdapter().getCount();

        if (finalPosition == (itemCnt + headerViewCnt)) {
            finalPosition = 0;
        } else if (finalPosition < 0) {
            finalPosition = itemCnt + headerViewCnt - 1;
        }

        return finalPosition;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        hightLightItem(position);
    }

    /**
     * Takes a ListView position. With headers, 0 and 1 are the add-contact and voicemail rows, and
     * positions are shifted by two for the adapter. For example, position 5 selects adapter row 3,
     * and position 0 selects -2, the index Enter treats as add-contact. Without headers the
     * position is passed on unchanged. The previous selection is cleared first.
     */
    private void hightLightItem(int positon) {
        int headerViewCnt = getListView().getHeaderViewsCount();
        mListAdapter.setHeadViewNumbers(headerViewCnt);
        if (headerViewCnt > 0) {
            if (positon == 0) {
                mCoverMailbox.setBackgroundResource(R.drawable.general_btn_main);
                mCoverAddContacts
                        .setBackgroundResource(R.drawable.general_pulldown_name);
                mCoverLeft.setText(R.string.mms_string_select);
                mCoverRight.setText(R.string.mms_string_back);
            } else if (positon == 1) {
                mCoverMailbox
                        .setBackgroundResource(R.drawable.general_pulldown_name);
                mCoverAddContacts.setBackgroundResource(R.drawable.general_btn_main);
                mCoverLeft.setText(R.string.mms_string_select);
                mCoverRight.setText(R.string.mms_string_back);
            } else {
                mCoverMailbox.setBackgroundResource(R.drawable.general_btn_main);
                mCoverAddContacts
                        .setBackgroundResource(R.drawable.general_btn_main);
                mCoverLeft.setText(R.string.mms_string_call);
                mCoverRight.setText(R.string.mms_string_back);
            }
            mListAdapter.setSelected(mListAdapter.getPosistion(), false);
            mListAdapter.setSelected(positon-2, true);
        } else {
            mCoverLeft.setText(R.string.mms_string_call);
            mCoverRight.setText(R.string.mms_string_back);
            mListAdapter.setSelected(mListAdapter.getPosistion(), false);
            mListAdapter.setSelected(positon, true);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Takes an adapter position, where headers have negative indices: with two headers -2 is
     * add-contact and -1 is voicemail. Any other value highlights neither header and puts Call in
     * the left footer.
     */
    private void setHeadViewSelected(int position) {
        int headViewCount = getListView().getHeaderViewsCount();
        if (position == 0 - headViewCount) {
            mCoverMailbox.setBackgroundResource(R.drawable.general_btn_main);
            mCoverAddContacts
                    .setBackgroundResource(R.drawable.general_pulldown_name);
            mCoverLeft.setText(R.string.mms_string_select);
            mCoverRight.setText(R.string.mms_string_back);
        } else if (position == 1 - headViewCount) {
            mCoverMailbox
                    .setBackgroundResource(R.drawable.general_pulldown_name);
            mCoverAddContacts.setBackgroundResource(R.drawable.general_btn_main);
            mCoverLeft.setText(R.string.mms_string_select);
            mCoverRight.setText(R.string.mms_string_back);
        } else {
            mCoverMailbox.setBackgroundResource(R.drawable.general_btn_main);
            mCoverAddContacts
                    .setBackgroundResource(R.drawable.general_btn_main);
            mCoverLeft.setText(R.string.mms_string_call);
            mCoverRight.setText(R.string.mms_string_back);
        }
    }

    /**
     * After 1000 ms, if the view still exists and the adapter has no rows, shows the no-contact
     * tip in place of the list; checking getView covers a view destroyed during the delay.
     */
    private void showContactListDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // 显示没有联系人
            @Override
            public void run() {

                if (getView() != null && mListAdapter != null && mListAdapter.getCount() == 0) {
                    mCoverTips.setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.INVISIBLE);
                    mCoverTips.setText(getString(R.string.cm_string_no_contact));
                }

            }
        }, 1000);

    }

    /**
     * Opens the add-contact screen for a result, which comes back through onActivityResult.
     */
    private void startAddContactsActivity() {
        Intent mIntent = new Intent(getActivity(), VallalorAddContactsAcitivity.class);
        mIntent.putExtra("FROM_INSIDE", true);
        mIntent.putExtra("FLAG", 103);
        startActivityForResult(mIntent, REQUSTE_ADD_CONTACT);
    }

    private View.OnKeyListener mCoverSearchKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            Log.i("tag","keyCode:"+keyCode);
            boolean ret = true;
            // Key-up events are consumed without any action, so each key acts once, on key-down.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return ret;
            }
            switch (keyCode) {
                // Up and down are ignored for 204. Without headers the adapter moves the selection
                // on its own. With headers it first gets the current header count, and the header
                // highlight then follows its new position.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (accessCode != 204) {
                        if (getListView().getHeaderViewsCount() == 0) {
                            mListAdapter.setUpDownKeyPress(getListView(), true);
                        } else {

                            int headViewNumber = getListView().getHeaderViewsCount();
                            mListAdapter.setHeadViewNumbers(headViewNumber);

                            mListAdapter.setUpDownKeyPressWithHeadView(getListView(), true);
                            int selectPosition = mListAdapter.getPosistion();
                            setHeadViewSelected(selectPosition);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (accessCode != 204) {
                        if (getListView().getHeaderViewsCount() == 0) {

                            mListAdapter.setUpDownKeyPress(getListView(), false);
                        } else {

                            int headViewNumber = getListView().getHeaderViewsCount();
                            mListAdapter.setHeadViewNumbers(headViewNumber);

                            mListAdapter.setUpDownKeyPressWithHeadView(getListView(), false);
                            setHeadViewSelected(mListAdapter.getPosistion());
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DEL:
                    // With text in the field DEL is left to the field to delete a character; on an
                    // empty field it closes the screen like BACK.
                    if (mCoverSearch.getText().length() > 0) {
                        return false;
                    }
                // Back, and DEL on an empty field, finish the whole activity.
                case KeyEvent.KEYCODE_BACK:

                    getActivity().finish();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // The adapter position decides the action: 0 or more is a contact row, -1 is
                    // voicemail and -2 is add-contact; for 204 nothing happens.
                    int selectPosition = mListAdapter.getPosistion();
                    if (accessCode != 204) {
                        if (selectPosition >= 0) {
                            mListAdapter.onEnterKeyPress();
                        } else if (selectPosition == -1) {
                            operateVoiceMail();
                        } else if (selectPosition == -2) {
                            startAddContactsActivity();
                        }
                    }
                    break;
                default:
                    // Unhandled keys return false so the EditText still receives typed characters.
                    ret = false;
                    break;
            }
            return ret;
        }
    };

    /**
     * With a voicemail number it calls that number through CALL_PRIVILEGED in a new task.
     * Otherwise it opens the AddPhoneNumber action, passing the empty or null number.
     */
    private void operateVoiceMail() {
        VallalorVoiceMail mVoiceMail = new VallalorVoiceMail(getActivity());
        String voiceNumber = mVoiceMail.getVoiceMailNumber();
        if (voiceNumber != null && voiceNumber.length() > 0) {
            Uri dataUri = Uri.parse("tel:" + voiceNumber);
            Intent personalyIntent = new Intent();
            personalyIntent.setAction("android.intent.action.CALL_PRIVILEGED");
            personalyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            personalyIntent.setData(dataUri);
            startActivity(personalyIntent);
        } else {
            Bundle voiceBundle = new Bundle();
            voiceBundle.putString("voiceMail", voiceNumber);
            voiceBundle.putBoolean("FROM_INSIDE", true);
            voiceBundle.putInt("FLAG", 105);
            Intent voiceIntent = new Intent("com.vallalor.AddPhoneNumber");
            voiceIntent.putExtras(voiceBundle);
            startActivity(voiceIntent);
        }
    }
}
