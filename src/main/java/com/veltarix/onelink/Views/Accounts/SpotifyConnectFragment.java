/*
 * Shows the help screen for one music service: a link to its web page, a button that shows the
 * generic link alert, and a button that opens the service's app. If `openApp` cannot launch the
 * installed app by its package name, the fragment opens the app's store page instead. The web link
 * opens from whatever activity `LifeCycleManager` reports as the top one, not from this fragment.
 */
package com.veltarix.onelink.Views.Accounts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.Utils;

public class SpotifyConnectFragment extends Fragment {

    TextView learnMoreButton;
    OLHButton linkSpotifyButton;
    OLHButton openSpotifyButton;

    public static SpotifyConnectFragment newInstance() {
        SpotifyConnectFragment fragment = new SpotifyConnectFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_spotify_connect, container, false);

        learnMoreButton = (TextView) view.findViewById(R.id.learnMoreButton);
        learnMoreButton.setOnClickListener(v -> {

            // Open connect description page in web browser
            openURL("https://spotify.com/connect");
        });

        linkSpotifyButton = (OLHButton)view.findViewById(R.id.linkSpotifyButton);
        linkSpotifyButton.setOnClickListener(v -> linkSpotifyAction());
        linkSpotifyButton.setCustomFont(OLHFont.MONTSERRAT_BOLD);
        // Unit 1 is `TypedValue.COMPLEX_UNIT_DIP`, so the text is 15 density-independent pixels.
        linkSpotifyButton.setTextSize(1, 15);

        openSpotifyButton = (OLHButton)view.findViewById(R.id.openSpotifyButton);
        openSpotifyButton.setOnClickListener(v -> openSpotifyAction());
        openSpotifyButton.setCustomFont(OLHFont.MONTSERRAT_BOLD);
        openSpotifyButton.setTextSize(1, 15);

        return view;
    }

    public void openURL(String url) {
        // Does nothing if no activity is on top, so the browser intent is never started from a
        // null activity.
        Activity a = LifeCycleManager.getInstance().topActivity;
        if (a != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            a.startActivity(i);
        }
    }

    private void linkSpotifyAction() {
        Utils.linkMusicServiceAlert();
    }

    private void openSpotifyAction() {
        // Open Spotify if installed, else Google Play
        final String spotifyPackageName = "com.spotify.music";
        // The application context is passed, which is why `openApp` must add
        // `FLAG_ACTIVITY_NEW_TASK`.
        if (!openApp(AppManager.getInstance().getApplicationContext(), spotifyPackageName)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
            // Store fallback, launched from this fragment's own activity.
            startActivity(browserIntent);
        }
    }

    /**
     * Open android application with package name
     * @param context application context
     * @param packageName Android application package name
     * @return will return true if the application is installed and launch intent is fired, otherwise false
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // Null when the package is not installed or has no launcher activity; that case
            // returns false so the caller falls back to the store.
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // Starting an activity from a context that is not an activity requires a new task;
            // `setFlags` replaces any flags already on the launch intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            // The failure is only printed; falling through returns false so the caller can still
            // use the store page.
            e.printStackTrace();
        }
        return false;
    }
}
