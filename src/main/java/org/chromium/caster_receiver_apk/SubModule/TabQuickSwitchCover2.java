/*
 * Covers a quick tab switch with a ready-made screenshot and locks the keyboard until the new page
 * has painted. After the window moves to a new shell, the compositor's buffer swaps are counted.
 * The third swap replaces the 2-second fallback close with a close after 100 ms. One shared
 * Runnable serves as the close task, so each reschedule first removes the pending close. When a
 * TabSwitchingCover is already running, no cover is shown and the callback runs at once.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.ImageResourceManager;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewRenderView;
import org.chromium.content_shell.ShellManager;

//   This is special of cover effect which used to do smooth tab switching
// 相当于有两个  盖子类 一个TabQuickSwitchCover 一个TabQuickSwitchCover2
public class TabQuickSwitchCover2 {
    private static final String TAG = "TabQuickSwitchCover2";

    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private TvMainActivity mActivity;

    private FrameLayout mCoverView;
    private FrameLayout mPageCopy;

    /**
     * A value of -1 means swaps are not being counted; only onSetWindowToNewShell starts counting
     * from 0, so swaps before the shell change are ignored.
     */
    private int mFrameSwappedCount = -1;

    public TabQuickSwitchCover2(TvMainActivity activity) {
        mActivity = activity;
        mCoverView = (FrameLayout) mActivity.findViewById(R.id.tab_quick_switch_cover);
        mPageCopy = (FrameLayout) mActivity.findViewById(R.id.tab_quick_switch_cover_page_copy);
    }

    public void startCover(Bitmap cover_bitmap, final Runnable cover_started_callback) {
        // When the full switching cover is already up, the callback runs synchronously and no
        // second cover is stacked on it.
        if (QuickGetter.getTabSwitchingCover2(mActivity).isRunning()) {
            // If previous page transition is running, do not start cover
            cover_started_callback.run();
        } else {
            // A null bitmap makes startWithBitmap return early, so no cover is shown, but the
            // callback is still posted.
            startWithBitmap(cover_bitmap);

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    cover_started_callback.run();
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
        // lock keyboard while cover is shown
        QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(true);

        // close cover after 2s at the latest
        mMainThreadHandler.removeCallbacks(mCloseCoverTask);
        // The removal just before this makes repeated starts keep a single pending close, due 2000
        // ms after the latest start.
        mMainThreadHandler.postDelayed(mCloseCoverTask, 2000);

        ShellManager shell_manager = QuickGetter.getShellManager(mActivity);
        // Swap notifications are needed only while the cover is shown; closeCoverInternal
        // unregisters this listener.
        shell_manager.getContentViewRenderView().registerSwapListener(mWindowCompositingListener);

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

        // Resets the counter so that the next cover starts idle until a new shell change.
        mFrameSwappedCount = -1;
        ShellManager shell_manager = QuickGetter.getShellManager(mActivity);
        shell_manager.getContentViewRenderView().unregisterSwapListener(mWindowCompositingListener);
    }

    private ContentViewRenderView.SwapListener mWindowCompositingListener = new ContentViewRenderView.SwapListener() {
        @Override
        public void onSwapBuffersCompleted() {
            if (mFrameSwappedCount >= 0) {
                mFrameSwappedCount++;
                Log.i(TAG, "onCompositingDidCommit(): mCompositingCount=" + mFrameSwappedCount + " time=" + SystemClock.elapsedRealtime());
                // Trace: onSetWindowToNewShell sets 0, and three swaps give 1, 2 and 3. At 3 the
                // 2-second close is swapped for one due in 100 ms.
                if (mFrameSwappedCount >= 3) {
                    mMainThreadHandler.removeCallbacks(mCloseCoverTask);
                    mMainThreadHandler.postDelayed(mCloseCoverTask, 100);

                    // delay it in order there could be more than one compositing completion notification
                    mFrameSwappedCount = -1;
                }
            }
        }

        @Override
        public void onSetWindowToNewShell() {
            mFrameSwappedCount = 0;
        }
    };

    /**
     * Kept as a single field so that removeCallbacks can find and cancel a scheduled close.
     */
    private Runnable mCloseCoverTask = new Runnable() {
        @Override
        public void run() {
            closeCoverInternal();
        }
    };
}
