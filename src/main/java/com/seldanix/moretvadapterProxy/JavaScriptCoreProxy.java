package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.ReflectionMethodInvoker;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 页面脚本接口.<br>
 * The MoreTV library's script object (in its dex), handed to the pages; without the library
 * there is none.
 */
public class JavaScriptCoreProxy {
    private static final String TAG = "JavaScriptCoreProxy";
    /**
     * Stays null when the library or its class cannot be loaded, and every method then returns at
     * once.
     */
    private ReflectionMethodInvoker mJavaScriptCoreInvoker = null;

    public JavaScriptCoreProxy(Context context) {
        DexClassLoader dex_class_loader = MoreTvLibraryLoader.load(context);
        try {
            // The class is looked up by name through the library's loader, so this code needs no
            // compile-time link to the library.
            Class<?> local_class = dex_class_loader.loadClass("com.seldanix.moretvadapter.JavaScriptCore");
            Constructor<?> local_Constructor = local_class.getConstructor(Context.class);
            mJavaScriptCoreInvoker = new ReflectionMethodInvoker(local_class, local_Constructor.newInstance(context));
        } catch (Exception e) {
            Log.e(TAG, "JavaScriptCoreProxy(): no MoreTV script core: " + e);
        }
    }

    public void init(Context context, UtilsImplSeldanixProxy utils, MediaPlayerImplSeldanixProxy player) {
        if (mJavaScriptCoreInvoker == null) {
            return;
        }
        try {
            // The script core takes the utils and player as plain Objects. The proxies pass their
            // real instances from the library's class loader, not themselves.
            mJavaScriptCoreInvoker.invoke(mJavaScriptCoreInvoker.getMethod("init", Context.class, Object.class, Object.class),
                    context, utils.getRealInstance(), player.getRealInstance());
        } catch (Exception e) {
            Log.e(TAG, "init(): invoke error");
        }
    }

    // hands the script core to the page under this name, through the given registering method
    public void registerJavascript(Object content_view, Method add_javascript_interface, String name) {
        if (mJavaScriptCoreInvoker == null) {
            return;
        }
        try {
            // The target object itself is registered, not the invoker wrapper, so the page calls
            // the library object directly.
            add_javascript_interface.invoke(content_view, mJavaScriptCoreInvoker.getTargetInstance(), name);
        } catch (Exception e) {
            Log.e(TAG, "registerJavascript(): " + e);
        }
    }
}
