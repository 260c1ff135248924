/*
 * Implements back and forward navigation across page tabs, where the tab named "home" acts as a
 * shell. Back on a non-home tab first uses the page's own history, and once that is exhausted
 * switches to home, remembering the previous URL and tab settings. Forward from home reopens that
 * remembered URL in a new tab; elsewhere it uses page history. Each call reads the active tab
 * afresh through QuickGetter's PageTabsManager. The home URL is the game URL when one is set,
 * otherwise the release config's URL.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import cn.seldanix.process_utils.ReleaseTvConfig;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;

public class BrowserNavigationDelegate {
    private static final String TAG = "BrowserNavigationDelegate";

    /**
     * The empty string means no game home page is set, so getHomePageUrl falls back to the config
     * URL.
     */
    private String mGameHomePageUrl = "";
    /**
     * Stays null until a non-blank tab is left for home, and while null it keeps forward disabled
     * on the home tab.
     */
    private String mUrlBeforeBackHome;
    private String mTabSettingBeforeBackHome;

    private final TvMainActivity mActivity;

    public BrowserNavigationDelegate(final TvMainActivity mainActivity) {
        mActivity = mainActivity;
    }

    /**
     * True for any active non-home tab even with no page history, because navGoBack then falls
     * back to the home shell.
     */
    public boolean navCanGoBack() {
        boolean can_go_back = false;
        PageTab active_tab = getActivePageTab();
        if (active_tab == null) {
            Log.w(TAG, "navCanGoBack(): active PageTab is null");
        } else if (!active_tab.getTabName().equals("home")) {
            can_go_back = true;
        }
        return can_go_back;
    }

    public boolean navCanGoForward() {
        boolean can_go_forward = false;
        PageTab active_tab = getActivePageTab();
        if (active_tab == null) {
            Log.w(TAG, "navCanGoForward(): active PageTab is null");
        } else if (active_tab.getTabName().equals("home")) {
            if (mUrlBeforeBackHome != null) {
                can_go_forward = true;
            }
        } else {
            // Outside home, forward depends only on the page's own history.
            can_go_forward = contentViewProxy().canGoForward();
        }
        return can_go_forward;
    }

    public void navGoBack() {
        if (navCanGoBack()) {
            PageTab active_tab = getActivePageTab();
            if (active_tab == null) {
                Log.w(TAG, "navGoBack(): active PageTab is null");
            } else {
                Log.i(TAG, "navGoBack(): mCurrentUrl=" + active_tab.getUrl());

                // Page history is used first; the tab is left for home only when no history
                // remains.
                if (contentViewProxy().canGoBack()) {
                    contentViewProxy().goBack();
                } else {
                    navBackToHomeShell();
                }
            }
        }
    }

    public void navGoForward() {
        if (navCanGoForward()) {
            PageTab active_tab = getActivePageTab();
            if (active_tab == null) {
                Log.w(TAG, "navGoForward(): active PageTab is null");
            } else {
                Log.i(TAG,
                        "navGoForward(): mCurrentUrl=" + active_tab.getUrl()
                                + " mUrlBeforeBackHome=" + mUrlBeforeBackHome);

                if (active_tab.getTabName().equals("home")) {
                    // Reopens the saved URL with its saved settings. The saved values are not
                    // cleared afterwards, so forward from home stays available on later visits.
                    navToUrlInNewTab(mUrlBeforeBackHome, mTabSettingBeforeBackHome);
                } else {
                    contentViewProxy().goForward();
                }
            }
        }
    }

    public void navBackToHomePage() {
        navBackToHomeShell();

        // After the tab switch, the page-side navigation config is reset through SystemJsDelegate.
        QuickGetter.getSystemJsDelegate(mActivity).backToHomeNavConfig();
    }

    private void navBackToHomeShell() {
        PageTabsManager active_tab_manager = QuickGetter
                .getPageTabsManager(mActivity);
        if (active_tab_manager.getActiveTabName().equals("home")) {
            Log.i(TAG, "navBackToHomeShell(): already at home shell");
        } else {
            Log.i(TAG, "navBackToHomeShell(): ENTER");

            PageTab active_page_tab = active_tab_manager.getActivePageTab();
            // Tabs showing about:blank are not remembered, so forward from home returns to the
            // last real page.
            if ((active_page_tab != null)
                    && (active_page_tab.getUrl().indexOf("about:blank") < 0)) {
                mTabSettingBeforeBackHome = active_page_tab.getSettings();
                mUrlBeforeBackHome = active_page_tab.getUrl();
            }

            // try to launch exist home tab or make a new home tab
            PageTabsManager page_tabs_manager = QuickGetter
                    .getPageTabsManager(mActivity);
            // The settings JSON names the tab "home". "existedTab" means an existing home tab was
            // activated, so the default tab can close at once; otherwise a new home tab is still
            // loading, so closing waits for the launched callback and setNotCancelable is called
            // first.
            String launch_home_result = page_tabs_manager.launchTab(getHomePageUrl(),
                    "{\"tab_name\":\"home\", \"disable_mouse_mode\":true, \"has_phone_control_page\":true}");
            if (launch_home_result.equals("existedTab")) {
                page_tabs_manager.closeTab("default");
            } else {
                // close default tab after home tab is loaded page
                page_tabs_manager.setNotCancelable();
                page_tabs_manager.setTabLaunchedCallback(new Runnable() {
                    @Override
                    public void run() {
                        QuickGetter.getPageTabsManager(mActivity).closeTab(
                                "default");
                    }
                });
            }
        }
    }

    public void navToNewUrl(String url) {
        navToUrlInNewTab(url, null);
    }

    /** load a url in a new tab
     *  通过URL和tab配置，启动新的page tab
     */
    public void navToUrlInNewTab(String target_url, String settings) {
        // target_url must be non-null, since equals is called on it. With no active tab the
        // comparison is against "about:blank", so launching that URL is then skipped.
        if (!target_url.equals(getCurrentUrl())) {
            Log.i(TAG, "navToUrlInNewTab(): target_url=" + target_url
                    + " mCurrentUrl=" + getCurrentUrl());

            PageTabsManager active_tab_manager = QuickGetter
                    .getPageTabsManager(mActivity);
            active_tab_manager.launchTab(target_url, settings);
        }
    }

    public void setCurrentUrl(String url) {
        PageTab active_tab = getActivePageTab();
        Log.i(TAG, "setCurrentUrl(): url=" + url);
        if (active_tab != null) {
            active_tab.setCurrentUrl(url);
        } else {
            Log.e(TAG, "setCurrentUrl(): active PageTab is null");
        }
    }

    public String getCurrentUrl() {
        // Returned when there is no active tab, which also makes navToUrlInNewTab skip
        // about:blank.
        String url = "about:blank";
        PageTab active_tab = getActivePageTab();
        if (active_tab != null) {
            url = active_tab.getUrl();
        }
        return url;
    }

    public boolean isCurrentHomePage() {
        boolean is_home_page = false;
        PageTab active_tab = getActivePageTab();
        if (active_tab != null) {
            is_home_page = active_tab.getTabName().equals("home");
        }
        return is_home_page;
    }

    public String getHomePageUrl() {
        // Any non-empty value set through setGameHomePage wins; for example, after
        // setGameHomePage("") the config's home URL is used again.
        return ("".equals(mGameHomePageUrl)) ? ReleaseTvConfig.getConfig(mActivity).mHomePageUrl
                : mGameHomePageUrl;
    }

    public void setWebTitle(String title) {
        PageTab active_tab = getActivePageTab();
        if (active_tab != null) {
            active_tab.setWebTitle(title);

            // Adds the title and URL to the page's history list, with both escaped so a title such
            // as Tom's becomes 'Tom\'s' and does not break the single-quoted literal.
            contentViewProxy().evaluateJavaScript(
                    "window.insertIntoWebHistory('" + escapeJsString(title) + "','"
                            + escapeJsString(getCurrentUrl()) + "')");
        } else {
            Log.e(TAG, "setWebTitle(): active PageTab is null");
        }
    }

    public String getWebTitle() {
        // Returned when there is no active tab.
        String title = "NONE";
        PageTab active_tab = getActivePageTab();
        if (active_tab != null) {
            title = active_tab.getWebTitle();
        } else {
            Log.e(TAG, "getWebTitle(): active PageTab is null");
        }
        return title;
    }

    private ContentViewProxy contentViewProxy() {
        return QuickGetter.getContentViewProxy(mActivity);
    }

    private PageTab getActivePageTab() {
        return QuickGetter.getPageTabsManager(mActivity).getActivePageTab();
    }

    public void setGameHomePage(String url) {
        mGameHomePageUrl = url;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are escaped before quotes and line breaks so the added escapes are not
        // doubled; null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
