// Stand-in for the Cocos2d-x plug-in framework's entry point (org.cocos2dx.plugin): it only keeps
// the context that the plug-ins would get.
package org.cocos2dx.plugin;

import android.content.Context;

public class PluginWrapper {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
