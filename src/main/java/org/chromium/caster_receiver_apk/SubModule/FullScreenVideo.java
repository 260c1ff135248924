package org.chromium.caster_receiver_apk.SubModule;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A video the page plays full screen. The engine makes one when a page's video goes full screen;
 * the phone's video remote and the remote's keys act on the active one.
 */
public class FullScreenVideo {

    /**
     * Only the newest one is active. Creating another replaces it.
     */
    private static FullScreenVideo sActiveInstance = null;

    public static FullScreenVideo getActiveInstance() {
        return sActiveInstance;
    }

    // a new page starts without a full-screen video
    public static void resetFullVideoViewCreator() {
        sActiveInstance = null;
    }

    private int mDuration;
    private int mCurrentTime;
    private boolean mPlaying = true;

    // the engine's full-screen view of a page's video of duration_s seconds, playing from the start
    public FullScreenVideo(int duration_s) {
        mDuration = duration_s;
        sActiveInstance = this;
    }

    // the remote's keys: OK pauses or resumes, left and right seek 10 s
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        // Down presses of the three keys are consumed too, so the whole press stays here. The
        // action happens on key up.
        if (key_action != KeyEvent.ACTION_UP) {
            return key_code == KeyEvent.KEYCODE_DPAD_CENTER || key_code == KeyEvent.KEYCODE_DPAD_LEFT
                    || key_code == KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        switch (key_code) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mPlaying = !mPlaying;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekTo(mCurrentTime - 10);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seekTo(mCurrentTime + 10);
                return true;
            default:
                return false;
        }
    }

    private void seekTo(int seconds) {
        // Clamped to 0..duration. At 5 s, seeking left lands on 0, not -5.
        mCurrentTime = Math.max(0, Math.min(mDuration, seconds));
    }

    /**
     * A command of the phone's video remote ({"cmd":..}); the answer holds the command and the
     * video's state: "len" and "now" in seconds, "status" 1 playing, 2 paused.
     */
    public Bundle onRemoteCommand(int cmd, String json, Object unused) {
        // 15 sets playing, 16 sets paused. 17 clears the active video, though this object still
        // answers with its state.
        switch (cmd) {
            case 15:
                mPlaying = true;
                break;
            case 16:
                mPlaying = false;
                break;
            case 17:
                sActiveInstance = null;
                break;
            default:
                break;
        }
        Bundle state = new Bundle();
        state.putInt("cmd", cmd);
        state.putInt("len", mDuration);
        state.putInt("now", mCurrentTime);
        state.putInt("status", mPlaying ? RemoteVideoControlReceiver.PLAYING_STATUS_play
                : RemoteVideoControlReceiver.PLAYING_STATUS_paused);
        return state;
    }
}
