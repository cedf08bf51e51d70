/*
 * Public toolbar API. The convenience add overloads resolve icon and title resource ids through
 * getString and getIcon, and all of them end in one of the two abstract add methods that a
 * subclass implements. Overloads without an id use -1 and no PendingIntent, so such items all
 * share that id.
 */
package com.lenovo.game.toolbar;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ToolBar抽象类
 * 用户所需要的ToolBar的方法的允许接口
 */
public abstract class ToolBar {

    /**
     * 用户点击/滑动/选择ToolBar时回调
     *
     */
    public interface CallBack {
        /**
         * ToolBar创建时回调
         *
         * @param items items
         */
        boolean onCreateToolBar(ToolBar items);

        boolean onPrepareToolBar(ToolBar menu);

        /**
         * Item被点击时触发回调
         *
         * @param item 被点击的item
         * @return true表示已处理，不再执行默认的点击动作
         */
        boolean onToolBarItemSelected(ToolBarItem item);

        /**
         * ToolBar关闭回调
         *
         */
        void onToolBarClosed(ToolBar menu);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(int icon, int title) {
        // Both ints here are resource ids, routed to add(int, int, int, PendingIntent).
        return add(-1, icon, title, null);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(int iconResId, String title) {
        // Routes to the overload taking an id, an int icon and a String title, which loads the
        // drawable.
        return add(-1, iconResId, title, null);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(Drawable drawable, int title) {
        return add(-1, drawable, getString(title), null);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(Drawable drawable, String title) {
        return add(-1, drawable, title, null);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(int id, int icon, int title, PendingIntent intent) {
        Drawable drawable = getIcon(icon);
        return add(id, drawable, getString(title), intent);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(int id, int iconResId, String title, PendingIntent intent) {
        Drawable drawable = getIcon(iconResId);
        return add(id, drawable, title, intent);
    }

    /**
     * 添加一个item按钮
     */
    public ToolBarItem add(int id, Drawable drawable, int title, PendingIntent intent) {
        return add(id, drawable, getString(title), intent);
    }

    /**
     * 添加一个item按钮
     */
    public abstract ToolBarItem add(int id, Drawable drawable, String title, PendingIntent intent);

    /**
     * 添加一个item按钮
     *
     * @param contentView 自定义内容view
     */
    public abstract ToolBarItem add(int id, View contentView, PendingIntent intent);

    /**
     * Subclasses resolve a string resource id, for example through their Context.
     */
    protected abstract String getString(int resId);

    /**
     * Subclasses resolve a drawable resource id into the icon shown with the title.
     */
    protected abstract Drawable getIcon(int resId);

}
