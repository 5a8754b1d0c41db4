package cloud.dravara.mobile.videocontrol.utils.mic;

/**
 * Receives each buffer of 16-bit mono PCM that RecordingThread reads. It is called on the
 * recording thread.
 */
public interface AudioDataReceivedListener {
    void onAudioDataReceived(short[] data);
}
