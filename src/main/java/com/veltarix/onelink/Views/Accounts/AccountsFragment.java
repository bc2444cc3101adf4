/*
 * Builds the accounts screen: a grouped, expandable list of account types, and routes a tap on an
 * entry to the right action. The fixed `accounts` structure feeds both the list adapter and the
 * child-click listener, so group and child positions from a tap index straight back into it. Taps
 * can swap in another fragment through the hosting `SlideOutMenuActivity`, show a `Utils` alert,
 * or start the Amazon account activity from the top activity in `LifeCycleManager`. When more than
 * one Prime device exists, the Amazon path first opens a dialog to pick one.
 */
package com.veltarix.onelink.Views.Accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AmazonAccountFragmentActivity;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.utils.AccountType;
import com.veltarix.onelink.utils.AccountTypeItem;
import com.veltarix.onelink.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsFragment extends Fragment {

    /**
     * Three groups, each a map with a "title" string and an "items" `ArrayList` of
     * `AccountTypeItem`; the click listener relies on both keys. Titles are looked up through
     * `Application.getInstance()` while the field initialises, so the application object must
     * exist before this fragment is created.
     */
    private ArrayList<Map<String, Object>>accounts = new ArrayList<>(
            Arrays.asList(new HashMap<String, Object>(){
                {
                    put("title", Application.getInstance().getString(R.string.SMART_HOME_ACCOUNTS));
                    put("items", new ArrayList<>(Arrays.asList(new AccountTypeItem(AccountType.onelink), new AccountTypeItem(AccountType.alexa))));
                }
            },
            new HashMap<String, Object>(){
                {
                    put("title", Application.getInstance().getString(R.string.MUSIC));
                    put("items", new ArrayList<>(Arrays.asList(new AccountTypeItem(AccountType.pandora), new AccountTypeItem(AccountType.spotify), new AccountTypeItem(AccountType.iheartradio), new AccountTypeItem(AccountType.tunein), new AccountTypeItem(AccountType.siriusxm))));
                }
            },
            new HashMap<String, Object>(){
                {
                    put("title", Application.getInstance().getString(R.string.SMART_ASSISTANT_SKILLS));
                    put("items", new ArrayList<>(Arrays.asList(new AccountTypeItem(AccountType.alexaSkill))));
                }
            }));


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AccountsFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.accounts, container, false);

        ExpandableListView accountsList = (ExpandableListView) view.findViewById(R.id.accountsList);
        // The adapter gets the same `accounts` list the listener reads, so the positions it
        // reports match entries here; it is given the application context, not the activity.
        accountsList.setAdapter(new AccountsExpandableListViewAdapter(getActivity().getApplicationContext(), accounts));
        accountsList.setOnChildClickListener(accountsOnChildClickListener);

        return view;
    }

    /**
     * Push the appropriate fragments when an item is selected from the accounts list view.
     */
    private ExpandableListView.OnChildClickListener accountsOnChildClickListener = (expandableListView, view, groupPosition, childPosition, id) -> {
        // Example: group 1, child 1 picks the "items" list of the second map, whose second entry
        // is the `spotify` item.
        Object _items = accounts.get(groupPosition).get("items");
        ArrayList<AccountTypeItem> items = new ArrayList<>();
        AccountTypeItem item = null;
        // If "items" is missing or not an `ArrayList`, `item` stays null and the tap does nothing.
        if (_items instanceof ArrayList) {
            for (Object o : (ArrayList) _items) {
                items.add((AccountTypeItem) o);
            }
            item = items.get(childPosition);
        }
        if (item != null) {
            AccountType type = item.type;
            // Only the types listed in `accounts` can reach this switch; each music entry except
            // one shows the same generic alert.
            switch (type) {
                case onelink:
                    onelinkAccountSelected(item);
                    break;
                case alexa:
                    logPrimeIntoAmazonAlexa();
                    break;
                case alexaSkill:
                    Utils.linkOnelinkAccountToAlexaSkill();
                    break;
                case amazonMusic:
                    Utils.linkMusicServiceAlert();
                    break;
                case amazonMyMusic:
                    Utils.linkMusicServiceAlert();
                    break;
                case spotify:
                    pushSpotifyConnectInstructions();
                    break;
                case pandora:
                    Utils.linkMusicServiceAlert();
                    break;
                case iheartradio:
                    Utils.linkMusicServiceAlert();
                    break;
                case tunein:
                    Utils.linkMusicServiceAlert();
                    break;
                case siriusxm:
                    Utils.linkMusicServiceAlert();
                    break;
            }
        }
        // Returning false tells the list view the click was not consumed.
        return false;
    };

    /**
     * Display the selected Onelink account details.
     */
    void onelinkAccountSelected(AccountTypeItem item) {
        // Assumes the fragment is attached to a `SlideOutMenuActivity`; the cast fails for any
        // other host.
        SlideOutMenuActivity activity = (SlideOutMenuActivity)getActivity();
        activity.changeFragment(AccountFragment.newInstance(item), "Account");
    }

    /**
     * Open Amazon login fragment activity
     */
    void logPrimeIntoAmazonAlexa() {
        List<OneLinkAccessoryDataModel> primeAccessories = Utils.getListOfPrimes();

        // The number of Prime devices picks the flow: with none, show an alert and log why; with
        // one, log in directly; with more, let the user choose.
        switch (primeAccessories.size()) {
            case 0:
                Utils.noPrimesAlert();
                OnboardingManager.getInstance().genericMessage("loginToAmazonAlexa() returning because user has no Prime devices");
                return;

            case 1: {
                // With one Prime device, go straight to logging in.
                OneLinkAccessoryDataModel prime = primeAccessories.get(0);
                // The chosen Prime is stored as the current accessory in the shared data manager
                // before the login activity starts, and the activity is told this is not
                // onboarding.
                OneLinkDataManager.getInstance().setCurrentAccessory(prime);
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                Intent intent = new Intent(topActivity, AmazonAccountFragmentActivity.class);
                intent.putExtra("isOnboarding", false);
                topActivity.startActivity(intent);
                break;
            }

            default: {
                // For multiple Primes, show a dialog with a list of Prime devices to log into

                Activity topActivity = LifeCycleManager.getInstance().topActivity;

                // Prepare list view in dialog
                Dialog dialog = new Dialog(topActivity);
                dialog.setContentView(R.layout.accounts_primes_list);
                ListView lv = (ListView) dialog.findViewById(R.id.lv);
                AccountsPrimesListViewAdapter primeAdapter = new AccountsPrimesListViewAdapter(topActivity, primeAccessories);
                lv.setAdapter(primeAdapter);

                lv.setOnItemClickListener((parent, view, position, id) -> {
                    // Reads the accessory from the row's tag, so the adapter must tag each row
                    // view with a `ViewHolder` whose `accessory` matches that row.
                    AccountsPrimesListViewAdapter.ViewHolder viewHolder = (AccountsPrimesListViewAdapter.ViewHolder) view.getTag();
                    OneLinkDataManager.getInstance().setCurrentAccessory(viewHolder.accessory);
                    Intent intent1 = new Intent(topActivity, AmazonAccountFragmentActivity.class);
                    intent1.putExtra("isOnboarding", false);
                    topActivity.startActivity(intent1);
                });

                // The user can dismiss the picker with back without choosing a device.
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Open Spotify connect help instructions
      */
    void pushSpotifyConnectInstructions() {
        SlideOutMenuActivity activity = (SlideOutMenuActivity)getActivity();
        // If the fragment is already detached, `getActivity()` is null and the tap is ignored.
        if(null != activity) {
            activity.changeFragment(SpotifyConnectFragment.newInstance(), "Spotify");
        }
    }
}
