package com.vallalor.autoupdatelib.update;

import android.content.Context;

/**
 * Settings of the automatic update check: where the server's configuration is, how often it is
 * read, and the daily hours ("HH:mm", 24-hour clock) in which it may be read.
 */
public class UpdateModuleConfiguration {

    final Context context;
    final String serverConfigurationUrl;
    final long checkUpdateIntervalTime;
    final long maxCheckUpdateIntervalTime;
    final String startCheckTime;
    final String endCheckTime;

    private UpdateModuleConfiguration(Builder builder) {
        context = builder.context;
        serverConfigurationUrl = builder.serverConfigurationUrl;
        checkUpdateIntervalTime = builder.checkUpdateIntervalTime;
        maxCheckUpdateIntervalTime = builder.maxCheckUpdateIntervalTime;
        startCheckTime = builder.startCheckTime;
        endCheckTime = builder.endCheckTime;
    }

    public static class Builder {
        private Context context;
        private String serverConfigurationUrl;
        private long checkUpdateIntervalTime;
        private long maxCheckUpdateIntervalTime;
        private String startCheckTime = "00:00";
        private String endCheckTime = "24:00";

        /**
         * The context shows the dialogs, so it should be the activity that starts the check.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setServerConfigurationUrl(String serverConfigurationUrl) {
            this.serverConfigurationUrl = serverConfigurationUrl;
            return this;
        }

        /**
         * Least time between two checks inside the check hours.
         */
        public Builder setCheckUpdateIntervalTime(long checkUpdateIntervalTime) {
            this.checkUpdateIntervalTime = checkUpdateIntervalTime;
            return this;
        }

        /**
         * Once this much time has passed since the last check, the next one runs at any hour.
         */
        public Builder setMaxCheckUpdateIntervalTime(long maxCheckUpdateIntervalTime) {
            this.maxCheckUpdateIntervalTime = maxCheckUpdateIntervalTime;
            return this;
        }

        public Builder setStartCheckTime(String startCheckTime) {
            this.startCheckTime = startCheckTime;
            return this;
        }

        public Builder setEndCheckTime(String endCheckTime) {
            this.endCheckTime = endCheckTime;
            return this;
        }

        public UpdateModuleConfiguration build() {
            return new UpdateModuleConfiguration(this);
        }
    }
}
