// Stand-in for Google Play services' GCM Network Manager (com.google.android.gms.gcm): play-services-gcm
// is not served here and is a device service. Started (as the scheduler starts it at the task's
// time), it runs onRunTask off the main thread and stops itself when the run returns.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final TaskParams params = new TaskParams();
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRunTask(params);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
