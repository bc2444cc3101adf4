/*
 * onCreate reads the current accessory from OneLinkDataManager, builds the labels, and adds the
 * history view and, for Prime only, the player view into one container. onResume registers this
 * screen as an accessory delegate and starts both views; onPause undoes both, so accessoryChanged
 * only redraws while the screen is in front. The alarm test is driven by each view's updateAlarm
 * callback, wired in addDetailView. A shared run counter, alarmTestRun, lets later toggles or
 * failures cancel the callbacks of a test still running.
 */
package com.veltarix.onelink.ViewControllers.AccessoryDetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Products.operations.secureAPI.AlarmTestOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryDetails.Operations.CheckAccessoryTestStatusOperation;
import com.veltarix.onelink.ViewModels.CloverViewModel;
import com.veltarix.onelink.Views.AccessoryDetails.AccessoryDetailActionView;
import com.veltarix.onelink.Views.AccessoryDetails.AccessoryDetailHistoryView;
import com.veltarix.onelink.Views.AccessoryDetails.AccessoryDetailViewBase;
import com.veltarix.onelink.Views.AccessoryDetails.Prime.PrimeDetailPlayerView;
import com.veltarix.onelink.activities.settings.AccessorySettingsActivity;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkDataModel;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * Detail screen of the current accessory (OneLinkDataManager.currentAccessory), for the Prime
 * family. Above the tabs it shows the accessory's status, its temperature, humidity and
 * microphone, and when its alarm was last tested. Tabs switch between the music player (Prime
 * only) and the event history; Test Alarm shows the press-and-hold alarm test in the shown view's
 * footer, and Settings opens the accessory settings.
 */
public class PrimeAccessoryDetailActivity extends AppCompatActivity implements OneLinkDataModel.OneLinkHomeAccessoryDelegate {

    /** How long the alarm test may run before the screen reports it finished anyway. */
    static final long ALARM_TEST_TIMEOUT_SECONDS = 20;

    /**
     * Set once in onCreate. It is null only when the screen finishes at once, which is why
     * onResume and onPause check it before touching views that were never created.
     */
    OneLinkAccessoryDataModel accessory;

    OLHTextView titleLabel;
    TextView statusLabel;
    TextView temperatureLabel;
    TextView humidityLabel;
    TextView microphoneLabel;
    TextView lastTestedLabel;
    OLHButton playerTab;
    OLHButton historyTab;
    OLHButton testAlarmButton;

    PrimeDetailPlayerView playerView;
    AccessoryDetailHistoryView historyView;
    /** The detail view on show. */
    AccessoryDetailViewBase shownView;

