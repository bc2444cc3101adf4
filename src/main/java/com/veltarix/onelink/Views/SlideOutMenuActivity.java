/*
 * Hosts the main app shell: a ResideMenu side menu whose items swap the fragment in
 * R.id.menu_fragment and set the title text. Each swap also toggles between a settings button and
 * a close button. Every fragment change goes through changeFragment, which also records the last
 * fragment so the close button knows where to return. Setting up the menu fetches the device list
 * as well; on success it applies the list and retries earlier cloud-add failures. Calling support
 * needs the CALL_PHONE permission, which is requested from the menu and resumed in
 * onRequestPermissionsResult.
 */
package com.veltarix.onelink.Views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.CloudAddFailureList;
import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryListFragment;
import com.veltarix.onelink.ViewControllers.Hamburger.AboutFragment;
import com.veltarix.onelink.Views.Accounts.AccountsFragment;
import com.veltarix.onelink.activities.MenuFragments.EmailSupportFragment;
import com.veltarix.onelink.activities.settings.HomeSettingsActivity;
import com.veltarix.onelink.core.helpers.OneLinkAlertDialog;
import com.veltarix.onelink.core.models.CustomerSupportContext;
import com.veltarix.onelink.residemenu.ResideMenu;
import com.veltarix.onelink.residemenu.ResideMenuItem;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SlideOutMenuActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request code linking the permission request in onClick to its result callback.
     */
    private static final int CALL_PHONE_PERMISSION = 1;

    private ResideMenu resideMenu;
    OLHTextView titleMenu;

    /**
     * Set by changeFragment and read by the close button to pick its destination.
     */
    Fragment lastTargetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideoutmenu);
        setUpMenu();

        // After recreation the fragment manager restores the previous fragment, so the home list
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            changeFragment(new AccessoryListFragment(), getResources().getString(R.string.our_home));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case CALL_PHONE_PERMISSION: {
                // An empty result array, as when the request is cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The call-support dialog is shown after a one-second delay through a Handler,
                    // not directly inside the permission callback.
                    new Handler().postDelayed(() -> {
                        AlertDialog alert = OneLinkAlertDialog.callSupport();
                        alert.show();
                    }, 1000L);

                } else {
                    ToastManager.showAlways("Please grant call phone permission to calling");
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View view){
        // Each menu item carries one of the tags set in setUpMenu, which selects the branch below.
        // Whichever branch runs, the menu is closed afterwards.
        String tag = (String) view.getTag();
        switch (tag) {
            case "itemAccounts":
                changeFragment(new AccountsFragment(), getResources().getString(R.string.accounts));
                break;
            case "itemFAQ": {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homealarms.example/resources/faq"));
                startActivity(browserIntent);
                break;
            }
            case "itemEmailSupport": {
                EmailSupportFragment fragment = new EmailSupportFragment();
                // The support fragment receives a context naming this activity, with the other two
                // values left null.
                fragment.customerSupportContext = new CustomerSupportContext(SlideOutMenuActivity.class.getSimpleName(), null, null);
                changeFragment(fragment, getResources().getString(R.string.email_support));
                break;
            }
            case "itemCallSupport":
                // Without the permission, a request is made only on API 23 (M) or newer, and the
                // dialog waits for onRequestPermissionsResult. With the permission already
                // granted, the dialog shows at once.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                CALL_PHONE_PERMISSION);
                    }
                } else{
                    AlertDialog alert = OneLinkAlertDialog.callSupport();
                    alert.show();
                }
                break;
            case "itemTermsAndPrivacy":
                // The About title is read from the application context's resources rather than
                // this activity's.
                String titleString = Application.getInstance().getApplicationContext().getResources().getString(R.string.ABOUT);
                changeFragment(new AboutFragment(), titleString);
                break;
        }

        resideMenu.closeMenu();
    }

    /**
     * Order matters here. The title view must be found before any changeFragment call, and
     * resideMenu must exist before items are added or the listeners that use it run.
     */
    private void setUpMenu() {

        // attach to current activity;
        titleMenu = (OLHTextView) findViewById(R.id.title_menu_fragment);
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);

        // Right-direction swiping is switched off, and every item below is added with
        // DIRECTION_LEFT.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        ResideMenuItem itemAccounts = new ResideMenuItem(this, R.drawable.icon_accounts, getResources().getString(R.string.accounts),0);
        ResideMenuItem itemFAQ = new ResideMenuItem(this, R.drawable.icon_faq,  getResources().getString(R.string.FAQ), 0);
        ResideMenuItem itemEmailSupport = new ResideMenuItem(this, R.drawable.icon_mail, getResources().getString(R.string.email_support), 0);
        ResideMenuItem itemCallSupport = new ResideMenuItem(this, R.drawable.icon_callsupport, getResources().getString(R.string.call_support), 0);
        ResideMenuItem itemTermsAndPrivacy = new ResideMenuItem(this, R.drawable.icon_agreement, getResources().getString(R.string.terms_and_privacy),0);

        itemAccounts.setOnClickListener(this);
        itemFAQ.setOnClickListener(this);
        itemEmailSupport.setOnClickListener(this);
        itemCallSupport.setOnClickListener(this);
        itemTermsAndPrivacy.setOnClickListener(this);

        // These tag strings must match the case labels in onClick exactly.
        itemAccounts.setTag("itemAccounts");
        itemFAQ.setTag("itemFAQ");
        itemEmailSupport.setTag("itemEmailSupport");
        itemCallSupport.setTag("itemCallSupport");
        itemTermsAndPrivacy.setTag("itemTermsAndPrivacy");

        resideMenu.addMenuItem(itemAccounts, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemFAQ, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemEmailSupport, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCallSupport, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemTermsAndPrivacy, ResideMenu.DIRECTION_LEFT);

        findViewById(R.id.title_bar_left_menu).setOnClickListener(view -> resideMenu.openMenu(0));
        setListeners();

        getDeviceList();
    }

    private void getDeviceList() {
        // Only a call with no error and non-null data applies the fetched list and then retries
        // CloudAddFailureList. A failed call is ignored.
        DeviceListManager.getInstance().getDeviceList((data, error) -> {
            if(error == null && data != null) {
                DeviceListManager.getInstance().applyAWSDeviceList();
                CloudAddFailureList.getInstance().retry();
            }
        });
    }

    private void setListeners() {
        findViewById(R.id.setting_btn).setOnClickListener(view -> {
            Intent intent = new Intent(SlideOutMenuActivity.this, HomeSettingsActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.close_btn).setOnClickListener(view -> {
            // Close returns to the accounts list only when the last fragment's simple class name
            // is exactly "AccountFragment". Every other case, including no fragment yet, goes to
            // the home accessory list.
            if (lastTargetFragment != null && Objects.equals(lastTargetFragment.getClass().getSimpleName(), "AccountFragment")) {
                changeFragment(new AccountsFragment(), getResources().getString(R.string.accounts));
            } else {
                changeFragment(new AccessoryListFragment(), getResources().getString(R.string.our_home));
            }
        });
    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }

        // Tapping the menu logo goes home and closes the menu; the open and close callbacks do
        // nothing.
        @Override
        public void logoClick() {
            changeFragment(new AccessoryListFragment(), getResources().getString(R.string.our_home));
            resideMenu.closeMenu();
        }
    };


    /**
     * Replaces the fragment in R.id.menu_fragment with a fade, tags it "fragment", then updates
     * the title. The settings button shows only when the target's class is exactly
     * AccessoryListFragment, so a subclass does not count. Any other fragment shows the close
     * button instead.
     */
    public void changeFragment(Fragment targetFragment, String titleActionBar) {
        lastTargetFragment = targetFragment;
        resideMenu.clearIgnoredViewList();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_fragment, targetFragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

        titleMenu.setText(titleActionBar);

        if (targetFragment.getClass().equals(AccessoryListFragment.class)) {
            findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.close_btn).setVisibility(View.GONE);

        } else {
            findViewById(R.id.setting_btn).setVisibility(View.GONE);
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives callers the menu instance created in setUpMenu; it is null before onCreate runs.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }
}
