package org.chromium.caster_receiver_apk.SubModule;

import android.view.View;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * Where the phone's keyboard (the remote IME) shows that it is typing into a page.
 */
public class ImeView extends View {

    public ImeView(TvMainActivity activity) {
        super(activity);
        // A bar 6 px high across the top of the main screen, starting hidden.
        setBackgroundColor(0xFFF57C00);
        setVisibility(GONE);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(this,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6));
    }
}
