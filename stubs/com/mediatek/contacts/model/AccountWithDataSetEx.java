/*
 * Stand-in for MediaTek's com.mediatek.contacts.model.AccountWithDataSetEx (platform contacts
 * framework, not served by any registry): an account bound to a SIM slot.
 */
package com.mediatek.contacts.model;

import com.android.contacts.common.model.account.AccountWithDataSet;

public class AccountWithDataSetEx extends AccountWithDataSet {
    /** The account type of the contacts stored on the phone itself. */
    public static final String LOCAL_PHONE_ACCOUNT_TYPE = "Local Phone Account";

    private final int mSlotId;

    public AccountWithDataSetEx(String name, String type, String dataSet, int slotId) {
        super(name, type, dataSet);
        mSlotId = slotId;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public static boolean isLocalPhone(String accountType) {
        return LOCAL_PHONE_ACCOUNT_TYPE.equals(accountType);
    }
}
