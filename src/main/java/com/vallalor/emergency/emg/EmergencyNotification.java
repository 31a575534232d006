/*
 * Shows emergency dialogs through EmpAlertDialog and picks the cover variant whenever the cover
 * status is on and enabled. Every public overload goes through showEmergencyNotification0(), which
 * checks its input, stores the listener and the display time, and then dispatches on the type
 * string. Timed popups are destroyed after that time and then call the stored listener. The
 * persistent popup is kept in mEmpAlertDialog until closePopupDialogWithoutDismiss() removes it.
 * Ask dialogs write emergency_mode_on as 1 when the user confirms.
 */
package com.vallalor.emergency.emg;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.vallalor.common.EmpAlertDialog;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.R;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

public class EmergencyNotification {

    /**
     * 5100 ms, the display time used when a caller gives none.
     */
    private static final int DEFAULT_DISPLAY_TIME = 5100;
    private static final int KEYCODE_DEL = 67;
    private static final int KEYCODE_NEXT = 22;
    private Context mContext;
    /**
     * Instance state that setAutoDismiss() reads, so each show call replaces the listener and time
     * of the previous one.
     */
    private AutoDismissListener mAutoDismissListener;
    private Handler mHandler = null;
    private long mDialogDismissTime = DEFAULT_DISPLAY_TIME;
    private EmpAlertDialog mEmpAlertDialog = null;
    private CoverStatus coverStatus;

    public EmergencyNotification(Context context, CoverStatus coverStatus) {
        this.mContext = context;
        mHandler = new Handler();
        this.coverStatus = coverStatus;
    }

    public interface AutoDismissListener {
        void onAutoDismiss();
    }

    public synchronized void setCoverStatus(CoverStatus coverStatus) {
        this.coverStatus = coverStatus;
    }

    /**
     * Throws NullPointerException for an empty type or a resId of zero or less. An unknown type
     * only stores the listener and time and shows nothing.
     */
    private void showEmergencyNotification0(String type, int resId, AutoDismissListener autoDismissListener, long dialogDismissTime) {

        if (TextUtils.isEmpty(type) || resId <= 0) {
            throw new NullPointerException("parameter is empty");
        }

        setOnAutoDismissListener(autoDismissListener, dialogDismissTime);

        if (type.equals("askDialog")) {
            if (isCoverMode()) {
                createAskCoverDialog(resId);
            } else {
                createAskDialog(resId);
            }
        } else if (type.equals("popDialog")) {
            if (isCoverMode()) {
                createPopupCoverDialog(resId);
            } else {
                createPopupDialog(resId);
            }
        } else if (type.equals("popDialogWithoutDismiss")) {
            if (isCoverMode()) {
                createPopupCoverDialogWithoutDissmiss(resId);
            } else {
                createPopupDialogWithoutDismiss(resId);
            }
        }
    }

    private void setOnAutoDismissListener(AutoDismissListener autoDismissListener, long dialogDismissTime) {
        this.mAutoDismissListener = autoDismissListener;
        this.mDialogDismissTime = dialogDismissTime;
    }

    public void showEmergencyNotification(String type, int resId) {
        showEmergencyNotification0(type, resId, null, DEFAULT_DISPLAY_TIME);
    }

    public void showEmergencyNotification(String type, int resId,
                                          AutoDismissListener autoDismissListener) {
        showEmergencyNotification0(type, resId, autoDismissListener, DEFAULT_DISPLAY_TIME);
    }

    public void showEmergencyNotification(String type, int resId, AutoDismissListener
            autoDismissListener, long dialogDismissTime) {
        showEmergencyNotification0(type, resId, autoDismissListener, dialogDismissTime);
    }

    /**
     * Does nothing when no persistent popup is held. The create methods call it first, so at most
     * one persistent popup is kept.
     */
    public void closePopupDialogWithoutDismiss() {
        if (mEmpAlertDialog != null) {
            mEmpAlertDialog.destoryWindow();
            mEmpAlertDialog = null;
        }
    }

