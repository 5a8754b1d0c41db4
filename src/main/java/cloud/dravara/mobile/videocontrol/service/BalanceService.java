/*
 * Fetches the signed-in user's balance in the background and posts a warning when it no longer
 * covers one day's cost. scheduleRepeat registers a daily persisted task and a one-off run within
 * ten seconds, and GcmNetworkManager delivers both to onRunTask. onRunTask loads the saved auth
 * data and queues the balance request. Its callback compares the balance with the daily cost
 * before calling buildNotification. cancelRepeat removes only the daily task.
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

import cloud.dravara.mobile.videocontrol.CamerasListActivity;
import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.UserBalance;
import cloud.dravara.mobile.videocontrol.utils.pref.AuthData;
import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import retrofit2.Call;
import retrofit2.Response;

public class BalanceService extends GcmTaskService {

    public static final String TAG = BalanceService.class.getCanonicalName();
    /**
     * Tags identify the tasks to GcmNetworkManager. setUpdateCurrent makes a new schedule under
     * the same tag replace the old task, and cancelRepeat finds the daily task by GCM_REPEAT_TAG.
     */
    public static final String GCM_ONEOFF_TAG = "oneoff|[0]";
    public static final String GCM_REPEAT_TAG = "repeat|[1440]";

    @Override
    public int onRunTask(TaskParams taskParams) {
        // Success is returned once the request is queued, before any response arrives.
        int result = GcmNetworkManager.RESULT_SUCCESS;
        PreferencesController controller = PreferencesController.getInstance(getApplicationContext());
        AuthData data = controller.loadAuth();
        // Without saved auth data, no request is made and the task asks to be rescheduled instead.
        if (data != null) {

            BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
            Call<UserBalance> callGetBalance;

            callGetBalance = api.getUserBalance(data.getId());
            callGetBalance.enqueue(new retrofit2.Callback<UserBalance>() {
                @Override
                public void onResponse(Call<UserBalance> call, Response<UserBalance> response) {
                    if (response.isSuccessful()) {

                        UserBalance balance = response.body();
                        double currentBalance = balance.getBalanceInDouble();
                        double perDay = Double.valueOf(balance.getAllcost());

                        // warn when the balance won't cover another day
                        if (currentBalance - perDay <= 0) {
                            // Example: a balance of 5.0 with a daily cost of 5 gives 0, so the
                            // warning is shown. A balance of 12.0 gives 7, so nothing is posted.
                            buildNotification(balance);
                        }


                    }

                }

                @Override
                public void onFailure(Call<UserBalance> call, Throwable t) {

                }
            });


        } else {
            result = GcmNetworkManager.RESULT_RESCHEDULE;
        }
        return result;
    }

    private void buildNotification(UserBalance balance) {

        Intent intent = new Intent(getApplicationContext(), CamerasListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code comes from the balance object's hash. FLAG_ONE_SHOT lets the intent
        // open the camera list once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, balance.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_400)
                .setLargeIcon(icon)
                .setContentTitle(getString(R.string.balance_info_title))
                .setContentText(getString(R.string.balance_info_warning))
                .setSubText(getString(R.string.balance_info_fill))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The alert notifications in this package also use ID 0, so whichever is posted last
        // replaces the other.
        notificationManager.notify(0, notificationBuilder.build());


    }

    public static void scheduleRepeat(Context context) {

        try {

            // The period is 60*60*24 = 86,400 s, one day, with a 30 s flex. The task is persisted
            // across reboots and does not need charging.
            PeriodicTask task = new PeriodicTask.Builder()
                    .setService(BalanceService.class)
                    .setPeriod(60 * 60 * 24)
                    .setFlex(30)
                    .setTag(BalanceService.GCM_REPEAT_TAG)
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

        // This sits in its own try block, so a failure to schedule the daily task still lets the
        // one-off run be scheduled.
        try {

            // Runs once between 0 and 10 s from now, once a network connection exists, giving a
            // first check without waiting a day.
            OneoffTask oneoff = new OneoffTask.Builder()
                    .setService(BalanceService.class)
                    .setTag(BalanceService.GCM_ONEOFF_TAG)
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

        // Only the daily task is cancelled. A pending run under GCM_ONEOFF_TAG stays in place.
        GcmNetworkManager.getInstance(context).cancelTask(GCM_REPEAT_TAG, BalanceService.class);
    }
}
