package com.velmenex.mobile;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.basketball_game.TestUtil;
import cn.seldanix.customDialog.CustomDialog;
import com.seldanix.service_client.Phone;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.FileServer;

/**
 * A landscape 1280x720 mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {

    private static final String GAME = "com.velmenex.testgame";

    @Rule public TemporaryFolder packs = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() {
        // Removes the game unpacked by an earlier run, so each test downloads and unpacks it
        // again.
        TestUtil.deleteTree(new File("/data/data/cn.seldanix.basketball_game/game/" + GAME));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void servePacks() throws Exception {
        // A LinkedHashMap keeps the entries in this order inside the zip.
        Map<String, byte[]> ads = new LinkedHashMap<>();
        ads.put("phone_1.png", TestUtil.png(Color.RED));
        ads.put("tv_1.png", TestUtil.png(Color.BLUE));
        ads.put("phone_2.png", TestUtil.png(Color.GREEN));
        ads.put("tv_2.png", TestUtil.png(Color.YELLOW));
        // Packs are served from game/<package>/ under the folder root. The ad pack holds phone and
        // TV images in numbered pairs.
        TestUtil.zip(new File(packs.getRoot(), "game/" + GAME + "/ad.zip"), ads);
        Map<String, byte[]> main = new LinkedHashMap<>();
        // This library is the file whose path the native start logs.
        main.put("lib/libmain.so", new byte[64 * 1024]);
        main.put("files/level1.dat", "level".getBytes());
        TestUtil.zip(new File(packs.getRoot(), "game/" + GAME + "/main.zip"), main);
        server = FileServer.start(packs.getRoot(), FileServer.GAME_PORT);
    }

    private MainActivity launch() {
        // packageName picks the packs and the install folder, and gameName becomes the title.
        Intent intent = new Intent().putExtra("game_param",
                "{\"packageName\":\"" + GAME + "\",\"gameName\":\"测试游戏\",\"controllerUrl\":\"http://127.0.0.1/c.html\"}");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheGameAndStartsItWithTheRemote() throws Exception {
        servePacks();
        MainActivity activity = launch();
        assertEquals("测试游戏", text(activity.getWindow().getDecorView(), R.id.game_name));

        // The no-phone dialog comes only after loading ends, so the asserts that follow check the
        // finished state: 100%, the ad and the unpacked file.
        waitFor("the no-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        View loading = activity.findViewById(R.id.loading_screen);
        assertEquals("100.00%", text(loading, R.id.progress_bar_percent));
        assertEquals(activity.getString(R.string.LOADING_STEP_WAITING_PHONE), text(loading, R.id.loading_step));
        ImageView tvAd = activity.findViewById(R.id.ad_tv_img_view);
        assertEquals(View.VISIBLE, tvAd.getVisibility());
        assertNotNull(tvAd.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introduce_qrcode_game).getVisibility());
        assertTrue(new File("/data/data/cn.seldanix.basketball_game/game/" + GAME + "/main/files/level1.dat").isFile());

        // Confirming this dialog starts the game without a phone.
        Dialog noPhone = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.NO_PHONE_DIALOG_MESSAGE),
                ((TextView) noPhone.findViewById(com.example.custom_dialog.R.id.message)).getText().toString());
        ((CustomDialog) noPhone).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the start steps that were posted to the main looper run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // A non-zero handle shows the native side was created.
        assertNotEquals(0, activity.getNativeHandle());
        assertTrue(logged("NativeApp", "/game/" + GAME + "/main/lib/libmain.so"));
        assertEquals(NativeActivity.STATE_RESUMED, activity.getAppStatus());

        // the phone's remote reaches the game once it runs
        Phone.sendString(activity, "{\"command\":\"key_ok\"}");
        Phone.sendString(activity, "{\"command\":\"key_leftrelease\"}");
        // key_ok arrives as a DPAD_CENTER press (action 0, down), and key_leftrelease as a
        // DPAD_LEFT release (action 1, up).
        assertTrue(logged("NativeInputManager", "key " + KeyEvent.KEYCODE_DPAD_CENTER + " action 0"));
        assertTrue(logged("NativeInputManager", "key " + KeyEvent.KEYCODE_DPAD_LEFT + " action 1"));
    }

    @Test
    public void aFailedDownloadShowsTheReason() throws Exception {
        // With nothing serving the packs the download fails. The message is the network error text
        // with its 0000 placeholder replaced by code 13.
        MainActivity activity = launch(); // no server
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        String message = ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.example.custom_dialog.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.LOADING_ERR_NET_ISSUE).replace("0000", "13"), message);
    }

    @Test
    public void aKeyboardOrBackWhileLoadingKeepsTheLoaderOrAsksToCancel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("game_param", "{\"packageName\":\"" + GAME + "\"}")).setup();
        MainActivity activity = controller.get(); // the download has not finished
        // Only the keyboard field changes. The same activity must live on rather than be
        // recreated, so the running download is not lost.
        Configuration keyboard = new Configuration(activity.getResources().getConfiguration());
        keyboard.keyboard = Configuration.KEYBOARD_QWERTY;
        controller.configurationChange(keyboard); // a keyboard plugged in
        assertTrue(activity == controller.get() && !activity.isDestroyed());
        // Back is sent as a down and up pair. While loading, it brings up the cancel dialog
        // instead of leaving.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        assertEquals(activity.getString(R.string.CANCEL_LOADING_MESSAGE),
                ((TextView) cancel.findViewById(com.example.custom_dialog.R.id.message)).getText().toString());
        ((CustomDialog) cancel).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only closes the dialog.
        assertTrue(!cancel.isShowing());
        // Tearing the activity down while the download still runs must go through without error.
        controller.pause().stop().destroy(); // leaving before the pack has arrived
    }

    @Test
    public void aMissingOrBadGameParamStillStarts() {
        // Both a missing value and text that is not JSON still reach the loading screen.
        for (String param : new String[] {null, "not json"}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("game_param", param)).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_screen).getVisibility());
        }
    }

    @Test
    public void webBrowserWalksThePagesHistoryUnderItsTitleBar() {
        MainActivity activity = launch();
        // startWebBrowser returns true and starts the browser through an intent. The test builds
        // that activity itself from the intent.
        assertTrue(activity.startWebBrowser("http://127.0.0.1/help.html", 0));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, started).setup().get();
        WebView web = browser.findViewById(R.id.webview_web);
        ShadowWebView page = Shadows.shadowOf(web);
        View back = browser.findViewById(R.id.webview_title_bar_back);
        View advance = browser.findViewById(R.id.webview_title_bar_advance);
        View progress = browser.findViewById(R.id.webview_title_bar_progress);
        assertEquals("http://127.0.0.1/help.html", page.getLastLoadedUrl());
        // The progress bar shows while the first page loads. Back stays disabled with no history.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(back.isEnabled());

        // The shadow's history is filled by hand to match each load.
        page.pushEntryToHistory("http://127.0.0.1/help.html"); // the engine's history
        // From here on, the shadow runs the clients' page callbacks on each load.
        page.performSuccessfulPageLoadClientCallbacks(); // pages load from here on
        page.pushEntryToHistory("http://127.0.0.1/more.html"); // a link followed
        web.loadUrl("http://127.0.0.1/more.html");
        ShadowLooper.idleMainLooper();
        // The chrome client's title becomes the title bar text.
        page.getWebChromeClient().onReceivedTitle(web, "更多");
        assertEquals("更多", text(browser.getWindow().getDecorView(), R.id.webview_title_bar_title));
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(back.isEnabled());
        assertFalse(advance.isEnabled());

        // With history behind it, back goes to the previous page instead of closing.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(browser.isFinishing());
        assertEquals("http://127.0.0.1/help.html", web.getUrl());
        // The buttons update in onPageFinished, so it is called by hand after going back.
        page.getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(back.isEnabled());
        assertTrue(advance.isEnabled());
        advance.performClick();
        assertEquals("http://127.0.0.1/more.html", web.getUrl());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. After an error, a title equal to the URL is
        // replaced by the error text.
        page.getWebViewClient().onReceivedError(web, -2, "unreachable", "http://127.0.0.1/more.html");
        page.getWebChromeClient().onReceivedTitle(web, "http://127.0.0.1/more.html");
        assertEquals(browser.getString(R.string.mobilesdk_webview_error),
                text(browser.getWindow().getDecorView(), R.id.webview_title_bar_title));
        // Close finishes the browser even with history left.
        browser.findViewById(R.id.webview_close).performClick();
        assertTrue(browser.isFinishing());
    }
}
