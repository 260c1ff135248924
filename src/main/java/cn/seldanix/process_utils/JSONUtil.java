package cn.seldanix.process_utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

    private static final String TAG = "JSONUtil";

    // 解析失败时返回空表，可继续添加
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            List<T> list = JSON.parseArray(json, clazz);
            if (list != null) {
                // Copied into an ArrayList, so callers can add to it whatever list type the parser
                // returned.
                return new ArrayList<T>(list);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseArray(): bad json");
        }
        return new ArrayList<T>();
    }

    public static String compileArray(List<?> list) {
        return JSON.toJSONString(list);
    }
}
