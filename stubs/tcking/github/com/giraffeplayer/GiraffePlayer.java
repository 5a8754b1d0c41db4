// Stand-in for tcking.github.com.giraffeplayer.GiraffePlayer (a video renderer; not served): a
// plain panel in the screen's video box (@id/app_video_box) that decodes nothing. It shows what it
// was asked to play (URL, speed, quality) or the status text it was given, keeps the state the app
// reads (playing or paused, live or archive, a position that runs with time and speed, shown as
// "position / length" under an archive clip), tells the OnInfoListener (what 4) when an archive
// clip has played through (its length is the sum of the #EXTINF entries of the .m3u8 playlist the
// cloud server handed out; URLs elsewhere are not fetched), and shows the PTZ buttons and the mic.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.utils.db.StreamSettingsModel;

public class GiraffePlayer {

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    /** Told to the OnInfoListener when a clip has played through. */
    private static final int INFO_COMPLETED = 4;
    /** android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN: the playlist could not be read. */
    private static final int ERROR_UNKNOWN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup box;
    private final int boxHeight;
    private final TextView screen;
    private final LinearLayout ptzPanel;
    private final Button micButton;

    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private PlayPause playPauseListener;
    private PtzListener ptzListener;
    private MicListener micListener;
    private int recMode;
    private boolean micActive;

