/*
 * Each start runs a contacts-database cleanup on an AsyncTask and stops the service when the task
 * finishes. The task builds two operations in order and passes them together to
 * ContactModel.executeOperationsInContactsDatabase. The first deletes raw contacts flagged deleted
 * in the accounts listed in ContactModel.ACCOUNTS_NEED_DIRECT_REMOVAL. The second resets disabled
 * aggregation to the default on raw contacts that are not deleted. The result is only logged.
 */
package com.vallalor.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.util.CursorUtilFunctions;
import com.vallalor.common.util.Log;

import java.util.ArrayList;

public class ContactsCleanUp extends Service {

    private static final String TAG = ContactsCleanUp.class.getSimpleName();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is null when the system restarts a sticky service; the action is only logged,
        // and every start runs the same cleanup.
        String action = intent == null ? null : intent.getAction();

        Log.d(TAG, "onStartCommand:" + action);

        // Each start launches a new task. The first task to finish calls stopSelf(), which stops
        // the service even if other tasks are still running.
        new BackgroundTask(this).execute(new Integer[] {0});

        return START_STICKY;
    }

    /**
     * Removing all contacts marked for deletion from the contacts database from all accounts marked for direct removal
     */
    private static void removeAllMarkedForDeletionContactsFromDirectRemovalAccountOps(
            ArrayList<ContentProviderOperation> ops) {
        String[] ACCOUNTS_NEED_DIRECT_REMOVAL = ContactModel.ACCOUNTS_NEED_DIRECT_REMOVAL;
        int numberOfAccounts = ACCOUNTS_NEED_DIRECT_REMOVAL.length;
        // Builds one ACCOUNT_TYPE term per account listed for direct removal, joined as
        // alternatives and then combined with the deleted column.
        String orBlock = CursorUtilFunctions.generateORSelection(CursorUtilFunctions.generateRepeatedArray(RawContacts.ACCOUNT_TYPE, numberOfAccounts));
        String selection = CursorUtilFunctions.generateANDSelection(orBlock, "deleted");
        // The arguments must line up with the placeholders: the account types first, matching the
        // repeated terms, then "1" for deleted.
        String[] args = CursorUtilFunctions.appendToArray(ACCOUNTS_NEED_DIRECT_REMOVAL, "1");
        // Appended to the shared list; nothing runs until the list is executed in doInBackground.
        ContactModel.addRawContactDeleteOperation(ops, selection, args, true);
    }

    /**
     * Resets the aggregation mode of all non-deleted raw contacts whose aggregation is disabled.
     */
    private static void removeAllAggregationDisabledFlagsOps(ArrayList<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContactsContract.RawContacts.CONTENT_URI);
        builder.withSelection(CursorUtilFunctions.generateANDSelection(RawContacts.AGGREGATION_MODE, "deleted"),
                CursorUtilFunctions.generateArguments(RawContacts.AGGREGATION_MODE_DISABLED, 0));
        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT);
        ops.add(builder.build());
    }

    class BackgroundTask extends AsyncTask<Integer, Void, Boolean> {

        Context mContext;

        BackgroundTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Capacity 2 matches the two operations added below, deletion first and then the
            // aggregation reset.
            ArrayList<ContentProviderOperation> ops = new ArrayList<>(2);
            removeAllMarkedForDeletionContactsFromDirectRemovalAccountOps(ops);
            removeAllAggregationDisabledFlagsOps(ops);
            boolean success = ContactModel.executeOperationsInContactsDatabase(mContext, ops, false);

            // Logged after execution, so it shows the operations as they were submitted.
            Log.d(TAG, "delete ops:" + ops.toString());
            Log.d(TAG, "operation contact cleanup success:" + success);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean taskresult) {
            // Runs on the main thread after doInBackground and stops the service whether or not
            // the operations succeeded.
            stopSelf();
        }
    }
}
