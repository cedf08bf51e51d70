/*
 * Provides the shared static helpers for the Robolectric tests: the Application, one AccountServer
 * kept for later calls, a writable view of this app's manifest meta-data, a way to install the
 * separate account package, a looper pump with a time limit, and finders for window roots, texts
 * and clickable views. useServer rewrites the "lenovoid:server_info" meta-data entry on every
 * call. Tests therefore call it in setup before any SDK code reads that entry, and calling it
 * again also undoes a test that pointed the entry elsewhere.
 */
package com.lenovo.lsf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.lsf.server.AccountServer;
import com.lenovo.lsf.upgrade.LsfInstaller;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** What the tests share: the account-server stand-in, the app's meta-data, the account app, the looper. */
public final class SdkTestSupport {

    /**
     * Path added to the server URL for the "ropenbbs001" service. The tests expect the lookup for
     * that service to give url() plus this value.
     */
    public static final String FORUM_HOST = "bbs/";
    /**
     * Created lazily by the first useServer call and then reused; nothing here closes or replaces
     * it.
     */
    private static AccountServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The account-server stand-in, started once for the run; the SDK's setting is pointed at it. */
    public static AccountServer useServer() throws Exception {
        if (server == null) {
            // The server hands out this file for "rlsfapk001", and the file is deleted when the
            // JVM exits.
            File apk = File.createTempFile("lenovoid", ".apk");
            apk.deleteOnExit();
            Files.write(apk.toPath(), "account app".getBytes());
            Properties services = new Properties();
            // The forum test expects url() plus FORUM_HOST for this service, so "{server}" here
            // resolves to the server's own URL.
            services.setProperty("ropenbbs001", "{server}" + FORUM_HOST);
            services.setProperty("rlsfapk001", "{server}apk");
            server = new AccountServer(services, apk);
        }
        // This runs on every call, not just the first, so a test that redirected the entry (as
        // InitTest does) gets it pointed back at the server.
        metaData().putString("lenovoid:server_info", server.url());
        return server;
    }

    public static Bundle metaData() {
        // Reaches into the package manager's own record for this package, so entries put here are
        // seen by code that reads meta-data through the package manager. A missing bundle is
        // created on first use.
        ApplicationInfo ai = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (ai.metaData == null) {
            ai.metaData = new Bundle();
        }
        return ai.metaData;
    }

    /** Installs the separate account app; answersUpgrade: it takes the SDK's upgrade request. */
    public static void installAccountApp(String versionName, boolean answersUpgrade) {
        // Only a PackageInfo with a version name is installed. Installing the same package name
        // again with a later version is how the tests model an upgrade.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.lenovo.lsf";
        pi.versionName = versionName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app().getPackageManager()).installPackage(pi);
        if (answersUpgrade) {
            // Registering a receiver with an ACTION_UPGRADE filter lets that broadcast resolve to
            // the account package. Without it, nothing in the package takes the SDK's upgrade
            // request.
            ComponentName receiver = new ComponentName(pi.packageName, "com.lenovo.lsf.UpgradeReceiver");
            shadowOf(app().getPackageManager()).addReceiverIfNotPresent(receiver);
            shadowOf(app().getPackageManager()).addIntentFilterForReceiver(receiver,
                    new IntentFilter(LsfInstaller.ACTION_UPGRADE));
        }
    }

    /** Runs the main looper, as the UI thread would, its clock keeping pace, until done holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper's clock by 10 ms and also sleeps 10 ms. Delayed
        // main-thread work becomes due while background threads get real time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Failing here ends the test with "timed out" instead of letting it hang.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The root views in windows of their own (the toolbar handle, the bar's popup, dialogs). */
    public static List<View> windowViews() {
        List<View> views = new ArrayList<>();
        // Reads every root view WindowManagerGlobal holds, so popups and dialogs added outside an
        // activity's content are found too.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            views.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return views;
    }

    /** The open toolbar's popup window, or null while it is closed. */
    public static View toolbarPopup() {
        for (View v : windowViews()) {
            // The popup is matched by class name because PopupDecorView is a private nested class
            // of PopupWindow.
            if (v.getClass().getName().equals(PopupWindow.class.getName() + "$PopupDecorView")) {
                return v;
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Searches depth-first in child order. A TextView, including subclasses such as Button,
        // adds its own text and its children are not searched; other views that are not ViewGroups
        // add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view under root that takes clicks and shows that text, as a player would tap it. */
    public static View clickableWithText(View root, String text) {
        // The view itself is checked before its children, so the outermost clickable view whose
        // subtree contains the text wins. The method returns null when there is none.
        if (root.hasOnClickListeners() && texts(root).contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickableWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
