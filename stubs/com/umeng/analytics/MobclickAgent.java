// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had: it keeps nothing
// and sends nothing; an event only goes to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
        Log.d("MobclickAgent", "onEvent " + eventId + " " + map);
    }
}
