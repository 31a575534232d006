/*
 * Holds permission name strings as constants in a nested permission class, so other code can name
 * each permission without repeating the literal text.
 */
package com.vallalor.contacts;

public final class Manifest {
    public static final class permission {
        public static final String CONTACTS_PROVIDER_PERMISSION="com.vallalor.contacts.CONTACTS_PROVIDER_PERMISSION"; 
        public static final String READ_BLUETOOTH_BASE_INFO="vallalor.permission.contacts.READ_BLUETOOTH_BASE_INFO";
        public static final String WRITE_BLUETOOTH_BASE_INFO="vallalor.permission.contacts.WRITE_BLUETOOTH_BASE_INFO";
    }
}
