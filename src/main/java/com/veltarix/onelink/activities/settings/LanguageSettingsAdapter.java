/*
 * Adapts the list of LanguageType values to ListView rows, each one a text label plus a checkmark
 * icon that shows only for the selected language. The selection can change after construction
 * through setData, which posts a redraw onto the UI thread of the activity that is on top.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.LanguageType;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class LanguageSettingsAdapter extends BaseAdapter {
    private Context context;
    private List<LanguageType> languages;
    private LanguageType selectedType;

    public LanguageSettingsAdapter(Context context, List<LanguageType> languages, LanguageType selectedLanguage) {
        this.context = context;
        this.languages = languages;
        this.selectedType = selectedLanguage;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int location) {
        return languages.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, which match the index the activity uses to look up the
        // tapped language.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflating the layout for the partial view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.check_mark_cell, parent,false);

        // set value into textview
        final OLHTextView label = (OLHTextView) rowView.findViewById(R.id.checkmark_text);
        final View checkmarkIcon = rowView.findViewById(R.id.checkmark_icon);

        final LanguageType langType = languages.get(position);
        // The label text comes from a string resource whose name equals the enum's toString. If no
        // such resource exists, getIdentifier returns 0 and getString then throws.
        label.setText(context.getResources().getString(context.getResources().getIdentifier(langType.toString(), "string", context.getPackageName())));

        if (selectedType != null && selectedType == langType) {
            checkmarkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label in the same place whether or not the row
            // is checked.
            checkmarkIcon.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    void setData(LanguageType selectedType) {
        this.selectedType = selectedType;
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        // The refresh is posted to the top activity's UI thread, so it runs there whatever thread
        // calls setData. With no top activity the selection is stored but no redraw is requested.
        if (topActivity != null) {
            topActivity.runOnUiThread(() -> notifyDataSetChanged());
        }
    }
}
