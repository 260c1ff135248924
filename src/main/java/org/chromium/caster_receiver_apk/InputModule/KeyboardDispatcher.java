/*
 * Routes each key event through a fixed chain of handlers and stops at the first one that consumes
 * it. The chain runs repeat filtering, payment, native web loader, tab-switching cover, keyboard
 * lock, full-screen video and remote IME. It then tries script-caught keys, the MoreTv,
 * menu-layout and casting-UI processors, and the mouse mover. Browser Back navigation or an exit
 * dialog comes last. dispatchKeyEvent runs the front of the chain and
 * dispatchKeyEventAfterJsCatched the rest; JsCatchedKey also calls the latter to resume after the
 * page hands a key back. Injected keys run on a dedicated background thread.
 */
package org.chromium.caster_receiver_apk.InputModule;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import cn.seldanix.basketball_game.R;
import cn.seldanix.customDialog.CustomDialog;

import com.seldanix.service_client.ImeReceiverPin;

import org.chromium.caster_receiver_apk.SubModule.BrowserNavigationDelegate;
import org.chromium.caster_receiver_apk.SubModule.FullScreenVideo;
import org.chromium.caster_receiver_apk.SubModule.NativeAppWebLoader;
import org.chromium.caster_receiver_apk.SubModule.NativeImeVisibleSensor;
import org.chromium.caster_receiver_apk.SubModule.NetworkStatusUi;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.SubModule.RemoteGuestureReceiver;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;

public class KeyboardDispatcher extends TvMainActivity.ModulesHelper {
    private static final String TAG = "KeyboardDispatcher";

    private TvMainActivity mActivity;

    /**
     * -1 means no key-down has been seen yet, so any key-up arriving before the first key-down is
     * rejected by isKeyActionMatched.
     */
    private int mLastKeyDownCode = -1;
    /**
     * 0 means no Enter or center press is being timed by the repeat filter.
     */
    private long mLastKeyDownTime = 0;
    /**
     * While set, keys that get past the tab-switching cover are reported through output_result as
     * not consumed.
     */
    private boolean mKeyboardLocked = false;
    private Instrumentation mInstrumentation;
    private JsCatchedKey mJsCatchedKey;
    private KeyboardMouseMover mKeyboardMouseMover = null;
    private MoreTvKeyDispatcher mMoreTvKeyDispatcher = null;
    private MenuLayoutKeyDispatcher mMenuLayoutKeyDispatcher = null;
    private HandlerThread mInstrumentationThread = null;
    private Handler mInstrumentationHandler = null;
    private Dialog dialog_exit = null;
    private boolean mInMouseMode = false;

    public KeyboardDispatcher(TvMainActivity activity) {
        super(activity);

        mActivity = activity;

        mKeyboardMouseMover = new KeyboardMouseMover(activity);

        mMoreTvKeyDispatcher = new MoreTvKeyDispatcher(activity, this);

        mMenuLayoutKeyDispatcher = new MenuLayoutKeyDispatcher(activity);

        // Instrumentation.sendKeySync cannot run on the main thread, so injected keys go to their
        // own looper thread.
        mInstrumentationThread = new HandlerThread("Instrumentation_working");
        mInstrumentationThread.start();
        mInstrumentationHandler = new Handler(mInstrumentationThread.getLooper());
        mInstrumentation = new Instrumentation();
    }

    /**
     * Contract for the chained processors: returning true means the key is consumed, and no later
     * processor sees it.
     */
    public interface KeyProcessor {
        boolean onKeyEvent(int key_code, int key_action, KeyEvent event);
    }

    /**
     * Starts as true and is set false only when a key should go on to default handling. This is
     * separate from the boolean that dispatchKeyEvent returns.
     */
    public static class InputProcessResult {
        public boolean input_cosumed_ = true;
    }

