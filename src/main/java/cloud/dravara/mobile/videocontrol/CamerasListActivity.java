/*
 * Hosts the camera list and map tabs under a bottom navigation bar and offers three ways to
 * register a new camera from a bottom sheet. Tab positions index the fragments list: position 0 is
 * the camera list, and position 1 is a private map, or a public map when the user id is 1.
 * Position 2 exists only when the id is not 1 and no sub_user extra was given; it never swaps
 * fragments but restores the previous tab and toggles the sheet. The RTSP dialog composes a URL
 * from five fields as the user types, the ONVIF dialog asks the server for one, and both hand it
 * to requestAddDevice. A failed call with no connection posts NO_INTERNET to handler, which
 * dismisses the sheet and shows a snackbar.
 */
package cloud.dravara.mobile.videocontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.interfaces.OnBackPressedListener;
import cloud.dravara.mobile.videocontrol.service.BalanceService;
import cloud.dravara.mobile.videocontrol.service.ReminderAlertService;
import cloud.dravara.mobile.videocontrol.ui.HomeCameraAddActivity;
import cloud.dravara.mobile.videocontrol.utils.helpers.InternetConnectivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eightbitlab.bottomnavigationbar.BottomBarItem;
import com.eightbitlab.bottomnavigationbar.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CamerasListActivity extends AppCompatActivity implements OnBackPressedListener {

    /**
     * What value posted to handler when a call fails while the device has no network connection.
     */
    private static final int NO_INTERNET = -1;
    private BottomNavigationBar bnb;
    private BottomSheetDialog dialog;
    private View container;
    private int id;
    private int sub_id;

    /**
     * Null until the first RTSP dialog is built. After that it points at the dialog's preview
     * text, which the watcher rewrites and the positive button reads.
     */
    private TextView fullPath;

    /**
     * Index of the last fragment tab (0 or 1). It is reselected when position 2 is tapped, so the
     * bar does not rest on the tab that only toggles the sheet.
     */
    private int lastTab;

    /**
     * A fragment's index in this list equals the tab position passed to doAction; initFragment
     * always fills exactly two entries.
     */
    private List<Fragment> fragments;

    //-------------Add device by RTSP URL----------//
    private EditText loginField;
    private EditText passField;
    private EditText ipField;
    private EditText portField;
    private EditText storageField;
    private ViewGroup viewGroup;


    //----------------------Handlers--------------------//

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case NO_INTERNET:
                    dialog.dismiss();
                    Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG).setAction("Action", null);
                    snackbar.show();
                    break;
            }
            return false;
        }
    });

    //---------------Main methods----------------------//
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_list_new);
        // First child of the content frame, which is the root view of activity_camera_list_new; it
        // serves as the snackbar's anchor.
        viewGroup = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        container = findViewById(R.id.cameras_container);

        // id falls back to 1 when the extra is missing. An id of 1 skips scheduling BalanceService
        // and ReminderAlertService, selects PublicMapFragment and leaves out the third tab.
        id = getIntent().getIntExtra("user_id", 1);
        // -1 means no sub_user extra was given. Only then, together with an id other than 1, does
        // the bar get its third tab.
        sub_id = getIntent().getIntExtra("sub_user", -1);
        if (id != 1) {
            BalanceService.scheduleRepeat(this);
            ReminderAlertService.scheduleRepeat(this);
        }

        // Order matters: doAction(0) reads fragments, and a later tap on position 2 uses both bnb
        // and dialog, so all three are set up first.
        initFragment();
        bottomNavInit();
        bottomSheetInit();
        doAction(0);
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        CamerasListFragment fragment = CamerasListFragment.newInstance(id, sub_id);

        fragments.add(fragment);

        if (id != 1) {
            PrivateMapFragment mapFragment = PrivateMapFragment.newInstance(id, sub_id);
            fragments.add(mapFragment);
        }else {
            PublicMapFragment mapFragment = new PublicMapFragment();
            fragments.add(mapFragment);
        }
    }

    private void bottomNavInit() {
        bnb = (BottomNavigationBar) findViewById(R.id.cameras_nav);

        BottomBarItem item1 = new BottomBarItem(R.drawable.ic_sec_camera, R.string.nav_cameras_title);
        BottomBarItem item2 = new BottomBarItem(R.drawable.ic_map, R.string.nav_map_title);

        bnb.addTab(item1);
        bnb.addTab(item2);

        if(id != 1 && sub_id == -1) {
            BottomBarItem item3 = new BottomBarItem(R.drawable.ic_settings_white_24dp, R.string.nav_settings_title);
            bnb.addTab(item3);
        }

        bnb.setOnSelectListener(new BottomNavigationBar.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                doAction(position);
            }
        });
    }

    private void bottomSheetInit() {
        // Each of the sheet's three buttons starts one add flow; the sheet is not dismissed by
        // these handlers.
        View modalSheet = getLayoutInflater().inflate(R.layout.modal_bottomsheet, null);

        Button addCamera = (Button) modalSheet.findViewById(R.id.btn_add_camera);
        addCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCameraToService();
            }
        });

        Button addCameraOnvif = (Button) modalSheet.findViewById(R.id.btn_add_camera_onvif);
        addCameraOnvif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOnvifCameraToService();
            }
        });

        Button addCameraHome = (Button) modalSheet.findViewById(R.id.btn_add_camera_home);
        addCameraHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addHomeCameraToService();
            }
        });

       dialog = new BottomSheetDialog(this);
        dialog.setContentView(modalSheet);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    private void doAction(int position) {
        // Positions 0 and 1 replace the container's fragment and become lastTab. For example, with
        // tab 1 active, tapping position 2 reselects tab 1, keeps the map fragment in place and
        // shows the sheet; the same tap while the sheet is showing dismisses it.
        if (position != 2) {
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().replace(R.id.cameras_container, fragments.get(position)).commit();
            lastTab = position;
        }
        else {
            bnb.selectTab(lastTab, false);
            if (!dialog.isShowing())
                dialog.show();
            else
                dialog.dismiss();
        }
    }

    //-----------------------Bottom Sheet dialog callbacks----------------------//
    private void addHomeCameraToService() {
        Intent intent = new Intent(this, HomeCameraAddActivity.class);
        startActivity(intent);
    }

    /**
     * The ONVIF fields are read only when OK is pressed, and they are passed to getONVIFUrl
     * without checks, empty strings included.
     */
    private void addOnvifCameraToService() {
        MaterialDialog onvifDialog = new MaterialDialog.Builder(this)
                .title(R.string.cameras_add_onvif_device)
                .customView(R.layout.add_camera_onif_view, true)
                .negativeText(R.string.negative_cancel)
                .positiveText(R.string.positive_ok)
                .negativeColor(Color.BLACK)
                .positiveColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        EditText ip = (EditText) view.findViewById(R.id.add_device_onif_ip);
                        EditText port = (EditText) view.findViewById(R.id.add_device_onif_port);
                        EditText login = (EditText) view.findViewById(R.id.add_device_onif_login);
                        EditText pass = (EditText) view.findViewById(R.id.add_device_onif_pass);

                        getONVIFUrl(ip.getText().toString(), port.getText().toString(), login.getText().toString(), pass.getText().toString());
                    }
                }).build();
        onvifDialog.show();
    }

    private void addCameraToService() {
        MaterialDialog addDialog = new MaterialDialog.Builder(this)
                .title(R.string.cameras_add_device)
                .customView(R.layout.add_camera_view_new, true)
                .negativeText(R.string.negative_cancel)
                .positiveText(R.string.positive_ok)
                .negativeColor(Color.BLACK)
                .positiveColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sends whatever the preview currently shows; nothing happens when the
                        // preview is empty.
                        if (fullPath != null && !TextUtils.isEmpty(fullPath.getText().toString())) {
                            requestAddDevice(fullPath.getText().toString());
                        }
                    }
                }).build();
        // Must run before show so the five fields are found and watched. Each call rebinds the
        // fields to the new dialog's views.
        add_camera_create_view(addDialog);
        addDialog.show();
    }

    //-----------------------------------Add ONVIF device----------------------------//

    private void getONVIFUrl(String ip, String port, String login, String pass) {
        // Built with createServiceApi, unlike the createService client that requestAddDevice uses.
        BasicAPI callAPI = new IPEYEBasicService().createServiceApi(BasicAPI.class, false, true);
        Call<String> callONVIF = callAPI.getONVIFUrl(ip, port, login, pass);
        callONVIF.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String data = response.body();
                    if (data.contains("rtsp://"))
                       requestAddDevice(data);
                    else
                        Toast.makeText(CamerasListActivity.this, R.string.error_text, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // With no connection the failure goes to handler for the snackbar; a failure while
                // connected shows the generic error toast instead.
                InternetConnectivity internetConnectivity = new InternetConnectivity(CamerasListActivity.this);
                if (!internetConnectivity.isConnected()) {
                    handler.sendEmptyMessage(NO_INTERNET);
                }else
                Toast.makeText(CamerasListActivity.this, R.string.error_text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the user id and the URL as Base64 of its bytes in the platform's default charset. A
     * successful body is rendered as HTML in a long toast, while unsuccessful responses and
     * failures while connected show nothing.
     */
    private void requestAddDevice(String url) {
        BasicAPI callAPI = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        // Base64.DEFAULT wraps the result at 76 characters and ends it with a newline.
        Call<String> callADD = callAPI.addDevice(id, Base64.encodeToString(url.getBytes(), Base64.DEFAULT));
        callADD.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String jsonString = response.body();
                    Toast.makeText(CamerasListActivity.this, Html.fromHtml(jsonString), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                InternetConnectivity internetConnectivity = new InternetConnectivity(CamerasListActivity.this);
                if (!internetConnectivity.isConnected()) {
                    handler.sendEmptyMessage(NO_INTERNET);
                }
            }
        });
    }

    private void add_camera_create_view(MaterialDialog addDialog) {
        View view = addDialog.getCustomView();
        ipField = (EditText) view.findViewById(R.id.add_device_ip);
        portField = (EditText) view.findViewById(R.id.add_device_port);
        storageField = (EditText) view.findViewById(R.id.add_device_storage);
        loginField = (EditText) view.findViewById(R.id.add_device_login);
        passField = (EditText) view.findViewById(R.id.add_device_pass);

        ipField.addTextChangedListener(watcher);
        portField.addTextChangedListener(watcher);
        storageField.addTextChangedListener(watcher);
        loginField.addTextChangedListener(watcher);
        passField.addTextChangedListener(watcher);

        fullPath = (TextView) view.findViewById(R.id.add_device_full_path);
    }

    /**
     * One watcher serves all five RTSP fields, so every keystroke in any of them rebuilds the
     * preview; the null check skips the rebuild while fullPath is still unset.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (fullPath != null)showFullPathLink();
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    private void showFullPathLink() {
        if (ipField != null && portField != null && storageField != null && loginField != null && passField != null) {
            String url = String.format(Locale.getDefault(), "rtsp://%s:%s@%s:%s/%s", loginField.getText().toString(), passField.getText().toString(), ipField.getText().toString(), portField.getText().toString(), storageField.getText().toString());
            fullPath.setText(url);
        }
    }

    //------------ Back Button and Methods-----------------//
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
