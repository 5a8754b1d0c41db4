/*
 * Checks camera alarms on a schedule run by GcmNetworkManager rather than through a direct start.
 * Every five minutes, and once shortly after scheduleRepeat, onRunTask reads the cameras saved in
 * AlertDB and queues one alarm-range request per camera. Each callback turns the JSON message into
 * a timestamp-to-status map, parseAlertsMap pairs the sorted timestamps into Alert objects, and
 * buildNotification posts one notification when at least one pair exists. Every pending callback
 * shares the instance fields devcode, name and alerts.
 */
package cloud.dravara.mobile.videocontrol.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cloud.dravara.mobile.videocontrol.CameraView;
import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.Alert;
import cloud.dravara.mobile.videocontrol.api.pojo.AlertList;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.utils.db.AlertDB;
import cloud.dravara.mobile.videocontrol.utils.db.PushModel;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReminderAlertService extends GcmTaskService {

    /**
     * Tags for the five-minute task and the quick one-off run. cancelRepeat finds the periodic
     * task by GCM_ALERTS_REPEAT_TAG.
     */
    private static final String GCM_ALERTS_REPEAT_TAG = "repeat_al|[300]";
    private static final String GCM_ALERTS_ONEOFF_TAG = "oneoff_al|[0]";
    private static final String TAG = ReminderAlertService.class.getCanonicalName();

    /**
     * Camera for the answer being parsed. getAlert writes it for each request, and the callback
     * rewrites it before parseAlertsMap reads it.
     */
    private String devcode;
    private String name;
    /**
     * Replaced by each successful response and filled by parseAlertsMap before the count check.
     */
    private AlertList alerts;

    @Override
    public int onRunTask(TaskParams taskParams) {
        // Success is returned once the requests are queued, before any response arrives.
        int result = GcmNetworkManager.RESULT_SUCCESS;

        RealmResults<PushModel> cameras = new AlertDB(getApplicationContext()).findAll();
        // A null result makes the scheduler retry later. A non-null result with no cameras still
        // counts as success.
        if (cameras != null) {
            checkAlerts(cameras);
        } else {
            result = GcmNetworkManager.RESULT_RESCHEDULE;
        }
        return result;
    }

    public static void scheduleRepeat(Context context) {

        try {

            // The period of 60*5 = 300 s equals the look-back in getAlert, so consecutive runs
            // check adjacent five-minute spans, give or take the 30 s flex.
            PeriodicTask task = new PeriodicTask.Builder()
                    .setService(ReminderAlertService.class)
                    .setPeriod(60 * 5)
                    .setFlex(30)
                    .setTag(ReminderAlertService.GCM_ALERTS_REPEAT_TAG)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .setRequiresCharging(false)
                    .build();

            GcmNetworkManager.getInstance(context).schedule(task);
            Log.e(TAG, "Reapiting task scheduled");

        } catch (Exception e) {

            Log.e(TAG, "schedule failed");
            e.printStackTrace();
        }

        // This is a separate try block, so a failed periodic schedule does not stop the one-off
        // run from being scheduled.
        try {

            // Runs once within 0 to 10 s when connected, so alarms are checked without waiting for
            // the first period.
            OneoffTask oneoff = new OneoffTask.Builder()
                    .setService(ReminderAlertService.class)
                    .setTag(ReminderAlertService.GCM_ALERTS_ONEOFF_TAG)
                    .setExecutionWindow(0L, 10L)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setRequiresCharging(false)
                    .setUpdateCurrent(true)
                    .build();

            GcmNetworkManager.getInstance(context).schedule(oneoff);
            Log.v(TAG, "oneoff task scheduled");
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    public static void cancelRepeat(Context context) {

        // Only the periodic task is cancelled. The one-off tag is left alone.
        GcmNetworkManager.getInstance(context).cancelTask(ReminderAlertService.GCM_ALERTS_REPEAT_TAG, ReminderAlertService.class);
    }

    private void checkAlerts(RealmResults<PushModel> cameras) {

        for (PushModel model : cameras) {
            getAlert(model.getDevcode(), model.getCameraName());
        }
    }

    private void getAlert(final String devcode, final String name) {
        Calendar now = Calendar.getInstance();
        this.devcode = devcode;
        this.name = name;
        // alarms of the last five minutes
        long start_time = now.getTimeInMillis() / 1000 - 300;
        // Times are whole seconds. With now at 10,000,500 ms, end_time is 10,000 and start_time is
        // 9,700.
        long end_time = now.getTimeInMillis() / 1000;
        BasicAPI api = new IPEYEBasicService().createServiceNewApi(BasicAPI.class, false, true);
        Call<String> callGetAlert = api.getAlarmRange(devcode, start_time, end_time);
        callGetAlert.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String data = response.body();
                    if (data != null) {

                        // A body of 50 characters or fewer is ignored without being parsed.
                        if (data.length() > 50) {

                            JSONObject json = new JSONObject(data);
                            // A new list is made for each answer before the code check, and
                            // parseAlertsMap adds to it.
                            alerts = new AlertList(json.getInt("code"));

                            if (json.getInt("code") == 200) {
                                HashMap<String, String> rawResponse = new HashMap<String, String>();
                                JSONObject message = json.getJSONObject("message");
                                for (Iterator<String> iterator = message.keys(); iterator.hasNext(); ) {
                                    String time_stamp = iterator.next();
                                    String status = message.getString(time_stamp);
                                    // Each value in message is a JSON string. It is parsed again
                                    // and only its "s" field is kept as text.
                                    rawResponse.put(time_stamp, new JSONObject(status).get("s").toString());
                                }

                                // Set again for this answer: the loop has moved the fields on to the
                                // last camera asked by now.
                                ReminderAlertService.this.devcode = devcode;
                                ReminderAlertService.this.name = name;
                                parseAlertsMap(rawResponse);

                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void parseAlertsMap(HashMap<String, String> rawResponse) {
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(rawResponse);
        // A first entry with status "0" is removed, so the pairs start at the next timestamp.
        if (sortedMap.firstEntry().getValue().equals("0")) {
            sortedMap.remove(sortedMap.firstKey());
        }
        // consecutive timestamps form start/end pairs
        Collection<String> times = sortedMap.keySet();
        Iterator<String> itr = times.iterator();
        // Example: sorted keys 100→"0", 160→"1", 220→"0" become 160 and 220 after the removal,
        // which gives one Alert from 160000 to 220000 ms. A leftover odd key is skipped by the
        // break. String keys sort numerically only while they have equal length.
        while (itr.hasNext()) {
            String start = itr.next();
            if (itr.hasNext()) {
                String end = itr.next();

                alerts.addAlert(new Alert(devcode, Long.parseLong(start) * 1000, Long.parseLong(end) * 1000));


            } else {
                break;
            }
        }

        if (alerts.getAlerts().size() > 0) {
            // A notification is posted only when at least one start/end pair was added.
            buildNotification(devcode, name);
        }
    }

    private void buildNotification(String devcode, String name) {

        Intent intent = new Intent(getApplicationContext(), CameraView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.removeExtra("camera_object");
        CameraInfo camera = new CameraInfo(devcode, name);
        intent.putExtra("camera_object", camera);
        // The request code is the devcode hash, so each camera's pending intent keeps its own
        // camera_object extra. FLAG_ONE_SHOT limits it to one use.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, devcode.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_400)
                .setLargeIcon(icon)
                .setContentTitle(name)
                .setContentText(getString(R.string.camera_action_detect))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The shared ID 0 means this replaces any notification from this package still shown under
        // that ID.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
