/*
 * Provides the name-based resource lookup that ResourceUtil and KeyLoginActivity rely on.
 */
package com.lenovo.lsf.account;

import android.content.Context;

public class PsLoginActivity {

    /**
     * 按类型和名字查找应用包中的资源id，找不到时为0
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
