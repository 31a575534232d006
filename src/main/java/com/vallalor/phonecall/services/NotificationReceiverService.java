/*
 * Notification listener service that overrides nothing, so it keeps every inherited default
 * callback.
 */
package com.vallalor.phonecall.services;

import android.service.notification.NotificationListenerService;

public class NotificationReceiverService extends NotificationListenerService {
}
