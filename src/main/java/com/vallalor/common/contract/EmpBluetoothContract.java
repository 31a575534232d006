/*
 * Names the provider contract for stored Bluetooth device records: the authority, the table URI
 * and MIME types, and the name, mac and type columns, with a default sort by name. It holds only
 * constants and cannot be instantiated.
 */
package com.vallalor.common.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EmpBluetoothContract {

    public static final String AUTHORITY = "com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY);

    public static class EmpBluetoothBaseInfo implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + EmpBluetoothContract.AUTHORITY + "/"
                + "bluetooth_base_info_table");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + EmpBluetoothContract.AUTHORITY
                + ".bluetooth_base_info_table";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + EmpBluetoothContract.AUTHORITY
                + ".bluetooth_base_info_table";

        public static final String DEFAULT_SORT_ORDER = "name ASC";

        public static final String NAME = "name";

        public static final String MAC = "mac";
        
        public static final String TYPE = "type";

    }

    /**
     * Private, so the contract is used only through its static constants.
     */
    private EmpBluetoothContract(){}
}
