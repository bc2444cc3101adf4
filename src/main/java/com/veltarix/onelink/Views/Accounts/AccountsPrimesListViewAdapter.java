/*
 * Backs a list of accessories with one row per entry, inflating accounts_prime_cell only for a new
 * row and keeping its label in a ViewHolder set as the view's tag. The list is kept by reference,
 * not copied, so changes to it show once the list is told to redraw. getItem returns the accessory
 * and getItemId the position.
 */
package com.veltarix.onelink.Views.Accounts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

/**
 * Rows of the speakers to choose from for the voice-assistant sign-in, named by their room. Each
 * row's tag is its ViewHolder, which carries the accessory.
 */
public class AccountsPrimesListViewAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<OneLinkAccessoryDataModel> primes;

    public AccountsPrimesListViewAdapter(Activity activity, List<OneLinkAccessoryDataModel> primes) {
        this.activity = activity;
        this.primes = primes;
    }

    @Override
    public int getCount() {
        return primes.size();
    }

    @Override
    public Object getItem(int position) {
        return primes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder and its typeface, so only a new row is
        // inflated and set up.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.accounts_prime_cell, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.primeName);
            holder.name.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(activity));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OneLinkAccessoryDataModel accessory = primes.get(position);
        // Set on every bind, since a recycled holder still points at the accessory of the row it
        // showed before; code that reads the tag of a clicked row gets the accessory of that row.
        holder.accessory = accessory;
        // The room says which speaker it is; the device name stands in when no room is set.
        holder.name.setText(accessory.mRoomName != null ? accessory.mRoomName : accessory.mName);
        return convertView;
    }

    public static class ViewHolder {
        OLHTextView name;
        /**
         * Public, so code outside the adapter can take the accessory from a row's tag.
         */
        public OneLinkAccessoryDataModel accessory;
    }
}
