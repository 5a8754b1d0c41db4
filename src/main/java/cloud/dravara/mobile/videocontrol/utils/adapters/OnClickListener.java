/*
 * Receives a row's adapter position when it is tapped or long-pressed.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

public interface OnClickListener {
    void onClick(int position);
    void onLongClick(int position);
}
