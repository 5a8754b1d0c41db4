/*
 * Receives archive choices for a camera: a calendar date, a clip position, or event-based
 * streaming.
 */
package cloud.dravara.mobile.videocontrol.interfaces;

import java.util.Calendar;

public interface OnArchiveDateListener {
    void onArchiveSet(Calendar calendar, int cameraID);
    void onArchiveClipSet(long pos, int cameraID);
    void setStreamType(boolean byEvents);
}
