/*
 * Plays one camera passed in the intent, either live or from the archive, with a time ruler for
 * seeking, a list of motion alerts, PTZ commands and push-to-talk audio sent to the camera.
 * onCreate builds the views and starts asynchronous requests. Stream URLs come back through the
 * handler, which calls setupPlayer once the camera's characteristics are known. setupPlayer in
 * turn starts the cloud-id lookup that decides in micInit whether the mic is offered. isLive,
 * playbackSpeed, currentURL, currentTimestamp, currentDuration and archiveCalendar are set by the
 * ruler, alert, picker and speed callbacks and read by setupPlayer.
 */
package cloud.dravara.mobile.videocontrol;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.Alert;
import cloud.dravara.mobile.videocontrol.api.pojo.AlertList;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.sys.CameraCharacteristics;
import cloud.dravara.mobile.videocontrol.custom.ITimeSeekerListener;
import cloud.dravara.mobile.videocontrol.custom.TimeRuler;
import cloud.dravara.mobile.videocontrol.utils.adapters.AlertListAdapter;
import cloud.dravara.mobile.videocontrol.utils.adapters.OnClickListener;
import cloud.dravara.mobile.videocontrol.utils.db.AlertDB;
import cloud.dravara.mobile.videocontrol.utils.db.PushModel;
import cloud.dravara.mobile.videocontrol.utils.decorators.VerticalSpaceItemDecoration;
import cloud.dravara.mobile.videocontrol.utils.helpers.InternetConnectivity;
import cloud.dravara.mobile.videocontrol.utils.mic.AudioDataReceivedListener;
import cloud.dravara.mobile.videocontrol.utils.mic.RecordingThread;
import cloud.dravara.mobile.videocontrol.utils.pref.CameraSettings;
import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;
import cloud.dravara.mobile.videocontrol.utils.sockets.CameraSocketThread;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.minibugdev.drawablebadge.BadgePosition;
import com.minibugdev.drawablebadge.DrawableBadge;
import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tcking.github.com.giraffeplayer.GiraffePlayer;
import tcking.github.com.giraffeplayer.MicListener;
import tcking.github.com.giraffeplayer.PlayPause;
import tcking.github.com.giraffeplayer.PtzListener;

/**
 * The picker callbacks chain: onDateSet opens the first time picker, and onTimeSet runs twice,
 * first for the start and then for the end of an archive range.
 */
