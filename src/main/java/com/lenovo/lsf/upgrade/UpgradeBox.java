/*
 * Holds two standalone checks: a manifest meta-data switch that defaults to on, and a test of the
 * device maker.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UpgradeBox {

    /**
     * manifest中meta-data的开关，未配置时为true
     */
    public static boolean getConfiguration_upgrade(String key, Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // With no metaData bundle or no key the answer is true, so a switch must be set
            // explicitly to false to turn something off.
            return ai.metaData == null || ai.metaData.getBoolean(key, true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean IsLenovoDevice() {
        // Matches when either the manufacturer or the brand equals the string, ignoring case.
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER) || "lenovo".equalsIgnoreCase(Build.BRAND);
    }
}
