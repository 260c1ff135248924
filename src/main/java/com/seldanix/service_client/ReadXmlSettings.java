/*
 * Reads the app's own manifest meta-data through PackageManager and returns the string stored
 * under "SeldaNixContentId", or null when the package lookup fails, no meta-data exists or the key
 * is absent.
 */
package com.seldanix.service_client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ReadXmlSettings {	private static final String TAG = "ReadXmlSettings";
    
    public static String getContentId(Context ctx) {
        Bundle meta_from_xml = getMetaData(ctx);
        if (meta_from_xml == null) {
            return null;
        }

        return meta_from_xml.getString("SeldaNixContentId");
    }
    
    private static Bundle getMetaData(Context ctx) {
        ApplicationInfo ai;
		try {
			ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "onCreate(): NameNotFoundException");
			return null;
		}

		// ai.metaData is null when the manifest declares no meta-data, which getContentId treats
		// as missing.
		Bundle bundle = ai.metaData;
		return bundle;
    }
	
}
