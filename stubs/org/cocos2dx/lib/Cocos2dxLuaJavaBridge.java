// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua engine here, so a call to a
// registered Lua function only goes to the log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int lua_function_id, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "lua function " + lua_function_id + " <- " + value);
        return 0;
    }
}
