package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.seldanix.basketball_game.R;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The browser's menu, toggled by the remote's MENU key: back, forward and home. This TV browser
 * has no address bar.
 */
public class MenuLayoutView extends LinearLayout {

    private final TvMainActivity mActivity;
    private final Button mBackButton;
    private final Button mForwardButton;

    public MenuLayoutView(TvMainActivity activity) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(0xCC000000);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        mBackButton = addButton("后退", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button closes the menu before navigating.
                troggleMenu();
                QuickGetter.getBrowserNavigationDelegate(mActivity).navGoBack();
            }
        });
        mForwardButton = addButton("前进", new OnClickListener() {
            @Override
            public void onClick(View v) {
                troggleMenu();
                QuickGetter.getBrowserNavigationDelegate(mActivity).navGoForward();
            }
        });
        addButton("首页", new OnClickListener() {
            @Override
            public void onClick(View v) {
                troggleMenu();
                QuickGetter.getBrowserNavigationDelegate(mActivity).navBackToHomePage();
            }
        });
        // Starts hidden, placed along the bottom of the main screen.
        setVisibility(GONE);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Button addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.bg_720p_selector);
        button.setOnClickListener(listener);
        LayoutParams lp = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
        lp.setMargins(16, 0, 16, 0);
        addView(button, lp);
        return button;
    }

    public void troggleMenu() {
        if (isMenuVisible()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Brought in front of the other views of the main screen.
            bringToFront();
            (mBackButton.isEnabled() ? mBackButton : getChildAt(2)).requestFocus();
        }
    }

    public boolean isMenuVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * There is no address bar, so this is always false and hiding it does nothing.
     */
    public boolean isAddressBarVisible() {
        return false;
    }

    public void hideAddressBar() {
    }

    /**
     * Enabled only where the browser can go back or forward.
     */
    public void updateBackForwardImageResource(boolean can_go_back, boolean can_go_forward) {
        mBackButton.setEnabled(can_go_back);
        mForwardButton.setEnabled(can_go_forward);
    }
}
