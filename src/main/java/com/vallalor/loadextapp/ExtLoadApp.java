/*
 * Base for external app entries. It supplies defaults: an empty label, clickable true, false from
 * verifyPermissions and alternativeAction, no usage tracking and a count of 0. Package name, icon
 * id, icon drawable, init and default action are left for subclasses to implement.
 */
package com.vallalor.loadextapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class ExtLoadApp implements ExtAppMeta {

    @Override
    public CharSequence getLabel(Context context) {
        return "";
    }

    @Override
    public boolean getClickable() {
        return true;
    }

    @Override
    public boolean verifyPermissions(Context context, PermissionCallbackListener listener) {
        return false;
    }

    @Override
    public boolean alternativeAction(Context context) {
        return false;
    }

    @Override
    public void increaseUsedCount(Context context) {

    }

    @Override
    public int getUsedCount(Context context) {
        return 0;
    }

    @Override
    public abstract void defaultAction(Context context);

    @Override
    public abstract int getIconId();

    @Override
    public abstract String getPackageName();

    @Override
    public abstract void init(Context context);

    @Override
    public abstract Drawable loadIcon(Context context);
}
