/*
 * Lets the user pick a home, a room and, where the product supports it, a spoken room location for
 * an accessory being set up. A list adapter built from the product and the current choices draws
 * the rows. Tapping a row opens a ListSpaceDialog whose callback stores the new choice, rebuilds
 * the adapter and rechecks the continue button. The onboarding flow later reads the choices
 * through getDataToContinue.
 */
package com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryOnboardingFragmentActivity;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.core.models.RoomType;

import java.util.HashMap;
import java.util.Map;

/**
 * Row taps come back to this fragment because it registers itself as the list's item listener.
 */
public class OnboardingSetupCreateYourSpaceFragment extends AccessoryOnboardingFragment implements AdapterView.OnItemClickListener {
    ListView tableView;
    /**
     * homeName, roomName and spokenRoomLocation start null, and null means not yet chosen, which
     * keeps the continue button hidden.
     */
    String homeName;
    String roomName;
    RoomType spokenRoomLocation;
    Button continueButton;
    OneLinkProduct product;

    /**
     * Use this factory so the product is set before onCreateView builds the adapter from it.
     */
    public static OnboardingSetupCreateYourSpaceFragment newInstance(OneLinkProduct product) {
        OnboardingSetupCreateYourSpaceFragment fragment = new OnboardingSetupCreateYourSpaceFragment();
        fragment.init(product);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.setup_create_your_space, container, false);
        tableView = parentView.findViewById(R.id.your_space_list);
        // The home name is not passed to the adapter, so below it is read back from the first row.
        tableView.setAdapter(new CreateYourSpaceLocationAdapter(getActivity().getApplicationContext(), product, roomName, spokenRoomLocation));
        tableView.setOnItemClickListener(this);
        continueButton = parentView.findViewById(R.id.continueButton);
        // Seeds homeName from the first row when that row is a home row, so a home shown by
        // default counts as chosen; an empty list leaves it null.
        if (tableView.getAdapter().getCount() > 0) {
            HashMap<String, Object> hash = (HashMap<String, Object>) tableView.getAdapter().getItem(0);

            // type 0 is the home row
            if (hash.get("type") == Integer.valueOf(0)) {
                homeName = (String) hash.get("mainLabel");
            }
        }
        return parentView;
    }

    public void init(OneLinkProduct product) {
        this.product = product;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row type comes from the ViewHolder stored as the clicked view's tag, so every row
        // view must carry one.
        CreateYourSpaceLocationAdapter.ViewHolder viewHolder = (CreateYourSpaceLocationAdapter.ViewHolder) view.getTag();

        ListSpaceDialog dialogSheet = ListSpaceDialog.newInstance(new ListSpaceDialogCallback() {
            @Override
            public void reloadData(String name) {
                // 0: home row, 1: room row
                switch (viewHolder.type) {
                    // Choosing a new home clears the room, since the old room was picked under the
                    // previous home; continue then stays hidden until a room is chosen again.
                    case 0:
                        homeName = name;
                        roomName = null;
                        break;
                    case 1:
                        roomName = name;
                        break;
                    default:
                        break;

                }

                // A new adapter is built rather than refreshing the old one, so the rows reflect
                // the updated fields.
                tableView.setAdapter(new CreateYourSpaceLocationAdapter(getActivity().getApplicationContext(), product, roomName, spokenRoomLocation));
                updateContinueButtonState();
            }

            @Override
            public void reloadData(RoomType roomType) {
                spokenRoomLocation = roomType;
                tableView.setAdapter(new CreateYourSpaceLocationAdapter(getActivity().getApplicationContext(), product, roomName, spokenRoomLocation));
                updateContinueButtonState();
            }
        });

        Bundle bundle = new Bundle();
        // The dialog gets the row type in its arguments under the key "type", and request code 1
        // makes this fragment its target.
        bundle.putInt("type", viewHolder.type);
        dialogSheet.setArguments(bundle);
        dialogSheet.setTargetFragment(this, 1);
        dialogSheet.show(getActivity().getSupportFragmentManager(), dialogSheet.getTag());
    }

    @Override
    public Map<String, Object> getDataToContinue() {
        return new HashMap<String, Object>() {{
            // An unchosen spoken location is sent on as RoomType.NoLocation rather than null.
            put(AccessoryOnboardingController.OnboardingDataKeys.spokenRoomLocation.toString(), spokenRoomLocation != null ? spokenRoomLocation : RoomType.NoLocation);
            // The home name sent on is the data manager's current home, or an empty string when
            // there is none, not the homeName field picked on this screen.
            put(AccessoryOnboardingController.OnboardingDataKeys.homeName.toString(), OneLinkDataManager.getInstance().getCurrentHome() != null ? OneLinkDataManager.getInstance().getCurrentHome().name : "");
            // roomName is sent as is and can be null.
            put(AccessoryOnboardingController.OnboardingDataKeys.roomName.toString(), roomName);
        }};
    }

    private void updateContinueButtonState() {
        // Continue needs both a home and a room, and products with spoken location support also
        // need a spoken location. Example: home and room set but no spoken location on such a
        // product gives false.
        boolean showContinueButton = homeName != null && roomName != null;
        if (product.spokenLocationSupported) {
            if (showContinueButton && spokenRoomLocation != null) {
                showContinueButton = true;
            } else {
                showContinueButton = false;
            }
        }

        ((AccessoryOnboardingFragmentActivity) getActivity()).hideContinueButton();
        if (showContinueButton) {
            ((AccessoryOnboardingFragmentActivity) getActivity()).showContinueButton();
        }
    }

}
