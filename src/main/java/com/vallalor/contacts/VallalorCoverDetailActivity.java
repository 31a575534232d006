/*
 * Shows a prompt asking the user to open the cover to see a contact's details, then waits for a
 * cover broadcast. When ACTION_COVER arrives with its "cover" extra false, it starts
 * VallalorSingleDetails with the id taken from the launching intent's "contactsId" extra and
 * closes itself. Back or Delete presses also close it. The receiver registered in onCreate is
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.vallalor.contacts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vallalor.common.ActivityWithCoverSupport;

public class VallalorCoverDetailActivity extends ActivityWithCoverSupport {
	private static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";
	private String contactsIdString = "";
    private TextView cm_cover_tips;
    private TextView cm_footer_left;
    private TextView cm_footer_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.covermode_tips_activity_layout);
        // Kept as the raw string from the intent; it is parsed to a long only when the detail
        // screen is launched.
        contactsIdString = getIntent().getStringExtra("contactsId");
        cm_footer_right = (TextView) findViewById(R.id.right_foot_emp357);
        cm_footer_left = (TextView) findViewById(R.id.left_foot_emp357);
        cm_cover_tips = (TextView) findViewById(R.id.cm_cover_tips);
        cm_cover_tips.setText(getString(R.string.cm_string_open_cover_check_detail));
        cm_footer_left.setVisibility(View.INVISIBLE);
        cm_footer_right.setText(getString(R.string.cm_string_close));
        cm_cover_tips.setOnKeyListener(mCoverSearchKeyListener);
        registerBoradCast();
	}

	private void registerBoradCast(){
		IntentFilter coverIntent = new IntentFilter(ACTION_COVER);
		registerReceiver(mCoverReceiver, coverIntent);
	}
	private BroadcastReceiver mCoverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to false, which counts as the cover being open and triggers
			// the launch.
			boolean bMode = intent.getBooleanExtra("cover", false);
			if (!bMode) {
				showContactDetail();
				finish();
			}
		}
	};
	private void showContactDetail() {
    	try {
            // An empty id skips the launch. A non-numeric id makes parseLong throw, and the catch
            // drops the exception, so the activity still finishes without opening details.
            if (contactsIdString.length() > 0) { 
                Intent mIntent = new Intent();
                ComponentName component = new ComponentName("com.vallalor.contacts",
                        "com.vallalor.contacts.VallalorSingleDetails");
                mIntent.setComponent(component);
                mIntent.putExtra("id", Long.parseLong(contactsIdString));
                startActivity(mIntent);
            }
        } catch (Exception e) {

        }
    }

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key-down and repeat events, and still hands every event to the superclass
		// afterwards.
		if (event.getAction() != KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DEL:
                     finish();
                     break;
                default:
                     break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private View.OnKeyListener mCoverSearchKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
        	boolean bKey = true;
        	if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DEL:
                         finish();
                         break;
                	default:
                		break;
                }
                // Non-up events are reported as unhandled so they keep propagating, while up
                // events return true and are consumed by the view.
                bKey = false;
        	}
        	
        	return bKey;
        }
    };

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mCoverReceiver);
	}
}
