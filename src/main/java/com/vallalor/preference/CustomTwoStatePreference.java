package com.vallalor.preference;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;

/**
 * Base of the app's two-state preferences: the checked state, persisted as a boolean, with the
 * platform's summary-on/off and dependency handling.
 */
public abstract class CustomTwoStatePreference extends TwoStatePreference implements OnDependencyChangeListener {

    public CustomTwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomTwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTwoStatePreference(Context context) {
        super(context);
    }
}
