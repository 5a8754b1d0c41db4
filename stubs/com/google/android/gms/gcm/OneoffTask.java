// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. A task run once between the window's start and end, in seconds from now.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder);
    }

    public static class Builder extends Task.Builder {
        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        @Override
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
