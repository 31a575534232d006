/*
 * Hosts the contact list and chooses between the regular list fragment and the cover-mode
 * fragment. onCreate prepares shared helpers, registers the activity with ScreenManager and loads
 * the layout. It then hands the read-contacts permission helper a Runnable that builds both
 * fragments with the launch intent and places one of them in the container, depending on the last
 * sticky cover broadcast. The receiver registered while making that choice later swaps in the
 * regular list when cover mode turns off, and onDestroy unregisters it. A denied permission or the
 * back key ends the activity.
 */
package com.vallalor.contacts.gui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.contacts.common.extensions.ExtensionsFactory;
import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.PermissionUtil;
import com.vallalor.contacts.R;
import com.vallalor.utils.ScreenManager;
import com.mediatek.contacts.GlobalEnv;

public class ContactListActivity extends ActivityWithoutStatusAndNavigationBar {

    /**
     * Null until the permission Runnable runs; both fragments are built there so the receiver can
     * switch to this one even when the cover fragment was shown first.
     */
    private ContactsListFragment fragmentContact;
    private ContactListCoverFragment fragmentCoverContact;
    /**
     * Cover state read from the sticky broadcast in getCoverMode; the receiver acts only when a
     * new broadcast differs from it.
     */
    private boolean oldCovermode = false;
    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean mIsRegistered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsFactory.init(getApplicationContext());
        try {
            GlobalEnv.setApplicationContext(getApplicationContext());
        } catch (IllegalStateException ex) {
            // GlobalEnv.setApplicationContext() may throw IllegalStateException.
            // Just catch it and keep going.
            ex.printStackTrace();
        }
            ScreenManager.getScreenManager().pushActivity(this);
        setContentView(R.layout.contactlist_layout);

        PermissionUtil.ContactsOperation.obtainRead(MPermission.newInstance(this), new Runnable() {
            @Override
            public void run() {
                FragmentManager fManager = getFragmentManager();
                fragmentContact = new ContactsListFragment();
                fragmentContact.setIntent(getIntent());

                fragmentCoverContact = new ContactListCoverFragment();
                fragmentCoverContact.setIntent(getIntent());
                FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                // replace, not add: a fragment restored with the saved state lacks the intent and
                // must not stay beside the new one.
                if (getCoverMode()) {
                    fragmentTransaction.replace(R.id.contact_list_main, fragmentCoverContact);
                } else {
                    fragmentTransaction.replace(R.id.contact_list_main, fragmentContact);
                }

                // Goes on the back stack, but onBackPressed finishes the activity rather than
                // popping it.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.newInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied permission finishes the activity, so finish can run more than once
        // when several permissions are denied.
        for (int i = 0; i < permissions.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                ContactListActivity.this.finish();
            }
        }
    }

    /**
     * Registers mBroadcastReceiver for the cover action and reads the "cover" extra from the
     * sticky intent that registerReceiver returns. Without such a broadcast the result is false.
     * The registration stays in place until onDestroy.
     */
    private boolean getCoverMode()
    {
        boolean isCover=false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vallalor.broadcast.ACTION_COVER");
        Intent intent = this.registerReceiver(mBroadcastReceiver, intentFilter);
        mIsRegistered = true;
        if(intent!=null && intent.getAction().equals("com.vallalor.broadcast.ACTION_COVER")){
            isCover = intent.getBooleanExtra("cover", false);
            oldCovermode=isCover;
        }

        return isCover;
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.vallalor.broadcast.ACTION_COVER")){

                boolean isCover = intent.getBooleanExtra("cover", false);
                // Only a change away from the stored state matters, and only the switch to
                // non-cover is handled. commitAllowingStateLoss lets the swap go through even
                // after the activity has saved its state.
                if(isCover!=oldCovermode){
                    if (!isCover) {
                        FragmentManager fManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                        fragmentTransaction.replace(R.id.contact_list_main, fragmentContact);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }


        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegistered) {
            this.unregisterReceiver(mBroadcastReceiver);
            mIsRegistered = false;
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes directly instead of popping the fragment back stack, so one press leaves the
        // screen.
        finish();
    }

}
