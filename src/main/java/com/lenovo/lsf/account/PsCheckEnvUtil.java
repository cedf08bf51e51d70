/*
 * Answers environment questions through comparePassportVersion against QUICK_LOGIN_VERSION and
 * through the stored SSO record.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.util.VersionTool;

/**
 * 检查联想账号应用(com.lenovo.lsf)的安装情况与SSO登录记录
 */
public class PsCheckEnvUtil {

    /** 支持快速登录的最低账号应用版本 */
    private static final String QUICK_LOGIN_VERSION = "V4.1.15";

    public static boolean isICSApkInstalled(Context context) {
        // True for any installed version, because only -2 means the app is absent.
        return VersionTool.comparePassportVersion(context, QUICK_LOGIN_VERSION) != -2;
    }

    public static boolean isNewApkInstalled(Context context) {
        // The same version or a newer one passes; an unreadable version also passes, because it
        // compares as 1.
        return VersionTool.comparePassportVersion(context, QUICK_LOGIN_VERSION) >= 0;
    }

    public static boolean canSsoLogin(Context context) {
        return !TextUtils.isEmpty(LenovoIDSdkInnerDataCatche.getCommenData(context, LenovoIDSdkInnerDataCatche.SSO_LOGIN));
    }
}
