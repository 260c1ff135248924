// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), an engine that is not rebuilt
// here: its content view takes the focus and, as the engine's GL view does, takes the keys it is
// sent for the game (here they only go to the log); each frame it draws calls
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
        runOnUiThread(runnable);
    }

    private class EngineView extends View {

        EngineView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setBackgroundColor(0xFF102030);
        }

        @Override
        public boolean onKeyDown(int key_code, KeyEvent event) {
            Log.i(TAG, "engine key " + key_code + " down");
            return true;
        }

        @Override
        public boolean onKeyUp(int key_code, KeyEvent event) {
            Log.i(TAG, "engine key " + key_code + " up");
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            OnDrawFrame();
        }
    }
}
