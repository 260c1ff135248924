/*
 * Wraps an instance of a class from the loaded dex and serves as its callback target: the
 * constructor creates the real object by reflection and hands it this proxy's class and instance
 * through setClassProxy, so the loaded code can call the public methods here. Most of those
 * methods turn the call into a small JSON command string and pass it to the client set by
 * registerUtilsClient; with no client set, the command is dropped. If construction fails, the
 * invoker stays null and getRealInstance returns null.
 */
package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.ReflectionMethodInvoker;

import dalvik.system.DexClassLoader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个辅助工具类.<br>
 */
public class UtilsImplSeldanixProxy {
    private static final String TAG = "UtilsImplSeldanixProxy";

    private Context mContext = null;
    /**
     * Null when the loaded class could not be created; only getRealInstance checks it.
     */
    private ReflectionMethodInvoker mUtilsImplSeldanixInvoker = null;

    private UtilsFeedbackChannel mClient;

    /**
     * 回调接口: 向调用方分发封装好的命令字符串.<br>
     */
    public static interface UtilsFeedbackChannel{
        //输入一个封装好的命令字符串
        public void dispatchMoreTvUtilsCommand(String json_command);
    }

    public UtilsImplSeldanixProxy(Context context){
        DexClassLoader dex_class_loader = MoreTvLibraryLoader.load(context);
        mContext = context;
        try {
            Class<?> local_class = dex_class_loader.loadClass("com.seldanix.moretvadapter.UtilsImplSeldanix");
            Constructor<?> local_Constructor = local_class.getConstructor(Context.class);
            Object instance = local_Constructor.newInstance(mContext);
            Log.i(TAG,"UtilsImplSeldanixProxy(): create UtilsImplSeldanixProxy success");

            mUtilsImplSeldanixInvoker = new ReflectionMethodInvoker(local_class, instance);
            // Gives the loaded object this proxy's Class and instance, letting it call back into
            // the methods below.
            mUtilsImplSeldanixInvoker.invoke(mUtilsImplSeldanixInvoker.getMethod("setClassProxy", Class.class, Object.class), getClass(), this);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw,true));
            String str = sw.toString();
            Log.e(TAG, "==========");
            Log.e(TAG, str);
            Log.e(TAG, "Class error");
        }
    }

    public void registerUtilsClient(UtilsFeedbackChannel client) {
        mClient = client;
    }

    public Object getRealInstance() {
        if (null != mUtilsImplSeldanixInvoker) {
            return mUtilsImplSeldanixInvoker.getTargetInstance();
        }
        return null;
    }

    public void hideProgress() {
        Log.d(TAG, "moretv hideProgress");
        if (null == mClient)
            return;
        String cmd = "{\"cmd\":\"hideProgress\"}";
        mClient.dispatchMoreTvUtilsCommand(cmd);
    }

    public void loadProgress(float x, float y, int type) {
        Log.d(TAG, "moretv loadProgress: " + x + "," + y + "," + type);
        if (null == mClient)
            return;
        // Numbers are concatenated as JSON strings: loadProgress(1.5f, 2.0f, 3) yields
        // {"cmd":"loadProgress","x":"1.5","y":"2.0","type":"3"}.
        String cmd = "{\"cmd\":\"loadProgress\",\"x\":\"" + x + "\",\"y\":\""+ y + "\",\"type\":\""+ type + "\"}";
        mClient.dispatchMoreTvUtilsCommand(cmd);
    }

    public void runJS(String js) {
        Log.d(TAG, "moretv runJS: " + js);
        // Keeps the text after the first colon, so "javascript:foo()" becomes "foo()"; with no
        // colon indexOf returns -1 and the whole string is kept, and a null js throws here.
        int idx = js.indexOf(':');
        String substr = js.substring(idx + 1);

        if (null == mClient)
            return;
        String cmd;
        try {
            // JSONObject escapes quotes and backslashes in the script text, which the hand-built
            // strings in the other methods do not need for their fixed values.
            cmd = new JSONObject().put("cmd", "runJs").put("code", substr).toString();
        } catch (JSONException e) {
            return;
        }
        mClient.dispatchMoreTvUtilsCommand(cmd);
    }

    /**
     * Like setNetWork, this only logs and sends no command.
     */
    public void setKeyTone(int keyTone) {
        Log.d(TAG, "moretv setKeyTone");

    }

    public void setNetWork() {
        Log.d(TAG, "moretv setNetWork");
    }

    public void exitApp() {
        Log.d(TAG, "moretv exitApp");
        if (null == mClient)
            return;
        String cmd = "{\"cmd\":\"exitApp\"}";
        mClient.dispatchMoreTvUtilsCommand(cmd);
    }

}
