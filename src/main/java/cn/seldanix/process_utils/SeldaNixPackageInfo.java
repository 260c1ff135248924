package cn.seldanix.process_utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SeldaNixPackageInfo {

    public static final String LINK_SERVICE_ACTION = "seldanix.service.Link_service";

    // 找到提供连接服务的应用（大厅）；没有安装时返回null
    public static ApplicationInfo getValidSeldaNixHall(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(LINK_SERVICE_ACTION), 0);
        ApplicationInfo best = null;
        long best_version = -1;
        // Several apps may answer the action; the highest versionCode wins. Starting at -1 lets
        // the first app found win. An app uninstalled between query and lookup is skipped.
        for (ResolveInfo info : services) {
            ApplicationInfo ai = info.serviceInfo.applicationInfo;
            try {
                long version = pm.getPackageInfo(ai.packageName, 0).versionCode;
                if (version > best_version) {
                    best = ai;
                    best_version = version;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled meanwhile
            }
        }
        return best;
    }
}
