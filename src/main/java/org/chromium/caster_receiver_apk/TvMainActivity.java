package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.SystemInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.caster_receiver_apk.InputModule.KeyboardDispatcher;
import org.chromium.caster_receiver_apk.InputModule.TouchDispatcher;
import org.chromium.caster_receiver_apk.SubModule.AdotHelper;
import org.chromium.caster_receiver_apk.SubModule.HttpServerHelper;
import org.chromium.caster_receiver_apk.SubModule.PaymentHelper;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;

/**
 * The TV browser: it hosts the pages (the shell manager) and the helpers that build the modules
 * around them, and routes the remote's keys and the touches.
 */
public class TvMainActivity extends Activity {
    private static final String TAG = "TvMainActivity";

    /**
     * A group of modules, looked up by name; its modules are built in its constructor, when the
     * browser starts and when it is ready.
     */
    public static class ModulesHelper {
        protected TvMainActivity tv_main_activity_;
        /**
         * Putting a module under a name already used replaces the earlier module.
         */
        private final Map<String, Object> mModules = new HashMap<String, Object>();

        public ModulesHelper(TvMainActivity main_activity) {
            tv_main_activity_ = main_activity;
        }

        public void putModule(String name, Object module) {
            mModules.put(name, module);
        }

        // registered under its class
        public void putModule(Object module) {
            // The key is the fully qualified class name, which getModule(helper, Class) and
            // quickGet look up. A module put under a short name like "AdotHelper" is not found
            // that way.
            mModules.put(module.getClass().getName(), module);
        }

        public Object getModule(String name) {
            return mModules.get(name);
        }

        public void onBrowserStarting() {
        }

        public void onBrowserReady() {
        }
    }

    /**
     * Keyed by each helper's simple class name, the helper_name callers pass (e.g. "UiHelper"). It
     * is a linked map, so helpers are started, readied and searched by quickGet in the order
     * onCreate adds them.
     */
    private final Map<String, ModulesHelper> mHelpers = new LinkedHashMap<String, ModulesHelper>();
    private ShellManager mShellManager;
    private boolean mAssetsReady = false;
    private boolean mBrowserReady = false;
    private boolean mActivityReady = false;
    /**
     * The activity counts as paused until the first onResume.
     */
    private boolean mActivityPaused = true;

    // the page assets are in place: the home page can open
    Runnable mStartGameCallback = new Runnable() {
        @Override
        public void run() {
            // The flag is set before the call, because openHomePage needs the assets, the browser
            // and a not yet opened page.
            mAssetsReady = true;
            openHomePage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_main);
        mShellManager = (ShellManager) findViewById(R.id.shell_manager);
        SystemInfo.measureScreen(this, (FrameLayout) findViewById(R.id.main_screen));

        addHelper(new BaseHelper(this));
        addHelper(new BrowserHelper(this));
        addHelper(new UtilsHelper(this));
        addHelper(new CastLinkerHelper(this));
        addHelper(new UiHelper(this));
        addHelper(new InputHelper(this));
        addHelper(new ThirdPartyHelper(this));

        // Every helper builds its modules before any helper's onBrowserReady runs. So a ready step
        // may look up modules of helpers added after it.
        for (ModulesHelper helper : mHelpers.values()) {
            helper.onBrowserStarting();
        }
        for (ModulesHelper helper : mHelpers.values()) {
            helper.onBrowserReady();
        }
        // The assets may already be in place or arrive later through mStartGameCallback. Whichever
        // of the two sets its flag last opens the home page.
        mBrowserReady = true;
        openHomePage();
    }

    private void addHelper(ModulesHelper helper) {
        mHelpers.put(helper.getClass().getSimpleName(), helper);
    }

    private void openHomePage() {
        // mActivityReady makes this run once: later calls never navigate home again.
        if (mAssetsReady && mBrowserReady && !mActivityReady) {
            mActivityReady = true;
            QuickGetter.getBrowserNavigationDelegate(this).navBackToHomePage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AdotHelper status receiver is registered right after this and unregistered in
        // onPause, so the pair stays balanced.
        mActivityPaused = false;
        ((AdotHelper) getModule("ThirdPartyHelper", "AdotHelper")).registerStatusReceiver();
    }

    @Override
    protected void onPause() {
        // The flag and the unregistering happen before super.onPause.
        mActivityPaused = true;
        ((AdotHelper) getModule("ThirdPartyHelper", "AdotHelper")).unregisterStatusReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((PaymentHelper) getModule("UtilsHelper", "PaymentHelper")).unregisterStatusReceiver();
        ((HttpServerHelper) getModule("UtilsHelper", "HttpServerHelper")).stopHttpServer();
        // The modules are released before super.onDestroy.
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        KeyboardDispatcher keyboard_dispatcher = (KeyboardDispatcher) getModule("InputHelper", "KeyboardDispatcher");
        KeyboardDispatcher.InputProcessResult result = new KeyboardDispatcher.InputProcessResult();
        // A dispatcher that returns true has decided the event. Its answer is
        // result.input_cosumed_, and if that is false the framework does not get the event either.
        if (keyboard_dispatcher != null && keyboard_dispatcher.dispatchKeyEvent(event, result)) {
            return result.input_cosumed_;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchDispatcher touch_dispatcher = (TouchDispatcher) getModule("InputHelper", "TouchDispatcher");
        // The framework sees the touch only if the dispatcher is missing or returns false.
        return (touch_dispatcher != null && touch_dispatcher.dispatchTouchEvent(event)) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        TouchDispatcher touch_dispatcher = (TouchDispatcher) getModule("InputHelper", "TouchDispatcher");
        return (touch_dispatcher != null && touch_dispatcher.dispatchGenericMotionEvent(event))
                || super.dispatchGenericMotionEvent(event);
    }

    public ModulesHelper getHelper(String name) {
        return mHelpers.get(name);
    }

    public Object getModule(String helper_name, String module_name) {
        ModulesHelper helper = mHelpers.get(helper_name);
        // Null for an unknown helper or an unknown module.
        return helper == null ? null : helper.getModule(module_name);
    }

    public <T> T getModule(String helper_name, Class<T> module_class) {
        // Class.cast lets null through, so a missing module gives null. A module of another class
        // under that name throws ClassCastException.
        return module_class.cast(getModule(helper_name, module_class.getName()));
    }

    // the module of this class, whichever helper holds it
    public <T> T quickGet(Class<T> module_class) {
        // If two helpers hold the same class, the one added first wins.
        for (ModulesHelper helper : mHelpers.values()) {
            Object module = helper.getModule(module_class.getName());
            if (module != null) {
                return module_class.cast(module);
            }
        }
        return null;
    }

    public boolean hasModule(String helper_name, String module_name) {
        return getModule(helper_name, module_name) != null;
    }

    public ShellManager getShellManager() {
        return mShellManager;
    }

    public Shell getActiveShell() {
        return mShellManager.getActiveShell();
    }

    public boolean isActivityReadyToUse() {
        return mActivityReady;
    }

    public boolean isActivityPaused() {
        return mActivityPaused;
    }

    public void prepareToExit() {
        Log.i(TAG, "prepareToExit()");
        finish();
    }

    // the link service closes the app: it leaves no trace in the recent tasks
    public void removeFromActivityStackWhenClose() {
        finishAndRemoveTask();
    }
}
