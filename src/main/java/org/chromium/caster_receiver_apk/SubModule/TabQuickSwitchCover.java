package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.ImageResourceManager;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentReadbackHandler;

// This class is used to implement the quick switch animation which apeare wine I push some button on remote controller
//
// This is special of cover effect which used to do smooth tab switching
public class TabQuickSwitchCover {
    private static final String TAG = "TabQuickSwitchCover";

    /**
     * Every callback posted here runs on the UI thread, so the cover views and animation are only
     * touched there.
     */
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private TvMainActivity mActivity;

    private FrameLayout mCoverView;
    private FrameLayout mPageCopy;
    private AnimationSet mScaleFadeAnimation;
    // extra time added to the 800ms scale fade animation on first load
    private int mFirstLoadExtendsTime = 200;

    public TabQuickSwitchCover(TvMainActivity activity) {
        mActivity = activity;
        mCoverView = (FrameLayout) mActivity.findViewById(R.id.tab_quick_switch_cover);
        mPageCopy = (FrameLayout) mActivity.findViewById(R.id.tab_quick_switch_cover_page_copy);

        resetFadeAnimation();
    }

    public void startCover(final Runnable cover_started_callback) {
        // Yields to TabSwitchingCover: when it is running, no screenshot is taken and the callback
        // runs synchronously.
        if (QuickGetter.getTabSwitchingCover2(mActivity).isRunning()) {
            // If previous page transition is running, do not start cover
            cover_started_callback.run();
        } else {
            QuickGetter.getBrowserExtension(mActivity).takeScreenshot(new ContentReadbackHandler.GetBitmapCallback() {
                @Override
                public void onFinishGetBitmap(Bitmap bitmap) {
                    // With a null screenshot no cover is shown, but the callback still runs so the
                    // switch continues.
                    if (bitmap != null) {
                        startWithBitmap(bitmap);
                    }

                    if (mFirstLoadExtendsTime > 0) {
                        // First start: delay the callback by the extends time
                        mMainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cover_started_callback.run();

                                // Clear up extends time
                                mFirstLoadExtendsTime = 0;
                                // The animation was built with the 200 ms extension; it is rebuilt
                                // so later covers use 800 ms.
                                resetFadeAnimation();
                            }
                        }, mFirstLoadExtendsTime);

                    } else {
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cover_started_callback.run();
                            }
                        });
                    }
                }
            });
        }
    }

    private void startWithBitmap(Bitmap bitmap) {
        if ( bitmap == null ) {
            Log.e(TAG, "startWithBitmap(): Parameter error, Bitmap is null");
            return;
        }

        resetCoverImage(bitmap);
        mCoverView.setVisibility(View.VISIBLE);

        /////////////////////////////////////////////////////////
        // Start fade animation of cover
        restartLoadingAnimation();

        // lock keyboard while cover is shown
        QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(true);
    }

    // Reset image in mCoverView
    private void resetCoverImage(Bitmap bitmap) {
        ImageResourceManager.getInstance().unloadImage(mPageCopy);
        ImageResourceManager.getInstance().loadImageFromBitmap(mPageCopy, bitmap);
    }

    private void closeCoverInternal() {
        // 1. clear up image view
        ImageResourceManager.getInstance().unloadImage(mPageCopy);

        // 2. hide cover view
        mCoverView.setVisibility(View.GONE);

        QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(false);

    }

    private void restartLoadingAnimation() {
        mCoverView.startAnimation(mScaleFadeAnimation);
    }

    // Rebuild the scale animation; the cover is closed when it ends
    private void resetFadeAnimation() {
        // Grows from 1.0 to 1.1 about the view centre; the cover closes when it ends.
        ScaleAnimation scale_animate = new ScaleAnimation(
                1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale_animate.setDuration(mFirstLoadExtendsTime + 800);
        Log.i(TAG, "resetFadeAnimation(): animation duration=" + (mFirstLoadExtendsTime + 800));

        mScaleFadeAnimation = new AnimationSet(true);
        mScaleFadeAnimation.addAnimation(scale_animate);
        mScaleFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                closeCoverInternal();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
