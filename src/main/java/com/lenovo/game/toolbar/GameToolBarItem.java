/*
 * Plain holder for one toolbar button: its id, the view shown in the bar, an optional click method
 * name and an optional PendingIntent. All of these except the view can be replaced through
 * setters.
 */
package com.lenovo.game.toolbar;

import android.app.PendingIntent;
import android.view.View;

/**
 * 每个 GameToolBarItem 的实现类
 */

public class GameToolBarItem extends ToolBarItem {
    /**
     * This is null when the item was added without a method name; a click then falls back to the
     * PendingIntent.
     */
    private String click;
    private PendingIntent intent;
    private View content;
    private int id;

    public GameToolBarItem(int id, View content, String click, PendingIntent intent) {
        this.id = id;
        this.content = content;
        this.intent = intent;
        this.click = click;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public PendingIntent getPendintIntent() {
        return intent;
    }

    @Override
    public void setPendintIntent(PendingIntent intent) {
        this.intent = intent;
    }

    /**
     * 单个Item的内容view
     *
     * @return View
     */
    protected View getContentView() {
        return content;
    }

    @Override
    public String getClick() {
        return click;
    }

    @Override
    public void setClick(String click) {
        this.click = click;
    }
}
