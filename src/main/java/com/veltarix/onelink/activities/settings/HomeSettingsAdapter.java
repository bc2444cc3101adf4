/*
 * Feeds a ListView on the home settings screen by flattening an ordered list of section kinds into
 * one run of positions, where each section gives a header row followed by its own rows. getCount,
 * getCountOfRowsInSection and getIndexPathForCell compute everything from the live state in
 * OneLinkDataManager on each call, so after the homes or rooms change, reloadData must run before
 * the list shows new counts. getView turns each position into a section and row, inflates a cell
 * for it, and wires text editors, buttons and switches to data manager calls or shared
 * preferences. Deleting a home goes through a confirmation dialog, then an asynchronous
 * DeleteHomeOperation, then closing the top activity.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DataStorage;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.DevUserDefaultKeys;
import com.veltarix.onelink.core.helpers.DeleteHomeOperation;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.HashMap;
import java.util.List;

public class HomeSettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Section order in this list sets the order on screen. The list is held by reference, so
     * changes its owner makes show once reloadData is called.
     */
    private List<HomeSettingsActivity.HomeSettingsTableViewSection> sections;
    /**
     * Both view type ids must stay between 0 and getViewTypeCount() - 1, because ListView uses
     * them as indexes into its recycling pools. Header rows use 1 and every other row uses 0.
     */
    private final static int CELL_TYPE = 0;
    private final static int SECTION_HEADER_TYPE = 1;


    public HomeSettingsAdapter(Context context, List<HomeSettingsActivity.HomeSettingsTableViewSection> theSections) {
        sections = theSections;
        // Kept for getView, which inflates every cell through this inflater.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
// version for ListView
    public int getCount()
    {
        // Every section adds one header row plus its own rows, even when it has zero rows. For
        // example, sections homeName and button with two homes give (1 + 3) + (1 + 1) = 6
        // positions.
        int count = 0;

        for (int i = 0; i < sections.size(); i++) {
            count += 1 + getCountOfRowsInSection(i);
        }

        return count;
    }

    /**
     * Rows per section are worked out on each call from the current data manager state rather than
     * cached, so the counts follow the data as soon as the list refreshes.
     */
    public int getCountOfRowsInSection(int section) {
        int count = 0;

        switch (sections.get(section)) {
            case account:
                count = 1;
                break;
            case users:
                count = 1;
                break;
            case homeName:
                // One row per home plus a trailing row that getView turns into the
                // add-another-home cell. With two homes this gives three rows: rows 0 and 1 are
                // editable names and row 2 is the add cell.
                count = 1 + OneLinkDataManager.getInstance().getHomes().size();
                break;
            case button:
                count = 1;
                break;
            case preferences:
                count = 1;
                break;
            case rooms:
                OneLinkHomeDataModel theHome = OneLinkDataManager.getInstance().getCurrentHome();

                // With no current home, or an empty room list, one row is still reserved, and
                // getView fills it with the no-rooms message instead of a room name.
                if ((theHome == null) || (theHome.rooms.size() <= 0)) {
                    count = 1;
                } else {
                    count = theHome.rooms.size();
                }

                break;
            case currentHome:
                // Unlike homeName there is no extra trailing row, so this section has exactly one
                // row per home.
                count = OneLinkDataManager.getInstance().getHomes().size();
                break;
            // Zero rows, so this section shows only its header line.
            case da:
                count = 0;
                break;
            default:
                count = 1;
                break;
        }

        return count;
    }

    /**
     * Holds the section index and the row within that section for one flat list position. The row
     * is -1 for the section's own header.
     */
    public class IndexPath {
        public int section;
        public int row;

        public IndexPath(int theSection, int theRow) {
            section = theSection;
            row = theRow;
        }
    }

    /**
     * Walks the sections in order, with accountIndex holding the flat position of the current
     * section's header. A match there gives row -1; a position within the following numRows gives
     * row index - accountIndex - 1; anything else moves past that header and its rows. A position
     * at or beyond getCount() matches nothing, so null is returned.
     */
    public IndexPath getIndexPathForCell(int index) {
        IndexPath answer = null;
        int accountIndex = 0;

        for (int i = 0; i < sections.size(); i++) {
            if (index == accountIndex) {
                answer = new IndexPath(i, -1);
                break;
            } else {

                int numRows = getCountOfRowsInSection(i);

                // In the six-position example, position 3 at i = 0 passes 3 > 0 and 3 <= 0 + 3,
                // giving row 2 of section 0, which is the add-home row. Position 4 moves
                // accountIndex to 4 and matches the button header on the next pass.
                if ((index > accountIndex) && (index <= accountIndex + numRows)) {
                    answer = new IndexPath(i, index - accountIndex - 1);
                    break;
                }

                accountIndex += 1 + numRows;
            }
        }

        return answer;
    }

    /**
     * No item objects back the rows; getView reads everything from the data manager and the
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are added or removed above a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants: headers and cells.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int answer = CELL_TYPE;

        // For an out-of-range position, getIndexPathForCell returns null and the row check throws.
        // The exception is reported and the row is treated as a plain cell.
        try {
            IndexPath indexPath = getIndexPathForCell(position);
            if (indexPath.row == -1) {
                answer = SECTION_HEADER_TYPE;
            }
        } catch (Exception e) {
            OnboardingManager.getInstance().generalError("Exception in HomeSettingsAdapter.getItemViewType(" + position +")");
        }

        return answer;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be tapped or selected; every other row can.
        return getItemViewType(position) == CELL_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String type = "";

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case CELL_TYPE:
                IndexPath indexPath = getIndexPathForCell(position);
                int section = indexPath.section;
                HomeSettingsActivity.HomeSettingsTableViewSection sectionType = sections.get(section);
                // Now determine what type of cell to display
                switch (sectionType) {
                    case account:
                        break;
                    case users:
                        break;
                    case homeName:

                        // A row index at or past the home count can only be the extra trailing row
                        // counted by getCountOfRowsInSection, which offers to add another home.
                        if (indexPath.row >= OneLinkDataManager.getInstance().getHomes().size()) {
                            convertView = inflater.inflate(R.layout.home_settings_item_cell, parent, false);
                            OLHTextView MainLabelAnotherHome = (OLHTextView)convertView.findViewById(R.id.home_settings_item_text);
                            MainLabelAnotherHome.setText("Add Another Home or Location");
                        } else {
                            convertView = inflater.inflate(R.layout.home_settings_item_textchanger, parent, false);
                            final EditText textField = (EditText) convertView.findViewById(R.id.home_settings_item_HomeName);
                            // Homes are read by row index, so this cell binds to whichever home
                            // holds that index when getView runs.
                            final OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getHomes().get(indexPath.row);
                            if (home != null) {
                                textField.setText(home.displayHomeName());
                            }
                            textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the Done and Next keyboard actions commit a name.
                                    // Returning true consumes them, while other actions return
                                    // false so the editor handles them normally.
                                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                                        // Spaces at either end are trimmed before the checks, so a
                                        // name made only of spaces counts as empty and the
                                        // previous display name is put back.
                                        String name = v.getText().toString().trim();

                                        if (name.isEmpty()) {
                                            ToastManager.showAlways(Application.getInstance().getApplicationContext().getResources().getString(R.string.HOME_NAME_CANT_BE_EMPTY));
                                            textField.setText(home.displayHomeName());
                                        } else if (doAnyOtherHomesUseThisName(name, getIndexPathForCell(position).row)) {
                                            ToastManager.showAlways(Application.getInstance().getApplicationContext().getResources().getString(R.string.HOME_NAME_IS_ALREADY_IN_USE));
                                            textField.setText(home.displayHomeName());
                                        } else {
                                            // The field is refilled with the name saveName returns
                                            // rather than the typed text, so the user sees
                                            // whatever the data manager stored.
                                            name = OneLinkDataManager.getInstance().saveName((name != null) ? name : "", home);
                                            textField.setText(name);
                                        }

                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                        }

                        break;
                    case button:
                        convertView = inflater.inflate(R.layout.accessory_settings_button_cell, parent, false);
                        OLHButton btnDeleteHome = (OLHButton)convertView.findViewById(R.id.accessory_settings_button);
                        // The button acts on whichever home is current when it is pressed, not on
                        // a home bound when the row was inflated.
                        btnDeleteHome.setOnClickListener(v -> didPressDeleteHome());
                        btnDeleteHome.setText(R.string.HomeSett2deletehome);
                        break;
                    case preferences:
                        break;
                    case rooms:
                        convertView = inflater.inflate(R.layout.home_settings_item_cell, parent, false);
                        // Put text into it.
                        OLHTextView MainLabelRooms = (OLHTextView)convertView.findViewById(R.id.home_settings_item_text);

                        // First a quick sanity check
                        boolean gotRoomsToDisplay = false;
                        OneLinkHomeDataModel theHome = OneLinkDataManager.getInstance().getCurrentHome();
                        // Uses the same test as the rooms case of getCountOfRowsInSection, so the
                        // single placeholder row counted there falls into the else branch below.
                        if (theHome != null) {
                            gotRoomsToDisplay = (theHome.rooms.size() > 0);
                        }

                        if (gotRoomsToDisplay) {
                            // The row index equals the room index, because the section has exactly
                            // rooms.size() rows when rooms exist.
                            MainLabelRooms.setText(theHome.rooms.get(getIndexPathForCell(position).row).displayRoomName());
                        } else {
                            MainLabelRooms.setText(Application.getInstance().getApplicationContext().getResources().getString(R.string.HOME_SETTINGS_NO_ROOMS));
                        }

                        break;
                    case currentHome:
                        convertView = inflater.inflate(R.layout.check_mark_cell, parent, false);
                        // Put text into it.
                        OneLinkHomeDataModel currentHome = OneLinkDataManager.getInstance().getHomes().get(getIndexPathForCell(position).row);
                        OLHTextView MainLabelCurrentHome = (OLHTextView)convertView.findViewById(R.id.checkmark_text);
                        MainLabelCurrentHome.setText(currentHome.displayHomeName());

                        // Checkmark shown only for the selected home
                        View icon = convertView.findViewById(R.id.checkmark_icon);

                        icon.setBackgroundResource(R.drawable.save_nav_icon);

                        // Compared by reference, so only the exact object held as the current home
                        // gets the checkmark, not another home with an equal name.
                        if (OneLinkDataManager.getInstance().getCurrentHome() == currentHome) {
                            icon.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the icon's space, so the text lines
                            // up across checked and unchecked rows.
                            icon.setVisibility(View.INVISIBLE);
                        }

                        break;

                    case da:
                        switch (position) {
                            case 1: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Show Toast messages");
                                itemSwitch.setChecked(AppManager.getInstance().getSharedPreferences().getBoolean(DevUserDefaultKeys.showToastsKey, false));
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
                                        editor.putBoolean(DevUserDefaultKeys.showToastsKey, isChecked);
                                        editor.commit();
                                    }
                                });
                            }
                            break;
                            case 2: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Show PMesh & NodeID Keys");
                                itemSwitch.setChecked(AppManager.getInstance().getSharedPreferences().getBoolean(DevUserDefaultKeys.showPmeshKey, false));
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        itemSwitch.setChecked(false);
                                        Toast.makeText(Application.getInstance().getApplicationContext(), "Not yet implemented", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                            case 3: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Block Get Device List call");
                                itemSwitch.setChecked(AppManager.getInstance().blockDeviceList());
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
                                        editor.putBoolean(DevUserDefaultKeys.blockDeviceList, isChecked);
                                        editor.commit();
                                    }
                                });
                            }
                            break;
                            case 4: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Confirm device list removals");
                                itemSwitch.setChecked(AppManager.getInstance().confirmDeviceListRemovals());
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
                                        editor.putBoolean(DevUserDefaultKeys.confirmDeviceListRemovals, isChecked);
                                        editor.commit();
                                    }
                                });
                            }
                            break;
                            case 5: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Block addSub after addDevice");
                                itemSwitch.setChecked(AppManager.getInstance().blockAddSubAfterAddDevice());
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
                                        editor.putBoolean(DevUserDefaultKeys.blockAddSubAfterAddDevice, isChecked);
                                        editor.commit();
                                    }
                                });
                            }
                            break;
                            case 6: {
                                convertView = inflater.inflate(R.layout.home_settings_item_switch_cell, parent, false);
                                OLHTextView item = (OLHTextView) convertView.findViewById(R.id.home_settings_item_text);
                                final Switch itemSwitch = (Switch) convertView.findViewById(R.id.home_settings_item_switch);
                                item.setText("Show last onboarding attempt");
                                itemSwitch.setChecked(false);
                                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        itemSwitch.setChecked(false);
                                        OnboardingManager.getInstance().dumpLatestOnboardingAttempt();
                                    }
                                });
                            }
                            break;
                        }
                        break;

                    default:
                        convertView = inflater.inflate(R.layout.home_settings_item_cell, parent, false);
                        break;
                }

            break;
            case SECTION_HEADER_TYPE:
                convertView = inflater.inflate(R.layout.home_settings_header_cell, parent, false);
                // Now let's apply the text
                TextView header = (TextView)convertView.findViewById(R.id.home_settings_header_text);

                // Headers go through the same mapping; for a header the path's row is -1 and only
                // the section is used.
                IndexPath sectionIndexPath = getIndexPathForCell(position);
                int headerSection = sectionIndexPath.section;
                HomeSettingsActivity.HomeSettingsTableViewSection headerSectionType = sections.get(headerSection);
                // Section kinds with no case below, such as button, leave text null, so the
                // layout's own header text stays.
                String text = null;
                switch (headerSectionType) {
                    case homeName:
                        text = Application.getInstance().getApplicationContext().getResources().getString(R.string.HomeSett3ChangemeName);
                        break;

                    case users:
                        text = Application.getInstance().getApplicationContext().getResources().getString(R.string.HomeSett4Users);
                        break;

                    case preferences:
                        text = Application.getInstance().getApplicationContext().getResources().getString(R.string.HOME_SETTINGS_PREFERENCE);
                        break;

                    case rooms:
                        text = Application.getInstance().getApplicationContext().getResources().getString(R.string.HOME_SETTINGS_ROOMS);
                        break;

                    case currentHome:
                        text = Application.getInstance().getApplicationContext().getResources().getString(R.string.HomeTabl1Home);
                        break;

                    case da:
                        // Certification builds get an empty header; other builds show the name of
                        // the AWS environment the app is set to.
                        if(AppManager.getInstance().avsCertBuild()) {
                            text = "";
                        } else {
                            text = "DA Debug :: " + AWSConstants.getAwsEnvironment().getName();
                        }
                        break;

                    case account:
                        text = "Onelink Account";
                        break;

                    default:
                        break;

                }

                if (text != null) {
                    // Every header is shown in upper case, whatever case the resource or literal
                    // uses.
                    header.setText(text.toUpperCase());
                }
                break;

            default:
                if(type.equals("switch")) {
                    HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
                    Switch itemSwitch = (Switch)convertView.findViewById(R.id.home_settings_item_switch);
                    itemSwitch.setText(item.get("title").toString());
                }
                else if (type.equals("link")) {
                    HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
                    OLHTextView itemTitle = (OLHTextView)convertView.findViewById(R.id.home_settings_item_text_link);
                    OLHTextView itemValue = (OLHTextView)convertView.findViewById(R.id.home_settings_item_secondaryText_link);

                    itemTitle.setText(item.get("title").toString());
                    itemValue.setText(item.get("value").toString());
                    setLinkListener(convertView, item.get("title").toString());
                }
                else {
                    HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
                    TextView itemTitle = (TextView)convertView.findViewById(R.id.home_settings_item_text);
                    TextView itemValue = (TextView)convertView.findViewById(R.id.home_settings_item_secondaryText);

                    itemTitle.setText(item.get("title").toString());
                    itemValue.setText(item.get("value").toString());
                }
                break;
        }
        return convertView;
    }

    /**
     * Compares the new name, ignoring case, against the stored name field of each other home,
     * skipping the index of the home being edited. Homes with a null name never match. The loop
     * stops at the first match and returns true; with no match it returns false.
     */
    boolean doAnyOtherHomesUseThisName(String newName, int indexOfMyCurrentHome) {
        boolean answer = false;
        List<OneLinkHomeDataModel> allHomes = OneLinkDataManager.getInstance().getHomes();

        for (int i = 0; i < allHomes.size(); i++) {
            // The skipped index is a position in the same homes list that getView reads rows from,
            // so both must come from getHomes() in the same order.
            if (i != indexOfMyCurrentHome) {
                OneLinkHomeDataModel h = allHomes.get(i);
                String nameToCompare = h.name != null ? h.name : "";
                if ((h.name != null) && h.name.equalsIgnoreCase(newName)) {
                    // Name matches and it's not this one !
                    answer = true;
                    break;
                }
            }
        }

        return answer;
    }

    private void setLinkListener(View CurrentView, final String ViewedText) {
        CurrentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (ViewedText) {
                    case "Language": {
                        break;
                    }

                    case "Names Used by Siri": {
                        break;
                    }

                    case "Identity your Device": {
                        break;
                    }

                    case "Room":{
                        break;
                    }

                    case "Announcement":{
                        break;
                    }
                }

            }
        });
    }

    /**
     * Counts and rows are recomputed on every call, so notifying the ListView here is enough for
     * new homes, rooms or a changed current home to appear.
     */
    public void reloadData()
    {
        notifyDataSetChanged();
    }


    /**
     * The current home is read at press time, so a change of current home after the row was drawn
     * targets the new current home.
     */
    private void didPressDeleteHome() {
        OneLinkHomeDataModel currentHome = OneLinkDataManager.getInstance().getCurrentHome();
        alertForDeleteHome(currentHome);
    }

    private void alertForDeleteHome(OneLinkHomeDataModel homeToRemove) {

        // Without a top activity there is nothing to attach a dialog to, so the press does
        // nothing.
        Activity currentActivity = LifeCycleManager.getInstance().topActivity;
        if (currentActivity != null) {
            // The application context only inflates the dialog's content. The builder itself gets
            // the activity, because a dialog needs an activity window to show in.
            Context context = currentActivity.getApplicationContext();
            if (context != null) {
                // Get the XML Layout
             View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
             TextView title = (TextView) dialogView.findViewById(R.id.title);
             TextView message = (TextView) dialogView.findViewById(R.id.message);
             // Create the alert box

                   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity,R.style.OLDialogTheme);
                   // Cancelable, so the back key or a tap outside dismisses the dialog without
                   // deleting, the same as the negative button.
                   alertDialogBuilder.setCancelable(true);
                   alertDialogBuilder.setView(dialogView);

                   title.setText(context.getResources().getString(R.string.HomeSett2deletehome));
                   message.setText(R.string.HomeSett20Areyouhehome);
                   alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface arg0, int arg1) {
                       // Only OK starts the deletion, passing on the home captured when the delete
                       // button was pressed.
                       deleteHome(homeToRemove);
                    }
            });
                   // The cancel handler does no work; the dialog closes itself when a button is
                   // tapped.
                   alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                       }
             });
                   AlertDialog alertDialog = alertDialogBuilder.create();
                   alertDialog.show();

            }
        }
    }

    private void deleteHome(OneLinkHomeDataModel homeToRemove) {
        // The callback gets a null error on success and an error otherwise, and it drives both the
        // user feedback and the navigation.
        DeleteHomeOperation op = new DeleteHomeOperation(homeToRemove,
                new DeleteHomeOperation.DeleteHomeOperationCallback() {
                    @Override
                    public void callback(Error error) {
                        try {
                            // The spinner is removed first on both paths. A failure there is only
                            // reported, so the result handling below still runs.
                            SpinnerUtility.getInstance().removeSpinner();
                        } catch (Exception e) {
                            OnboardingManager.getInstance().genericMessage("Exception killing spinner");
                        }
                        if (error == null) {
                            Context context = Application.getInstance().getApplicationContext();
                            if (context != null) {
                                ToastManager.showAlways(context.getResources().getString(R.string.DELETED_HOME));
                            }
                            // Only a successful delete leaves the screen; on failure the user
                            // stays here and sees an error toast.
                            navigateOut();
                        } else {
                            Context context = Application.getInstance().getApplicationContext();
                            if (context != null) {
                                ToastManager.showAlways(context.getResources().getString(R.string.HomeSett23Unablevehome));
                            }
                        }
                    }
        });
        // main() starts the operation; the callback above runs when it finishes.
        op.main();
    }

    void navigateOut() {
        // Homes are reloaded from storage into the data manager before the activity closes, so the
        // in-memory list matches storage after the delete.
        List<OneLinkHomeDataModel> homes = DataStorage.getInstance().getHomes();

        OneLinkDataManager.getInstance().updateHomes(homes);
        // Closes whichever activity is on top when the callback runs.
        LifeCycleManager.getInstance().topActivity.finish();
    }

}
