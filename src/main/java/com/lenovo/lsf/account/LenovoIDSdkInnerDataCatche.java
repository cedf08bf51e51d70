/*
 * Stores SDK strings in one private SharedPreferences file. SSO_LOGIN holds the user name of the
 * recorded SSO sign-in, which removeAccount clears only when the name matches.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK内部保存的少量数据
 */
public class LenovoIDSdkInnerDataCatche {

    private static final String PREFS = "lenovoid_sdk_inner_data";
    static final String SSO_LOGIN = "hasSsoLogin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getCommenData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putCommenData(Context context, String key, String value) {
        // commit writes synchronously, so a read made right after this sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * 移除该用户的SSO登录记录
     */
    public static void removeAccount(Context context, String userName) {
        // A null name, or one that differs from the stored record, leaves the record untouched.
        if (userName != null && userName.equals(getCommenData(context, SSO_LOGIN))) {
            prefs(context).edit().remove(SSO_LOGIN).commit();
        }
    }
}
