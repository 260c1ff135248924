package com.ci123.nbg.baobeimaotv;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.seldanix.service_client.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaobeimaotvTest {

    private static Baobeimaotv start(String game) {
        Intent intent = new Intent().putExtra("game_param", "{\"packageName\":\"" + game + "\",\"gameName\":\"宝贝猫\","
                + "\"controllerUrl\":\"http://127.0.0.1/c.html\",\"pid\":\"p7\",\"ptype\":\"43\",\"gver\":\"3.0\"}");
        Baobeimaotv activity = Robolectric.buildActivity(Baobeimaotv.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Makes Lua function 9 the key listener, then clears the log so each test sees only its
        // own calls.
        Baobeimaotv.registKeyListener("", "", 9);
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        return activity;
    }

    /** What the Lua functions were handed, "id <- value". */
    private static List<String> lua() {
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            // Each log message starts with "lua function "; the rest is kept, for example "9 <-
            // LEFT_BEGAN".
            calls.add(item.msg.substring("lua function ".length()));
        }
        return calls;
    }

    @Test
    public void luaStaticsAnswerAndKeysBecomeLuaStrings() {
        Baobeimaotv game = start("com.ci123.nbg.baobeimaotv");
        Baobeimaotv.getPluginType("", "", 1);
        Baobeimaotv.getPluginId("", "", 2);
        Baobeimaotv.getGameSoVersion("", "", 3);
        Baobeimaotv.getFullPath("", "", 4);
        // Each getter answers through the function id passed last: 43 is the ptype, p7 the pid and
        // 3.0 the gver from game_param.
        assertEquals(List.of("1 <- 43", "2 <- p7", "3 <- 3.0",
                "4 <- /data/data/cn.seldanix.basketball_game/game/com.ci123.nbg.baobeimaotv/main/files/"), lua());

        ShadowLog.clear();
        // A second argument of 1 gives BEGAN, and 0 gives END.
        game.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        game.sendKeyToApp(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertEquals(List.of("9 <- LEFT_BEGAN", "9 <- LEFT_END"), lua());
    }

    @Test
    public void landlordKeysAlsoGoToTheEngineOnce() {
        Baobeimaotv game = start("com.youjoy.strugglelandlord");
        game.sendKeyToApp(KeyEvent.KEYCODE_DPAD_CENTER, 1);
        Phone.sendString(game, "{\"command\":\"key_event\",\"code\":\"" + KeyEvent.KEYCODE_0 + "\",\"action\":\"1\"}");
        assertEquals(List.of("9 <- OK_BEGAN", "9 <- DEFAULT_BEGAN"), lua());
        // Two engine log lines for two keys means each key reached the engine once.
        assertEquals(2, ShadowLog.getLogsForTag("Cocos2dxActivity").size());

        ShadowLog.clear(); // a key the engine doesn't take goes on to the activity
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(List.of("9 <- VOLUME_UP_BEGAN"), lua());
    }

    @Test
    public void theDebugConfigTakesTheLibraryOnlyFromTheGameFolder() throws Exception {
        File config = new File("/data/local/tmp/debug_config.json");
        config.getParentFile().mkdirs();
        String inside = "/data/data/cn.seldanix.basketball_game/game/com.ci123.debug/lib/";
        try {
            // The library is loaded only from inside the game folder, so the outside path must not
            // show in the jni log.
            for (String libpath : new String[] {"/tmp/elsewhere/", inside}) {
                Files.write(config.toPath(), ("{\"libpath\":\"" + libpath + "\"}").getBytes("UTF-8"));
                ShadowLog.clear();
                Robolectric.buildActivity(Baobeimaotv.class, new Intent()).setup();
                assertEquals(libpath.equals(inside), logged("jni", "from " + libpath));
            }
        } finally {
            config.delete();
        }
    }

    @Test
    public void phoneCommandsBecomeKeys() {
        Baobeimaotv game = start("com.ci123.nbg.baobeimaotv");
        Phone.sendString(game, "{\"command\":\"key_ok\"}");
        Phone.sendString(game, "{\"command\":\"key_rightkeydown\"}");
        Phone.sendString(game, "{\"command\":\"key_volumn_up\"}");
        Phone.sendString(game, "{\"command\":\"key_event\",\"code\":\"" + KeyEvent.KEYCODE_DPAD_UP + "\",\"action\":\"0\"}");
        Phone.sendString(game, "{\"command\":\"speech\",\"rst\":\"OK\",\"des\":"
                + "\"{\\\"ws\\\":[{\\\"cw\\\":[{\\\"w\\\":\\\"向上\\\",\\\"sc\\\":40},{\\\"w\\\":\\\"返回\\\",\\\"sc\\\":75}]}]}\"}");
        Phone.sendString(game, "{\"command\":\"key_unknown\"}");
        // The calls come in the order the commands were sent. key_ok gives both a BEGAN and an
        // END, and a key_event with action 0 gives END.
        assertEquals(List.of("9 <- OK_BEGAN", "9 <- OK_END", "9 <- RIGHT_BEGAN", "9 <- VOLUME_UP_BEGAN", "9 <- UP_END",
                "9 <- DEFAULT_BEGAN", "9 <- BACK_UP"), lua());
    }
}
