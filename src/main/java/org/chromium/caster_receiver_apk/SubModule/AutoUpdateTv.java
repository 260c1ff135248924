package org.chromium.caster_receiver_apk.SubModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.seldanix.base.GetUpdateInfo;
import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.ReleaseTvConfig;

import java.io.File;

import org.chromium.caster_receiver_apk.ThreadDownload.Downloader;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.json.JSONObject;

/**
 * Looks for a new version of the app at the update server (autoUpdateUrl of the tv config):
 * version.json there holds version_code, version_name and apk_url. A newer version is offered
 * in a dialog; its package is then fetched with the app's downloader and installed by the system.
 */
public class AutoUpdateTv {

    private static final String TAG = "AutoUpdateTv";

    /**
     * mValid is true only when version_code is greater than the installed version code. An equal
     * version counts as the latest.
     */
    public static class NewAppVersion {
        public int mVersionCode;
        public String mVersionName;
        public boolean mValid;
    }

    private final TvMainActivity mActivity;
    /**
     * The package download in progress. It is cleared when install starts, so later progress
     * messages do nothing.
     */
    private Downloader mDownloader = null;
    // also hears the package's download steps; when it is all there, the system installs it
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is a download step with its size in arg1. Install starts only once
            // updateProgress reports 100.
            if (msg.what == 1 && mDownloader != null && mDownloader.updateProgress(msg.arg1) == 100) {
                install(mDownloader.getLocalPath());
            }
        }
    };
    private final String mUpdateCheckPath;
    private NewAppVersion mNewVersion = null;
    private String mApkUrl = null;

    public AutoUpdateTv(TvMainActivity activity) {
        mActivity = activity;
        mUpdateCheckPath = ReleaseTvConfig.getConfig(activity).mAutoUpdatePath;
    }

    // in_background: offer nothing unless there is a new version; tell_if_latest: say so when there is none
    public void StartCheckUpdate(boolean in_background, boolean tell_if_latest) {
        check(mUpdateCheckPath + "version.json", tell_if_latest, false);
    }

    // the same against the test release (version_test.json); new_download fetches the package again
    public void StartCheckUpdateForTest(boolean in_background, boolean tell_if_latest, boolean new_download) {
        check(mUpdateCheckPath + "version_test.json", tell_if_latest, new_download);
    }

    public String getUpdateCheckPath() {
        return mUpdateCheckPath;
    }

    public NewAppVersion getNewVersionInfo() {
        return mNewVersion;
    }

    private void check(final String path, final boolean tell_if_latest, final boolean new_download) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version file comes from the network, so it is read on a thread of its own.
                // Any error (network, bad JSON, missing key) is only logged and nothing is
                // offered.
                final NewAppVersion version = new NewAppVersion();
                try {
                    JSONObject json = new JSONObject(GetUpdateInfo.getUpdataVerJSON(path));
                    version.mVersionCode = json.getInt("version_code");
                    version.mVersionName = json.getString("version_name");
                    version.mValid = version.mVersionCode > CurrentAppVersion.getVerCode(mActivity);
                    // Without apk_url a newer version is recorded but not offered.
                    mApkUrl = json.optString("apk_url", null);
                } catch (Exception e) {
                    Log.e(TAG, "check(): " + path + ": " + e);
                    return;
                }
                // The dialog and the toast must be shown on the main thread.
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getNewVersionInfo keeps the previous result, or null, until a check
                        // succeeds.
                        mNewVersion = version;
                        if (version.mValid) {
                            if (mApkUrl != null) {
                                offer(version, new_download);
                            }
                        } else if (tell_if_latest) {
                            Toast.makeText(mActivity, "已是最新版本 " + CurrentAppVersion.getVerName(mActivity), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private void offer(final NewAppVersion version, final boolean new_download) {
        // The second button has no listener, so declining only closes the dialog.
        CustomDialog.CreateDialog(mActivity, "发现新版本", "新版本 " + version.mVersionName + "，现在更新吗？",
                "更新", "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fetch(version.mVersionCode, new_download);
                    }
                }, null).show();
    }

    // fetches apk_url into the download folder, or goes on with the package already (partly) fetched
    // for this version unless new_download
    private void fetch(int version_code, boolean new_download) {
        // The file name carries the version: version 57 goes to download/update_57.apk.
        File apk = new File("/data/data/" + mActivity.getPackageName() + "/download/update_" + version_code + ".apk");
        Downloader downloader = null;
        // When isFirst is false for this url, the stored download is kept only if it writes to
        // this same file, the file exists and no fresh download was asked for. Otherwise its
        // record is dropped.
        if (!Downloader.isFirst(mActivity, mApkUrl)) {
            downloader = new Downloader(mApkUrl, mActivity, mMainThreadHandler, mApkUrl);
            if (new_download || !apk.exists() || !apk.getPath().equals(downloader.getLocalPath())) {
                downloader.delete(mApkUrl);
                downloader = null;
            }
        }
        if (downloader == null) {
            // A fresh download starts from an empty file, with one thread.
            apk.getParentFile().mkdirs();
            apk.delete();
            downloader = new Downloader(mApkUrl, mApkUrl, apk.getPath(), 1, mActivity, mMainThreadHandler, mApkUrl);
        }
        mDownloader = downloader;
        final Downloader fetching = downloader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asking the size needs the network, hence this thread. Size 0 means there is no
                // package at apk_url, so the record and any partial file go.
                if (fetching.getDownloaderInfors().fileSize == 0) {
                    fetching.delete(mApkUrl);
                    new File(fetching.getLocalPath()).delete();
                    Log.e(TAG, "fetch(): no package at " + mApkUrl);
                } else if (fetching.updateProgress(0) == 100) {
                    mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(1, 0, 0));
                } else {
                    fetching.download();
                }
            }
        }, TAG).start();
    }

    // as NativeActivity.installPackage
    private void install(String path) {
        // Cleared first so a late progress message cannot install the package twice.
        mDownloader = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive type hands the file to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }
}
