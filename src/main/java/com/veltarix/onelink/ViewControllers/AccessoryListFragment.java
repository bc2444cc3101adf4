/*
 * Shows the current home's accessories in a list under a bar that summarises overall status, and
 * keeps both in step with the shared data manager. In onCreateView the fragment registers itself
 * as the home and manager delegate, and those callbacks rerun update() on the UI thread. update()
 * reloads the filtered accessories, hands them to the adapter and redraws the status bar and the
 * title. Pull to refresh and onResume also call update(). onResume additionally schedules a single
 * check that sends the user toward adding accessories. Tapping a row stores the accessory as
 * current and opens a detail screen chosen by its type.
 */
package com.veltarix.onelink.ViewControllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.CloudAddFailureList;
import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.MusicManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryDetails.PrimeAccessoryDetailActivity;
import com.veltarix.onelink.ViewControllers.IssuesList.DeviceGlidingCollectionViewActivity;
import com.veltarix.onelink.ViewControllers.OLHActionSheetViewController.OLHActionSheetViewController;
import com.veltarix.onelink.ViewModels.PlayingTrack;
import com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView.ListSpaceDialog;
import com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView.ListSpaceDialogCallback;
import com.veltarix.onelink.Views.TableViewItems.AccessoryList.AccessoryListAdapter;
import com.veltarix.onelink.activities.accessories.AccessoryDetailActivity;
import com.veltarix.onelink.core.helpers.ClassExtensions.NavigationController;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.StatusCircle;
import com.veltarix.onelink.core.models.AccessoryIssueState;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.RoomType;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class AccessoryListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OneLinkDataManager.OneLinkDataHomeManagerDelegate,
        OneLinkDataManager.OneLinkDataManagerDelegate,
        MusicManager.MusicManagerDelegate {

    StatusCircle circle, backgroundStatusCircle;
    RelativeLayout overallStatusView;
    SwipeRefreshLayout refreshControl;
    TextView overallStatusLabel;
    ListView tableView;
    FloatingActionButton addButton;

    View cellSnapshot;
    int selectedCell;

    float enviroCamCellHeight = 275.5f;
    float normalCellHeight = 92.0f;

    OLHActionSheetViewController homePickerView;

    AccessoryListAdapter tableViewAdapter;
    /**
     * Starts empty so the adapter can be built before the first update(). update() replaces it
     * with the data manager's list for the current home and passes the same list to the adapter,
     * which keeps onItemClick's position lookup in line with the rows shown.
     */
    List<OneLinkAccessoryDataModel> filteredAccessories = new ArrayList<OneLinkAccessoryDataModel>();

    /**
     * Cleared by checkForAccessories itself, so once that check has run, later resumes schedule no
     * further check.
     */
    boolean shouldCheckForAccessories = true;

    /**
     * On Create View
     *
     * @param inflater  The inflater
     * @param container The container
     * @param savedInstanceState The saved instance state
     * @return The main view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.accessory_list, container, false);
        //Get the views
        refreshControl = (SwipeRefreshLayout)v.findViewById(R.id.refreshControl);
        tableView = (ListView)v.findViewById(R.id.tableView);
        overallStatusView = (RelativeLayout)v.findViewById(R.id.overallStatusView);
        overallStatusLabel = (TextView)v.findViewById(R.id.overallStatusLabel);
        addButton = (FloatingActionButton)v.findViewById(R.id.home_add_new_accessory);

        //Set the OneLink Data Manager Delegates
        OneLinkDataManager.getInstance().homeDelegate = this;
        // Only one home delegate and one manager delegate are held, so this fragment replaces any
        // earlier receiver of these callbacks.
        OneLinkDataManager.getInstance().managerDelegate = this;

        // Must come after the findViewById calls because it reads overallStatusView and
        // refreshControl, and the updateViews call inside it uses the circle and
        // overallStatusLabel.
        setupViews();

        //Create the adapter
        tableViewAdapter = new AccessoryListAdapter(getActivity().getApplicationContext(), filteredAccessories, () -> updateViews());

        // Tapping the status bar depends on the notification manager's overall status: multiMinor
        // opens the issues list, any other non-OK status shows the notification, and everythingOk
        // does nothing.
        overallStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnelinkNotificationManager.getInstance().overallStatus == AccessoryStatus.multiMinor) {
                    // several minor issues: the issues list, titled with their count
                    startActivity(new Intent(getActivity(), DeviceGlidingCollectionViewActivity.class));
                } else if (OnelinkNotificationManager.getInstance().overallStatus != AccessoryStatus.everythingOk) {
                    OnelinkNotificationManager.getInstance().showNotification();
                }
            }
        });

        //Set the adapter
        tableView.setAdapter(tableViewAdapter);

        //Set the on item click listener
        tableView.setOnItemClickListener(this);

        // Runs once, 10000 ms (10 s) after each view creation, on the looper of the thread that
        // created the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Update the device list
                DeviceListManager.getInstance().updateLambda(null);
            }
        },10000);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Update the interface
        if (filteredAccessories!=null) {
            // Each listed accessory sends a shadow get before the list is refreshed; the list is
            // whatever the last update() produced.
            for (int i = 0; i < filteredAccessories.size(); i++) {
                OneLinkAccessoryDataModel model = filteredAccessories.get(i);
                model.sendShadowGet();
            }
        }
        // The no-argument form also asks the current home to refresh its data.
        update();

        // Attached on every resume, so each resume sets the same listener again.
        addButton.setOnClickListener(didPressAddButton);

         // The check waits 250 ms after resume.
         if(shouldCheckForAccessories) {
           new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForAccessories();
                }
            },250);
       }
    }

    /**
     * Setup views used in the list of accessories.
     */
    void setupViews() {

        // The title view belongs to the host activity's layout, not this fragment's, so it needs
        // an attached activity; tapping it opens the home picker.
        if (getActivity() != null) {
            TextView title = getActivity().findViewById(R.id.title_menu_fragment);
            title.setOnClickListener(loadPickerView);
        }

        //Set elevation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop (API 21), so older devices keep a flat bar.
            overallStatusView.setElevation(2.0f);
        }

        //Create the circle view and add to the view
        circle = new StatusCircle(getContext(), MeasureUtils.getPixelsFromDp(17.5f), overallStatusView.getLayoutParams().height/2, false, true);
        // The status circle is stretched over the whole status view and is redrawn later by
        // updateViews through updateState.
        overallStatusView.addView(circle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Setup settings button
        setupSettingsButton();

        //Setup the pull to refresh control
        setupRefreshControl();

        //Update the views
        updateViews();
    }

    /**
     * Check for accessories to see if there are any accessories or if the user should be prompted to start adding accessories.
     */
    void checkForAccessories() {
        // The flag is cleared before the checks run, so this runs at most once per fragment
        // instance.
        shouldCheckForAccessories = false;
        // Navigation happens when there are no homes, or when no accessory in any home reports
        // isOneLinkAccessory. Example: home A has only non-OneLink accessories and home B has one
        // OneLink accessory; the inner loop breaks on B, the outer loop breaks, and there is no
        // navigation.
        if (OneLinkDataManager.getInstance().getHomes().size() != 0) {
            boolean haveDevices = false;
            for (OneLinkHomeDataModel home : OneLinkDataManager.getInstance().getHomes()) {
                for (OneLinkAccessoryDataModel accessory : home.accessories) {
                    if (accessory.isOneLinkAccessory()) {
                        haveDevices = true;
                        break;
                    }
                }

                // Leaves the outer loop as soon as one home has matched.
                if (haveDevices) {
                    break;
                }
            }
            if (!haveDevices) {
                navigateToNewAccessoryController();
            }
        } else {
            navigateToNewAccessoryController();
        }
    }

    void setupSettingsButton() {
        // No settings button
    }

    /**
     * Setup the pull to refresh control
     */
    void setupRefreshControl() {
        // A pull first updates from local data, which also stops the spinner. It then fetches the
        // device list asynchronously and, on success, applies it, updates again and retries failed
        // cloud adds.
        refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
                //Update the device list
                DeviceListManager.getInstance().getDeviceList((data, error) -> {
                    // On an error or null data nothing more happens, and the screen keeps the
                    // result of the first update().
                    if (error == null && data != null) {
                        //Apply the device list
                        DeviceListManager.getInstance().applyAWSDeviceList();

                        //Let's update the views
                        update();

                        //Try to readd accessories that've failed a cloud add operation
                        CloudAddFailureList.getInstance().retry();
                    }
                });
            }
        });
    }

    /**
     * Update the views
     */
    void updateViews() {
        // Update top bar
        AccessoryStatus overallStatus = OnelinkNotificationManager.getInstance().overallStatus;
        OneLinkDataManager instance = OneLinkDataManager.getInstance();

        // The status is promoted to firmwareUpdate only when the notification manager reports
        // everythingOk, a current home exists and at least one of its accessories has otaNeeded
        // set. A real issue status is never replaced by the firmware notice.
        if (overallStatus == AccessoryStatus.everythingOk && instance.getCurrentHome() != null) {
            for(OneLinkAccessoryDataModel accessory : OneLinkDataManager.getInstance().getCurrentHome().accessories)
            {
                if(accessory.viewModel.otaNeeded) {
                    overallStatus = AccessoryStatus.firmwareUpdate;
                }
            }
        }
        // The bar turns red only for a critical issue state. Every other state uses the normal
        // navigation bar color.
        NavigationController.updateBarColor(overallStatus.overallIssueState() == AccessoryIssueState.criticalIssue  ? OneLinkColor.oneLinkRed : OneLinkColor.oneLinkNavigationBar, OneLinkColor.oneLinkBlack, OneLinkColor.oneLinkBlack, true);

        //Change the status circle properties
        circle.updateState(overallStatus.overallIssueState());

        String overallStatusText =  overallStatus.overallStatusText();
        //Format multiple minor issues to make proper grammar
        if(overallStatus == AccessoryStatus.multiMinor)
        {
            // The multiMinor text acts as a format string, and the issue count is inserted as a
            // string; for example, a count of 3 fills its placeholder with "3".
            overallStatusText = String.format(overallStatus.overallStatusText(), OnelinkNotificationManager.getInstance().multipleMinorIssueCount + "");
        }

        //Set all of the labels and colors
        overallStatusLabel.setText(overallStatusText);
        overallStatusLabel.setTextColor(overallStatus.overallStatusTextColor());
        overallStatusView.setBackgroundColor(overallStatus.overallStatusBackgroundColor());

        //Get the currently selected home
        OneLinkDataManager.getInstance().getCurrentHome();
    }

    /**
     * Navigate to the new accessory controller
     */
    void navigateToNewAccessoryController() {
    }

    /**
     * Add accessory touching handler
     */
    View.OnClickListener didPressAddButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                OnboardingManager.getInstance().startNewOnboarding("Add button pressed");

                DeviceListManager.resetInstance();

                AccessoryOnboardingController.resetInstance()
                        .initiateOnboardingFrom(getActivity());
            }
        }
    };

    /**
     * The on item click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Set the current accessory being viewed
        OneLinkAccessoryDataModel accessory = filteredAccessories.get(position);
        // Set before the activity starts, because the detail screen gets the accessory from the
        // data manager rather than from the intent.
        OneLinkDataManager.getInstance().setCurrentAccessory(accessory);

        // The generic detail screen is the default and is replaced only for the three Prime types
        // below.
        Class<?> detailActivity = AccessoryDetailActivity.class;
        // Prime, primeJrBattery and primeJrHardwire accessories open the Prime detail screen.
        // Every other type opens the generic detail screen.
        if (accessory.mAccessoryType == OneLinkAccessoryType.prime || accessory.mAccessoryType == OneLinkAccessoryType.primeJrBattery ||
                accessory.mAccessoryType == OneLinkAccessoryType.primeJrHardwire) {
            detailActivity = PrimeAccessoryDetailActivity.class;
        }
        startActivity(new Intent(getActivity(), detailActivity));

    }

    /**
     * Update the interface
     */
    void update() {

        // Used by resume, pull to refresh and the picker, all of which also refresh the home's
        // data.
        update(true);
    }

    /**
     * Update the interface
     */
    void update(boolean shouldUpdateHome) {

        OneLinkHomeDataModel Home = OneLinkDataManager.getInstance().getCurrentHome();
        // dataManagerUpdate passes false, so an update caused by a data manager callback does not
        // ask the home to refresh its data.
        if (Home != null && shouldUpdateHome) {
            //Get the home data again to make sure the home is updated
            Home.updateHomeData();
        }

        //Get the filtered accessories
        filteredAccessories = OneLinkDataManager.getInstance().getFilteredAccessoriesForCurrentHome();

        //Update the adapter
        if (tableViewAdapter != null) {
            // Guarded because the delegates are registered in onCreateView before the adapter is
            // created.
            tableViewAdapter.setData(filteredAccessories);
        }

        //Update the views
        updateViews();
        // The title is updated after the status bar so that both reflect the same current home.
        updateTitle();

        //End the refreshing process
        refreshControl.setRefreshing(false);
    }

    /**
     * Update the title for the current home
     */
    void updateTitle() {

        final String homeTitle;

        // Falls back to this name when no current home is selected.
        String homeName = "Onelink";
        OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
        if (home != null) {
            homeName = home.name;
        }
        homeTitle = homeName;

        if (getActivity() != null) {
            // The title lives in the activity's layout and is cast to OLHTextView. When it is
            // absent, nothing changes.
            final OLHTextView title = (OLHTextView) getActivity().findViewById(R.id.title_menu_fragment);
            if (title != null) {
                // Posted to the UI thread because updateTitle can be reached from callbacks. The
                // whole title takes the main title size, and the marker's span then draws it at
                // the secondary size.
                getActivity().runOnUiThread(() -> {
                    title.setTextSize(OLHFont.oneLinkMainTitleText().getSize());
                    // For a home named Kitchen the text becomes "Kitchen", a space and the marker.
                    // The span covers only the marker, from its index to the end.
                    title.setText(stringBuilder(homeTitle + " \u25BC", "\u25BC", OLHFont.oneLinkSecondaryText().getSize()), TextView.BufferType.SPANNABLE);
                });
            }
        }
    }

    @Override
    public void homesChanged() {
        if (getActivity() != null) {
            // Does nothing when the fragment is detached. Otherwise it runs a full update that
            // also refreshes the home's data.
            getActivity().runOnUiThread(() -> {
                update();
                addNavigationDebugLabels();
            });
        }
    }

    void addNavigationDebugLabels() {
    }

    String getWiFiSsid() {
        return "No SSID found";
    }

    void addLongPressGesture() {
    }


    @Override
    public void dataManagerUpdate() {
        // Uses update(false), which reloads the list and redraws without refreshing the home's
        // data.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update(false);
                    addNavigationDebugLabels();
                }
            });
        }
    }

    /**
     * Opens the home picker with type 0 and request code 1. Choosing a home calls
     * reloadData(String), which runs a full update; the RoomType variant does nothing here.
     */
    View.OnClickListener loadPickerView = v -> {
        ListSpaceDialog dialog = ListSpaceDialog.newInstance(new ListSpaceDialogCallback() {
            @Override
            public void reloadData(String result) {
                update();
            }
            @Override
            public void reloadData(RoomType room) {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("type",0);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, 1);
        // The dialog is shown only while an activity is attached, because it needs its support
        // fragment manager.
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
        }
    };

    /**
     * The span runs from the first occurrence of arrowString to the end of myString. arrowString
     * must be present, because indexOf returns -1 otherwise and setSpan rejects a negative start;
     * updateTitle always appends it.
     */
    private SpannableStringBuilder stringBuilder(String myString, String arrowString, float fontSize) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(myString);
        //Click event on arrow
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Converts the dp size to pixels, draws black with no underline and lowers the
                // marker by 2 dp via the baseline shift.
                ds.setTextSize(MeasureUtils.getPixelsFromDp(fontSize));
                ds.setColor(OneLinkColor.oneLinkBlack);
                ds.setUnderlineText(false);
                ds.baselineShift = MeasureUtils.getPixelsFromDp(-2);
            }
        }, myString.indexOf(arrowString), myString.length(), 0);
        return ssb;
    }

    @Override
    public void musicReachabilityChanged() {
        if(!MusicManager.sharedInstance().isDeviceZentaLiaReachable()) {
        }
    }

    @Override
    public void trackInfoUpdated() {
        final PlayingTrack track = MusicManager.sharedInstance().currentTrack;
    }

}
