/*
 * Keeps one shared view of what a single connected speaker accessory is playing, and forwards
 * playback commands to it. A java.util.Timer is started on construction and on foregrounding, and
 * cancelled on backgrounding. Each second it calls getPlayingTrack, which throttles per accessory,
 * sends a status request to the accessory's current IP address, and stores the parsed mode, loop
 * mode and track in public fields before notifying the delegate. Button and player methods send
 * commands through MusicOperation or as a direct JSON POST, and report back through
 * MusicManagerCallback with no track. The icon getters read the stored mode and loop mode and
 * return nothing while the last poll failed. Until setCurrentDevice supplies an accessory, polls
 * only mark the device unreachable and commands send nothing.
 */
package com.veltarix.onelink.Managers;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.LifeCycleManager.AppLifeCycleListener;
import com.veltarix.onelink.Products.operations.secureAPI.MusicOperation;
import com.veltarix.onelink.Products.operations.secureAPI.MusicOperation.MusicOperationCallback;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.PlayingTrack;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.core.services.OneLinkNetworkServices.OneLinkNetworkRequestCallback;
import com.veltarix.onelink.core.services.OneLinkNetworkServices.OnelinkAPIMapping;
import com.veltarix.onelink.core.services.OneLinkNetworkServices.OnelinkSecureAPIKeys;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also listens to app lifecycle events, so polling stops in the background and
 * resumes in the foreground.
 */
public class MusicManager implements AppLifeCycleListener {

    private static MusicManager instance = null; // KEEPStaticAnalyzer. Expected a singleton w/o a public constructor

    /**
     * Set true by any non-null status response and false by setUnreachable. It is what
     * isDeviceZentaLiaReachable reports, and it gates every icon getter.
     */
    private boolean isDeviceAccessibleByIP = false;
    /**
     * Accessory that polls and commands target; while it is null, each poll calls setUnreachable.
     */
    private OneLinkAccessoryDataModel currentDevice;
    /**
     * Replaced from the mode field of each status response, falling back to none when the field is
     * missing or not an integer.
     */
    public MusicMode currentMode = MusicMode.none;
    /**
     * Replaced by each status response, defaulting to SEQUENCE_NO_LOOP.
     * loopShuffleModeButtonPressed also sets it locally before the command is sent.
     */
    public LoopMode currentLoopMode = LoopMode.SEQUENCE_NO_LOOP;
    /**
     * Last parsed track, null until the first successful poll. While it is null, play/pause calls
     * back empty, and rewind, fast-forward and the loop button do nothing.
     */
    public PlayingTrack currentTrack;
    /**
     * Optional listener; every call to it is null-checked.
     */
    public MusicManagerDelegate delegate;
    /**
     * Only one timer lives at a time, because createTimer cancels the previous one before
     * scheduling.
     */
    private Timer musicDeviceStatusTimer;
    private static final String LOG_TAG = MusicManager.class.getSimpleName();

    public static final int TIMER_BASED_POLLING_SECONDS = 1;

    // Don't request music device status if already requested in last THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS seconds.
    public static final int THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS = 2;
 /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  CONSTRUCTION
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    public interface MusicManagerCallback {
        /**
         * The boolean carries meaning only from toggleBluetooth; every other path passes false.
         */
        void callback(PlayingTrack track, boolean successfullyEnteredBluetoothMode);
    }

    /**
     * Package-private and guarded, so a second construction throws once the singleton exists.
     * Constructing has side effects: polling starts at once and the instance registers for
     * lifecycle events.
     */
    MusicManager() {
        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
        createTimer();
        LifeCycleManager.getInstance().addListener(this);
    }

    /**
     * Synchronized so two concurrent first calls cannot both construct and trip the constructor's
     * guard.
     */
    public static synchronized MusicManager sharedInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    @Override
    public void onBecameForeground() {
        foregrounding();
    }

