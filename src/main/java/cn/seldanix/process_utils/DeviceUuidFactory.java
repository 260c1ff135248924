package cn.seldanix.process_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

// 设备唯一标识：由ANDROID_ID生成，取不到时随机生成；保存后不再改变
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    // 许多设备上相同的无效ANDROID_ID
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    private String mUuid = null;

    public DeviceUuidFactory(Context ctx) {
        // The class lock makes instances created at the same time share one saved id.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            mUuid = prefs.getString(PREFS_DEVICE_ID, null);
            if (mUuid == null) {
                String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (android_id != null && !android_id.isEmpty() && !INVALID_ANDROID_ID.equals(android_id)) {
                    // A name-based UUID, so the same ANDROID_ID always yields the same id, even if
                    // the saved one is lost.
                    mUuid = UUID.nameUUIDFromBytes(android_id.getBytes()).toString();
                } else {
                    // A random id lasts only as long as the saved preference.
                    mUuid = UUID.randomUUID().toString();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, mUuid).commit();
            }
        }
    }

    public String getDeviceUuid() {
        return mUuid;
    }
}
