// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), an engine that is not rebuilt
// here: its content view takes the focus and, as the engine's GL view does, takes the D-pad, OK,
// BACK and MENU keys and the number keys 0 and 5 for the game (here they only go to the log);
// every other key goes on to the activity; each frame it draws calls
// OnDrawFrame; runOnGLThread runs the work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";

    private String mGameName;

    protected void setGameName(String game_name) {
        mGameName = game_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new EngineView(this);
        setContentView(view);
        view.requestFocus();
        Log.i(TAG, "engine started for " + mGameName);
    }

    public void OnDrawFrame() {
    }

    public void runOnGLThread(Runnable runnable) {
        // This stub runs the work on the UI thread, unlike Cocos2d-x, which queues it to the GL
        // view's render thread.
        runOnUiThread(runnable);
    }

    private class EngineView extends View {

        EngineView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setBackgroundColor(0xFF102030);
        }

        private boolean isEngineKey(int key_code) {
            switch (key_code) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_5:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onKeyDown(int key_code, KeyEvent event) {
            if (isEngineKey(key_code)) {
                Log.i(TAG, "engine key " + key_code + " down");
                return true;
            }
            return super.onKeyDown(key_code, event);
        }

        @Override
        public boolean onKeyUp(int key_code, KeyEvent event) {
            if (isEngineKey(key_code)) {
                Log.i(TAG, "engine key " + key_code + " up");
                return true;
            }
            return super.onKeyUp(key_code, event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            OnDrawFrame();
        }
    }
}
