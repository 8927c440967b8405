/*
 * Turns memory-trim and activity-resume callbacks into background and foreground events for one
 * listener. A hidden UI sends onEnterBackground, and the next resumed activity sends
 * onEnterForeground. One flag pairs each background event with exactly one foreground event, so
 * repeated trims or resumes send nothing extra. Every other lifecycle and component callback is
 * ignored.
 */
package com.utility.ly.report;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells the listener when the app's UI is hidden (background) and when an activity comes back
 * after that (foreground).
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final SessionStateListener listener;
    /**
     * Set by onTrimMemory and cleared by onActivityResumed; it keeps the two events alternating.
     */
    private boolean inBackground = false;

    public SessionTracker(SessionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN counts, and only once per hidden spell; other trim levels
        // cannot start a background.
        if (level == TRIM_MEMORY_UI_HIDDEN && !inBackground) {
            inBackground = true;
            listener.onEnterBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes while in the foreground, such as moving between activities, report nothing.
        if (inBackground) {
            inBackground = false;
            listener.onEnterForeground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
