package cloud.dravara.mobile.videocontrol.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cloud.dravara.mobile.videocontrol.api.pojo.Alert;
import cloud.dravara.mobile.videocontrol.api.pojo.AlertList;

/**
 * The camera screen's time scale. The play line stands in the middle; around it the time of day
 * is drawn over setScaleResolution seconds (ticks, with HH:mm labels on the major ones), the alert
 * spans from setAlertsData above them (the one from setCurrentAlertIndex highlighted), the time
 * still to come shaded, the playback speed ("x1") top left and "LIVE" or "ARCHIVE" top right. The
 * line starts at setStartTime and runs with the clock times the playback speed while playback is
 * enabled and not paused.
 * <p>
 * Gestures, told to the ITimeSeekerListener (times of day are seconds since the local midnight):
 * dragging the scale and letting go gives onTimeTick("HH:mm:ss", time of day at the line); a long
 * press gives onLongPress(scale in seconds); a tap on an alert span gives onAlertSelect(index); a
 * tap on the speed gives onPlaybackSpeedClick(speed); a tap anywhere else gives
 * onRangeSelected(start, end, length) of the tick interval under it. playNextAlert() selects the
 * next alert and calls onAlertSelect for it when auto-play is on.
 */
public class TimeRuler extends View {

    /** Major tick intervals in seconds; the smallest that gives at most eight ticks is used. */
    private static final int[] TICKS = {60, 120, 300, 600, 900, 1800, 3600};

    private ITimeSeekerListener listener;
    private int scaleResolution = 3600;
    /** The line's time (epoch ms) at lineSince (uptime ms). */
    private long lineTime = System.currentTimeMillis();
    private long lineSince = SystemClock.uptimeMillis();
    private boolean pause;
    private boolean live = true;
    private boolean playbackEnable;
    private float playbackSpeed = 1.0f;
    private AlertList alerts;
    private int currentAlert = -1;
    private boolean autoPlay;
    /** How far the scale has been dragged to the right, in px (to the right is back in time). */
    private float dragOffset;
    private boolean dragging;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF speedBounds = new RectF();
    private final GestureDetector detector;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public TimeRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                dragOffset -= distanceX;
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.onLongPress(scaleResolution);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnTimeSeekerListener(ITimeSeekerListener listener) {
        this.listener = listener;
    }

    /** The seconds shown across the whole width. */
    public void setScaleResolution(int seconds) {
        scaleResolution = seconds;
        invalidate();
    }

    public void setStartTime(long millis) {
        lineTime = millis;
        lineSince = SystemClock.uptimeMillis();
        invalidate();
    }

    public void setLive(boolean live) {
        this.live = live;
        invalidate();
    }

    public void setPause(boolean pause) {
        anchor();
        this.pause = pause;
        invalidate();
    }

    public void setPlaybackSpeed(float speed) {
        anchor();
        playbackSpeed = speed;
        invalidate();
    }

    public void setPlaybackEnable(boolean enable) {
        anchor();
        playbackEnable = enable;
        invalidate();
    }

    public void setAlertsData(AlertList alerts) {
        this.alerts = alerts;
        currentAlert = -1;
        invalidate();
    }

    public void clearAlertsData() {
        setAlertsData(null);
    }

    public void setCurrentAlertIndex(int index) {
        currentAlert = index;
        invalidate();
    }

    public void enableAlertsAutoPlay(boolean enable) {
        autoPlay = enable;
    }

    public void playNextAlert() {
        if (!autoPlay || alerts == null || currentAlert + 1 >= alerts.getAlerts().size()) return;
        currentAlert++;
        invalidate();
        if (listener != null) listener.onAlertSelect(currentAlert);
    }

    public void onDestroy() {
        removeCallbacks(redraw);
        listener = null;
    }

    /** The line's time now, in epoch ms. */
    private long lineTime() {
        if (!playbackEnable || pause) return lineTime;
        return lineTime + (long) ((SystemClock.uptimeMillis() - lineSince) * playbackSpeed);
    }

    /** Restarts the running time from now, before the way it runs changes. */
    private void anchor() {
        lineTime = lineTime();
        lineSince = SystemClock.uptimeMillis();
    }

    private float pxPerSecond() {
        return getWidth() / (float) scaleResolution;
    }

    /** The time at the line as shown, the drag included. */
    private long shownTime() {
        return lineTime() - (long) (dragOffset / pxPerSecond() * 1000);
    }

    private static long localSeconds(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 1000;
    }

    private static int secondOfDay(long localSeconds) {
        return (int) (((localSeconds % 86400) + 86400) % 86400);
    }

