/*
 * An Android view that runs the music player screen for the current speaker accessory. It inflates
 * its layout, sends taps and slider releases to the shared MusicManager singleton or to secure
 * operations, and redraws itself from a PlayingTrack. Most command callbacks call
 * getPlayingTrackFromPrimeDevice, which asks MusicManager for the track, stores it in playingTrack
 * on the top activity's UI thread and runs updateUI. The delegate hook trackInfoUpdated does the
 * same using MusicManager.currentTrack. viewInit must run before any command: it points
 * MusicManager at the current accessory, registers this view as the delegate and asks for the
 * first track.
 */
package com.veltarix.onelink.Views.AccessoryDetails.Prime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.MusicManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Products.operations.secureAPI.MusicOperation;
import com.veltarix.onelink.Products.operations.secureAPI.PrivacyMuteOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.PlayingTrack;
import com.veltarix.onelink.ViewModels.PrimeViewModel;
import com.veltarix.onelink.Views.AccessoryDetails.AccessoryDetailViewBase;
import com.veltarix.onelink.core.models.CloudListDevice;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementing the delegate lets MusicManager push track changes through trackInfoUpdated, but
 * only after viewInit has assigned this view to MusicManager.delegate.
 */
public class PrimeDetailPlayerView extends AccessoryDetailViewBase implements MusicManager.MusicManagerDelegate {
    String LOG_TAG = PrimeDetailPlayerView.class.getSimpleName();
    /**
     * The number of seconds is added to the last volume-slider release time with Calendar.SECOND.
     * Only the volume slider is held back during that window; the other values that updateUI draws
     * still follow each device report.
     */
    int DONT_UPDATE_UI_FOR_SHADOW_UPDATES_SECONDS = 3; // ignores updates to volume slider for 3 seconds

    /**
     * Both states are 0 for off and 1 for on, and both are always sent together by the click
     * handlers. updateUI overwrites them from MusicManager.currentLoopMode on each redraw, so a
     * local flip lasts only until the next refresh.
     */
    int shuffleState = 0;
    int loopState = 0;
    /**
     * Latest track from the device. It is null until the first reply, or when a reply carries
     * none. Null sends updateUI to its not-accessible branch and makes the seek and volume release
     * handlers send no command.
     */
    PlayingTrack playingTrack = null;
    /**
     * The URL last handed to Picasso, kept so that repeated refreshes of the same track don't
     * reload its cover art. Null means the default music icon is showing.
     */
    String currentCoverArtImageURL = null;

    ImageView musicSourceAndStatus;
    TextView shadowCountLabel;
    ImageView coverArt;

    OLHTextView trackName;
    OLHTextView artist;
    OLHTextView album;

    OLHTextView speakerNotAccessibleErrorLabel;

    SeekBar progressSlider;

    OLHTextView currentPositionLabel;
    OLHTextView songLengthLabel;

    Button playPauseButton;
    Button rewButton;
    Button ffButton;

    SeekBar volumeSlider;

    Button bluetoothButton;
    ToggleButton micMuteButton;
    Button interruptButton;
    Button toggleLoopButton;
    Button toggleShuffleButton;
    public PrimeDetailPlayerView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the inflated layout is attached to this view, inflate returns this view itself,
        // so the lookups below search its new children.
        View root = inflater.inflate(R.layout.prime_detail_player_view, this, true);
        //Init views
        musicSourceAndStatus = root.findViewById(R.id.musicSourceAndStatus);
        shadowCountLabel = root.findViewById(R.id.shadowCountLabel);
        coverArt = root.findViewById(R.id.coverArt);
        // Tapping the cover art only logs MusicManager's loop mode and forces a fresh track query.
        coverArt.setOnClickListener(secretButtonPressed);

        trackName = root.findViewById(R.id.trackName);
        artist = root.findViewById(R.id.artist);
        album = root.findViewById(R.id.album);

        speakerNotAccessibleErrorLabel =  root.findViewById(R.id.speakerNotAccessibleErrorLabel);

