/*
 * A single shared instance builds its token once, from the package name and time, and each logged
 * event shows the last user id set.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * STAND-IN, not the real analytics service's tracker: it logs the events it is handed, nothing more.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private String applicationToken;
    private String userId;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (applicationToken == null) {
            applicationToken = context.getPackageName() + "@" + System.currentTimeMillis();
            Log.i(TAG, "initialize " + applicationToken);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap paramMap) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value + " user " + userId);
    }

    public void trackEventEnd(String token) {
        Log.i(TAG, "end " + token);
    }

    public String getApplicationToken() {
        return applicationToken;
    }
}
