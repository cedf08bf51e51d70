/*
 * Floating toolbar container: a small handler image in its own overlay window, plus a PopupWindow
 * that slides out beside it to hold the buttons. The handler's position lives in the window layout
 * params; it is snapped to the nearest screen edge after each drag and saved in shared
 * preferences, so the next instance starts there. Whether the handler sits left or right of the
 * screen's middle decides the popup's side, background, animations and handler images. showHandler
 * must run before the other methods, since it creates the handler, the layout params and the popup
 * they use.
 */
package com.lenovo.game.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;

import com.lenovo.game.toolbar.util.ResourceUtil;

/**
 * 此为ToolBar容器 水平方向上的悬浮框 能够在屏幕内左右或上下滑动
 */
public class PopupToolBar {

    final private static String PREFERENCE_X_AXIS = "bar_x_position";
    final private static String PREFERENCE_Y_AXIS = "bar_y_position";
    private Context mContext;
    private WindowManager mWManager;
    private PopupWindow mPopuWin;
    private ImageView mHandlerView;
    private WindowManager.LayoutParams mWMParams;
    private OnTouchListener mTouchListener;
    private int screenWidth;
    private int screenHeight;
    private int midX;// 屏幕的一半
    private boolean showHandler = false;
    private Drawable leftHandler;
    private Drawable rightHandler;
    private Drawable leftBg;
    private Drawable rightBg;
    private Drawable leftRedHandler;
    private Drawable rightRedHandler;
    /**
     * The saved position is read at construction and seeds the layout params in showHandler.
     */
    private int lastX;
    private int lastY;
    private SharedPreferences sp;
    /**
     * Set when showPop is called before the handler has a window; the layout listener then opens
     * the popup.
     */
    private boolean toogleToolbar = false;

    public PopupToolBar(Context context) {
        this.mContext = context.getApplicationContext();
        Resources res = context.getResources();
        leftHandler = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_handler_left"));
        rightHandler = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_handler_right"));
        leftBg = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_leftbg"));
        rightBg = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_rightbg"));
        leftRedHandler = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_handler_leftred"));
        rightRedHandler = res.getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_handler_rightred"));
        // Screen size is captured once here; nothing in this class refreshes it later.
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        sp = context.getSharedPreferences("toolbar", Context.MODE_PRIVATE);

        lastX = sp.getInt(PREFERENCE_X_AXIS, 0);
        // Without a saved position, the handler starts at the left edge, halfway down the screen.
        lastY = sp.getInt(PREFERENCE_Y_AXIS, screenHeight / 2);
    }

    protected void showHandler() {
        // This runs only once per instance; later calls return at once.
        if (showHandler) {
            return;
        }
        showHandler = true;
        mHandlerView = new ImageView(mContext);
        mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        midX = screenWidth / 2;
        mHandlerView.setOnTouchListener(mTouchListener);
        mWMParams = new WindowManager.LayoutParams();
        mWMParams.type = LayoutParams.TYPE_PHONE;
        // The window is not focusable and not touch modal, so touches and keys outside the small
        // handler window reach the app below.
        mWMParams.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        mWMParams.width = LayoutParams.WRAP_CONTENT;
        mWMParams.height = LayoutParams.WRAP_CONTENT;
        mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWMParams.format = PixelFormat.RGBA_8888;
        mWMParams.x = lastX;
        mWMParams.y = lastY;
        mWManager.addView(mHandlerView, mWMParams);

        mPopuWin = new PopupWindow(mContext);
        mPopuWin.setBackgroundDrawable(leftBg);
        mPopuWin.setTouchable(true);
        mPopuWin.setFocusable(false);
        mPopuWin.setOutsideTouchable(false);

        // Snaps the restored position to an edge, saves it and picks the handler image.
        resetHandler();

        mHandlerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes happen often, so the flag is cleared first. The popup then opens
                // only once, 500 ms after the handler gains a window, and closes itself 2 s later.
                if (toogleToolbar) {
                    if (mHandlerView.getWindowToken() != null) {
                        toogleToolbar = false;
                        mHandlerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPop(true);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    public void showPop() {
        showPop(false);
    }

    /**
     * 显示popup window
     * 定位的方法 默认左边或右边
     *
     * @param postDismiss boolean型 是否在2秒后自动收起
     */
    private void showPop(boolean postDismiss) {
        // handler尚未附加到窗口时先记下，待布局完成后再弹出
        if (mHandlerView.getWindowToken() == null) {
            toogleToolbar = true;
            return;
        }
        mPopuWin.setHeight(mHandlerView.getHeight());
        boolean atLeft = mWMParams.x < midX;

        if (atLeft) {
            mPopuWin.setBackgroundDrawable(leftBg);
            mPopuWin.update();
            mPopuWin.getContentView().startAnimation(ToolBarRes.getToolBarLeftInAnimation());
            // Gravity.LEFT or Gravity.RIGHT, with an x offset of the handler width, places the
            // popup next to the handler at that edge.
            mPopuWin.showAtLocation(mHandlerView, Gravity.LEFT, mHandlerView.getWidth(), 0);
            // The red handler image marks the popup as open; resetHandlerDrawable restores the
            // normal one.
            mHandlerView.setImageDrawable(leftRedHandler);
        } else {
            mPopuWin.setBackgroundDrawable(rightBg);
            mPopuWin.update();
            mPopuWin.getContentView().startAnimation(ToolBarRes.getToolBarRightInAnimation());
            mPopuWin.showAtLocation(mHandlerView, Gravity.RIGHT, mHandlerView.getWidth(), 0);
            mHandlerView.setImageDrawable(rightRedHandler);
        }
        if (postDismiss) {
            mHandlerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeToolBar(true);
                }
            }, 2000);
        }
    }

