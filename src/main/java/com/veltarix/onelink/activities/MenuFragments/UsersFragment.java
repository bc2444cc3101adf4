/*
 * Shows a list of users in a ListView inside a screen hosted by SlideOutMenuActivity. The list
 * holds two fixed entries, each a map with "title", "type" and "timestamp" keys, which are handed
 * to UsersAdapter.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.residemenu.ResideMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsersFragment extends Fragment {

    private View parentView;
    private ResideMenu resideMenu;

    ListView usersList;

    List<HashMap<String,Object>> usersData;

    public UsersFragment() { /*requires empty public constructor*/ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_users, container, false);
        // This runs before the list is built, so the fragment must already be attached to a
        // SlideOutMenuActivity.
        setUpViews();


        usersList = (ListView) parentView.findViewById(R.id.usersList);

        // A new list is built each time the view is created, so the rows are rebuilt whenever the
        // fragment view is recreated.
        usersData = new ArrayList<>();
        HashMap<String, Object> todayItem = new HashMap<>();
        todayItem.put("title", "Alex");
        todayItem.put("type", "Primary User");
        todayItem.put("timestamp", 1489042355);
        usersData.add(todayItem);

        HashMap<String, Object> yesterdayItem = new HashMap<>();
        yesterdayItem.put("title", "Jordan");
        yesterdayItem.put("type", "Secondary User");
        yesterdayItem.put("timestamp", 1489042849);
        usersData.add(yesterdayItem);

        UsersAdapter usersAdapter = new UsersAdapter(this.getActivity().getApplicationContext(), usersData);
        usersList.setAdapter(usersAdapter);

        return parentView;
    }

    /**
     * The cast throws ClassCastException if the host activity is not a SlideOutMenuActivity.
     */
    private void setUpViews() {
        SlideOutMenuActivity parentActivity = (SlideOutMenuActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
    }

}
