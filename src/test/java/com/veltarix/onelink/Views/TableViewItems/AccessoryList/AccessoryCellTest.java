package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.amazonaws.standin.IotCloud;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.DetailHost;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.PhoneNetwork;
import com.veltarix.standin.StandInAccessory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick actions of an accessory's row on the home screen and its night-light sheet. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryCellTest {
    private static final String GRID = "acceleratorCollectionView";
    private Host host;
    private StandInAccessory alarm;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void theTipsShowOnceAndInterruptAndPrivacyMuteReachTheAccessoryAndAFailedMuteIsReverted() {
        DetailHost.signedInWith(host, alarm);
        host.waitMs(500);
        // the tips in the order they first show (a row that binds again mid-way starts them over)
        List<String> titles = Arrays.asList(text(R.string.FEATURE_HIGHLIGHT_MUTE_BUTTON_TITLE),
                text(R.string.FEATURE_HIGHLIGHT_ACTION_BUTTON_TITLE), text(R.string.FEATURE_HIGHLIGHT_NIGHTLIGHT_BUTTON_TITLE));
        Set<String> shown = new LinkedHashSet<>();
        String tip;
        for (int n = 0; n < 9 && (tip = DetailHost.tapTip(host)) != null; n++) {
            for (String title : titles) if (tip.startsWith(title)) shown.add(title);
        }
        assertEquals(titles, new ArrayList<>(shown));
        assertNull(DetailHost.tapTip(host));

        // the row shows the microphone state that the accessory reports: off, its voice assistant signed out
        alarm.set("mute", true);
        alarm.report("alexaEnabled", false);
        host.waitUntil(() -> micIcon() == R.drawable.ui2_alexa_mic_off);
        assertEquals(R.drawable.ui2_alexa_mic_off, micIcon());
        DetailHost.tapItem(host, GRID, 0);
        DetailHost.tapItem(host, GRID, 1);
        // the accessory unmutes and reports the microphone on, which the app hears, and the exchange ends there
        host.waitUntil(() -> Boolean.TRUE.equals(alarm.get("interrupt")) && Boolean.FALSE.equals(alarm.get("mute")) && micIcon() == R.drawable.ui2_alexa_mic_on
                && "true".equals(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").accessoryData.optString("alexaEnabled")));
        assertEquals(Boolean.TRUE, alarm.get("interrupt"));
        assertEquals(Boolean.FALSE, alarm.get("mute"));
        assertEquals(R.drawable.ui2_alexa_mic_on, micIcon());
        Object muteCommands = alarm.get("muteCommands");
        host.waitMs(3000);
        assertEquals(muteCommands, alarm.get("muteCommands"));

        // the accessory no longer answers: the icon goes back to what the accessory has
        alarm.powerOff();
        DetailHost.tapItem(host, GRID, 1); // the icon shows the microphone off at once
        host.waitUntil(() -> micIcon() == R.drawable.ui2_alexa_mic_on);
        assertEquals(R.drawable.ui2_alexa_mic_on, micIcon());
        assertTrue(host.describe().contains("KITCHEN"));
    }

    @Test
    public void theNightLightSheetWritesTheShadowAndReadsItBack() throws Exception {
        DetailHost.signedInWith(host, alarm);
        DetailHost.tapItem(host, GRID, 2);
        host.waitMs(500);
        assertEquals(text(R.string.ADJUST_NIGHTLIGHT), ((android.widget.TextView) host.find("titleLabel")).getText().toString());
        host.tap("nightLightSwitch");
        DetailHost.slide(host, "lightBrightnessSlider", 40);
        DetailHost.hold(host, "colorPickerRootView", 100);
        host.waitUntil(() -> reported("hueSaturation").matches("64[0-9A-F]{4}"));
        assertTrue(reported().getString("hueSaturation").matches("64[0-9A-F]{4}"));
        host.tap("whiteColorButton");
        host.tap("autoModeSwitch");
        host.waitUntil(() -> reported("Night_light_switch").equals("true") && reported("Brightness").equals("55")
                && reported("hueSaturation").equals("000000") && reported("autoBrightness").equals("true"));
        JSONObject reported = reported();
        assertEquals("true", reported.get("Night_light_switch").toString());
        assertEquals("55", reported.get("Brightness").toString());
        assertEquals("000000", reported.getString("hueSaturation"));
        assertEquals("true", reported.get("autoBrightness").toString());

        // a tap on the sheet's dismiss area closes it; the accessory's own buttons change brightness and auto mode
        host.tap("backgroundTapView");
        host.waitMs(500);
        assertNull(host.find("backgroundTapView"));
        alarm.report("Brightness", 80);
        alarm.report("autoBrightness", false);
        host.waitUntil(() -> {
            JSONObject data = OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").accessoryData;
            return data.optString("Brightness").equals("80") && data.optString("autoBrightness").equals("false");
        });
        host.waitMs(250); // the phone's clock runs so that the row is laid out again with what the app heard
        DetailHost.tapItem(host, GRID, 2);
        host.waitMs(500);
        assertTrue(((SwitchCompat) host.find("nightLightSwitch")).isChecked());
        assertFalse(((SwitchCompat) host.find("autoModeSwitch")).isChecked());
        assertEquals(65, ((SeekBar) host.find("lightBrightnessSlider")).getProgress());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private int micIcon() {
        ImageView icon = (ImageView) ((ViewGroup) host.find(GRID)).getChildAt(1).findViewById(R.id.imageView);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static JSONObject reported() throws Exception {
        return new JSONObject(IotCloud.getShadow("SN0001")).getJSONObject("state").getJSONObject("reported");
    }

    /** What the accessory reports under that key, as text; "" while it reports nothing there. */
    private static String reported(String key) {
        try {
            return reported().optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