    private boolean isCoverMode() {
        return coverStatus != null && coverStatus.isCoverOnAndEnabled();
    }

    /**
     * The listener is copied when the timer is scheduled, so a later show call cannot change which
     * listener this popup notifies. A new Handler replaces the field, and runnables posted earlier
     * stay queued.
     */
    private void setAutoDismiss(final EmpAlertDialog alertDialog) {
        final AutoDismissListener listener = mAutoDismissListener;
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener runs only after the window has been destroyed.
                if (alertDialog != null) {
                    alertDialog.destoryWindow();
                    if (listener != null) {
                        listener.onAutoDismiss();
                    }
                }

            }
        }, mDialogDismissTime);
    }

    /**
     * Keeps a reference in mEmpAlertDialog, with no timer, so only
     * closePopupDialogWithoutDismiss() takes it away.
     */
    private void createPopupDialogWithoutDismiss(int id) {
        closePopupDialogWithoutDismiss();
        mEmpAlertDialog = new EmpAlertDialog(mContext, false);
        mEmpAlertDialog.showPopupViewWithoutDismiss(id);
    }

    private void createPopupCoverDialogWithoutDissmiss(int id) {
        closePopupDialogWithoutDismiss();
        mEmpAlertDialog = new EmpAlertDialog(mContext, true);
        mEmpAlertDialog.setFooterLeftVisibility(View.GONE);
        mEmpAlertDialog.setFooterRightVisibility(View.GONE);
        mEmpAlertDialog.showPopCoverViewWithoutDismiss(id);
    }

    private void createPopupDialog(int id) {
        EmpAlertDialog alertDialog = new EmpAlertDialog(mContext, false);
        alertDialog.showPopupView(id);
        setAutoDismiss(alertDialog);
    }

    /**
     * Hides both footer buttons in the cover layout, then closes it after the stored time like the
     * normal popup.
     */
    private void createPopupCoverDialog(int resId) {
        EmpAlertDialog alertDialog = new EmpAlertDialog(mContext, true);
        alertDialog.setFooterLeftVisibility(View.GONE);
        alertDialog.setFooterRightVisibility(View.GONE);
        alertDialog.showPopCoverView(resId);
        setAutoDismiss(alertDialog);
    }

    /**
     * The cover dialog is driven by keys on the right footer. Delete or back closes it; next or
     * enter turns emergency mode on and closes it. onKey returns false, so the event is not
     * consumed.
     */
    private void createAskCoverDialog(int resId) {
        final EmpAlertDialog alertDialog = new EmpAlertDialog(mContext, true);
        alertDialog.showDialogCoverView(resId);
        alertDialog.setDialogFooterText(R.string.mms_string_yes, R.string.mms_string_no);

        alertDialog.setRightOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent keyEvent) {
                switch (keyEvent.getKeyCode()) {
                    case KEYCODE_DEL:
                    case KeyEvent.KEYCODE_BACK:
                        alertDialog.destoryWindow();
                        break;
                    case KEYCODE_NEXT:
                    case KeyEvent.KEYCODE_ENTER:
                        setEmgSwitchStatus(true);
                        alertDialog.destoryWindow();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The left button turns emergency mode on and closes the dialog; the right button only closes
     * it.
     */
    private void createAskDialog(int resId) {
        final EmpAlertDialog alertDialog = new EmpAlertDialog(mContext, false);
        alertDialog.showDialogView(resId, 0);

        alertDialog.setLeftButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setEmgSwitchStatus(true);
                alertDialog.destoryWindow();
            }
        });

        alertDialog.setRightButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.destoryWindow();
            }
        });
    }

    /**
     * Stores 1 for true and 0 for false under emergency_mode_on through FavoriteContact.Global.
     */
    private void setEmgSwitchStatus(boolean status) {
        FavoriteContact.Global.putInt(mContext.getContentResolver(), "emergency_mode_on",
                status ? 1 : 0);
    }
}
