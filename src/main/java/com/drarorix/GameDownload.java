package com.drarorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.seldanix.process_utils.ReleaseTvConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 下载游戏包：广告包 ad.zip 解压到 /data/data/<包名>/game/<游戏>/ad/，
 * 游戏资源 main.zip 解压到 .../main/（内含 lib/ 和 files/）。
 * 包放在配置的 gameDownloadUrl 下：<gameDownloadUrl><游戏>/ad.zip 和 main.zip。
 * 所有回调都在主线程。
 */
public class GameDownload {

    private static final String TAG = "GameDownload";

    public static final int TYPE_AD = 10;
    public static final int TYPE_RESOURCE = 11;

    public static final int STEP_CHECK = 10;
    public static final int STEP_DOWNLOAD = 11;
    public static final int STEP_UNZIP = 12;

    /**
     * fetch and unzip return 0 for success, so no failure code may be 0.
     */
    public static final int FAILED_ZIP = 10;
    public static final int FAILED_CONNECT_LOST = 11;
    public static final int FAILED_FILE_IO = 12;
    public static final int FAILED_NET_ISSUE = 13;
    public static final int FAILED_SERVER = 15;
    public static final int FAILED_ZIP_ENTRY = 16;
    public static final int FAILED_NO_ENOUGH_SPACE = 19;

    /**
     * Every callback runs on the main thread, in the order posted. A run ends with onFinished,
     * onFailed or onDownloadNeeded.
     */
    public interface StautsListener {
        void onFinished();

        void onProgressUpdate(int step, double percent);

        void onFailed(int failed_reason);

        void onDownloadNeeded();
    }

    private Context mContext;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mPrefs;

    public GameDownload(Context ctx) {
        mContext = ctx;
        mPrefs = ctx.getSharedPreferences("game_download", Context.MODE_PRIVATE);
    }

