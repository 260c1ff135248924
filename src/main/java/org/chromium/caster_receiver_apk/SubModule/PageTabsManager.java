/*
 * Keeps the receiver's browser tabs, where each tab is a shell from ShellManager whose extra data
 * is a PageTab holding its URL, settings and screenshot. Foreground launches and switches first
 * start a transition cover, and the real shell work happens in the cover's ready callback. While
 * that cover runs, mUnderLaunchingTab drops any further launch or switch. A close of the active
 * tab requested in that window is deferred to the callback through
 * mCloseActiveTabAfterLauchingCoverReady. Before a shell starts, the tab's JSON settings edit the
 * native render-process command line and set the keyboard dispatcher's mouse mode. Background
 * launches skip both the cover and the busy flag.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.chromium.base.CommandLine;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;
import org.json.JSONException;
import org.json.JSONObject;

// manage PageTabs class
public class PageTabsManager {
    private static String TAG = "PageTabsManager";
    private TvMainActivity mActivity;
    private ShellManager mShellManager;

    Handler   mMainThreadHandler = new Handler(Looper.getMainLooper());
    HashMap<String, PageTab> mPageTabList = new HashMap<>();

    private String mNativeOriginCommandLine; // for alter the render-process command lines
    private boolean mUnderLaunchingTab = false; // when not finished launching tab
    /**
     * Set by closeTab when the active tab is closed while a cover is running. The cover callback
     * then closes the active shell before it launches or switches, and each new launch or switch
     * resets this flag to false.
     */
    private boolean mCloseActiveTabAfterLauchingCoverReady = false;
    /**
     * One-shot callback, run after the next foreground launch reaches launchShell and then
     * cleared. Switches and background launches never run it.
     */
    private Runnable mNewTabLanchedCallback = null;

    public PageTabsManager(TvMainActivity main_activity, ShellManager shell_manager) {
        mActivity = main_activity;
        mShellManager = shell_manager;
    }
    // cmd comes from "launch-tab" from javascript
    public String launchTab(String target_url, String setting_json) {
        // Returns "existedTab" when a shell with the settings' tab name already shows the same
        // URL, and switches to it. Otherwise it builds a PageTab, starts a foreground launch and
        // returns "newTab". Without a tab_name setting the name is "default", so unnamed launches
        // to different URLs all use that one name.
        String tab_name, result;
        PageTab origin_page_tab=null;

        System.gc();
        
        tab_name = getTabName(setting_json);

        if (mShellManager.getShell(tab_name) != null) {
            origin_page_tab = (PageTab)(mShellManager.getShell(tab_name).getExData());
        }

        if (origin_page_tab != null && origin_page_tab.getUrl().equals(target_url)) {
            switchToTab(tab_name);
            result = "existedTab";
        } else {
            PageTab page_tab;
            page_tab = new PageTab(mActivity, target_url, tab_name, setting_json);
            launchNewTab(page_tab);
            result = "newTab";
        }

        return result;
    }

    // launch a new tab in the background shell
    public void launchBackgroundNewTab(String target_url, String setting_json) {
        String tab_name, system_js_location;
        PageTab page_tab;

        // Unlike launchTab, no cover is shown and mUnderLaunchingTab is neither checked nor set,
        // so a background launch can overlap a foreground one.
        tab_name = getTabName(setting_json);
        system_js_location = QuickGetter.getSystemJsDelegate(mActivity).getSystemJsLocation();

        // The command line is edited before the background shell is created, so that shell starts
        // from the edited flags.
        alterRenderProcessCommandLine(setting_json);

        page_tab = new PageTab(mActivity, target_url, tab_name, setting_json);

        mShellManager.launchBackgroundShell(tab_name, page_tab,
                system_js_location + "?tab_name=" + tab_name + "&target_url=" + target_url);
    }

    // switch to an existed tab
    public void switchToTab(String name) {
        Shell shell = mShellManager.getShell(name);

        if (shell == null) {
            Log.e(TAG, "switchToTab(): shell not found, name=" + name);
            return;
        }

        PageTab page_tab = (PageTab) shell.getExData();
        // A switch requested while a cover is already running is ignored without a log.
        if(!mUnderLaunchingTab) {
            mUnderLaunchingTab = true;
            // Resetting the flag keeps a close request left over from an earlier cover from
            // closing the tab being left now, because the callback never clears it.
            mCloseActiveTabAfterLauchingCoverReady = false;
            ((TabQuickSwitchCover2) (mActivity.getModule("UiHelper", "TabQuickSwitchCover2")))
                    .startCover(page_tab.getScreenShot(),
                new Runnable() {
                    @Override
                    public void run() {
                        mUnderLaunchingTab = false;

                        // At this point the active shell is still the tab being left, so a close
                        // requested during the cover removes that tab before the switch.
                        if (mCloseActiveTabAfterLauchingCoverReady) {
                            String origin_tab_name = mShellManager.getActiveShell().getTabName();
                            mShellManager.closeShell(origin_tab_name);
                        }

                        // The settings are read from the shell again at ready time. The mouse mode
                        // is applied before switchToShell, so the new tab shows in its own mode.
                        PageTab page_tab = (PageTab) shell.getExData();
                        String setting_json = page_tab.getSettings();
                        onTabSwitchingSetting(setting_json);
                        mShellManager.switchToShell(name);
                    }
                });
            // The screenshot has already been handed to the cover, so the tab drops its own
            // reference to it.
            page_tab.setScreenShot(null);
        }
    }

    public void closeTab(String name) {
        Shell active_shell;

        active_shell = mShellManager.getActiveShell();
        // Closing the active tab waits only while a cover is running, and the cover callback then
        // does the close before the new tab appears. Any other tab, or the active one when nothing
        // is launching, closes at once.
        if (active_shell != null && active_shell.getTabName().equals(name) && mUnderLaunchingTab) {
            mCloseActiveTabAfterLauchingCoverReady = true;
        } else {
            mShellManager.closeShell(name);
        }
    }

    public void isTabAlive(String name) {
        mShellManager.isShellAlive(name);
    }

    public String listTabsName() {
        return mShellManager.listShells();
    }

    public void updateActiveCurrentUrl(String current_url) {
        Shell  active_shell;
        PageTab page_tab;

        active_shell = mShellManager.getActiveShell();
        // With no active shell there is no tab to update, so the URL is dropped.
        if (active_shell == null)
            return;

        page_tab = (PageTab) active_shell.getExData();
        page_tab.setCurrentUrl(current_url);
    }

    public PageTab getActivePageTab() {
        PageTab page_tab;

        // Returns null both when no shell is active and when the active shell's extra data is not
        // a PageTab. getActiveTabCatchedKeyList relies on that null.
        if (mShellManager.getActiveShell() == null) {
            Log.i(TAG, "getActivePageTab(): not active shell");
            page_tab = null;
        } else if (mShellManager.getActiveShell().getExData() instanceof PageTab) {
            page_tab = (PageTab) mShellManager.getActiveShell().getExData();
        } else {
            Shell.ShellExData shell_ex_data;
            shell_ex_data = mShellManager.getActiveShell().getExData();
            page_tab = null;
            Log.i(TAG, "getActivePageTab(): shell ex data is NOT PageTab, that is " + shell_ex_data);
        }
        return page_tab;
    }

    public String getActiveTabName() {
        // Returns an empty string, not null, when no shell is active.
        return mShellManager.getActiveShell() == null? "" : mShellManager.getActiveShell().getTabName();
    }

    public List<Integer> getActiveTabCatchedKeyList() {
        PageTab pt = getActivePageTab();
        // Returns null, not an empty list, when there is no active PageTab.
        return pt != null? pt.getCatchedKeyList(): null;
    }

    public void evalJavascriptOfTab(String tab_name, String js_cmd) {
        ContentViewCore content_view_core;
        Shell named_shell = mShellManager.getShell(tab_name);

        if (named_shell == null) {
            Log.w(TAG, "evalJavascriptOfTab(): not found named shell, name = " +
                    tab_name + " cmd=" + js_cmd);
            return;
        }

        content_view_core = named_shell.getContentViewCore();

        if (content_view_core == null) {
            Log.e(TAG, "evalJavascriptOfTab(): Shell not contains ContentViewCore, name = " +
                    tab_name + " cmd=" + js_cmd);
            return;
        }

        // The null callback discards the script's result, so this only runs the script in the
        // named tab.
        content_view_core.evaluateJavaScript(js_cmd, null);
    }

    public void setTabLaunchedCallback(Runnable callback) {
        mNewTabLanchedCallback = callback;
    }

    public void setNotCancelable() {
        QuickGetter.getTabSwitchingCover2(mActivity).setNotCancelable();
    }

    // called before a actual shell switching
    private void onTabSwitchingSetting( String setting_json) {
        // Null settings turn mouse mode on, and settings that fail to parse leave it as it was.
        // With {"disable_mouse_mode":true} the dispatcher gets setMouseMode(false), and with the
        // key absent it gets true. A non-boolean value is logged and leaves the mode unchanged.
        if (setting_json == null) {
            QuickGetter.getKeyboardDispatcher(mActivity).setMouseMode(true);
            return;
        }

        JSONObject setting_obj;
        try {
            setting_obj = new JSONObject(setting_json);
        } catch (JSONException e) {
            Log.e(TAG, "onTabSetting(): JSON error");
            return;
        }

        // disable the mouse mode?
        try {
            if (setting_obj.has ("disable_mouse_mode")) {
                boolean disable_mouse_mode = setting_obj.getBoolean ("disable_mouse_mode");
                QuickGetter.getKeyboardDispatcher(mActivity).setMouseMode(!disable_mouse_mode);
            }else{
                QuickGetter.getKeyboardDispatcher(mActivity).setMouseMode(true);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onTabSetting(): JSON error disable_mouse_mode");
        }
    }

    // add, delete, replace the original render-process command line
    private void alterRenderProcessCommandLine(String setting_json) {
        if (setting_json == null) {
            return;
        }

        JSONObject setting_obj;

        // The original line is captured once, before any edit, so each tab's changes start from
        // the original flags instead of piling onto the previous tab's.
        if (mNativeOriginCommandLine == null) {
            mNativeOriginCommandLine =
                    CommandLine.getInstance().getNativeCommandLineString();
        }
        String native_command_line = mNativeOriginCommandLine;
        if (native_command_line == null) {
            return;
        }

        try {
            setting_obj = new JSONObject(setting_json);
        } catch (JSONException e) {
            Log.e(TAG, "alterRenderProcessCommandLine JSON error");
            return;
        }

        // should force single-thread-compositing
        try {
            // Only a true value edits the line: --enable-threaded-compositing is removed and
            // --disable-impl-side-painting is appended. False, absent or non-boolean values
            // reinstall the original line unchanged.
            if (setting_obj.has ("force_single_thread_compositing")) {
                boolean single_thread_compositing = setting_obj.getBoolean("force_single_thread_compositing");

                if (single_thread_compositing) {
                    native_command_line = native_command_line.replaceAll("--enable-threaded-compositing", " ");
                    native_command_line = native_command_line + " --disable-impl-side-painting";
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "alterRenderProcessCommandLine(): JSON error single thread");
        }

        // The edited string is split on single spaces back into an argument array, which replaces
        // the native command line.
        String [] new_command_lines = native_command_line.split(" ");
        CommandLine.getInstance().resetNativeCommandLineFromJavaArray(new_command_lines);
        Log.d (TAG, "launchNewTab new command lines=" + CommandLine.getInstance().getNativeCommandLineString());
    }

    private String getTabName(String setting_json) {
        // Falls back to "default" for null settings, bad JSON or a missing key. For example,
        // {"tab_name":"video"} gives "video".
        String tab_name = "default";
        JSONObject setting_obj;

        if (setting_json != null) {
            try {
                setting_obj = new JSONObject(setting_json);
                if(setting_obj.has("tab_name")) {
                     tab_name = setting_obj.getString("tab_name");
                }
            } catch (JSONException e) {
                Log.w(TAG, "launchNewTab(): JSON error");
            }
        }
        return tab_name;
    }

    // start the switching cover, then launch the tab once the cover is ready
    private void launchNewTab (final PageTab page_tab) {

        // While a cover is already running, this launch request is dropped without a log.
        if(!mUnderLaunchingTab){
            mUnderLaunchingTab = true;
            mCloseActiveTabAfterLauchingCoverReady = false;
            QuickGetter.getTabSwitchingCover2(mActivity).startCover(page_tab,
                    new Runnable() {
                        @Override
                        public void run() {
                            mUnderLaunchingTab = false;
                            if (mCloseActiveTabAfterLauchingCoverReady) {
                                String origin_tab_name = mShellManager.getActiveShell().getTabName();
                                mShellManager.closeShell(origin_tab_name);
                            }
                            // The shell is launched only from the cover's ready callback, after
                            // any deferred close of the previously active tab.
                            launchNewTabInternal(page_tab);
                        }
                    });
        }
    }

    // launch the shell of the tab
    private void launchNewTabInternal (PageTab page_tab) {
        String target_url, tab_name, setting_json, system_js_location;

        target_url = page_tab.getStartUrl();
        tab_name = page_tab.getTabName();
        setting_json = page_tab.getSettings();

        ((ScrollEffect)mActivity.getModule("UtilsHelper", "ScrollEffect")).
                handleGradientBlueEffect(0);

        // The bridge client and the socket server are looked up each time and skipped when absent.
        // When present, multi-player is disabled and the server is stopped before the new shell
        // starts.
        if (QuickGetter.getSeldaNixTvBridgeClient(mActivity) != null) {
            QuickGetter.getSeldaNixTvBridgeClient(mActivity).disableMultiPlayers();
        }
        if (QuickGetter.getSocketIoServerProxy(mActivity) != null) {
            QuickGetter.getSocketIoServerProxy(mActivity).stopServer();
        }

        // The command line is edited before launchShell so the shell is created from this tab's
        // flags, and the mouse mode is set before the tab shows.
        alterRenderProcessCommandLine(setting_json);
        onTabSwitchingSetting(setting_json);
        system_js_location = ((SystemJsDelegate) (mActivity.getModule("UtilsHelper", "SystemJsDelegate"))).getSystemJsLocation();

        mShellManager.launchShell(tab_name, page_tab,
                system_js_location + "?tab_name=" + tab_name + "&target_url=" + target_url);

        // The callback runs here once and is then cleared, so a later launch needs a new
        // setTabLaunchedCallback call.
        if (mNewTabLanchedCallback != null) {
            mNewTabLanchedCallback.run();
            mNewTabLanchedCallback = null;
        }
    }
}
