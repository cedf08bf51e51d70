/*
 * Exercises the floating toolbar under Robolectric through its window views. The handle is the
 * ImageView added to the window, and toolbarPopup is the open bar whose item texts are compared.
 * Each test builds a fresh game activity, and the After hook dismisses its toolbar so that no
 * window carries over. Tests idle the main looper before looking for views, and touches go
 * straight to the handle at its current layout position, so later steps follow wherever earlier
 * ones moved it.
 */
package com.lenovo.game.toolbar;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.game.toolbar.plugin.ForumActivity;
import com.lenovo.game.toolbar.plugin.StrategyActivity;
import com.lenovo.lsf.account.OldPsAuthenServiceL;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsUserSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ToolBarTest {

    /**
     * Tapping the News and Plain items reaches these public methods, which record a tag in
     * clicked, in tap order.
     */
    public static class GameActivity extends Activity {
        final List<String> clicked = new ArrayList<>();

        public void onNewsItem(ToolBarItem item) {
            clicked.add("news");
        }

        public void onPlainItem(ToolBarItem item) {
            clicked.add("plain");
        }
    }

    /**
     * Built per test, since JUnit creates a new instance for each test method.
     */
    private final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

    @After
    public void dismiss() {
        ToolBarManager.getToolBar(game).dismiss();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void showWithXml() {
        // Points the lenovoid:toolbar_plugin meta-data at the toolbar_items XML resource before
        // showing, so the bar adds that file's items.
        metaData().putInt("lenovoid:toolbar_plugin", game.getResources().getIdentifier("toolbar_items", "xml", game.getPackageName()));
        ToolBarManager.getToolBar(game).show();
        idleFor(600);
    }

    /**
     * The first ImageView among the window views is taken as the handle; null means no toolbar is
     * showing.
     */
    private static ImageView handle() {
        for (View v : windowViews()) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    private static void tapHandle() {
        // A down and an up at the same spot, with no move in between, counts as a tap rather than
        // a drag.
        touch(MotionEvent.ACTION_DOWN, place().x, place().y);
        touch(MotionEvent.ACTION_UP, place().x, place().y);
    }

    /** Opens the bar (a tap on the handle when it is closed) and taps the item. */
    private static void tapItem(String label) {
        if (toolbarPopup() == null) {
            tapHandle();
        }
        clickableWithText(toolbarPopup(), label).performClick();
    }

    private static void touch(int action, int x, int y) {
        // The event goes straight to the handle view, skipping hit testing, and is recycled
        // afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        handle().dispatchTouchEvent(event);
        event.recycle();
    }

    private static WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) handle().getLayoutParams();
    }

    /** Drags the handle from where it is to (x, y) and lets go. */
    private static void dragTo(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, place().x, place().y);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void showsHandleAndOpensBarWithDefaultAndXmlItems() {
        showWithXml();
        assertNotNull(handle());
        // disabled, @bool-disabled and attribute-less <item>s are left out
        assertEquals(List.of("Account", "Forum", "Strategy", "News", "Plain"), texts(toolbarPopup()));
    }

    @Test
    public void metaDataDisablesTheToolbarOrItsDefaultItems() {
        // Four phases share one activity: the toolbar disabled, the forum item off, every default
        // off, and no meta-data at all. Each phase is dismissed before the next show.
        metaData().putBoolean("lenovoid:toolbar_plugin_enable", false);
        ToolBarManager.getToolBar(game).show();
        idleFor(600);
        assertNull(handle());
        dismiss();

        metaData().remove("lenovoid:toolbar_plugin_enable");
        metaData().putBoolean("lenovoid:toolbar_plugin_forum_disabled", false);
        ToolBarManager.getToolBar(game).show();
        idleFor(600);
        assertEquals(List.of("Account", "Strategy"), texts(toolbarPopup()));
        dismiss();

        // Forum is still absent from the previous phase, so these two switches leave no items.
        metaData().putBoolean("lenovoid:toolbar_plugin_account_disabled", true);
        metaData().putBoolean("lenovoid:toolbar_plugin_strategy_disabled", true);
        ToolBarManager.getToolBar(game).show();
        idleFor(600);
        assertNull("nothing is shown without items", handle());
        dismiss();

        // Dropping the whole bundle also drops the switches set above, so all three defaults
        // return.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        ToolBarManager.getToolBar(game).show();
        idleFor(600);
        assertEquals("a game without meta-data gets the defaults", List.of("Account", "Forum", "Strategy"), texts(toolbarPopup()));
    }

    @Test
    public void draggingMovesTheHandleAndReleaseSnapsToTheNearestEdgeAndSavesIt() {
        showWithXml();
        touch(MotionEvent.ACTION_DOWN, 0, 235);
        // While the finger is down, the handle sits exactly at the move's raw coordinates.
        touch(MotionEvent.ACTION_MOVE, 200, 250);
        assertEquals(200, place().x);
        assertEquals(250, place().y);
        assertFalse("dragging closes the bar", toolbarPopup() != null && toolbarPopup().isShown());
        // On release, x 200 is 200 from the left edge and 120 from the right edge at 320, so the
        // handle snaps right to 320.
        touch(MotionEvent.ACTION_UP, 200, 250);
        assertEquals(320, place().x);

        // Each drag snaps to the nearest edge. x 20 goes left to 0. (160, 20) is nearer the top
        // than either side, so y becomes 0. (160, 450) goes down to 470. (300, 250) returns right
        // to 320 and keeps y 250.
        dragTo(20, 235);
        assertEquals(0, place().x);
        dragTo(160, 20);
        assertEquals(0, place().y);
        dragTo(160, 450);
        assertEquals(470, place().y);
        dragTo(300, 250);
        assertEquals(320, place().x);
        assertEquals(250, place().y);

        dismiss();
        idleFor(10);
        assertNull(handle());
        // Showing again restores the last saved place, with no idling needed.
        ToolBarManager.getToolBar(game).show();
        assertEquals("the next start reuses the saved place", 320, place().x);
        assertEquals(250, place().y);
    }

    @Test
    public void tappingTheHandleClosesAndOpensTheBar() {
        showWithXml();
        tapHandle();
        // Closing needs looper time, so the bar's absence is checked only after 300 ms; opening is
        // checked at once.
        idleFor(300);
        assertNull(toolbarPopup());
        tapHandle();
        assertNotNull(toolbarPopup());
    }

    @Test
    public void tappingItemsOpensAccountPageFiresPendingIntentsAndCallsTheGame() {
        // The realm set here reaches the account page as its rid extra.
        ToolBarManager.setRealm("realm.game");
        showWithXml();
        tapItem("Account");
        // getNextStartedActivity consumes each start, so each later check sees only the activity
        // that its own tap launched.
        Intent account = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(PsUserSettingActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("realm.game", account.getStringExtra("rid"));

        tapItem("Forum");
        assertEquals(ForumActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        tapItem("Strategy");
        assertEquals(StrategyActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // These two are checked through the game's clicked list rather than through a started
        // activity.
        tapItem("News");
        tapItem("Plain");
        assertEquals(List.of("news", "plain"), game.clicked);
    }

    /** A game's CallBack that adds its items in onCreateToolBar and leaves item taps to the bar. */
    private static ToolBar.CallBack adding(Consumer<ToolBar> items) {
        return new ToolBar.CallBack() {
            @Override
            public boolean onCreateToolBar(ToolBar toolBar) {
                items.accept(toolBar);
                return true;
            }

            @Override
            public boolean onPrepareToolBar(ToolBar menu) {
                return true;
            }

            @Override
            public boolean onToolBarItemSelected(ToolBarItem item) {
                return false;
            }

            @Override
            public void onToolBarClosed(ToolBar menu) {
            }
        };
    }

    @Test
    public void gameCallBackAndAddFormsAddItemsThatFireTheirPendingIntents() {
        ToolBarManager manager = ToolBarManager.getToolBar(game);
        // Request code 1 keeps this PendingIntent apart from the later one, which uses code 2.
        PendingIntent mine = PendingIntent.getActivity(game, 1, new Intent(game, GameActivity.class), 0);
        int icon = game.getResources().getIdentifier("com_lenovo_toolbar_icon_forum", "drawable", game.getPackageName());
        manager.setCallBack(adding(items -> {
            // Added by resource ids, with no intent; the expected list shows this string as News.
            items.add(icon, game.getResources().getIdentifier("test_item_label", "string", game.getPackageName()));
            items.add(7, game.getDrawable(icon), "Mine", mine);
        }));
        // onCreate runs the CallBack, so the game's items exist before show.
        manager.onCreate();
        manager.show();
        idleFor(600);
        // Game items come first, in the order added, ahead of the three defaults; the XML items
        // are absent because toolbar_plugin is not set here.
        assertEquals(List.of("News", "Mine", "Account", "Forum", "Strategy"), texts(toolbarPopup()));
        tapItem("Mine");
        assertEquals(GameActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // an item added after the bar has shown joins it on the next opening
        PendingIntent arena = PendingIntent.getActivity(game, 2, new Intent("arena").setClass(game, GameActivity.class), 0);
        // Replacing the CallBack and running onCreate again appends to the existing items instead
        // of starting over.
        manager.setCallBack(adding(items -> items.add(8, game.getDrawable(icon), "Arena", arena)));
        manager.onCreate();
        tapHandle();
        assertEquals(List.of("News", "Mine", "Account", "Forum", "Strategy", "Arena"), texts(toolbarPopup()));
        tapItem("Arena");
        assertEquals("arena", shadowOf(game.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void loadDataPreloadsTheForumStAndDismissRemovesTheHandle() {
        ToolBarManager.loadData(game);
        // With no signed-in account, loadData leaves the preloaded forum ST null.
        assertNull("no ST before sign-in", com.lenovo.game.toolbar.plugin.PluginUrlUtil.token);
        OldPsAuthenServiceL.signIn(game, "player1", "CN");
        ToolBarManager.loadData(game);
        // The preloaded token must equal the ST fetched directly for the forum realm.
        assertEquals(PsAuthenServiceL.getStData(game, "haowan.lenovo.com"), com.lenovo.game.toolbar.plugin.PluginUrlUtil.token);
        assertNotNull(com.lenovo.game.toolbar.plugin.PluginUrlUtil.token);

        ToolBarManager.getToolBar(game).show();
        idleFor(10);
        assertNotNull(handle());
        ToolBarManager.getToolBar(game).dismiss();
        idleFor(10);
        assertNull(handle());
    }
}
