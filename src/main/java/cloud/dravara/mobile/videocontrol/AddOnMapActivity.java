/*
 * Lets the user pick a camera's position by panning a Google map, looks up a street address for
 * the map centre, and posts the coordinates, that address and a public flag for the camera from
 * the intent to the backend. onCreate checks Play Services, wires the views and requests the map,
 * and onMapReady installs two camera listeners that share the isShowAddress flag. A move sets the
 * flag and hides Done. The next idle consumes the flag, stores the centre in mLat and mLng and
 * starts the geocode call, and a reply for the still-current position fills mAddress and shows
 * Done again. Done sends those fields and closes the activity once the server answers with
 * success.
 */
package cloud.dravara.mobile.videocontrol;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.api.AcceptLanguageHeaderInterceptor;
import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AddOnMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    private TextView mAddressText;
    private double mLat;
    private double mLng;
    private String mAddress;
    private GoogleMap mMap;
    /**
     * Set by the move listener and cleared by the idle listener, so one lookup runs after each
     * movement rather than on every idle; an idle with no camera move since the last lookup starts
     * none.
     */
    private boolean isShowAddress = false;
    private Button mDoneButton;
    private SwitchCompat mPublicSwitch;
    private CameraInfo camera;
    private int id;

    //--------------------------------------------//
    private Handler UIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

            }
            return false;
        }
    });

    private static final int REFRESH_UI = 2;
    private static final int MAP_MOVING_RENDER = 3;

    //-----------------------Main Methods--------------------//

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_map);

        // When Play Services is unavailable the activity finishes without requesting the map, so
        // none of the views below are bound and no map callbacks follow.
        if(isGooglePlayServicesAvailable(this)){
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_map);
            mapFragment.getMapAsync(this);

            camera = getIntent().getParcelableExtra("camera_object");
            // Falls back to -1 when the extra is absent; the value is passed unchanged as the
            // first argument of editDeviceCoords.
            id = getIntent().getIntExtra("user_id", -1);

            mAddressText = (TextView) findViewById(R.id.map_address);
            mDoneButton = (Button) findViewById(R.id.map_done_button);
            mPublicSwitch = (SwitchCompat) findViewById(R.id.map_public_switch);

            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLocationToCamera();
                }
            });
        }else
            finish();
    }

    //-----------------------Utils ------------------------------//

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }



    /**
     * Sends the latest map centre, the last geocoded address and the switch state (checked 1,
     * unchecked 0) for the camera's devcode; mLat and mLng go as Double.toString text, so 48.8584
     * becomes "48.8584". Only a successful response shows its body as a toast and closes the
     * screen; an unsuccessful response or a failed call leaves it open.
     */
    private void submitLocationToCamera() {
        BasicAPI callAPI = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        int isPublic = mPublicSwitch.isChecked() ? 1 : 0;
        Call<String> changeLocation = callAPI.editDeviceCoords(id, camera.getDevcode(), String.valueOf(mLat), String.valueOf(mLng), mAddress, isPublic);
        changeLocation.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    Toast.makeText(AddOnMapActivity.this, response.body(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    //----------------------////Map relative!!!!
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // If both location permissions are denied, the my-location layer is skipped; if either one
        // is granted, the layer is enabled. The map is configured the same way in both branches.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            settingUpMap(googleMap);
        } else {
            googleMap.setMyLocationEnabled(true);
            settingUpMap(googleMap);
        }
    }

    private void settingUpMap(GoogleMap map) {
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                UIHandler.sendEmptyMessage(MAP_MOVING_RENDER);
                if(isShowAddress) {
                    userLocationMap();
                    isShowAddress = false;
                }
            }
        });

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                isShowAddress = true;
                // Done stays hidden from the first movement until a geocode reply for the position
                // where the map settled arrives. If that lookup fails or finds nothing, the button
                // stays hidden until a later movement ends in a successful lookup.
                mDoneButton.setVisibility(View.GONE);

            }
        });
    }

    private void userLocationMap() {
        LatLng position = mMap.getCameraPosition().target;
        // The lookup is asynchronous, so the coordinates below are stored at once, while mAddress
        // only catches up when the reply for these coordinates lands.
        getCompleteAddressString(position.latitude, position.longitude);
        mLat = position.latitude;
        mLng = position.longitude;


    }

    private void getCompleteAddressString(final double LATITUDE, final double LONGITUDE) {

        // A fresh client is built for each lookup. The base URL comes from the
        // videocontrol.geocoder system property, with the public Google geocode endpoint as the
        // fallback. Callbacks run on IPEYEBasicService.MAIN_THREAD, and the scalars converter
        // hands over the body as a raw String that is parsed by hand below.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("videocontrol.geocoder", "https://maps.google.com/maps/api/geocode/"))
                .callbackExecutor(IPEYEBasicService.MAIN_THREAD)
                .addConverterFactory(ScalarsConverterFactory.create());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new AcceptLanguageHeaderInterceptor());
        Retrofit retrofit = builder
                .client(httpClient.build())
                .build();
        BasicAPI address = retrofit.create(BasicAPI.class);
        // The position is sent as "lat,lng" built with Double.toString, so 55.75 and 37.62 give
        // "55.75,37.62".
        Call<String> responseAddress = address.callGetCurrentAddress(LATITUDE + "," + LONGITUDE, API_KEY);

        responseAddress.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply for a position the map has since left is dropped.
                if (response.isSuccessful() && LATITUDE == mLat && LONGITUDE == mLng) {

                    String jsonString = response.body();

                    if (jsonString != null && jsonString.length() > 0) {

                        String location_string;
                        try {
                            JSONObject jsonResponse = new JSONObject(jsonString);

                            JSONArray jsonArray = jsonResponse.getJSONArray("results");
                            // Only the first result is used. An empty results array, a missing
                            // results key or a missing formatted_address throws JSONException,
                            // which is caught below, so mAddress keeps its previous value and Done
                            // stays hidden.
                            JSONObject responseItem = jsonArray.getJSONObject(0);

                            location_string = responseItem.getString("formatted_address");

                            if (mAddressText != null) {
                                mAddress = location_string;
                                mAddressText.setText(location_string);

                                if (mDoneButton != null)
                                    mDoneButton.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
