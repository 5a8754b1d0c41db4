/*
 * Shows the cameras of a user, or of one sub-user when sub_id is not -1, as a list that starts as
 * the adapter's placeholder and fills in when the cloud answers. onCreateView enqueues two
 * independent requests, one for the camera list and one for the balance. Their callbacks run on
 * the main thread through IPEYEBasicService's executor, so they touch the adapter and fields
 * directly. A tap on a row starts CameraView with the camera, both ids and whatever balance has
 * arrived by then.
 */
package cloud.dravara.mobile.videocontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.UserBalance;
import cloud.dravara.mobile.videocontrol.utils.adapters.CamerasListAdapter;
import cloud.dravara.mobile.videocontrol.utils.adapters.OnClickListener;
import cloud.dravara.mobile.videocontrol.utils.helpers.InternetConnectivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cameras tab: the user's (or sub-user's) cameras; a tap opens the camera.
 */
public class CamerasListFragment extends Fragment {

    private int id;
    private int sub_id;
    /**
     * The user's balance, handed to CameraView; 0 until getUserBalance answers.
     */
    private double balance;

    private CamerasListAdapter adapter;

    /**
     * onCreate reads the ids only from these arguments, so a fragment built any other way has no
     * Bundle there to read.
     */
    public static CamerasListFragment newInstance(int id, int sub_id) {
        CamerasListFragment fragment = new CamerasListFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", id);
        args.putInt("sub_id", sub_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the arguments Bundle rather than only in fields, so the ids are there again when
        // the framework recreates the fragment.
        id = getArguments().getInt("user_id");
        sub_id = getArguments().getInt("sub_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cameras_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.cameras_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null list shows the adapter's placeholder row until the reply.
        adapter = new CamerasListAdapter(getContext(), null, onClickListener);
        adapter.setUser_id(id);
        list.setAdapter(adapter);

        BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        // A sub_id of -1 means the main user, and only then is the unfiltered list requested.
        Call<List<CameraInfo>> callCameras = (sub_id != -1) ? api.getCamerasListSub(id, sub_id) : api.getCamerasList(id);
        callCameras.enqueue(new Callback<List<CameraInfo>>() {
            @Override
            public void onResponse(Call<List<CameraInfo>> call, Response<List<CameraInfo>> response) {
                if (response.isSuccessful()) {
                    // The body goes to the adapter as it is, replacing the placeholder, and the
                    // whole list is then redrawn.
                    adapter.setCameras(response.body());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<CameraInfo>> call, Throwable t) {
                // Only a lost connection is reported; any other failure leaves the placeholder
                // with no message.
                if (!new InternetConnectivity(view.getContext()).isConnected()) {
                    Snackbar.make(view, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        Call<UserBalance> callBalance = api.getUserBalance(id);
        callBalance.enqueue(new Callback<UserBalance>() {
            @Override
            public void onResponse(Call<UserBalance> call, Response<UserBalance> response) {
                if (response.isSuccessful()) {
                    // Set from the main-thread callback, the same thread onClick reads it on.
                    balance = response.body().getBalanceInDouble();
                }
            }

            @Override
            public void onFailure(Call<UserBalance> call, Throwable t) {
            }
        });
        return view;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(int position) {
            // Uses the same four extra keys as PrivateMapFragment.openCamera, so CameraView is
            // started the same way from either screen.
            Intent intent = new Intent(getContext(), CameraView.class);
            intent.putExtra("camera_object", adapter.getCamera(position));
            intent.putExtra("user_id", id);
            intent.putExtra("sub_id", sub_id);
            intent.putExtra("balance", balance);
            startActivity(intent);
        }

        @Override
        public void onLongClick(int position) {
        }
    };
}