    /** Number of the alarm test run whose results are awaited; results of older runs are dropped. */
    int alarmTestRun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The accessory is read only here; accessoryChanged redraws from this field and ignores
        // its argument.
        accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory == null) {
            // Started without an accessory to show.
            finish();
            return;
        }

        setContentView(R.layout.activity_prime_accessory_detail);

        titleLabel = findViewById(R.id.detail_title);
        titleLabel.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(this));
        // This must follow the typeface line, because updateTitle writes into titleLabel.
        updateTitle();

        statusLabel = findViewById(R.id.detail_status);
        temperatureLabel = findViewById(R.id.detail_temperature);
        humidityLabel = findViewById(R.id.detail_humidity);
        microphoneLabel = findViewById(R.id.detail_microphone);
        lastTestedLabel = findViewById(R.id.detail_last_tested);

        findViewById(R.id.detail_back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.detail_settings_btn).setOnClickListener(v ->
                startActivity(new Intent(this, AccessorySettingsActivity.class)));

        playerTab = findViewById(R.id.player_tab);
        historyTab = findViewById(R.id.history_tab);
        testAlarmButton = findViewById(R.id.test_alarm_btn);
        for (OLHButton button : new OLHButton[]{playerTab, historyTab, testAlarmButton}) {
            button.setCustomFont(OLHFont.oneLinkMainTextMedium());
        }

        ViewGroup container = findViewById(R.id.detail_container);
        // The history view is always created, so the methods below use historyView without a null
        // check, while playerView is checked each time.
        historyView = new AccessoryDetailHistoryView(this);
        historyView.viewTitle = "HISTORY";
        addDetailView(container, historyView);

        // Only the Prime speaker plays music; other Prime family alarms show their history only.
        if (accessory.mAccessoryType == OneLinkAccessoryType.prime) {
            playerView = new PrimeDetailPlayerView(this);
            addDetailView(container, playerView);
            playerTab.setOnClickListener(v -> showTab(playerView));
        } else {
            playerTab.setVisibility(View.GONE);
        }
        historyTab.setOnClickListener(v -> showTab(historyView));
        // The first tab is the player on a Prime and the history otherwise; this also sets
        // shownView before the Test Alarm button can be pressed.
        showTab(playerView != null ? playerView : historyView);

        // Pressing the button only shows the footer. The test itself starts later, when the footer
        // reports the alarm on through the view's updateAlarm.
        testAlarmButton.setOnClickListener(v -> shownView.showFooter(AccessoryDetailActionView.AccessoryDetailActionType.text));
    }

    /**
     * Adds the view at full size, initialises it and wires its alarm switch. Both views share
     * alarmTestRun, so switching off in either one cancels any test in progress.
     */
    private void addDetailView(ViewGroup container, AccessoryDetailViewBase view) {
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.viewInit();
        view.updateAlarm = alarmOn -> {
            if (alarmOn) {
                runAlarmTest(view);
            } else {
                // Results of a test still running no longer matter.
                alarmTestRun++;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accessory == null) {
            return;
        }
        // The contains check keeps this screen in the delegate list once, so each change redraws
        // it once.
        if (!accessory.mAccessoryDelegate.contains(this)) {
            accessory.mAccessoryDelegate.add(this);
        }
        // Changes made while the screen was paused were not delivered, because onPause removed the
        // delegate, so the readings are redrawn here.
        updateReadings();
        historyView.viewStartup();
        if (playerView != null) {
            playerView.viewStartup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (accessory == null) {
            return;
        }
        accessory.mAccessoryDelegate.remove(this);
        historyView.viewTearDown();
        if (playerView != null) {
            playerView.viewTearDown();
        }
    }

    /**
     * Shows one detail view and marks its tab.
     */
    void showTab(AccessoryDetailViewBase view) {
        // Records the target for the Test Alarm button. The picked tab text turns black and the
        // other tab takes the deselected colour.
        shownView = view;
        historyView.setVisibility(view == historyView ? View.VISIBLE : View.GONE);
        historyTab.setTextColor(view == historyView ? OneLinkColor.oneLinkBlack : OneLinkColor.oneLinkTabDeselected);
        if (playerView != null) {
            playerView.setVisibility(view == playerView ? View.VISIBLE : View.GONE);
            playerTab.setTextColor(view == playerView ? OneLinkColor.oneLinkBlack : OneLinkColor.oneLinkTabDeselected);
        }
    }

    void updateTitle() {
        // The room name wins over the accessory name. For example, a room named "Kitchen" gives
        // "KITCHEN", and if both names are null the title is empty.
        String name = accessory.mRoomName != null ? accessory.mRoomName : accessory.mName;
        titleLabel.setText(name != null ? name.toUpperCase() : "");
    }

    /**
     * Shows the view model's status and readings, each in its state's colour. The microphone line
     * follows the accessory's own microphone state, which the view model does not track.
     */
    void updateReadings() {
        // The cast requires the accessory's view model to be a CloverViewModel.
        CloverViewModel model = (CloverViewModel) accessory.getViewModel();
        showState(statusLabel, model.status.detailStatusText(), model.status);
        showState(temperatureLabel, model.temperatureText, model.temperatureState);
        showState(humidityLabel, model.humidityText, model.humidityState);
        // Alexa enabled maps to microphoneOn, anything else to microphoneOff.
        AccessoryStatus microphone = accessory.isAlexaEnabled() ? AccessoryStatus.microphoneOn : AccessoryStatus.microphoneOff;
        showState(microphoneLabel, microphone.detailStatusText(), microphone);
        lastTestedLabel.setText(model.lastTested());
    }

    private static void showState(TextView label, String text, AccessoryStatus state) {
        label.setText(text);
        label.setTextColor(state.detailStatusTextColor());
    }

    /*
     * Alarm test
     */

    /**
     * Sounds the alarm of the accessory and waits until it is idle again (or the timeout passed),
     * then shows the test as complete in the view's footer. A failure to start the test puts the
     * footer back to its start.
     */
    void runAlarmTest(AccessoryDetailViewBase view) {
        // Each test takes a new number. For example, the first test gets run 1; if the alarm is
        // then switched off, the counter becomes 2, so callbacks carrying run 1 do nothing.
        final int run = ++alarmTestRun;
        // On a start error, and only if this run is still current, the counter is bumped so the
        // status check's completion is dropped too. The footer then goes back to text and the
        // toast is shown whatever the build's toast setting.
        new AlarmTestOperation(accessory, error -> {
            if (error != null) {
                runOnUiThread(() -> {
                    if (run == alarmTestRun) {
                        alarmTestRun++;
                        view.showFooter(AccessoryDetailActionView.AccessoryDetailActionType.text);
                        ToastManager.showAlways("Cannot start the alarm test.\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                    }
                });
            }
        }).main();
        // The status check runs alongside the start operation and completes when the accessory is
        // idle or after ALARM_TEST_TIMEOUT_SECONDS. Success is shown only if no later toggle or
        // failure changed the counter.
        new CheckAccessoryTestStatusOperation(accessory, ALARM_TEST_TIMEOUT_SECONDS, () -> runOnUiThread(() -> {
            if (run == alarmTestRun) {
                view.showFooter(AccessoryDetailActionView.AccessoryDetailActionType.success);
            }
        })).main();
    }

    /*
     * OneLinkHomeAccessoryDelegate
     */

    @Override
    public void accessoryChanged(OneLinkAccessoryDataModel changedAccessory) {
        // Delegate calls may come from another thread, so redrawing hops to the UI thread. A
        // screen that is finishing is skipped.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            updateTitle();
            updateReadings();
            // Only the history view is refreshed here; the player view is not.
            historyView.refreshUI();
        });
    }
}
