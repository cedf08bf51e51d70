/*
 * Gives the device id from the ANDROID_ID secure setting, a type label for it, and the calling
 * package as the source.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class PsDeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备id的类型，没有设备id时为null
     */
    public static String getDeviceidType(Context context) {
        // A null id and an empty id both count as absent, through TextUtils.isEmpty.
        return TextUtils.isEmpty(getDeviceId(context)) ? null : "androidid";
    }

    /**
     * 调用SDK的应用
     */
    public static String getSource(Context context) {
        return context.getPackageName();
    }
}
