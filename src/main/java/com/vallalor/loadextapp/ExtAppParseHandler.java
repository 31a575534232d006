/*
 * Builds ExtLoadApp lists from the asset app_load.json. The file is read into one string, and the
 * array under a given key is taken from it. Each item's "process_name" is treated as a fully
 * qualified class name, instantiated by reflection as an ExtAppMeta, and wrapped in an ExtLoadApp
 * that forwards every call to it. A single shared instance holds the Context set by build, so
 * build must run before either load method. An unreadable asset, a missing key or an empty result
 * gives a null list rather than an empty one.
 */
package com.vallalor.loadextapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtAppParseHandler {
    private static final String TAG = "ExtAppParseHandler";
    /**
     * Shared instance. Each build call replaces its context, so later loads use the most recent
     * caller's context.
     */
    private static ExtAppParseHandler sExtAppParseHandler;
    private Context mContext;

    private ExtAppParseHandler() {
    }

    public static ExtAppParseHandler build(Context context) {
        if (sExtAppParseHandler == null) {
            synchronized (ExtAppParseHandler.class) {
                sExtAppParseHandler = new ExtAppParseHandler();
            }
        }
        sExtAppParseHandler.mContext = context;
        return sExtAppParseHandler;
    }


    /**
     * Returns null when the asset cannot be opened, the JSON cannot be parsed, the tag is missing
     * or no names remain. Entries whose class fails to load are dropped. Example: three process
     * names with one unknown class give a list of two.
     */
    public List<ExtLoadApp> loadExtMainAppList(String tag) {
        List<ExtLoadApp> extApplicationMetaList = null;
        try {
            List<String> appContents = parseAppJson(mContext.getResources().getAssets().open("app_load.json"), tag);
            if (appContents != null && appContents.size() > 0) {
                extApplicationMetaList = new ArrayList<>();
                for (String app : appContents) {
                    if (!TextUtils.isEmpty(app)) {
                        ExtLoadApp applicationMeta = getAppMetaData(app);
                        if (applicationMeta != null) {
                            extApplicationMetaList.add(applicationMeta);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return extApplicationMetaList;
    }

    /**
     * Same flow as loadExtMainAppList, fixed to the "most_use_app" key.
     */
    public List<ExtLoadApp> loadExtMostUseAppList() {
        List<ExtLoadApp> extApplicationMetaList = null;
        try {
            List<String> appContents = parseAppJson(mContext.getAssets().open("app_load.json"), "most_use_app");
            if (appContents != null && appContents.size() > 0) {
                extApplicationMetaList = new ArrayList<>();
                for (String app : appContents) {
                    if (!TextUtils.isEmpty(app)) {
                        ExtLoadApp applicationMeta = getAppMetaData(app);
                        if (applicationMeta != null) {
                            extApplicationMetaList.add(applicationMeta);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return extApplicationMetaList;

    }


    /**
     * The class is loaded and instantiated in field initializers, so lookup, cast or instantiation
     * failures are caught below and return null. The entry's own methods answer for it.
     */
    private ExtLoadApp getAppMetaData(final String processName) {
        ExtLoadApp extAppMeta = null;
        try {
            extAppMeta = new ExtLoadApp() {
                // The name must be a class with an accessible no-argument constructor that
                // implements ExtAppMeta. "com.vallalor.loadextapp.ContactAppMeta" meets this.
                Class cla = Class.forName(processName);
                ExtAppMeta extAppMeta = (ExtAppMeta) cla.newInstance();

                @Override
                public String getPackageName() {
                    // Every method forwards to the wrapped instance, including those that
                    // ExtLoadApp gives defaults. The wrapped class's own behaviour always applies.
                    return extAppMeta.getPackageName();
                }

                @Override
                public void defaultAction(Context context) {
                    extAppMeta.defaultAction(context);
                }

                @Override
                public Drawable loadIcon(Context context) {
                    return extAppMeta.loadIcon(context);
                }

                @Override
                public int getIconId() {
                    return extAppMeta.getIconId();
                }

                @Override
                public void init(Context context) {
                    extAppMeta.init(context);
                }

                @Override
                public boolean verifyPermissions(Context context, PermissionCallbackListener permissionCallbackListener) {
                    return extAppMeta.verifyPermissions(context, permissionCallbackListener);
                }

                @Override
                public CharSequence getLabel(Context context) {
                    return extAppMeta.getLabel(context);
                }

                @Override
                public boolean getClickable() {
                    return extAppMeta.getClickable();
                }

                @Override
                public boolean alternativeAction(Context context) {
                    return extAppMeta.alternativeAction(context);
                }

                @Override
                public void increaseUsedCount(Context context) {
                    extAppMeta.increaseUsedCount(context);
                }

                @Override
                public int getUsedCount(Context context) {
                    return extAppMeta.getUsedCount(context);
                }
            };
        } catch (Exception e) {
            // The caller sees null and skips this entry.
            Log.e(TAG, "Exception e:" + e.getMessage());
        }
        return extAppMeta;
    }


    private List<String> parseAppJson(InputStream inputStream, String tag) {
        String content = inputStreamConvertString(inputStream);
        List<String> lists = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // getJSONArray throws JSONException when the tag is absent or not an array. That
                // exception is caught below, and the method returns null.
                if (object == null || object.getJSONArray(tag) == null) {
                    return null;
                }
                JSONArray main_app = object.getJSONArray(tag);
                int N = main_app.length();
                // An empty array leaves lists null.
                if (N > 0) {
                    lists = new ArrayList<>(N);
                    for (int i = 0; i < N; i++) {
                        // A non-object element throws here. The catch does not reset lists, so the
                        // names collected before that element are still returned.
                        JSONObject item = main_app.getJSONObject(i);
                        // Items without a non-empty "process_name" are skipped. If all are
                        // skipped, the returned list is empty, and the load methods then return
                        // null.
                        if (item != null && !TextUtils.isEmpty(item.optString("process_name"))) {
                            lists.add(item.optString("process_name"));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return lists;
    }

    private String inputStreamConvertString(InputStream inputStream) {
        String result = "";
        if (inputStream == null) {
            return result;
        }
        // try-with-resources closes the reader and, through it, the asset stream.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuffer ret = new StringBuffer();
            String line;
            // readLine strips line terminators, so lines are concatenated directly.
            while ((line = bufferedReader.readLine()) != null) {
                ret.append(line);
            }
            result = ret.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


}
