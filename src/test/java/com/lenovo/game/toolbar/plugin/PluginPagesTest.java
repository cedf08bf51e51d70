/*
 * Exercises the forum and strategy web pages, the URL builder behind them, the server-info lookup
 * on a WAP connection, and the JavaScript bridge those pages expose, all under Robolectric. Before
 * each test the SDK is pointed at the shared AccountServer, and PluginUrlUtil's static token is
 * cleared so that a token cached by one test cannot leak into the URL another test expects. The
 * page tests find the WebView by resource name and run the main looper until it has loaded a URL.
 * They then call the WebView's own client callbacks and push history entries by hand to check the
 * progress bar and the back button.
 */
package com.lenovo.game.toolbar.plugin;

import static com.lenovo.lsf.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lenovo.game.notice.JavaScriptinterface;
import com.lenovo.game.toolbar.ToolBarRes;
import com.lenovo.lsf.account.OldPsAuthenServiceL;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsServerInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginPagesTest {

    private String host;

    @Before
    public void pointAtServer() throws Exception {
        // SdkTestSupport registers "ropenbbs001" as the server URL plus FORUM_HOST, so both the
        // page URLs and the server-info answer are compared against this value.
        host = useServer().url() + FORUM_HOST;
        // The token is a static field and outlives a single test; clearing it makes each test
        // build its ST part from scratch.
        PluginUrlUtil.token = null;
    }

    private static String queryOf(String url) {
        return url.substring(url.indexOf("&bn="));
    }

    /**
     * The forum and strategy pages use different WebView ids, so both names are tried in turn. A
     * name the page lacks yields no view and the loop moves on; the method returns null when
     * neither id is present.
     */
    private WebView webView(Activity page) {
        for (String name : new String[]{"com_lenove_furum_back_webview_id", "com_lenove_tactful_back_webview_id"}) {
            View v = page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
            if (v != null) {
                return (WebView) v;
            }
        }
        return null;
    }

    @Test
    public void forumAndStrategyPagesLoadTheirUrlsWithProgressAndBack() throws Exception {
        OldPsAuthenServiceL.signIn(app(), "player1", "CN");
        // Signing in first and then loading the forum ST gives PluginUrlUtil an ST, so each URL
        // must end with the lpsust pair built from it.
        PluginUrlUtil.loadForumST(app());
        String st = PsAuthenServiceL.getStData(app(), "haowan.lenovo.com");
        String pkg = app().getPackageName();
        for (Class<? extends Activity> pageClass : java.util.List.of(ForumActivity.class, StrategyActivity.class)) {
            Activity page = Robolectric.buildActivity(pageClass).setup().get();
            WebView web = webView(page);
            // The URL is loaded through the main looper, so the looper is pumped until the WebView
            // reports a loaded URL, with a 20 s limit.
            idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(host + "ams/api/show_haowan_forum?bnt=androidapp&c=gamebar.open.lenovo.com&bn=" + pkg));
            // The forum page is tagged "main" and carries a realm pair. The strategy page is
            // tagged "gonglue" and has no realm, so its URL goes straight from dv to lpsust.
            String tag = pageClass == ForumActivity.class ? "main" : "gonglue";
            String realm = pageClass == ForumActivity.class ? "&realm=haowan.lenovo.com" : "";
            assertTrue(url, url.contains("&tag=" + tag + "&sc=" + pkg + "&dv="));
            assertTrue(url, url.endsWith(realm + "&lpsust=" + st));

            ProgressBar progress = page.findViewById(page.getResources().getIdentifier("progress", "id", pkg));
            // Robolectric's WebView fetches nothing, so the page callbacks are invoked directly.
            // After a start and 40 percent progress the bar must be visible at 40, and after the
            // finish it must be GONE rather than merely invisible.
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(40, progress.getProgress());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(View.GONE, progress.getVisibility());

            // The back button is taken to be the first child of the progress bar's parent, so this
            // lookup breaks if the layout reorders those views.
            Button back = (Button) ((android.view.ViewGroup) progress.getParent()).getChildAt(0);
            // With two history entries the first click only steps back and leaves the page open.
            // With the history used up, the second click finishes the activity.
            shadowOf(web).pushEntryToHistory(url);
            shadowOf(web).pushEntryToHistory(url + "#2");
            back.performClick();
            assertFalse("back walks the history first", page.isFinishing());
            back.performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void serverInfoOnWapIsAskedWithTheSchemeItWasGiven() throws Exception {
        // Builds a connected mobile network whose extra info is "cmwap". The type name is set by
        // reflection so that the network reads as "mobile".
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wap, "mTypeName", "mobile");
        shadowOf(wap).setExtraInfo("cmwap");
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wap);
        // On that WAP network the plain-http server is still reached, and its answer for
        // "ropenbbs001" is host.
        assertEquals(host, PsServerInfo.queryServerUrl(app(), "ropenbbs001"));

        // A loopback listener on a free port, with a backlog of 1, records the first byte any
        // client sends. The read runs on another thread because accept blocks.
        try (ServerSocket secure = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> firstByte = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = secure.accept()) {
                    return socket.getInputStream().read();
                } catch (IOException e) {
                    // An I/O failure yields -1, which then fails the 0x16 check below.
                    return -1;
                }
            });
            // Pointing server_info at an https URL on this port forces the SDK to connect to a
            // listener that never answers.
            metaData().putString("lenovoid:server_info", "https://127.0.0.1:" + secure.getLocalPort() + "/");
            // With no reply the lookup yields no URL.
            assertEquals("", PsServerInfo.queryServerUrl(app(), "ropenbbs001"));
            // The first byte must be 0x16, which the message names as the opening of a TLS
            // handshake. This shows the https scheme was kept on WAP rather than sent as clear
            // text.
            assertEquals("a TLS handshake, not the request in clear text", 0x16, (int) firstByte.get());
        }
    }

    @Test
    public void urlDropsEmptyValuesEncodesValuesAndOmitsAMissingSt() {
        // The model value holds a space and an ampersand, which checks that values are
        // form-encoded: "Tab X&Y" becomes "Tab+X%26Y", so the ampersand cannot split the query.
        ShadowBuild.setModel("Tab X&Y");
        String url = PluginUrlUtil.getStrategyUrl(app());
        assertTrue(url, url.contains("&dm=Tab+X%26Y"));
        // Nobody signs in during this test and @Before cleared the token, so no lpsust pair may
        // appear. The strategy page never gets a realm pair.
        assertFalse("no realm pair for the strategy page", url.contains("realm="));
        assertFalse("no ST before sign-in", url.contains("lpsust"));
    }

    @Test
    public void javaScriptBridgeToastsStartsAppsOpensBrowserAndClosesThePage() {
        // Each bridge call gets a fresh page, because a call that succeeds finishes the activity
        // it was given.
        Activity page = Robolectric.buildActivity(ForumActivity.class).setup().get();
        new JavaScriptinterface(page).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // This app's own package counts as installed, so the started intent targets it and the
        // page then closes.
        new JavaScriptinterface(page).startApp(app().getPackageName());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(app().getPackageName(), started.getComponent().getPackageName());
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // A package that is not installed starts nothing and leaves the page open.
        new JavaScriptinterface(page).startApp("com.example.absent");
        assertNull("an app that is not installed is not started", shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        page = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // openBrowser starts an ACTION_VIEW intent whose data is exactly the given URI, then
        // closes the page.
        new JavaScriptinterface(page).openBrowser("http://example.invalid/a");
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.invalid/a"), started.getData());
        assertTrue(page.isFinishing());

        assertNotNull(ToolBarRes.getDrawable(app(), "toolbar_icon.png"));
        // Repeated calls with the same asset name must return the very same Drawable object, so
        // the image is cached by name.
        assertSame("cached", ToolBarRes.getDrawable(app(), "toolbar_icon.png"), ToolBarRes.getDrawable(app(), "toolbar_icon.png"));
    }
}
