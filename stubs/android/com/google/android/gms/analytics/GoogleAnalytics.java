// Stand-in for Google Analytics (Play services analytics), which no registry serves: it keeps no
// queue and sends nothing; each tracker logs its hits with android.util.Log under the tag "Analytics".
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Hits are logged as they are sent, so nothing is left to dispatch. */
    public void dispatchLocalHits() {
    }
}
