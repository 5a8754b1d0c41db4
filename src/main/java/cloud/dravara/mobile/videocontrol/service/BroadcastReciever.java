/*
 * Starts BackgroundService on every broadcast it receives, after logging the intent's requestCode
 * extra, or -1 when that extra is absent. The received intent is not forwarded.
 */
package cloud.dravara.mobile.videocontrol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReciever extends BroadcastReceiver {
    public BroadcastReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Broadcast", "request" + intent.getIntExtra("requestCode", -1));

        Intent startServiceIntent = new Intent(context, BackgroundService.class);
        context.startService(startServiceIntent);
    }
}
