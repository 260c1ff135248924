/*
 * Turns D-pad key presses into on-screen pointer movement and taps. On a key down, an arrow key
 * gives a step in pixels. The step goes to the touch dispatcher, which swipes the page when the
 * pointer would pass a screen edge, and to the remote gesture receiver as MOUSE_ON and MOUSE_MOVE
 * JSON messages. ENTER or center taps at the pointer position, and any key up sends a break to the
 * gesture receiver. The previous action, kept across calls, makes a held key move faster.
 */
package org.chromium.caster_receiver_apk.InputModule;

import android.view.KeyEvent;

import cn.seldanix.process_utils.SystemInfo;

import org.chromium.caster_receiver_apk.SubModule.MousePointerView;
import org.chromium.caster_receiver_apk.SubModule.RemoteGuestureReceiver;
import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * @ingroup cast_services
 * @brief Move pointer by keyboard
 * Move pointer by keyboard
 */
public class KeyboardMouseMover implements KeyboardDispatcher.KeyProcessor {

    private static final String TAG = "LocalPointerAction";

    /**
     * Action of the previous event; a down after a down means the key is held. It starts at 0,
     * which equals KeyEvent.ACTION_DOWN, so the first arrow press already takes the larger step.
     */
    private int mLastKeyAction;

    private TvMainActivity mTvMainActivity;

    private TouchDispatcher mTouchDispatcher;

    private MousePointerView mMousePointerView;

    /**
     * Construction
     * @param activity TvMainActivity
     */
    public KeyboardMouseMover(TvMainActivity activity) {
        mTvMainActivity = activity;
    }

    /**
     * monitoring key event
     * @param key_code key code
     * @param key_action key action type: 0: down, 1: up, 2: multiple
     * @param event KeyEvent
     * @return true if processed
     */
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        boolean is_processed = false;
        // Looked up on every event and may be null; without it, moves still reach the touch
        // dispatcher but the method returns false.
        RemoteGuestureReceiver guesture_receiver = (RemoteGuestureReceiver) mTvMainActivity.getModule("CastLinkerHelper", "RemoteGuestureReceiver");
        if (key_action == KeyEvent.ACTION_DOWN) {
            if (getMousePointerView().isShowing()) {
                getMousePointerView().showing();
            }
            SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();
            // A move_x of -1 marks that no arrow key matched; every arrow case overwrites it, with
            // 0 for vertical moves.
            int move_x = -1, move_y = -1;
            int minMove_x = 30, minMove_y = 20;
            // Bounds sent in MOUSE_ON; for example, a 1920x1080 screen gives 1280x720.
            int adjustScreenWidth = (int)(screen_info.ScreenWidth / 1.5);
            int adjustScreenHeight = (int)(screen_info.ScreenHeight / 1.5);
            switch(key_code){
                case KeyEvent.KEYCODE_DPAD_UP:
                    move_x = 0;
                    move_y = -minMove_y;
                    // For a held key, 1.5 times the base step is added, so UP moves -20 and then
                    // -50 per repeat, and the horizontal keys move 30 and then 75. The compound
                    // assignment truncates the double back to int.
                    if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                        move_y -= minMove_y * 1.5;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    move_x = 0;
                    move_y = minMove_y;
                    if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                        move_y += minMove_y * 1.5;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    move_x = -minMove_x;
                    move_y = 0;
                    if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                        move_x -= minMove_x * 1.5;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    move_x = minMove_x;
                    move_y = 0;
                    if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                        move_x += minMove_x * 1.5;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    int pointer_x = getMousePointerView().getPointerX();
                    int pointer_y = getMousePointerView().getPointerY();
                    getMousePointerView().startTouchPointAnimation(pointer_x, pointer_y);
                    getTouchDispatcher().tapOnPosition(pointer_x, pointer_y);
                    // Returns early, so a tap sends no move or gesture message.
                    mLastKeyAction = event.getAction();
                    return true;
            }
            if (move_x != -1) {
                getTouchDispatcher().flipPageUseFakedSwipeEvent(move_x, move_y);
                if (guesture_receiver != null) {
                    // MOUSE_ON is sent before every MOUSE_MOVE, so the bounds go out with each
                    // step.
                    guesture_receiver.deliverRemoteControlInfo("{\"type\":\"MOUSE_ON\",\"timeMs\":" + System.currentTimeMillis() +",\"MaxX\":" + (int)adjustScreenWidth +",\"MaxY\":"+ (int)adjustScreenHeight +"}");
                    guesture_receiver.deliverRemoteControlInfo("{\"type\":\"MOUSE_MOVE\",\"timeMs\":" + System.currentTimeMillis() +",\"dx\":"+ move_x+",\"dy\":"+move_y+"}");
                    is_processed = true;
                }
            }
        }
        // Checks the event's own action, not key_action; the break is sent for every key up, arrow
        // or not.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (guesture_receiver != null) {
                guesture_receiver.deliverRemoteControllBreak();
            }
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_ENTER:
                    // ENTER up is consumed before mLastKeyAction is updated, so that field keeps
                    // the value stored by the ENTER down.
                    return true;
                default:
                    break;
            }
        }
        mLastKeyAction = event.getAction();
        return is_processed;
    }

    /**
     * Cached after the first non-null lookup; a null result is looked up again on the next call.
     */
    private MousePointerView getMousePointerView() {
        if (mMousePointerView == null) {
            mMousePointerView = (MousePointerView) mTvMainActivity.getModule("UiHelper", "MousePointerView");
        }
        return mMousePointerView;
    }

    private TouchDispatcher getTouchDispatcher() {
        if (mTouchDispatcher == null) {
            mTouchDispatcher = (TouchDispatcher) mTvMainActivity.getModule("InputHelper", "TouchDispatcher");
        }
        return mTouchDispatcher;
    }
}
