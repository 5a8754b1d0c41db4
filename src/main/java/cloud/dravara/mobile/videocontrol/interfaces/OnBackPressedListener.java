/*
 * Single callback for reacting to a back-button press.
 */
package cloud.dravara.mobile.videocontrol.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
