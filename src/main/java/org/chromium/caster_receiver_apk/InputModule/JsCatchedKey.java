/*
 * Forwards keys that the active page tab has registered into the web page, and lets the page hand
 * a key back to native dispatch. addJsCatchedKeyCode and clearAllJsCatchedKeyCode edit the active
 * tab's list. onKeyEvent matches each incoming key against that list and, if the content view has
 * focus, calls oncatchedkeyevent in one of two iframes. onJsPassthroughCatchedKeyCode re-enters
 * KeyboardDispatcher past this check, so a key handed back is not caught a second time.
 */
package org.chromium.caster_receiver_apk.InputModule;

import android.view.KeyEvent;

import java.util.List;

import org.chromium.caster_receiver_apk.SubModule.PageTab;
import org.chromium.caster_receiver_apk.SubModule.PageTabsManager;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.TvMainActivity;

public class JsCatchedKey implements KeyboardDispatcher.KeyProcessor {
    private static final String TAG = "JsCatchedKey";

    private TvMainActivity mActivity;
    private KeyboardDispatcher mKeyboardDispatcher;

    public JsCatchedKey(TvMainActivity activity, KeyboardDispatcher dispatcher) {
        mActivity = activity;
        mKeyboardDispatcher = dispatcher;
    }

    @Override
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        PageTabsManager page_tab_manager = QuickGetter.getPageTabsManager(mActivity);
        if (page_tab_manager == null) return false;

        List<Integer> javascript_catched_keys_list = page_tab_manager.getActiveTabCatchedKeyList();
        if (javascript_catched_keys_list == null) return false;

        for (int i = 0; i < javascript_catched_keys_list.size(); i++) {
            // The content-view checks sit inside the loop, so an empty list returns false without
            // them. A missing or unfocused content view makes the whole call return false, even
            // for a registered key.
            if (QuickGetter.getContentViewProxy(mActivity) == null) return false;

            if (QuickGetter.getContentViewProxy(mActivity).getContentView() == null) return false;

            if (!QuickGetter.getContentViewProxy(mActivity).getContentView().isFocused()) return false;

            int catched_keycode = event.getKeyCode();
            // The Integer entry is unboxed before comparing, so codes compare by value rather than
            // by reference.
            if (javascript_catched_keys_list.get(i) == catched_keycode) {
                // The target iframe depends on whether live TV is active. The call carries the key
                // code and action, e.g. "oncatchedkeyevent(23,0)" for a DPAD_CENTER key-down.
                if (!QuickGetter.getSystemJsDelegate(mActivity).isLivetvActivate()) {
                    QuickGetter.getContentViewProxy(mActivity).evaluateJavaScript(
                            "iframe_page_cast_.contentWindow.oncatchedkeyevent("
                                    + catched_keycode + "," + event.getAction() + ")");
                } else {
                    QuickGetter.getContentViewProxy(mActivity).evaluateJavaScript(
                            "iframe_livetv_.contentWindow.oncatchedkeyevent("
                                    + catched_keycode + "," + event.getAction() + ")");
                }
                return true;
            }
        }
        return false;
    }

    public void onJsPassthroughCatchedKeyCode(KeyEvent event) {
        // A fresh result object is passed and then dropped, so any not-consumed signal from the
        // rest of the chain is lost for keys returned by the page.
        mKeyboardDispatcher.dispatchKeyEventAfterJsCatched(event,
                new KeyboardDispatcher.InputProcessResult());
    }

    public void addJsCatchedKeyCode(int key_code) {
        PageTabsManager page_tab_manager = QuickGetter.getPageTabsManager(mActivity);
        // Does nothing when there is no tab manager or no active tab, so a key registered then is
        // not kept.
        if (page_tab_manager == null) return;

        PageTab active_page_tab = page_tab_manager.getActivePageTab();
        if (active_page_tab == null) return;

        active_page_tab.addJsCatchedKeyCode(key_code);
    }

    public void clearAllJsCatchedKeyCode() {
        PageTabsManager page_tab_manager = QuickGetter.getPageTabsManager(mActivity);
        if (page_tab_manager == null) return;

        PageTab active_page_tab = page_tab_manager.getActivePageTab();
        if (active_page_tab == null) return;

        active_page_tab.clearAllJsCatchedKeyCode();
    }
}
