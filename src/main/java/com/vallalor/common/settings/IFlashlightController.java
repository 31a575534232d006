/*
 * Contract for reading and setting the torch, managing listeners, and resuming or pausing the
 * controller.
 */
package com.vallalor.common.settings;

public interface IFlashlightController {
    void addListener(FlashlightListener l);
    void removeListener(FlashlightListener l);
    boolean isAvailable();
    boolean isEnabled();
    void setFlashlight(boolean enabled);
    void onResume();
    void onPause();
}
