/*
 * Reports whether the device has an active network that is connected, using the Context given at
 * construction.
 */
package cloud.dravara.mobile.videocontrol.utils.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {
    private final Context context;

    public InternetConnectivity(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, read as not connected.
        return info != null && info.isConnected();
    }
}
