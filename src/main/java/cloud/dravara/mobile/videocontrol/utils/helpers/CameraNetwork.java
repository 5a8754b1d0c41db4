/*
 * Holds a Wi-Fi scan result together with a bitmap, so each scanned network can be passed around
 * with its image as one value.
 */
package cloud.dravara.mobile.videocontrol.utils.helpers;

import android.graphics.Bitmap;
import android.net.wifi.ScanResult;

public class CameraNetwork {

    private ScanResult network;
    private Bitmap image;

    public CameraNetwork(ScanResult network, Bitmap image) {
        this.network = network;
        this.image = image;
    }

    public ScanResult getNetwork() {
        return network;
    }

    public void setNetwork(ScanResult network) {
        this.network = network;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
