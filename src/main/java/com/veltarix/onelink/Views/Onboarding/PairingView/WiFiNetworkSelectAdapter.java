/*
 * Binds each WiFiNetwork to a recycled row that shows its SSID, decoded through
 * OneLinkString.convertFromHex, and a lock icon chosen from its security string. The row's
 * ViewHolder tag keeps the bound network so a click handler can read it back. The list is held by
 * reference and swapped through setData, which redraws the rows.
 */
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
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.models.WiFiNetwork;

import java.util.List;

/**
 *
 * WiFiNetworkSelectAdapter fills the list/selection view of nearby WiFi networks
 */

public class WiFiNetworkSelectAdapter extends BaseAdapter {
    /**
     * Used only to get the LayoutInflater service.
     */
    Activity context;
    List<WiFiNetwork> networks;

    public WiFiNetworkSelectAdapter(Activity context, List<WiFiNetwork> networks) {
        this.context = context;
        this.networks = networks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null only when no inflater is returned; the row is then left unfilled.
        WiFiNetworkSelectAdapter.ViewHolder holder_current = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                convertView = inflater.inflate(R.layout.wifi_select_cell, parent, false);
                holder_current = new WiFiNetworkSelectAdapter.ViewHolder();
                holder_current.tvSsid  = convertView.findViewById(R.id.wifi_network_name);
                holder_current.img = convertView.findViewById(R.id.wifi_network_availability);
                convertView.setTag(holder_current);
            }
        } else {
            holder_current = (WiFiNetworkSelectAdapter.ViewHolder)convertView.getTag();
        }

        //fill in display data
        WiFiNetwork network = networks.get(position);
        if (holder_current != null) {
            holder_current.tvSsid.setText(OneLinkString.convertFromHex(network.getSSID()));
            holder_current.img.setImageResource(getSecurityImage(network.getSecurity()));
            holder_current.network = network;
        }

        return convertView;
    }

    /**
     * A case-sensitive substring test on the capability string: "[WPA2-PSK-CCMP][ESS]" gives the
     * locked icon and "[ESS]" the unlocked one.
     */
    private int getSecurityImage(String security) {
        if (security.contains("WEP") ||
            security.contains("PSK") ||
            security.contains("EAP")) {
            return R.drawable.icon_wifi_locked;
        }
        return R.drawable.icon_wfii_unlocked;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids change whenever setData reorders the list.
        return position;
    }

    /**
     * Update data and refresh the list view
     * @param networks the list of networks
     */
    public void setData(List<WiFiNetwork> networks) {
        // The list is stored by reference, so later edits by the caller show on the next redraw.
        this.networks = networks;
        notifyDataSetChanged();
    }

    /**
     * Set as the row's tag so recycled rows skip findViewById and clicks can read network.
     */
    static class ViewHolder {
        TextView tvSsid;
        ImageView img;
        WiFiNetwork network;
    }
}