    private String url;
    private float speed = 1.0f;
    private int quality;
    private boolean live;
    private boolean playing;
    private String status;
    /** The position at positionSince (uptime), in ms of the clip. */
    private long position;
    private long positionSince;
    /** The clip's length in ms once its playlist has been read, else -1. */
    private long clipLength = -1;
    /** Counts play() calls, so that a late playlist answer for an earlier URL is dropped. */
    private int playId;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            show();
            if (playing) handler.postDelayed(this, 1000);
        }
    };

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = clipLength;
            positionSince = SystemClock.uptimeMillis();
            playing = false;
            changed();
            if (infoListener != null) infoListener.onInfo(INFO_COMPLETED, 0);
        }
    };

    public GiraffePlayer(Activity activity) {
        box = (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("app_video_box", "id", activity.getPackageName()));
        boxHeight = box.getLayoutParams().height;
        FrameLayout panel = new FrameLayout(activity);
        screen = new TextView(activity);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        panel.addView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ptzPanel = new LinearLayout(activity);
        ptzPanel.setVisibility(View.GONE);
        String[] names = {"up", "down", "left", "right", "zoom in", "zoom out", "stop"};
        String[] labels = {"\u25B2", "\u25BC", "\u25C0", "\u25B6", "+", "\u2212", "\u25A0"};
        for (int i = 0; i < names.length; i++) {
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setContentDescription(names[i]);
            final int action = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptzAction(action);
                }
            });
            ptzPanel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        panel.addView(ptzPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        micButton = new Button(activity);
        micButton.setText("MIC");
        micButton.setContentDescription("mic");
        micButton.setVisibility(View.GONE);
        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (recMode == 0 && micListener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) setMic(true);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) setMic(false);
                }
                return false;
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recMode == 1 && micListener != null) setMic(!micActive);
            }
        });
        panel.addView(micButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        box.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 1920x1080 and up is high quality, 1280x720 and up medium, anything smaller low.
     */
    public static int getQualityFromResolution(int width, int height) {
        if (width >= 1920 && height >= 1080) return StreamSettingsModel.HIGH_Q;
        if (width >= 1280 && height >= 720) return StreamSettingsModel.MEDIUM_Q;
        return StreamSettingsModel.LOW_Q;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public GiraffePlayer setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
        return this;
    }

    /** Nothing is drawn to scale here. */
    public GiraffePlayer setScaleType(String scaleType) {
        return this;
    }

    /** There is no navigation icon here. */
    public GiraffePlayer setShowNavIcon(boolean show) {
        return this;
    }

    /** There is no buffer to shorten here. */
    public void setMinimalDelay() {
    }

    public void setPlayPauseListener(PlayPause listener) {
        playPauseListener = listener;
    }

    public GiraffePlayer live(boolean live) {
        this.live = live;
        return this;
    }

    /**
     * Plays url from its start at speed; an archive clip's length is read from its playlist when
     * the cloud server handed it out (and kept when the same URL is played again).
     */
    public void play(String url, float speed, int quality) {
        boolean again = url != null && url.equals(this.url);
        this.url = url;
        this.speed = speed;
        this.quality = quality;
        status = null;
        position = 0;
        positionSince = SystemClock.uptimeMillis();
        playing = true;
        if (!again) {
            clipLength = -1;
            playId++;
            if (!live && url != null && url.startsWith(IPEYEBasicService.getServerUrl())) readLength(url, playId);
        }
        changed();
        if (playPauseListener != null) playPauseListener.onPlay();
    }

    private void readLength(final String playlist, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(playlist).openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    double seconds = 0;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("#EXTINF:")) {
                            seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                        }
                    }
                    reader.close();
                    length = Math.round(seconds * 1000);
                } catch (Exception e) {
                    length = -1;
                }
                final long result = length;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != playId) return;
                        if (result < 0) {
                            playing = false;
                            changed();
                            if (errorListener != null) errorListener.onError(ERROR_UNKNOWN, 0);
                        } else {
                            clipLength = result;
                            changed();
                        }
                    }
                });
            }
        }).start();
    }

    public void seekTo(int position, boolean showControlPanel) {
        this.position = position;
        positionSince = SystemClock.uptimeMillis();
        changed();
    }

    public void showStatus(String status) {
        this.status = status;
        show();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (url == null) return;
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        playing = false;
        changed();
        if (playPauseListener != null) playPauseListener.onPause();
    }

    /** After the clip has played through, it starts again from its beginning. */
    public void start() {
        if (url == null) return;
        if (clipLength >= 0 && position >= clipLength) position = 0;
        positionSince = SystemClock.uptimeMillis();
        playing = true;
        changed();
        if (playPauseListener != null) playPauseListener.onPlay();
    }

    public void stop() {
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        playing = false;
        if (micActive) setMic(false);
        changed();
    }

    /** In ms of the clip: it runs with the clock times the speed while playing. */
    public int getCurrentPosition() {
        long now = playing ? position + (long) ((SystemClock.uptimeMillis() - positionSince) * speed) : position;
        return (int) (clipLength >= 0 ? Math.min(now, clipLength) : now);
    }

    /** Landscape gives the video box the whole screen, portrait its own height again. */
    public void onConfigurationChanged(Configuration newConfig) {
        box.getLayoutParams().height = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? ViewGroup.LayoutParams.MATCH_PARENT : boxHeight;
        box.requestLayout();
    }

    public void ptzControlled(boolean enabled, PtzListener listener) {
        ptzListener = listener;
        ptzPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** recMode 0: push (held down = on), 1: hold (a tap turns it on, the next tap off). */
    public void setMicEnabled(boolean enabled, MicListener listener, int recMode) {
        micListener = listener;
        this.recMode = recMode;
        micButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setMic(boolean active) {
        micActive = active;
        micButton.setText(active ? "MIC ON" : "MIC");
        if (micListener == null) return;
        if (active) micListener.onMicActivated();
        else micListener.onMicDeactivated();
    }

    private void ptzAction(int action) {
        if (ptzListener == null) return;
        switch (action) {
            case 0: ptzListener.actionUp(); break;
            case 1: ptzListener.actionDown(); break;
            case 2: ptzListener.actionLeft(); break;
            case 3: ptzListener.actionRight(); break;
            case 4: ptzListener.actionZoomIn(); break;
            case 5: ptzListener.actionZoomOut(); break;
            default: ptzListener.actionStop(); break;
        }
    }

    /** Shows the new state and moves the completion to the clip's end. */
    private void changed() {
        handler.removeCallbacks(completion);
        handler.removeCallbacks(clock);
        if (playing && clipLength >= 0) {
            handler.postDelayed(completion, (long) ((clipLength - getCurrentPosition()) / speed));
        }
        if (playing && !live) handler.postDelayed(clock, 1000);
        show();
    }

    private static String time(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private void show() {
        if (status != null) {
            screen.setText(status);
            return;
        }
        if (url == null) {
            screen.setText("");
            return;
        }
        String[] qualities = {"unknown", "low", "medium", "high", "custom"};
        screen.setText(String.format(Locale.US, "%s\n%s \u00B7 x%s \u00B7 %s quality \u00B7 %s",
                url, live ? "live" : "archive", new DecimalFormat("0.##").format(speed),
                quality >= 0 && quality < qualities.length ? qualities[quality] : "unknown",
                playing ? "playing" : "paused")
                + (live ? "" : "\n" + time(getCurrentPosition()) + (clipLength >= 0 ? " / " + time(clipLength) : "")));
    }
}
