/*
 * Minimal ExtLoadApp for the package "com.vallalor.contacts" that only logs its calls: it has no
 * icon drawable, icon id 0, an empty init and a log-only default action. Its public no-argument
 * constructor lets ExtAppParseHandler instantiate it by class name.
 */
package com.vallalor.loadextapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ContactAppMeta extends ExtLoadApp {
    private static final String TAG = "ContactAppMeta";
    @Override
    public void defaultAction(Context context) {
        Log.i(TAG, "defaultAction: onclick");
    }

    @Override
    public Drawable loadIcon(Context context) {
        Log.i(TAG, "loadIcon: ");
        return null;
    }

    @Override
    public int getIconId() {

        Log.i(TAG, "getIconId: ");
        return 0;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getPackageName() {
        Log.i(TAG, "getPackageName: ");
        return "com.vallalor.contacts";
    }
}
