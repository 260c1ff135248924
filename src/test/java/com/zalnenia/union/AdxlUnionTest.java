package com.zalnenia.union;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AdxlUnionTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // the library keeps its launch in statics, which a new process would start without
        AdxlUnion.launcherActivity = null;
        AdxlUnion.skipping = false;
    }

    private AdSplashExample host() {
        return Robolectric.buildActivity(AdSplashExample.class).setup().get();
    }

    /**
     * The page calls back through the interface named "androidCallback". Tests call it directly to
     * act as the page.
     */
    private static LauncherJavaScriptInterface page(LauncherView view) {
        return (LauncherJavaScriptInterface) shadowOf(view.webView).getJavascriptInterface("androidCallback");
    }

    @Test
    public void splashLoadsCountsDownAndFinishes() throws Exception {
        server = AdServer.start(AdServer.PORT);
        AdSplashExample host = host();
        LauncherView view = AdxlUnion.view;
        waitFor("the ad", () -> "http://ads.example/launcher.html".equals(shadowOf(view.webView).getLastLoadedUrl()));

        // This is the page reporting that it has loaded, which starts the countdown.
        page(view).launcherImageLoadAll(); // the launcher page has loaded
        waitFor("the countdown", () -> view.skipButton.getText().toString().startsWith("跳过("));
        // The loading image hides once the page shows.
        assertEquals(View.INVISIBLE, view.launcherImageView.getVisibility());
        assertTrue(view.detailButton.isEnabled());
        // The countdown ends with success without any user action.
        waitFor("the end of the countdown", () -> host.finishedCode != -1);
        assertEquals(OnLauncherStatusChangedListener.RESULT_SUCCESS, host.finishedCode);
    }

    @Test
    public void detailShowsTheDetailPageThenMore() throws Exception {
        server = AdServer.start(AdServer.PORT);
        AdSplashExample host = host();
        LauncherView view = AdxlUnion.view;
        waitFor("the ad", () -> view.adDetail != null && shadowOf(view.webView).getLastLoadedUrl() != null);
        page(view).launcherImageLoadAll();
        waitFor("the buttons", view.detailButton::isEnabled);

        // The first click opens the detail page and tells the host. The button then reads "更多",
        // and a second click runs showMore in the page.
        view.detailButton.performClick();
        assertTrue(host.detailClicked);
        assertEquals("http://ads.example/detail.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.detailLoadingText.getVisibility());
        assertEquals("更多", view.detailButton.getText().toString());
        view.detailButton.performClick();
        assertEquals("javascript:adxlShowMore.showMore();", shadowOf(view.webView).getLastLoadedUrl());

        // Skip ends with success even from the detail page.
        view.skipButton.performClick();
        assertEquals(OnLauncherStatusChangedListener.RESULT_SUCCESS, host.finishedCode);
    }

    @Test
    public void errorPaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app metadata is changed in place. An app id of 0 makes init fail inside onCreate, so
        // the code is set as soon as host() returns.
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("ADXL_APP_ID", 0);
        assertEquals(OnLauncherStatusChangedListener.RESULT_INIT_ERROR, host().finishedCode);
        // Restores a usable id for the rest of the test.
        meta.putInt("ADXL_APP_ID", 10001);

        // No ad server yet: the server error arrives later, hence the wait.
        AdSplashExample noServer = host();
        waitFor("the server error", () -> noServer.finishedCode != -1);
        assertEquals(OnLauncherStatusChangedListener.RESULT_SERVER_ERROR, noServer.finishedCode);

        server = AdServer.start(AdServer.PORT);
        AdSplashExample impatient = host();
        // Back before the ad has loaded ends with its own result code.
        impatient.onBackPressed(); // before the ad loaded
        assertEquals(OnLauncherStatusChangedListener.RESULT_PRESS_BACK_BUTTON_BEFORE_LOADED, impatient.finishedCode);

        AdSplashExample first = host();
        waitFor("the ad", () -> AdxlUnion.view.adDetail != null);
        page(AdxlUnion.view).launcherImageLoadAll();
        // A second host while a splash runs is refused at once, and the first keeps running.
        AdSplashExample second = host();
        assertEquals(OnLauncherStatusChangedListener.RESULT_MUTI_INSTANCE_ERROR, second.finishedCode);
        assertEquals(-1, first.finishedCode);
        // The listener is the one set last, so the running splash's success reaches the second
        // host, not the first.
        AdxlUnion.keyBackPressed(); // the running splash has loaded: back ends it normally
        assertEquals(OnLauncherStatusChangedListener.RESULT_SUCCESS, second.finishedCode);

    }
}