        progressSlider = root.findViewById(R.id.progressSlider);
        // The seek listener acts only in onStopTrackingTouch, so dragging moves the bar locally
        // and a single seek goes out on release.
        progressSlider.setOnSeekBarChangeListener(seekToDidEndSliding);
        currentPositionLabel = root.findViewById(R.id.currentPositionLabel);
        songLengthLabel = root.findViewById(R.id.songLengthLabel);

        playPauseButton = root.findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(playPauseButtonPressed);
        rewButton = root.findViewById(R.id.rewButton);
        rewButton.setOnClickListener(rewindButtonPressed);
        ffButton = root.findViewById(R.id.ffButton);
        ffButton.setOnClickListener(ffButtonPressed);

        volumeSlider = root.findViewById(R.id.volumeSlider);
        volumeSlider.setOnSeekBarChangeListener(volumeDidEndSliding);

        bluetoothButton = root.findViewById(R.id.bluetoothButton);
        bluetoothButton.setOnClickListener(bluetoothButtonPressed);

        micMuteButton = root.findViewById(R.id.micMuteButton);
        micMuteButton.setOnClickListener(micMuteButtonPressed);

        interruptButton = root.findViewById(R.id.interruptButton);
        interruptButton.setOnClickListener(interruptButtonPressed);
        toggleLoopButton = root.findViewById(R.id.toggleLoopButton);
        toggleShuffleButton = root.findViewById(R.id.toggleShuffleButton);

        // Loop and shuffle use method references to private handlers rather than listener fields
        // like the other buttons.
        toggleLoopButton.setOnClickListener(this::onLoopToggleClick);
        toggleShuffleButton.setOnClickListener(this::onShuffleToggleClick);

