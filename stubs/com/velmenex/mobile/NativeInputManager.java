// Stand-in for the native game library's input entry points: the game can't run here, so the
// events it would get only go to the log.
package com.velmenex.mobile;

import android.util.Log;

public class NativeInputManager {

    private static final String TAG = "NativeInputManager";

    public static void onKeyInputEventNative(long handle, InputManager manager, InputManager.KeyInputEvent event) {
        Log.i(TAG, "key " + event.keyCode + " action " + event.action + " -> " + handle);
    }

    public static void onJoystickEventNative(long handle, InputManager manager, InputManager.JoystickEvent event) {
        Log.i(TAG, "joystick " + event.x + "," + event.y + " -> " + handle);
    }

    public static void onTouchEventNative(long handle, InputManager manager, InputManager.PointerEvent event) {
        Log.i(TAG, "touch " + event.action + " -> " + handle);
    }
}
