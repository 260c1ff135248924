/*
 * Gives the activity two browser extras: collectWebSite records a favorite-site user action
 * through UserLog with the URL and title, and takeScreenshot passes a bitmap callback to the shell
 * manager.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.os.Handler;
import android.os.Looper;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentReadbackHandler;
import org.chromium.content_shell.ShellManager;
import org.chromium.userlog.UserLog;

public class BrowserExtension {
    private static final String TAG = "BrowserExtension";
    private TvMainActivity mActivity;
    private ShellManager mShellManager;
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public BrowserExtension(TvMainActivity activity, ShellManager shellManager) {
        mActivity = activity;
        mShellManager = shellManager;
    }

    public void collectWebSite(String url, String title) {
        UserLog.packUserLogMessage(UserLog.USER_ACTION_COLLECT_FAVORITE, 0.0F,
                url, title, "",
                true);
    }

    public void takeScreenshot(ContentReadbackHandler.GetBitmapCallback callback) {
        // Nothing is returned here; the screenshot reaches the caller only through the supplied
        // GetBitmapCallback.
        mShellManager.takeScreenshot(callback);
    }
}
