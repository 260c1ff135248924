package org.chromium.caster_receiver_apk.SubModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.caster_receiver_apk.ThreadDownload.Downloader;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads for the pages (jDownloadManager), each in several threads, into the app's download
 * folder; a download is known by its url (its token). Stopped downloads go on from where they
 * were, also after the app starts again. With notify on, the page hears each step:
 * AppContextReciever.onDownloadProgress(info).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private final TvMainActivity mActivity;
    private final ContentViewProxy mContentViewProxy;
    /**
     * Keyed by url, which is also the download's token. The LinkedHashMap keeps getDownloadList in
     * insertion order, restored downloads first.
     */
    private final Map<String, Downloader> mDownloaders = new LinkedHashMap<String, Downloader>();
    private boolean mNotify = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the url a downloader was built with. Messages for a deleted download find
            // nothing and are dropped.
            Downloader downloader = mDownloaders.get(msg.obj);
            if (msg.what == 1 && downloader != null) {
                downloader.updateProgress(msg.arg1);
                if (mNotify) {
                    // quote turns the info into a string literal, so the page receives a JSON
                    // string, not an object.
                    mContentViewProxy.evaluateJavaScript("AppContextReciever.onDownloadProgress("
                            + JSONObject.quote(downloader.getInfoJSON()) + ")");
                }
            }
        }
    };

    public DownloadManager(TvMainActivity activity, ContentViewProxy content_view_proxy) {
        mActivity = activity;
        mContentViewProxy = content_view_proxy;
        // Downloads stored in an earlier run come back here. Those with no local path are skipped.
        for (String url : Downloader.getAllDownloadUrl(activity).keySet()) {
            Downloader downloader = new Downloader(url, activity, mHandler, url);
            if (downloader.getLocalPath() != null) {
                mDownloaders.put(url, downloader);
            }
        }
    }

    public void setDownloadNotify(boolean notify) {
        mNotify = notify;
    }

    // starts (or goes on with) the download of url into the download folder as file_name; returns its
    // token, or "error" when the source gives no file
    @JavascriptInterface
    public String startDownload(String url, String file_name, int thread_count) {
        Downloader downloader = mDownloaders.get(url);
        if (downloader == null) {
            File dir = new File("/data/data/" + mActivity.getPackageName() + "/download");
            dir.mkdirs();
            // Only the last part of file_name is kept, so "a/b.apk" becomes download/b.apk. At
            // least one thread is used.
            downloader = new Downloader(url, url, new File(dir, new File(file_name).getName()).getPath(),
                    Math.max(1, thread_count), mActivity, mHandler, url);
            // its size is known before the page asks for its progress
            if (downloader.getDownloaderInfors().fileSize == 0) {
                downloader.delete(url);
                new File(downloader.getLocalPath()).delete();
                return "error";
            }
            mDownloaders.put(url, downloader);
        }
        run(downloader);
        // The token handed back is the url itself.
        return url;
    }

    @JavascriptInterface
    public void pauseDownload(String token) {
        Downloader downloader = mDownloaders.get(token);
        if (downloader != null) {
            downloader.pause();
        }
    }

    @JavascriptInterface
    public void resumeDownload(String token) {
        Downloader downloader = mDownloaders.get(token);
        if (downloader != null) {
            run(downloader);
        }
    }

    @JavascriptInterface
    public void deleteDownload(String token) {
        // Removed first, so progress messages still on their way are dropped.
        Downloader downloader = mDownloaders.remove(token);
        if (downloader != null) {
            // Paused before its record and its file are deleted.
            downloader.pause();
            downloader.delete(token);
            new File(downloader.getLocalPath()).delete();
        }
    }

    @JavascriptInterface
    public String getDownloadInfo(String token) {
        Downloader downloader = mDownloaders.get(token);
        // "{}" for a token that is not known.
        return downloader == null ? "{}" : downloader.getInfoJSON();
    }

    @JavascriptInterface
    public String getDownloadList() {
        JSONArray list = new JSONArray();
        for (Downloader downloader : mDownloaders.values()) {
            try {
                list.put(new JSONObject(downloader.getInfoJSON()));
            } catch (JSONException e) {
                Log.e(TAG, "getDownloadList(): " + e);
            }
        }
        return list.toString();
    }

    // the file's size is asked on the network, so the threads start from a thread of their own
    private void run(final Downloader downloader) {
        // A running download is not started again, so repeated start or resume calls do nothing
        // more.
        if (downloader.isdownloading()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloader.getDownloaderInfors();
                downloader.download();
            }
        }, TAG).start();
    }
}
