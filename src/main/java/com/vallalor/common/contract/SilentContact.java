/*
 * Holds shared string keys plus a default long for silent settings; SILENT_TILL and SILENT_XML
 * carry the same string.
 */
package com.vallalor.common.contract;

public final class SilentContact {

    public static final String SILENT_TILL = "SilentTill";
    public static final String SILENT_ON = "silentOn";
    public static final String SILENT_TILL_FOREVER = "silentTillForever";
    public static final String SILENT_XML = "SilentTill";
    public static final long SILENT_TILL_DEFAULT = 1398061805;
}
