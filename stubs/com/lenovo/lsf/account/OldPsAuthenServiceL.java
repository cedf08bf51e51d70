package com.lenovo.lsf.account;

import android.content.Context;
import android.os.Bundle;

/**
 * STAND-IN, not the real built-in sign-in of the SDK (used when the account app is absent): one
 * account signed in to the SDK on the device (see StandInAccount). The listener forms answer at once.
 */
public class OldPsAuthenServiceL {

    private static final StandInAccount ACCOUNT = new StandInAccount("sdk");

    public interface OnAuthenListener {
        void onFinished(boolean ret, String data);
    }

    /** Signs a user in to the SDK, as the user would at its login screen (runs and tests only). */
    public static void signIn(Context context, String userName, String location) {
        ACCOUNT.signIn(context, userName, location);
    }

    public static int getStatus(Context context) {
        return ACCOUNT.status(context);
    }

    public static String getUserName(Context context) {
        return ACCOUNT.userName(context);
    }

    public static String getUserId(Context context) {
        return ACCOUNT.userId(context);
    }

    public static String getRegistLogcation(Context context, String authToken, String authTokenType) {
        return ACCOUNT.location(context, authToken, authTokenType);
    }

    public static String getMD5AuthToken(Context context, String userName) {
        return ACCOUNT.md5AuthToken(context, userName);
    }

    public static String getStData(Context context, String realm, boolean onlyFromCatche) {
        return ACCOUNT.st(context, realm);
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener) {
        String st = ACCOUNT.st(context, realm);
        listener.onFinished(st != null, st != null ? st : ACCOUNT.lastError());
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean forceUseMd5) {
        getStData(context, realm, listener);
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean forceUseMd5,
            Bundle pram) {
        getStData(context, realm, listener);
    }

    /** Signs in with an auth token that the stand-in issued, then answers with the ST. */
    public static void addAccountByToken(Context context, String realm, String authToken, OnAuthenListener listener) {
        if (ACCOUNT.signInByToken(context, authToken)) {
            getStData(context, realm, listener);
        } else {
            listener.onFinished(false, ACCOUNT.lastError());
        }
    }

    public static String getLastError() {
        return ACCOUNT.lastError();
    }

    public static String getLastErrorString() {
        return ACCOUNT.lastErrorString();
    }
}
