/*
 * Holds constants for a registration info table offered under two provider authorities. Each URI
 * and MIME type is paired with a _REGISTER variant that differs only in its authority, and callers
 * pick the set that matches the provider they target.
 */
package com.vallalor.common.contract;

import android.net.Uri;

public class RegisterContract {

    public static final String AUTHORITY = "com.vallalor.setup.register.RegisterProvider";

    public static final String AUTHORITY_REGISTER = "com.vallalor.register.RegisterProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY);

    public static final Uri CONTENT_URI_REGISTER = Uri.parse("content://"
            + AUTHORITY_REGISTER);

    private static final String TAG = "FavoriteRegister";

    public static class RegisterTable {

        /**
         * Both URIs end in the same register_info path, so the same column names apply under
         * either authority.
         */
        public static final Uri REGISTER_CONTENT_URI = Uri.parse("content://"
                + RegisterContract.AUTHORITY + "/"
                + "register_info");

        public static final Uri REGISTER_CONTENT_URI_REGISTER = Uri.parse("content://"
                + RegisterContract.AUTHORITY_REGISTER + "/"
                + "register_info");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + RegisterContract.AUTHORITY
                + ".register_info";

        public static final String CONTENT_TYPE_REGISTER = "vnd.android.cursor.dir/"
                + RegisterContract.AUTHORITY_REGISTER
                + ".register_info";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + RegisterContract.AUTHORITY
                + ".register_info";

        public static final String CONTENT_ITEM_TYPE_REGISTER = "vnd.android.cursor.item/"
                + RegisterContract.AUTHORITY_REGISTER
                + ".register_info";

        public static final String DEFAULT_SORT_ORDER = "register_age ASC";

        public static final String REGISTER_NAME = "register_name";

        public static final String REGISTER_EMAIL = "register_email";

        public static final String REGISTER_AGE = "register_age";

        public static final String REGISTER_GENDER = "register_gender";

        /**
         * The id column is named "id", not "_id", and this class does not implement BaseColumns.
         */
        public static final String REGISTER_ID = "id";

    }
}
