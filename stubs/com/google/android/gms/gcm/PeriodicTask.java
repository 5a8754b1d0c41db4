// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. A task run every period seconds (within flex seconds before its time).
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private PeriodicTask(Builder builder) {
        super(builder);
    }

    public static class Builder extends Task.Builder {
        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setPeriod(long period) {
            return this;
        }

        public Builder setFlex(long flex) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
