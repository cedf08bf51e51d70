/*
 * Prints each step of the game's start-up instead of asserting. The run test registers
 * GameActivity for lenovoid.MAIN, signs a player in and builds WelcomeActivity. It then takes the
 * intent that activity starts, builds the game from it and clicks through the toolbar. The helper
 * started is the shared wait, taking queued activity starts one at a time, in order.
 */
package com.lenovo.game.example;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;

import com.lenovo.game.toolbar.plugin.ForumActivity;
import com.lenovo.lsf.account.OldPsAuthenServiceL;
import com.lenovo.lsf.account.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game on Android, here Robolectric: the account-server stand-in on loopback with the
 * SDK's setting pointed at it, a player signed in, then the SDK's WelcomeActivity (splash,
 * PsAuthenServiceL.init, lenovoid.MAIN) and the game with its toolbar. Prints the toolbar's items and the
 * page and URL that tapping Forum opens. Not a test: README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Lets the example run as a plain program: each failure trace is printed, and the exit status
     * is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Polls until a start is queued, then removes it with getNextStartedActivity, so the next call
     * waits for a new start instead of seeing this one again.
     */
    private static Intent started(String what) throws InterruptedException {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        System.out.println(what + ": " + intent);
        return intent;
    }

    @Test
    public void run() throws Exception {
        System.out.println("account server stand-in: " + useServer().url());
        ComponentName game = new ComponentName(app(), GameActivity.class);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter main = new IntentFilter("lenovoid.MAIN");
        // Implicit activity starts only match filters that carry the DEFAULT category, so without
        // it lenovoid.MAIN would not reach the game.
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, main);
        OldPsAuthenServiceL.signIn(app(), "player1", "CN");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        System.out.println("splash shown, waiting for init");
        Intent gameIntent = started("welcome started");
        ComponentName answered = app().getPackageManager().resolveActivity(gameIntent, 0).getComponentInfo().getComponentName();
        System.out.println("lenovoid.MAIN is answered by " + answered.getClassName());
        // Building from the captured intent hands the game the same action and extras that a real
        // start would.
        Robolectric.buildActivity(GameActivity.class, gameIntent).setup();

        idleUntil(() -> toolbarPopup() != null);
        View bar = toolbarPopup();
        System.out.println("toolbar items: " + texts(bar));
        clickableWithText(bar, "Forum").performClick();
        Intent page = started("tapping Forum opened");
        ForumActivity forumPage = Robolectric.buildActivity(ForumActivity.class, page).setup().get();
        // Finds the web view by resource name at run time; an absent name gives id 0.
        WebView web = forumPage.findViewById(forumPage.getResources().getIdentifier("com_lenove_furum_back_webview_id", "id", forumPage.getPackageName()));
        // Polled because the load may be posted after setup returns.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        System.out.println("forum URL: " + shadowOf(web).getLastLoadedUrl());
    }
}
