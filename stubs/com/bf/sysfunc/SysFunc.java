// Stand-in for the game vendor's system SDK (com.bf.sysfunc), which can't be had: what the game
// and the SDK would exchange only goes to the log, and it never takes a key.
package com.bf.sysfunc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class SysFunc {

    private static final String TAG = "SysFunc";

    public SysFunc(Context context, Activity activity, int icon_id) {
        Log.i(TAG, "SysFunc for " + activity.getClass().getName());
    }

    public void Register() {
        Log.i(TAG, "Register()");
    }

    public void InitBundle() {
        Log.i(TAG, "InitBundle()");
    }

    public static void MainThreadRun() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int request_code, int result_code, Intent data) {
    }

    public boolean onKeyDown(int key_code, KeyEvent event) {
        return false;
    }

    public static void SendMessageToGame(String msg) {
        Log.i(TAG, "SendMessageToGame: " + msg);
    }
}
