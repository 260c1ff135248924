package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The blue glow at the top of the screen while a page scrolls; 0 hides it.
 */
public class ScrollEffect {

    private final View mGlow;

    public ScrollEffect(TvMainActivity activity) {
        mGlow = new View(activity);
        mGlow.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xCC1E88E5, 0x001E88E5}));
        mGlow.setVisibility(View.GONE);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(mGlow,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 60, Gravity.TOP));
    }

    // strength 0..100
    public void handleGradientBlueEffect(int strength) {
        mGlow.setAlpha(Math.min(100, strength) / 100f);
        mGlow.setVisibility(strength > 0 ? View.VISIBLE : View.GONE);
    }
}
