/*
 * Feeds a RecyclerView with one row per alert of an AlertList, or with a single placeholder row
 * while no list is set. The adapter holds the list and the index of the highlighted row.
 * AlertsHolder turns one Alert into a time range, a date and an mm:ss duration, and reports taps
 * through OnClickListener with the row's adapter position. Neither setAlerts nor selectedItem
 * notifies the RecyclerView, so the caller must do that after changing the list or the selection.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.pojo.Alert;
import cloud.dravara.mobile.videocontrol.api.pojo.AlertList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.AlertsHolder>{

    private static final int DUMMY = 0;
    private static final int REAL = 1;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedItem = -1;
    private AlertList alerts;
    private OnClickListener listener;

    public AlertListAdapter(AlertList alertInfoList, OnClickListener listener) {
        this.alerts    = alertInfoList;
        this.listener = listener;
    }

    public void setAlerts(AlertList alerts) {
        // A new list invalidates the old index, so the highlight is cleared.
        this.selectedItem = -1;
        this.alerts = alerts;
    }

    public void selectedItem(int position) {
        this.selectedItem = position;
    }

    /**
     * Unlike getItemCount, this gives 0 rather than 1 when there is no list, so callers can tell
     * the placeholder row apart from a real alert.
     */
    public int getRealAlertsSize() {
        return alerts != null ? alerts.getAlerts().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type: REAL once a list is set, otherwise the single placeholder row
        // is DUMMY.
        return alerts != null ? REAL : DUMMY;
    }
    @Override
    public AlertsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == DUMMY) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_one_item_dummy, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_one_item, parent, false);
        }

        return new AlertsHolder(v, listener);
    }

    public Alert getAlert(int position) {
        return alerts != null ? alerts.getAlerts().get(position) : null;
    }

    @Override
    public void onBindViewHolder(AlertsHolder holder, int position) {
        // The placeholder row has no alert to show, so it is left as inflated.
        if (alerts != null) {
            holder.bind(alerts.getAlerts().get(position), selectedItem, position);
        }
    }

    @Override
    public int getItemCount() {
        return (alerts == null) ? 1 : alerts.getAlerts().size();
    }

    public static class AlertsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Background colours for ordinary and highlighted rows, parsed once per holder.
         */
        int normalColor   = Color.parseColor("#424242");
        int selectedColor = Color.parseColor("#212121");
        RelativeLayout container;
        TextView date;
        TextView duration;
        OnClickListener listener;

        public AlertsHolder(View itemView, OnClickListener listener) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.alert_one_item_container);
            date      = (TextView) itemView.findViewById(R.id.alert_one_item_date);
            duration  = (TextView) itemView.findViewById(R.id.alert_one_item_duration);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind (Alert alert, int selected, int position) {
            Calendar c          = Calendar.getInstance();
            TimeZone timeZone   = c.getTimeZone();
            // The selected index is compared on every bind because holders are reused for other
            // positions.
            if (position == selected) {
                container.setBackgroundColor(selectedColor);
            } else {
                container.setBackgroundColor(normalColor);
            }
            Log.e("ALERT BIND", "start: " + alert.getStart_time() + " end: " + alert.getEnd_time());
            // Start and end times are epoch milliseconds, as Date(long) expects. Both are shown in
            // the device's default time zone as "HH:mm:ss - HH:mm:ss / d MMM y".
            Date start = new Date(alert.getStart_time());
            Date end   = new Date(alert.getEnd_time());
            SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat fmtDate = new SimpleDateFormat("d MMM y");
            fmtTime.setTimeZone(timeZone);

            String dateString = fmtTime.format(start) + " - " + fmtTime.format(end) + " / " + fmtDate.format(start);
            date.setText(dateString);

            // Whole seconds between start and end. For example, 125000 ms gives 125 s, so minute 2
            // and sec 5, shown as "02:05". A 45 s alert takes the else branch and shows "00:45".
            // %02d only sets a minimum width, so 6000 s shows "100:00".
            long durationTime = (alert.getEnd_time() - alert.getStart_time()) / 1000;
            int minute = 0;
            int sec    = 0;
            if (durationTime >= 60) {
                minute = (int) (durationTime / 60);
                sec    = (int) (durationTime % 60);
            } else {
                sec = (int) durationTime;
            }
            duration.setText(String.format(Locale.US, "%02d:%02d", minute, sec));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives that value unchanged.
            listener.onClick(getAdapterPosition());
        }
    }
}
