/*
 * Forwards to the AnalyticsTracker singleton; initAnalyticsTracker initializes the instance that
 * trackEvent then uses.
 */
package com.lenovo.lsf.util;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * 把账号SDK的事件交给统计服务
 */
public class AnalyticsDataHelper {

    public static void initAnalyticsTracker(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
    }

    public static void trackEvent(String category, String action, String label, int value, ParamMap paramMap) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, value, paramMap);
    }

    /**
     * 从账号应用取得了新的ST；ST本身不记录
     */
    public static void reviewNewTokenFormAPK(Context context, String st, String realm) {
        // The realm becomes the event label, sent with value 0 and an empty parameter map.
        trackEvent("lenovoid_getst", "get_st_s", realm, 0, new ParamMap());
    }
}
