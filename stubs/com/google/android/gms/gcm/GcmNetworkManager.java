// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. Keeps the
// scheduled tasks of the process; nothing runs them by time here, so a caller (or test) starts the
// task's service, as the scheduler would at the task's time.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private static GcmNetworkManager instance;

    private final List<Task> tasks = new ArrayList<Task>();

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    public synchronized void schedule(Task task) {
        Task current = find(task.getTag(), task.getServiceName());
        if (current != null) {
            if (!task.isUpdateCurrent()) {
                return;
            }
            tasks.remove(current);
        }
        tasks.add(task);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        tasks.remove(find(tag, service.getName()));
    }

    /** The scheduled task with this tag, or null. */
    public synchronized Task getScheduledTask(String tag) {
        for (Task task : tasks) {
            if (task.getTag().equals(tag)) {
                return task;
            }
        }
        return null;
    }

    private Task find(String tag, String serviceName) {
        for (Task task : tasks) {
            if (task.getTag().equals(tag) && task.getServiceName().equals(serviceName)) {
                return task;
            }
        }
        return null;
    }
}
