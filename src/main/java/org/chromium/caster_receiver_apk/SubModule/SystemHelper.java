package org.chromium.caster_receiver_apk.SubModule;

import android.app.ActivityManager;
import android.content.Context;

import cn.seldanix.process_utils.ReleaseTvConfig;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The device's names and its memory.
 */
public class SystemHelper {

    private final TvMainActivity mActivity;

    public SystemHelper(TvMainActivity activity) {
        mActivity = activity;
    }

    // the maker's name from the tv config ("unknown" when not set)
    public String getBaseDeviceName() {
        return ReleaseTvConfig.getConfig(mActivity).mDeviceName;
    }

    public String getDeviceName() {
        return ReleaseTvConfig.getRealDeviceName(mActivity);
    }

    // frees memory: other apps' background processes go
    public void clearMemory() {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    && !mActivity.getPackageName().equals(process.processName)) {
                for (String name : process.pkgList) {
                    am.killBackgroundProcesses(name);
                }
            }
        }
        System.gc();
    }
}
