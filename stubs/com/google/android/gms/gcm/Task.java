// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. A task as the app builds it: its tag and service (its run conditions are not kept: nothing runs tasks by time here).
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    private final String tag;
    private final String serviceName;
    private final boolean updateCurrent;

    Task(Builder builder) {
        tag = builder.tag;
        serviceName = builder.serviceName;
        updateCurrent = builder.updateCurrent;
    }

    public String getTag() {
        return tag;
    }

    public String getServiceName() {
        return serviceName;
    }

    boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public abstract static class Builder {
        String tag;
        String serviceName;
        boolean updateCurrent;

        public abstract Task build();
    }
}