    public void destroy() {
        // A null handler means showHandler never ran and there is nothing to remove. The token
        // check avoids removing a window that is not attached.
        if (null != mHandlerView) {
            if (mPopuWin.isShowing()) {
                mPopuWin.dismiss();
            }
            if (mHandlerView.getWindowToken() != null) {
                mWManager.removeView(mHandlerView);
            }
        }
    }

    protected void setContentView(View content, int width, int height) {
        mPopuWin.setContentView(content);
        // set default style width
        mPopuWin.setWidth(LayoutParams.WRAP_CONTENT);
        mPopuWin.setHeight(height);
        mPopuWin.update();
    }

    protected void addTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    protected void update(float x, float y) {
        // The popup would no longer sit beside the moved handler, so it is closed first.
        if (mPopuWin.isShowing()) {
            mPopuWin.dismiss();
        }
        mWMParams.x += (int) x;
        mWMParams.y += (int) y;
        mWManager.updateViewLayout(mHandlerView, mWMParams);
    }

    protected void toogleToolBar() {
        // Closing from a toggle plays the out animation; closeToolBar() without an argument closes
        // at once.
        if (mPopuWin.isShowing()) {
            closeToolBar(true);
        } else {
            showPop();
        }
    }

    protected void closeToolBar() {
        closeToolBar(false);
    }

    protected void closeToolBar(boolean showAni) {
        if (mPopuWin.isShowing()) {
            if (showAni) {
                boolean atLeft = mWMParams.x < midX;
                Animation ani = null;
                if (atLeft) {
                    // The out animation receives this container. Unlike the other branch, this
                    // branch does not dismiss the popup or swap the handler image itself.
                    ani = ToolBarRes.getToolBarLeftOutAnimation(this);
                } else {
                    ani = ToolBarRes.getToolBarRightOutAnimation(this);
                }
                mPopuWin.getContentView().startAnimation(ani);
            } else {
                resetHandlerDrawable();
                mPopuWin.dismiss();
            }
        }
    }

    /**
     * 重新定位handler
     * 以屏幕两条对角线划分区域，将handler贴到最近的屏幕边缘
     */
    protected void resetHandler() {
        int rx = mWMParams.x;
        int ry = mWMParams.y;
        int vx = 0;
        int vy = 0;
        // Integer arithmetic throughout. E.g. on a 1080x1920 screen with the handler at (100,
        // 900), the diagonal gives 100*1920/1080 = 177 and the anti-diagonal gives -177+1920 =
        // 1743. 900 lies below the first line and above the second, so the handler counts as left
        // and x moves to 0.
        boolean belowDiagonal = ry >= rx * screenHeight / screenWidth;
        boolean belowAntiDiagonal = ry >= rx * (-1 * screenHeight) / screenWidth + screenHeight;
        if (belowDiagonal) {
            if (belowAntiDiagonal) {// 在下
                vy = screenHeight - ry;
            } else {// 在左
                vx = -rx;
            }

        } else {
            if (belowAntiDiagonal) {// 在右
                // Right and bottom snaps set x to screenWidth or y to screenHeight, the far edge
                // itself.
                vx = screenWidth - rx;
            } else {// 在上
                vy = -ry;
            }
        }

        update(vx, vy);
        // Saving happens only here, after the snap, so the stored position is always an edge
        // position.
        saveCurrentXY();
        resetHandlerDrawable();
    }

    /**
     * 保存当前移动视图所在位置的坐标
     * 保存视图上一次落点位置，重新启动的时候就会在上一次位置点显示视图
     */
    private void saveCurrentXY() {
        Editor editor = sp.edit();
        editor.putInt(PREFERENCE_X_AXIS, mWMParams.x);
        editor.putInt(PREFERENCE_Y_AXIS, mWMParams.y);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 根据所在的位置 重置handler的drawable
     * 如果放在左边的时候就放置一张左边的图片并且图片居右，表明隐藏了一般，便于用户的可操作性，右边正好相反
     */
    void resetHandlerDrawable() {
        // This uses the same midX test as showPop and closeToolBar, so the handler image and the
        // popup side agree.
        boolean left = mWMParams.x < midX;
        if (left) {
            mHandlerView.setImageDrawable(leftHandler);
            mHandlerView.setScaleType(ScaleType.FIT_END);
        } else {
            mHandlerView.setImageDrawable(rightHandler);
            mHandlerView.setScaleType(ScaleType.FIT_START);
        }
    }

}
