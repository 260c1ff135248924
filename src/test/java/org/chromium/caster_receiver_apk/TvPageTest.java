package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.chromium.caster_receiver_apk.SubModule.ContentShellJavascriptBridge;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.SubModule.SeldanixPackageManager;
import org.chromium.caster_receiver_apk.SubModule.SystemJsDelegate;
import org.chromium.content.browser.Page;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page's calls on jContentShellJBridge and jPackageManager. */
@RunWith(RobolectricTestRunner.class)
public class TvPageTest {

    /**
     * Runs the call and Tv.idle(), then waits for the tab to become the active one before loading
     * its page, so pageLoaded always follows the switch the call made.
     */
    private static void openTab(Tv tv, String tab, Runnable call) throws Exception {
        call.run();
        Tv.idle();
        waitFor("tab " + tab, () -> tv.activeTab().equals(tab));
        tv.pageLoaded(tab);
    }

    @Test
    public void tabsOpenSwitchCloseAndNavigate() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        // The tab takes its name from the tab_name in the JSON options.
        openTab(tv, "news", () -> bridge.startUrlInNewTab("http://127.0.0.1:8000/news.html", "{\"tab_name\":\"news\"}"));
        // With no options the new tab is named "default".
        openTab(tv, "default", () -> bridge.startUrlInNewTab("http://127.0.0.1:8000/page.html"));
        // Names come back as a JSON array string in the order the tabs were opened, with home
        // first.
        assertEquals(new JSONArray("[\"home\",\"news\",\"default\"]").toString(), bridge.listTabsName());

        openTab(tv, "news", () -> bridge.switchToTab("news"));
        bridge.switchToTab("nothing"); // an unknown tab changes nothing
        // Closing a tab that is not active leaves the active tab as it is.
        bridge.closeTab("default");
        Tv.idle();
        assertEquals("news", tv.activeTab());
        assertEquals(new JSONArray("[\"home\",\"news\"]").toString(), bridge.listTabsName());

        // The title goes into the page's web history together with the active tab's URL.
        bridge.updateWebPageTitle("新闻");
        Tv.idle();
        assertTrue(Page.ran("window.insertIntoWebHistory('新闻','http://127.0.0.1:8000/news.html')"));
        openTab(tv, "home", () -> tv.key(KeyEvent.KEYCODE_BACK)); // no history in the tab: BACK goes home
        // Forward returns to the news tab that BACK left, at the same URL.
        openTab(tv, "news", () -> QuickGetter.getBrowserNavigationDelegate(tv.activity).navGoForward());
        assertEquals("http://127.0.0.1:8000/news.html", QuickGetter.getBrowserNavigationDelegate(tv.activity).getCurrentUrl());
        // Going home switches tabs but closes none, so both tabs remain.
        openTab(tv, "home", bridge::backToHomepage);
        assertEquals(2, new JSONArray(bridge.listTabsName()).length());

