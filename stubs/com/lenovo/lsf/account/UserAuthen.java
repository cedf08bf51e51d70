package com.lenovo.lsf.account;

import android.content.Context;
import android.os.Bundle;

/**
 * STAND-IN, not the real client of the separate account app (com.lenovo.lsf): answers as
 * that app would, from one account signed in to it on the device (see StandInAccount). The listener
 * forms answer at once.
 */
public class UserAuthen {

    private static final StandInAccount ACCOUNT = new StandInAccount("app");

    public interface OnAuthenListener {
        void onFinished(boolean ret, String data);

        void onFinished(boolean ret, String data, String name);
    }

    public interface OnSSOAuthenListener {
        void onFinished(boolean ret, String data, boolean isSUSSandFromCache, String name);
    }

    /** Signs a user in to the account app, as the user would at its login screen (runs and tests only). */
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

    public static String getUserId(Context context, String st, String realm) {
        return ACCOUNT.userIdOf(context, st, realm);
    }

    public static String getMD5AuthToken(Context context, String userName) {
        return ACCOUNT.md5AuthToken(context, userName);
    }

    /** The ST, or null; an invalid realm is answered with its error code USS-0195. */
    public static String getStData(Context context, String realm, boolean onlyFromCatche) {
        String st = ACCOUNT.st(context, realm);
        return st == null && StandInAccount.INVALID_REALM.equals(ACCOUNT.lastError()) ? ACCOUNT.lastError() : st;
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener) {
        String st = ACCOUNT.st(context, realm);
        listener.onFinished(st != null, st != null ? st : ACCOUNT.lastError());
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean forceUseMd5) {
        String st = ACCOUNT.st(context, realm);
        listener.onFinished(st != null, st != null ? st : ACCOUNT.lastError(), ACCOUNT.userName(context));
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean forceUseMd5,
            Bundle pram) {
        getStData(context, realm, listener, forceUseMd5);
    }

    /** Single sign-on with the app's account; a success is recorded as the SDK's hasSsoLogin entry. */
    public static void getStDataBysso(Context context, String realm, OnSSOAuthenListener listener,
            boolean forceUseMd5, Bundle pram) {
        String st = ACCOUNT.st(context, realm);
        if (st == null) {
            listener.onFinished(false, ACCOUNT.lastError(), false, null);
            return;
        }
        String name = ACCOUNT.userName(context);
        LenovoIDSdkInnerDataCatche.putCommenData(context, LenovoIDSdkInnerDataCatche.SSO_LOGIN, name);
        listener.onFinished(true, st, true, name);
    }

    public static String getLastError() {
        return ACCOUNT.lastError();
    }

    public static String getLastErrorString() {
        return ACCOUNT.lastErrorString();
    }
}
