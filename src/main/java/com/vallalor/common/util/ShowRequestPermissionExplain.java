package com.vallalor.common.util;

/**
 * Shows an explanation before requesting permissions.
 */

public interface ShowRequestPermissionExplain {

    /**
     * permissions may be empty, because it is a varargs parameter.
     */
    boolean showRequestPermissionExplain(int callback, String... permissions);
    
}
