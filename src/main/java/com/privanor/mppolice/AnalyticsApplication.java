package com.privanor.mppolice;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, holding the one Tracker that every screen reports to.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the default Tracker for this application, made on the first call.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized so that two screens asking at the same moment still share one Tracker
        // rather than each making its own.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
