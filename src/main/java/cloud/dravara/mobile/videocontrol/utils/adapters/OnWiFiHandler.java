/*
 * Single callback signalling that a password has been entered.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

public interface OnWiFiHandler {
    void onPasswordEntered();
}
