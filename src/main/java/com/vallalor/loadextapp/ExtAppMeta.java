/*
 * Contract for an external app entry: package name, default and alternative actions, icon, label,
 * clickability, a permission check with a callback, and a usage count. ExtLoadApp supplies
 * defaults, and ExtAppParseHandler instantiates implementations by class name.
 */
package com.vallalor.loadextapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ExtAppMeta {
    public String getPackageName();
    public void defaultAction(Context context);
    public boolean alternativeAction(Context context);
    public Drawable loadIcon(Context context);
    public int getIconId();
    public CharSequence getLabel(Context context);
    public void init(Context context);
    public boolean getClickable();
    public boolean verifyPermissions(Context context,  PermissionCallbackListener listener);
    public void increaseUsedCount(Context context);
    public int getUsedCount(Context context);
}
