/*
 * Checks the account API of PsAuthenServiceL in two modes. In the first, only the SDK's built-in
 * sign-in exists, driven through OldPsAuthenServiceL.signIn. In the second, installAccountApp puts
 * the separate account package in place; from then on queries go to that package, signed in
 * through UserAuthen.signIn, and the built-in session no longer answers. Listener results are kept
 * as "ok data" strings in arrival order, so the tests check both how many arrived and in what
 * order. Many ST calls start KeyLoginActivity, and welcomeBack builds that started activity, reads
 * its greeting, lets two seconds pass and checks that it closed.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String REALM = "game.realm";
    /**
     * A fresh activity for each test instance, used as the context for every SDK call.
     */
    private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback appends "true <st>" or "false <error>", so results can be compared with
     * getStData or getLastError.
     */
    private final PsAuthenServiceL.OnAuthenListener record = (ok, data) -> results.add(ok + " " + data);

    private Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Shows the welcome-back screen the SDK started and lets it run out; gives its text. */
    private String welcomeBack() {
        // Takes the next activity the SDK started from the application's queue and fails unless it
        // is KeyLoginActivity.
        Intent intent = nextStarted();
        assertEquals(KeyLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(KeyLoginActivity.class, intent).setup().get();
        List<String> shown = texts(page.findViewById(android.R.id.content));
        // Two seconds of looper time must be enough for the screen to close itself, as the
        // assertion that follows requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
        // Only the first text is returned, and the tests expect the greeting there.
        return shown.get(0);
    }

    @Test
    public void accountQueriesComeFromTheBuiltInSignInOrTheAccountApp() {
        OldPsAuthenServiceL.signIn(ctx, "player1", "CN");
        assertEquals(PsAuthenServiceL.LENOVOUSER_ONLINE, PsAuthenServiceL.getStatus(ctx));
        assertEquals("player1", PsAuthenServiceL.getUserName(ctx));
        String st = PsAuthenServiceL.getStData(ctx, REALM);
        String uid = PsAuthenServiceL.getUserId(ctx, st, REALM);
        assertNotNull(uid);
        assertEquals("CN", PsAuthenServiceL.getRegistLogcation(ctx, st, REALM));
        assertNotNull(PsAuthenServiceL.getMD5AuthToken(ctx, "player1"));

        // Installing the account app moves every query to it. Nobody is signed in there yet, so
        // the status is offline, the name and token are null, and an error is recorded.
        installAccountApp("V4.1.15", false);
        assertEquals("the account app answers now", PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(ctx));
        assertNull(PsAuthenServiceL.getUserName(ctx));
        assertNull(PsAuthenServiceL.getMD5AuthToken(ctx, "player1"));
        assertNotNull(PsAuthenServiceL.getLastError(ctx));
        assertNotNull(PsAuthenServiceL.getLastErrorString(ctx));
        UserAuthen.signIn(ctx, "fan", "US");
        assertEquals(PsAuthenServiceL.LENOVOUSER_ONLINE, PsAuthenServiceL.getStatus(ctx));
        assertEquals("fan", PsAuthenServiceL.getUserName(ctx));
        st = PsAuthenServiceL.getStData(ctx, REALM);
        // The account-app user gets a different user id from the built-in user for the same realm,
        // so the two sessions stay distinct.
        assertNotEquals(uid, PsAuthenServiceL.getUserId(ctx, st, REALM));
        assertNotNull(PsAuthenServiceL.getUserId(ctx, st, REALM));
        assertEquals("US", PsAuthenServiceL.getRegistLogcation(ctx, st, REALM));
        assertNotNull(PsAuthenServiceL.getMD5AuthToken(ctx, "fan"));
    }

    @Test
    public void failedSignInGivesItsErrorToGetLastErrorAndUss0195PassesThrough() {
        // With nobody signed in, the listener hears false with the same code getLastError gives,
        // and the plain form returns null.
        PsAuthenServiceL.getStData(ctx, REALM, record);
        assertEquals("false " + PsAuthenServiceL.getLastError(ctx), results.get(0));
        assertNull(PsAuthenServiceL.getStData(ctx, REALM));

        installAccountApp("V4.1.15", false);
        // With the account app present but signed out, this form also fails and must not start the
        // welcome-back screen.
        PsAuthenServiceL.getStData(ctx, REALM, record, false);
        assertEquals("no welcome-back screen on failure", "false " + PsAuthenServiceL.getLastError(ctx), results.get(1));
        assertNull(nextStarted());
        UserAuthen.signIn(ctx, "fan", "US");
        // An empty realm returns the code "USS-0195" itself in place of an ST and records it as
        // the last error.
        assertEquals("USS-0195", PsAuthenServiceL.getStData(ctx, ""));
        assertEquals("USS-0195", PsAuthenServiceL.getLastError(ctx));
    }

    @Test
    public void everyStFormAnswersWithTheWelcomeBackScreenWhereAsked() {
        Bundle welcome = new Bundle();
        // SHOW_WELCOME set to true in the extras bundle asks for the welcome-back screen.
        welcome.putBoolean(PsAuthenServiceL.SHOW_WELCOME, true);
        OldPsAuthenServiceL.signIn(ctx, "player1", "CN");
        String st = PsAuthenServiceL.getStData(ctx, REALM);
        assertNotNull(st);
        assertEquals(st, PsAuthenServiceL.getStData(ctx, REALM, true));
        PsAuthenServiceL.getStData(ctx, REALM, record);
        PsAuthenServiceL.getStData(ctx, REALM, record, false);
        // After both calls only one result has arrived. The other is held until the welcome-back
        // screen that was started closes.
        assertEquals("the game hears once the welcome-back screen closes", 1, results.size());
        assertEquals("Welcome back, player1", welcomeBack());
        PsAuthenServiceL.getStData(ctx, REALM, record, false, welcome);
        assertEquals("Welcome back, player1", welcomeBack());
        // A null bundle starts no screen but still reports the ST.
        PsAuthenServiceL.getStData(ctx, REALM, record, false, null);
        assertNull(nextStarted());
        // In the end all four listener calls deliver the same ST, in call order.
        assertEquals(List.of("true " + st, "true " + st, "true " + st, "true " + st), results);

        installAccountApp("V4.1.15", false);
        UserAuthen.signIn(ctx, "fan", "US");
        results.clear();
        // The account app's ST is read first, so the four listener results that follow can be
        // compared with it.
        String appSt = PsAuthenServiceL.getStData(ctx, REALM);
        PsAuthenServiceL.getStData(ctx, REALM, record);
        PsAuthenServiceL.getStData(ctx, REALM, record, false);
        assertEquals("Welcome back, fan", welcomeBack());
        PsAuthenServiceL.getStData(ctx, REALM, record, false, welcome);
        assertEquals("Welcome back, fan", welcomeBack());
        PsAuthenServiceL.getStData(ctx, REALM, record, false, null);
        assertNull(nextStarted());
        assertEquals(List.of("true " + appSt, "true " + appSt, "true " + appSt, "true " + appSt), results);
    }

    @Test
    public void quickLoginUsesTheAccountAppsSsoOrFallsBackToNormalLogin() {
        Bundle pram = new Bundle();
        // With nobody signed in and an empty bundle, quick login fails with "USS-0x0002".
        PsAuthenServiceL.getStDataByQuickLogin(ctx, REALM, record, false, pram);
        assertEquals("false USS-0x0002", results.get(0));

        OldPsAuthenServiceL.signIn(ctx, "player1", "CN");
        // PRE_AUTO_TRY_NORMAL_LOGIN lets quick login fall back to the built-in session, which
        // shows the welcome-back screen and delivers that session's ST.
        pram.putBoolean(PsAuthenServiceL.PRE_AUTO_TRY_NORMAL_LOGIN, true);
        PsAuthenServiceL.getStDataByQuickLogin(ctx, REALM, record, false, pram);
        assertEquals("Welcome back, player1", welcomeBack());
        assertEquals("true " + PsAuthenServiceL.getStData(ctx, REALM), results.get(1));

        // Version V4.1.14 gets the same failure that V4.1.15 does not, so the version decides
        // whether quick login is offered.
        installAccountApp("V4.1.14", false);
        PsAuthenServiceL.getStDataByQuickLogin(ctx, REALM, record, false, new Bundle());
        assertEquals("an older account app has no quick login", "false USS-0x0002", results.get(2));

        installAccountApp("V4.1.15", false);
        UserAuthen.signIn(ctx, "fan", "US");
        PsAuthenServiceL.getStDataByQuickLogin(ctx, REALM, record, false, new Bundle());
        assertEquals("Welcome back, fan", welcomeBack());
        assertEquals("true " + PsAuthenServiceL.getStData(ctx, REALM), results.get(3));
        // After a quick login through the account app, canSsoLogin reports true.
        assertTrue(PsCheckEnvUtil.canSsoLogin(ctx));
    }

    @Test
    public void authTokenSignsInToTheSdkAndASecondOneKeyLoginWaitsForTheFirst() {
        // Signs in through the account app and takes the MD5 token for "fan". The package is then
        // removed, so the following calls fall back to the SDK's own sign-in.
        installAccountApp("V4.1.15", false);
        UserAuthen.signIn(ctx, "fan", "US");
        PsAuthenServiceL.getStDataByQuickLogin(ctx, REALM, record, false, new Bundle());
        welcomeBack();
        String token = PsAuthenServiceL.getMD5AuthToken(ctx, "fan");
        shadowOf(ctx.getPackageManager()).removePackage("com.lenovo.lsf");
        results.clear();

        Bundle pram = new Bundle();
        pram.putString(PsAuthenServiceL.PRE_AUTHTOKEN, "forged");
        // A token that does not match fails through the listener and leaves the SDK offline.
        PsAuthenServiceL.getStData(ctx, REALM, record, false, pram);
        assertEquals("false " + PsAuthenServiceL.getLastError(ctx), results.get(0));
        assertEquals(PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(ctx));
        pram.putString(PsAuthenServiceL.PRE_AUTHTOKEN, token);
        // The real token signs the SDK itself in as "fan", and afterwards canSsoLogin is false.
        PsAuthenServiceL.getStData(ctx, REALM, record, false, pram);
        assertEquals("true " + PsAuthenServiceL.getStData(ctx, REALM), results.get(1));
        assertEquals("fan", PsAuthenServiceL.getUserName(ctx));
        assertFalse("the SSO record goes with the token sign-in", PsCheckEnvUtil.canSsoLogin(ctx));

        Bundle onekey = new Bundle();
        onekey.putBoolean(PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN, true);
        // The outer listener starts a second one-key request from inside its callback, while the
        // first is still in progress. That nested call is refused at once and lands at index 3,
        // after the outer result at index 2.
        PsAuthenServiceL.getStData(ctx, REALM, (ok, data) -> {
            results.add(ok + " " + data);
            PsAuthenServiceL.getStData(ctx, REALM, record, false, onekey);
        }, false, onekey);
        assertEquals("false One-key login is already in progress", results.get(3));
        // Once the first request has ended, a new one-key request succeeds with the same result as
        // the token sign-in.
        PsAuthenServiceL.getStData(ctx, REALM, record, false, onekey);
        assertEquals(results.get(1), results.get(4));
    }

    @Test
    public void accountPageIsTheAccountAppsOrTheSdksOwn() {
        OldPsAuthenServiceL.signIn(ctx, "player1", "CN");
        // With the built-in session this opens the SDK's own PsUserSettingActivity, with rid set
        // to the realm and source set to the caller's package. The page shows the user name, then
        // the appName extra.
        PsAuthenServiceL.showAccountPage(ctx, REALM);
        Intent page = nextStarted();
        assertEquals(PsUserSettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(REALM, page.getStringExtra("rid"));
        assertEquals(ctx.getPackageName(), page.getStringExtra("source"));
        Activity shown = Robolectric.buildActivity(PsUserSettingActivity.class, page).setup().get();
        assertEquals(List.of("player1", page.getStringExtra("appName")), texts(shown.findViewById(android.R.id.content)));

        installAccountApp("V4.1.15", false);
        // With the account app installed, that package's page opens and this process id is written
        // to system settings as "logoutPID". LogoutAndWelcomeTest relies on this value to tell
        // this process's logout from another's.
        PsAuthenServiceL.showAccountPage(ctx, REALM);
        page = nextStarted();
        assertEquals("com.lenovo.lsf", page.getComponent().getPackageName());
        assertEquals(REALM, page.getStringExtra("rid"));
        assertEquals(String.valueOf(android.os.Process.myPid()),
                Settings.System.getString(ctx.getContentResolver(), "logoutPID"));

        // where the system refuses the app's own setting, the account app's page still opens
        PsAuthenServiceL.showAccountPage(new ContextWrapper(ctx) {
            // Throwing SecurityException from getContentResolver makes the logoutPID write fail.
            // showAccountPage must still go on to start the account app's page.
            @Override
            public ContentResolver getContentResolver() {
                throw new SecurityException("WRITE_SETTINGS");
            }
        }, REALM);
        assertEquals("com.lenovo.lsf", nextStarted().getComponent().getPackageName());
    }
}
