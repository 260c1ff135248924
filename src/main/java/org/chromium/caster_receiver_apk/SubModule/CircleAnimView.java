/*
 * Drives the loading spinner overlay: it sizes and positions a container, starts a frame
 * animation, and shows network speed while video is buffering. mIsCircleAnimationVisible makes
 * repeated shows do setup only once until hideCircleAnimView runs. mIsVideoBuffering both gates
 * the speed text and blocks hiding, so callers clear it before hiding. Centering needs a measured
 * height; while that is zero the container is made invisible and centering is retried every 100
 * ms, and any show or hide cancels a pending retry.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.base.NetSpeed;
import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.SystemInfo;

import java.text.DecimalFormat;

import org.chromium.caster_receiver_apk.TvMainActivity;

public class CircleAnimView {
    private static final String TAG = "CircleAnimView";
    private TvMainActivity mTvMainActivity;
    /**
     * Holds the animated image, with the ImageView as its first child; mCirleAnimViewpv is the
     * container that gets positioned, sized and made visible.
     */
    private FrameLayout mCirleAnimView;
    private FrameLayout mCirleAnimViewpv;
    private TextView mTvspeed;

    private boolean mIsCircleAnimationVisible = false;
    private boolean mIsVideoBuffering = false;
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public CircleAnimView(final TvMainActivity mainActivity) {
        mTvMainActivity = mainActivity;
        mCirleAnimView = (FrameLayout) mTvMainActivity.findViewById(R.id.loading_circle);
        mCirleAnimViewpv = (FrameLayout) mTvMainActivity
                .findViewById(R.id.loading_circle_anim_view);
        mTvspeed = (TextView) mTvMainActivity.findViewById(R.id.loading_circle_percent);
        // Starts hidden. The hide also looks up the BrowserHelper navigation delegate, so that
        // lookup must succeed at construction time.
        hideCircleAnimView();

        NetSpeed netSpeed = NetSpeed.getInstance();
        netSpeed.setOnNetSpeedRefreshListener(mOnNetSpeedRefreshListener);
    }

    private NetSpeed.OnNetSpeedRefreshListener mOnNetSpeedRefreshListener = new NetSpeed.OnNetSpeedRefreshListener() {
        @Override
        public void OnNetSpeedRefresh(float speed) {
            DecimalFormat df_M = new DecimalFormat("###0.0");
            DecimalFormat df_K = new DecimalFormat("###0");
            final String speedString;
            // Example: 512 gives "512K/s", and 1536 gives 1536/1024 = 1.5, shown as "1.5M/s".
            if (speed < 1024) {
                speedString = df_K.format(speed) + "K/s";
            } else {
                speedString = df_M.format(speed / 1024) + "M/s";
            }
            if (mIsVideoBuffering) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because buffering may be cleared
                        // between posting and running, and the text would otherwise reappear after
                        // a hide.
                        if (mIsVideoBuffering) {
                            setTextForCircleAnim(speedString);
                        }
                    }
                });
            }
        }
    };

    public void showCircleAnimView() {
        Log.i(TAG, "qtn: showCircleAnimView");
        // showCenter is false, so the current margins are left as they are.
        showCircleAnimView(0, 0, false, 1);
    }

    public void showCenterCircleAnimaView() {
        SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();

        if (screen_info == null) {
            Log.w(TAG, "showCenterCircleAnimaView(): screen info NOT ready");
        } else {
            int x = 0;
            int y = 0;
            // Example: on a 1920x1080 screen with a 150x150 view, x = 960 - 75 = 885 and y = 540 -
            // 75 = 465.
            y = screen_info.ScreenHeight / 2 - mCirleAnimView.getHeight() / 2;
            x = screen_info.ScreenWidth / 2 - mCirleAnimView.getWidth() / 2;
            Log.d(TAG,
                    "hbx:set postion:x= " + x + " y= " + y + "getHeight()/2= "
                            + mCirleAnimView.getHeight() + " getWidth() / 2="
                            + mCirleAnimView.getWidth() / 2);
            // 将菊花放在屏幕中央
            showCircleAnimView(x, y, true, 1);
            if (mCirleAnimView.getHeight() == 0) {
                // view not measured yet, retry once it has a size
                mCirleAnimViewpv.setVisibility(View.INVISIBLE);
                // Each run of the retry calls this method again, so it keeps re-posting every 100
                // ms until the height is non-zero or a show or hide cancels it.
                mMainThreadHandler.postDelayed(mFixCircleCenterPostion, 100);
            }
        }
    }

    private Runnable mFixCircleCenterPostion = new Runnable() {
        @Override
        public void run() {
            mCirleAnimViewpv.setVisibility(View.VISIBLE);
            showCenterCircleAnimaView();
        }
    };

    public void showCircleAnimView(int x, int y, boolean showCenter, int showtype) {
        // Cancels any pending centering retry; showCenterCircleAnimaView posts a new one
        // afterwards if the view is still unmeasured.
        mMainThreadHandler.removeCallbacks(mFixCircleCenterPostion);
        Log.i(TAG, "qtn: showCircleAnimView x=" + x + " y=" + y);
        if (showCenter) {
            setViewPosition(mCirleAnimViewpv, x, y);
        }
        // Margins are updated before this check, so an already visible spinner can still be
        // re-centered, while sizing and animation start happen only once per show.
        if (mIsCircleAnimationVisible) {
            return;
        }
        SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();

        if (!screen_info.isReady) {
            Log.w(TAG, "showCircleAnimView(): screen info NOT ready");
        } else {
            float display_scale = screen_info.ScreenWidth / screen_info.DpiScale;
            int loading_circle_size = 150;
            if (display_scale >= 1280) {
            } else {
            }
            ViewGroup.LayoutParams params = mCirleAnimViewpv.getLayoutParams();
            // Size scales from a 1280-pixel-wide reference; a 1920-pixel screen gives
            // 1920*150/1280 = 225 pixels square, with integer division truncating.
            params.width = screen_info.ScreenWidth * loading_circle_size / 1280;
            params.height = params.width;
            mCirleAnimViewpv.setLayoutParams(params);

            // 设置字号大小
            int text_percent_in_circle_size = 24;// 原字号大小
            float textscale = screen_info.SpScale;
            // Adding 0.5 before the int cast rounds to nearest; for example, width 1920 and
            // SpScale 1.5 give 1920*24/1280 = 36, then 36/1.5 = 24, and 24.5 becomes 24.
            int textsize = (int) (screen_info.ScreenWidth * text_percent_in_circle_size / 1280f / textscale + 0.5f);
            mTvspeed.setTextSize(textsize);

            ImageResourceManager.getInstance().loadAnimationImage(mCirleAnimView,
                    R.drawable.new_tab_loading_anim, true);

            // Assumes the loaded frame's first child is an ImageView whose drawable is an
            // AnimationDrawable.
            ImageView anim_view = (ImageView) mCirleAnimView.getChildAt(0);
            AnimationDrawable loadingAnimDrawable = (AnimationDrawable) anim_view
                    .getDrawable();
            loadingAnimDrawable.start();
            mCirleAnimViewpv.setVisibility(View.VISIBLE);

            mIsCircleAnimationVisible = true;
        }
    }

    public void hideCircleAnimView() {
        Log.i(TAG, "qtn:hideCircleAnimView");
        // While buffering, nothing changes: the visible flag, the animation and any pending retry
        // all stay as they are.
        if (mIsVideoBuffering) {
            return;
        }
        mMainThreadHandler.removeCallbacks(mFixCircleCenterPostion);
        mIsCircleAnimationVisible = false;
        // Unloads the animation and clears the speed text; the container's visibility is not
        // changed here.
        ImageResourceManager.getInstance().unloadAnimationImage(mCirleAnimView);
        setTextForCircleAnim("");

        BrowserNavigationDelegate browserUrlDelegate = (BrowserNavigationDelegate) mTvMainActivity
                .getModule("BrowserHelper", "BrowserNavigationDelegate");
        // When the current URL contains that substring, focus is moved back into the page's iframe
        // through SystemJsDelegate.
        if (browserUrlDelegate.getCurrentUrl().contains("moretv")) {
            SystemJsDelegate sysDelegate = (SystemJsDelegate) mTvMainActivity
                    .getModule("UtilsHelper", "SystemJsDelegate");
            sysDelegate.requestFocusOnIframe();
        }
    }

    public void setVideoBufferingCircleStatus(boolean isVideoBuffering) {
        mIsVideoBuffering = isVideoBuffering;
    }

    public boolean isVisible() {
        return mIsCircleAnimationVisible;
    }

    private void setTextForCircleAnim(String text) {
        Log.d(TAG, "hbx:kb/m/s=" + text);
        mTvspeed.setText(text);
    }

    private void setViewPosition(ViewGroup view, int x, int y) {
        ViewGroup.MarginLayoutParams viewlp = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        // Position is set through top and left margins, so the container's layout params must be
        // MarginLayoutParams.
        viewlp.setMargins(x, y, 0, 0);
        view.setLayoutParams(viewlp);
    }
}
