/*
 * Callbacks for flashlight state changes, errors and availability changes.
 */
package com.vallalor.common.settings;

public interface FlashlightListener {
    void onFlashlightChanged(boolean enabled);
    void onFlashlightError();
    void onFlashlightAvailabilityChanged(boolean available);
}
