/*
 * Inserts a new contact into the system contacts provider as one batch: a raw contact row under a
 * chosen account, then a name row and a mobile phone row. Both createRawContact overloads pick the
 * account with preferredAccount, which ranks the writable accounts from
 * getListOfWriteableSyncAdapterAccounts. They then build the operations in a fixed order, so the
 * data rows can back-reference the new raw contact id by its index. applyInsertRawContactOperation
 * runs the batch and turns the returned URI into an id string. The instance fields only carry an
 * id and an account pair, and the static methods do not use them.
 */
package com.vallalor.common.contacts.extended;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.vallalor.common.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class RawContactModel
{
    private static final String TAG = RawContactModel.class.getSimpleName();

    /**
     * Type, and below it name, of the placeholder account that preferredAccount returns when no
     * writable account exists. When createRawContactOperation sees this exact pair, it writes null
     * for both.
     */
    static final String LOCAL_ACCOUNT_TYPE = "Local Phone Account";

    static final String LOCAL_ACCOUNT_NAME = "Phone";

    private long id;

    private String accountName;

    private String accountType;

    /**
     * Package-private, so instances are only created from within this package.
     */
    RawContactModel(long id, String accountName, String accountType)
    {
        this.id = id;
        this.setAccountName(accountName);
        this.setAccountType(accountType);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getAccountType()
    {
        return accountType;
    }

    public void setAccountType(String accounType)
    {
        this.accountType = accounType;
    }

    /**
     * Display-name variant: the whole name goes into StructuredName.DISPLAY_NAME only. It returns
     * the new raw contact id as a decimal string, or null if the batch fails.
     */
    public static String createRawContact(Context context, String displayName, String phoneNumber) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Build a new contact
        int rawContactInsertIndex = operationList.size();
        Account account = preferredAccount(context);
        // Must be added first. The index captured above is 0, taken from the still-empty list, and
        // the name and phone operations read the new raw contact id from the result at that
        // position.
        operationList.add(createRawContactOperation(account));
        operationList.add(insertDisplayNameContactOperation(displayName, rawContactInsertIndex));
        operationList.add(insertPhoneContactOperation(phoneNumber, rawContactInsertIndex));
        return applyInsertRawContactOperation(context, operationList, rawContactInsertIndex);
    }

    /**
     * Same flow as the display-name overload, except that the name is split into given-name and
     * family-name columns.
     */
    public static String createRawContact(Context context, String firstName, String lastName, String phoneNumber) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Build a new contact
        int rawContactInsertIndex = operationList.size();
        Account account = preferredAccount(context);
        operationList.add(createRawContactOperation(account));
        operationList.add(insertStructuredNameContactOperation(firstName, lastName, rawContactInsertIndex));
        operationList.add(insertPhoneContactOperation(phoneNumber, rawContactInsertIndex));
        return applyInsertRawContactOperation(context, operationList, rawContactInsertIndex);
    }

    /**
     * Applies the batch to the contacts authority and reads the raw contact id from the URI of the
     * result at rawContactInsertIndex; for example, a URI whose last segment is 42 yields "42".
     * Any exception thrown during the batch or the parse is logged and turns into a null return.
     */
    private static String applyInsertRawContactOperation(Context context, ArrayList<ContentProviderOperation> operationList, int rawContactInsertIndex) {
        String rawContactId = null;
        // Apply batch insert
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, operationList);
            long rawContactId1 = ContentUris.parseId(results[rawContactInsertIndex].uri);
            rawContactId = rawContactId1 + "";
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
        return rawContactId;
    }

    /**
     * account and its type must be non-null, because type.equals is called directly. The
     * placeholder pair from preferredAccount is mapped to a null type and name, which stores the
     * raw contact without an account; any other account is written as given.
     */
    public static ContentProviderOperation createRawContactOperation(Account account) {
        String accountType = account.type;
        String accountName = account.name;
        if (accountType.equals(RawContactModel.LOCAL_ACCOUNT_TYPE) && accountName.equals(RawContactModel.LOCAL_ACCOUNT_NAME)) {
            accountType = null;
            accountName = null;
        }
        return ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .build();
    }

    /**
     * withValueBackReference fills RAW_CONTACT_ID from the id in the operation result at
     * rawContactInsertIndex. This operation must therefore follow the raw contact insert in the
     * same batch.
     */
    public static ContentProviderOperation insertDisplayNameContactOperation(String displayName, int rawContactInsertIndex) {
        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(StructuredName.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .build();
    }

    public static ContentProviderOperation insertStructuredNameContactOperation(String firstName, String lastName, int rawContactInsertIndex) {
        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(StructuredName.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName)
                .build();
    }

    /**
     * The number is always stored with TYPE_MOBILE; callers cannot choose a label or another type
     * here.
     */
    public static ContentProviderOperation insertPhoneContactOperation(String phoneNumber,
            int rawContactInsertIndex) {
        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, phoneNumber)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .build();
    }

    /**
     * Chooses the target account: the first account of type com.google in the writable list wins,
     * and otherwise the first entry in the list. With no writable accounts at all, a placeholder
     * is added and returned, so the result is never null. Example: for accounts of types [a,
     * com.google], the second one is returned.
     */
    public static Account preferredAccount(Context context) {
        ArrayList<Account> accounts = getListOfWriteableSyncAdapterAccounts(context);
        if (accounts.size() == 0) {
            // The literal "Phone" matches LOCAL_ACCOUNT_NAME, which lets createRawContactOperation
            // recognise this placeholder.
            accounts.add(new Account("Phone",
                    RawContactModel.LOCAL_ACCOUNT_TYPE));
        }
        Account preferAccount = null;
        for (Account account : accounts) {
            if(account.type.equals("com.google")){
                preferAccount = account;
                break;
            }
        }
        if(preferAccount!= null){
            return preferAccount;
        }else{
            return accounts.get(0);
        }

    }

    /**
     * Calls equals on the constants, so null arguments return false instead of throwing.
     */
    public static boolean isLocalVallalorAccount(String accountName, String accountType) {
        return RawContactModel.LOCAL_ACCOUNT_NAME.equals(accountName)
                && RawContactModel.LOCAL_ACCOUNT_TYPE.equals(accountType);
    }

    /**
     * Collects the accounts of each sync adapter that targets the contacts authority and supports
     * uploading, in the order the adapters are reported; an adapter with no matching accounts adds
     * nothing. The list is newly built on each call, so preferredAccount may add to it.
     */
    public static ArrayList<Account> getListOfWriteableSyncAdapterAccounts(
            Context context) {
        SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
        AccountManager accountManager = AccountManager.get(context);

        ArrayList<Account> listOfAccounts = new ArrayList<Account>();
        for (SyncAdapterType sync : syncAdapters) {
            if (ContactsContract.AUTHORITY.equals(sync.authority)) {
                Log.d(TAG, "syncAdapter type:" + sync.accountType + " supportsUploading:" + sync.supportsUploading());
                Account[] accounts = accountManager.getAccountsByType(sync.accountType);
                // Only accounts that support uploading are candidates for
                // saving new contacts to.
                if (sync.supportsUploading() && accounts.length > 0) {
                    listOfAccounts.addAll(Arrays.asList(accounts));
                }
            }
        }
        Log.d(TAG, "getListOfWriteableSyncAdapterAccounts:" + listOfAccounts.toString());
        return listOfAccounts;
    }
}