public class CameraView extends AppCompatActivity implements BottomSheetTimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Message codes for handler: GET_URL carries a stream URL in obj, and GET_SYS_INFO has no
     * payload and follows a successful characteristics reply.
     */
    private static final int GET_URL = 1;
    private static final int GET_SYS_INFO = 2;


    /**
     * Read from the intent with -1 as the default; the value 1 hides the push switch and the
     * add-to-map item and keeps the calendar visible whatever the balance.
     */
    private Integer id;
    private Integer sub_id;
    /**
     * Balance from the intent, 0 if absent; a balance of 0 or less hides the calendar item unless
     * id is 1.
     */
    private Double balance;
    private CameraInfo camera;
    private CameraCharacteristics characteristics;
    private ImageButton playBtn;
    private ImageButton liveBtn;
    private TimeRuler timeRuler;
    private RelativeLayout mControlLayout;
    private TextView lastHour;
    private AlertListAdapter alertsAdapter;
    private AlertList alerts;
    private MenuItem alertsMenuItem;
    private MaterialDialog alertDialog;
    /**
     * Local-time base for archive requests: the pickers set its date and time, the ruler
     * overwrites only hour, minute and second, and getCameraLiveUrl resets it to now.
     */
    private Calendar archiveCalendar = Calendar.getInstance();
    private GiraffePlayer player = null;
    /**
     * True until getArchive clears it, and getCameraLiveUrl sets it back. It picks the player's
     * error text, forces rate 1.0 in setupPlayer and decides whether the ruler starts at now or at
     * archiveCalendar.
     */
    private boolean isLive = true;
    /**
     * Below 10 the value is the player's own rate; 10 or more means a server-side rewind stream at
     * that whole-number speed, which the player plays at 1.0.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Last plain (non-rewind) stream URL, which changeSpeed replays; it is null while a return to
     * live waits for its URL.
     */
    private String currentURL;
    private String serverIP;
    /**
     * Length in seconds of the current archive window; with currentTimestamp, its start in epoch
     * milliseconds, it lets getHWRewURL rebuild the same window at a rewind speed.
     */
    private int currentDuration;
    private long currentTimestamp;
    /**
     * Playback position saved by changeSpeed before a normal-rate restart. setupPlayer seeks to it
     * and adds it to the archive start in milliseconds for the ruler. getArchive, and leaving a
     * rewind speed, reset it to 0.
     */
    private int onPlaybackChangePosition = 0;
    private ViewGroup viewGroup;
    /**
     * Keeps the play button icon matching pauses and starts that the player reports itself, not
     * only those made with the button.
     */
    private PlayPause playPauseListner = new PlayPause() {
        @Override
        public void onPause() {
            if (playBtn != null) {
                playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_play_arrow_white_36dp));
            }
        }

        @Override
        public void onPlay() {
            if (playBtn != null) {
                playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_pause_white_36dp));
            }
        }
    };

    /**
     * Seconds between the start and end times chosen in the two time pickers.
     */
    private long archiveLength;

    /**
     * Network replies are funnelled through this handler so player setup runs on the thread that
     * created the activity. A URL is played at once only when characteristics are known, because
     * getStreamQuality needs the resolution. Otherwise the characteristics are fetched first, and
     * GET_SYS_INFO plays the URL stored here, so currentURL must be set before that message is
     * handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case GET_URL:
                    currentURL = (String) message.obj;
                    if (characteristics != null) {
                        setupPlayer(currentURL, playbackSpeed);
                    }else {
                        getCameraCharacteristics(camera.getDevcode());
                    }
                    break;
                case GET_SYS_INFO:
                    // This plays whatever currentURL holds when the characteristics arrive, and
                    // nothing while a return to live still waits for its URL. If loading them
                    // fails, this message is never sent and the waiting URL is not played.
                    if (currentURL != null) setupPlayer(currentURL, playbackSpeed);
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Taps in the alerts dialog play that alert; long presses are ignored.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(int position) {
            playSelectedAlert(position);
        }

        @Override
        public void onLongClick(int position) {

        }
    };

    /**
     * Starts archive playback of the alert at position, closing the alerts dialog and marking the
     * alert in the ruler and the list. The alert is looked up only when an alert list exists; with
     * none, only the selection marks change.
     */
    private void playSelectedAlert(int position) {
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if (timeRuler != null )timeRuler.setCurrentAlertIndex(position);
        Alert alert = null;
        if (alerts != null) {
            alert = alertsAdapter.getAlert(position);
            alertsAdapter.selectedItem(position);
            alertsAdapter.notifyDataSetChanged();
        }
        if (alert != null){
            // Start and end are epoch milliseconds, and currentTimestamp and currentDuration keep
            // the window so a later speed change can rebuild it. Example: start 1,000,000 and end
            // 1,030,000 give a 30-second window.
            archiveCalendar.setTimeInMillis(alert.getStart_time());
            currentTimestamp = alert.getStart_time();
            currentDuration = (int)(alert.getEnd_time()- alert.getStart_time())/1000;
            // Normal rates ask the server for an archive URL. Rewind speeds build the rewind URL
            // directly and, until serverIP is known, fall back to a 1.0 archive request.
            if (playbackSpeed < 10.0f) {
                getArchive(alert.getDevcode(), alert.getStart_time(), (int) (alert.getEnd_time() - alert.getStart_time()) / 1000);
            }else {
                String hwrewURL = getHWRewURL((int) playbackSpeed, alert.getStart_time(), (int) (alert.getEnd_time() - alert.getStart_time()) / 1000);
                if (hwrewURL != null){
                    setupPlayer(hwrewURL, playbackSpeed);
                }else {
                    // Only playbackSpeed returns to 1.0 here; the ruler keeps the speed it was
                    // given.
                    playbackSpeed = 1.0f;
                    getArchive(alert.getDevcode(), alert.getStart_time(), (int) (alert.getEnd_time() - alert.getStart_time()) / 1000);
                }
            }
        }
    }

    /**
     * Set by micInit from the cloud id. While true, getUrl always asks for RTMP, and the settings
     * dialog shows mic and recording options instead of the stream choice.
     */
    private boolean isMicSupported = false;
    /**
     * Whether the player was playing when the activity paused; onResume restarts it only then.
     */
    private boolean isPlayingBeforePause = false;

    //region MicParams

    private RecordingThread mRecordingThread;
    /**
     * Cloud id and cloud server address from getServerInfo; micInit checks the id's form, and both
     * are handed to each new CameraSocketThread.
     */
    private String mCloudId;
    private String mCloudIp;
    /**
     * Created afresh by every startAudioRecordingSafe; stopAudioSafe stops recording only when
     * this and the recorder both exist.
     */
    private CameraSocketThread mCameraThread;
    /**
     * Sample buffers pass through this queue from mAudioListener to the socket thread; the
     * listener adds under a lock on the queue itself.
     */
    private Queue<short[]> mQueue = new LinkedList<>();
    /**
     * True from mic activation until stopAudioSafe.
     */
    private boolean isRecorded;
    //endregion

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);

        // The first child of the content view anchors every no-connection Snackbar.
        viewGroup = ((ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));

        // The adapter starts with no alerts and is filled by parseAlertsMap; the same instance
        // backs every alerts dialog.
        alertsAdapter = new AlertListAdapter(null, listener);

        // The camera extra is required, because viewInit and each request below dereference it.
        camera = getIntent().getParcelableExtra("camera_object");
        id = getIntent().getIntExtra("user_id", -1);
        sub_id = getIntent().getIntExtra("sub_id", -1);
        balance = getIntent().getDoubleExtra("balance", 0);

        // Views must exist before the requests go out, because their replies update timeRuler,
        // playBtn and the alert badge.
        viewInit();


        // Three independent requests. characteristics is still null, so the URL reply first
        // fetches characteristics and plays only when GET_SYS_INFO arrives. isMicSupported is
        // still false, so getUrl follows the stream setting unless the camera has PTZ.
        getServerIP();

        getAlertLive();
        getUrl(camera.getDevcode());
    }

    /**
     * Requested once per activity. Until it answers, getHWRewURL returns null and rewind speeds
     * fall back to normal archive playback at 1.0.
     */
    private void getServerIP() {
        BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);

        Call<String> getServerIP = api.getServerIP(camera.getDevcode());

        getServerIP.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful status is treated like a failure; this is the only place
                // serverIP is set.
                if (response.isSuccessful()) {
                    serverIP = response.body();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void getCameraCharacteristics(String devcode) {
        BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);

        Call<CameraCharacteristics> getCharasteristics = api.getCameraSysInfo(devcode);

        getCharasteristics.enqueue(new Callback<CameraCharacteristics>() {
            @Override
            public void onResponse(Call<CameraCharacteristics> call, Response<CameraCharacteristics> response) {
                if (response.isSuccessful()){
                    characteristics = response.body();
                   // A successful reply with an empty body leaves characteristics null:
                   // getStreamQuality then returns 0, and the next GET_URL fetches them again.
                   handler.sendEmptyMessage(GET_SYS_INFO);
                }
            }

            @Override
            public void onFailure(Call<CameraCharacteristics> call, Throwable t) {

            }
        });
    }

    private void viewInit() {
        // The toolbar's up arrow reaches onOptionsItemSelected, which goes through onBackPressed.
        Toolbar toolbar = findViewById(R.id.camera_view_toolbar);
        toolbar.setTitle(camera.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hidden together with the ruler in landscape by onConfigurationChanged.
        mControlLayout = findViewById(R.id.controls_container);

        playBtn= findViewById(R.id.camera_view_play_btn);
        // Toggles the player and keeps the icon and the ruler's pause state in step; before any
        // player exists a tap does nothing.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_play_arrow_white_36dp));
                        if (timeRuler != null) timeRuler.setPause(true);
                    }else {
                        player.start();
                        playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_pause_white_36dp));
                        if (timeRuler != null) timeRuler.setPause(false);
                    }
                }
            }
        });

        liveBtn = (ImageButton) findViewById(R.id.camera_view_live_btn);
        // Always returns to the live stream, dropping alerts, speed and archive time.
        liveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCameraLiveUrl();
            }
        });

        timeRuler = (TimeRuler) findViewById(R.id.camera_view_timeseek);

        // Each chosen range or time point becomes an archive request, or a switch to live when it
        // lies in the future.
        timeRuler.setOnTimeSeekerListener(new ITimeSeekerListener() {
            @Override
            public void onLongPress(int scaleResolution) {
                // scaleResolution is in seconds, and its whole minutes preselect the current
                // scale: 1800 becomes 30 and list position 4.
                int minutes = scaleResolution / 60;
                new MaterialDialog.Builder(CameraView.this)
                        .title(R.string.scale_title)
                        .theme(Theme.DARK)
                        .items(R.array.scale_list)
                        .itemsCallbackSingleChoice(getScalePositionInList(minutes), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Positions follow the order getScalePositionInList assumes: 10,
                                // 15, 20, 25, 30, 45 and 60 minutes, stored in seconds.
                                switch (which){
                                    case 0:
                                        timeRuler.setScaleResolution(600);
                                        break;
                                    case 1:
                                        timeRuler.setScaleResolution(900);
                                        break;
                                    case 2:
                                        timeRuler.setScaleResolution(1200);
                                        break;
                                    case 3:
                                        timeRuler.setScaleResolution(1500);
                                        break;
                                    case 4:
                                        timeRuler.setScaleResolution(1800);
                                        break;
                                    case 5:
                                        timeRuler.setScaleResolution(2700);
                                        break;
                                    case 6:
                                        timeRuler.setScaleResolution(3600);
                                        break;
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.camera_settings_apply)
                        .show();
            }

            @Override
            public void onRangeSelected(int timeStart, int timeEnd, int duration) {
                if (archiveCalendar != null) {
                    Log.e("onRangeSelected", String.format(Locale.getDefault(), "timeS: %d, timeE: %d, duration: %d", timeStart, timeEnd, duration));

                    // timeStart is read as seconds into a day in GMT, and only its hour, minute
                    // and second are copied, so archiveCalendar keeps its date and local zone.
                    // Example: 37815 gives 10:30:15 on the calendar's current date.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
                    // The product is int arithmetic; it fits for any time of day, whose largest
                    // value gives 86,399,000.
                    calendar.setTimeInMillis(timeStart * 1000);
                    archiveCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    archiveCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    archiveCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

                    // A time still in the future has no recording yet, so the view switches to
                    // live instead.
                    if (System.currentTimeMillis() > archiveCalendar.getTimeInMillis()) {
                        currentTimestamp = archiveCalendar.getTimeInMillis();
                        currentDuration = duration;
                        getArchive(camera.getDevcode(), archiveCalendar.getTimeInMillis(), duration);
                    } else {
                        getCameraLiveUrl();
                    }
                } else {
                    Log.e("onTimeTick", "archiveCalendar null");
                }
            }

            @Override
            public void onAlertSelect(int position) {
                playSelectedAlert(position);
            }

            @Override
            public void onPlaybackSpeedClick(float currentSpeed) {
                showPlaybackSpeedDialog(currentSpeed);
            }

            @Override
            public void onTimeTick(String time, int timestamp) {
                // Same mapping as onRangeSelected, but the request always covers one hour from the
                // tick.
                if (archiveCalendar != null) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
                    calendar.setTimeInMillis(timestamp * 1000);
                    archiveCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    archiveCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    archiveCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

                    if (System.currentTimeMillis() > archiveCalendar.getTimeInMillis()) {
                        currentTimestamp = archiveCalendar.getTimeInMillis();
                        currentDuration = 3600;
                        getArchive(camera.getDevcode(), archiveCalendar.getTimeInMillis(), 3600);
                    } else {
                        getCameraLiveUrl();
                    }
                } else {
                    Log.e("onTimeTick", "archiveCalendar null");
                }
            }
        });
    }

    private int getScalePositionInList(int minutes) {
        // Example: 45 minutes gives 5; any value not listed gives 6, the same as 60.
        return minutes == 10 ? 0 : minutes == 15 ? 1 : minutes == 20 ? 2 :
                minutes == 25 ? 3 : minutes == 30 ? 4 : minutes == 45 ? 5 : 6;
    }

    /**
     * Looks the speed up in playback_speed_float_array and returns its index, or -1 when nothing
     * matches.
     */
    private int getSpeedPositionInList(float speed){
        int currentSpeedIndex = -1;
        String[] speeds = getResources().getStringArray(R.array.playback_speed_float_array);
        for (int i = 0; i < speeds.length; i++) {
            // Exact float equality: a speed matches only if its text here parses to the very same
            // float.
            if (Float.valueOf(speeds[i]) == speed){
                currentSpeedIndex = i;
                break;
            }
        }
        return currentSpeedIndex;
    }

    /**
     * The index comes from the general speed list and preselects in whichever list is shown.
     */
    private void showPlaybackSpeedDialog(float currentSpeed) {
        int currentSpeedIndex = getSpeedPositionInList(currentSpeed);
        // qualities 2 and 3 use the server-side (hardware) rewind speed list
        boolean isHW = getStreamQuality(characteristics) == 2
                || getStreamQuality(characteristics) == 3;
        // The software-rate list is used when the quality is neither 2 nor 3, including unknown
        // characteristics, which give 0.
        if (!isHW){
            new MaterialDialog.Builder(CameraView.this)
                    .title(R.string.playback_title)
                    .items(R.array.playback_speed_sw_string_array)
                    .itemsCallbackSingleChoice(currentSpeedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // A negative index means no choice, and the speed then stays as it is.
                            if (which >= 0) {
                                // The float array is parallel to the label array, so the same
                                // index gives the numeric speed; the ruler is updated before
                                // changeSpeed, which may reset it.
                                String[] speeds = getResources().getStringArray(R.array.playback_speed_sw_float_array);
                                timeRuler.setPlaybackSpeed(Float.parseFloat(speeds[which]));
                                changeSpeed(Float.parseFloat(speeds[which]));
                            }
                            return true;
                        }
                    })
                    .positiveText(R.string.camera_settings_apply)
                    .show();
        }else {
            new MaterialDialog.Builder(CameraView.this)
                    .title(R.string.playback_title)
                    .items(R.array.playback_speed_hw_string_array)
                    .itemsCallbackSingleChoice(currentSpeedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which >= 0) {
                                String[] speeds = getResources().getStringArray(R.array.playback_speed_hw_float_array);
                                timeRuler.setPlaybackSpeed(Float.parseFloat(speeds[which]));
                                changeSpeed(Float.parseFloat(speeds[which]));
                            }
                            return true;
                        }
                    })
                    .positiveText(R.string.camera_settings_apply)
                    .show();
        }
    }

    /**
     * Restarts playback at a new speed; lastSpeed is handed to setupPlayer so it can tell a switch
     * out of rewind.
     */
    private void changeSpeed(float speed) {
        float lastSpeed = playbackSpeed;
        // Until serverIP is known there is no rewind URL, so the plain stream plays at 1.0, as for
        // an alert.
        if (speed >= 10.0f && serverIP == null) {
            speed = 1.0f;
            timeRuler.setPlaybackSpeed(speed);
        }
        playbackSpeed = speed;
        if (playbackSpeed < 10.0f) {
            // For a normal rate the current position is kept so the restart resumes there.
            // Example: moving from 1.0 to 2.0 at 5000 replays currentURL, seeks to 5000 and plays
            // at 2.0.
            onPlaybackChangePosition = player.getCurrentPosition();
        }
        // Without a URL yet nothing restarts; playbackSpeed still changes and applies to the next
        // setup.
        if (currentURL != null){
            if (playbackSpeed < 10.0f) {
                setupPlayer(currentURL, lastSpeed);
            }else {
                // Going from 1.0 to 16 plays a rewind URL for the saved window while currentURL
                // stays the plain stream. Returning below 10 replays it from 0, because lastSpeed
                // is then 16.
                setupPlayer(getHWRewURL((int) speed, currentTimestamp, currentDuration), lastSpeed);
            }
        }
    }

    /**
     * Goes back to live from any mode: alerts, ruler marks and speed are cleared, and the calendar
     * is reset to now before the new requests go out.
     */
    private void getCameraLiveUrl() {
        alerts = null;
        timeRuler.clearAlertsData();
        timeRuler.setPlaybackSpeed(1.0f);
        playbackSpeed = 1.0f;
        archiveCalendar = Calendar.getInstance();
        // Cleared so a GET_SYS_INFO reply does not replay the archive URL before the live one
        // arrives.
        currentURL = null;
        // characteristics keeps its old value meanwhile, so when the URL answers first it plays at
        // once and the later GET_SYS_INFO plays the same URL again.
        getCameraCharacteristics(camera.getDevcode());
        getAlertLive();
        getUrl(camera.getDevcode());
        isLive = true;
        playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_pause_white_36dp));
    }

    /**
     * The mic is offered only when the cloud id is a UUID followed by "/" and one digit, e.g.
     * xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx/1 in hex. This runs after every cloud-id lookup, so
     * isMicSupported can change while the activity is alive. getServerInfo is only started from
     * setupPlayer, and a reply that lands after onDestroy has dropped the player enables nothing.
     */
    private void micInit() {
        Pattern pattern = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}/[0-9]");
        Matcher matcher = pattern.matcher(mCloudId);

        // matches() needs the whole id to fit the pattern, so any extra text turns the mic off.
        if (matcher.matches()) isMicSupported = true;
        else isMicSupported = false;

        if (isMicSupported && player != null) {
            // Kept across stream changes, so the one that is recording is the one stopAudioSafe stops.
            if (mRecordingThread == null) mRecordingThread = new RecordingThread(mAudioListener);
            // The recording mode from settings (0 push, 1 hold, as the settings dialog saves it)
            // is passed to the player with the mic switch.
            PreferencesController controller = PreferencesController.getInstance(this);
            CameraSettings settings = controller.loadCameraSettings();
            player.setMicEnabled(isMicSupported, new MicListener() {
                @Override
                public void onMicActivated() {
                    // A first activation without permission only asks for it. When the permission
                    // is already held, checkMicPermissions sets the flag at once and recording
                    // starts in this same call.
                    if (!isPermissionAccess) checkMicPermissions();
                    // isRecorded keeps repeated activations from starting another socket thread.
                    if (!isRecorded && isPermissionAccess) {
                        isRecorded = true;
                        startAudioRecordingSafe();
                    }
                }

                @Override
                public void onMicDeactivated() {
                    if (isRecorded) {
                        stopAudioSafe();
                    }
                }
            }, settings.getRec_mode());
        }
    }

    /**
     * Called on back, pause, stop and destroy, and when the mic is switched off.
     */
    private void stopAudioSafe() {
        // Cleared first, so a later activation can start again even when there are no threads to
        // stop.
        isRecorded = false;
        // mCameraThread exists only after a recording has started; before that there is nothing to
        // stop.
        if (mRecordingThread != null && mCameraThread != null) {
            mRecordingThread.stopRecording();
            mCameraThread.setRecoredState(isRecorded);
        }
    }

    /**
     * Stores or removes this camera in the local alert database that the push switch reads through
     * checkCamera; true stores its devcode and name.
     */
    private void updatePushDB(boolean b) {
        if (b) {
            new AlertDB(this)
                    .beginTransaction()
                    .updateCamera(new PushModel(camera.getDevcode(), camera.getName()))
                    .commit()
                    .close();
        }else {
            new AlertDB(this)
                    .beginTransaction()
                    .removeCamera(camera.getDevcode())
                    .commit()
                    .close();
        }
    }

    /**
     * Starts url in the shared player and brings the ruler, buttons and mic lookup in line with
     * isLive and playbackSpeed; lastSpeed is the speed before a change.
     */
    private void setupPlayer(String url, float lastSpeed) {
        // The first call creates the player with wrapContent scaling. Later calls reuse it, switch
        // to 16:9 and attach onInfoListener, which only that branch registers.
        if (player == null){
            player = new GiraffePlayer(this);
            player.onError(new GiraffePlayer.OnErrorListener() {
                @Override
                public void onError(int what, int extra) {
                    if (isLive){
                        player.showStatus(getString(R.string.video_live_error));
                    }else {
                        player.showStatus(getString(R.string.video_arch_error));
                    }
                }
            });
            player.setScaleType("wrapContent");
            player.setShowNavIcon(false);
            player.setPlayPauseListener(playPauseListner);
            // getUrl parses the PTZ credentials before its URL request, so ptzListener has them by
            // the time the controls appear.
            if (camera.getPzt().equals("1")) {
                player.ptzControlled(true, ptzListener);
            }else {
                player.ptzControlled(false, null);
            }
        }else {
            player.onError(new GiraffePlayer.OnErrorListener() {
                @Override
                public void onError(int what, int extra) {
                    if (isLive){
                        player.showStatus(getString(R.string.video_live_error));
                    }else {
                        player.showStatus(getString(R.string.video_arch_error));
                    }
                }
            });

            player.setOnInfoListener(onInfoListener);
            player.setScaleType("16:9");
            player.setShowNavIcon(false);
            player.setPlayPauseListener(playPauseListner);
            if (camera.getPzt().equals("1")) {
                player.ptzControlled(true, ptzListener);
            }else {
                player.ptzControlled(false, null);
            }
        }
        player.live(isLive);
        playBtn.setImageDrawable(ContextCompat.getDrawable(CameraView.this, R.drawable.ic_pause_white_36dp));
        // Rewind URLs are not kept, so currentURL always holds a stream that plays at a normal
        // rate.
        if (this.playbackSpeed < 10.0f) currentURL = url;
        // A switch out of rewind starts the plain stream from 0 instead of the saved position.
        if (lastSpeed >= 10.0f) onPlaybackChangePosition = 0;

        player.setMinimalDelay();

        // Live always plays at 1.0; rewind streams are already sped up by the server, so they also
        // play at 1.0.
        if (isLive) {
            player.play(url, 1.0f, getStreamQuality(characteristics));
        }else {
            player.play(url, this.playbackSpeed >= 10.0f? 1.0f: this.playbackSpeed, getStreamQuality(characteristics));
        }
        // Rewind streams start at 0, and other modes resume at the saved position.
        player.seekTo(playbackSpeed < 10.0f? onPlaybackChangePosition: 0, false);
        // Each setup repeats the cloud-id lookup, so micInit runs again for every new stream.
        getServerInfo();
        // Example: an archive start at 10:00:00 with a saved position of 5000 starts the ruler at
        // 10:00:05, while live starts it at the current time.
        timeRuler.setStartTime(isLive? System.currentTimeMillis(): archiveCalendar.getTimeInMillis() + (playbackSpeed < 10.0f? onPlaybackChangePosition: 0));
        timeRuler.setLive(isLive);
        timeRuler.setPlaybackEnable(true);
        // The live button is tinted while live and white otherwise.
        liveBtn.setColorFilter(isLive?ContextCompat.getColor(this, R.color.color_live_indicator):ContextCompat.getColor(this, R.color.colorWhite));
        // Alert auto-play is turned on only for stream type "4"; nothing here turns it off.
        if (camera.getStreamType().equals("4")){
            timeRuler.enableAlertsAutoPlay(true);
        }
    }

    /**
     * Builds a server rewind playlist URL, or returns null while serverIP is unknown. The host
     * number is the last dot-separated part of serverIP, followed by the speed, devcode, start in
     * epoch seconds and duration in seconds. Example: an address ending in .42, speed 16,
     * timestamp 5,000,000 and duration 3600 give the segments 42, 16, devcode, 5000 and 3600.
     */
    private String getHWRewURL(int speed, long timestamp, int duration) {
        String result = null;
        if (serverIP != null) {
            String[] ip = serverIP.split("\\.");
            result = String.format(Locale.getDefault(), "http://sr%s.videocloud.example/nvr/hlsrew/%d/%s/%d/%d/index.m3u8", ip[ip.length - 1], speed, camera.getDevcode(), timestamp / 1000, duration);
        }
        return result;
    }

    /**
     * Unknown characteristics give quality 0. Otherwise the player maps the origin stream's width
     * and height to a quality, and qualities 2 and 3 switch the speed dialog to the rewind list.
     */
    private int getStreamQuality(CameraCharacteristics characteristics) {
        if (characteristics == null) return 0;
        int width;
        int height;
        width = characteristics.getOrign().getMessage().getCodec().getVideo().getWidth();
        height = characteristics.getOrign().getMessage().getCodec().getVideo().getHeight();
        return GiraffePlayer.getQualityFromResolution(width, height);
    }

    /**
     * Attached only when an existing player is set up again.
     */
    private GiraffePlayer.OnInfoListener onInfoListener = new GiraffePlayer.OnInfoListener() {

        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case 4:
                    // in archive mode move on to the next alert
                    if (!isLive){
                        if (timeRuler != null) timeRuler.playNextAlert();
                    }
                    break;
            }
        }
    };

    /**
     * Asks for the live stream URL and posts it as GET_URL. PTZ and mic cameras always use RTMP,
     * and others follow the saved stream type: 0 for RTMP, 1 for HLS, and any other value requests
     * nothing.
     */
    private void getUrl(String devcode) {
        PreferencesController controller = PreferencesController.getInstance(this);
        final CameraSettings settings = controller.loadCameraSettings();

        BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
        if (camera.getPzt().equals("1")){
            // Credentials are parsed before the request, so PTZ commands work as soon as the
            // player shows its controls.
            parsePTZParam(camera);
        }

        if (camera.getPzt().equals("1") || isMicSupported) {
            Call<String> callRTMP = api.getRTMPUrl(devcode);
            callRTMP.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String data = response.body();
                    // RTMP replies give a base path, so "/" and the devcode are appended and a
                    // reply R becomes R/devcode; HLS replies are used as they come.
                    data = data + "/" + camera.getDevcode();
                    Message message = handler.obtainMessage(GET_URL, data);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Unlike getArchive, this shows the no-connection Snackbar on every failure
                    // without checking connectivity.
                    Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            });
        }else {

            switch (settings.getStream_type()) {
                case 0:
                    Call<String> callRTMP = api.getRTMPUrl(devcode);
                    callRTMP.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String data = response.body();
                            data = data + "/" + camera.getDevcode();
                            Message message = handler.obtainMessage(GET_URL, data);
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null);
                            snackbar.show();
                        }
                    });

                    break;
                case 1:
                    Call<String> callHLS = api.getHLSUrl(devcode);
                    callHLS.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String data = response.body();
                            Message message = handler.obtainMessage(GET_URL, data);
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null);
                            snackbar.show();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Switches to archive mode at once and requests a URL for secs seconds from timestamp, sent in
     * epoch seconds; the ruler and player follow when the URL reaches the handler.
     */
    private void getArchive(String devcode, long timestamp, int secs) {
        isLive = false;
        // A new window starts at its beginning.
        onPlaybackChangePosition = 0;
        BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
        Call<String> callArchive = api.getArchiveURL(devcode, timestamp/1000, secs);
        callArchive.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty or missing body posts nothing, so the current stream keeps playing.
                if (response.body() != null && response.body().length() > 0){
                    String data = response.body();
                    Message message = handler.obtainMessage(GET_URL, data);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The Snackbar appears only when the device is offline; other failures stay
                // silent.
                if (!new InternetConnectivity(getApplicationContext()).isConnected()){
                    Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Fetches today's alerts up to now. The start subtracts only whole hours, so it lies at the
     * current minute past midnight: at 14:25:10 the hours are 14 and the window starts at
     * 00:25:10.
     */
    private void getAlertLive() {
        final String devcode = camera.getDevcode();
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY);
        final long start_time = (now.getTimeInMillis()/1000)-(hours*60*60);
        final long end_time = now.getTimeInMillis()/1000;

        BasicAPI api = new IPEYEBasicService().createServiceNewApi(BasicAPI.class, false, true);
        Call<String> callGetAlert = api.getAlarmRange(devcode, start_time, end_time);
        callGetAlert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    // A body of 50 characters or fewer counts as no alerts and empties the list,
                    // while alerts itself is left unchanged.
                    if (data != null && data.length() > 50) {
                        JSONObject json = new JSONObject(data);
                        // alerts is replaced even when code is not 200, leaving an empty list with
                        // that code.
                        alerts = new AlertList(json.getInt("code"));
                        if (json.getInt("code") == 200) {
                            HashMap<String, String> rawResponse = new HashMap<>();
                            HashMap<String, String> rawDepth = new HashMap<>();
                            // "message" maps timestamp keys to JSON text holding a status "s". For
                            // status "1" the percentage is read from "p" and then "Area" under
                            // "ActivePrecent", each parsed again from text.
                            JSONObject message = json.getJSONObject("message");
                            Iterator<String> keys = message.keys();
                            while (keys.hasNext()) {
                                String time_stamp = keys.next();
                                String status = message.getString(time_stamp);
                                JSONObject object = new JSONObject(status);
                                rawResponse.put(time_stamp, object.get("s").toString());
                                if (object.get("s").toString().equals("1") ){
                                    JSONObject p = new JSONObject(object.get("p").toString());
                                    rawDepth.put(time_stamp, new JSONObject(p.get("Area").toString()).get("ActivePrecent").toString());
                                }
                            }
                            parseAlertsMap(rawResponse, rawDepth);
                        }
                    }else {
                        alertsAdapter.setAlerts(null);
                        alertsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!new InternetConnectivity(getApplicationContext()).isConnected()){
                    Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            }
        });
    }

    //region PTZ utils

    PtzListener ptzListener = new PtzListener() {
        // Each PTZ action sends one command word with the address, port and credentials from
        // parsePTZParam; replies and failures are ignored.
        @Override
        public void actionUp() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("up", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionDown() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("down", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionRight() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("right", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionLeft() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("left", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionZoomIn() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("zoomin", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionZoomOut() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("zoomout", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        @Override
        public void actionStop() {
            BasicAPI api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
            Call<String> callActionUp = api.doPTZAction("stop", PTZAddr, PTZPort, PTZLogin, PTZPass);
            callActionUp.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }
    };

    /**
     * Filled by parsePTZParam for cameras whose pzt is "1", and null otherwise.
     */
    private String PTZAddr;
    private String PTZPort;
    private String PTZLogin;
    private String PTZPass;

    private void parsePTZParam(CameraInfo camera) {
        String urlWithProtocol = camera.getUrl();
        // With no "://", indexOf gives -1 and the substring starts at index 2.
        int protocolIndex = urlWithProtocol.indexOf("://");
        String urlWithoutProtocol = camera.getUrl().substring(protocolIndex+3, urlWithProtocol.length());
        PTZPort = camera.getPztPort();
        String[] params = urlWithoutProtocol.split("@");
        // "login:password@" may be left out, and so may ":password".
        String[] creds = params.length > 1 ? params[0].split(":") : new String[] {""};
        PTZLogin = creds[0];
        PTZPass = creds.length > 1 ? creds[1] : "";
        // The address is the text before the first ":" in the part after the last "@".
        String[] addrs = params[params.length - 1].split(":");
        PTZAddr = addrs[0];
    }
    //endregion

    private void parseAlertsMap(HashMap<String, String> rawResponse, HashMap<String, String> rawDepth) {
        // TreeMap used for sorted by timestamp
        TreeMap<String, String> sortedMap = new TreeMap<>(rawResponse);
        // A leading key with status "0" is dropped so that pairing starts on the next key. TreeMap
        // orders the keys as text, which matches numeric order only while they have the same
        // number of digits.
        if (sortedMap.firstEntry().getValue().equals("0")) sortedMap.remove(sortedMap.firstKey());
        Collection<String> entrySet = sortedMap.keySet();
        // Keys are taken two at a time by position, not by status. Example: 100:"0", 200:"1",
        // 260:"0", 400:"1", 450:"0" drop 100 and give alerts from 200 to 260 and 400 to 450
        // seconds, stored as milliseconds.
        for(Iterator<String> i = entrySet.iterator(); i.hasNext();) {
            String start_time = i.next();
            // A final key without a partner yields no alert.
            if (!i.hasNext()) break;
            String end_time = i.next();
            float depht = 0;
            // Depth comes only from the start key, and is 0 when that key had no status "1".
            if (rawDepth.get(start_time) != null) {
                depht = Float.valueOf(rawDepth.get(start_time));
            }
            alerts.addAlert(new Alert(camera.getDevcode(), Long.parseLong(start_time)*1000, Long.parseLong(end_time)*1000, depht));
        }

        // The badge, adapter and ruler are refreshed on every answer: Live and a new archive range
        // clear the ruler (and the badge) first, so an answer of the same size must refill them.
        if (alerts != null){
            changeAlertsBadgeCount();
            alertsAdapter.setAlerts(alerts);
            alertsAdapter.notifyDataSetChanged();
            timeRuler.setAlertsData(alerts);
        }

    }

    /**
     * Fetches alerts for 24 hours from the archive date. As in getAlertLive, only whole hours are
     * subtracted, so a calendar at 10:30 gives a window from 00:30 that day to 00:30 the next.
     */
    private void getAlert() {
        final String devcode = camera.getDevcode();
        int hours = archiveCalendar.get(Calendar.HOUR_OF_DAY);
        final long start_time = (archiveCalendar.getTimeInMillis()/1000)-(hours*60*60);
        final long end_time = start_time + 60 * 60 * 24;
        BasicAPI api = new IPEYEBasicService().createServiceNewApi(BasicAPI.class, false, true);
        Call<String> callGetAlert = api.getAlarmRange(devcode, start_time, end_time);
        callGetAlert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Parsed the same way as in getAlertLive; only the time window differs.
                try {
                    String data = response.body();
                    if (data != null && data.length() > 50) {
                        JSONObject json = new JSONObject(data);
                        alerts = new AlertList(json.getInt("code"));
                        if (json.getInt("code") == 200) {
                            HashMap<String, String> rawResponse = new HashMap<>();
                            HashMap<String, String> rawDepth = new HashMap<>();
                            JSONObject message = json.getJSONObject("message");
                            Iterator<String> keys = message.keys();
                            while (keys.hasNext()) {
                                String time_stamp = keys.next();
                                String status = message.getString(time_stamp);
                                JSONObject object = new JSONObject(status);
                                rawResponse.put(time_stamp, object.get("s").toString());
                                if (object.get("s").toString().equals("1") ){
                                    JSONObject p = new JSONObject(object.get("p").toString());
                                    rawDepth.put(time_stamp, new JSONObject(p.get("Area").toString()).get("ActivePrecent").toString());
                                }
                            }
                            parseAlertsMap(rawResponse, rawDepth);
                        }
                    }else {
                        alertsAdapter.setAlerts(null);
                        alertsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!new InternetConnectivity(getApplicationContext()).isConnected()){
                    Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Draws the alert count on the menu icon, capped at 99; a null list restores the plain icon.
     * Nothing changes before the menu exists; the menu applies the count when it is built.
     */
    private void changeAlertsBadgeCount() {
        if (alerts != null) {
            // Counts every entry in the list, so an empty list passes 0 to the badge rather than
            // restoring the plain icon.
            Drawable badge = new DrawableBadge.Builder(this)
                    .drawableResId(R.drawable.ic_error_white_24dp)
                    .badgeColor(R.color.bsp_red)
                    .textColor(R.color.color_white)
                    .badgePosition(BadgePosition.TOP_RIGHT)
                    .showBorder(true)
                    .badgeBorderColor(R.color.colorPrimary)
                    .maximumCounter(99)
                    .build()
                    .get(alerts.getAlerts().size());
            if (alertsMenuItem != null) alertsMenuItem.setIcon(badge);
        } else {
            if (alertsMenuItem != null) alertsMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_error_white_24dp));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_menu, menu);
        MenuItem calendar = menu.findItem(R.id.action_calendar);
        // A balance of 0 or less hides the archive dates unless id is 1; the item's listener is
        // still set.
        if (balance <= 0 && id != 1){
            calendar.setVisible(false);
        }
        calendar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the first of three pickers: date, then start time, then end time.
                DialogFragment dialogDate = createDialogDateBuilder();
                dialogDate.show(getSupportFragmentManager(), "CameraView_Date");
                return false;
            }
        });
        alertsMenuItem = menu.findItem(R.id.action_alerts);
        alertsMenuItem.setVisible(true);
        // Shows a count that may have loaded before the menu existed.
        changeAlertsBadgeCount();
        alertsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                createAlersListMenu();
                changeAlertsBadgeCount();
                return false;
            }
        });
        MenuItem settings = menu.findItem(R.id.action_streamType);
        // Hidden for PTZ cameras, whose stream is always RTMP.
        settings.setVisible(!camera.getPzt().equals("1"));
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                createCameraSettingsMenu();
                return false;
            }
        });
        MenuItem addToMap = menu.findItem(R.id.action_addToMap);
        // Shown only when id is not 1 and sub_id is at most 1, so the intent's -1 default shows
        // it.
        addToMap.setVisible(id != 1 && sub_id <= 1);
        addToMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Pauses before opening the map screen, which receives the camera and both ids.
                if (player != null) player.pause();
                Intent intent = new Intent(CameraView.this, AddOnMapActivity.class);
                intent.putExtra("camera_object", camera);
                intent.putExtra("user_id", id);
                intent.putExtra("sub_id", sub_id);
                startActivity(intent);
                return false;
            }
        });
        return true;
    }

    private void createAlersListMenu() {
        // Builds a new dialog each time around the shared adapter; a tap in it calls
        // playSelectedAlert, which dismisses it through alertDialog.
        alertDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.view_alerts_list, false)
                .build();
        View view = alertDialog.getView();
        RecyclerView alert_rv = (RecyclerView)view.findViewById(R.id.camera_view_alarm_rv);
        alert_rv.addItemDecoration(new VerticalSpaceItemDecoration(1));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        alert_rv.setLayoutManager(llm);
        alert_rv.setHasFixedSize(true);
        alert_rv.setAdapter(alertsAdapter);
        lastHour = (TextView)view.findViewById(R.id.camera_view_alarm_hour);
        lastHour.setText(getString(R.string.alarm_last_day) + " " + alertsAdapter.getRealAlertsSize());
        final SwitchCompat pushSwitch = (SwitchCompat) view.findViewById(R.id.camera_view_push);
        if (id != 1){
            pushSwitch.setVisibility(View.VISIBLE);
        }else {
            pushSwitch.setVisibility(View.GONE);
        }
        // The checked state is set before the listener is attached, so showing the dialog writes
        // nothing to the database.
        pushSwitch.setChecked(new AlertDB(this).checkCamera(camera.getDevcode()));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updatePushDB(b);
            }
        });
        alertDialog.show();
    }

    private void createCameraSettingsMenu(){
        final PreferencesController controller = PreferencesController.getInstance(this);

        // Loaded only to set the widgets' initial states; what gets saved comes from the widgets
        // themselves.
        final CameraSettings cameraSettings = controller.loadCameraSettings();

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.camera_settings_title)).titleColorRes(R.color.colorWhite).contentColor(Color.WHITE)
                .backgroundColorRes(R.color.colorPrimaryDark)
                .positiveColorRes(R.color.colorWhite)
                .neutralColorRes(R.color.colorWhite)
                .negativeColorRes(R.color.colorWhite)
                .buttonRippleColorRes(R.color.colorPrimary)
                .widgetColorRes(R.color.colorPrimaryDark)
                .customView(R.layout.camera_settings_view, true)
                .positiveText(getString(R.string.camera_settings_apply))
                .negativeText(getString(R.string.camera_settings_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getView();
                        RadioButton rtmp = (RadioButton)view.findViewById(R.id.rtmp_check);
                        RadioButton mode = (RadioButton)view.findViewById(R.id.push_mode);
                        SeekBar volume = (SeekBar)view.findViewById(R.id.mic_volume);
                        // Progress is divided by 50 for the volume, so 50 saves 1.0.
                        float mic_volume = 2.0f*volume.getProgress()/100.0f;
                        // Saved as stream type 0 for RTMP and 1 for HLS, and recording mode 0 for
                        // push and 1 for hold.
                        controller.saveCameraSettings(new CameraSettings(rtmp.isChecked() ? 0:1, mic_volume, mode.isChecked() ? 0:1));

                        // Reloads live so the new settings take effect, even while the archive is
                        // playing.
                        getCameraLiveUrl();

                    }
                })
                .build();
        View view = dialog.getView();
        RelativeLayout stream_container = (RelativeLayout)view.findViewById(R.id.stream_container);
        RelativeLayout mic_container = (RelativeLayout)view.findViewById(R.id.mic_container);
        RelativeLayout record_container = (RelativeLayout)view.findViewById(R.id.record_container);
        // Mic cameras always use RTMP, so they hide the stream choice; other cameras hide the mic
        // volume and recording mode.
        if (isMicSupported){
            stream_container.setVisibility(View.GONE);
        }else {
            mic_container.setVisibility(View.GONE);
            record_container.setVisibility(View.GONE);
        }
        RadioButton rtmp = (RadioButton)view.findViewById(R.id.rtmp_check);
        RadioButton hls = (RadioButton)view.findViewById(R.id.hlss_check);
        SeekBar volume = (SeekBar) view.findViewById(R.id.mic_volume);
        volume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        volume.getThumb().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        if (cameraSettings.getStream_type() == 0){
            rtmp.setChecked(true);
        }else {
            hls.setChecked(true);
        }
        RadioButton push_mode = (RadioButton)view.findViewById(R.id.push_mode);
        RadioButton hold_mode = (RadioButton)view.findViewById(R.id.hold_mode);
        if (cameraSettings.getRec_mode() == 0){
            push_mode.setChecked(true);
        }else {
            hold_mode.setChecked(true);
        }
        // Inverse of the save mapping: a volume of 1.0 shows 50.
        int progress = (int)((cameraSettings.getMic_volume()/2.0)*100.0);
        volume.setProgress(progress);

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow has an action, but every item is reported as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; audio is stopped after it.
        super.onBackPressed();
        stopAudioSafe();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The ruler is released first, then audio, and then the player is stopped and dropped, so
        // late callbacks find it null.
        if (timeRuler != null) timeRuler.onDestroy();
        stopAudioSafe();
        if (player != null) {
            player.stop();
            player = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The player is stopped but kept, so onResume can start it again.
        stopAudioSafe();
        if (player != null) player.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && isPlayingBeforePause) player.start();
    }

    @Override
    protected void onPause() {
        stopAudioSafe();
        // onResume starts it again where it stopped, unless the user had paused it.
        isPlayingBeforePause = player != null && player.isPlaying();
        if (player != null) player.stop();
        super.onPause();
    }

    /**
     * The picker opens at today and allows dates from ten years back up to today; a hint toast is
     * shown first.
     */
    private DialogFragment createDialogDateBuilder() {
        Toast.makeText(getApplicationContext(), R.string.camera_date_string_hint, Toast.LENGTH_SHORT).show();
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, -10);
        BottomSheetPickerDialog.Builder builder = new DatePickerDialog.Builder(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        DatePickerDialog.Builder dateDialogBuilder = (DatePickerDialog.Builder)builder;
        dateDialogBuilder.setMaxDate(now)
                .setMinDate(min)
                .setYearRange(1970, 2032);
        dateDialogBuilder.setHeaderTextColorSelected(Color.WHITE)
                .setHeaderTextColorUnselected(0x4AFFFFFF)
                .setDayOfWeekHeaderTextColorSelected(Color.WHITE)
                .setDayOfWeekHeaderTextColorSelected(Color.WHITE)
                .setDayOfWeekHeaderTextColorUnselected(0x4AFFFFFF);
        return builder.build();
    }

    /**
     * True while the next time picked is the range start and false for its end; onDateSet resets
     * it.
     */
    private boolean isBeforeTime = true;
    private DialogFragment createDialogTimeBuilder() {
        // The hint toast says which of the two times is being asked for, and the picker opens at
        // the current time.
        if (!isBeforeTime){
            Toast.makeText(getApplicationContext(), R.string.camera_after_time_string_hint, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.camera_before_time_string_hint, Toast.LENGTH_SHORT).show();
        }
        Calendar now = Calendar.getInstance();
        BottomSheetPickerDialog.Builder builder = new GridTimePickerDialog.Builder(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
        GridTimePickerDialog.Builder gridDialogBuilder = (GridTimePickerDialog.Builder)builder;
        gridDialogBuilder.setHeaderTextColorSelected(Color.WHITE)
                .setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTimeSeparatorColor(Color.WHITE)
                .setAmPmTextColorSelected(Color.WHITE)
                .setAmPmTextColorUnselected(0xC4FFFFFF)
                .setHeaderTextColorUnselected(0x4AFFFFFF)
                .setHalfDayButtonColorSelected(Color.WHITE)
                .setHalfDayButtonColorUnselected(0x4AFFFFFF);
        return builder.build();
    }

    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        // The first pick sets the start hour and minute, then opens the end picker.
        if (isBeforeTime) {
            archiveCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            archiveCalendar.set(Calendar.MINUTE, minute);
            isBeforeTime = false;
            DialogFragment timeDialog = createDialogTimeBuilder();
            timeDialog.show(getSupportFragmentManager(), "CameraView_Time_Before");
        } else {
            // The end is applied only long enough to measure the range, then the start time is
            // restored. Example: 10:15 then 11:00 gives 2700 seconds; an end earlier than the
            // start gives a negative length, which is passed on unchanged.
            int startHour = archiveCalendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = archiveCalendar.get(Calendar.MINUTE);
            long startTimestamp = archiveCalendar.getTimeInMillis();
            archiveCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            archiveCalendar.set(Calendar.MINUTE, minute);
            archiveLength = (archiveCalendar.getTimeInMillis() - startTimestamp)/1000;
            archiveCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            archiveCalendar.set(Calendar.MINUTE, startMinute);

            // Old alerts, ruler marks and the badge are cleared before the new range loads, and
            // getAlert then fills them for the chosen day.
            alerts = null;

            timeRuler.clearAlertsData();

            changeAlertsBadgeCount();

            getArchive(camera.getDevcode(), archiveCalendar.getTimeInMillis(), (int)archiveLength);

            getAlert();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // The month is 0-based, as Calendar uses it; the time of day stays until the pickers set
        // it.
        archiveCalendar.set(Calendar.YEAR, year);
        archiveCalendar.set(Calendar.MONTH, monthOfYear);
        archiveCalendar.set(Calendar.DATE, dayOfMonth);
        // Reset so the next pick is read as the start time.
        isBeforeTime = true;
        DialogFragment timeDialog = createDialogTimeBuilder();
        timeDialog.show(getSupportFragmentManager(), "CameraView_Time_After");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the ruler and controls, and portrait shows them; nothing changes before
        // a player exists.
        if (player != null) {
            if (timeRuler != null && mControlLayout != null) {
                timeRuler.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
                mControlLayout.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            }
            player.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Kept in a field so the nested cloud-server call uses the same instance.
     */
    private BasicAPI api;

    /**
     * Looks up the cloud id, then its server address, and only then runs micInit. A failed or
     * unsuccessful first step stops there and leaves isMicSupported as it was. micInit still runs
     * when the second reply is unsuccessful, with mCloudIp keeping its earlier value.
     */
    private void getServerInfo() {
        api = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);

        Call<String> callGetCloudId = api.getCloudId(camera.getDevcode());
        callGetCloudId.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    mCloudId = response.body();
                    Call<String> getServerIP = api.getCloudServerIp(mCloudId);
                    getServerIP.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                mCloudIp = response.body();
                            }

                            micInit();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    //region Permissions and Mic streaming

    private AudioDataReceivedListener mAudioListener = new AudioDataReceivedListener() {
        @Override
        public void onAudioDataReceived(short[] data) {
            // Each buffer is copied before queueing, so later writes to the source array cannot
            // change queued samples.
            short[] myData = new short[data.length];
            System.arraycopy(data, 0, myData, 0, data.length);
            // Locked on mQueue, the object shared with the socket thread.
            synchronized (mQueue) { mQueue.offer(myData); }
        }
    };

    /**
     * Request code that onRequestPermissionsResult matches.
     */
    private final int PERMISSIONS_REQUEST_CODE_ACCESS_MIC = 1234;
    /**
     * Set once the mic permission is known to be held; onMicActivated waits for it before
     * recording.
     */
    private boolean isPermissionAccess = false;

    private void checkMicPermissions() {
        // Before Android 6 the permission is granted at install. From Android 6 on, a missing
        // permission is requested asynchronously and the flag is set in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_CODE_ACCESS_MIC);
        } else {
            isPermissionAccess = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_MIC) {
            for (int i = 0; i < permissions.length; i++) {
                // Each result overwrites the flag, so the last one wins; an empty result, as when
                // the request is cancelled, leaves it unchanged.
                isPermissionAccess = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    private void startAudioRecordingSafe() {
        // Rechecks the permission. Without it nothing starts, and isRecorded, already set by the
        // caller, stays set until stopAudioSafe.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            PreferencesController controller = PreferencesController.getInstance(this);
            CameraSettings settings = controller.loadCameraSettings();
            // A new socket thread is made each time, taking the saved mic volume, the cloud id and
            // address, and reading from mQueue.
            mCameraThread = new CameraSocketThread(mQueue, settings.getMic_volume(), mCloudId, mCloudIp);
            mCameraThread.setRecoredState(isRecorded);
            mCameraThread.start();
            // The socket thread starts before the recorder, so the queue has its consumer before
            // samples arrive.
            mRecordingThread.startRecording();
        }
    }

    //endregion
}
