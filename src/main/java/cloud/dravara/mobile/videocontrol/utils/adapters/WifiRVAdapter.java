/*
 * Lists Wi-Fi scan results in a RecyclerView. Networks that carry an image are shown as camera
 * rows with a thumbnail; the rest are plain rows with a signal icon and a lock icon. With no list,
 * a single empty row is shown, and its message stays hidden until updateNetworks has been called,
 * which the isInit flag tracks. One ViewHolder class serves all three layouts: it looks up every
 * view id and uses only those the inflated layout contains. Taps and long presses on rows that
 * have the wifi container are reported through OnClickListener by adapter position.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.utils.helpers.CameraNetwork;

import java.util.List;

public class WifiRVAdapter extends RecyclerView.Adapter<WifiRVAdapter.ViewHolder> {

    private Context mContext;
    protected List<CameraNetwork> mNetworks;
    private OnClickListener mListener;

    /**
     * View types chosen in getItemViewType.
     */
    private final int CAMERA = 1;
    private final int WIFI   = 2;
    private final int EMPTY  = 3;

    /**
     * True from construction until the first updateNetworks call; it decides whether the empty row
     * shows its message.
     */
    private boolean isInit = false;

    /**
     * Without a listener, rows do not respond to taps.
     */
    public WifiRVAdapter(Context mContext, List<CameraNetwork> mNetworks) {
        this.mContext = mContext;
        this.mNetworks = mNetworks;
        isInit = true;
    }

    public WifiRVAdapter(Context mContext, List<CameraNetwork> mNetworks, OnClickListener listener) {
        this.mContext = mContext;
        this.mNetworks = mNetworks;
        this.mListener = listener;
        isInit = true;
    }

    public void updateNetworks(List<CameraNetwork> networks) {
        // After any update, a null list shows the empty row with its message visible.
        isInit = false;
        this.mNetworks = networks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == CAMERA) {
            // Inflates with the adapter's stored context rather than the parent's.
            v = LayoutInflater.from(mContext).inflate(R.layout.view_wifi_camera_one_item, parent, false);
        } else if (viewType == WIFI) {
            v = LayoutInflater.from(mContext).inflate(R.layout.view_wifi_one_item, parent, false);
        } else {
            Log.e("ADAPTER", "ITS EMPTY!");
            v = LayoutInflater.from(mContext).inflate(R.layout.view_wifi_empty, parent, false);
        }

        return new ViewHolder(v, mListener);
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows whether the network carries an image, matching the branch in
        // ViewHolder.bind; a null list gives the single EMPTY row.
        return (mNetworks == null) ? EMPTY : (mNetworks.get(position).getImage() == null ? WIFI : CAMERA);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mNetworks != null) {
            holder.bind(mContext, mNetworks.get(position));
        } else {
            holder.bind(isInit);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields one empty row; an empty list yields none.
        return (mNetworks != null) ? mNetworks.size() : 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        RelativeLayout mContainerEmpty;
        TextView       mSsid;
        ImageView      mWifiIcon;
        ImageView      mLock;

        ImageView thumb;
        TextView title;

        OnClickListener mListener;

        public ViewHolder(View itemView, final OnClickListener listener) {
            super(itemView);
            mContainer      = (RelativeLayout) itemView.findViewById(R.id.wifi_one_item_container);
            mContainerEmpty = (RelativeLayout) itemView.findViewById(R.id.wifi_one_item_container_empty);
            mSsid           = (TextView) itemView.findViewById(R.id.wifi_one_item_ssid);
            mWifiIcon       = (ImageView) itemView.findViewById(R.id.wifi_one_item_icon);
            mLock           = (ImageView) itemView.findViewById(R.id.wifi_one_item_lock);

            thumb = (ImageView) itemView.findViewById(R.id.camera_item_thumb);
            title = (TextView) itemView.findViewById(R.id.camera_one_item_title);

            // findViewById returns null for ids absent from the inflated layout, so only layouts
            // with the wifi container get click handlers.
            if (listener != null && mContainer != null) {
                mListener = listener;
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(getAdapterPosition());
                    }
                });
                mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so no ordinary click follows it.
                        mListener.onLongClick(getAdapterPosition());
                        return true;
                    }
                });
            }
        }

        public void bind (Context context, CameraNetwork network) {
            if (network.getImage() == null) {
                // Plain row: the SSID, a signal icon, and a lock icon shown only for secured
                // networks. INVISIBLE keeps the lock's space in the layout.
                mSsid.setText(network.getNetwork().SSID);
                mWifiIcon.setImageDrawable(ContextCompat.getDrawable(context, getWiFiConnectionIcon(network.getNetwork())));
                mLock.setVisibility(isSecurity(network.getNetwork()) ? View.VISIBLE : View.INVISIBLE);
            } else {
                // Camera row: the network's bitmap and its SSID.
                thumb.setImageBitmap(network.getImage());
                title.setText(network.getNetwork().SSID);
            }
        }

        public void bind(boolean isInit) {
            if(isInit) {
                // The message is hidden while the adapter is still in its initial state and shown
                // after an update has left the list null.
                mContainerEmpty.setVisibility(View.GONE);
            } else {
                mContainerEmpty.setVisibility(View.VISIBLE);
            }
        }

        // Maps the signal level (dBm) to a bar icon
        private static int getWiFiConnectionIcon(ScanResult result) {
            int iconID;
            // Levels are checked from weakest up: -110 dBm gives 0 bars, -100 gives 1, -90 gives
            // 2, -80 gives 3, and anything above -76, such as -60, gives 4.
            if (result.level <= -107) {
                iconID = R.drawable.ic_signal_wifi_0_bar_black_24dp;
            } else if (result.level <= -98 && result.level > -107) {
                iconID = R.drawable.ic_signal_wifi_1_bar_black_24dp;
            } else if (result.level <= -87 && result.level > -98) {
                iconID = R.drawable.ic_signal_wifi_2_bar_black_24dp;
            } else if (result.level <= -76 && result.level > -87) {
                iconID = R.drawable.ic_signal_wifi_3_bar_black_24dp;
            } else {
                iconID = R.drawable.ic_signal_wifi_4_bar_black_24dp;
            }
            return iconID;
        }

        private static boolean isSecurity(ScanResult result) {
            // A capabilities string naming WEP, PSK or EAP counts as secured; anything else, such
            // as an open network, does not.
            return result.capabilities.contains("WEP") || result.capabilities.contains("PSK") ||
                    result.capabilities.contains("EAP");
        }
    }
}
