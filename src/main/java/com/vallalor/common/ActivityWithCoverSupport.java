/*
 * Switches the activity between a normal and a cover screen whenever a cover broadcast reports a
 * changed status. onCreate records the current status in mCover and registers the receiver, and
 * onDestroy unregisters it. Each broadcast rereads UtilFunctions.getCoverStatus() and acts only
 * when it differs from mCover. On a change it stores the new value and posts a message that
 * coverHandler routes to changeScreenToNormal or changeScreenToSmall. Subclasses override those
 * hooks; by default the normal hook does nothing and the cover hook finishes the activity.
 */
package com.vallalor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.vallalor.common.util.UtilFunctions;

public class ActivityWithCoverSupport extends ActivityWithoutStatusAndNavigationBar {
    private String TAG = "ActivityWithCoverSupport";
    protected boolean mCover = false;
    private final int CHANGE_SCREEN_TO_NORMAL = 1;
    private final int CHANGE_SCREEN_TO_COVER = 2;

    private BroadcastReceiver CoverModeOrnotBroadcast;

    private final Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_SCREEN_TO_NORMAL:
                    changeScreenToNormal();
                    break;
                case CHANGE_SCREEN_TO_COVER:
                    changeScreenToSmall();
                    break;
                default:
                    break;
            }
        }
    };

    public ActivityWithCoverSupport() {
        CoverModeOrnotBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent mIntent) {
                // Broadcasts that repeat the status already held in mCover are ignored, so the
                // hooks run only on a real transition.
                if (mCover != UtilFunctions.getCoverStatus()) {
                    mCover = UtilFunctions.getCoverStatus();
                    // The hook is posted as a message rather than called directly, so it runs
                    // later on coverHandler's thread, after onReceive returns.
                    if (mCover) coverHandler
                            .sendEmptyMessage(CHANGE_SCREEN_TO_COVER);
                    else
                        coverHandler
                                .sendEmptyMessage(CHANGE_SCREEN_TO_NORMAL);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeding mCover here means the first broadcast counts as a change only if the status
        // moved since creation.
        mCover = UtilFunctions.getCoverStatus();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vallalor.broadcast.ACTION_COVER");
        registerReceiver(CoverModeOrnotBroadcast, filter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(CoverModeOrnotBroadcast);
    }

    protected void changeScreenToNormal() {
    }

    protected void changeScreenToSmall() {
        // With no override, entering cover mode closes the activity.
        finish();
    }

    // Let the window show above the lock screen.
    protected void commonUIEmp357() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Clears the flag that commonUIEmp357 adds, so the window no longer shows over the lock
     * screen.
     */
    protected void initCommonUI() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
