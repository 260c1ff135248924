/*
 * Handles BACK and MENU while a moretv page is active, either in its own iframe or inside the main
 * cast iframe. BACK up becomes a simulated ESC down/up pair through the keyboard dispatcher,
 * unless the helper reports a pending exit request; then the request is fulfilled, and the moretv
 * iframe is closed when it is the active one. MENU down and up are replayed into the page by
 * JavaScript that dispatches the iframe's prepared key event, and MENU up also moves focus back to
 * that iframe. Other keys, and every key when neither state is active, return false.
 */
package org.chromium.caster_receiver_apk.InputModule;

import android.view.KeyEvent;

import org.chromium.caster_receiver_apk.SubModule.MoreTvHelper;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.SubModule.SystemJsDelegate;
import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * @ingroup cast_services
 * @brief Handle key events while moretv is active
 * Handle key event
 */
public class MoreTvKeyDispatcher implements KeyboardDispatcher.KeyProcessor {

    private TvMainActivity mTvMainActivity;

    /**
     * Used only to inject the synthetic ESC events.
     */
    private KeyboardDispatcher mKeyboardDispatcher;

    private static final String TAG = "MoreTvKeyDispatcher";

    /**
     * constructor
     * @param activity TvMainActivity
     * @param keyboard_dispatcher dispatcher used to simulate key events
     */
    public MoreTvKeyDispatcher(TvMainActivity activity, KeyboardDispatcher keyboard_dispatcher) {
        mTvMainActivity = activity;
        mKeyboardDispatcher = keyboard_dispatcher;
    }

    /**
     * Handle key event
     * @param key_code key code
     * @param key_action key action type: 0: down, 1: up, 2: multiple
     * @param event KeyEvent
     * @return true if processed
     */
    public boolean onKeyEvent(int key_code, int key_action, KeyEvent event) {
        boolean is_processed = false;
        // Fetched on every event, so the active and exiting flags are read fresh each time.
        MoreTvHelper more_tv_helper = QuickGetter.getMoreTvHelper(mTvMainActivity);

        if (more_tv_helper.isMoretvActive() || more_tv_helper.isMoretvInMainIframeActive()) {
            if (key_code == KeyEvent.KEYCODE_BACK) {
                // Only the up is acted on; BACK down returns false.
                if (key_action == KeyEvent.ACTION_UP) {
                    //Send ESC to moretv, or exit it when an exit was already requested
                    if (more_tv_helper.isMoretvActive()) {
                        if(!more_tv_helper.isOnRequestExiting()){
                            // Both a down and an up are sent, so the page sees a full ESC press.
                            KeyEvent key_event_esc_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE);
                            mKeyboardDispatcher.simulateKeyEvent(key_event_esc_down);
                            KeyEvent key_event_esc_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE);
                            mKeyboardDispatcher.simulateKeyEvent(key_event_esc_up);
                            is_processed = true;
                        }
                        else{
                            // The iframe is closed before the exit request is marked fulfilled.
                            more_tv_helper.exitMoretvIframe();
                            more_tv_helper.fullFillExitingRequest();
                            is_processed = true;
                        }

                    }
                    //Send ESC to moretv when moretv in main page
                    else if (more_tv_helper.isMoretvInMainIframeActive()){
                        if(!more_tv_helper.isOnRequestExiting()){
                            KeyEvent key_event_esc_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE);
                            mKeyboardDispatcher.simulateKeyEvent(key_event_esc_down);
                            KeyEvent key_event_esc_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE);
                            mKeyboardDispatcher.simulateKeyEvent(key_event_esc_up);
                            is_processed = true;
                        }
                        else{
                            // Unlike the moretv branch, this path leaves is_processed false, so
                            // after the exit request is fulfilled the method returns false for
                            // BACK.
                            more_tv_helper.fullFillExitingRequest();
                        }
                    }
                    else{
                        more_tv_helper.fullFillExitingRequest();
                    }
                }
            } else if (key_code == KeyEvent.KEYCODE_MENU) {
                if (key_action == KeyEvent.ACTION_UP) {
                    //Dispatch MENU up to iframe
                    if (more_tv_helper.isMoretvActive()) {
                        // key_code is KEYCODE_MENU here; the script writes it into the iframe's
                        // prepared keyupEvt object and dispatches that object on the iframe body.
                        QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript(
                                "(function(){iframe_moretv_.contentWindow.keyupEvt.keyCode = " + key_code + ";iframe_moretv_.contentDocument.body.dispatchEvent(iframe_moretv_.contentWindow.keyupEvt);})()"
                        );
                       ((SystemJsDelegate) mTvMainActivity.getModule("UtilsHelper", "SystemJsDelegate")).requestFocusOnMoretvIframe();
                    }
                    //Dispatch MENU up to iframe when moretv in main page
                    else if (more_tv_helper.isMoretvInMainIframeActive()) {
                        QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript(
                            "(function(){iframe_page_cast_.contentWindow.keyupEvt.keyCode = " + key_code +";iframe_page_cast_.contentDocument.body.dispatchEvent(iframe_page_cast_.contentWindow.keyupEvt);})()"
                        );
                        ((SystemJsDelegate) mTvMainActivity.getModule("UtilsHelper", "SystemJsDelegate")).requestFocusOnIframe();
                    }
                }
                //Dispatch MENU down to iframe
                else {
                    // Any action other than up, including ACTION_MULTIPLE, is replayed as a key
                    // down.
                    if (more_tv_helper.isMoretvActive()) {
                        QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript(
                                "(function(){iframe_moretv_.contentWindow.keydownEvt.keyCode = " + key_code + ";iframe_moretv_.contentDocument.body.dispatchEvent(iframe_moretv_.contentWindow.keydownEvt);})()"
                        );
                    }
                    //Dispatch MENU down to iframe when moretv in main page
                    else if (more_tv_helper.isMoretvInMainIframeActive()) {
                        // Same as above, but aimed at the main cast iframe and with no focus
                        // change.
                        QuickGetter.getContentViewProxy(mTvMainActivity).evaluateJavaScript(
                            "(function(){iframe_page_cast_.contentWindow.keydownEvt.keyCode = " + key_code +";iframe_page_cast_.contentDocument.body.dispatchEvent(iframe_page_cast_.contentWindow.keydownEvt);})()"
                        );
                    }
                }
                // MENU is reported processed for every action whenever a moretv state is active,
                // even if neither branch dispatched anything.
                is_processed = true;
            }
        }
        return is_processed;
    }

}
