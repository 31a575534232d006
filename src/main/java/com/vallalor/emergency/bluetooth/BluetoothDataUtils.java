/*
 * Static helpers that read and write Bluetooth device rows (type, name, mac) at the base-info
 * contract URI through the ContentResolver. The query turns the cursor into BluetoothEntity
 * objects, and the insert-or-update and existence checks build on it. They rely on
 * BluetoothEntity.equals, which compares only the MAC. The write helpers catch exceptions, print
 * them and return a boolean: true when the provider reports at least one affected row, or a
 * non-null URI for an insert.
 */
package com.vallalor.emergency.bluetooth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vallalor.common.contract.EmpBluetoothContract;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothDataUtils {

    private final static Uri CONTENT_URI = EmpBluetoothContract.EmpBluetoothBaseInfo.CONTENT_URI;

    private BluetoothDataUtils() {
    }

    /**
     * Always returns a non-null list, empty when the cursor is null or has no rows. Rows whose mac
     * is null or empty are skipped, so three rows with one empty mac yield two entities. The
     * cursor is closed in finally; an exception from reading a column still propagates, because it
     * is not caught here.
     */
    public static List<BluetoothEntity> queryBluetoothBaseInfoList(Context context) {
        List<BluetoothEntity> dbList = new ArrayList<BluetoothEntity>();
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(CONTENT_URI, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    int type = c.getInt(c.getColumnIndex("type"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String mac = c.getString(c.getColumnIndex("mac"));
                    if (!TextUtils.isEmpty(mac)) {
                        dbList.add(new BluetoothEntity(type, name, mac));
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dbList;
    }

    /**
     * Inserts only when the table is empty. When rows exist, the row whose mac matches the entity
     * is overwritten with its type, name and mac. If no row matches, nothing is written and false
     * is returned. For example, with device A stored, calling this with device B leaves the table
     * as it was and returns false.
     */
    public static boolean insertOrUpdateBluetoothBaseInfo(Context context, BluetoothEntity entity) {
        boolean status = false;
        try {
            if (entity != null) {
                List<BluetoothEntity> bluetoothInfoList = BluetoothDataUtils.queryBluetoothBaseInfoList(context);
                if (bluetoothInfoList != null) {
                    if (bluetoothInfoList.size() > 0) {
                        if (bluetoothInfoList.contains(entity)) {
                            String where = "mac =? ";
                            String[] arg = new String[]{entity.getMac()};
                            status = updateBluetoothBaseInfo(context,
                                    entity, where, arg);
                        }
                    } else {
                        status = insertBluetoothBaseInfo(context, entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Writes all three columns to every row selected by where and arg, which go to the provider
     * unchanged; true when at least one row changed.
     */
    public static boolean updateBluetoothBaseInfo(Context context,
                                                  BluetoothEntity entity, String where, String[] arg) {
        boolean isOk = false;
        try {
            if (entity != null) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("type", entity.getType());
                values.put("name", entity.getName());
                values.put("mac", entity.getMac());
                int rows = resolver.update(CONTENT_URI, values, where, arg);
                if (rows > 0) {
                    isOk = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * True when the provider returns a non-null URI for the new row.
     */
    public static boolean insertBluetoothBaseInfo(Context context,
                                                  BluetoothEntity entity) {
        boolean isOk = false;
        try {
            if (entity != null) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("type", entity.getType());
                values.put("name", entity.getName());
                values.put("mac", entity.getMac());
                Uri uri = resolver.insert(CONTENT_URI, values);
                if (uri != null) {
                    isOk = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Deletes every row whose mac equals the entity's MAC. A null entity throws inside the try, is
     * caught, and gives false.
     */
    public static boolean deleteBluetoothBaseInfo(Context context, BluetoothEntity entity) {
        boolean isOk = false;
        try {
            String where = "mac =? ";
            String[] arg = new String[]{entity.getMac()};
            ContentResolver resolver = context.getContentResolver();
            int rows = resolver.delete(CONTENT_URI, where, arg);
            if (rows > 0) {
                isOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Existence is judged by MAC alone, through BluetoothEntity.equals; a null entity gives false.
     * Unlike the write helpers, this method does not catch exceptions from the query.
     */
    public static boolean isExists(Context context, BluetoothEntity entity) {
        boolean exists = false;
        if (entity != null) {
            List<BluetoothEntity> bluetoothInfoList = BluetoothDataUtils.queryBluetoothBaseInfoList(context);
            if (bluetoothInfoList.size() > 0) {
                if (bluetoothInfoList.contains(entity)) {
                    exists = true;
                }
            }
        }
        return exists;
    }

}
