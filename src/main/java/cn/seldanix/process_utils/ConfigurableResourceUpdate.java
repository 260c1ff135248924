package cn.seldanix.process_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

// 可从云端更新的配置文件：下载到本地目录，文件路径记在 "filename" 中
public class ConfigurableResourceUpdate {

    private static final String TAG = "ConfigurableResourceUpdate";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_VERSION_CODE = "version_code";

    // 安装或升级后第一次启动时清除下载的文件，使用安装包里的配置
    public static void clearFileForFirstStartup(Context ctx, String dir, SharedPreferences prefs) {
        int ver_code = CurrentAppVersion.getVerCode(ctx);
        // The default -1 never matches a real version code, so a first run with no stored code
        // clears too.
        if (prefs.getInt(KEY_VERSION_CODE, -1) == ver_code) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // Removing "filename" leaves no path pointing at a deleted file. commit writes before
        // returning.
        prefs.edit().remove(KEY_FILE_NAME).putInt(KEY_VERSION_CODE, ver_code).commit();
    }

    // 后台下载新配置，下次启动时生效
    public void updateResourceFromCloud(final String url, final String dir, final SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = HttpCommunication.getFileStringFromServerNoCache(url);
                    // A reply that isn't JSON throws here, so the old file and "filename" stay
                    // untouched.
                    new JSONObject(content); // only a valid config replaces the current one
                    DiskIOUtils.createDir(dir);
                    File file = new File(dir, ReleaseTvConfig.CONFIG_FILE);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(content.getBytes("UTF-8"));
                    fos.close();
                    // The path is recorded only after the whole file is written.
                    prefs.edit().putString(KEY_FILE_NAME, file.getAbsolutePath()).commit();
                } catch (Exception e) {
                    Log.i(TAG, "updateResourceFromCloud(): no update from " + url + ": " + e);
                }
            }
        }, TAG).start();
    }
}
