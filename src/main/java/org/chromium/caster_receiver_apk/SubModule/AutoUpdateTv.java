package org.chromium.caster_receiver_apk.SubModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.seldanix.base.GetUpdateInfo;
import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.ReleaseTvConfig;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.json.JSONObject;

/**
 * Looks for a new version of the app at the update server (autoUpdateUrl of the tv config):
 * version.json there holds version_code, version_name and apk_url. A newer version is offered
 * in a dialog; its package is then fetched and installed by the system.
 */
public class AutoUpdateTv {

    private static final String TAG = "AutoUpdateTv";

    public static class NewAppVersion {
        public int mVersionCode;
        public String mVersionName;
        public boolean mValid;
    }

    private final TvMainActivity mActivity;
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private final String mUpdateCheckPath;
    private NewAppVersion mNewVersion = null;
    private String mApkUrl = null;

    public AutoUpdateTv(TvMainActivity activity) {
        mActivity = activity;
        mUpdateCheckPath = ReleaseTvConfig.getConfig(activity).mAutoUpdatePath;
    }

    // in_background: offer nothing unless there is a new version; tell_if_latest: say so when there is none
    public void StartCheckUpdate(boolean in_background, boolean tell_if_latest) {
        check(mUpdateCheckPath + "version.json", tell_if_latest);
    }

    // the same against the test release (version_test.json); new_download fetches the package again
    public void StartCheckUpdateForTest(boolean in_background, boolean tell_if_latest, boolean new_download) {
        check(mUpdateCheckPath + "version_test.json", tell_if_latest);
    }

    public String getUpdateCheckPath() {
        return mUpdateCheckPath;
    }

    public NewAppVersion getNewVersionInfo() {
        return mNewVersion;
    }

    private void check(final String path, final boolean tell_if_latest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NewAppVersion version = new NewAppVersion();
                try {
                    JSONObject json = new JSONObject(GetUpdateInfo.getUpdataVerJSON(path));
                    version.mVersionCode = json.getInt("version_code");
                    version.mVersionName = json.getString("version_name");
                    version.mValid = version.mVersionCode > CurrentAppVersion.getVerCode(mActivity);
                    mApkUrl = json.optString("apk_url", null);
                } catch (Exception e) {
                    Log.e(TAG, "check(): " + path + ": " + e);
                    return;
                }
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNewVersion = version;
                        if (version.mValid && mApkUrl != null) {
                            offer(version);
                        } else if (tell_if_latest) {
                            Toast.makeText(mActivity, "已是最新版本 " + CurrentAppVersion.getVerName(mActivity), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private void offer(NewAppVersion version) {
        CustomDialog.CreateDialog(mActivity, "发现新版本", "新版本 " + version.mVersionName + "，现在更新吗？",
                "更新", "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkUrl)));
                    }
                }, null).show();
    }
}
