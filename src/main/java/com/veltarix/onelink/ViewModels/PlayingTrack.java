/*
 * Builds a snapshot of a player's now-playing state from a key/value map and exposes it through
 * status checks, time and volume formatting, and button-control flags. The constructor reads each
 * key in its own try block, so a missing or malformed value falls back to an empty string or zero
 * instead of stopping construction. Text fields then pass through OneLinkString.convertFromHex and
 * HTML/XML cleanup. The provider name is matched into the Provider enum, and live-station
 * providers suppress progress and time display. Button flags are unpacked from a bitmask only in
 * mode 3, and the shouldAccept methods accept every tap when no mask was unpacked.
 */
package com.veltarix.onelink.ViewModels;

import android.util.Log;

import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;

public class PlayingTrack {
    private static final String LOG_TAG = PrimeViewModel.class.getSimpleName();

    /**
     * Raw status text from the "status" key. After construction it is never null (an empty string
     * when missing), which isLoading and isStopped rely on because they call equals on it
     * directly.
     */
    String status;
    int mode;
    int mute;
    public int volume;
    /**
     * Track length and position are in milliseconds, since getSecondsToString and
     * getPosInSecondsFromSliderValue divide them by 1000. Both stay 0 when the key is missing or
     * is not an integer.
     */
    int trackTotalLength;
    int trackCurrentPosition;
    /**
     * Raw bitmask from "button_controls"; unpackButtonControls splits it into the six flags below.
     */
    int buttonControls;
    boolean buttonControlsProvided;
    public String track;
    public String artist;
    public String album;
    public String thumbUri;
    public String uri;

    private Provider provider = Provider.UNKNOWN;

    /**
     * These flags are set only by unpackButtonControls and otherwise stay false.
     */
    boolean playButtonDisplay;
    boolean playButtonEnabled;
    boolean previousButtonDisplay;
    boolean previousButtonEnabled;
    boolean nextButtonDisplay;
    boolean nextButtonEnabled;

