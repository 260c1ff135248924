package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import cn.seldanix.process_utils.DiskIOUtils;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;

/**
 * The socket.io server of multi-phone games: a game's script jar, fetched from the web, holds it
 * as <package>.SocketIoServer with start(Context) and stop().
 */
public class SocketIoServerProxy {

    private static final String TAG = "SocketIoServerProxy";

    private final TvMainActivity mActivity;
    private ContentViewProxy mContentViewProxy;
    private Class<?> mServerClass = null;

    public SocketIoServerProxy(TvMainActivity activity, SeldaNixTvBridgeClient client) {
        mActivity = activity;
    }

    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }

    public void startServer(final String jar_url, final String jar_name, final String package_name) {
        stopServer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dir = "/data/data/" + mActivity.getPackageName() + "/socketio/";
                    DiskIOUtils.createDir(dir);
                    File jar = new File(dir, new File(jar_name).getName());
                    InputStream in = new URL(jar_url).openStream();
                    OutputStream out = new FileOutputStream(jar);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    Class<?> server = new DexClassLoader(jar.getPath(), dir, null, getClass().getClassLoader())
                            .loadClass(package_name + ".SocketIoServer");
                    server.getMethod("start", android.content.Context.class).invoke(null, mActivity);
                    mServerClass = server;
                } catch (Exception e) {
                    Log.e(TAG, "startServer(): " + jar_url + ": " + e);
                }
            }
        }, TAG).start();
    }

    public void stopServer() {
        if (mServerClass != null) {
            try {
                mServerClass.getMethod("stop").invoke(null);
            } catch (Exception e) {
                Log.e(TAG, "stopServer(): " + e);
            }
            mServerClass = null;
        }
    }
}
