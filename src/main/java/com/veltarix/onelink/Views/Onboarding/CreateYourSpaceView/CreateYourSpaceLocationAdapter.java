/*
 * Supplies the rows of the create-your-space summary list: a home row, a room row and, only when
 * the product allows spoken locations, a location row. The constructor builds every row once from
 * the current home, the given room name and the spoken location, and getView then copies a row's
 * labels into a recycled cell. Each row is a map with mainLabel, subLabel and type keys. Its type
 * uses the same 0, 1, 2 numbering and the same header strings as ListSpaceDialog's type argument.
 */
package com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.RoomType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CreateYourSpaceLocationAdapter extends BaseAdapter {
  /**
   * Built once in the constructor and never changed, so a later change of home, room or location
   * needs a new adapter.
   */
  private List<HashMap<String, Object>> items;
  private Context context;
  private OneLinkProduct product;
  private Resources res;

  public CreateYourSpaceLocationAdapter(Context context,
                                        OneLinkProduct p,
                                        String roomName,
                                        RoomType spokenRoomLocation) {
    items = new ArrayList<>();
    this.context = context;
    product = p;
    // A null product is reported but does not stop construction; initItems then skips the location
    // row, which leaves two rows.
    if (product == null) {
      OnboardingManager.getInstance().generalError(
          "product null passed in to CreateYourSpaceLocationAdapter. (roomName = " + roomName);
    }
    res = context.getResources();
    initItems(roomName, spokenRoomLocation);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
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
      convertView = inflater.inflate(R.layout.create_your_space_location_cell, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.space_name);
      holder.subName = (TextView) convertView.findViewById(R.id.space_subname);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    Map<String, Object> data = items.get(position);
    holder.name.setText(data.get("mainLabel").toString());
    holder.subName.setText(data.get("subLabel").toString());
    // The row's kind is kept in the holder, so code that reads the cell's tag can tell the rows
    // apart; for example, the third row has type 2.
    holder.type = (Integer) data.get("type");

    return convertView;
  }

  /**
   * Fills items in the fixed order home, room, location, so a row's position always equals its
   * type value.
   */
  private void initItems(String roomName, RoomType spokenRoomLocation) {

    //home data

    HashMap<String, Object> temp = new HashMap<String, Object>();
    temp.put("mainLabel", res.getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_NAME_YOUR_HOME));
    String datavalue = res.getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_HOME_ALARM_SUBLABEL);
    OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
    // Without a current home the subtitle keeps the prompt string; otherwise it shows the home's
    // name.
    if (home != null) {
      datavalue = home.name;
    }
    temp.put("subLabel", datavalue);
    temp.put("type", 0);
    items.add(temp);

    //room data

    temp = new HashMap<String, Object>();
    temp.put("mainLabel", res.getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_NAME_YOUR_ROOM));
    datavalue = res.getString(R.string.ChooseRo2Thisistalled);
    // Null and empty room names both keep the prompt; a name made only of spaces is not empty and
    // is shown as it is.
    if (!(roomName == null || Objects.equals(roomName, ""))) {
      datavalue = roomName;
    }
    temp.put("subLabel", datavalue);
    temp.put("type", 1);
    items.add(temp);

    //location data

    if (product != null && product.spokenLocationSupported) {
      temp = new HashMap<>();
      temp.put("mainLabel", res.getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_LOCATION_ALARM));
      datavalue = res.getString(R.string.ChooseAn3Thisisrgency);
      // A null location keeps the prompt text; otherwise the location's localized description is
      // shown.
      if (spokenRoomLocation != null) {
        datavalue = spokenRoomLocation.description(context);
      }
      temp.put("subLabel", datavalue);
      temp.put("type", 2);
      items.add(temp);
    }
  }

  static class ViewHolder {
    TextView name;
    TextView subName;
    Integer type;
  }
}
