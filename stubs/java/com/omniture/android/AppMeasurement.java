package com.omniture.android;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the analytics service's client library, which is not to be had here: it keeps the
 * members the app calls and logs each report (tag AppMeasurement) instead of sending it.
 */
public class AppMeasurement {
    public String account;
    public String pageName;
    public String pageURL;
    public String currencyCode;
    public boolean debugTracking;
    public String trackingServer;

    public AppMeasurement(Application application) {
    }

    public void track() {
        Log.i("AppMeasurement", "track " + account + "@" + trackingServer + " page " + pageName + " " + pageURL);
    }

    public void trackLink(String url, String type, String name) {
        Log.i("AppMeasurement", "trackLink " + account + "@" + trackingServer + " " + type + " " + name + " " + url);
    }
}