        bridge.closeTab("home"); // no tab is active after this
        bridge.closeTab("news");
        Tv.idle();
        // With every tab closed, home included, the list is the empty JSON array.
        assertEquals("[]", bridge.listTabsName());
    }

    /**
     * Both listeners accept only the news tab. The first removes itself while the event is being
     * handed out, and the second must still get it, so dispatch has to survive a removal made
     * during the loop.
     */
    @Test
    public void aListenerThatLeavesOnItsEventLetsTheNextOneHearIt() throws Exception {
        Tv tv = Tv.start();
        SystemJsDelegate pages = QuickGetter.getSystemJsDelegate(tv.activity);
        List<String> heard = new ArrayList<>();
        // "once" is added first so that its removal happens before "always" is reached.
        for (String name : new String[] {"once", "always"}) {
            pages.addDOMContentLoadedListener(new SystemJsDelegate.DOMContentLoadedListener() {
                @Override
                public void onEventFired() {
                    heard.add(name);
                    if (name.equals("once")) pages.removeDOMCOntentLoadedListener(this);
                }

                @Override
                public boolean tabFilter(String tab_name) {
                    return tab_name.equals("news");
                }
            });
        }
        pages.mainFrameDOMContentLoaded("news");
        Tv.idle();
        assertEquals(List.of("once", "always"), heard);
    }

    /**
     * The "js:" prefix is stripped and the rest goes to the client as the "code" field of a JSON
     * command. The script is say("a\\b");, a newline and end(), and its doubled backslash, quotes
     * and newline must come through the JSON unchanged.
     */
    @Test
    public void aScriptFromTheVideoLibraryReachesThePageWhole() throws Exception {
        UtilsImplSeldanixProxy utils = new UtilsImplSeldanixProxy(RuntimeEnvironment.getApplication());
        List<String> commands = new ArrayList<>();
        utils.registerUtilsClient(commands::add);
        utils.runJS("js:say(\"a\\\\b\");\nend()");
        assertEquals("say(\"a\\\\b\");\nend()", new JSONObject(commands.get(0)).getString("code"));
    }

    /**
     * The hide comes straight after buffering starts, before any posted work runs. Advancing the
     * main looper 200 ms then lets whatever buffering posted run, and the circle must still be
     * hidden.
     */
    @Test
    public void aHideRightAfterBufferingStartsKeepsTheCircleHidden() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        bridge.onStartBufferVideo();
        bridge.hideCircleAnimView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(QuickGetter.getCircleAnimView(tv.activity).isVisible());
    }

    /**
     * A second record with the same sid replaces the first, and the newest comes first. Text that
     * is not JSON is dropped, so the three good records give two entries.
     */
    @Test
    public void videoHistoryKeepsTheNewestOfEachVideo() throws Exception {
        ContentShellJavascriptBridge bridge = Tv.start().js("jContentShellJBridge");
        bridge.recordPlayedVideo("{\"sid\":\"1\",\"title\":\"a\"}");
        bridge.recordPlayedVideo("{\"sid\":\"2\",\"title\":\"b\"}");
        bridge.recordPlayedVideo("{\"sid\":\"1\",\"title\":\"a2\"}");
        bridge.recordPlayedVideo("{not json");
        JSONArray list = new JSONArray(bridge.getVideoHistoryList());
        assertEquals(2, list.length());
        assertEquals("a2", list.getJSONObject(0).getString("title"));
        // removeItem takes a sid.
        bridge.removeItem("1");
        assertEquals("2", new JSONArray(bridge.getVideoHistoryList()).getJSONObject(0).getString("sid"));
        bridge.emptyVideoHistoryList();
        assertEquals("[]", bridge.getVideoHistoryList());
    }

    /**
     * Robolectric's package manager knows only what is added here. A MAIN/LAUNCHER filter makes
     * the activity a listed, launchable app.
     */
    @Test
    public void packageManagerListsChecksAndLaunchesApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Tv tv = Tv.start();
        SeldanixPackageManager apps = tv.js("jPackageManager");
        // The app list is a JSON string, and each entry carries its package under "pname".
        assertTrue(apps.getCompleteAppList().contains("\"pname\":\"com.example.player\""));
        assertTrue(apps.isAppInstalled("com.example.player"));
        assertFalse(apps.isAppInstalled("com.example.none"));
        // An empty action and URL launch the package's launcher activity. getNextStartedActivity
        // also takes the intent off Robolectric's queue, so each check sees only the newest start.
        apps.launchApp("com.example.player", "", "");
        Tv.idle();
        assertEquals(main.getClassName(), shadowOf(tv.activity).getNextStartedActivity().getComponent().getClassName());

        // A VIEW filter for http in the default and browsable categories lets an empty package
        // name plus an action and URL resolve to this activity.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, links);
        apps.launchApp("", Intent.ACTION_VIEW, "http://127.0.0.1/film");
        Tv.idle();
        assertEquals("http://127.0.0.1/film", shadowOf(tv.activity).getNextStartedActivity().getDataString());
        apps.launchApp("", app.getPackageName() + ".payment", ""); // the app's own payment screen takes no web links
        Tv.idle();
        // Null means nothing was started, because the check above emptied the queue.
        assertNull(shadowOf(tv.activity).getNextStartedActivity());
    }

    /**
     * The page's answers are collected in the home frame. Negative answers 1 and positive answers
     * 0.
     */
    @Test
    public void selectDialogAnswersThePage() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        Page.run(tv.homeFrame, "var answers = []; iframe_page_cast_.contentWindow.js_dialog_ ="
                + " {onDialogCallback: function(answer) { answers.push(answer); }};");
        bridge.showSelectDialog("提示", "删除吗？", "YesNo");
        Tv.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Tv.idle();
        // ran only shows that the callback script was sent. Running it in the home frame is what
        // adds the answer, which is checked as "1,0" at the end.
        assertTrue(Page.ran("js_dialog_.onDialogCallback(1);"));
        Page.run(tv.homeFrame, "js_dialog_.onDialogCallback(1);");
        bridge.showSelectDialog("提示", "删除吗？", "YesNo");
        Tv.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tv.idle();
        assertTrue(Page.ran("js_dialog_.onDialogCallback(0);"));
        Page.run(tv.homeFrame, "js_dialog_.onDialogCallback(0);");
        assertEquals("1,0", Page.run(tv.homeFrame, "answers.join()"));
    }

    /**
     * The shadow LocationManager hands a simulated fix only to listeners already registered, so
     * startLocating must come before simulateLocation.
     */
    @Test
    public void locationGoesToThePagesListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ContentShellJavascriptBridge bridge = Tv.start().js("jContentShellJBridge");
        bridge.startLocating("onLocated");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf(lm).simulateLocation(here);
        Tv.idle();
        // The page function named in startLocating gets a JSON object. The expected text stops
        // after longitude, so further fields may follow.
        assertTrue(Page.ran("onLocated({\"latitude\":31.25,\"longitude\":121.5"));
    }

    /**
     * Malformed JSON, JSON without what the call uses, and an empty array must each start no
     * activity and open no tab.
     */
    @Test
    public void badArgumentsStartNothing() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        bridge.startGame("{packageName");
        bridge.startPay("{\"appID\":\"demo\"}");
        bridge.startNativeApp("[]");
        Tv.idle();
        assertNull(shadowOf(tv.activity).getNextStartedActivity());
        assertEquals("[\"home\"]", bridge.listTabsName());
    }
}
