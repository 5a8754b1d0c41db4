/*
 * Lists cameras in a RecyclerView as single-column rows or as two-column grid cells, and in
 * multi-select mode shows the chosen cameras with their own layouts. The adapter picks one of five
 * row types from three pieces of state: the camera list, the optional selected list from
 * setMultiInfo, and the grid flag. onCreateViewHolder inflates the matching layout and decides
 * whether the row is clickable. CamerasHolder then fills in the name, thumbnail, stream-type icon
 * and live or offline status. None of the setters notifies the RecyclerView, so the caller must do
 * that after changing state.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CamerasListAdapter extends RecyclerView.Adapter<CamerasListAdapter.CamerasHolder> {

    /**
     * View types returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int DUMMY = 0;
    private static final int REAL  = 1;
    private static final int MULTI = 2;
    private static final int REAL_GRID  = 3;
    private static final int MULTI_GRID = 4;


    private List<CameraInfo> cameraInfos;

    private Context context;
    private OnClickListener listener;
    private boolean isGridLayout = false;
    /**
     * Cameras shown with the multi layouts; null or empty means no camera is treated as selected.
     */
    private List<CameraInfo> selectedCameras;
    /**
     * Stored here and passed to every bind call.
     */
    private Integer user_id;

    public CamerasListAdapter(Context context, List<CameraInfo> cameraInfos,   OnClickListener listener) {
        this.cameraInfos  = cameraInfos;
        this.context      = context;
        this.listener     = listener;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setMultiInfo(List<CameraInfo> selected, List<CameraInfo> allCameras) {
        // Both lists are set together so that getItemViewType can look up the selected entries in
        // the full list.
        this.cameraInfos     = allCameras;
        this.selectedCameras = selected;
    }

    @Override
    public CamerasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        CamerasHolder holder;
        if(viewType == DUMMY) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cameras_no_camera_item, parent, false);
            // Placeholder rows and selected rows get no listener, so taps on them are not
            // reported.
            holder = new CamerasHolder(v, null);
        } else if (viewType == MULTI) {
            v  = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cameras_camera_multi_one_item, parent, false);
            holder = new CamerasHolder(v, null);
        } else if (viewType == MULTI_GRID) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cameras_camera_multi_one_item_grid, parent, false);
            // Grid cells are at least half the parent's measured width, e.g. 540 px in a 1080 px
            // parent. If the parent has not been measured yet, this is 0 and sets no real minimum.
            int width = parent.getMeasuredWidth() / 2;
            v.setMinimumWidth(width);
            holder = new CamerasHolder(v, null);
        } else if (viewType == REAL_GRID) {
            v  = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cameras_camera_one_item_grid, parent, false);
            int width = parent.getMeasuredWidth() / 2;
            v.setMinimumWidth(width);
            holder = new CamerasHolder(v, listener);
        } else {
            v  = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cameras_camera_one_item, parent, false);
            holder = new CamerasHolder(v, listener);
        }

        return holder;
    }

    public void setGridLayout(boolean isSet) {
        this.isGridLayout = isSet;
    }

    @Override
    public int getItemViewType(int position) {

        // Selected rows take priority. If the selection is non-empty and contains this camera (by
        // CameraInfo.equals), the row is MULTI or MULTI_GRID. Any other camera is REAL or
        // REAL_GRID. Only a null list gives DUMMY, for the single placeholder row that
        // getItemCount reports.
        return (selectedCameras != null && selectedCameras.size() > 0 && cameraInfos != null
                && selectedCameras.contains(cameraInfos.get(position))) ?
                (!isGridLayout ? MULTI : MULTI_GRID) : (cameraInfos != null ?
                (!isGridLayout ? REAL : REAL_GRID) : DUMMY);
    }

    @Override
    public void onBindViewHolder(CamerasHolder holder, int position) {
        // The placeholder row is left as inflated.
        if (cameraInfos != null) {
            holder.bind(context, cameraInfos.get(position), user_id, isGridLayout);
        }
    }

    public void setCameras(List<CameraInfo> cameras) {
        this.cameraInfos = cameras;
    }

    @Override
    public int getItemCount() {
        // A null list still yields one row so the no-camera layout can be shown; an empty list
        // yields none.
        return (cameraInfos == null) ? 1 : cameraInfos.size();
    }

    public CameraInfo getCamera(int position) {
        // There is no null check here, unlike getItemCount, so call this only while a list is set.
        return cameraInfos.get(position);
    }

    static class CamerasHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView thumb;
        TextView textStatus;
        ImageView type;
        ImageView status;


        OnClickListener listener;

        public CamerasHolder(View itemView, OnClickListener listener) {
            super(itemView);
            title      = (TextView) itemView.findViewById(R.id.camera_one_item_title);
            thumb      = (ImageView) itemView.findViewById(R.id.camera_item_thumb);
            textStatus = (TextView) itemView.findViewById(R.id.camera_item_camera_status);
            type       = (ImageView) itemView.findViewById(R.id.camera_one_item_type);
            status     = (ImageView) itemView.findViewById(R.id.camera_one_item_status);
            // Views without a listener stay unclickable, so onClick never runs with a null
            // listener.
            if (listener != null) {
                this.listener = listener;
                itemView.setOnClickListener(this);
            }

        }

        public void bind (Context context, CameraInfo cameraInfo, Integer user_id, boolean isGrid) {
            // Stream type "0" is shown as on-demand with a play icon, whatever its status. Type
            // "4" and every other value show LIVE when getStatus() is above 0 and OFFLINE
            // otherwise; they differ only in the type icon. A null stream type would throw
            // NullPointerException, as a switch on a null String does.
            switch (cameraInfo.getStreamType()) {
                case "0":
                    textStatus.setText("ONDEMAND");
                    type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ondemand));
                    status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_green_500_24dp));
                    break;
                case "4":
                    if(cameraInfo.getStatus() > 0) {
                        textStatus.setText("LIVE");
                        type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_frame_run));
                        status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_green_500_24dp));
                    } else {
                        textStatus.setText("OFFLINE");
                        type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_frame_run));
                        status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_red_500_24dp));
                    }
                    break;
                default:
                    if(cameraInfo.getStatus() > 0) {
                        textStatus.setText("LIVE");
                        type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_full_camera));
                        status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_green_500_24dp));
                    } else {
                        textStatus.setText("OFFLINE");
                        type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_full_camera));
                        status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_red_500_24dp));
                    }
                    break;
            }
            // Picasso loads the thumbnail asynchronously and shows the placeholder drawable until
            // the poster arrives.
            Picasso.with(context).load(cameraInfo.getPosterURL(1)).placeholder(R.drawable.videocontrol_placeholder).into(thumb);
            title.setText(cameraInfo.getName());
            // The status text is hidden in grid cells, so only the icons remain.
            textStatus.setVisibility(isGrid ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            listener.onClick(getAdapterPosition());
        }
    }
}
