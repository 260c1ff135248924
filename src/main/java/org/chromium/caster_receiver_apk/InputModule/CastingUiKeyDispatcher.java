/*
 * Tracks whether a remote video or image is on screen and turns a released Back key into the page
 * script call that hides it. The four on/off methods only set flags, and onKeyEvent reads them.
 * When both flags are set, the video is hidden first.
 */
package org.chromium.caster_receiver_apk.InputModule;

import android.view.KeyEvent;

import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.TvMainActivity;

public class CastingUiKeyDispatcher implements KeyboardDispatcher.KeyProcessor {
    private static final String TAG = "CastingUiKeyDispatcher";

    private TvMainActivity mTvMainActivity = null;
    private boolean mCastingVideo = false;
    private boolean mCastingImage = false;

    public CastingUiKeyDispatcher(TvMainActivity activity) {
        mTvMainActivity = activity;
    }

    @Override
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        // Only the key-up of Back acts here. Its key-down returns false and passes on to the later
        // processors.
        if (key_action == KeyEvent.ACTION_UP && key_code == KeyEvent.KEYCODE_BACK) {
            if (mCastingVideo) {
                QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript("hideRemoteVideo()");
                // The flag stays set after this call and is cleared only when onRemoteVideoHidden
                // is called.
                return true;
            }
            if (mCastingImage) {
                QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript("hideRemoteImage()");
                return true;
            }
        }
        return false;
    }

    public void onRemoteVideoCasting() {
        mCastingVideo = true;
    }

    public void onRemoteImageCasting() {
        mCastingImage = true;
    }

    public void onRemoteVideoHidden() {
        mCastingVideo = false;
    }

    public void onRemoteImageHidden() {
        mCastingImage = false;
    }
}
