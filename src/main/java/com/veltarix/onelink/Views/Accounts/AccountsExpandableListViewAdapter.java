/*
 * Backs an expandable list from a list of group maps. Group rows show the upper-cased "title"
 * entry, and child rows show each AccountTypeItem's image and display name. items() reads a
 * group's "items" entry and falls back to an empty list, so child counts and child lookups always
 * agree. titleFor is shared with AccountFragment, so both screens name accounts the same way.
 */
package com.veltarix.onelink.Views.Accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.AccountTypeItem;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Account groups and their accounts. Each group map holds its header under "title" and its
 * AccountTypeItem list under "items"; a group without a list has no rows.
 */
public class AccountsExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The caller's list is held as given, so later changes to it show only after the adapter is
     * told the data changed.
     */
    private final ArrayList<Map<String, Object>> groups;

    public AccountsExpandableListViewAdapter(Context context, ArrayList<Map<String, Object>> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Display name of an account: its own title when it has one, otherwise the service's name.
     */
    static String titleFor(AccountTypeItem item) {
        // A title set on the item wins. For example, an alexa item with a null title shows "Amazon
        // Alexa".
        if (item.title != null) {
            return item.title;
        }
        switch (item.type) {
            case onelink: return "OneLink Account";
            case alexa: return "Amazon Alexa";
            case alexaSkill: return "OneLink Alexa Skill";
            case amazonMyMusic: return "My Music";
            case amazonMusic: return "Amazon Music";
            case spotify: return "Spotify";
            case iheartradio: return "iHeartRadio";
            case pandora: return "Pandora";
            case tunein: return "TuneIn";
            case siriusxm: return "SiriusXM";
            // Types not listed fall back to the enum's toString, which is the constant's name
            // unless AccountType overrides it.
            default: return item.type.toString();
        }
    }

    private List<?> items(int groupPosition) {
        Object items = groups.get(groupPosition).get("items");
        // A missing entry, or one that is not a List, gives a new empty list on each call, so that
        // group shows no children.
        return items instanceof List ? (List<?>) items : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.accounts_group_cell, parent, false);
        }
        OLHTextView title = convertView.findViewById(R.id.accountsGroupTitle);
        // The typeface is set on every bind, on new and recycled rows alike.
        title.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
        Object header = groups.get(groupPosition).get("title");
        // A null header gives an empty row. Otherwise the header's text is upper-cased, so "Music"
        // shows as "MUSIC".
        title.setText(header != null ? header.toString().toUpperCase() : "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.accounts_item_cell, parent, false);
        }
        // The cast requires every entry in a group's "items" list to be an AccountTypeItem.
        AccountTypeItem item = (AccountTypeItem) getChild(groupPosition, childPosition);

        ImageView image = convertView.findViewById(R.id.accountImage);
        if (item.imageID != null) {
            image.setImageResource(item.imageID);
            image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space, so rows without an image keep the same layout as
            // rows with one.
            image.setVisibility(View.INVISIBLE);
        }

        OLHTextView title = convertView.findViewById(R.id.accountTitle);
        title.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(context));
        title.setText(titleFor(item));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list never reports child clicks.
        return true;
    }
}
