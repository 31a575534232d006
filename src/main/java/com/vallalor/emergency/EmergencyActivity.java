/*
 * Lists the emergency contact slots from the loader and lets the user fill or clear each one. A
 * tap starts the contacts list with a request code built from the row position. onActivityResult
 * turns that code back into the slot and hands the returned Intent to DbUtils. A long press on a
 * filled slot opens a delete dialog. The list changes only when the loader delivers data to
 * onLoadFinished. A successful Bluetooth enable prompt leads to BluetoothControlActivity.
 */
package com.vallalor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.EmpDialog;
import com.vallalor.common.FragmentActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.emergency.bluetooth.BluetoothControlActivity;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.loader.AsyncEmgDataLoader;
import com.vallalor.emergency.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Emergency settings: the five emergency contact slots (loaded with AsyncEmgDataLoader, picked
 * from the contacts list and stored with DbUtils), the emergency switch, the Bluetooth button rows
 * and the SOS button.
 */
public class EmergencyActivity extends FragmentActivityWithoutStatusAndNavigationBar
        implements LoaderManager.LoaderCallbacks<List<EmgData>> {

    /**
     * The only loader this activity registers, so onCreateLoader does not check the id.
     */
    private static final int EMERGENCY_DATA_LOADER_ID = 0;
    /**
     * Request codes of the contact picker are the slot position plus this base.
     */
    private static final int REQUEST_PICK_CONTACT = 100;
    /**
     * The Bluetooth enable prompts of BluetoothSwitchWidget (301) and
     * StartEmergencyButtonVallalor (303) answer to this activity.
     */
    private static final int REQUEST_ENABLE_BT_SWITCH = 301;
    private static final int REQUEST_ENABLE_BT_START = 303;

    /**
     * Holds the rows shown; setData replaces its list as a whole.
     */
    private EmergencyContactsAdapter mAdapter;
    /**
     * Kept so that at most one delete dialog is open and so that onDestroy can close it.
     */
    private EmpDialog mDeleteDialog;

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only in that case.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_activity);

        Header1LineButtonVallalor header = (Header1LineButtonVallalor) findViewById(R.id.emergency_head);
        header.findViewById(R.id.cm_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.emergency_contacts_list);
        mAdapter = new EmergencyContactsAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickContact(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EmgData emgData = mAdapter.getItem(position);
                // An unfilled slot has nothing to delete; returning false leaves the long press
                // unconsumed and opens no dialog.
                if (emgData.isEmpty()) {
                    return false;
                }
                showDeleteDialog(emgData);
                return true;
            }
        });

        // Reconnects to an existing loader with this id if one exists, for example after a
        // rotation, instead of creating a second one.
        getSupportLoaderManager().initLoader(EMERGENCY_DATA_LOADER_ID, null, this);
    }

    /**
     * Opens the app's contacts list in emergency mode (access code 207): it asks for the contact's
     * options and returns contact_id, emergency_name, emergency_number, has_private,
     * has_send_message and favorite_position.
     */
    private void pickContact(int position) {
        Intent intent = new Intent("com.android.contacts.action.LIST_STARRED");
        // Limits the implicit action to this app's own package, so no other app's contacts screen
        // can answer it.
        intent.setPackage(getPackageName());
        intent.putExtra("access_code", 207);
        intent.putExtra("position", position);
        // The slot travels in the request code, for example row 2 gives 102.
        startActivityForResult(intent, REQUEST_PICK_CONTACT + position);
    }

    private void showDeleteDialog(final EmgData emgData) {
        // Closes the earlier dialog before replacing the field, so the old window is not left open
        // without a reference.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        mDeleteDialog = new EmpDialog(this);
        mDeleteDialog.setInfo(getString(R.string.emergency_delete_contact, emgData.getName()));
        mDeleteDialog.setOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored data changes here; the row updates when the loader delivers new
                // data.
                DbUtils.delete(EmergencyActivity.this, emgData);
                mDeleteDialog.dismiss();
            }
        });
        mDeleteDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });
        mDeleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or Bluetooth prompt changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ENABLE_BT_SWITCH || requestCode == REQUEST_ENABLE_BT_START) {
            // Bluetooth is on now: the next step of both flows is pairing the button.
            BluetoothControlActivity.startActivity(this);
        } else if (requestCode >= REQUEST_PICK_CONTACT
                && requestCode < REQUEST_PICK_CONTACT + mAdapter.getCount()) {
            // Example: code 102 with 5 rows saves into slot 2. Codes outside 100 up to 100 plus
            // the row count are ignored, so no pick is accepted while the list is empty.
            DbUtils.saveEmergencyData(this, data, requestCode - REQUEST_PICK_CONTACT);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Loader<List<EmgData>> onCreateLoader(int id, Bundle args) {
        return new AsyncEmgDataLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<EmgData>> loader, List<EmgData> data) {
        // A null result keeps the rows already shown.
        if (data != null) {
            mAdapter.setData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<EmgData>> loader) {
        // The adapter drops its reference to the loader's list, which is no longer valid after a
        // reset.
        mAdapter.setData(new ArrayList<EmgData>());
    }

    private static class EmergencyContactsAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<EmgData> mData = new ArrayList<EmgData>();

        EmergencyContactsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setData(List<EmgData> data) {
            // Keeps the caller's list by reference, not a copy, and redraws the rows.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public EmgData getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not identify a contact across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only new rows are inflated; a recycled row only gets its text replaced.
                convertView = mInflater.inflate(R.layout.emergency_contact_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.emergency_contact_text);
            textView.setText(getItem(position).getContentText());
            return convertView;
        }
    }
}