    private int tickInterval() {
        for (int tick : TICKS) {
            if (tick * 8 >= scaleResolution) return tick;
        }
        return TICKS[TICKS.length - 1];
    }

    private String speedText() {
        return "x" + new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(playbackSpeed);
    }

    /** The speed label's touch area, top left above the alerts. */
    private RectF speedBounds() {
        paint.setTextSize(13 * density);
        speedBounds.set(0, 0, Math.max(16 * density + paint.measureText(speedText()), 48 * density), alertTop());
        return speedBounds;
    }

    private float alertTop() {
        return getHeight() * 0.25f;
    }

    private float alertBottom() {
        return getHeight() * 0.42f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            long chosen = shownTime();
            dragOffset = 0;
            if (action == MotionEvent.ACTION_UP) {
                lineTime = chosen;
                lineSince = SystemClock.uptimeMillis();
                if (listener != null) {
                    listener.onTimeTick(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(chosen)), secondOfDay(localSeconds(chosen)));
                }
            }
            invalidate();
        }
        return true;
    }

    private void tap(float x, float y) {
        if (listener == null) return;
        if (speedBounds().contains(x, y)) {
            listener.onPlaybackSpeedClick(playbackSpeed);
            return;
        }
        float center = getWidth() / 2f;
        long time = shownTime() + (long) ((x - center) / pxPerSecond() * 1000);
        if (alerts != null && y >= alertTop() - 8 * density && y <= alertBottom() + 8 * density) {
            long slack = (long) (4 * density / pxPerSecond() * 1000);
            List<Alert> list = alerts.getAlerts();
            for (int i = 0; i < list.size(); i++) {
                if (time >= list.get(i).getStart_time() - slack && time <= list.get(i).getEnd_time() + slack) {
                    currentAlert = i;
                    invalidate();
                    listener.onAlertSelect(i);
                    return;
                }
            }
        }
        int tick = tickInterval();
        int day = secondOfDay(localSeconds(time));
        int start = day - day % tick;
        listener.onRangeSelected(start, start + tick, tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float center = w / 2f;
        float pxPerSecond = pxPerSecond();
        long shown = shownTime();
        canvas.drawColor(0xFF303030);

        // the time still to come
        float nowX = center + (System.currentTimeMillis() - shown) / 1000f * pxPerSecond;
        if (nowX < w) {
            paint.setColor(0xFF1A1A1A);
            canvas.drawRect(Math.max(nowX, 0), 0, w, h, paint);
        }

        if (alerts != null) {
            List<Alert> list = alerts.getAlerts();
            for (int i = 0; i < list.size(); i++) {
                float x1 = center + (list.get(i).getStart_time() - shown) / 1000f * pxPerSecond;
                float x2 = Math.max(center + (list.get(i).getEnd_time() - shown) / 1000f * pxPerSecond, x1 + 2 * density);
                paint.setColor(i == currentAlert ? 0xFFFFC107 : 0xFFE53935);
                canvas.drawRect(x1, alertTop(), x2, alertBottom(), paint);
            }
        }

        // ticks: majors every tickInterval seconds with their time of day, minors half way
        int tick = tickInterval();
        int minor = tick / 2;
        double centerSeconds = (shown + TimeZone.getDefault().getOffset(shown)) / 1000.0;
        long first = (long) Math.floor((centerSeconds - center / pxPerSecond) / minor) * minor;
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        for (long s = first; s <= centerSeconds + center / pxPerSecond; s += minor) {
            float x = center + (float) ((s - centerSeconds) * pxPerSecond);
            boolean major = secondOfDay(s) % tick == 0;
            paint.setColor(0xFFBDBDBD);
            canvas.drawLine(x, h * (major ? 0.68f : 0.84f), x, h, paint);
            if (major) {
                int day = secondOfDay(s);
                canvas.drawText(String.format(Locale.US, "%02d:%02d", day / 3600, day / 60 % 60), x, h * 0.6f, paint);
            }
        }

        // the play line and its time
        paint.setColor(0xFFFF5252);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(center, 0, center, h, paint);
        paint.setTextSize(13 * density);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(shown)), center, h * 0.18f, paint);

        // the speed, which is also its own button
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(speedText(), 8 * density, h * 0.18f, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(live ? 0xFFF44336 : 0xFFFFFFFF);
        canvas.drawText(live ? "LIVE" : "ARCHIVE", w - 8 * density, h * 0.18f, paint);

        removeCallbacks(redraw);
        if (playbackEnable && !pause) postDelayed(redraw, 1000);
    }
}
