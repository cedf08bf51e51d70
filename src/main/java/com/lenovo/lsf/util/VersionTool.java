/*
 * Reads the installed account app's version to compare it with a given version, and checks whether
 * that app receives the upgrade broadcast.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lsf.upgrade.LsfInstaller;

/**
 * 比较手机上联想账号应用(com.lenovo.lsf)的版本
 */
public class VersionTool {

    public static final String PASSPORT_PACKAGE = "com.lenovo.lsf";

    /**
     * @param version 形如"V4.1.15"
     * @return -2 未安装，-1 低于version，0 相同，1 高于version或版本号无法读取
     */
    public static int comparePassportVersion(Context context, String version) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(PASSPORT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -2;
        }
        try {
            String[] installed = pi.versionName.replaceFirst("^[vV]", "").split("\\.");
            String[] dest = version.replaceFirst("^[vV]", "").split("\\.");
            // One leading v or V is stripped and missing parts count as 0, so "4.1" equals
            // "4.1.0". Comparing "V4.2" with "V4.1.15", the first parts tie at 4, then 2 - 1 = 1
            // gives 1.
            for (int i = 0; i < Math.max(installed.length, dest.length); i++) {
                int diff = part(installed, i) - part(dest, i);
                if (diff != 0) {
                    return diff > 0 ? 1 : -1;
                }
            }
            return 0;
        } catch (RuntimeException e) {
            // A non-numeric part or a null versionName ends here.
            return 1;
        }
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }

    /**
     * 已安装的账号应用能否自行升级(响应升级请求)
     */
    public static boolean compareSilencePassportVersion(Context context, String version) {
        Intent upgrade = new Intent(LsfInstaller.ACTION_UPGRADE).setPackage(PASSPORT_PACKAGE);
        // True when any receiver in the account app's package handles ACTION_UPGRADE.
        return !context.getPackageManager().queryBroadcastReceivers(upgrade, 0).isEmpty();
    }
}
