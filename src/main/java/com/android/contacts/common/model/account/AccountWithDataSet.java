package com.android.contacts.common.model.account;

import android.accounts.Account;

/**
 * An account (name and type) with the data set its contacts belong to; the data set may be null.
 */
public class AccountWithDataSet extends Account {
    public final String dataSet;

    public AccountWithDataSet(String name, String type, String dataSet) {
        super(name, type);
        this.dataSet = dataSet;
    }
}
