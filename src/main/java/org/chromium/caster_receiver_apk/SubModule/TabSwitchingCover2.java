/*
 * Shows a full-screen cover over the browser while a tab switch loads. It takes a screenshot of
 * the current page, lays a loading animation with a percent counter over it, and removes it when
 * the awaited tab fires DOMContentLoaded, the system reports the load done, or the user presses
 * back. mPageTabWaitFor is the shared flag: startWithBitmap sets it, registers both listeners and
 * locks the keyboard, and closeCoverInternal undoes all of that and clears it. isRunning, the
 * back-key handler, the listener filters and closeCoverInternal all treat a non-null value as
 * "cover running". Delayed closes, onPageLoadDone and the start callback are posted to a
 * main-looper Handler.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.base.SmoothProgress;
import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.SystemInfo;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentReadbackHandler;
import org.chromium.content_shell.ShellManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择 Tab 页面切换封面实现类 (第二版)
 */
public class TabSwitchingCover2 {
    private static final String TAG = "TabSwitchingCover2";

    private TvMainActivity mActivity;

    /**
     * Set by froze() and cleared by each new cover. It blocks only the automatic DOMContentLoaded
     * close, not the back-key close or the onPageLoadDone close.
     */
    private boolean mIsCoverFroze = false;

    /**
     * Every startCover resets this to true, so setNotCancelable only takes effect when it is
     * called after startCover.
     */
    private boolean mIsCancelable = true;

    private FrameLayout mCoverView;
    private FrameLayout mCoverViewImage;
    private FrameLayout mCoverViewOutter;
    private TextView mCoverTextView;

    private FrameLayout mPageCopyView;

    /**
     * Non-null from startWithBitmap until closeCoverInternal. Both listener filters compare its
     * tab name, so events for other tabs are ignored, and nothing passes while no cover runs.
     */
    private PageTab mPageTabWaitFor;

    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private SmoothProgress mSmoothProgress;

    /**
     * Registered only while the cover is shown. The awaited tab's DOMContentLoaded schedules a
     * delayed close that respects the frozen flag.
     */
    SystemJsDelegate.DOMContentLoadedListener mDOMContentLoadedListener =
            new SystemJsDelegate.DOMContentLoadedListener() {
        @Override
        public void onEventFired() { closeCoverAuto(); }

        @Override
        public boolean tabFilter(String tab_name) {
            if (mPageTabWaitFor == null) return false;

            return mPageTabWaitFor.getTabName().equals(tab_name);
        }
    };

    ShellManager.LoadingProgressListener mLoadingProgressListener =
            new ShellManager.LoadingProgressListener() {
        @Override
        public void onUpdateProgress(double new_progress) {
            // The page's reported load progress becomes the ceiling the smoothed counter may
            // advance to. The counter is null when the default animation is switched off for this
            // tab.
            if (mSmoothProgress != null) mSmoothProgress.setMaxProgress(new_progress);
        }

        @Override
        public boolean tabFilter(String tab_name) {
            if (mPageTabWaitFor == null) return false;

            return mPageTabWaitFor.getTabName().equals(tab_name);
        }
    };

    public TabSwitchingCover2(TvMainActivity activity) {
        mActivity = activity;

        mCoverView = (FrameLayout)(mActivity.findViewById(R.id.tab_switching_cover));
        mCoverViewImage = (FrameLayout)(mActivity.findViewById(R.id.tab_switching_cover_image));
        mCoverTextView = (TextView)(mActivity.findViewById(R.id.tab_switching_cover_text));
        mPageCopyView = (FrameLayout)(mActivity.findViewById(R.id.tab_switching_cover_page_copy));
        mCoverViewOutter = (FrameLayout)(mActivity.findViewById(R.id.tab_switching_cover_outter));
    }