    public PlayingTrack(Map<String, Object> dict ) {
        Log.w(LOG_TAG, "PlayingTrack: "+dict);
        try {
            // When dict.get returns null, toString throws, so a missing key lands in the catch
            // just like a malformed value.
            status = dict.get("status").toString();
        } catch (Exception e) {
            status = "";
        }
        try {
            mode = Integer.valueOf(dict.get("mode").toString());
        } catch (Exception e) {
            mode = 0;
            OnboardingManager.getInstance().genericMessage("Caught exception in PlayingTrack/mode: " + e.getLocalizedMessage());
        }
        try {
            mute = Integer.valueOf(dict.get("mute").toString());
        } catch (Exception e) {
            // On failure mute keeps its field default of 0, so isMuted reports false.
            OnboardingManager.getInstance().genericMessage("Caught exception in PlayingTrack/mute: " + e.getLocalizedMessage());
        }
        try {
            trackTotalLength = Integer.valueOf(dict.get("totlen").toString());
        } catch (Exception e) {
        }
        try {
            trackCurrentPosition = Integer.valueOf(dict.get("curpos").toString());
        } catch (Exception e) {
        }
        try {
            volume = Integer.valueOf(dict.get("vol").toString());
        } catch (Exception e) {
        }
        try {
            // Reset before parsing so that a missing or non-integer value, or any mode other than
            // 3, leaves the flags unprovided and every shouldAccept method returns true.
            buttonControlsProvided = false;
            buttonControls = Integer.valueOf(dict.get("button_controls").toString());
            if (mode == 3) {
                unpackButtonControls();
                Log.d(LOG_TAG, "buttonControls = "+buttonControls);
            }
        } catch (Exception e) {
        }
        try {
            track = dict.get("Title").toString();
        } catch (Exception e) {
            track = "";
        }
        try {
            artist = dict.get("Artist").toString();
        } catch (Exception e) {
            artist = "";
        }
        try {
            album = dict.get("Album").toString();
        } catch (Exception e) {
            album = "";
        }
        // Both capitalisations of the art key are tried, lower-case first, with an empty string
        // when neither is present.
        try {
            thumbUri = dict.get("albumArtURI").toString();
        } catch (Exception e) {
            try {
                thumbUri = dict.get("AlbumArtURI").toString();
            } catch (Exception e1) {
                thumbUri = "";
            }
        }

        try {
            uri = dict.get("uri").toString();
        } catch (Exception e) {
            uri = "";
        }

        // The provider name goes through the same hex conversion as the text fields before
        // matching; getByName returns UNKNOWN for a null or empty result.
        provider = Provider.getByName(OneLinkString.convertFromHex((String) dict.get("provider_name")));

        track = OneLinkString.convertFromHex(track);
        artist = OneLinkString.convertFromHex(artist);
        album = OneLinkString.convertFromHex(album);
        uri = OneLinkString.convertFromHex(uri);
        thumbUri = OneLinkString.convertFromHex(thumbUri);

        try {
            // Decodes XML entities such as &amp; in the art URI; if this throws, the converted
            // value is kept.
            thumbUri = StringEscapeUtils.unescapeXml(thumbUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w(LOG_TAG, "thumbUri: "+thumbUri);
        // Clears the text for a stopped player so no stale title is shown.
        if (isStopped()) {
            track = "";
            album = "";
            artist = "";
        }

        // Jsoup parsing drops HTML tags and decodes entities, leaving only the visible text.
        track = Jsoup.parse(track).text();
        album = Jsoup.parse(album).text();
        artist = Jsoup.parse(artist).text();

        // An advertisement reported by a Pandora provider is shown without an album line.
        if ("Advertisement".equals(track) && "Pandora".equals(artist) && provider.name.toLowerCase().startsWith("pandora"))
            album = "";

        Log.d(LOG_TAG, "status = "+status);
        Log.d(LOG_TAG, "mute = "+String.valueOf(mute));
        Log.d(LOG_TAG, "trackTotalLength = "+String.valueOf(trackTotalLength));
        Log.d(LOG_TAG, "trackCurrentPosition = "+String.valueOf(trackCurrentPosition));
        Log.d(LOG_TAG, "volume = "+String.valueOf(volume));
    }

    public boolean isLiveStation() {
        return provider == Provider.IHEART_RADIO
                || provider == Provider.TUNE_IN
                || provider == Provider.SIRIUS_XM
                || provider == Provider.PANDORA;
    }

    public boolean isPlaying(){
        Log.d(LOG_TAG, "status = "+status) ;
        return Objects.equals(status, "play");
    }

    public boolean isPaused() {
        Log.d(LOG_TAG, "status = "+status);
        return Objects.equals(status, "pause");
    }

    public boolean isLoading() {
        Log.d(LOG_TAG, "status = "+status);
        return status.equals("load");
    }
    public boolean isStopped() {
        Log.d(LOG_TAG, "status = "+status);
        return status.equals("stop");
    }

    boolean isMuted() {
        return mute==1;
    }

    public float percentProgress() {
        // Example: position 30000 and length 120000 give 0.25. Live stations and a zero length
        // give 0, which also avoids dividing by zero.
        return isLiveStation() || trackTotalLength == 0 ? 0 : (float)trackCurrentPosition/(float)trackTotalLength;
    }

    public String getSongLengthString() {
        return getSecondsToString(trackTotalLength);
    }

    public String getSongCurrentPositionString() {
        return getSecondsToString(trackCurrentPosition);
    }

    /**
     * Takes milliseconds, and live stations always get 0:00. Example: 65000 gives 1:05. 3725000
     * gives 3725 s and 62 min, so hours becomes 1 and mins 2, producing 1:02:05.
     */
    String getSecondsToString(int _ms)
    {
        if (isLiveStation())
            return "0:00";

        int totalSecs = _ms/1000;
        int mins = totalSecs/60;
        int secs = totalSecs%60;
        int hours = 0;
        if (mins>59) {
            hours = mins/60;
            mins = mins % 60;
        }
        String timestamp = "";
        timestamp += String.valueOf(mins);
        timestamp += ":";
        if (secs < 10) {
            timestamp += "0";
        }
        timestamp += String.valueOf(secs);

        if (hours > 0) {
            // With an hours part, minutes are padded to two digits, which turns 2:05 into 02:05
            // before the hours are prefixed.
            if (mins < 10) {
                timestamp = "0" + timestamp;
            }
            timestamp = String.valueOf(hours) + ":"+timestamp;
        }
        return timestamp;
    }

    public float getVolumePercent() {
        // Volume is treated as 0 to 100, so 45 maps to 0.45.
        return (float)volume/100;
    }

    public static float getVolumePercent(int vol){
        return (float)vol/100;
    }

    public int getPosInSecondsFromSliderValue(float _sliderValue) {
        Log.d(LOG_TAG, "total track length (ms) = "+String.valueOf(trackTotalLength));
        Log.d(LOG_TAG, "slider value between 0 and 100: "+String.valueOf(_sliderValue));
        // The slider runs from 0 to 100. Example: a length of 240000 ms at 50 gives 120000 ms,
        // then 120 s after the division.
        float newPos = trackTotalLength * (_sliderValue/100);
        newPos /= 1000;
        Log.d(LOG_TAG, "track length * sliderValue (should be new position in sec): "+String.valueOf(newPos));
        return (int)newPos;
    }

    public int getVolumeFromSliderValue(float _sliderValue) {
        // The cast truncates toward zero, so 42.9 becomes 42.
        return (int)_sliderValue;
    }



    public PlayingTrack.Provider getProvider() {
        return provider;
    }
    public enum Provider {
        AMAZON_MUSIC("Amazon", R.drawable.icon_provider_amazonmusic),
        PANDORA("Pandora", R.drawable.icon_provider_pandora),
        IHEART_RADIO("iHeartRadio", R.drawable.icon_provider_iheartradio),
        TUNE_IN("TuneIn", R.drawable.icon_provider_tunein),
        SIRIUS_XM("SiriusXM", R.drawable.icon_provider_siriusxm),
        SPOTIFY("Spotify", R.drawable.icon_provider_spotify),
        KINDLE("Kindle", R.drawable.icon_provider_kindle),
        UNKNOWN("Unknown", -1);

        /**
         * UNKNOWN carries -1 here because it has no icon resource.
         */
        private int iconDrawableId;
        private String name;
        Provider(String name, int iconDrawableId) {
            this.name = name;
            this.iconDrawableId = iconDrawableId;
        }

        /**
         * Matches by case-insensitive substring in declaration order, so the first provider whose
         * name appears inside the given string wins. For example, "Pandora Radio" maps to PANDORA.
         * Anything without a match returns UNKNOWN.
         */
        public static Provider getByName(String name) {
            if (name == null || name.isEmpty()) return UNKNOWN;
            for (Provider provider : values()) {
                if (name.toLowerCase().contains(provider.name.toLowerCase())) return provider;
            }

            return UNKNOWN;
        }

        public int getIconDrawableId() {
            return iconDrawableId;
        }
    }

    private void unpackButtonControls() {
        //Unpack into 6 booleans:
        playButtonDisplay = false;
        playButtonEnabled = false;
        previousButtonDisplay = false;
        previousButtonEnabled = false;
        nextButtonDisplay = false;
        nextButtonEnabled = false;
        buttonControlsProvided = true;
        // Only the low eight bits are kept. Bits 0, 2 and 4 mean play, previous and next are
        // shown, and bits 1, 3 and 5 mean they are disabled. Example: 0x15 shows and enables all
        // three, while 0x17 also sets bit 1, so play is shown but disabled.
        byte b = (byte) buttonControls;

        //Play: Is display flag set? Is disabled flag clear?
        if ((b & 0x1) == 1) playButtonDisplay = true;
        if ((b & 0x2) == 0) playButtonEnabled = true;

        //Previous: Is display flag set? Is disabled flag clear?
        if ((b & 0x4) == 4) previousButtonDisplay = true;
        if ((b & 0x8) == 0) previousButtonEnabled = true;

        //Next: Is display flag set? Is disabled flag clear?
        if ((b & 0x10) == 16) nextButtonDisplay = true;
        if ((b & 0x20) == 0) nextButtonEnabled = true;
    }

    public int getMode() {
        return mode;
    }

    public boolean getButtonControlsProvided() {return buttonControlsProvided;}

    public boolean getPreviousButtonDisplayed() {return previousButtonDisplay;}

    public boolean getPreviousButtonEnabled() {return previousButtonEnabled;}

    public boolean getPlayPauseButtonDisplayed() {return playButtonDisplay;}

    public boolean getPlayPauseButtonEnabled() {return playButtonEnabled;}

    public boolean getNextButtonDisplayed() {return nextButtonDisplay;}

    public boolean getNextButtonEnabled() {return nextButtonEnabled;}

    public boolean shouldAcceptPlayPauseTap() {
        // Without an unpacked mask every tap is accepted; otherwise the button must be both shown
        // and enabled. The previous and next checks below follow the same rule.
        if (buttonControlsProvided == false)
            return true;
        return (playButtonDisplay && playButtonEnabled);
    }

    public boolean shouldAcceptPreviousButtonTap() {
        if (buttonControlsProvided == false)
            return true;
        return (previousButtonDisplay && previousButtonEnabled);
    }

    public boolean shouldAcceptNextButtonTap() {
        if (buttonControlsProvided == false)
            return true;
        return (nextButtonDisplay && nextButtonEnabled);
    }

}
