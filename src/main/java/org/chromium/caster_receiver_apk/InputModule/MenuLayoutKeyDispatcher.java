package org.chromium.caster_receiver_apk.InputModule;

import android.view.KeyEvent;

import org.chromium.caster_receiver_apk.SubModule.MenuLayoutView;
import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * @ingroup cast_services
 * @brief Manual UI menu key event manager
 * Toggles the menu and hides the address bar on BACK/MENU keys
 */
public class MenuLayoutKeyDispatcher implements KeyboardDispatcher.KeyProcessor {

    private TvMainActivity mTvMainActivity;

    private MenuLayoutView mMenuLayoutView = null;

    private static final String TAG = "MenuLayoutKeyDispatcher";

    /**
     * constructor
     * @param activity TvMainActivity
     */
    public MenuLayoutKeyDispatcher(TvMainActivity activity) {
        mTvMainActivity = activity;
    }

    /**
     * monitoring key event
     * @param key_code key code
     * @param key_action key action type: 0: down, 1: up, 2: multiple
     * @param event KeyEvent
     * @return true if processed
     */
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        boolean is_processed = false;
        // Acts only on key release, so DOWN events pass through to other processors.
        if (key_action == KeyEvent.ACTION_UP) {
            if (key_code == KeyEvent.KEYCODE_BACK) {
                // BACK closes the address bar first, then the menu; if neither is shown it is left
                // unprocessed for others.
                if (getMenuLayoutView().isAddressBarVisible()) {
                    getMenuLayoutView().hideAddressBar();
                    is_processed = true;
                } else if (getMenuLayoutView().isMenuVisible()) {
                    getMenuLayoutView().troggleMenu();
                    is_processed = true;
                }
            }
            else if (key_code == KeyEvent.KEYCODE_MENU) {
                // MENU always toggles and is always consumed on release.
                getMenuLayoutView().troggleMenu();
                is_processed = true;
            }
        }
        return is_processed;
    }

    private MenuLayoutView getMenuLayoutView() {
        if (mMenuLayoutView == null) {
            mMenuLayoutView = (MenuLayoutView) mTvMainActivity.getModule("UiHelper", "MenuLayoutView");
        }
        return mMenuLayoutView;
    }
}
