/*
 * Abstract data of one toolbar button: an id, an optional click method name and an optional
 * PendingIntent, all read when the button is tapped.
 */
package com.lenovo.game.toolbar;

import android.app.PendingIntent;

/**
 * item按钮
 */

public abstract class ToolBarItem {

    /**
     * 获取一个item id
     */
    public abstract int getId();

    /**
     * 设置一个item id
     */
    public abstract void setId(int id);

    public abstract String getClick();

    public abstract void setClick(String click);

    public abstract PendingIntent getPendintIntent();

    /**
     * 设置一个pendingIntent
     */
    public abstract void setPendintIntent(PendingIntent intent);
}
