package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * STAND-IN, not the real sign-in service: the account store behind the UserAuthen and
 * OldPsAuthenServiceL stand-ins. Each keeps one signed-in account on the device (SharedPreferences);
 * STs, user ids, registration locations and issued auth tokens are shared, so an ST of either path can
 * be read back by both. There is no login screen: signIn is called by a run or a test, as a user would
 * sign in.
 */
final class StandInAccount {

    static final String NOT_SIGNED_IN = "USS-0x0201";
    static final String INVALID_REALM = "USS-0195";
    static final String UNKNOWN_TOKEN = "USS-0x0203";
    private static final String PREFS = "lenovoid_standin_accounts";

    private final String path;
    private String lastError;

    StandInAccount(String path) {
        this.path = path;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String uidOf(String userName) {
        return String.valueOf(Long.parseLong(md5(userName).substring(0, 8), 16));
    }

    private static String stOf(String userName, String realm) {
        return "ST-" + uidOf(userName) + "-" + md5(userName + "@" + realm).substring(0, 16);
    }

    private String fail(String error) {
        lastError = error;
        return null;
    }

    void signIn(Context context, String userName, String location) {
        String uid = uidOf(userName);
        prefs(context).edit().putString(path, userName).putString("name." + uid, userName)
                .putString("location." + uid, location).commit();
    }

    String userName(Context context) {
        return prefs(context).getString(path, null);
    }

    int status(Context context) {
        return userName(context) == null ? PsAuthenServiceL.LENOVOUSER_OFFLINE : PsAuthenServiceL.LENOVOUSER_ONLINE;
    }

    String userId(Context context) {
        String name = userName(context);
        return name == null ? null : uidOf(name);
    }

    /** The signed-in account's ST for the realm; null, with the error kept, when there is none. */
    String st(Context context, String realm) {
        String name = userName(context);
        if (name == null) {
            return fail(NOT_SIGNED_IN);
        }
        if (TextUtils.isEmpty(realm)) {
            return fail(INVALID_REALM);
        }
        return stOf(name, realm);
    }

    /** The user id that an ST was issued to for that realm, or null. */
    String userIdOf(Context context, String st, String realm) {
        String[] parts = st == null ? new String[0] : st.split("-");
        String name = parts.length == 3 ? prefs(context).getString("name." + parts[1], null) : null;
        if (name == null || !st.equals(stOf(name, realm))) {
            return fail(UNKNOWN_TOKEN);
        }
        return parts[1];
    }

    String location(Context context, String st, String realm) {
        String uid = userIdOf(context, st, realm);
        return uid == null ? null : prefs(context).getString("location." + uid, null);
    }

    /** Issues the signed-in user's auth token and records it, so that signInByToken accepts it. */
    String md5AuthToken(Context context, String userName) {
        if (userName == null || !userName.equals(userName(context))) {
            return fail(NOT_SIGNED_IN);
        }
        String token = md5(path + ":" + uidOf(userName));
        prefs(context).edit().putString("token." + token, userName).commit();
        return token;
    }

    boolean signInByToken(Context context, String token) {
        String name = prefs(context).getString("token." + token, null);
        if (name == null) {
            fail(UNKNOWN_TOKEN);
            return false;
        }
        signIn(context, name, prefs(context).getString("location." + uidOf(name), null));
        return true;
    }

    String lastError() {
        return lastError;
    }

    String lastErrorString() {
        if (NOT_SIGNED_IN.equals(lastError)) {
            return "no account is signed in";
        } else if (INVALID_REALM.equals(lastError)) {
            return "invalid realm";
        } else if (UNKNOWN_TOKEN.equals(lastError)) {
            return "token not issued by the account service";
        }
        return null;
    }
}
