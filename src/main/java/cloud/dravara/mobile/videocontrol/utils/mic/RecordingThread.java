package cloud.dravara.mobile.videocontrol.utils.mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * Reads 16-bit mono PCM at 8000 Hz (the rate G.711 expects) from the microphone on its own
 * thread and hands each buffer to the listener while recording. Every start runs a new thread,
 * so it can be started again after a stop.
 */
public class RecordingThread {
    private static final String TAG = "RecordingThread";
    private static final int SAMPLE_RATE = 8000;

    private final AudioDataReceivedListener mListener;
    // The thread that should be recording now; a thread whose turn has passed ends its loop.
    private volatile Thread mThread;

    public RecordingThread(AudioDataReceivedListener listener) {
        mListener = listener;
    }

    public void startRecording() {
        if (mThread != null) return;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        mThread.start();
    }

    public void stopRecording() {
        mThread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        short[] buffer = new short[bufferSize / 2];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "Audio record can't initialize");
            record.release();
            return;
        }
        record.startRecording();
        while (mThread == Thread.currentThread()) {
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0) {
                mListener.onAudioDataReceived(read == buffer.length ? buffer : Arrays.copyOf(buffer, read));
            }
        }
        record.stop();
        record.release();
    }
}
