/*
 * On a received broadcast, reads this package's MarketCode manifest meta-data. When the code is 9
 * it only logs. Otherwise it starts the seldanix.service.Link_service action inside the package
 * chosen by getValidSeldaNixHall. If that lookup returns null, no service is started.
 */
package org.chromium.caster_receiver_apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.seldanix.process_utils.SeldaNixPackageInfo;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	ApplicationInfo ai = null;
    	try {
    		ai = context.getPackageManager().getApplicationInfo(
    				context.getPackageName(), PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("BootUpReceiver", "NameNotFoundException");
    		return;
    	}

    	// A missing MarketCode key yields the default 0, which takes the start-service branch.
    	int marketCode = ai.metaData.getInt("MarketCode", 0);
    	
    	if (marketCode == 9)
    	{
    		Log.i("BootUpReceiver", "will skip auto start-up service in skyworth game");
    	}
    	else
    	{
    		Intent service_intent = new Intent("seldanix.service.Link_service");
    		ApplicationInfo best_service_container  = SeldaNixPackageInfo.getValidSeldaNixHall(context);
    		
    		if(best_service_container != null) {
    			// setPackage makes the intent explicit to one package, which startService requires
    			// for action-only intents on newer Android versions.
    			service_intent.setPackage(best_service_container.packageName);
    			context.startService(service_intent); 
    		}
    	}
    }
}
