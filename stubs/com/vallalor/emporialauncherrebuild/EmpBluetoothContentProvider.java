/*
 * Stand-in for the Bluetooth button provider of the cover app
 * (com.vallalor.smartcover.EmpBluetoothContentProvider), which the Bluetooth sync service copies
 * from: the table bluetooth_base_info_table(_id, type, name, mac) of EmpBluetoothContract. It is
 * another program; tests register this class under its authority as the device would offer it.
 * A plain SQLite store, one in-memory database per instance.
 */
package com.vallalor.emporialauncherrebuild;

public class EmpBluetoothContentProvider extends LContentProvider {

    private static final String[] TABLES = {"bluetooth_base_info_table"};

    private static final String[] CREATE = {
            "CREATE TABLE bluetooth_base_info_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type INTEGER, name TEXT, mac TEXT)"};

    @Override
    protected String[] tables() {
        return TABLES;
    }

    @Override
    protected String[] createStatements() {
        return CREATE;
    }
}
