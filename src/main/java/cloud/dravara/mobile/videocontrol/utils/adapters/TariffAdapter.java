/*
 * Shows tariffs as rows with a radio button, a name, a price and a collapsible description. The
 * radio is checked for the tariff whose id equals the current one. Tapping the radio reports the
 * row's position through OnClickListener, while tapping the name or price only toggles the
 * description in place. After setCurrentTariffId the caller must notify the RecyclerView so the
 * radios are bound again.
 */
package cloud.dravara.mobile.videocontrol.utils.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.pojo.TariffDetail;

import java.util.List;

public class TariffAdapter extends RecyclerView.Adapter<TariffAdapter.ViewHolder> {

    private OnClickListener listener;
    private List<TariffDetail> tariffs;
    private int currentTariffId;

    public TariffAdapter(List<TariffDetail> tariffs, int currentTariffId, OnClickListener listener) {
        this.tariffs = tariffs;
        this.currentTariffId = currentTariffId;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tariff_one_item, parent, false);

        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder!=null) {
            holder.bind(currentTariffId, tariffs.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; unlike the other adapters, this one has no placeholder row.
        return tariffs.size();
    }

    public void setCurrentTariffId(int id) {
        currentTariffId = id;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton   radio;
        OnClickListener listener;
        TextView name;
        TextView price;
        TextView desc;

        public ViewHolder(View itemView, final OnClickListener listener) {
            super(itemView);
            radio = (RadioButton) itemView.findViewById(R.id.tariff_check);
            // Without a listener the radio still checks itself when tapped, but nothing is
            // reported.
            if (listener != null) {
                radio.setOnClickListener(this);
                this.listener = listener;
            }
            name = (TextView) itemView.findViewById(R.id.tariff_name);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDescVisability();
                }
            });
            price = (TextView) itemView.findViewById(R.id.tariff_price);
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDescVisability();
                }
            });
            desc = (TextView) itemView.findViewById(R.id.tariff_desc);
            // Descriptions start collapsed; the name and price handlers toggle them.
            desc.setVisibility(View.GONE);
        }

        private void changeDescVisability() {
            int status = desc.getVisibility();
            // Flips between GONE and VISIBLE; any other state, such as INVISIBLE, becomes GONE.
            desc.setVisibility(status == View.GONE ? View.VISIBLE : View.GONE);
        }

        public void bind(int currentTariffId, TariffDetail tariff) {
            // Rows are filled only when getActiveu() equals "1"; for any other value bind sets
            // nothing.
            if(tariff.getActiveu().equals("1")) {
                // tariff_id is a string, so a non-numeric id throws NumberFormatException here.
                radio.setChecked(currentTariffId == Integer.parseInt(tariff.getTariff_id()));
                name.setText(tariff.getTariff_name());
                price.setText(tariff.getTariff_cost_length());
                desc.setText(tariff.getTariff_desc());
            }
        }

        @Override
        public void onClick(View v) {
            listener.onClick(getAdapterPosition());
        }
    }
}
