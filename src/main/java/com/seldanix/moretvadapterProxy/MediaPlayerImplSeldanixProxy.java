package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.ReflectionMethodInvoker;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;

/**
 * 电影播放器.<br>
 * The MoreTV library's player (in its dex) plays through this proxy: it tells the proxy's client
 * what to do, and hears back how playing goes. Without the library nothing happens.
 */
public class MediaPlayerImplSeldanixProxy {
    private static final String TAG = "MediaPlayerImplSeldanixProxy";
    /**
     * Null when the library is missing, and tellPlayer then returns at once.
     */
    private ReflectionMethodInvoker mPlayerInvoker = null;
    /**
     * Null until registerPlayerControlClient is called.
     */
    private MoreTvPlayerControl mClient;

    /**
     * 回调接口: 向调用方分发封装好的播放控制命令字符串.<br>
     */
    public static interface MoreTvPlayerControl {
        public void dispatchMoreTvPlayerControlCommand(String json_command);
    }

    public MediaPlayerImplSeldanixProxy(Context context) {
        DexClassLoader dex_class_loader = MoreTvLibraryLoader.load(context);
        try {
            Class<?> local_class = dex_class_loader.loadClass("com.seldanix.moretvadapter.MediaPlayerImplSeldanix");
            Constructor<?> local_Constructor = local_class.getConstructor(Context.class);
            mPlayerInvoker = new ReflectionMethodInvoker(local_class, local_Constructor.newInstance(context));
            // Hands the library this proxy and its class, so the player can call back into it by
            // reflection across the two class loaders.
            mPlayerInvoker.invoke(mPlayerInvoker.getMethod("setClassProxy", Class.class, Object.class), getClass(), this);
        } catch (Exception e) {
            Log.e(TAG, "MediaPlayerImplSeldanixProxy(): no MoreTV player: " + e);
        }
    }

    public void registerPlayerControlClient(MoreTvPlayerControl client) {
        mClient = client;
    }

    public Object getRealInstance() {
        // Null without the library. JavaScriptCoreProxy.init hands this object to the script core.
        return mPlayerInvoker == null ? null : mPlayerInvoker.getTargetInstance();
    }

    /**
     * Every argument is looked up as a primitive int, so only methods taking ints can be reached.
     * Boxed Integers are unboxed by invoke.
     */
    private void tellPlayer(String method, Object... args) {
        if (mPlayerInvoker == null) {
            return;
        }
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
            }
            // A missing method or a failed call is only logged, so the caller never sees an
            // exception.
            mPlayerInvoker.invoke(mPlayerInvoker.getMethod(method, types), args);
        } catch (Exception e) {
            Log.e(TAG, method + "(): invoke error");
        }
    }

    public void indicatePlayStart() {
        tellPlayer("indicatePlayStart");
    }

    public void indicatePlayEnd() {
        tellPlayer("indicatePlayEnd");
    }

    public void indicatePlayError() {
        tellPlayer("indicatePlayError");
    }

    public void indicateBufferDone() {
        tellPlayer("indicateBufferDone");
    }

    public void updateVideoStatus(int duration, int current_time) {
        tellPlayer("updateVideoStatus", duration, current_time);
    }
}
