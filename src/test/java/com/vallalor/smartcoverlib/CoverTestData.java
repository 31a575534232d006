/*
 * Static helpers shared by the cover tests. offer binds CoverDataProvider to an authority, and
 * addStatus and addCoverType insert rows through the application's resolver at URIs built by uri.
 * offer must be called for an authority before rows are added there.
 */
package com.vallalor.smartcoverlib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.vallalor.emporialauncherrebuild.CoverDataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Offers the host's cover tables (the stand-in provider) and fills them as the cover app would.
 */
public final class CoverTestData {

    /**
     * Authority under which the cover tests register the provider.
     */
    public static final String LAUNCHER = "com.vallalor.emporialauncherrebuild";
    public static final String COVER_APP = "com.vallalor.smartcover";

    private CoverTestData() {
    }

    public static void offer(String authority) {
        Robolectric.setupContentProvider(CoverDataProvider.class, authority);
    }

    /**
     * Stores the flags as 1 or 0; time decides which status row is newest when statuses are
     * loaded.
     */
    public static void addStatus(String authority, long time, boolean coverOn, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("cover_on", coverOn ? 1 : 0);
        values.put("enabled", enabled ? 1 : 0);
        resolver().insert(uri(authority, "cover_status"), values);
    }

    /**
     * id is given by the caller, and selected is stored as 1 or 0.
     */
    public static void addCoverType(String authority, int id, String phoneModel, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("phone_model", phoneModel);
        values.put("selected", selected ? 1 : 0);
        resolver().insert(uri(authority, "cover_type"), values);
    }

    public static Uri uri(String authority, String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
