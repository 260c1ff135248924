package com.drarorix.gamelauncher;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.seldanix.basketball_game.TestUtil;
import cn.seldanix.customDialog.CustomDialog;
import com.seldanix.service_client.Phone;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.FileServer;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLauncherTest {

    @Rule public TemporaryFolder packs = new TemporaryFolder();
    private HttpServer server;
    private PayServer payServer;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        if (payServer != null) payServer.stop();
    }

    private void servePacks(String game) throws Exception {
        // This removes anything unpacked by an earlier run, so the packs are downloaded and
        // unpacked again.
        TestUtil.deleteTree(new File("/data/data/cn.seldanix.basketball_game/game/" + game));
        // A LinkedHashMap keeps the zip entries in the order they are put.
        Map<String, byte[]> ads = new LinkedHashMap<>();
        ads.put("phone_1.png", TestUtil.png(Color.RED));
        ads.put("tv_1.png", TestUtil.png(Color.BLUE));
        // Paths under the served root follow the game/<package>/ path the launcher asks for.
        TestUtil.zip(new File(packs.getRoot(), "game/" + game + "/ad.zip"), ads);
        Map<String, byte[]> main = new LinkedHashMap<>();
        // This is 4096 zero bytes under the path that is checked as loaded after unpacking.
        main.put("lib/libmain.so", new byte[4096]);
        TestUtil.zip(new File(packs.getRoot(), "game/" + game + "/main.zip"), main);
        // It is kept in the field so tearDown stops it. The port is fixed, so only one such server
        // can run at a time.
        server = FileServer.start(packs.getRoot(), FileServer.GAME_PORT);
    }

    private GameLauncher launch(String game) {
        // The packageName picks which packs are fetched. Tests with no served packs make the
        // download fail.
        Intent intent = new Intent().putExtra("game_param",
                "{\"packageName\":\"" + game + "\",\"gameName\":\"游戏\",\"controllerUrl\":\"http://127.0.0.1/c.html\"}");
        return Robolectric.buildActivity(GameLauncher.class, intent).setup().get();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.example.custom_dialog.R.id.message)).getText().toString();
    }

    private static void press(Dialog dialog, int which) {
        ((CustomDialog) dialog).getButton(which).performClick();
        // 300 ms lets the click handler and the dismissal run on the main looper.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadsTheGameAndStartsItWithTheRemote() throws Exception {
        servePacks("com.drarorix.basket");
        GameLauncher launcher = launch("com.drarorix.basket");
        // The dialog only shows once loading ends, so this also waits for the download.
        waitFor("the no-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The percentage has two decimals. 100.00% means every pack arrived.
        assertEquals("100.00%", ((TextView) launcher.findViewById(R.id.progress_bar_percent)).getText().toString());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ad_tv_img_view).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.introduce_qrcode_game).getVisibility());
        assertEquals(launcher.getString(R.string.NO_PHONE_DIALOG_MESSAGE), message(ShadowDialog.getLatestDialog()));

        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, launcher.findViewById(R.id.loading_screen).getVisibility());
        // This is the library from main.zip, as unpacked under the game's folder.
        assertTrue(logged("NativeApp", "/game/com.drarorix.basket/main/lib/libmain.so"));

        // the game gets the remote's keys and the phone's
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Action 0 is ACTION_DOWN.
        assertTrue(logged("NativeInputManager", "key " + KeyEvent.KEYCODE_DPAD_UP + " action 0"));
        // The phone's key_rightrelease arrives as DPAD_RIGHT with action 1, which is ACTION_UP.
        Phone.sendString(launcher, "{\"command\":\"key_rightrelease\"}");
        assertTrue(logged("NativeInputManager", "key " + KeyEvent.KEYCODE_DPAD_RIGHT + " action 1"));
    }

    @Test
    public void gamepadGameHintIsAnsweredFromThePhone() throws Exception {
        // After the no-phone dialog this game shows a gamepad hint, and the loading screen stays
        // up behind it.
        servePacks("com.drarorix.tennis");
        GameLauncher launcher = launch("com.drarorix.tennis");
        waitFor("the no-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.PHONE_REPLACE_GAMEPAD_CONTENT), message(hint));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.loading_screen).getVisibility());

        // key_ok from the phone answers the hint, which closes it and the loading screen.
        Phone.sendString(launcher, "{\"command\":\"key_ok\"}");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(hint.isShowing());
        assertEquals(View.GONE, launcher.findViewById(R.id.loading_screen).getVisibility());
    }

    @Test
    public void failedDownloadShowsTheReason() throws Exception {
        // With no server the error code 13 takes the place of "0000" in the message.
        GameLauncher launcher = launch("com.drarorix.nothere"); // no download server
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(launcher.getString(R.string.LOADING_ERR_NET_ISSUE).replace("0000", "13"),
                message(ShadowDialog.getLatestDialog()));
    }

    private void writeStartCount(int times) throws Exception {
        // The count only applies to today's openDate. A count from another day would not reach the
        // sixth start.
        JSONObject count = new JSONObject().put("openDate", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .put("times", times).put("saved_done", true);
        try (FileOutputStream out = org.robolectric.RuntimeEnvironment.getApplication()
                .openFileOutput("StartTimesCount.json", 0)) {
            out.write(count.toString().getBytes());
        }
    }

    @Test
    public void zumaAsksTheBalanceFromTheSixthStartOfTheDay() throws Exception {
        servePacks("com.drarorix.zuma");
        payServer = new PayServer(PayServer.PORT); // balance 0
        // A stored 2 makes this the third start, so no balance is asked and the count becomes 3.
        writeStartCount(2);
        GameLauncher launcher = launch("com.drarorix.zuma");
        waitFor("the no-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(launcher.getString(R.string.NO_PHONE_DIALOG_MESSAGE), message(ShadowDialog.getLatestDialog()));
        File count = new File(launcher.getFilesDir(), "StartTimesCount.json");
        waitFor("the new count", () -> TestUtil.read(count).contains("\"times\":3"));

        // A stored 5 makes the next launch the sixth start of the day. With a balance of 0 that
        // brings the no-currency dialog.
        writeStartCount(5);
        GameLauncher sixth = launch("com.drarorix.zuma");
        waitFor("the no-currency dialog", () -> {
            // Other dialogs may be shown after it, so all shown dialogs are searched rather than
            // only the latest.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (sixth.getString(R.string.NO_GAME_CURRENCY_DESCRIBE).equals(message(d))) return true;
            }
            return false;
        });
        assertEquals(sixth.getString(R.string.LOADING_STEP_DO_RECHARGE),
                ((TextView) sixth.findViewById(R.id.loading_step)).getText().toString());
    }
}