        trackName.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(context));
        artist.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
        album.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
        speakerNotAccessibleErrorLabel.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
    }

    /**
     * Flips loopState from 0 to 1, or from any other value to 0, and changes the icon at once
     * before the device answers. It then sends both states. For example, with loopState 0 and
     * shuffleState 1 the click sends (1, 1).
     */
    private void onLoopToggleClick(View view) {
        Log.d(LOG_TAG, "Loop button clicked:" + loopState + ", " +shuffleState);
        switch (loopState) {
            case 0: loopState = 1; toggleLoopButton.setBackground(getContext().getDrawable(R.drawable.loop_on_tintable)); break;
            default: // turning off loop
                loopState = 0; toggleLoopButton.setBackground(getContext().getDrawable(R.drawable.loop_off_tintable));
        }
        // The track passed to this callback is ignored; the view is rebuilt from a new device
        // query instead.
        MusicManager.sharedInstance().loopShuffleModeButtonPressed(loopState, shuffleState, new MusicManager.MusicManagerCallback() {
            @Override
            public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                PrimeDetailPlayerView.this.getPlayingTrackFromPrimeDevice();
            }
        });
    }

    /**
     * Same pattern as the loop handler, with the roles swapped. For example, with loopState 1 and
     * shuffleState 0 a click sends (1, 1) and shows the shuffle-on icon right away.
     */
    private void onShuffleToggleClick(View view) {
        Log.d(LOG_TAG, "Shuffle button clicked:" + loopState + ", " +shuffleState);
        switch (shuffleState) {
            case 0: shuffleState = 1; toggleShuffleButton.setBackground(getContext().getDrawable(R.drawable.shuffle_on_tintable)); break;
            default: // turning off shuffle
                shuffleState = 0; toggleShuffleButton.setBackground(getContext().getDrawable(R.drawable.shuffle_off_tintable));
        }
        MusicManager.sharedInstance().loopShuffleModeButtonPressed(loopState, shuffleState, new MusicManager.MusicManagerCallback() {
            @Override
            public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                PrimeDetailPlayerView.this.getPlayingTrackFromPrimeDevice();
            }
        });
    }

    /**
     * Order matters here. The first updateUI draws with whatever playingTrack holds, which starts
     * as null and shows the not-accessible state. MusicManager then gets the device before this
     * view becomes its delegate and before the track query, so that the reply belongs to this
     * accessory.
     */
    @Override public void viewInit() {
        super.viewInit();
        try {
            // A null current accessory or a view model of another type throws here. The exception
            // is printed, and viewModel keeps its previous value.
            viewModel = (PrimeViewModel)OneLinkDataManager.getInstance().currentAccessory().getViewModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no track yet, this draw hides the track labels and sets the volume slider from the
        // accessory's stored volume.
        updateUI();
        OneLinkAccessoryDataModel deviceToDisplay = OneLinkDataManager.getInstance().currentAccessory();
        if (deviceToDisplay != null) {
            // Only devices still holding the placeholder address of a device restored from the
            // cloud trigger a rediscovery; the playing-track request below still goes out right
            // away with whatever address the device holds now.
            if (deviceToDisplay.currentIPAddress().contains(CloudListDevice.placeholderAddress())) {
                // Rediscover the device through the cloud to get its current IP address
                CloudListDevice cloudListDevice = new CloudListDevice(UserManager.getInstance().priorityUserId(), deviceToDisplay);
                cloudListDevice.startDiscoverDevice();
            }
            // The device is set first so that the play, seek and volume commands and the track
            // query all go to this accessory.
            MusicManager.sharedInstance().setCurrentDevice(deviceToDisplay);
            MusicManager.sharedInstance().delegate = this;
            getPlayingTrackFromPrimeDevice();
            Activity topActivity = LifeCycleManager.getInstance().topActivity;
            if (topActivity != null) {
                if (micMuteButton != null) {
                    // Checked means Alexa is enabled. This matches micMuteButtonPressed, which
                    // sends isChecked as the enabled flag. The update is posted to the UI thread
                    // and skipped when no activity is on top.
                    topActivity.runOnUiThread(() -> micMuteButton.setChecked(deviceToDisplay.isAlexaEnabled()));
                }
            }
        }
        // The error label text is set here, but updateUI blanks it in Bluetooth mode and sets it
        // again in every other reachable mode.
        speakerNotAccessibleErrorLabel.setCustomFont(OLHFont.oneLinkHeader1Medium());
        speakerNotAccessibleErrorLabel.setText(R.string.MUSIC_PLAYER_SPEAKER_NOT_ACCESSIBLE);
        trackName.setCustomFont(OLHFont.oneLinkMainTitleText());
        artist.setCustomFont(OLHFont.oneLinkMainText());
        album.setCustomFont(OLHFont.oneLinkMainText());
    }

    @Override public void viewTearDown() {
        super.viewTearDown();

    }

    /**
     * Resetting the cover art also clears currentCoverArtImageURL, so the next track that has art
     * loads it again.
     */
    void setSongInfoNotAvail() {
        resetCoverArtImageToDefault();
        trackName.setText("Title info not available");
        artist.setText("Artist info not available");
        album.setText("Album info not available");
    }

    /**
     * Works as a manual refresh: it logs the loop mode MusicManager holds and then requests the
     * playing track.
     */
    View.OnClickListener secretButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "Loop/shuffle mode = " + MusicManager.sharedInstance().currentLoopMode.toString());
            getPlayingTrackFromPrimeDevice();
        }
    };

    /**
     * Play and pause share one command. The button icon changes only after the follow-up query
     * returns the device's new playing state.
     */
    View.OnClickListener playPauseButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicManager.sharedInstance().playPausePressed(new MusicManager.MusicManagerCallback() {
                @Override
                public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                    Log.d(LOG_TAG, "-play pause-");
                    getPlayingTrackFromPrimeDevice();
                }
            });
        }
    };

    /**
     * Rewind and fast-forward both send their command and then refresh from the device, rather
     * than guessing the new track locally.
     */
    View.OnClickListener rewindButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicManager.sharedInstance().rewindButtonPressed(new MusicManager.MusicManagerCallback() {
                @Override
                public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                    getPlayingTrackFromPrimeDevice();
                }
            });
        }
    };

    View.OnClickListener ffButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicManager.sharedInstance().ffButtonPressed(new MusicManager.MusicManagerCallback() {
                @Override
                public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                    getPlayingTrackFromPrimeDevice();
                }
            });
        }
    };

    /**
     * Only the release is handled. The empty progress callback means moving the thumb sends
     * nothing until the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener seekToDidEndSliding = new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Without a track nothing is sent. The thumb then stays where the user left it until the
        // next updateUI moves it.
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            if (playingTrack != null) {
                int sliderValue = seekBar.getProgress();
                // PlayingTrack converts the slider position into seconds within the current track.
                // That value is what MusicManager.seekTo receives.
                int posInSeconds = playingTrack.getPosInSecondsFromSliderValue(sliderValue);
                MusicManager.sharedInstance().seekTo(posInSeconds, new MusicManager.MusicManagerCallback() {
                    @Override
                    public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                        getPlayingTrackFromPrimeDevice();
                    }
                });
            }
        }
    };

    // Util for determining if we should not update UI from periodic shadow info because user recently touched volume slider
    Date lastTimeVolumeSliderWasReleased;

    /**
     * Called on every volume release, including ones that send nothing. This starts the window
     * during which updates are ignored.
     */
    void userReleasedVolumeSlider() {
        lastTimeVolumeSliderWasReleased = new Date();
    }

    /**
     * Returns true only while now is strictly before the release time plus the window. For
     * example, after a release at t=0 s the cutoff is t=3 s, so a check at t=2 s gives true and
     * one at exactly t=3 s gives false. It also returns false if the slider has never been
     * released.
     */
    boolean wasVolumeSliderRecentlyReleased() {
        boolean wasReleasedRecently = false;
        if (lastTimeVolumeSliderWasReleased != null) {
            Date now = new Date();
            Date volReleaseDate = lastTimeVolumeSliderWasReleased;
            if (volReleaseDate != null) {
                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.setTime(volReleaseDate);
                cal.add(Calendar.SECOND, DONT_UPDATE_UI_FOR_SHADOW_UPDATES_SECONDS);
                Date timeBeforeWhichDontUpdate = cal.getTime();
                // compareTo is positive only when the cutoff is later than now. At equal instants
                // it returns 0, so the hold has then ended.
                int diff = timeBeforeWhichDontUpdate.compareTo(now);
                if (diff > 0) {
                    wasReleasedRecently = true;
                    Log.d(LOG_TAG, "User touched volume slider too recently--ignoring update to volume slider from shadow.");
                }
            }
        }
        return wasReleasedRecently;
    }

    SeekBar.OnSeekBarChangeListener volumeDidEndSliding = new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The release time is recorded before the null check. So even with no track, updateUI's
        // fallback also stops applying the accessory's stored volume for the next three seconds.
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            userReleasedVolumeSlider();
            if (playingTrack != null) {
                int sliderValue = seekBar.getProgress();
                // PlayingTrack maps the slider progress to the device's volume value. The reply's
                // refresh skips the slider itself while the release window is open.
                int newVolume = playingTrack.getVolumeFromSliderValue(sliderValue);
                MusicManager.sharedInstance().setVolume(newVolume, new MusicManager.MusicManagerCallback() {
                    @Override
                    public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                        getPlayingTrackFromPrimeDevice();
                    }
                });
            }
        }
    };

    /**
     * The refresh is requested before the dialog. The dialog appears only when MusicManager
     * reports that Bluetooth mode was entered and an activity is on top.
     */
    View.OnClickListener bluetoothButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicManager.sharedInstance().toggleBluetooth(new MusicManager.MusicManagerCallback() {
                @Override
                public void callback(PlayingTrack playingTrack, boolean successfullyEnteredBluetoothMode) {
                    Log.d(LOG_TAG, "-bluetoothButtonPressed-");
                    getPlayingTrackFromPrimeDevice();
                    if (successfullyEnteredBluetoothMode) {
                        Activity topActivity = LifeCycleManager.getInstance().topActivity;
                        if (topActivity != null) {
                            topActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LayoutInflater inflater = LayoutInflater.from(getContext());
                                    final View dialogView = inflater.inflate(R.layout.dialog, null);
                                    TextView title = dialogView.findViewById(R.id.title);
                                    TextView message = dialogView.findViewById(R.id.message);
                                    title.setText(R.string.BLUETOOTH_MODE);
                                    message.setText(R.string.PRIME_BLUETOOTH_INSTRUCTIONS_POPUP_TEXT);
                                    AlertDialog.Builder dialog;
                                    AlertDialog alertDialog;
                                    // The dialog is built from the top activity rather than from
                                    // this view's context, and uses the app's dialog theme.
                                    dialog = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
                                    // The dialog cannot be cancelled, so it closes only through
                                    // OK, whose handler just logs.
                                    dialog.setView(dialogView)
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Log.d(LOG_TAG, "OK");
                                                        }
                                                    });
                                    // Create the AlertDialog
                                    alertDialog = dialog.create();
                                    alertDialog.show();
                                }
                            });
                        }
                    }
                }
            });
        }
    };

    /**
     * By the time onClick runs, the toggle has already flipped. isChecked therefore holds the
     * requested state, not the old one.
     */
    View.OnClickListener micMuteButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "-Privacy mute pressed-");
            OneLinkAccessoryDataModel deviceToDisplay = OneLinkDataManager.getInstance().currentAccessory();
            if (deviceToDisplay != null) {
                // the toggle already shows the user's request; revert it if the command fails
                boolean toggleUIAlreadyInCorrectState = micMuteButton.isChecked();
                boolean closuredUserAlexaEnabled = toggleUIAlreadyInCorrectState;
                // The requested state is sent as the Alexa-enabled flag. The error callback sets
                // the toggle to the opposite of it, which puts back the state from before the tap.
                PrivacyMuteOperation op = new PrivacyMuteOperation(deviceToDisplay, closuredUserAlexaEnabled, (error) -> {
                    micMuteButton.setChecked(!closuredUserAlexaEnabled);
                });
                // main() starts the operation. Only the error callback is given, so success leaves
                // the toggle as the user set it.
                op.main();
            }
        }
    };

    /**
     * Unlike the transport buttons, interrupt does not refresh the track afterwards. Its callback
     * only logs, and it ignores the error it receives.
     */
    View.OnClickListener interruptButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "-Interrupt pressed-");
            OneLinkAccessoryDataModel deviceToDisplay = OneLinkDataManager.getInstance().currentAccessory();
            if (deviceToDisplay != null) {
                // The request carries the secure API interrupt key with the flag set to true.
                MusicOperation op = new MusicOperation(deviceToDisplay, OneLinkNetworkServices.OnelinkSecureAPIKeys.interrupt, true, new MusicOperation.MusicOperationCallback() {
                    @Override
                    public void callback(Error error) {
                        Log.d(LOG_TAG, "-Interrupt pressed-");
                    }
                });
                op.main();
            }
        }
    };

    /**
     * Shows the bundled music icon and clears the stored URL, so a later track with the same art
     * URL is not skipped as already loaded.
     */
    private void resetCoverArtImageToDefault() {
        coverArt.setImageResource(R.drawable.music_icon);
        currentCoverArtImageURL = null;
    }

    /**
     * Every button callback ends up here, so the UI is always rebuilt from a fresh device query
     * rather than from the track returned by the command. The result is stored on the UI thread,
     * where updateUI and the sliders read it, and only if an activity is on top.
     */
    void getPlayingTrackFromPrimeDevice() {
        MusicManager.sharedInstance().getPlayingTrack(new MusicManager.MusicManagerCallback() {
            @Override
            public void callback(PlayingTrack trackInfo, boolean successfullyEnteredBluetoothMode) {
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    topActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // trackInfo may be null. In that case updateUI switches to the
                            // not-accessible state and falls back to the accessory's stored
                            // volume.
                            playingTrack = trackInfo;
                            updateUI();
                        }
                    });
                }
            }
        });
    }

    /**
     * Track labels, the source icon and the loop and shuffle toggles are made INVISIBLE rather
     * than GONE, so the layout keeps their space. The transport buttons and sliders stay as they
     * were.
     */
    private void showDeviceNotAccessibleError() {
        speakerNotAccessibleErrorLabel.setVisibility(VISIBLE);
        trackName.setVisibility(INVISIBLE);
        artist.setVisibility(INVISIBLE);
        album.setVisibility(INVISIBLE);

        musicSourceAndStatus.setVisibility(INVISIBLE);
        toggleLoopButton.setVisibility(INVISIBLE);
        toggleShuffleButton.setVisibility(INVISIBLE);
        resetCoverArtImageToDefault();
    }

    /**
     * The error label becomes GONE rather than invisible. The cover art is not restored here;
     * displayCoverArtImage loads it on the same redraw.
     */
    private void hideDeviceNotAccessibleError() {
        speakerNotAccessibleErrorLabel.setVisibility(GONE);
        trackName.setVisibility(VISIBLE);
        artist.setVisibility(VISIBLE);
        album.setVisibility(VISIBLE);
        musicSourceAndStatus.setVisibility(VISIBLE);
        toggleLoopButton.setVisibility(VISIBLE);
        toggleShuffleButton.setVisibility(VISIBLE);
    }

    /**
     * Handles four cases. A non-empty URL that differs from the stored one is loaded. The same URL
     * is left alone. An empty URL while art is showing resets to the icon, once. An empty URL
     * while the icon already shows does nothing.
     */
    private void displayCoverArtImage() {
        PlayingTrack track = playingTrack;
        if (track != null) {
            String coverArtURLStr = track.thumbUri;
            if (!coverArtURLStr.isEmpty()) {
                if (currentCoverArtImageURL == null ||
                        !coverArtURLStr.equals(currentCoverArtImageURL)) {
                    // The toast fires only when a new URL is requested, not on every refresh of
                    // the same track.
                    ToastManager.show("Requesting cover art image from Prime");
                    currentCoverArtImageURL = coverArtURLStr;
                    // Picasso loads the image into coverArt without blocking, and shows the music
                    // icon until the image arrives.
                    Picasso.with(getContext())
                           .load(coverArtURLStr)
                           .placeholder(R.drawable.music_icon)
                           .into(coverArt);
                }
            } else if (currentCoverArtImageURL != null) {
                // The reset is posted to the UI thread. The stored URL is cleared inside that
                // runnable, so a repeated empty-URL refresh may post again before it runs.
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    topActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetCoverArtImageToDefault();
                        }
                    });
                }
                ToastManager.show("Track has no cover art image URL");
            }
        }
    }

    /**
     * Works on the views directly. Every caller shown either posts it to the UI thread or calls it
     * from viewInit. All values come from playingTrack and MusicManager state; nothing else is
     * cached.
     */
    void updateUI() {
        if (playingTrack != null) {
            // has playing track?
            PlayingTrack trackInfo = playingTrack;
            displayCoverArtImage();
            trackName.setText(trackInfo.track);
            artist.setText(trackInfo.artist);
            album.setText(trackInfo.album);
            if (playingTrack != null) {
                currentPositionLabel.setText(playingTrack.getSongCurrentPositionString());
                songLengthLabel.setText(playingTrack.getSongLengthString());

            }
            // The progress fraction is scaled to a whole percentage. For example, 0.25 becomes 25
            // and 0.999 truncates to 99.
            progressSlider.setProgress((int) (trackInfo.percentProgress() * 100.0F));
            if (!wasVolumeSliderRecentlyReleased()) {
                // only set value if we haven't recently touched the volume slider
                volumeSlider.setProgress((int) (trackInfo.getVolumePercent() * 100.0F)); // display vol as percent 0-100 for slider below
            }
            // display play btn if not playing--good
            Drawable btnDrawable = (!trackInfo.isPlaying() && !trackInfo.isLoading()) ? getContext().getDrawable(
                    R.drawable.play_tintable) : getContext().getDrawable(R.drawable.pause_tintable);
            // A loading track shows pause, like a playing one. Play appears only when both flags
            // are false.
            playPauseButton.setBackgroundDrawable(btnDrawable);
            int musicIcon = MusicManager.sharedInstance().getMusicSourceIcon();

            // MusicManager returns -1 when it has no icon for the source, and the image is then
            // cleared instead of set.
            if (musicIcon == -1) {
                musicSourceAndStatus.setImageDrawable(null);
            } else {
                musicSourceAndStatus.setImageResource(musicIcon);
            }
            // The device-derived icons replace any icon a loop or shuffle click just set, so the
            // screen follows the device after each refresh.
            toggleLoopButton.setBackground(MusicManager.sharedInstance().getLoopStateIcon());
            toggleShuffleButton.setBackground(MusicManager.sharedInstance().getShuffleStateIcon());
            // The toggles start from the mode the device reports, as the icons do.
            MusicManager.LoopMode loopMode = MusicManager.sharedInstance().currentLoopMode;
            // Any loop status other than LOOP_OFF counts as on, while shuffle counts as on only
            // for SHUFFLE_ON. The next click then flips from the device's state, not from the last
            // local value.
            loopState = loopMode.isLooping() != MusicManager.LoopButtonStatus.LOOP_OFF ? 1 : 0;
            shuffleState = loopMode.isShuffling() == MusicManager.ShuffleButtonStatus.SHUFFLE_ON ? 1 : 0;
            // Reachability comes from MusicManager, not from the track. A device that returned a
            // track can still be drawn as not accessible.
            if (MusicManager.sharedInstance().isDeviceZentaLiaReachable()) {
                // device is on: show
                hideDeviceNotAccessibleError();
                // In Bluetooth mode the position labels and the error label text are emptied, so
                // the text there stays blank even when those views are shown again further down.
                boolean isBtMode = MusicManager.sharedInstance().currentMode == MusicManager.MusicMode.bluetooth;
                if (isBtMode) {
                    currentPositionLabel.setText("");
                    songLengthLabel.setText("");
                    speakerNotAccessibleErrorLabel.setText("");
                } else {
                    speakerNotAccessibleErrorLabel.setText(R.string.MUSIC_PLAYER_SPEAKER_NOT_ACCESSIBLE);
                }
                // Display adaptive button states, if available
                if (playingTrack.getMode() != 3 || (!playingTrack.getButtonControlsProvided())) {
                    // This is the fallback branch. Unless the track reports mode 3 and supplies
                    // button controls, all three transport buttons are shown with their normal
                    // icons.
                    rewButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.rewind_tintable));
                    playPauseButton.setBackgroundDrawable(btnDrawable);
                    ffButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.fast_forward_tintable));
                    rewButton.setVisibility(VISIBLE);
                    playPauseButton.setVisibility(VISIBLE);
                    ffButton.setVisibility(VISIBLE);
                } else {
                    // In the adaptive branch, each of the three buttons is shown or hidden by its
                    // own displayed flag. When shown, its normal or disabled icon is chosen by its
                    // enabled flag.
                    if (playingTrack.getPlayPauseButtonDisplayed()) {
                        playPauseButton.setVisibility(VISIBLE);
                        if (playingTrack.getPlayPauseButtonEnabled()) {
                            // The play-or-pause choice is repeated here because btnDrawable may
                            // have been reused, and only an enabled button shows the live state.
                            btnDrawable = (!trackInfo.isPlaying() && !trackInfo.isLoading()) ? getContext().getDrawable(
                                    R.drawable.play_tintable) : getContext().getDrawable(R.drawable.pause_tintable);
                            playPauseButton.setBackgroundDrawable(btnDrawable);
                        } else {
                            btnDrawable = getContext().getDrawable(R.drawable.play_disabled_tintable);
                            playPauseButton.setBackgroundDrawable(btnDrawable);
                        }
                    } else {
                        playPauseButton.setVisibility(INVISIBLE);
                    }

                    if (playingTrack.getPreviousButtonDisplayed()) {
                        rewButton.setVisibility(VISIBLE);
                        if (playingTrack.getPreviousButtonEnabled()) {
                            btnDrawable = getContext().getDrawable(R.drawable.rewind_tintable);
                            rewButton.setBackgroundDrawable(btnDrawable);
                        } else {
                            btnDrawable = getContext().getDrawable(R.drawable.rewind_disabled_tintable);
                            rewButton.setBackgroundDrawable(btnDrawable);
                        }
                    } else {
                        rewButton.setVisibility(INVISIBLE);
                    }

                    if (playingTrack.getNextButtonDisplayed()) {
                        ffButton.setVisibility(VISIBLE);
                        if (playingTrack.getNextButtonEnabled()) {
                            btnDrawable = getContext().getDrawable(R.drawable.fast_forward_tintable);
                            ffButton.setBackgroundDrawable(btnDrawable);
                        } else {
                            btnDrawable = getContext().getDrawable(R.drawable.fast_forward_disabled_tintable);
                            ffButton.setBackgroundDrawable(btnDrawable);
                        }
                    } else {
                        ffButton.setVisibility(INVISIBLE);
                    }
                }
                // Loop and shuffle appear only in Spotify mode. The progress slider can be dragged
                // only in Spotify mode; elsewhere it only displays progress.
                boolean isSpotifyMode = MusicManager.sharedInstance().currentMode == MusicManager.MusicMode.spotify;
                int shuffleLoopVis = isSpotifyMode ? VISIBLE : INVISIBLE;
                toggleLoopButton.setVisibility(shuffleLoopVis);
                toggleShuffleButton.setVisibility(shuffleLoopVis);
                int progressBarVis = isBtMode ? INVISIBLE : VISIBLE;
                progressSlider.setVisibility(progressBarVis);
                progressSlider.setEnabled(isSpotifyMode);
                // A live station hides the progress slider and both time labels, because a stream
                // has no fixed length to show against.
                if (playingTrack.isLiveStation()) {
                    progressSlider.setVisibility(INVISIBLE);
                    currentPositionLabel.setVisibility(INVISIBLE);
                    songLengthLabel.setVisibility(INVISIBLE);
                } else {
                    progressSlider.setVisibility(VISIBLE);
                    currentPositionLabel.setVisibility(VISIBLE);
                    songLengthLabel.setVisibility(VISIBLE);
                }
            } else {
                // device offline
                showDeviceNotAccessibleError();
            }
        } else {
            // doesn't have playing track: hide
            showDeviceNotAccessibleError();
            // update vol slider from the current accessory
            OneLinkAccessoryDataModel deviceToDisplay = OneLinkDataManager.getInstance().currentAccessory();
            // The accessory's stored volume is used as the slider progress unchanged, without the
            // percent scaling applied in the track branch. The three-second hold after a release
            // still applies.
            if (deviceToDisplay != null) {
                if (!wasVolumeSliderRecentlyReleased()) {
                    volumeSlider.setProgress(deviceToDisplay.volume);
                }
            }
        }
    }



    /**
     * Reachability is not acted on when it changes. updateUI reads it again whenever a track
     * refresh arrives.
     */
    @Override public void musicReachabilityChanged() {
        // do nothing for now...
    }

    /**
     * Set in viewInit from the current accessory's view model. It keeps its old value if that cast
     * throws.
     */
    PrimeViewModel viewModel;

    /**
     * MusicManager.currentTrack is read inside the runnable, so the UI uses the track held when
     * the post runs, not when the notice came. Without a top activity the update is dropped.
     */
    @Override public void trackInfoUpdated() {
        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    playingTrack = MusicManager.sharedInstance().currentTrack;
                    updateUI();
                }
            });
        }
    }
}
