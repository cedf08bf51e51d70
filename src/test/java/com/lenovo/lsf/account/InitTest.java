/*
 * Covers the upgrade check run by PsAuthenServiceL.init for the separate account package. It may
 * finish at once, wait while the package upgrades itself after an ACTION_UPGRADE broadcast,
 * install the served apk through a PackageInstaller session, or, when that install fails, ask
 * through a dialog and hand the file to the system installer. Completion is seen through the
 * finished counter that init's callback increments. The scenarios wait on it with idleUntil,
 * because the download and install finish asynchronously. Setup mounts external storage with free
 * space and points the SDK at the server, whose "rlsfapk001" entry serves the apk.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.widget.TextView;

import com.lenovo.lsf.upgrade.LsfInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final PackageInstaller installer = game.getPackageManager().getPackageInstaller();
    private int finished;

    @Before
    public void mountStorage() throws Exception {
        useServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives external storage a block count, free blocks and available blocks, so the SDK's
        // space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private void init() {
        // Every test expects exactly one callback per init call, so finished equals the number of
        // completed inits.
        PsAuthenServiceL.init(game, "rid", () -> finished++);
    }

    /** Points the SDK at a part of the server that serves nothing, so the apk download fails. */
    private void serverWithoutApk() throws Exception {
        // Only the base URL changes, and a later useServer call puts it back.
        metaData().putString("lenovoid:server_info", useServer().url() + "none/");
    }

    private Dialog updateDialog() throws InterruptedException {
        // The dialog appears only after background work, so the looper is pumped until the latest
        // dialog is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String name) {
        dialog.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName())).performClick();
    }

    @Test
    public void failedBackgroundInstallOnALenovoDeviceAsksAndHandsTheApkToTheSystemInstaller() throws Exception {
        // An old account app with no upgrade receiver, together with no apk to download, makes the
        // background install fail. With this manufacturer set, the player is then asked.
        ShadowBuild.setManufacturer("LENOVO");
        installAccountApp("V4.0.2", false);
        serverWithoutApk();
        init();
        Dialog dialog = updateDialog();
        TextView message = dialog.findViewById(game.getResources().getIdentifier("com_lenovo_sdk_dialog_update_msg", "id", game.getPackageName()));
        assertEquals(game.getString(game.getResources().getIdentifier("u_message", "string", game.getPackageName())), message.getText().toString());
        // While the dialog waits, init has not finished.
        assertEquals(0, finished);
        // Restores the working server before OK, so the retry can download the apk.
        useServer();
        click(dialog, "com_lenovo_sdk_dialog_update_ok");
        idleUntil(() -> finished == 1);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // OK ends init and starts ACTION_VIEW with the apk MIME type on a downloaded file that
        // exists.
        assertTrue(new java.io.File(install.getData().getPath()).isFile());
    }

    @Test
    public void initFinishesAtOnceWhenSwitchedOffWithoutStorageOrWithANewerApp() {
        // upgrade_switch set to false skips the check entirely. The key is removed again so the
        // next case runs the check.
        metaData().putBoolean("upgrade_switch", false);
        init();
        assertEquals(1, finished);
        metaData().remove("upgrade_switch");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        init();
        assertEquals(2, finished);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // An installed V4.2.0 leads to no upgrade: init finishes at once and no install session is
        // opened.
        installAccountApp("V4.2.0", false);
        init();
        assertEquals(3, finished);
        assertTrue(installer.getAllSessions().isEmpty());
    }

    @Test
    public void accountAppThatUpgradesItselfEndsInit() throws Exception {
        installAccountApp("V4.1.2", true);
        init();
        idleUntil(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> LsfInstaller.ACTION_UPGRADE.equals(i.getAction()) && "com.lenovo.lsf".equals(i.getPackage())));
        // Installing a newer version after the broadcast counts as the self-upgrade completing,
        // and init then finishes without a background install.
        installAccountApp("V4.1.16", true);
        idleUntil(() -> finished == 1);
        assertTrue("no background install", installer.getAllSessions().isEmpty());
    }

    @Test
    public void accountAppThatFailsToUpgradeItselfIsInstalledInTheBackground() throws Exception {
        // Here the version never changes after the broadcast, so init installs in the background:
        // exactly one session and no dialog.
        installAccountApp("V4.1.2", true);
        init();
        idleUntil(() -> finished == 1);
        assertEquals("installed in the background", 1, installer.getAllSessions().size());
        assertNull("no dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedBackgroundInstallEndsInitOffLenovoDevicesAndOnCancel() throws Exception {
        // With another manufacturer, a failed install ends init without a dialog. With the
        // manufacturer set back, Cancel ends init and starts no installer.
        ShadowBuild.setManufacturer("other");
        serverWithoutApk();
        init();
        idleUntil(() -> finished == 1);
        assertNull(ShadowDialog.getLatestDialog());

        ShadowBuild.setManufacturer("LENOVO");
        init();
        click(updateDialog(), "com_lenovo_sdk_dialog_update_cancel");
        idleUntil(() -> finished == 2);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
