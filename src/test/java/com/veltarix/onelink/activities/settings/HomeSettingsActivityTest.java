/*
 * Signs a new user in with one cloud accessory in Beach House's kitchen, then works the home list
 * through the app's screens and data manager. The tests cover adding homes from the title menu
 * with its name checks, and renaming, switching and deleting in home settings. They also check
 * that a restart followed by a refresh keeps the renamed home. The list helpers map a
 * HomeSettingsAdapter section and row to a list position and build that row's view through the
 * adapter, so rows off screen can still be clicked.
 */
package com.veltarix.onelink.activities.settings;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.amazonaws.standin.DeviceCloud;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Homes: picked and added from the home screen's title, renamed, switched and deleted in home
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsActivityTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret#123";
    private Host host;
    private String userId;

    @Before
    public void setUp() {
        // Clears the cloud services and the app's singletons first, so homes and devices from an
        // earlier test are gone.
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        userId = HomeHost.newUser(EMAIL, PASSWORD);
        HomeHost.addCloudDevice(userId, "SN0001", "Onelink Safe Sound 1A2B", "Beach House", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        // Waits until sign-in has pulled the cloud list, so each test starts with Beach House and
        // its accessory in place.
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") != null);
    }

    @Test
    public void aHomeIsPickedAndAddedFromTheTitleButNotWithAnEmptyOrUsedName() {
        host.tap("title_menu_fragment");
        host.tap("create_new_space");
        // OK with nothing typed must give the empty-name toast.
        host.tap(text(R.string.OK));
        assertEquals(text(R.string.HOME_NAME_CANT_BE_EMPTY), ShadowToast.getTextOfLatestToast());

        host.tap("title_menu_fragment");
        host.tap("create_new_space");
        // A lower-case form of an existing name must count as used, so the name check ignores
        // case.
        host.type("input_name", "beach house");
        host.tap(text(R.string.OK));
        assertEquals(text(R.string.HOME_NAME_IS_ALREADY_IN_USE), ShadowToast.getTextOfLatestToast());

        host.tap("title_menu_fragment");
        host.tap("create_new_space");
        host.type("input_name", "Cabin");
        host.tap(text(R.string.OK));
        assertEquals("Cabin", OneLinkDataManager.getInstance().getCurrentHome().name);
        // The title shows the current home's name followed by its arrow.
        assertTrue(host.describe().contains("Cabin ▼"));

        host.tap("title_menu_fragment");
        host.tap("Beach House");
        assertEquals("Beach House", OneLinkDataManager.getInstance().getCurrentHome().name);
        // Switching back must show the accessory's room, upper-cased, on the home screen.
        assertTrue(host.describe().contains("KITCHEN"));
    }

    @Test
    public void homesAreRenamedSwitchedAndDeletedInHomeSettings() {
        // Cabin is added in code, so the settings list has two homes to switch between.
        OneLinkDataManager.getInstance().addHome("Cabin", false, null);
        host.tap("setting_btn");
        assertNotNull(host.waitFor(HomeSettingsActivity.class, 2000));

        EditText name = (EditText) host.find("home_settings_item_HomeName");
        name.setText("Beach Villa");
        // The rename is committed through the Done action, as the keyboard sends it; idle runs
        // whatever that posts.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.idle();
        // The first home in the list is the one that was Beach House.
        assertEquals("Beach Villa", OneLinkDataManager.getInstance().getHomes().get(0).name);
        // the cloud's list hears of the new name, with the accessory's room
        assertTrue(host.waitUntil(() -> cloudList().contains("\"home\":\"Beach Villa\",\"room\":\"Kitchen\"")));

        tapCurrentHomeRow("Cabin");
        assertEquals("Cabin", OneLinkDataManager.getInstance().getCurrentHome().name);

        // Section 3, row 0 holds the delete button; it asks for confirmation, and OK below
        // confirms.
        rowOf(3, 0).findViewById(R.id.accessory_settings_button).performClick();  // delete home
        host.idle();
        host.tap(text(R.string.OK));
        // Lets the delete and the return to the home screen finish before the checks.
        host.waitMs(1000);
        assertEquals(1, OneLinkDataManager.getInstance().getHomes().size());
        assertEquals("Beach Villa", OneLinkDataManager.getInstance().getCurrentHome().name);
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 2000));
        assertTrue(host.describe().contains("Beach Villa ▼"));

        // at the next start a pull to refresh (the one that brings SN0002) keeps the accessory in the renamed home
        host.endProcess();
        host.launch();
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 20000));
        HomeHost.addCloudDevice(userId, "SN0002", "Onelink Safe Sound 3C4D", "Beach Villa", "Hall");
        HomeHost.pullToRefresh(host);
        assertTrue(host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002") != null));
        // Still one home: the refresh must not bring Beach House back under its old name.
        assertEquals(1, OneLinkDataManager.getInstance().getHomes().size());
        assertEquals("Beach Villa", OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").getHome().name);
    }

    private String cloudList() {
        try {
            // Reads the user's device list straight from the cloud, not from the app; a JSON
            // failure fails the test.
            return DeviceCloud.invoke("onelink_user", "{\"user_id\":\"" + userId + "\",\"action\":\"getDevices\"}");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the home's row of the current-home section (scrolled into view, as a finger would). */
    private void tapCurrentHomeRow(String home) {
        ListView list = (ListView) host.find("home_settings_list");
        // The row in section 2 is the home's index in getHomes. For an unknown name, homeNamed
        // gives null, indexOf gives -1, and position then fails with "no row 2/-1".
        int row = OneLinkDataManager.getInstance().getHomes().indexOf(homeNamed(home));
        list.performItemClick(rowOf(2, row), position(2, row), 0);
        host.idle();
    }

    /** The list's row of a section (scrolled into view, as a finger would). */
    private View rowOf(int section, int row) {
        ListView list = (ListView) host.find("home_settings_list");
        // A null convertView makes the adapter build a fresh view for that position, so the row
        // need not be on screen.
        return list.getAdapter().getView(position(section, row), null, list);
    }

    private int position(int section, int row) {
        HomeSettingsAdapter adapter = (HomeSettingsAdapter) ((ListView) host.find("home_settings_list")).getAdapter();
        // Scans every list position and returns the first whose index path matches; the
        // AssertionError names the section and row that were looked for.
        for (int p = 0; p < adapter.getCount(); p++) {
            HomeSettingsAdapter.IndexPath at = adapter.getIndexPathForCell(p);
            if (at.section == section && at.row == row) return p;
        }
        throw new AssertionError("no row " + section + "/" + row);
    }

    private static com.veltarix.onelink.core.models.OneLinkHomeDataModel homeNamed(String name) {
        for (com.veltarix.onelink.core.models.OneLinkHomeDataModel h : OneLinkDataManager.getInstance().getHomes()) {
            if (name.equals(h.name)) return h;
        }
        // Null when no home has that name.
        return null;
    }

    private static String text(int id) {
        // Resolves the text from the app's own resources, so the checks match whatever the screens
        // show for these ids.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
