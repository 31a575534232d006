/*
 * Holds one attached control client: its uid, an identity number that attach compares between
 * clients, a callback binder and an enabled flag. Tokens start disabled, and callers flip the
 * flag. The notify methods relay connection-ended and resume events through the callback.
 */
package com.mediatek.mom;

import android.os.RemoteException;

import com.mediatek.common.mom.IMobileConnectionCallback;

class ManagerControlToken {

    private int mUid;

    private int identity;

    private IMobileConnectionCallback callback;

    private boolean mEnabled;

    @SuppressWarnings("unused")
    private ManagerControlToken() {
        mUid = 0;
        identity = 0;
        callback = null;
        mEnabled = false;
    }

    /**
     * A new token is always disabled, whatever the caller passes, so the caller must call
     * setEnabled(true) to make it active.
     */
    public ManagerControlToken(int uid, int identity,
            IMobileConnectionCallback callback) {
        this.mUid = uid;
        this.identity = identity;
        this.callback = callback;
        this.mEnabled = false;
    }

    @Override
    public String toString() {
        return "ManagerControlToken {" + mUid + ", " + identity + ", "
                + mEnabled + ", " + callback + "}";
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getUid() {
        return mUid;
    }

    public int getIdentity() {
        return identity;
    }

    public void setCallback(IMobileConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when no callback is set, so a missing callback counts as a successful
     * notification. Only a RemoteException from the remote call yields false.
     */
    public boolean notifyConnectionEnded() {
        if (null != callback) {
            try {
                callback.onConnectionEnded();
            } catch (RemoteException e) {
                return false;
            }
        }

        return true;
    }

    public boolean notifyConnectionResume() {
        if (null != callback) {
            try {
                callback.onConnectionResume();
            } catch (RemoteException e) {
                return false;
            }
        }

        return true;
    }
}