    @Override
    public void onBecameBackground() {
        backgrounding();
    }

   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  Timers
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    void createTimer() {
        // Cancels any running timer first, so repeated foregrounding never leaves two timers
        // polling.
        invalidateAndDeleteTimer();

        musicDeviceStatusTimer = new Timer();
        // The task runs on the Timer's own background thread, so each poll starts off the main
        // thread, first after one second and then every second.
        musicDeviceStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getCurrentDevicePlayerStatusFromTimer();
            }

        }, 1000, 1000); // goes off every one second
    }
   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  TIMER CALLED METHODS
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    private void getCurrentDevicePlayerStatusFromTimer() {
        // The callback fires only on an unthrottled, non-null response, so skipped or failed ticks
        // never reach timerGotResponse.
        getPlayingTrack(new MusicManagerCallback() {
            @Override
            public void callback(PlayingTrack track, boolean successfullyEnteredBluetoothMode) {
                timerGotResponse(track);
            }
        });
    }

    /**
     * trackInfo is not read here; the delegate is expected to reread the public fields.
     */
    void timerGotResponse(PlayingTrack trackInfo) {
        Log.d(LOG_TAG, "+timerGotResponse()");
        if (delegate != null) {
            delegate.trackInfoUpdated();
        }
    }

    private void invalidateAndDeleteTimer() {
        if (musicDeviceStatusTimer != null) {
            Log.d(LOG_TAG, "+invalidateAndDeleteTimer() deleting timer");
            // cancel stops further runs and purge drops the cancelled task. Nulling the field lets
            // later calls see that no timer exists.
            musicDeviceStatusTimer.cancel();
            musicDeviceStatusTimer.purge();
            musicDeviceStatusTimer = null;
        }
    }
   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  LIFECYCLE EVENTS
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    void stopPrimeStatusTimer() {
        // Same effect as backgrounding, without the log line.
        invalidateAndDeleteTimer();
    }

    /**
     * Polling stops entirely while backgrounded, so nothing refreshes the reachability flag or the
     * track until foregrounding.
     */
    void backgrounding() {
        Log.d(LOG_TAG, "+MusicManager.backgrounding()...");
        invalidateAndDeleteTimer();
    }

    void foregrounding() {
        // Always builds a fresh timer, so the first poll after foregrounding comes one second
        // later.
        createTimer();
    }
   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  setter / getter
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    public void setCurrentDevice(OneLinkAccessoryDataModel newValue) {
        // Replacing the device does not reset currentTrack, the modes or the reachability flag;
        // they change on the next poll.
        currentDevice = newValue;
    }

    OneLinkAccessoryDataModel getCurrentDevice() {
        return currentDevice;
    }

    /**
     * @return  true if the last player status request to the device's IP address got a response, otherwise false
     */
    public boolean isDeviceZentaLiaReachable() {
        return isDeviceAccessibleByIP;
    }

   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  LOCAL NETWORK CALLS
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Get the player status, mode, and loop mode. Throttles request if would be performed before THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS
     * since last request for this device.
     * @param completionHandler To receive the result Playing Track status information.
     */
    public void getPlayingTrack(final MusicManagerCallback completionHandler) {

        // Check accessory.
        OneLinkAccessoryDataModel accessory = getCurrentDevice();
        // With no accessory, the device is marked unreachable and completionHandler is never
        // called.
        if (accessory != null) {
            Date now = new Date();

            // The stamp is kept on the accessory object, so the throttle applies per device.
            Date lastRequestToDevice = accessory.getMusiclayerStatusLastRequestTime();
            if (lastRequestToDevice != null) {

                // See if would have sent request within the last THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastRequestToDevice);
                calendar.add(Calendar.SECOND, THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS);

                Date timeBeforeWhichDontRequest = calendar.getTime();

                // Throttle example: last request stamped at 12.000 s, plus
                // THROTTLE_MIN_SECONDS_BETWEEN_REQUESTS gives 14.000 s. A tick at 13.000 s
                // compares greater and returns without a callback; a tick at 14.000 s or later
                // compares equal or less and proceeds. With one-second ticks, at most every second
                // tick sends.
                int compare = timeBeforeWhichDontRequest.compareTo(now);
                if (compare > 0) {
                    return;
                }
            }

            // Stamped before the cloud key check and before any response, so a request that is
            // never sent or never answered still blocks polls for the next two seconds.
            accessory.setMusiclayerStatusLastRequestTime(now); // New/reset request throttle time.

            String cloudKey = accessory.cryptyKey();
            // Without a key no request is sent, the reachability flag is left as it was, and the
            // handler is not called.
            if (cloudKey == null) {
                Log.d(LOG_TAG, "** No cloud key. Not sending status request. **");
                return;
            }
            accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
            String value = "getPlayerStatus";
            OnelinkAPIMapping.getSecurePrimeAPICommand.setString(value);
            // Runs when fireRequest completes. A null result is treated as unreachable, and the
            // error object is not inspected.
            OneLinkNetworkRequestCallback networkCompletionHandler = new OneLinkNetworkRequestCallback() {
                @Override
                public void completionHandler(Map<String, Object> result, Error error) {
                    if (result != null) {
                        // Any non-null map counts as reachable, even if its fields fail to parse.
                        isDeviceAccessibleByIP = true;
                        String modeString = "";
                        if (result.get("mode") != null) {
                            modeString = (String) result.get("mode");
                        }
                        // Reset before parsing, so a missing or bad value leaves none rather than
                        // the previous mode. Example: a mode of "41" parses to 41, which init maps
                        // to bluetooth (0x29). An empty string makes Integer.valueOf throw, which
                        // is reported and leaves none.
                        currentMode = MusicMode.none;
                        try {
                            int i = Integer.valueOf(modeString);
                            MusicMode mode = MusicMode.init(i);
                            if (mode != null) {
                                currentMode = mode;
                            }
                        } catch (Exception e) {
                            // Parse failures are reported through genericMessage rather than
                            // rethrown, so the rest of the response is still applied.
                            OnboardingManager.getInstance().genericMessage("Caught exception in MusicManager.getPlayingTrack mode: " + e.getLocalizedMessage());
                        }

                        String loopString = "";
                        if (result.get("loop") != null) {
                            loopString = (String) result.get("loop");
                        }
                        // Same pattern for the loop field: "2" maps through getByOrdinal to
                        // SHUFFLE_LOOP, while an unknown number such as 7 falls back to
                        // SEQUENCE_NO_LOOP without an exception.
                        currentLoopMode = LoopMode.SEQUENCE_NO_LOOP;
                        try {
                            int i = Integer.valueOf(loopString);
                            LoopMode loopMode = LoopMode.getByOrdinal(i);
                            if (loopMode != null) {
                                currentLoopMode = loopMode;
                            }
                        } catch (Exception e) {
                            OnboardingManager.getInstance().genericMessage("Caught exception in MusicManager.getPlayingTrack loop: " + e.getLocalizedMessage());
                        }

                        // PlayingTrack reads its own fields from the same map. It is stored before
                        // the handler and delegate run, so both see the new track.
                        PlayingTrack playingTrack = new PlayingTrack(result);
                        currentTrack = playingTrack;
                        completionHandler.callback(playingTrack, false); // Pass to Playing Track as expected by Music Manager callback.
                        // The delegate is told after the caller's handler, on whatever thread
                        // delivered the response.
                        if (delegate != null) {
                            delegate.trackInfoUpdated();
                        }
                    } else {
                        setUnreachable();
                    }
                }
            };
            // Sends the command from getSecurePrimeAPICommand to the accessory's current IP, with
            // a null body and the accessory's cryptyKey.
            OneLinkNetworkServices.fireRequest(null, accessory.currentIPAddress(), OnelinkAPIMapping.getSecurePrimeAPICommand.setString(value), accessory.cryptyKey(), networkCompletionHandler);
        } else {
            setUnreachable();
        }
    }

    /**
     * Clears the flag and always notifies musicReachabilityChanged, even when already unreachable,
     * so a delegate hears it on each failing poll.
     */
    void setUnreachable() {
        isDeviceAccessibleByIP = false;
        OneLinkAccessoryDataModel accessory = getCurrentDevice();
        if (accessory != null) {
            String ip = accessory.currentIPAddress();
            Log.d(LOG_TAG, "** Prime device not accessible by IP address " + ip + " **");
        }
        if (delegate != null) {
            delegate.musicReachabilityChanged();
        }
    }

    /**
     * Notified after polls: trackInfoUpdated on each parsed response, musicReachabilityChanged on
     * each failure.
     */
    public interface MusicManagerDelegate {
        void trackInfoUpdated();

        void musicReachabilityChanged();
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  BUTTON METHODS
   -------------------------------------------------------------------------------------------------------------------------------------------*/
    public void toggleBluetooth(final MusicManagerCallback completionHandler) {
        MusicMode mode = sharedInstance().currentMode;
        // Example: a polled currentMode of wiimu gives true, asking to enter Bluetooth mode. A
        // polled bluetooth gives false, asking to leave it. The decision rests on the last poll's
        // mode.
        final boolean enteringBluetoothMode = (mode != MusicMode.bluetooth);
        if (currentDevice != null) {
            MusicOperationCallback callback = new MusicOperation.MusicOperationCallback() {
                @Override
                public void callback(Error error) {
                    // On success the flag echoes enteringBluetoothMode, so a false result means
                    // either an error or a successful exit from Bluetooth mode.
                    if (error != null) {
                        completionHandler.callback(null, false); // Call back, but no track.
                    } else {
                        completionHandler.callback(null, enteringBluetoothMode); // Pass to Playing Track as expected by Music Manager callback.
                    }
                }
            };

            MusicOperation op = new MusicOperation(currentDevice, OnelinkSecureAPIKeys.speakerMode, enteringBluetoothMode, callback);
            op.main();
        } else {
            completionHandler.callback(null, false); // Call back, but no track.
        }
    }

    public void playPausePressed(final MusicManagerCallback completionHandler) {
        if (currentTrack != null) {
            // When the track refuses the tap, nothing is sent and the handler is not called.
            if (this.currentTrack.shouldAcceptPlayPauseTap()) {
                boolean wasPlaying = this.currentTrack.isPlaying();
                OnelinkSecureAPIKeys keyCommand;
                boolean value;
                // Toggles from the last polled state: playing sends pause with false, and any
                // other state sends play with true.
                if (wasPlaying) {
                    keyCommand = OnelinkSecureAPIKeys.pause;
                    value = false;
                } else {
                    keyCommand = OnelinkSecureAPIKeys.play;
                    value = true;
                }
                doMusicOperation(keyCommand, value, completionHandler);
            }
        } else {
            Log.d(LOG_TAG, "No Track Playing");
            completionHandler.callback(null, false); // Call back, but no track.
        }
    }

    /**
     * Nothing is sent and the handler is not called when there is no track or the track refuses
     * the tap.
     */
    public void rewindButtonPressed(final MusicManagerCallback completionHandler) {
        if (currentTrack != null) {
            if (currentTrack.shouldAcceptPreviousButtonTap()) {
                doMusicOperation(OnelinkSecureAPIKeys.prev, true, completionHandler);
            }
        }
    }

    /**
     * Mirrors rewindButtonPressed, using next instead of prev.
     */
    public void ffButtonPressed(final MusicManagerCallback completionHandler) {
        if (currentTrack != null) {
            if (this.currentTrack.shouldAcceptNextButtonTap()) {
                doMusicOperation(OnelinkSecureAPIKeys.next, true, completionHandler);
            }
        }
    }

    /**
     * Sends a command to the current device through a MusicOperation.
     * @param keyCommand  command to send to device
     * @param value Value for the command (ie Boolean for play/pause).
     * @param completionHandler Callback when command sent or error.
     */
    private void doMusicOperation(OnelinkSecureAPIKeys keyCommand, Object value, final MusicManagerCallback completionHandler) {
        // The MusicOperation error is ignored. The handler always gets (null, false), the same as
        // the no-device case, so it signals completion only.
        if (currentDevice != null) {
            MusicOperationCallback callback = new MusicOperationCallback() {
                @Override
                public void callback(Error error) {
                    completionHandler.callback(null, false); // Call back, but no track.
                }
            };

            MusicOperation op = new MusicOperation(currentDevice, keyCommand, value, callback);
            op.main();
        } else {
            completionHandler.callback(null, false); // Call back, but no track.
        }
    }

   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  Musiclayer operations
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * @param volumeInt Volume value to set.
     * @param completionHandler Callback when command sent or error.
     */
    public void setVolume(int volumeInt, final MusicManagerCallback completionHandler) {
        // The int is boxed and passed as the command value; no range check happens here.
        this.doMusicOperation(OnelinkSecureAPIKeys.volume, volumeInt, completionHandler);
    }

    /**
     * @param seconds  Value sent with the seek command.
     * @param completionHandler To receive the result.
     */
    public void seekTo(int seconds, final MusicManagerCallback completionHandler) {
        // Example: 90 gives "seek:90", sent as the body {"setPlayerCmd":"seek:90"}.
        String value = String.format("seek:%d", seconds);
        // Uses the overload with trackRequired false, so a seek is sent even with no current
        // track.
        this.sendSecureMusicCommand("setPlayerCmd", value, new MusicManagerCallback() {
            @Override
            public void callback(PlayingTrack track, boolean successfullyEnteredBluetoothMode) {
                completionHandler.callback(null, false); // Call back, but no track.
            }
        });
    }

    void sendSecureMusicCommand(String key, Object value, MusicManagerCallback completionHandler) {
        this.sendSecureMusicCommand(false, key, value, completionHandler);
    }

    /**
     * Posts a single key/value command to the current device.
     * @param trackRequired Only send the command when there is a current track.
     * @param key A device-accepted command like 'setPlayerCmd'.
     * @param value Value for the command.
     * @param completionHandler Callback when command sent.
     */
    void sendSecureMusicCommand(boolean trackRequired, final String key, final Object value, final MusicManagerCallback completionHandler) {
        // Block if in debug mode and the checkbox for it to be blocked is checked.
        SharedPreferences pref = AppManager.getInstance().getSharedPreferences();
        // This debug preference short-circuits every direct command with an empty callback, before
        // any device check.
        if (pref.getBoolean("da.debug.block.secure.http.music.controls", false)) {
            completionHandler.callback(null, false); // Call back, but no track.
            return;
        }

        final OneLinkAccessoryDataModel accessory = getCurrentDevice();
        String cloudKey = accessory != null ? accessory.cryptyKey() : null;
        // All of these must hold to send: an accessory, a non-empty IP, a cloud key and, when
        // trackRequired is set, a current track. Otherwise the method returns silently and the
        // handler is never called.
        if (accessory != null && !accessory.currentIPAddress().isEmpty() && cloudKey != null && (!trackRequired || (trackRequired && currentTrack != null))) {
            JSONObject jsonBody = new JSONObject();
            try {
                // If put fails, the exception is only printed and the request is still fired,
                // possibly with an empty body.
                jsonBody.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Direct commands use the POST mapping with a JSON body, unlike the status poll.
                OnelinkAPIMapping type = OnelinkAPIMapping.postSecurePrimeAPICommand;
                OneLinkNetworkServices.fireRequest(jsonBody, accessory.currentIPAddress(), type, cloudKey, new OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> result, Error error) {
                        // The handler runs only when error is null, so an error leaves the caller
                        // without any callback.
                        if (error == null) {
                            completionHandler.callback(null, false); // Call back, but no track.
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  music source icon
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Which icon should be shown for the active music source, depending on the current mode and track provider.
     * @return  The drawable ID of the active music source, or -1 if none
     */
    public int getMusicSourceIcon() {
        // -1 means no icon. It is returned when unreachable, in none mode, or in wiimu or
        // undocumentedButApparentlyAmazon mode without an active track that has a provider.
        int icon = -1;
        if (isDeviceZentaLiaReachable()) {
            // Reads through sharedInstance, which is this same object once it has been
            // constructed.
            MusicMode mode = MusicManager.sharedInstance().currentMode;
            switch (mode) {
                case bluetooth:
                    icon = R.drawable.icon_bluetooth;
                    break;
                case wiimu:
                // These two modes take the icon from the track's provider, and only while the
                // track is loading, paused or playing.
                case undocumentedButApparentlyAmazon:
                    if (currentTrack != null && (currentTrack.isLoading() || currentTrack.isPaused() || currentTrack.isPlaying())) {
                        if (currentTrack.getProvider() != null) {
                            icon = currentTrack.getProvider().getIconDrawableId();
                        }
                    }
                    break;
                case airPlay:
                    icon = R.drawable.player_airplay_icon;
                    break;
                case spotify:
                    icon = R.drawable.icon_provider_spotify;
                    break;

                default:
                    break;
            }
        }
        return icon;
    }

    /**
     * Returns null while unreachable. Otherwise it returns shuffle-on for SHUFFLE_LOOP and
     * SHUFFLE_ONCE, and shuffle-off for every other loop mode.
     */
    public Drawable getShuffleStateIcon() {
        Drawable shuffleStateIcon = null;
        if (isDeviceZentaLiaReachable()) {
            LoopMode loopMode = MusicManager.sharedInstance().currentLoopMode;
            switch (loopMode) {
                case SHUFFLE_LOOP:
                case SHUFFLE_ONCE:
                    shuffleStateIcon = ContextCompat.getDrawable(AppManager.getInstance().getApplicationContext(),R.drawable.shuffle_on_tintable);
                    break;
                default:
                    shuffleStateIcon = ContextCompat.getDrawable(AppManager.getInstance().getApplicationContext(),R.drawable.shuffle_off_tintable);
                    break;
            }
        }
        return shuffleStateIcon;
    }

    /**
     * Returns null while unreachable. LOOP_ALL, LOOP_ONCE and SHUFFLE_LOOP show loop-on;
     * SEQUENCE_NO_LOOP and SHUFFLE_ONCE show loop-off.
     */
    public Drawable getLoopStateIcon() {
        Drawable loopStateIcon = null;
        if (isDeviceZentaLiaReachable()) {
            LoopMode loopMode = MusicManager.sharedInstance().currentLoopMode;
            switch (loopMode) {
                case LOOP_ALL:
                case LOOP_ONCE:
                case SHUFFLE_LOOP:
                    loopStateIcon = ContextCompat.getDrawable(AppManager.getInstance().getApplicationContext(),R.drawable.loop_on_tintable);
                    break;
                case SEQUENCE_NO_LOOP:
                    loopStateIcon = ContextCompat.getDrawable(AppManager.getInstance().getApplicationContext(),R.drawable.loop_off_tintable);
                    break;
                default:
                    loopStateIcon = ContextCompat.getDrawable(AppManager.getInstance().getApplicationContext(),R.drawable.loop_off_tintable);
                    break;
            }
        }
        return loopStateIcon;
    }

    /**
     * Without a current track, nothing changes and the handler is never called.
     */
    public void loopShuffleModeButtonPressed(final int loop, final int shuffle, final MusicManagerCallback completionHandler) {
        if (currentTrack != null) {
            // Set before the command is sent, so the icons reflect it at once; the next successful
            // poll overwrites it. Example: loop 1 and shuffle 1 give SHUFFLE_LOOP, whose value 2
            // is sent with the loopMode key.
            currentLoopMode = LoopMode.getByValues(loop, shuffle);
            Log.d(LOG_TAG, "Current Loop mode: " + currentLoopMode);
            doMusicOperation(OnelinkSecureAPIKeys.loopMode, MusicManager.LoopMode.getByValues(loop, shuffle).getOrdinal(), completionHandler);
        }
    }

   /*-------------------------------------------------------------------------------------------------------------------------------------------
                                                  types
   -------------------------------------------------------------------------------------------------------------------------------------------*/

    public enum MusicMode {
        /**
         * Each value is the integer mode code read from the status response, which init maps back
         * to a constant.
         */
        airPlay(0x01),
        undocumentedButApparentlyAmazon(0x03),
        wiimu(0x0a),
        spotify(31),
        bluetooth(0x29),
        none(0x00);


        private final int mValue;

        MusicMode(int value) {
            mValue = value;
        }

        public int toInt() {
            return mValue;
        }

        /**
         * Returns none for any unrecognised code, so it never returns null. For example, 0x0a
         * gives wiimu and 2 gives none.
         */
        static MusicManager.MusicMode init(int value) {
            MusicManager.MusicMode returnValue;
            switch (value) {
                case 0x01:
                    returnValue = airPlay;
                    break;
                case 0x03:
                    returnValue = undocumentedButApparentlyAmazon;
                    break;
                case 0x0a:
                    returnValue = wiimu;
                    break;
                case 31: // Spotify
                    returnValue = spotify;
                    break;
                case 0x29:
                    returnValue = bluetooth;
                    break;
                case 0x00:
                    returnValue = none;
                    break;
                default:

                    returnValue = none;
                    break;
            }
            return returnValue;
        }
    }

    /**
     * Each constant pairs the integer used in the status loop field and in loopMode commands with
     * the loop and shuffle button states it implies.
     */
    public enum LoopMode {
        LOOP_ALL(0, LoopButtonStatus.LOOP_ALL, ShuffleButtonStatus.SHUFFLE_OFF),
        LOOP_ONCE(1, LoopButtonStatus.LOOP_ONCE, ShuffleButtonStatus.SHUFFLE_OFF),
        SHUFFLE_LOOP(2, LoopButtonStatus.LOOP_ALL, ShuffleButtonStatus.SHUFFLE_ON),
        SHUFFLE_ONCE(3, LoopButtonStatus.LOOP_OFF, ShuffleButtonStatus.SHUFFLE_ON),
        SEQUENCE_NO_LOOP(4, LoopButtonStatus.LOOP_OFF, ShuffleButtonStatus.SHUFFLE_OFF);

        /**
         * getOrdinal returns this constructor value, not Enum.ordinal(), though here the two
         * coincide from 0 to 4.
         */
        private final int ordinal;
        private final LoopButtonStatus looping;
        private final ShuffleButtonStatus shuffling;

        LoopMode(int ordinal, LoopButtonStatus looping, ShuffleButtonStatus shuffling) {
            this.ordinal = ordinal;
            this.looping = looping;
            this.shuffling = shuffling;
        }

        public int getOrdinal() {
            return ordinal;
        }

        /**
         * Despite the "is" prefix, these return status enums, not booleans.
         */
        public LoopButtonStatus isLooping() {
            return looping;
        }

        public ShuffleButtonStatus isShuffling() {
            return shuffling;
        }

        /**
         * Linear scan; unmatched values fall back to SEQUENCE_NO_LOOP, so it never returns null.
         */
        static LoopMode getByOrdinal(int value) {
            for (LoopMode mode : LoopMode.values()) {
                if (mode.ordinal == value) {
                    return mode;
                }
            }
            return SEQUENCE_NO_LOOP;
        }

        /**
         * Maps the two button flags, each 0 or 1, to a mode. LOOP_ONCE is never produced, and any
         * other pair, such as 2 and 0, gives SEQUENCE_NO_LOOP.
         */
        static LoopMode getByValues(int l, int s) {
            LoopMode returnValue;
            if (l == 0 && s == 0) {
                returnValue = SEQUENCE_NO_LOOP;
            } else if (l == 0 && s == 1) {
                returnValue = SHUFFLE_ONCE;
            } else if (l == 1 && s == 0) {
                returnValue = LOOP_ALL;
            } else if (l == 1 && s == 1) {
                returnValue = SHUFFLE_LOOP;
            } else {
                returnValue = SEQUENCE_NO_LOOP;
            }
            return returnValue;
        }
    }

    /**
     * Three-state loop button; getByValue maps 0 to 2 back to constants and defaults to LOOP_OFF.
     */
    public enum LoopButtonStatus {
        LOOP_OFF(0),
        LOOP_ONCE(1),
        LOOP_ALL(2);

        private final int status;

        LoopButtonStatus(int status) {
            this.status = status;
        }

        static LoopButtonStatus getByValue(int value) {
            for (LoopButtonStatus status : LoopButtonStatus.values()) {
                if (status.status == value) {
                    return status;
                }
            }
            return LOOP_OFF;
        }
    }

    /**
     * Two-state shuffle button; getByValue defaults to SHUFFLE_OFF for anything other than 0 or 1.
     */
    public enum ShuffleButtonStatus {
        SHUFFLE_OFF(0),
        SHUFFLE_ON(1);

        private final int status;

        ShuffleButtonStatus(int status) {
            this.status = status;
        }

        static ShuffleButtonStatus getByValue(int value) {
            for (ShuffleButtonStatus status : ShuffleButtonStatus.values()) {
                if (status.status == value) {
                    return status;
                }
            }
            return SHUFFLE_OFF;
        }
    }
}
