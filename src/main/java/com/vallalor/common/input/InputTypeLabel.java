/*
 * Shows a string that arrives by broadcast: while the view is attached to a window, it listens for
 * the keyboard-type-changed action and copies the intent's "type" extra into its text. The
 * receiver is registered in onAttachedToWindow and removed on detach, so it is active only while
 * the view is attached.
 */
package com.vallalor.common.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import com.vallalor.common.TextVallalor;

public class InputTypeLabel extends TextVallalor {

    public InputTypeLabel(Context context) {
        super(context);
        init();
    }

    public InputTypeLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private IntentFilter coverIntent;

    /**
     * Called from both constructors, so the filter is built once per instance.
     */
    protected void init() {
        coverIntent = new IntentFilter("com.vallalor.latin.COVER_KEYBOARD_TYPE_CHANGED");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the filter built in init(), so init must have run before the view is attached.
        getContext().registerReceiver(receiver, coverIntent);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the "type" extra is missing, this is null, and it is passed to setText unchanged.
            String text = intent.getStringExtra("type");
            setText(text);
        }
    };

    /**
     * Undoes the registration made in onAttachedToWindow().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getContext().unregisterReceiver(receiver);
    }
}