    /**
     * TYPE_AD fetches ad.zip and any other type fetches main.zip. With check_only,
     * onDownloadNeeded is reported instead of downloading.
     */
    public void StartDownload(final String game, final int type, final StautsListener listener, final boolean check_only) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(game, type, listener, check_only);
            }
        }, TAG).start();
    }

    private void download(String game, int type, StautsListener listener, boolean check_only) {
        String pack = (type == TYPE_AD) ? "ad" : "main";
        File game_dir = new File("/data/data/" + mContext.getPackageName() + "/game/" + game);
        File target_dir = new File(game_dir, pack);
        String url = ReleaseTvConfig.getConfig(mContext).mGameDownloadUrl + game + "/" + pack + ".zip";
        String stamp_key = game + "/" + pack;

        progress(listener, STEP_CHECK, 0.0);
        HttpURLConnection conn = null;
        try {
            conn = open(url, "HEAD");
            int code;
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                Log.e(TAG, "check " + url + ": " + e);
                failed(listener, FAILED_NET_ISSUE);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "check " + url + ": HTTP " + code);
                failed(listener, FAILED_SERVER);
                return;
            }
            long length = conn.getContentLength();
            // The stamp is taken from HEAD. A length of 1048576 with no Last-Modified gives
            // "1048576/0"; an unknown length shows as -1.
            String stamp = length + "/" + conn.getLastModified();
            conn.disconnect();
            progress(listener, STEP_CHECK, 1.0);

            // A matching stamp plus an existing directory means up to date. The stamp is saved
            // only after a complete unpack, so a failed run downloads again next time.
            boolean up_to_date = target_dir.isDirectory() && stamp.equals(mPrefs.getString(stamp_key, null));
            if (up_to_date) {
                finished(listener);
                return;
            }
            if (check_only) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadNeeded();
                    }
                });
                return;
            }

            if (!game_dir.isDirectory() && !game_dir.mkdirs()) {
                failed(listener, FAILED_FILE_IO);
                return;
            }
            // There must be room for the zip plus its unpacked copy: a 100 MB pack needs 200 MB
            // free. An unknown length skips this check.
            if (length > 0 && game_dir.getUsableSpace() < 2 * length) {
                failed(listener, FAILED_NO_ENOUGH_SPACE);
                return;
            }
            File zip_file = new File(game_dir, pack + ".zip");
            int failed_reason = fetch(url, zip_file, listener);
            if (failed_reason == 0) {
                failed_reason = unzip(zip_file, target_dir, listener);
            }
            // The zip is deleted after success and after failure alike.
            zip_file.delete();
            if (failed_reason != 0) {
                failed(listener, failed_reason);
                return;
            }
            // Written before onFinished is posted, so the next check already sees it.
            mPrefs.edit().putString(stamp_key, stamp).commit();
            finished(listener);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + ": " + e);
            failed(listener, FAILED_NET_ISSUE);
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    private int fetch(String url, File zip_file, StautsListener listener) throws IOException {
        HttpURLConnection conn = open(url, "GET");
        InputStream in;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return FAILED_SERVER;
            }
            in = conn.getInputStream();
        } catch (IOException e) {
            return FAILED_NET_ISSUE;
        }
        long total = conn.getContentLength();
        OutputStream out;
        try {
            out = new FileOutputStream(zip_file);
        } catch (IOException e) {
            return FAILED_FILE_IO;
        }
        byte[] buffer = new byte[16384];
        long done = 0;
        try {
            while (true) {
                int len;
                try {
                    len = in.read(buffer);
                } catch (IOException e) {
                    return FAILED_CONNECT_LOST;
                }
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
                done += len;
                // With no Content-Length there is no progress until the end.
                if (total > 0) {
                    progress(listener, STEP_DOWNLOAD, (double) done / total);
                }
            }
        } catch (IOException e) {
            return FAILED_FILE_IO;
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        // A stream that ends before Content-Length bytes counts as a lost connection.
        if (total > 0 && done < total) {
            return FAILED_CONNECT_LOST;
        }
        progress(listener, STEP_DOWNLOAD, 1.0);
        return 0;
    }

    private int unzip(File zip_file, File target_dir, StautsListener listener) {
        ZipFile zip;
        try {
            zip = new ZipFile(zip_file);
        } catch (ZipException e) {
            return FAILED_ZIP;
        } catch (IOException e) {
            return FAILED_FILE_IO;
        }
        try {
            // Old files go first, so nothing from a previous pack survives. A failure leaves a
            // partial directory, and the unchanged stamp forces a new download next time.
            deleteTree(target_dir);
            String root = target_dir.getCanonicalPath() + File.separator;
            int count = 0;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out_file = new File(target_dir, entry.getName());
                // An entry whose path leaves the target directory (for example "../x") rejects the
                // whole pack. The trailing separator stops a sibling directory with the same
                // prefix from passing.
                if (!out_file.getCanonicalPath().startsWith(root)) {
                    return FAILED_ZIP_ENTRY;
                }
                if (entry.isDirectory()) {
                    out_file.mkdirs();
                } else {
                    out_file.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(out_file);
                    byte[] buffer = new byte[16384];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                }
                // Progress is the fraction of entries done: the 3rd of 12 gives 0.25.
                progress(listener, STEP_UNZIP, (double) ++count / zip.size());
            }
            // An empty zip still leaves the target directory, which the up-to-date test needs.
            target_dir.mkdirs();
            return 0;
        } catch (ZipException e) {
            return FAILED_ZIP;
        } catch (IOException e) {
            return FAILED_FILE_IO;
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                Log.e(TAG, "unzip(): close " + e);
            }
        }
    }

    /**
     * Children are deleted first, so each directory is empty when its own delete runs.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }

    private void progress(final StautsListener listener, final int step, final double percent) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdate(step, percent);
            }
        });
    }

    private void failed(final StautsListener listener, final int reason) {
        Log.e(TAG, "download failed, reason=" + reason);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(reason);
            }
        });
    }

    private void finished(final StautsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }

    private void post(Runnable r) {
        mMainThreadHandler.post(r);
    }
}
