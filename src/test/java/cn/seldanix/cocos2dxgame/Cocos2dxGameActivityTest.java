package cn.seldanix.cocos2dxgame;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.seldanix.service_client.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxGameActivityTest {

    @Test
    public void phoneMessagesReachTheGameAndBack() {
        Intent intent = new Intent().putExtra("game_param", "{\"packageName\":\"com.bf.shuangkou\",\"gameName\":\"双扣\","
                + "\"controllerUrl\":\"http://127.0.0.1/shuangkou/controller.html\",\"seldanixVersion\":\"1.0\"}");
        Cocos2dxGameActivity game = Robolectric.buildActivity(Cocos2dxGameActivity.class, intent).setup().get();
        // Runs what setup posted before the logs are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(logged("SeldaNixTvBridgeClient", "SeldaNix_Cocos2dxGame, control page http://127.0.0.1/shuangkou/controller.html"));
        assertTrue(logged("UserLog", "action=" + 12));
        assertTrue(Cocos2dxGameActivity.getFullPathForCpp().endsWith("/game/com.bf.shuangkou/main/files/"));

        // Action "0" from the phone reaches the engine as a key down.
        Phone.sendToPin(game, "C2Pn", "{\"command\":\"key_event\",\"code\":\"" + KeyEvent.KEYCODE_DPAD_LEFT + "\",\"action\":\"0\"}");
        assertTrue(logged("Cocos2dxActivity", "engine key " + KeyEvent.KEYCODE_DPAD_LEFT + " down"));
        // A message with dest "game" passes its msg string to the game unchanged.
        Phone.sendToPin(game, "C2Pn", "{\"dest\":\"game\",\"msg\":\"{\\\"bid\\\":3}\"}");
        assertTrue(logged("SysFunc", "SendMessageToGame: {\"bid\":3}"));

        // The reverse direction: a game message goes out to the phone on the C2Pn channel.
        Cocos2dxGameActivity.SendMessageToMobile("{\"score\":10}");
        assertTrue(logged("CastLinkerReceiverPin", "C2Pn to phone: {\"score\":10}"));
    }
}
