package com.veltarix.onelink.Views.Onboarding.PairingView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.WiFiNetwork;

import java.util.List;

/**
 * Adapter for the Wi-Fi list; the holder keeps each row's network so a click handler can read it
 * from the tag.
 */
public class WiFiAccessPointsListAdapter extends BaseAdapter {
    List<WiFiNetwork> networks;
    Activity context;

    public WiFiAccessPointsListAdapter(Activity context, List<WiFiNetwork> networks) {
        this.context = context;
        this.networks = networks;
    }

    /*view holder class*/
    static class ViewHolder {
        TextView tvSsid;
        ImageView img;
        WiFiNetwork network;
    }

    @Override
    public int getCount() {
        // The list must not be null; setData replaces it rather than copying it.
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the ID, so IDs are not stable when setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        ViewHolder holder = null;

        if (rowView == null) {
            /* There is no view at this position, we create a new one.
                   In this case by inflating an xml layout */
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // If there is no inflater, holder stays null and a null row is returned.
            if (inflater != null) {
                rowView = inflater.inflate(R.layout.wifi_access_point_select_cell, parent, false);
                holder = new ViewHolder();
                holder.tvSsid = rowView.findViewById(R.id.wifi_network_name);

                rowView.setTag(holder);
            }
        } else {
            // we get the view holder back... other wise we have to use findViewById on each of our views.
            // holder maintains the reference to the actual cell views.

            // retrieving cell views
            holder = (ViewHolder) rowView.getTag();
        }

        //----- Here we populate the cells with data.

        WiFiNetwork network = networks.get(position);

        if (holder != null) {

            // Shows the raw SSID as stored, not decoded.
            holder.tvSsid.setText(network.getSSID());

            // ----- Storing values on the view, we might have to read them back out
            // of the view when the user clicks a cell.

            holder.network = network;
        }

        return rowView;
    }

    /**
     * Any security string containing WEP, PSK or EAP gets the lock icon; anything else, including
     * empty, shows unlocked. Null input throws.
     */
    private int getSecurityImage(String security) {
        if (security.contains("WEP") || security.contains("PSK") || security.contains("EAP")) {
            return R.drawable.icon_wifi_locked;
        } else {
            return R.drawable.icon_wfii_unlocked;
        }
    }

    /**
     * Replaces the whole list and redraws.
     */
    public void setData(List<WiFiNetwork> networks) {
        this.networks = networks;
        notifyDataSetChanged();
    }
}
