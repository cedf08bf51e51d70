/*
 * Reads only the FLAG_DEBUGGABLE bit of the app's flags, so no other flag changes the level.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PsLogUtil {

    /**
     * 可调试的应用为1，输出请求日志；否则为0
     */
    public static int getDebugLevel(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }
}
