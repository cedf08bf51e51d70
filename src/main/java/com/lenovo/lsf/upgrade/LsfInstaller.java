/*
 * Upgrades the account app by one of three routes, chosen by the listener type passed to
 * installPassPort. One route broadcasts a request asking the installed app to upgrade itself, one
 * runs a silent PackageInstaller session, and one hands off to the system installer with
 * ACTION_VIEW. The last two share download, which gets the package URL from PsServerInfo, fetches
 * the package and saves it to external storage, giving null on any failure. These two routes do
 * their network and file work on the calling thread and call back there; the silent route also
 * blocks for up to INSTALL_TIMEOUT_SECONDS.
 */
package com.lenovo.lsf.upgrade;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lsf.account.PsPushHttpRequest;
import com.lenovo.lsf.account.PsPushHttpReturn;
import com.lenovo.lsf.account.PsServerInfo;
import com.lenovo.lsf.util.VersionTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 把联想账号应用升级到最新：请求已安装的应用自行升级，后台安装，或交给系统安装界面。
 * 安装包地址由账号系统的server-info服务给出，下载到外部存储。
 */
public class LsfInstaller {

    /** 已安装的账号应用响应的自行升级请求 */
    public static final String ACTION_UPGRADE = "com.lenovo.lsf.action.UPGRADE";
    private static final String INSTALL_RESULT = "com.lenovo.lsf.upgrade.INSTALL_RESULT";
    private static final String TAG = "LsfInstaller";
    private static final String APK_SERVICE_ID = "rlsfapk001";
    private static final String APK_NAME = "LenovoID.apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * On timeout the install is reported as failed, even if the session finishes later.
     */
    private static final long INSTALL_TIMEOUT_SECONDS = 30;

    private final Context context;

    public LsfInstaller(Context context) {
        this.context = context;
    }

    /**
     * 请求已安装的账号应用自行升级，请求发出后即回调
     */
    public void installPassPort(InstallLimite.onIPCInstallFinishLisener lisener) {
        Intent upgrade = new Intent(ACTION_UPGRADE).setPackage(VersionTool.PASSPORT_PACKAGE);
        upgrade.putExtra("source", context.getPackageName());
        context.sendBroadcast(upgrade);
        // Called straight after sending, so it reports only that the request went out, not that an
        // upgrade happened.
        lisener.onIPCFinish();
    }

    /**
     * 下载并在后台安装，在调用线程上回调安装结果
     */
    public void installPassPort(InstallLimite.onBackInstallFinishLisener lisener) {
        File apk = download();
        // A failed download skips the install and reports false.
        lisener.onBackFinish(apk != null && installInBackground(apk));
    }

    /**
     * 下载后交给系统安装界面
     */
    public void installPassPort(InstallLimite.onInstallFinishLisener lisener) {
        File apk = download();
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), APK_MIME);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
        // Called whether or not the download worked, so this listener cannot tell the two outcomes
        // apart.
        lisener.onFinish();
    }

    private File download() {
        String url = PsServerInfo.queryServerUrl(context, APK_SERVICE_ID);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        PsPushHttpReturn ret = new PsPushHttpRequest(false).executeHttpGetInputStream(context, url);
        if (ret.getCode() != 200) {
            Log.i(TAG, "download failed: " + ret.getCode());
            return null;
        }
        // A fixed name at the storage root, so each download overwrites the last one.
        File apk = new File(Environment.getExternalStorageDirectory(), APK_NAME);
        try {
            // Failing to open the file is also an IOException, so it too gives null.
            copy(ret.getStream(), new FileOutputStream(apk));
            return apk;
        } catch (IOException e) {
            Log.i(TAG, "save apk failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 通过PackageInstaller会话安装，不弹界面；等待会话结束或超时
     */
    private boolean installInBackground(File apk) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // Callbacks run on this private thread, not the caller's, so a caller blocked on the
        // latch, even the main thread, still receives onFinished.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        InstallResult result = null;
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(VersionTool.PASSPORT_PACKAGE);
            int sessionId = installer.createSession(params);
            result = new InstallResult(sessionId);
            installer.registerSessionCallback(result, new Handler(thread.getLooper()));
            PackageInstaller.Session session = installer.openSession(sessionId);
            copy(new FileInputStream(apk), session.openWrite(APK_NAME, 0, apk.length()));
            session.commit(PendingIntent.getBroadcast(context, sessionId,
                    new Intent(INSTALL_RESULT), 0).getIntentSender());
            session.close();
            // A timeout gives false; otherwise the result is what onFinished recorded for this
            // session.
            return result.finished.await(INSTALL_TIMEOUT_SECONDS, TimeUnit.SECONDS) && result.success;
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "background install failed: " + e.getMessage());
            return false;
        } finally {
            if (result != null) {
                installer.unregisterSessionCallback(result);
            }
            // Quit in finally, so the thread stops on every path, timeouts and errors included.
            thread.quit();
        }
    }

    /**
     * Copies in 8192-byte chunks until read reports the end, then closes input and then output in
     * finally, even when reading or writing throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) > 0) {
                out.write(buff, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Turns the session callback into a wait. For the matching session, onFinished records success
     * and opens the latch once; callbacks for other sessions, and all the other events, are
     * ignored.
     */
    private static class InstallResult extends PackageInstaller.SessionCallback {
        final CountDownLatch finished = new CountDownLatch(1);
        final int sessionId;
        volatile boolean success;

        InstallResult(int sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void onFinished(int id, boolean success) {
            if (id == sessionId) {
                this.success = success;
                finished.countDown();
            }
        }

        @Override
        public void onCreated(int id) {
        }

        @Override
        public void onBadgingChanged(int id) {
        }

        @Override
        public void onActiveChanged(int id, boolean active) {
        }

        @Override
        public void onProgressChanged(int id, float progress) {
        }
    }
}
