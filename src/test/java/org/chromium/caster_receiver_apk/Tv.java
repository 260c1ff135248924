package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.seldanix.basketball_game.TestUtil;

import java.io.File;

import org.chromium.caster_receiver_apk.SubModule.TabSwitchingCover2;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.Page;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;

/** Test helper: the TV browser as FadeInActivity starts it, with its home page loaded. */
public final class Tv {
    public final TvMainActivity activity;
    public Scriptable homeFrame;

    private Tv(TvMainActivity activity) {
        this.activity = activity;
    }

    public static Tv start() throws Exception {
        TestUtil.deleteTree(new File("/data/data/cn.seldanix.basketball_game/asset_res")); // unpacked anew
        // The app's own action and package.
        Intent intent = new Intent("cn.seldanix.basketball_game").setPackage("cn.seldanix.basketball_game");
        Tv tv = new Tv(Robolectric.buildActivity(TvMainActivity.class, intent).setup().get());
        // The home tab must be active before its page can be loaded.
        waitFor("the home tab", () -> tv.activeTab().equals("home"));
        tv.homeFrame = tv.pageLoaded("home");
        return tv;
    }

    public String activeTab() {
        // Gives an empty string before any shell is active, so callers can compare without a null
        // check.
        return activity.getActiveShell() == null ? "" : activity.getActiveShell().getTabName();
    }

    /** The tab's frame loads (its my_app.js runs): the covers go and the keys come back. Returns the frame. */
    public Scriptable pageLoaded(String tab) throws Exception {
        // Here the tab's content view is a TextView holding the page address, which Page.load then
        // runs.
        TextView page = (TextView) activity.getShellManager().getShell(tab).getContentView(); // shows its address
        Scriptable frame = Page.load((ContentViewProxy) activity.getModule("BrowserHelper", "ContentViewProxy"),
                page.getText().toString());
        // Runs what the page load posted before the covers are checked.
        idle();
        TabSwitchingCover2 cover = (TabSwitchingCover2) activity.getModule("UiHelper", "TabSwitchingCover2");
        // Both the switching cover and the quick-switch cover must be gone before keys reach the
        // page.
        waitFor("the covers over " + tab, () -> !cover.isRunning()
                && !activity.findViewById(cn.seldanix.basketball_game.R.id.tab_quick_switch_cover).isShown());
        return frame;
    }

    public <T> T js(String name) {
        return Page.js((ContentViewProxy) activity.getModule("BrowserHelper", "ContentViewProxy"), name);
    }

    /** Runs what the page's calls posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void key(int code) {
        // A full press: down, then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
