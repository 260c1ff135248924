package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.seldanix.base.AssetsFileExtractor;
import cn.seldanix.basketball_game.TestUtil;
import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.ReleaseTvConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.chromium.caster_receiver_apk.SubModule.ContentShellJavascriptBridge;
import org.chromium.caster_receiver_apk.SubModule.MenuLayoutView;
import org.chromium.caster_receiver_apk.SubModule.MousePointerView;
import org.chromium.caster_receiver_apk.SubModule.PageTab;
import org.chromium.content.browser.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TvMainActivityTest {

    @Test
    public void fadeInsIntentOpensTheBrowserAtItsLoadedHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own action resolves to TvMainActivity.
        assertEquals(TvMainActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent("cn.seldanix.basketball_game"), 0).activityInfo.name);

        Tv tv = Tv.start();
        ViewGroup screen = tv.activity.findViewById(cn.seldanix.basketball_game.R.id.main_screen);
        // The ImageView children are the startup screen. They are hidden once the home page has
        // loaded.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof ImageView) {
                assertFalse(screen.getChildAt(i).isShown()); // the startup screen went with the home page's load
            }
        }
        assertEquals("[\"home\"]", tv.activity.getShellManager().listShells());
        PageTab home = (PageTab) tv.activity.getActiveShell().getExData();
        assertEquals("file:///data/data/cn.seldanix.basketball_game/asset_res/game/index.html", home.getStartUrl());
        assertTrue(new java.io.File("/data/data/cn.seldanix.basketball_game/asset_res/game/index.html").exists());
    }

    @Test
    public void aMissingAssetIsReportedSoTheCopyRunsAgain() throws Exception {
        Tv tv = Tv.start();
        File out = new File("/data/data/cn.seldanix.basketball_game/asset_res");
        // Removes the copied assets so the copy starts from nothing.
        TestUtil.deleteTree(out);
        // Null means the listener has not run yet. The array lets the anonymous class set the
        // result.
        Boolean[] done = {null};
        new AssetsFileExtractor(tv.activity, new AssetsFileExtractor.ExtractorListener() {
            @Override
            public void onExtractStart() {
            }

            @Override
            public void onExtractDone(boolean is_success) {
                done[0] = is_success;
            }
        }).extractFiles("blank.html", "no_such_page.html");
        waitFor("the copy", () -> done[0] != null);
        // One missing asset makes the whole copy fail, but the files that exist are still copied.
        assertFalse(done[0]);
        assertTrue(new File(out, "blank.html").exists());
        // No timestamp marker is written, so the next start copies again.
        assertEquals(0, out.list((dir, name) -> name.startsWith("assets_timestamp-")).length);
    }

    @Test
    public void aConfigFileIsDecodedWholeAcrossItsReadBlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder json = new StringBuilder("{\"landingAs\":\"browser\",\"homePage\":\"h\",\"manufacturer\":\"m\","
                + "\"autoUpdateUrl\":\"u\",\"title\":\"");
        while (json.toString().getBytes("UTF-8").length < 1023) json.append('a');
        json.append("电视\"}"); // the first character's bytes sit on both sides of byte 1024
        File file = new File(app.getFilesDir(), "tv_config.json");
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("filename", file.getPath())
                .putInt("version_code", CurrentAppVersion.getVerCode(app)).commit();
        // The config is cached in a static field. Clearing it makes getConfig read the file, and
        // clearing it again in finally keeps this config out of other tests.
        Field current = ReleaseTvConfig.class.getDeclaredField("mCurrentConfig");
        current.setAccessible(true);
        current.set(null, null);
        try {
            assertTrue(ReleaseTvConfig.getConfig(app).mTitle.endsWith("a电视"));
        } finally {
            current.set(null, null);
        }
    }

    @Test
    public void menuTogglesAndBackAtHomeOffersToExit() throws Exception {
        Tv tv = Tv.start();
        MenuLayoutView menu = (MenuLayoutView) tv.activity.getModule("UiHelper", "MenuLayoutView");
        tv.key(KeyEvent.KEYCODE_MENU);
        assertTrue(menu.isMenuVisible());
        tv.key(KeyEvent.KEYCODE_BACK); // BACK closes the menu first
        assertFalse(menu.isMenuVisible());
        // BACK that only closed the menu shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        tv.key(KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CustomDialog && exit.isShowing());
        ((CustomDialog) exit).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the offer and keeps the activity running.
        assertFalse(exit.isShowing() || tv.activity.isFinishing());

        tv.key(KeyEvent.KEYCODE_BACK);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(tv.activity.isFinishing());
    }

    @Test
    public void aPageWithoutSettingsGetsTheMouseAndTheKeysItCatches() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        MousePointerView pointer = (MousePointerView) tv.activity.getModule("UiHelper", "MousePointerView");
        int x = pointer.getPointerX();
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT); // the home page has no mouse
        assertEquals(x, pointer.getPointerX());

        bridge.startUrlInNewTab("http://127.0.0.1:8000/page.html");
        waitFor("the new tab", () -> !tv.activeTab().equals("home"));
        // The mouse applies only once the new tab's page has loaded.
        tv.pageLoaded(tv.activeTab());
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pointer.isShown());
        assertTrue(pointer.getPointerX() > x);

        bridge.addJsCatchedKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Runs the queued work so the caught key is registered before the press.
        Tv.idle();
        int moved = pointer.getPointerX();
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(moved, pointer.getPointerX());
        // 22 is KEYCODE_DPAD_RIGHT. The key goes to the page in place of moving the pointer.
        assertTrue(Page.ran("iframe_page_cast_.contentWindow.oncatchedkeyevent(22,1)"));
    }

    @Test
    public void bootStartsTheHallsLinkServiceAndContentsAreRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the hall package installed, boot starts no service.
        assertNull(shadowOf(app).getNextStartedService()); // no hall, no service

        PackageInfo hall = new PackageInfo();
        hall.packageName = "cn.seldanix.hall";
        hall.applicationInfo = new ApplicationInfo();
        hall.applicationInfo.packageName = hall.packageName;
        shadowOf(app.getPackageManager()).installPackage(hall);
        ServiceInfo link = new ServiceInfo();
        link.packageName = hall.packageName;
        link.name = "cn.seldanix.hall.LinkService";
        link.applicationInfo = hall.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateService(link);
        ComponentName service = new ComponentName(link.packageName, link.name);
        // The service is found by this action, so without the filter it is not found.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("seldanix.service.Link_service"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("seldanix.service.Link_service", started.getAction());
        // The started intent names the hall's package as well as the action.
        assertEquals("cn.seldanix.hall", started.getPackage());

        app.sendBroadcast(new Intent("seldanix.service.REGISTER_CONTENT_LIST").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logged("ContentsReigister", "\"ContentId\":\"basketball_game\""));
        assertTrue(logged("ContentsReigister", "\"TvRevision\":\"1.0\""));
    }
}
