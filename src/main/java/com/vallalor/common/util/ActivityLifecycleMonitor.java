/*
 * Receives callbacks only once registered through Application.registerActivityLifecycleCallbacks.
 * currentActivity is set when an activity resumes and cleared only when that same activity is
 * destroyed, so it can still point to a paused or stopped activity.
 */
package com.vallalor.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that is in front (resumed), for code that has only the application.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An older activity destroyed after a newer one has resumed must not clear the newer
        // reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
