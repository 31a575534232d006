/*
 * Collects the string constants shared by the emergency feature: broadcast action names with their
 * extra keys and values, grouped by topic in nested classes, the actions that start the call
 * service and the notification activity, and the permission that guards the app's own broadcasts.
 * Every member is a compile-time constant, so nothing here holds state.
 */
package com.vallalor.emergency.utils;

public class EmergencyConstant {

    /**
     * The signature permission that the receivers of this app's own emergency broadcasts (stop,
     * call end, SMS sent) require of their senders; the app declares and holds it.
     */
    public static final String PERMISSION_EMERGENCY_BROADCAST = "com.vallalor.permission.EMERGENCY_BROADCAST";

    /**
     * Each nested class pairs one or more broadcast actions with the extra keys and values that
     * those Intents carry.
     */
    public static class BROADCAST {

        public static class EMG_ONE_HOUR_NOTIFICATION {
            public static final String ACTION_ONE_HOUR_NOTIFY = "com.vallalor.emergency1hournotify";
            /**
             * The status extra carries START or END for the one-hour notification broadcast.
             */
            public static final String START = "START";
            public static final String END = "END";
            public static final String EXTRA_STATUS = "status";
        }

        public static class EMG_AUTO_ANSWER_CALL {
            public static final String ACTION_AUTO_ANSWER_CALL = "com.vallalor.broadcast.AutoReceiveCall";
            public static final String EXTRA_AUTO_RECEIVE = "autoreceive";
            /**
             * Boolean values for the autoreceive extra.
             */
            public static final boolean AUTO_RECEIVE = true;
            public static final boolean NOT_AUTO_RECEIVE = false;
        }

        public static class EMG_NUMBER_TYPE {
            public static final String ACTION_EMG_TYPE = "com.vallalor.EmgType";
            public static final String EXTRA_FILED_PRIVATE = "IsPrivate";
            public static final String EXTRA_NUMBER = "number";
            /**
             * The IsPrivate extra carries these as the strings "TRUE" and "FALSE", not as a
             * boolean extra.
             */
            public static final String EXTRA_PRIVATE = "TRUE";
            public static final String EXTRA_NOT_PRIVATE = "FALSE";
        }

        public static class EMG_CALL {
            public static final String ACTION_EMG_CALL_ACCEPT = "com.vallalor.EmgCallAccept";
            public static final String ACTION_EMG_CALL_END = "com.vallalor.EmgCallEnd";
        }

        public static class EMG_STOP_SOS {
            public static final String ACTION_STOP_EMG_FOLLOW = "com.vallalor.stopEmgfollow";
            public static final String EXTRA_FILED_SOS_END = "SOS_END";
        }

        public static class EMG_SMS_SEND {
            /**
             * These two action names have no package prefix, unlike the other actions here.
             */
            public static final String ACTION_SMS_SEND = "SMS_SENT_ACTION";
            public static final String ACTION_SMS_DELIVERY = "SMS_DELIVERED_ACTION";
            public static final String EXTRA_PHONE_NUMBER = "number";
        }
    }

    /**
     * Two emergency call service start actions that differ only in package prefix, plus the action
     * that opens the notification activity.
     */
    public static class ACTION {

        public static final String START_EMERGENCY_CALL_SERVICE = "com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup";
        public static final String COVER_START_EMERGENCY_CALL_SERVICE = "com.vallalor.smartcover.emergencycallservice.Emergencycallservice.bringup";

        public static final String START_NOTIFICATION_ACTIVITY = "com.vallalor.emergncyactivity";
    }
}
