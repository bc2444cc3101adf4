/*
 * Drives the main screen's slide-out menu after a fresh install and the sign-in of a new user.
 * Each item is checked by what it brings up: a fragment in the menu_fragment container, a dialog,
 * or an ACTION_VIEW intent. The choose helper opens the menu from the title bar, taps an item by
 * its resolved text, and treats the FAQ entry's text as the sign that the menu is open. Fixed
 * waits after each tap let the host's clock run so that menus and screens are laid out before the
 * next lookup.
 */
package com.veltarix.onelink.Views;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.Hamburger.AboutFragment;
import com.veltarix.onelink.Views.Accounts.AccountsFragment;
import com.veltarix.onelink.activities.MenuFragments.EmailSupportFragment;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide-out menu of the main screen: it opens and closes, and each item leads where it says.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideOutMenuActivityTest {
    private Host host;

    @Before
    public void setUp() {
        // Every test starts from a fresh install, so the new user has no home; the support device
        // picker check below depends on that.
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        HomeHost.newUser("ann@example.com", "Secret#123");
        // signIn must return something non-null; the steps that follow expect the signed-in main
        // screen with its title_bar_left_menu.
        assertNotNull(HomeHost.signIn(host, "ann@example.com", "Secret#123"));
    }

    @Test
    public void theMenuOpensClosesAndEachItemDoesItsJob() {
        // choose also asserts that the menu is open before the tap and closed after it, so each
        // item is checked for both.
        choose(R.string.accounts);
        assertTrue(shown() instanceof AccountsFragment);

        choose(R.string.email_support);
        assertTrue(shown() instanceof EmailSupportFragment);
        // a new user has no home yet: the device picker still offers "Other"
        host.tap("support_select_device");
        host.waitMs(600);
        // host.tap returns whether it found the text, so the assertion fails the test when "Other"
        // is not offered.
        assertTrue(host.tap(text(R.string.EmailSup5Other)));
        host.waitMs(600);
        assertEquals(text(R.string.EmailSup5Other), ((TextView) host.find("support_select_device")).getText().toString());

        choose(R.string.terms_and_privacy);
        assertTrue(shown() instanceof AboutFragment);

        // The call permission is granted before the call-support item is chosen, so the test
        // covers that item with the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        choose(R.string.call_support);
        // The latest dialog Robolectric saw is the call dialog. Dismissing it clears the screen
        // for the next title-bar tap.
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call != null && call.isShowing());
        call.dismiss();

        // The menu is opened by hand here, not through choose, because the FAQ item is clicked
        // with clickWithoutStarting instead of host.tap.
        host.tap("title_bar_left_menu");
        clickWithoutStarting(text(R.string.FAQ));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the end of the URL is checked, so the host part of the link may differ.
        assertTrue(browser.getDataString().endsWith("/resources/faq"));
        host.waitMs(1000);
        assertNull("the menu closes after each item", host.find(text(R.string.FAQ)));
    }

    /** Opens the menu and picks an item; the menu closes again. */
    private void choose(int item) {
        host.tap("title_bar_left_menu");
        host.waitMs(600);
        // The FAQ entry's text is present only while the menu shows. It is the open and closed
        // marker for every item.
        assertNotNull("the menu is open", host.find(text(R.string.FAQ)));
        assertTrue(host.tap(text(item)));
        host.waitMs(1000);
        assertNull("the menu closes after each item", host.find(text(R.string.FAQ)));
    }

    /** Clicks a menu item without letting the host consume the intent it starts. */
    private void clickWithoutStarting(String item) {
        View v = host.find(item);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private Fragment shown() {
        // The fragment now held in menu_fragment on the top activity; null when that container is
        // empty, which makes the instanceof checks fail.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
    }

    private static String text(int id) {
        // Resource text comes from the Robolectric application, so lookups match whatever strings
        // the app itself shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
