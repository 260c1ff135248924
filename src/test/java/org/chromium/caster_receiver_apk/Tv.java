package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.chromium.caster_receiver_apk.SubModule.SystemJsDelegate;
import org.chromium.caster_receiver_apk.SubModule.TabSwitchingCover2;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.Page;
import org.robolectric.Robolectric;

/** Test helper: the TV browser as FadeInActivity starts it, with its home page loaded. */
public final class Tv {
    public final TvMainActivity activity;

    private Tv(TvMainActivity activity) {
        this.activity = activity;
    }

    public static Tv start() throws InterruptedException {
        Intent intent = new Intent("cn.seldanix.basketball_game").setPackage("cn.seldanix.basketball_game");
        Tv tv = new Tv(Robolectric.buildActivity(TvMainActivity.class, intent).setup().get());
        waitFor("the home tab", () -> tv.activeTab().equals("home"));
        tv.pageLoaded("home");
        return tv;
    }

    public String activeTab() {
        return activity.getActiveShell() == null ? "" : activity.getActiveShell().getTabName();
    }

    /** The page's DOM of this tab is ready: the covers go and the keys come back. */
    public void pageLoaded(String tab) throws InterruptedException {
        SystemJsDelegate delegate = js("jSystemJsDelegate");
        delegate.mainFrameDOMContentLoaded(tab);
        TabSwitchingCover2 cover = (TabSwitchingCover2) activity.getModule("UiHelper", "TabSwitchingCover2");
        waitFor("the covers over " + tab, () -> !cover.isRunning()
                && !activity.findViewById(cn.seldanix.basketball_game.R.id.tab_quick_switch_cover).isShown());
    }

    public <T> T js(String name) {
        return Page.js((ContentViewProxy) activity.getModule("BrowserHelper", "ContentViewProxy"), name);
    }

    /** Runs what the page's calls posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