    /**
     * 开始遮罩
     * @param page_tab_wait_for 预期发生切换的 Tab
     * @param cover_started_callback 遮罩开始的通知回调
     */
    public void startCover(final PageTab page_tab_wait_for, final Runnable cover_started_callback) {
        mIsCancelable = true;
        // The screenshot arrives asynchronously. When it is null no cover is shown, yet the
        // callback below still runs, so the caller always gets its notification.
        QuickGetter.getBrowserExtension(mActivity).takeScreenshot(new ContentReadbackHandler.GetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap) {
                if (bitmap != null) {

                    // 保存当前页面的截屏
                    ((PageTab)QuickGetter.getShellManager(mActivity).getActiveShell().getExData()).setScreenShot(bitmap);

                    // 封面显示
                    startWithBitmap(bitmap, page_tab_wait_for);
                }

                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cover_started_callback.run(); // 遮罩启动成功，通过回调一次completion
                    }
                });
            }
        });
    }

    /**
     * 处理返回按键
     * @param event 返回按键事件
     * @return 拦截处理消息或者系统基础处理消息
     */
    public boolean processBackKey(KeyEvent event) {
        boolean result = true;
        // While a cancelable cover runs, both the down and the up back events are consumed, so the
        // system sees neither. Only the up event navigates home and closes.
        if ((mPageTabWaitFor != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && mIsCancelable) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // 取消遮罩，停止显示
                QuickGetter.getBrowserNavigationDelegate(mActivity).navBackToHomePage();
                // This close is delayed 500 ms and ignores the frozen flag.
                closeCover();
            }
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * 外部判断封面是否正在运行
     * @return 封面是否正在运行
     */
    public boolean isRunning() { return mPageTabWaitFor != null; }

    /**
     * 外部冻结封面的显示
     */
    public void froze() { mIsCoverFroze = true; }

    /**
     * 由系统触发的加载完成通知
     */
    public void onPageLoadDone() {
        // Closes on the main thread with no delay and ignores the frozen flag. closeCoverInternal
        // does nothing when no cover is running.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                closeCoverInternal();
            }
        });
    }

    /**
     * 设置遮罩不可以通过返回键取消
     */
    public void setNotCancelable() {
        mIsCancelable = false;
    }

    /**
     * 以外部传入的 Bitmap 做当前页面快照，启动遮罩效果
     * @param bitmap 截屏 Bitmap 图像
     * @param page_tab_wait_for 预期跳转到的 Tab。标记用于了解加载何时该被关闭
     */
    private void startWithBitmap(Bitmap bitmap, PageTab page_tab_wait_for) {
        // Both arguments are required. Returning here leaves mPageTabWaitFor untouched, so no
        // listener or keyboard lock is added.
        if ((page_tab_wait_for == null) || (bitmap == null)) {
            Log.e(TAG, "startWithBitmap(): Parameter error, Bitmap or PageTab is null");
            return;
        }

        mPageTabWaitFor = page_tab_wait_for;
        mIsCoverFroze = false;

        resetCoverImage(bitmap);
        mCoverView.setVisibility(View.VISIBLE);

        boolean close_default_loading_animation = false;
        try {
            String settings = page_tab_wait_for.getSettings();
            // A null settings string becomes "{}". A missing "no_default_anim" key makes
            // getBoolean throw, and the empty catch keeps false, so "{}" still shows the default
            // animation.
            JSONObject jSetting = new JSONObject(settings != null ? settings : "{}");
            close_default_loading_animation = jSetting.getBoolean("no_default_anim");
        } catch (JSONException e) {
        }

        if (!close_default_loading_animation) {
            restartLoadingAnimation();
        }
        else {
            // With the default animation off, the percentage text is blanked and no new smoother
            // is started.
            mCoverTextView.setText("");
        }

        // 增加 DOM Content loaded 事件触发回调，监控 DOM 加载何时完成，然后清理遮罩
        QuickGetter.getSystemJsDelegate(mActivity).addDOMContentLoadedListener(mDOMContentLoadedListener);

        // 增加页面加载进度变化回调，监控当前页面的加载进度
        ShellManager shell_manager =
                (ShellManager)mActivity.getModule("BrowserHelper", "ShellManager");
        shell_manager.addLoadingProgressListener(mLoadingProgressListener);

        // Lock keyboard
        QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(true);
    }

    /**
     * 重写 Cover 的图片，bitmap 作为来源
     * @param bitmap
     */
    private void resetCoverImage(Bitmap bitmap) {
        // The previous image is unloaded first, so the copy view holds only the new screenshot.
        ImageResourceManager.getInstance().unloadImageWithoutRecycle(mPageCopyView);
        ImageResourceManager.getInstance().loadImageFromBitmap(mPageCopyView, bitmap);
    }

    /**
     * 延迟关闭遮罩（主要用于 Back 键或者切换 Tab 时）
     */
    private void closeCover() {
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCoverInternal();
            }
        }, 500);
    }

    /**
     * 延迟关闭遮罩（系统触发）
     */
    private void closeCoverAuto() {
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsCoverFroze) {
                    closeCoverInternal();
                }
            }
        }, 500);
    }

    private void closeCoverInternal() {
        // The null check makes a second close harmless, for example a delayed back-key close
        // arriving after a load-done close.
        if (mPageTabWaitFor != null) {
            ImageResourceManager.getInstance().unloadImageWithoutRecycle(mPageCopyView);
            ImageResourceManager.getInstance().unloadAnimationImage(mCoverViewImage);

            mCoverView.setVisibility(View.GONE);
            QuickGetter.getSystemJsDelegate(mActivity).removeDOMCOntentLoadedListener(mDOMContentLoadedListener);

            ShellManager shell_manager =
                    (ShellManager)mActivity.getModule("BrowserHelper", "ShellManager");
            shell_manager.removeLoadingProgressListener(mLoadingProgressListener);

            // Clearing the tab makes both listener filters reject events and makes isRunning
            // return false.
            mPageTabWaitFor = null;

            if (mSmoothProgress != null) {
                mSmoothProgress.stop();
                mSmoothProgress = null;
            }

            // Unlock lock keyboard
            QuickGetter.getKeyboardDispatcher(mActivity).lockKeyboard(false);
        }
    }

    private void restartLoadingAnimation() {
        SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();

        ViewGroup.LayoutParams outter_lp = mCoverViewOutter.getLayoutParams();
        // Sizes scale from a 1280-pixel-wide layout. On a 1920-pixel screen the spinner box is
        // 1920*200/1280 = 300 pixels square.
        outter_lp.width = screen_info.ScreenWidth * 200 / 1280;
        outter_lp.height = outter_lp.width;
        mCoverViewOutter.setLayoutParams(outter_lp);

        // The text size is scaled the same way, to 28 at width 1280, then divided by SpScale and
        // rounded by adding 0.5 before truncating. For example, width 1920 and SpScale 1.5 give
        // 42/1.5 = 28.0, then 28.5, which truncates to 28.
        mCoverTextView.setTextSize((int)(screen_info.ScreenWidth * 28f / 1280 / screen_info.SpScale + 0.5f));

        ImageResourceManager.getInstance().loadAnimationImage(mCoverViewImage, R.drawable.new_tab_loading_anim, true);
        // The casts require loadAnimationImage to have placed an ImageView holding an
        // AnimationDrawable as the first child; anything else throws.
        ImageView anim_view = (ImageView)mCoverViewImage.getChildAt(0);
        AnimationDrawable loading_anim_drawable = (AnimationDrawable)(anim_view.getDrawable());
        loading_anim_drawable.start();

        // Any earlier smoother is stopped before the new one replaces it, so only one smoother
        // writes the percentage text.
        if (mSmoothProgress != null) {
            mSmoothProgress.stop();
            mSmoothProgress = null;
        }

        mSmoothProgress = new SmoothProgress();
        mSmoothProgress.start(mStepCallback, mMainThreadHandler, 0.4, 1.5);

        mCoverTextView.setText("0%");
    }

    private SmoothProgress.StepCallback mStepCallback = new SmoothProgress.StepCallback() {
        @Override
        public void advance(double new_progress) {
            int text_progress = (int)(100 * new_progress);
            // The display is held at 99% so the cover never shows 100%. For example, 0.995 gives
            // 99, and 1.0 gives 100, which is shown as 99.
            if (text_progress == 100) text_progress = 99;
            mCoverTextView.setText(text_progress + "%");
        }
    };
}
