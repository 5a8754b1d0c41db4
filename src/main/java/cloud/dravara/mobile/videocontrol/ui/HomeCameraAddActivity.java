/*
 * Lets the user pick a nearby Wi-Fi network and sends its name and password to a camera over HTTP.
 * onCreate shows an adapter with no list, registers scanReceiver and starts a scan; each scan
 * broadcast rebuilds networks from the WifiManager results. A tap on a row keeps that network's
 * SSID and opens a password dialog whose input, once stored, leads onPasswordEntered to post both
 * through BasicAPI. A successful reply is shown as a toast and closes the activity, while
 * onFailure shows the error text.
 */
package cloud.dravara.mobile.videocontrol.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.utils.adapters.OnClickListener;
import cloud.dravara.mobile.videocontrol.utils.adapters.OnWiFiHandler;
import cloud.dravara.mobile.videocontrol.utils.adapters.WifiRVAdapter;
import cloud.dravara.mobile.videocontrol.utils.helpers.CameraNetwork;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Sets up a home camera: lists the Wi-Fi networks around, asks the chosen network's password and
 * sends both to the camera's local web page, so that the camera joins that network.
 */
public class HomeCameraAddActivity extends AppCompatActivity implements OnWiFiHandler {

    private WifiManager wifiManager;
    private WifiRVAdapter adapter;
    /**
     * Rebuilt on each scan broadcast; tap positions index into it, so it must hold the rows the
     * adapter shows.
     */
    private List<CameraNetwork> networks;

    // The chosen network, kept for onPasswordEntered.
    private String ssid;
    private String password;

    /**
     * Registered without a handler, so it runs on the main thread and may touch the adapter
     * directly.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networks = new ArrayList<>();
            for (ScanResult result : wifiManager.getScanResults()) {
                networks.add(new CameraNetwork(result, null));
            }
            // No list makes the adapter's empty row show its message.
            adapter.updateNetworks(networks.isEmpty() ? null : networks);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_camera_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.home_camera_toolbar);
        toolbar.setTitle(R.string.cameras_add_home_device);

        RecyclerView list = (RecyclerView) findViewById(R.id.home_camera_networks);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no list, so the adapter's empty row shows until the first scan broadcast.
        adapter = new WifiRVAdapter(this, null, onClickListener);
        list.setAdapter(adapter);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registered before startScan so the broadcast for this scan cannot arrive unheard.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration in onCreate; a receiver left registered would outlive the
        // activity.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(int position) {
            // Kept in a field because the dialog's callback and onPasswordEntered run after this
            // method returns.
            ssid = networks.get(position).getNetwork().SSID;
            new MaterialDialog.Builder(HomeCameraAddActivity.this)
                    .title(ssid)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(R.string.wifi_password_hint, 0, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            // Stored before the call because onPasswordEntered reads ssid and
                            // password from the fields, not from arguments.
                            password = input.toString();
                            onPasswordEntered();
                        }
                    })
                    .positiveText(R.string.positive_ok)
                    .negativeText(R.string.negative_cancel)
                    .show();
        }

        @Override
        public void onLongClick(int position) {
        }
    };

    @Override
    public void onPasswordEntered() {
        // The camera's base URL comes from the system property videocontrol.camera, else the
        // default here; the scalars converter hands the reply body back as a plain String, and
        // callbacks go to IPEYEBasicService.MAIN_THREAD.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("videocontrol.camera", "http://192.168.1.1/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(IPEYEBasicService.MAIN_THREAD)
                .build();
        BasicAPI api = retrofit.create(BasicAPI.class);
        // flag 1 applies the form; the page's language follows the phone's; WifiEnable 1 with
        // WifiMode 0 (station) makes the camera join the chosen network, so it serves no access
        // point of its own (WifiAPSSID empty) and takes that network's channel (0, automatic).
        Call<String> callWiFi = api.changeWiFiNetwork(1, Locale.getDefault().getLanguage(), 1, 0, ssid, password, "", 0);
        callWiFi.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a 2xx status shows the body, the camera's own message, and closes the
                // screen.
                if (response.isSuccessful()) {
                    Toast.makeText(HomeCameraAddActivity.this, response.body(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Runs when the request could not be sent or its reply not read; the screen stays
                // open so another network can be tried.
                Toast.makeText(HomeCameraAddActivity.this, R.string.error_text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
