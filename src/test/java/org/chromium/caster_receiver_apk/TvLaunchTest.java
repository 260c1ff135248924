package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import cn.seldanix.basketball_game.TestUtil;
import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;

import com.drarorix.gamelauncher.GameLauncher;
import com.seldanix.broadcaster.PayExternalBroadcaster;
import com.seldanix.data.RechargeBroadcastData;
import com.seldanix.payment.PayActivity;
import com.seldanix.service.PayService;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.velmenex.mobile.MainActivity;

import java.io.File;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.chromium.caster_receiver_apk.SubModule.ContentShellJavascriptBridge;
import org.chromium.content.browser.Page;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPackageManager;

import standin.FileServer;
import standin.PayServer;

/** What the page starts: games, other apps, payments, third-party video, and its usage logs. */
@RunWith(RobolectricTestRunner.class)
public class TvLaunchTest {

    @Rule public TemporaryFolder packs = new TemporaryFolder();

    /**
     * Each call starts a new TV browser.
     */
    private static Intent startGame(String game_param) throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        bridge.startGame(game_param);
        bridge.startGame(game_param); // a second start within 5 s is dropped
        Tv.idle();
        waitFor("the game", () -> shadowOf(tv.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(tv.activity).getNextStartedActivity();
        // Exactly one start, so the second call was dropped.
        assertNull(shadowOf(tv.activity).getNextStartedActivity());
        return started;
    }

    @Test
    public void startGamePicksTheLoaderByPackageAndType() throws Exception {
        String url = "\"controllerUrl\":\"http://127.0.0.1/c.html\",\"gameName\":\"游戏\"";
        // With no gametype, this package goes to GameLauncher, and its game_param gains
        // seldanixVersion "1.0".
        Intent zuma = startGame("{\"packageName\":\"com.drarorix.zuma\"," + url + "}");
        assertEquals(GameLauncher.class.getName(), zuma.getComponent().getClassName());
        assertEquals("1.0", new JSONObject(zuma.getStringExtra("game_param")).getString("seldanixVersion"));
        // gametype 2 goes to MainActivity.
        Intent runner = startGame("{\"packageName\":\"com.example.runner\",\"gametype\":\"2\"," + url + "}");
        assertEquals(MainActivity.class.getName(), runner.getComponent().getClassName());

        String game = "com.example.cocos";
        // Removing any earlier unpack lets the file check below prove the pack was unpacked for
        // this start.
        TestUtil.deleteTree(new File("/data/data/cn.seldanix.basketball_game/game/" + game));
        TestUtil.zip(new File(packs.getRoot(), "game/" + game + "/main.zip"),
                Collections.singletonMap("lib/libgame.so", new byte[1024]));
        HttpServer server = FileServer.start(packs.getRoot(), FileServer.GAME_PORT);
        try {
            // gametype 4 starts only after its pack has been downloaded and unpacked, hence the
            // server.
            Intent cocos = startGame("{\"packageName\":\"" + game + "\",\"gametype\":\"4\"," + url + "}");
            assertEquals(Cocos2dxGameActivity.class.getName(), cocos.getComponent().getClassName());
            assertEquals(game, new JSONObject(cocos.getStringExtra("game_param")).getString("packageName"));
            assertTrue(new File("/data/data/cn.seldanix.basketball_game/game/" + game + "/main/lib/libgame.so").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void startNativeAppStartsTheNamedActivityWithItsParameter() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // An exported activity is registered so the package manager can resolve it for the page.
        ActivityInfo player = packages.addActivityIfNotPresent(new ComponentName("com.example.player", "com.example.player.Main"));
        player.exported = true;
        packages.addOrUpdateActivity(player);
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        // An uninstalled package with an empty activity name.
        bridge.startNativeApp("{\"packageName\":\"com.example.none\",\"param\":\"p\",\"activity\":\"\"}");
        // the app's own screens that no other app may start stay closed to the page
        bridge.startNativeApp("{\"packageName\":\"cn.seldanix.basketball_game\",\"param\":\"p\","
                + "\"activity\":\"" + PayActivity.class.getName() + "\"}");
        Tv.idle();
        // Neither call above starts anything.
        assertNull(shadowOf(tv.activity).getNextStartedActivity()); // not installed
        bridge.startNativeApp("{\"packageName\":\"com.example.player\",\"param\":\"p1\",\"activity\":\"com.example.player.Main\"}");
        Tv.idle();
        Intent started = shadowOf(tv.activity).getNextStartedActivity();
        assertEquals("com.example.player.Main", started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("param"));
    }

    @Test
    public void payResultsReachThePageAndBackWithoutOneCancels() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        bridge.startPay("{\"appID\":\"demo\",\"cny\":\"6.5\",\"goodsDesc\":\"金币\"}");
        Tv.idle();
        Intent pay = shadowOf(tv.activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // cny is given in whole units and passed on in hundredths: "6.5" becomes 650.
        assertEquals(650, pay.getIntExtra("cnyamount", 0));
        assertEquals("demo", pay.getStringExtra("appsecret"));
        assertEquals("direct_recharge", pay.getStringExtra("recharge_type"));
        // A 17-character serial number.
        assertEquals(17, pay.getStringExtra("serialnumber").length());

        RechargeBroadcastData paid = new RechargeBroadcastData();
        paid.setAppKey("demo");
        paid.setResult(true);
        paid.setPayTokenStatus("3");
        // A successful result for the same app key reaches the page as payResult('ok').
        PayExternalBroadcaster.getInstance(tv.activity).sendRechargeBroadcast(paid);
        Tv.idle();
        assertTrue(Page.ran("iframe_page_cast_.contentWindow.payResult('ok')"));
        tv.key(KeyEvent.KEYCODE_BACK); // back from the pay screen after a result
        // Once a result was given, back sends no cancel.
        assertFalse(Page.ran("payResult('cancel')"));

        bridge.startPay("{\"appID\":\"demo\",\"cny\":\"1\",\"goodsDesc\":\"金币\"}");
        Tv.idle();
        // With no result, back from the pay screen reports cancel to the page.
        tv.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Page.ran("iframe_page_cast_.contentWindow.payResult('cancel')"));
    }

    @Test
    public void aRefusedOrderReachesThePageAsFailed() throws Exception {
        Tv tv = Tv.start();
        PayServer server = new PayServer(PayServer.PORT);
        PayService service = Robolectric.setupService(PayService.class);
        // Binding to PayService returns this service's binder, so the pay screen talks to this
        // instance.
        shadowOf(tv.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(tv.activity, PayService.class), service.onBind(new Intent()));
        try {
            ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
            bridge.startPay("{\"appID\":\"demo\",\"cny\":\"0\",\"goodsDesc\":\"金币\"}"); // refused: 1003
            Tv.idle();
            // The pay screen is built from the started intent, since the test must run it itself.
            Robolectric.buildActivity(PayActivity.class, shadowOf(tv.activity).getNextStartedActivity()).setup();
            waitFor("the page's result", () -> Page.ran("iframe_page_cast_.contentWindow.payResult('failed')"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void adotAnswersReachThePagesCallback() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        bridge.playVideoByADotSdk("http://v.example/1", "onAdot");
        // The play request goes out as a broadcast, found among those the app has sent.
        Intent request = shadowOf(tv.activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.rockitv.action.PLAY_VIDEO_START_WITHSDK".equals(i.getAction())).findFirst().get();
        assertEquals("http://v.example/1", request.getStringExtra("url"));
        // The success broadcast carries the parsed URL, which the callback gets along with 'true'.
        tv.activity.sendBroadcast(new Intent("com.rockitv.action.PARSE_VIDEO_OK").putExtra("url", "http://v.example/1.m3u8"));
        Tv.idle();
        assertTrue(Page.ran("onAdot('true','http://v.example/1.m3u8')"));
        bridge.playVideoByADotSdk("http://v.example/2", "onAdot2");
        // The failure action is taken from the request's extras. The callback then gets 'false'
        // and 'null'.
        tv.activity.sendBroadcast(new Intent(request.getStringExtra("failAction")));
        Tv.idle();
        assertTrue(Page.ran("onAdot2('false','null')"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the log server's TLS is the JDK's
    public void pageLogsGoToTheLogServers() throws Exception {
        Queue<String> paths = new ConcurrentLinkedQueue<>();
        // Records path and query. Length -1 sends a 200 with no body.
        HttpsServer server = TestUtil.startLogServer(exchange -> {
            paths.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            ContentShellJavascriptBridge bridge = Tv.start().js("jContentShellJBridge");
            bridge.reportJSUserLog("http://p.example/", "篮球", "click", 2.5f);
            waitFor("the JS log", () -> paths.stream().anyMatch(p -> p.contains("/action/20.jpg")));
            bridge.reportJSUserLog2("{\"action\":3,\"url\":\"http://p.example/2\",\"title\":\"t\",\"content\":\"c\",\"duration\":4}");
            bridge.reportJSUserLog2("{\"action\":3}"); // incomplete: dropped
            waitFor("the second JS log", () -> paths.stream().anyMatch(p -> p.contains("/action/3.jpg")));
            // Exactly one /action/3.jpg request shows the incomplete log was dropped.
            assertEquals(1, paths.stream().filter(p -> p.contains("/action/3.jpg")).count());
            // A complete log2 also sends an add_user_log request carrying its URL.
            waitFor("its old-style log", () -> paths.stream().anyMatch(p -> p.contains("add_user_log") && p.contains("http://p.example/2")));
        } finally {
            TestUtil.stopLogServer(server);
        }
    }
}
