/*
 * Actions a web page triggers through this bridge: show a toast, launch an installed app by
 * package name, or open a URL in a viewer app. Each action then finishes the hosting Activity.
 */
package com.lenovo.game.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * 对网页进行Click事件实现
 */

public class JavaScriptinterface {
    private Context mContext;
    private Activity mActivity;

    public JavaScriptinterface(Context c) {
        mContext = c;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) mContext;
    }

    /**
     * 对网页点击出现toast
     */

    public void showToast(String contents) {
        Toast.makeText(mContext, contents, Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }

    /**
     * 启动一个app
     *
     * @param packageName 包名
     */

    public void startApp(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // With no launchable activity for that package, the method returns without finishing the
        // Activity.
        if (intent == null) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 点击网页打开浏览器
     *
     * @param uri 地址
     */

    public void openBrowser(String uri) {
        Uri web = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, web);
        mContext.startActivity(intent);
        // finish is reached only when startActivity returns without throwing.
        mActivity.finish();
    }
}
