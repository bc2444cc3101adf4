/*
 * Receives the activity callbacks once Application registers it, and keeps two things from them:
 * the last created or resumed activity, which other code uses as its context, and a count of
 * started activities. Listeners are told when that count moves between zero and one.
 */
package com.veltarix.onelink;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the activity on top, for code that needs a screen to show dialogs or start activities
 * from, and tells listeners when the app as a whole goes to the foreground or the background.
 */
public class LifeCycleManager implements android.app.Application.ActivityLifecycleCallbacks {

    public interface AppLifeCycleListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static LifeCycleManager instance;

    /**
     * The most recently created or resumed activity; null once it is destroyed with nothing
     * after it.
     */
    public volatile Activity topActivity;

    /**
     * Copy-on-write, so listeners may be added while events are being sent.
     */
    private final List<AppLifeCycleListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    public static synchronized LifeCycleManager getInstance() {
        if (instance == null) {
            instance = new LifeCycleManager();
        }
        return instance;
    }

    public void addListener(AppLifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires only on the step from 0 to 1. Example: A starts (1), B starts (2), A stops (1):
        // one foreground event and no background event.
        if (startedActivities++ == 0) {
            for (AppLifeCycleListener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guarded at zero, so a stop without a matching start cannot drive the count below zero.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (AppLifeCycleListener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still the one on top, so a later screen is
        // kept.
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
