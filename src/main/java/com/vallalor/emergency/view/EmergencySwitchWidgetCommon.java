/*
 * Keeps the emergency switch reading as off while the emergency contacts list from DbUtils is
 * empty, and blocks turning it on in that state. The list is loaded on each window focus change
 * and again whenever the emergency contacts content changes; the content observer is registered
 * only while the view is attached to a window. isOn combines the parent's stored state with a
 * non-empty list, and updateUI draws from that. toggleState intercepts an attempt to switch on
 * with no contacts and shows a tip dialog that leads to EmergencyActivity, where contacts can be
 * added.
 */
package com.vallalor.emergency.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.EmpDialog;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.settings.EmergencySwitchWidget;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.EmergencyActivity;
import com.vallalor.emergency.R;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emergency.utils.EmergencyControllerCommon;

import java.util.List;

/**
 * Emergency switch item that is shown as off and cannot be turned on while
 * the emergency contacts list is empty.
 *
 * @see EmergencySwitchWidget
 */
public class EmergencySwitchWidgetCommon extends EmergencySwitchWidget {

    /**
     * Cached result of DbUtils.query. It stays null until the first focus change or observer
     * callback, and isEmptyEmergencyContacts treats null as non-empty.
     */
    private List<EmgData> mEmergencyContactsList;
    private ContentResolver mContentResolver;
    /**
     * Built on the first blocked toggle and reused by later ones.
     */
    private EmpDialog mEmergencyOpenTipDialog;

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs this view,
     * so onChange, with its reload and updateUI, runs on that thread.
     */
    private ContentObserver mEmergencyDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The reload must come before updateUI because isOn reads this cached list.
            mEmergencyContactsList = DbUtils.query(mContext);
            updateUI();
        }
    };

    public EmergencySwitchWidgetCommon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Kept for the register and unregister calls, which must use the same observer instance.
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is live only between attach and detach, so contact changes made while
        // detached are picked up at the next focus change instead.
        registerObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObserver();
    }

    @Override
    protected void initEmergencyController() {
        // Supplies the EmergencyControllerCommon that onWindowFocusChanged switches off when no
        // contacts remain.
        mEmergencyController = new EmergencyControllerCommon(mContext);
    }

    @Override
    public void updateUI() {
        // Uses the overridden isOn, so an empty list draws the switch as off even when the stored
        // state is on.
        setEmergencyResources(isOn(mContext));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reloads on every focus change, for example when the user comes back from
        // EmergencyActivity after adding or deleting contacts.
        mEmergencyContactsList = DbUtils.query(mContext);
        // If contacts were all removed, the stored state is also switched off. The null check
        // skips this when no controller has been assigned.
        if (isEmptyEmergencyContacts() && null != mEmergencyController) {
            mEmergencyController.toggleSwitch(false);
        }
    }

    @Override
    public boolean isOn(Context context) {
        // Example: stored state on and list empty gives false; stored state on and list still null
        // gives true.
        return super.isOn(context) && !isEmptyEmergencyContacts();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // disable the left button of this item.
        mLeftButton.setEnabled(false);
    }

    @Override
    public void toggleState(Context context, boolean isChecked) {
        // Only the off-to-on attempt with an empty list is intercepted. Turning the switch off, or
        // any toggle once contacts exist, goes to the parent.
        if (!isOn(context) && isEmptyEmergencyContacts()) {
            showEmergencyOpenTipDialog(context, isChecked);
            // Puts the switch back where it was: a flip to checked=true is immediately reset to
            // false.
            mSwitchButton.setChecked(!isChecked);
        } else {
            super.toggleState(context, isChecked);
        }
    }

    /**
     * Determine if the loaded emergency contacts list is empty on a non-vallalor device.
     */
    protected boolean isEmptyEmergencyContacts() {
        // A null list means it has not been loaded yet and counts as non-empty. On vallalor devices
        // the list never counts as empty.
        return !SystemStatus.isVallalorDevice() && mEmergencyContactsList != null
                && mEmergencyContactsList.size() == 0;
    }

    /**
     * The listeners capture the context and isChecked of the first call only, because later calls
     * just re-show the same dialog.
     */
    protected void showEmergencyOpenTipDialog(final Context context, final boolean isChecked) {
        if (mEmergencyOpenTipDialog == null) {
            mEmergencyOpenTipDialog = new EmpDialog(context);
            mEmergencyOpenTipDialog.setInfo(R.string.emergency_open_tips);
            mEmergencyOpenTipDialog.setOkButtonText(getResources().getString(android.R.string.ok));
            mEmergencyOpenTipDialog.setNoButtonText(null);
            mEmergencyOpenTipDialog.setCancelable(false);
            mEmergencyOpenTipDialog.setOKListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contacts screen before dismissing. When the user returns, the
                    // focus change reloads the list.
                    EmergencyActivity.startActivity(context);
                    mEmergencyOpenTipDialog.dismiss();
                }
            });
            mEmergencyOpenTipDialog.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmergencyOpenTipDialog.dismiss();
                }
            });
            mEmergencyOpenTipDialog.show();
        } else {
            mEmergencyOpenTipDialog.show();
        }
    }

    private void registerObserver() {
        // With notifyForDescendants set to true, changes to URIs below the emergency content URI
        // also trigger a reload.
        mContentResolver.registerContentObserver(FavoriteContact.Emergency.CONTENT_URI, true,
                mEmergencyDataObserver);
    }

    private void unregisterObserver() {
        mContentResolver.unregisterContentObserver(mEmergencyDataObserver);
    }
}
