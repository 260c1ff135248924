package org.chromium.caster_receiver_apk.SubModule;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.seldanix.basketball_game.R;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The startup screen, shown until the home page says it has loaded.
 */
public class StartupScreenControl {

    private final ImageView mStartupScreen;

    public StartupScreenControl(TvMainActivity activity) {
        mStartupScreen = new ImageView(activity);
        mStartupScreen.setScaleType(ImageView.ScaleType.FIT_XY);
        mStartupScreen.setImageResource(R.drawable.welcome);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(mStartupScreen, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void startupMainpageLoadDone() {
        mStartupScreen.setVisibility(View.GONE);
    }
}
