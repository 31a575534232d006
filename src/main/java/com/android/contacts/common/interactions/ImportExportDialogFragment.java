/*
 * Offers up to two actions in a list dialog, built from the flags that show stores in the
 * arguments: importing a vCard file and sharing every contact as one vCard. Import opens a
 * document picker for a result; onActivityResult hands the returned URI to a VIEW intent with a
 * read grant, and whatever app handles vCards does the import. Share reads the lookup key of every
 * contact, joins them into one multi-vCard URI and sends it with ACTION_SEND. Both actions go
 * through start, which shows a toast and closes the dialog when no app can handle the intent.
 */
package com.android.contacts.common.interactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.vallalor.contacts.R;

import java.util.ArrayList;

/**
 * The import/export choices of the phone book: import a vCard file (the picked file goes to the
 * device's vCard importer) and share all contacts as one vCard.
 */
public class ImportExportDialogFragment extends DialogFragment {
    public static final String TAG = "ImportExportDialogFragment";
    /**
     * These keys are written by show and read back by onCreateDialog.
     */
    private static final String KEY_CONTACTS_ARE_AVAILABLE = "CONTACTS_ARE_AVAILABLE";
    private static final String KEY_IMPORT_AVAILABLE = "IMPORT_AVAILABLE";
    private static final String VCARD_TYPE = "text/x-vcard";
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int REQUEST_PICK_VCARD = 1;

    /**
     * Shares are offered only when contactsAreAvailable, the import only when importAvailable.
     * The picked file goes straight to the importer, so callingActivity is not returned to.
     */
    public static void show(FragmentManager fragmentManager, boolean contactsAreAvailable,
            Class<?> callingActivity, boolean importAvailable) {
        ImportExportDialogFragment fragment = new ImportExportDialogFragment();
        // The choices travel as arguments rather than fields, because the framework restores
        // arguments when it recreates the fragment, for example while the picker is in front.
        Bundle args = new Bundle();
        args.putBoolean(KEY_CONTACTS_ARE_AVAILABLE, contactsAreAvailable);
        args.putBoolean(KEY_IMPORT_AVAILABLE, importAvailable);
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Holds string resource ids in display order. A click position indexes into this list, so
        // the adapter must be filled in the same order. For example, with import off and contacts
        // on, items is [share_all_contacts] and position 0 means share.
        final ArrayList<Integer> items = new ArrayList<Integer>();
        if (getArguments().getBoolean(KEY_IMPORT_AVAILABLE)) {
            items.add(R.string.import_vcard_file);
        }
        if (getArguments().getBoolean(KEY_CONTACTS_ARE_AVAILABLE)) {
            items.add(R.string.share_all_contacts);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);
        for (int item : items) {
            adapter.add(getString(item));
        }
        // A plain list rather than setItems: the dialog must stay while the file is picked.
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only two entries can ever be added, so any entry other than import is share.
                if (items.get(position) == R.string.import_vcard_file) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType(VCARD_TYPE);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    // Started for a result so that the picked URI comes back to onActivityResult.
                    start(pick, true);
                } else {
                    shareAllContacts();
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.import_export_title)
                .setView(list).create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result with no data, skips straight to closing the dialog.
        if (requestCode == REQUEST_PICK_VCARD && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(data.getData(), VCARD_TYPE);
            // The read grant passes this fragment's access to the picked URI on to the app that
            // handles the VIEW intent.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(view, false);
        }
        // Closes the dialog whether or not a file was picked. The state-loss variant avoids the
        // exception dismiss throws once the host's state has been saved.
        dismissAllowingStateLoss();
    }

    private void shareAllContacts() {
        StringBuilder lookupKeys = new StringBuilder();
        Cursor cursor = getActivity().getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts.LOOKUP_KEY }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The separator goes before every key except the first, so the keys "a" and
                    // "b" become "a:b".
                    if (lookupKeys.length() > 0) {
                        lookupKeys.append(':');
                    }
                    lookupKeys.append(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        // The key list is empty when the query returns no cursor or there are no contacts; a toast
        // replaces the empty share.
        if (lookupKeys.length() == 0) {
            Toast.makeText(getActivity(), R.string.cm_string_no_contact, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(Contacts.CONTENT_VCARD_TYPE);
        share.putExtra(Intent.EXTRA_STREAM,
                Uri.withAppendedPath(Contacts.CONTENT_MULTI_VCARD_URI, Uri.encode(lookupKeys.toString())));
        start(share, false);
        dismiss();
    }

    private void start(Intent intent, boolean forResult) {
        try {
            if (forResult) {
                startActivityForResult(intent, REQUEST_PICK_VCARD);
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_app_for_action, Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }
    }
}
