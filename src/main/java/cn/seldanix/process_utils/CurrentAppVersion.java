package cn.seldanix.process_utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CurrentAppVersion {

    private static final String TAG = "CurrentAppVersion";

    /**
     * Gives the same result as getRealVerName.
     */
    public static String getVerName(Context ctx) {
        return getRealVerName(ctx);
    }

    // 安装包自身的版本名
    public static String getRealVerName(Context ctx) {
        PackageInfo pi = getPackageInfo(ctx);
        // Gives "" when package info or its version name is missing.
        return (pi == null || pi.versionName == null) ? "" : pi.versionName;
    }

    public static int getVerCode(Context ctx) {
        PackageInfo pi = getPackageInfo(ctx);
        // Gives 0 when package info can't be read.
        return (pi == null) ? 0 : pi.versionCode;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo(): NameNotFoundException");
            return null;
        }
    }
}
