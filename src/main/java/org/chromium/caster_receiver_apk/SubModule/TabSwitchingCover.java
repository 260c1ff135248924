/*
 * Covers a slow tab switch with a screenshot and a loading bar until the target tab's main frame
 * reports DOMContentLoaded. mPageTabWaitFor holds the state: it is non-null exactly while the
 * cover runs. Both listeners match events against its tab name. Real loading progress sets the
 * target of a SmoothProgress, which then steps the bar's clip level. Closing is always delayed by
 * 500 ms and undoes the registrations, the image and the keyboard lock. A back key while the cover
 * runs sends the browser home and closes the cover.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.seldanix.base.SmoothProgress;
import cn.seldanix.process_utils.ImageResourceManager;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentReadbackHandler;
import org.chromium.content_shell.ShellManager;

//  This class is used to present cover effect which used to do smooth tab switching
public class TabSwitchingCover {
    private static final String TAG = "TabSwitchingCover";

    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    // Listener for DOMContentLoaded of the tab being waited for
    SystemJsDelegate.DOMContentLoadedListener mDOMContentLoadedListener = new SystemJsDelegate.DOMContentLoadedListener(){
        @Override
            public void onEventFired() {
            // The cover is closed through the delayed closeCover, never directly.
            closeCover();
        }

        @Override
            public boolean tabFilter(String tab_name) {
            // With no tab awaited, every event is rejected, so events arriving after close do
            // nothing.
            if (mPageTabWaitFor == null) {
                return false;
            } else {
                return mPageTabWaitFor.getTabName().equals(tab_name);
            }
        }
    };

    // Listener for loading progress of the tab being waited for
    ShellManager.LoadingProgressListener mLoadingProgressListener = new ShellManager.LoadingProgressListener() {
        @Override
        public void onUpdateProgress(double new_progress) {
            // Real progress only raises the bar's target; the bar is null once the cover has
            // closed.
            if (mSmoothProgress != null) {
                mSmoothProgress.setMaxProgress(new_progress);
            }
        }

        @Override
        public boolean tabFilter(String tab_name) {
            if (mPageTabWaitFor == null) {
                return false;
            } else {
                return mPageTabWaitFor.getTabName().equals(tab_name);
            }
        }
    };


    private TvMainActivity mActivity;
    private FrameLayout mCoverView;
    private FrameLayout mCoverViewImage;
    private ClipDrawable mLoadProgressAnim;
    private SmoothProgress mSmoothProgress;
    private SmoothProgress.StepCallback mStepCallback = new SmoothProgress.StepCallback() {
        @Override
        public void advance(double new_progress) {
            // Progress is scaled to the ClipDrawable range, so 0.4 gives level 4000 and 1.0 gives
            // the full 10000.
            mLoadProgressAnim.setLevel((int)(new_progress * 10000));
        }
    };
    /**
     * The tab whose load ends the cover; it is set in startWithBitmap and cleared in
     * closeCoverInternal.
     */
    private PageTab mPageTabWaitFor;

    public TabSwitchingCover(TvMainActivity activity) {
        mActivity = activity;
    }

    // 启动流程，获得截图，拿到 p_tab，观察切换触发js过程，dec事件
    public void startCover(final PageTab page_tab_wait_for, final Runnable cover_started_callback) {
        // The callback is posted whether or not the screenshot succeeded; with a null bitmap no
        // cover appears and isRunning stays false.
        QuickGetter.getBrowserExtension(mActivity).takeScreenshot(new ContentReadbackHandler.GetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    startWithBitmap(bitmap, page_tab_wait_for);
                }

                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cover_started_callback.run();
                    }
                });
            }
        });
    }

    public boolean processBackKey(KeyEvent event) {
        boolean handled = false;

        // While the cover runs, both the down and up events of back are consumed; only the up
        // event navigates home and closes. Other keys, or back while idle, return false.
        if (mPageTabWaitFor != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                QuickGetter.getBrowserNavigationDelegate(mActivity).navBackToHomePage();
                closeCover();
            }
            handled = true;
        }


        return handled;
    }

    public boolean isRunning() {
        return mPageTabWaitFor != null;
    }

    private void startWithBitmap(Bitmap bitmap, PageTab page_tab_wait_for) {
        // Both arguments must be non-null before any state is touched, so a failed start leaves
        // isRunning false.
        if ( page_tab_wait_for == null || bitmap == null ) {
            Log.e(TAG, "startWithBitmap(): Parameter error, Bitmap or PageTab is null");
            return;
        }

        //////////////////////////////////////////////////////
        // This ensure that isRunning() return true
        mPageTabWaitFor = page_tab_wait_for;

        /////////////////////////////////////////////////////////
        // Reset image in mCoverView
        resetCoverImage(bitmap);

        // reset progress
        mLoadProgressAnim.setLevel(0);

        /////////////////////////////////////////////////////////
        // show mCoverView
        // 这样 才不会漏出背景的底层内容，这表现一个转换的过程
        mCoverView.setVisibility(View.VISIBLE);

        //////////////////////////////////////////////////////
        // Start fade animation of cover
        restartLoadingAnimation();

        //////////////////////////////////////////////////////
        // start listener
        // 启动监听
        SystemJsDelegate system_js_delegate = QuickGetter.getSystemJsDelegate(mActivity);
        // Registered here and removed in closeCoverInternal; a repeat start adds no duplicate
        // because the delegate rejects it.
        system_js_delegate.addDOMContentLoadedListener(mDOMContentLoadedListener);

        ShellManager shell_manager = (ShellManager)mActivity.getModule("BrowserHelper", "ShellManager");
        // Feeds real loading progress into the bar while the cover is up.
        shell_manager.addLoadingProgressListener(mLoadingProgressListener);

        //////////////////////////
        // lockKeyboard
        // 键盘锁
       QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(true);
    }

    private void resetCoverImage(Bitmap bitmap) {
        ImageResourceManager.getInstance().unloadImage(mCoverViewImage);
        ImageResourceManager.getInstance().loadImageFromBitmap(mCoverViewImage, bitmap);
    }

    // 隐藏 盖子
    private void closeCover() {
        // The 500 ms wait lets the bar finish visibly. When both back and DOMContentLoaded
        // schedule a close, the second call finds mPageTabWaitFor null and does nothing.
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCoverInternal();
            }
        }, 500);
    }

    private void closeCoverInternal() {
        // Guards against a second delayed close, or a close after the state was already cleared.
        if (mPageTabWaitFor != null) {
            // 1. clear up image view
            ImageResourceManager.getInstance().unloadImage(mCoverViewImage);

            // 2. hide cover view
            mCoverView.setVisibility(View.GONE);

            // 3. stop listening DOMContentLoaded and loading progress
            SystemJsDelegate system_js_delegate = QuickGetter.getSystemJsDelegate(mActivity);
            system_js_delegate.removeDOMCOntentLoadedListener(mDOMContentLoadedListener);

            ShellManager shell_manager = (ShellManager)mActivity.getModule("BrowserHelper", "ShellManager");
            shell_manager.removeLoadingProgressListener(mLoadingProgressListener);

            // This ensure that isRunning() return false
            mPageTabWaitFor = null;
            // Stops the bar's stepping before it is dropped, so mStepCallback no longer touches
            // the drawable.
            mSmoothProgress.stop();
            mSmoothProgress = null;

            QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(false);

        }
    }

    // restart the smooth progress animation of the loading bar
    private void restartLoadingAnimation() {
        // Only one SmoothProgress may drive the bar, so any earlier one is stopped first.
        if (mSmoothProgress != null) {
            mSmoothProgress.stop();
            mSmoothProgress = null;
        }
        mSmoothProgress = new SmoothProgress();
        // Steps are delivered through mStepCallback on the main-thread handler.
        mSmoothProgress.start(mStepCallback, mMainThreadHandler, 0.4, 1.5);
    }

}
