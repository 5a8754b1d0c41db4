package cloud.dravara.mobile.videocontrol.utils.sockets;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;

import cloud.dravara.mobile.videocontrol.utils.codecs.G711UCodec;

/**
 * Sends push-to-talk audio to the cloud server: a TCP connection to cloudIp at the port of the
 * setting videocontrol.audio.port (default 8081), a first line with the cloud id, then G.711
 * u-law bytes. While recording, it takes the buffers queued by the recording thread, scales each
 * sample by volumeRate (clamped to the 16-bit range) and encodes them. When recording turns off it
 * sends what is still queued and closes the connection.
 */
public class CameraSocketThread extends Thread {
    private static final String TAG = "CameraSocketThread";

    private final Queue<short[]> mQueue;
    private final double mVolumeRate;
    private final String mCloudId;
    private final String mCloudIp;
    private final G711UCodec mCodec = new G711UCodec();
    private volatile boolean mRecorded;

    public CameraSocketThread(Queue<short[]> queue, double volumeRate, String cloudId, String cloudIp) {
        super(TAG);
        mQueue = queue;
        mVolumeRate = volumeRate;
        mCloudId = cloudId;
        mCloudIp = cloudIp;
    }

    public void setRecoredState(boolean recorded) {
        mRecorded = recorded;
    }

    @Override
    public void run() {
        Socket socket = null;
        try {
            int port = Integer.parseInt(System.getProperty("videocontrol.audio.port", "8081"));
            socket = new Socket(mCloudIp, port);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write((mCloudId + "\n").getBytes("UTF-8"));
            while (true) {
                boolean recorded = mRecorded;
                short[] data;
                synchronized (mQueue) {
                    data = mQueue.poll();
                }
                if (data != null) {
                    send(out, data);
                } else if (recorded) {
                    out.flush();
                    Thread.sleep(10);
                } else {
                    break;
                }
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Audio send failed", e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Audio send interrupted", e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Audio socket close failed", e);
                }
            }
        }
    }

    private void send(OutputStream out, short[] data) throws IOException {
        short[] scaled = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            double sample = data[i] * mVolumeRate;
            if (sample > Short.MAX_VALUE) sample = Short.MAX_VALUE;
            if (sample < Short.MIN_VALUE) sample = Short.MIN_VALUE;
            scaled[i] = (short) sample;
        }
        byte[] encoded = new byte[scaled.length];
        mCodec.encode(scaled, scaled.length, encoded, 0);
        out.write(encoded);
    }
}
