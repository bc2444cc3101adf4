/*
 * Feeds a ListSpaceDialog list with the homes, the rooms of the current home, or every RoomType,
 * chosen once by the page type 0, 1 or 2. getCount, getItem and getView each switch on that type
 * to read the matching source. getView leaves the row's identifier or RoomType in its ViewHolder
 * tag, where the dialog's click handler reads it back.
 */
package com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.OneLinkRoomDataModel;
import com.veltarix.onelink.core.models.RoomType;

import java.util.ArrayList;
import java.util.List;

public class ListSpaceAdapter extends BaseAdapter {

  private List<OneLinkHomeDataModel> homes = new ArrayList<>();
  /**
   * Stays an empty list when no current home is given, so room mode then shows zero rows.
   */
  private List<OneLinkRoomDataModel> rooms = new ArrayList<>();
  private Context context;
  private Integer type;

  public ListSpaceAdapter(Context context, List<OneLinkHomeDataModel> homeList, OneLinkHomeDataModel currentHome, Integer pageType) {
    this.context = context;
    this.homes = homeList;
    this.type = pageType;
    if (currentHome != null) {
      this.rooms = currentHome.rooms;
    }
  }

  @Override
  public int getCount() {
    int size = 0;
    // Any type other than 0, 1 or 2 gives a count of 0, so the list is empty.
    switch (type) {
      case 0:
        size = homes.size();
        break;
      case 1:
        size = rooms.size();
        break;
      case 2:
        size = RoomType.allValues().size();
        break;
      default: {
      }
    }
    return size;
  }

  @Override
  public Object getItem(int position) {
    // For an unknown type this returns the boxed 0, not null.
    Object obj = 0;
    switch (type) {
      case 0:
        obj = homes.get(position);
        break;
      case 1:
        obj = rooms.get(position);
        break;
      case 2:
        obj = RoomType.allValues().get(position);
        break;
      default: {
      }
    }
    return obj;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.list_space_dialog_item_cell, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.spaceName);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Only the holder field for this adapter's type is written; because the type is fixed for each
    // adapter, a recycled cell never needs the other field cleared.
    switch (type) {
      case 0:
        OneLinkHomeDataModel home = homes.get(position);
        holder.name.setText(home.name);
        holder.uniqueIdentifier = home.uniqueIdentifier;
        break;
      case 1:
        OneLinkRoomDataModel room = rooms.get(position);
        holder.name.setText(room.name);
        holder.uniqueIdentifier = room.identifier;
        break;
      case 2:
        RoomType type = RoomType.allValues().get(position);
        holder.name.setText(type.description(context));
        holder.roomType = type;
        break;
      default: {
      }
    }

    return convertView;
  }

  /**
   * Carries what a click needs: the label plus either an identifier, for homes and rooms, or a
   * RoomType, for locations.
   */
  static class ViewHolder {
    TextView name;
    String uniqueIdentifier;
    RoomType roomType;
  }


}
