/*
 * Lists the device's accounts whose account type has a sync adapter for the contacts provider, and
 * describes an account type through the authenticator registered for it. getInstance keeps one
 * shared instance that holds only the application context, so an activity passed in is not
 * retained. Each call asks the sync adapter registry and AccountManager afresh; nothing else is
 * cached.
 */
package com.android.contacts.common.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;

import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's accounts that hold contacts (those with a contacts sync adapter) and their types.
 */
public class AccountTypeManager {
    private static AccountTypeManager sInstance;
    private final Context mContext;

    private AccountTypeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountTypeManager(context);
        }
        return sInstance;
    }

    /**
     * With contactWritableOnly only accounts whose sync adapter uploads contacts are returned.
     */
    public List<AccountWithDataSet> getAccounts(boolean contactWritableOnly) {
        // Collects account types with a contacts sync adapter. A type may appear more than once,
        // which does not change the contains check below.
        List<String> types = new ArrayList<String>();
        for (SyncAdapterType sync : ContentResolver.getSyncAdapterTypes()) {
            if (ContactsContract.AUTHORITY.equals(sync.authority)
                    && (!contactWritableOnly || sync.supportsUploading())) {
                types.add(sync.accountType);
            }
        }
        List<AccountWithDataSet> accounts = new ArrayList<AccountWithDataSet>();
        for (Account account : AccountManager.get(mContext).getAccounts()) {
            if (types.contains(account.type)) {
                // The data set is always null for accounts built here.
                accounts.add(new AccountWithDataSet(account.name, account.type, null));
            }
        }
        return accounts;
    }

    public AccountType getAccountType(String type, String dataSet) {
        for (AuthenticatorDescription description : AccountManager.get(mContext).getAuthenticatorTypes()) {
            if (description.type.equals(type)) {
                return new AccountType(type, dataSet, description);
            }
        }
        // A type with no registered authenticator still gets an AccountType, with a null
        // authenticator, so callers never receive null.
        return new AccountType(type, dataSet, null);
    }
}
