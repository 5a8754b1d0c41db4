/*
 * Shows public cameras in a RecyclerView, using one layout for every row: a rounded thumbnail
 * loaded by Picasso and the camera name. Taps report the row's adapter position to the given
 * OnClickListener, and getCamera maps that position back to a PublicCamera. setCameras swaps the
 * list without notifying the RecyclerView, so the caller must do that.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClusterListAdapter extends RecyclerView.Adapter<ClusterListAdapter.CamerasHolder> {

    private List<PublicCamera> cameraInfos;

    private Context context;
    private OnClickListener listener;


    public ClusterListAdapter(Context context, List<PublicCamera> cameraInfos,   OnClickListener listener) {
        this.cameraInfos  = cameraInfos;
        this.context      = context;
        this.listener     = listener;
    }

    @Override
    public CamerasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cameras_camera_one_item_map, parent, false);
        CamerasHolder holder = new CamerasHolder(v, listener);
        return holder;
    }
    @Override
    public void onBindViewHolder(CamerasHolder holder, int position) {
        // With no list, the single row counted by getItemCount is left as inflated.
        if (cameraInfos != null) {
            holder.bind(context, cameraInfos.get(position));
        }
    }

    public void setCameras(List<PublicCamera> cameras) {
        this.cameraInfos = cameras;
    }

    @Override
    public int getItemCount() {
        // A null list still reports one row, while an empty list reports none.
        return (cameraInfos == null) ? 1 : cameraInfos.size();
    }

    public PublicCamera getCamera(int position) {
        // This throws if called while the list is null, so use it only with positions of a loaded
        // list.
        return cameraInfos.get(position);
    }

    static class CamerasHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String posterURL = "http://203.0.113.2/v1/stream/poster/12/";
        TextView title;
        RoundedImageView thumb;
        OnClickListener listener;

        public CamerasHolder(View itemView, OnClickListener listener) {
            super(itemView);
            title      = (TextView) itemView.findViewById(R.id.camera_one_item_title);
            thumb      = (RoundedImageView) itemView.findViewById(R.id.camera_item_thumb);
            // A null listener leaves the row unclickable, so onClick never sees a null listener.
            if (listener != null) {
                this.listener = listener;
                itemView.setOnClickListener(this);
            }
        }

        public void bind (Context context, PublicCamera cameraInfo) {
            // The thumbnail is loaded asynchronously and appears once Picasso delivers it.
            Picasso.with(context).load(cameraInfo.getThumbURL()).into(thumb);
            title.setText(cameraInfo.getName());
        }

        @Override
        public void onClick(View view) {
            listener.onClick(getAdapterPosition());
        }
    }
}
