package com.velmenex.mobile;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns the activity's key, touch and joystick events, and the phone's remote keys, into the
 * native game's input events.
 */
public class InputManager
{
    public static class KeyInputEvent
    {
        public int keyCode;
        public int action;
        public int repeatCount;
        public int metaState;
        public long eventTime;

        /**
         * Copies only plain values, so the native call never keeps a reference to the platform
         * event.
         */
        public static KeyInputEvent translate(KeyEvent e)
        {
            KeyInputEvent k = new KeyInputEvent();
            k.keyCode = e.getKeyCode();
            k.action = e.getAction();
            k.repeatCount = e.getRepeatCount();
            k.metaState = e.getMetaState();
            k.eventTime = e.getEventTime();
            return k;
        }
    }

    public static class JoystickEvent
    {
        public int deviceId;
        public float x;
        public float y;
        public float z;
        public float rz;
        public float hatX;
        public float hatY;

        /**
         * Reads only pointer 0, because getAxisValue takes no pointer index here. Stick and hat
         * axes range from -1 to 1.
         */
        public static JoystickEvent translate(MotionEvent e)
        {
            JoystickEvent j = new JoystickEvent();
            j.deviceId = e.getDeviceId();
            j.x = e.getAxisValue(MotionEvent.AXIS_X);
            j.y = e.getAxisValue(MotionEvent.AXIS_Y);
            j.z = e.getAxisValue(MotionEvent.AXIS_Z);
            j.rz = e.getAxisValue(MotionEvent.AXIS_RZ);
            j.hatX = e.getAxisValue(MotionEvent.AXIS_HAT_X);
            j.hatY = e.getAxisValue(MotionEvent.AXIS_HAT_Y);
            return j;
        }
    }

    public static class PointerEvent
    {
        public int action;
        public int actionIndex;
        public int[] ids;
        public float[] xs;
        public float[] ys;

        public static PointerEvent translate(MotionEvent e)
        {
            PointerEvent p = new PointerEvent();
            // getActionMasked drops the pointer index bits, and actionIndex keeps which pointer
            // went down or up.
            p.action = e.getActionMasked();
            p.actionIndex = e.getActionIndex();
            int count = e.getPointerCount();
            p.ids = new int[count];
            p.xs = new float[count];
            p.ys = new float[count];
            // Arrays are filled by index, not by id, so ids[i] names the pointer whose position is
            // xs[i], ys[i].
            for (int i = 0; i < count; i++)
            {
                p.ids[i] = e.getPointerId(i);
                p.xs[i] = e.getX(i);
                p.ys[i] = e.getY(i);
            }
            return p;
        }
    }

    private NativeActivity mActivity;

    public InputManager(NativeActivity activity)
    {
        mActivity = activity;
    }

    public String getName()
    {
        return "default";
    }

    public void onKeyEvent(KeyEvent event)
    {
        NativeInputManager.onKeyInputEventNative(mActivity.getNativeHandle(), this, KeyInputEvent.translate(event));
    }

    public void onMotionEvent(MotionEvent event)
    {
        // Sources with the joystick class bit go to the joystick path. Everything else, a mouse
        // included, is sent as touch.
        if ((event.getSource() & android.view.InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
        {
            NativeInputManager.onJoystickEventNative(mActivity.getNativeHandle(), this, JoystickEvent.translate(event));
        }
        else
        {
            NativeInputManager.onTouchEventNative(mActivity.getNativeHandle(), this, PointerEvent.translate(event));
        }
    }

    /**
     * A key from the phone's remote: action 0 is the press, 1 the release (KeyEvent's actions).
     */
    public void onRemoteKeyEventHandler(int keyCode, int action)
    {
        // KeyEvent(action, code) sets event time and repeat count to 0, so remote keys arrive with
        // eventTime 0.
        onKeyEvent(new KeyEvent(action, keyCode));
    }

    public void onStart() {}
    public void onPause() {}
    public void onResume() {}
    public void onStop() {}
    public void onDestroy() {}
}
