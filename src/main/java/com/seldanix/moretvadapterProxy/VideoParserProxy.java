/*
 * Wraps an instance of a video parser class from the loaded dex: the constructor creates it by
 * reflection and keeps it in a ReflectionMethodInvoker, and each public method looks up the target
 * method by name and parameter types and invokes it. Every call catches any exception and only
 * logs it. If construction failed, the invoker is null, so every later call throws a
 * NullPointerException inside its try and is logged.
 */
package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.ReflectionMethodInvoker;

import dalvik.system.DexClassLoader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 电影解析器.<br>
 */

public class VideoParserProxy {
    private static final String TAG = "VideoParserProxy";

    private Context mContext = null;
    private ReflectionMethodInvoker mVideoParserInvoker = null;

    /**
     * 回调接口: 向调用方分发封装好的播放控制命令字符串.<br>
     */
    public static interface VideoCrackerControl{
        //输入一个封装好的命令字符串
        public void dispatchMoreTvPlayerControlCommand(String json_command);
    }

    public VideoParserProxy(Context ctx){
        DexClassLoader dex_class_loader = MoreTvLibraryLoader.load(ctx);
        mContext = ctx;
        try {
            Class<?> local_class = dex_class_loader.loadClass("com.seldanix.moretvadapter.VideoParser");
            Constructor<?> local_Constructor = local_class.getConstructor(Context.class);
            Object instance = local_Constructor.newInstance(mContext);
            Log.i(TAG,"VideoParserProxy(): create VideoParser success");

            // No callback object is passed here; the player-control client is handed over later
            // through registerPlayerControlClient.
            mVideoParserInvoker = new ReflectionMethodInvoker(local_class, instance);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw,true));
            String str = sw.toString();
            Log.e(TAG, "==========");
            Log.e(TAG, str);
            Log.e(TAG, "Class error");
        }
    }

    /**
     * 注册电影解析的回调.<br>
     * 注意:调用此函数的前提是已经成功创建好{@link VideoParserProxy} 实例<br>
     */
    public void registerPlayerControlClient(VideoCrackerControl client) {
        try {
            // The loaded code gets the client as a plain Object plus the Method to call on it, so
            // it can send commands by reflection without a compile-time reference to this
            // interface.
            Method func_dispatchMoreTvPlayerControlCommand = VideoCrackerControl.class.getDeclaredMethod("dispatchMoreTvPlayerControlCommand", String.class);
            mVideoParserInvoker.invoke(mVideoParserInvoker.getMethod("registerPlayerControlClient", Object.class, Method.class), client, func_dispatchMoreTvPlayerControlCommand);
        } catch (Exception e) {
            Log.e(TAG, "registerPlayerControlClient(): invoke error");
        }
    }

    /**
     * 初始化电影解析相关的操作.<br>
     * 注意:调用此函数的前提是已经成功创建好{@link VideoParserProxy} 实例<br>
     */
    public void init() {
        try {
            mVideoParserInvoker.invoke(mVideoParserInvoker.getMethod("init"));
        } catch (Exception e) {
            Log.e(TAG, "init(): invoke error");
        }
    }

    /**
     * 解析电影URL.<br>
     * 注意:调用此函数的前提是已经成功创建好{@link VideoParserProxy} 实例<br>
     */
    public void parseVideo(String playUrl, boolean needCrack) {
        try {
            // The lookup uses boolean.class to match a primitive parameter; needCrack is boxed
            // when passed through invoke.
            mVideoParserInvoker.invoke(mVideoParserInvoker.getMethod("parseVideo", String.class, boolean.class), playUrl, needCrack);
        } catch (Exception e) {
            Log.e(TAG, "parseVideo(): invoke error");
        }
    }

    /**
     * 停止HTTP Agent.<br>
     * 注意:调用此函数的前提是已经成功创建好{@link VideoParserProxy} 实例<br>
     */
    public void stopHttpAgent() {
        try {
            // Looked up with no parameter types, so it matches only a no-argument stopHttpAgent in
            // the loaded class.
            mVideoParserInvoker.invoke(mVideoParserInvoker.getMethod("stopHttpAgent"));
        } catch (Exception e) {
            Log.e(TAG, "stopHttpAgent(): invoke error");
        }
    }
}
