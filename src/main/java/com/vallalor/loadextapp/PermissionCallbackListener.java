/*
 * Single callback, completeVerifyPermissions, passed into ExtAppMeta.verifyPermissions.
 */
package com.vallalor.loadextapp;

public interface PermissionCallbackListener {
    void completeVerifyPermissions();
}
