/*
 * Concrete toolbar that keeps an ordered list of items and shows them as a row of buttons in a
 * floating PopupToolBar. add and remove only edit the list and mark it changed; the row of views
 * is rebuilt lazily on the next toggle. A touch listener on the handler tells drags from taps:
 * drags move the handler and snap it to an edge, and taps open or close the popup. A button click
 * closes the popup, then the callback, a reflected method on the Context or the item's
 * PendingIntent handles it, in that order.
 */
package com.lenovo.game.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 具体的ToolBar的实现类
 */
class GameToolBar extends ToolBar {

    /**
     * 用户点击/滑动/选择ToolBar时回调
     */
    private CallBack callBack;
    private ArrayList<GameToolBarItem> barItem = new ArrayList<GameToolBarItem>();
    private Context context;
    private PopupToolBar containerView;
    private int toolBarWidth;
    private int toolBarHeight;
    /**
     * Set by any add or remove, and cleared once toogleToolBar has rebuilt the popup content.
     */
    private boolean itemChanged = false;

    public GameToolBar(Context context) {
        this.context = context;
        this.containerView = new PopupToolBar(context);
        // This must be set before showHandler creates the handler view, because showHandler reads
        // the listener at that point.
        this.containerView.addTouchListener(new TouchListener());
        // Bar height and each button's width are 1.2 times the icon size, truncated; e.g. a 48 px
        // icon gives 57 px.
        toolBarHeight = (int) (context.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size) * 1.2);
    }

    @Override
    public ToolBarItem add(int id, View contentView, PendingIntent intent) {
        itemChanged = true;
        GameToolBarItem item = new GameToolBarItem(id, contentView, null, intent);
        barItem.add(item);
        return item;
    }

    /**
     * click names a public method on the Context, taking one ToolBarItem, to run when the item is
     * tapped.
     */
    public ToolBarItem add(int id, int drawableId, String title, String click, PendingIntent pendingIntent) {
        itemChanged = true;
        Drawable drawable = getIcon(drawableId);
        GameToolBarItem result = new GameToolBarItem(id, getIconTitleView(drawable, title), click, pendingIntent);
        barItem.add(result);
        return result;
    }

    @Override
    public ToolBarItem add(int id, Drawable icon, String title, PendingIntent intent) {
        return this.add(id, getIconTitleView(icon, title), intent);
    }

    @Override
    protected String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    protected Drawable getIcon(int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * 获取一个上面图标下面文字的view
     *
     * @param drawable 图标
     * @param str 文字
     * @return View
     */
    private View getIconTitleView(Drawable drawable, String str) {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0.0f);
        img.setImageDrawable(drawable);
        lay.addView(img, imgParam);

        TextView view = new TextView(context);
        view.setTextSize(7);
        view.setSingleLine();
        view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view.setText(str);
        view.setEms(6);
        // Pressed text gets the first colour; the empty state set matches every other state, so it
        // must come last.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{0xFF002E02, 0xFFFFFFFF}
        );
        view.setTextColor(csl);
        lay.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        return lay;
    }

    /**
     * Only the first item with this id is removed; if none matches, the list and the changed flag
     * stay as they were.
     */
    void remove(int id) {
        for (int i = 0; i < barItem.size(); i++) {
            if (barItem.get(i).getId() == id) {
                barItem.remove(i);
                itemChanged = true;
                break;
            }
        }
    }

    void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    void toogleToolBar() {
        // The content is rebuilt only when the list changed since the last toggle. setContentView
        // needs the popup that showHandler creates, so showHandler must run first.
        if (itemChanged) {
            containerView.setContentView(renewContentView(), toolBarWidth, toolBarHeight);
            itemChanged = false;
        }
        containerView.toogleToolBar();
    }

    /**
     * 更新ToolBar内容View
     * 宽度为ToolBar中内容的宽度，高度为一个ToolBar按钮的高度
     *
     * @return View
     */
    private View renewContentView() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        int count = barItem.size();
        // The width assumes square buttons; e.g. 4 items at 57 px give 228.
        toolBarWidth = count * toolBarHeight;
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        itemParam.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < count; i++) {
            GameToolBarItem item = barItem.get(i);
            // A view can have only one parent, so a button kept from an earlier row is detached
            // before it is added to the new one.
            if (item.getContentView().getParent() != null) {
                ((ViewGroup) item.getContentView().getParent()).removeView(item.getContentView());
            }
            line.addView(item.getContentView(), itemParam);
            item.getContentView().setOnClickListener(new ItemClickListener(item));
        }
        return line;
    }

    private void resetHandler() {
        containerView.resetHandler();
    }

    private void resetHandlerDrawable() {
        containerView.resetHandlerDrawable();
    }

    protected void showHandler() {
        containerView.showHandler();
    }

    protected void release() {
        containerView.destroy();
    }

    protected int size() {
        return barItem.size();
    }

    /**
     * Tells a drag from a tap using raw screen coordinates and a 10 px threshold on either axis.
     */
    private class TouchListener implements View.OnTouchListener {
        boolean moved;
        float lastX;
        float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            int act = event.getAction();

            if (act == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
                moved = false;
            } else if (act == MotionEvent.ACTION_MOVE) {
                // lastX and lastY move only after a step of more than 10 px, so small moves add
                // up: after a down at 100, a move to 105 does nothing and a move to 112 drags by
                // 12.
                float lx = Math.abs(x - lastX);
                float ly = Math.abs(y - lastY);
                if (lx > 10 || ly > 10) {
                    if (!moved) {
                        moved = true;
                        // On the first real drag step the handler gets its normal image back.
                        resetHandlerDrawable();
                    }
                    containerView.update(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
            } else if (act == MotionEvent.ACTION_UP) {
                if (moved) {
                    // A drag ends by snapping the handler to the nearest edge and saving its
                    // position; a tap toggles the popup.
                    resetHandler();
                } else {
                    toogleToolBar();
                }
            }
            return true;
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private GameToolBarItem item;

        public ItemClickListener(GameToolBarItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The popup closes without animation before the action is dispatched.
            containerView.closeToolBar();
            // The callback gets the first say; the reflected method and the PendingIntent run only
            // when it returns false.
            if (!callBack.onToolBarItemSelected(item)) {
                if (item.getClick() != null) {
                    Method method;
                    try {
                        // getMethod finds only public methods, own or inherited, with exactly one
                        // ToolBarItem parameter. A missing method, or one that throws, surfaces as
                        // a RuntimeException.
                        method = context.getClass().getMethod(item.getClick(), ToolBarItem.class);
                        method.invoke(context, item);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                } else {
                    try {
                        PendingIntent pendingIntent = item.getPendintIntent();
                        if (null != pendingIntent) {
                            // An item with neither a click name nor an intent does nothing beyond
                            // closing the popup.
                            pendingIntent.send();
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

}
