/*
 * Owns one local NanoHttpServer on port 9820 serving the screenshot folder, started on
 * construction. startHttpServer does nothing while a server exists, and stopHttpServer stops and
 * drops it so a later start creates a new one.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class HttpServerHelper {
    private static final String TAG = "HttpServerHelper";

    private NanoHttpServer mHttpServer;

    public HttpServerHelper() {
        startHttpServer();
    }

    public void startHttpServer() {
        if (mHttpServer != null) {
            Log.i(TAG, "startHttpServer(): already started");
        } else {
            try {
                // only the folder that the screenshot is written to
                mHttpServer = new NanoHttpServer(9820, new File("/sdcard/screenshot"));
            } catch (IOException e) {
                // On failure the field stays null, so a later startHttpServer call tries again.
                Log.d(TAG, "httpserver:" + e.getMessage());
            }
        }
    }

    public void stopHttpServer() {
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
    }
}
