/*
 * An immutable value that PreferencesController loads and saves field for field; no range is
 * checked, so whatever ints and float are given are kept.
 */
package cloud.dravara.mobile.videocontrol.utils.pref;

/** Stream type (0 RTMP, 1 HLS), mic volume factor and talk mode (0 push, 1 hold). */
public class CameraSettings {
    private final int stream_type;
    private final float mic_volume;
    private final int rec_mode;

    public CameraSettings(int streamType, float micVolume, int recMode) {
        this.stream_type = streamType;
        this.mic_volume = micVolume;
        this.rec_mode = recMode;
    }

    public int getStream_type() {
        return stream_type;
    }

    public float getMic_volume() {
        return mic_volume;
    }

    public int getRec_mode() {
        return rec_mode;
    }
}