    public boolean dispatchKeyEvent(KeyEvent event, InputProcessResult output_result) {
        // A key-up whose matching key-down was not the last one seen is left unconsumed. For
        // example, DOWN 23 followed by UP 66 sets input_cosumed_ to false.
        if (!isKeyActionMatched(event)) {
            output_result.input_cosumed_ = false;
        } else if (isKeyDownDither(event)) {
            // Dropped repeats return true with input_cosumed_ still true, so they are swallowed.
            return true;
        } else if (QuickGetter.getPaymentHelper(mActivity) != null
                && QuickGetter.getPaymentHelper(mActivity).processBackKey(event)) {
            return true;
        } else if (keyCosumedByNativeWebLoader(event)) {
            return true;
        } else if (QuickGetter.getTabSwitchingCover2(mActivity) != null
                && QuickGetter.getTabSwitchingCover2(mActivity).processBackKey(event)) {
            return true;
        } else if (mKeyboardLocked) {
            output_result.input_cosumed_ = false;
        } else if (FullScreenVideo.getActiveInstance() != null) {
            if (!FullScreenVideo.getActiveInstance().onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
                output_result.input_cosumed_ = false;
            }
        } else if (keyCosumedByClosingRemoteIme(event)) {
            return true;
        } else if (getJsCatchedKey().onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
            return true;
        } else {
            // Only this branch returns a computed value. The other branches return true and signal
            // through output_result.
            return dispatchKeyEventAfterJsCatched(event, output_result);
        }
        return true;
    }

    public boolean dispatchKeyEventAfterJsCatched(KeyEvent event, InputProcessResult output_result) {
        if (mMoreTvKeyDispatcher.onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
            return true;
        } else if (mMenuLayoutKeyDispatcher.onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
            return true;
        } else if (QuickGetter.getCastingUiKeyDispatcher(mActivity)
                .onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
            return true;
        }

        ContentViewProxy content_view_proxy = QuickGetter.getContentViewProxy(mActivity);

        // The mouse mover is used only while mouse mode is on and the content view has focus, or
        // when no content view exists yet.
        if (mInMouseMode &&
                (content_view_proxy == null ||
                        mActivity.getWindow().getDecorView().findFocus() == content_view_proxy.getContentView())) {
            if (mKeyboardMouseMover.onKeyEvent(event.getKeyCode(), event.getAction(), event)) {
                return true;
            }
        } else {
            // Every key that reaches this point without the mouse mover sends a MOUSE_OFF message
            // stamped with the current time in ms. This includes keys in mouse mode when focus is
            // elsewhere.
            RemoteGuestureReceiver remote_guesture_receiver =
                    (RemoteGuestureReceiver) mActivity.getModule("CastLinkerHelper", "RemoteGuestureReceiver");
            remote_guesture_receiver.deliverRemoteControlInfo("{\"type\":\"MOUSE_OFF\",\"timeMs\":" + System.currentTimeMillis() + "}");
        }

        // Keys the mouse mover declines also fall through to Back handling here.
        return keyCosumedByBrowserNavigation(event);
    }

    public void lockKeyboard(boolean lock) {
        mKeyboardLocked = lock;
    }

    public void setMouseMode(boolean is_mouse_mode_on) {
        Log.d(TAG, "setMouseMode(): is_mouse_mode_on=" + is_mouse_mode_on);
        mInMouseMode = is_mouse_mode_on;
    }

    public void simulateBackKey() {
        // Both events are queued in order on the single instrumentation thread, so the key-down is
        // always sent before the key-up.
        KeyEvent key_event_back_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        simulateKeyEvent(key_event_back_down);
        KeyEvent key_event_back_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        simulateKeyEvent(key_event_back_up);
    }

    public void simulateKeyEvent(final KeyEvent event) {
        mInstrumentationHandler.post(new Runnable() {
            @Override
            public void run() {
                // The pause check runs when the task executes, not when it is posted, so keys
                // queued before a pause are dropped.
                if (!mActivity.isActivityPaused()) {
                    mInstrumentation.sendKeySync(event);
                }
            }
        });
    }

    /**
     * Records every key-down code. A key-up is accepted only if it matches the latest key-down,
     * and any other action passes.
     */
    private boolean isKeyActionMatched(KeyEvent event) {
        int key_code = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mLastKeyDownCode = key_code;
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            return key_code == mLastKeyDownCode;
        }

