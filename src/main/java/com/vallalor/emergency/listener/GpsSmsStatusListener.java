/*
 * Two no-argument callbacks, startGpsSms and endGpsSms, bracketing one task.
 */
package com.vallalor.emergency.listener;

public interface GpsSmsStatusListener{

    void startGpsSms();

    void endGpsSms();
}
