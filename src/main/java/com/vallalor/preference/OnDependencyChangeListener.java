package com.vallalor.preference;

import android.preference.Preference;

/**
 * Implemented by preferences that enable or disable themselves when the preference they depend on
 * changes.
 */
interface OnDependencyChangeListener {
    /**
     * Called when the dependency changes.
     *
     * @param disableDependent Set true to disable this dependent on the dependency.
     */
    void onDependencyChanged(Preference dependency, boolean disableDependent);
}
