package com.android.contacts.common.model.account;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * How an account type shows: its label and icon come from the authenticator that serves the
 * type; a type without one shows its own name and no icon.
 */
public class AccountType {
    public String accountType;
    public String dataSet;
    private final AuthenticatorDescription mAuthenticator;

    public AccountType(String accountType, String dataSet, AuthenticatorDescription authenticator) {
        this.accountType = accountType;
        this.dataSet = dataSet;
        mAuthenticator = authenticator;
    }

    public CharSequence getDisplayLabel(Context context) {
        if (mAuthenticator != null && mAuthenticator.labelId != 0) {
            CharSequence label = context.getPackageManager().getText(mAuthenticator.packageName,
                    mAuthenticator.labelId, null);
            if (label != null) {
                return label;
            }
        }
        return accountType;
    }

    public Drawable getDisplayIcon(Context context) {
        if (mAuthenticator != null && mAuthenticator.iconId != 0) {
            return context.getPackageManager().getDrawable(mAuthenticator.packageName,
                    mAuthenticator.iconId, null);
        }
        return null;
    }

    /**
     * True for the accounts that hold the contacts of a SIM card.
     */
    public boolean isIccCardAccount() {
        return "SIM Account".equals(accountType) || "USIM Account".equals(accountType)
                || "UIM Account".equals(accountType);
    }

    /**
     * SIM accounts have one icon for every slot.
     */
    public Drawable getDisplayIconBySlotId(Context context, int slotId) {
        return getDisplayIcon(context);
    }
}