        return true;
    }

    private boolean isKeyDownDither(KeyEvent event) {
        int key_code = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (key_code == KeyEvent.KEYCODE_DPAD_CENTER
                    || key_code == KeyEvent.KEYCODE_ENTER) {
                // isKeyActionMatched has already stored this key-down's code, so the result hinges
                // on mLastKeyDownTime. A key-down of any other key, or any key-up, resets that
                // time to 0. For example, Enter downs at 1000 ms and 1300 ms with no key-up
                // between them drop the second.
                if (mLastKeyDownCode == key_code
                        && mLastKeyDownTime != 0
                        && System.currentTimeMillis() - mLastKeyDownTime < 500) {
                    return true;
                }

                // The timestamp is set only on the first press and not refreshed by later accepted
                // presses, so the 500 ms window counts from that first press until a reset.
                if (mLastKeyDownTime == 0) {
                    mLastKeyDownTime = System.currentTimeMillis();
                }
            } else {
                mLastKeyDownTime = 0;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            mLastKeyDownTime = 0;
        }

        return false;
    }

    private boolean keyCosumedByNativeWebLoader(KeyEvent event) {
        boolean key_cosumed = false;

        NativeAppWebLoader native_web_loader;
        native_web_loader = (NativeAppWebLoader)
                mActivity.getModule("UiHelper", "NativeAppWebLoader");
        if (native_web_loader != null) {
            key_cosumed = native_web_loader.processKey(event);
        }

        return key_cosumed;
    }

    /**
     * On Back key-up, goes back in history when the network is OK and history exists; otherwise it
     * shows the exit confirmation dialog.
     */
    private boolean keyCosumedByBrowserNavigation(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            BrowserNavigationDelegate navigation_delegate = (BrowserNavigationDelegate)
                    mActivity.getModule("BrowserHelper", "BrowserNavigationDelegate");
            NetworkStatusUi network_ui = (NetworkStatusUi) mActivity.getModule("UiHelper", "NetworkStatusUi");

            if (network_ui.isNetworkOK() && navigation_delegate.navCanGoBack()) {
                navigation_delegate.navGoBack();
            } else {
                DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.prepareToExit();
                    }
                };

                DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // 先关闭旧对话框，避免每次按back都叠加一个新对话框
                if (dialog_exit != null) {
                    dialog_exit.dismiss();
                }

                PackageManager pm = mActivity.getPackageManager();
                // If the label lookup fails, the name stays empty and the message is shown without
                // it.
                String app_name = "";
                try {
                    app_name = pm.getApplicationLabel(pm.getApplicationInfo(mActivity.getPackageName(), 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (app_name == null) app_name = "";

                dialog_exit = CustomDialog.CreateDialog(mActivity, null,
                        mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_MESSAGE) + app_name + "?",
                        mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_POSITIVE_BUTTON),
                        mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_NEGATIVE_BUTTON),
                        pos_listener, neg_listener);

                dialog_exit.show();
                // Focus starts on the negative button, so pressing confirm right away dismisses
                // the dialog instead of exiting.
                Button negative = ((CustomDialog) dialog_exit).getButton(DialogInterface.BUTTON_NEGATIVE);
                negative.requestFocus();
            }

            // A Back key-up is always consumed here, whichever branch ran.
            return true;
        }
        return false;
    }

    private boolean keyCosumedByClosingRemoteIme(KeyEvent event) {
        ImeReceiverPin ime_pin = ImeReceiverPin.getInstance(mActivity);
        // While the remote IME is working, both the down and the up of Back are swallowed, and
        // only the up stops the IME.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && ime_pin != null
                && ime_pin.isRemoteImeWorking()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ime_pin.stopRemoteIme();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && (System.currentTimeMillis() - ((NativeImeVisibleSensor) mActivity.
                getModule("BaseHelper", "NativeImeVisibleSensor")).getHidingTimeStamp() < 800)) {
            return true;
        }
        return false;
    }

    /**
     * 懒加载。
     */
    private JsCatchedKey getJsCatchedKey() {
        // A null lookup result is not cached, so the lookup repeats on each call until the module
        // exists.
        if (mJsCatchedKey == null) {
            mJsCatchedKey = (JsCatchedKey) mActivity.getModule("InputHelper", "JsCatchedKey");
        }
        return mJsCatchedKey;
    }
}
