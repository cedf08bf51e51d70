/*
 * Checks how the SDK reacts to the user-status broadcast, and how WelcomeActivity behaves at
 * start-up, after a logout and on a forced logout. Setup runs init with upgrades switched off,
 * sets a realm and a logout listener that counts calls, and clears the record of killed processes
 * so that each test sees only its own. status sends the real broadcast. statusToGame calls the
 * receiver directly with the game activity as its context, and the welcome-page starts depend on
 * that context.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LogoutAndWelcomeTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private int loggedOut;

    @Before
    public void initWithoutUpgrade() {
        metaData().putBoolean("upgrade_switch", false);
        // realm is a static field and is set before init runs.
        PsAuthenServiceL.realm = "game.realm";
        PsAuthenServiceL.init(game, "rid", () -> { });
        PsAuthenServiceL.setLogoutFinishListener(() -> loggedOut++);
        ShadowProcess.clearKilledProcesses();
    }

    private void status(String status) {
        // The status goes in the "status" extra as a string, and idling the main looper delivers
        // the broadcast before the method returns.
        game.sendBroadcast(new Intent("android.intent.action.LENOVOUSER_STATUS").putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As Android does, hands the registering activity to the receiver (Robolectric would hand its base context). */
    private void statusToGame(String status) {
        PsAuthenServiceL.logoutReceiver.onReceive(game, new Intent("android.intent.action.LENOVOUSER_STATUS").putExtra("status", status));
    }

    private WelcomeActivity welcome(String extra) {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra(extra, true)).setup().get();
    }

    private View view(Activity page, String name) {
        return page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
    }

    private boolean gameStarted() {
        // Peeks rather than takes, so the check can repeat without using up the started intent.
        Intent next = shadowOf(app()).peekNextStartedActivity();
        // The game counts as started once an intent with action "lenovoid.MAIN", limited to this
        // package, has been started.
        return next != null && "lenovoid.MAIN".equals(next.getAction()) && app().getPackageName().equals(next.getPackage());
    }

    @Test
    public void offlineStatusTellsTheGamesListenerAndExitClosesIt() {
        // Status "1" calls the listener once. exit then finishes the activity that was passed to
        // init.
        status("1");
        assertEquals(1, loggedOut);
        PsAuthenServiceL.exit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void badOrOnlineStatusIsIgnored() {
        // A value that is not a number, a missing extra and the online value all leave the
        // listener uncalled.
        status("x");
        status(null);
        status(String.valueOf(PsAuthenServiceL.LENOVOUSER_ONLINE));
        assertEquals(0, loggedOut);
    }

    @Test
    public void defaultListenerReopensWelcomeForThisProcessesLogoutAndForcesOutOtherwise() {
        welcome("isfromlogout");
        // logoutPID "-1" names no running process, so status "1" is treated as another process's
        // logout and starts WelcomeActivity with forcelogout.
        android.provider.Settings.System.putString(game.getContentResolver(), "logoutPID", "-1");
        statusToGame("1");
        Intent forced = shadowOf(app()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), forced.getComponent().getClassName());
        assertTrue(forced.getBooleanExtra("forcelogout", false));

        installAccountApp("V4.1.15", false);
        // Opening the account page records this process id as logoutPID. The next offline status
        // is then this process's own logout and reopens WelcomeActivity with isfromlogout, and the
        // intent the page started is discarded first.
        PsAuthenServiceL.showAccountPage(game, "game.realm");
        shadowOf(app()).getNextStartedActivity();
        statusToGame("1");
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("isfromlogout", false));
        // On this path the counting listener is never called.
        assertEquals(0, loggedOut);
    }

    @Test
    public void welcomeShowsSplashInitsThenStartsTheGame() throws Exception {
        WelcomeActivity page = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A normal start keeps the logout notice invisible and, once the splash has run, starts
        // the game.
        assertEquals(View.INVISIBLE, view(page, "logout_notice").getVisibility());
        idleUntil(this::gameStarted);
    }

    @Test
    public void logoutNoticeLogsInAgainOrExits() throws Exception {
        WelcomeActivity page = welcome("isfromlogout");
        assertEquals(View.VISIBLE, view(page, "logout_notice").getVisibility());
        view(page, "logout_entry").performClick();
        // With no account the entry button cannot sign in again, so the notice stays and the game
        // is not started. After a built-in sign-in the same click starts it.
        assertEquals("re-login fails without an account", View.VISIBLE, view(page, "logout_notice").getVisibility());
        assertFalse(gameStarted());

        OldPsAuthenServiceL.signIn(page, "player1", "CN");
        view(page, "logout_entry").performClick();
        assertTrue(gameStarted());

        page = welcome("isfromlogout");
        // Exit finishes the page and kills this process.
        view(page, "logout_exit").performClick();
        assertTrue(page.isFinishing());
        assertTrue(ProcessKilled());
    }

    private static boolean ProcessKilled() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void forcedLogoutAndBackCloseTheApp() throws Exception {
        // forcelogout closes the page at once and kills the process.
        WelcomeActivity page = welcome("forcelogout");
        assertTrue(page.isFinishing());
        assertTrue(ProcessKilled());
        // the process would be gone; here the splash thread still runs out, so let it end in this test
        idleUntil(this::gameStarted);

        ShadowProcess.clearKilledProcesses();
        page = welcome("isfromlogout");
        // Back on the logout notice also kills the process and opens the home screen through
        // CATEGORY_HOME.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(ProcessKilled());
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
