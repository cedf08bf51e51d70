/*
 * Finds a service address in two steps: it reads the base URL from manifest meta-data, then asks
 * that server for the service id and returns the trimmed body.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 向账号系统的server-info服务查询各服务的地址
 * 服务地址在manifest的meta-data "lenovoid:server_info"中配置
 */
public class PsServerInfo {

    private static final String TAG = "PsServerInfo";
    private static final String SERVER_INFO = "lenovoid:server_info";

    /**
     * 访问网络，不能在UI线程调用
     * @return 服务地址，查询失败时为""
     */
    public static String queryServerUrl(Context context, String serviceId) {
        String server = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data bundle is treated the same as a missing key.
            server = ai.metaData == null ? null : ai.metaData.getString(SERVER_INFO);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (server == null) {
            Log.e(TAG, "no " + SERVER_INFO + " in manifest");
            return "";
        }
        // The service id is URI-encoded so that characters such as & or spaces cannot break the
        // query. The base value must already end with its separator, since nothing is inserted
        // before serverinfo.
        PsPushHttpReturn ret = new PsPushHttpRequest(true).executeHttpsGet(context,
                server + "serverinfo?sid=" + Uri.encode(serviceId));
        if (ret.getCode() != 200) {
            Log.i(TAG, "queryServerUrl " + serviceId + " failed: " + ret.getCode());
            return "";
        }
        // trim drops surrounding whitespace, such as a trailing newline.
        return ret.getBody().trim();
    }
}
