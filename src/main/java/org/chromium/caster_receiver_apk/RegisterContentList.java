/*
 * On a received broadcast, describes this app as content and commits the list to the server. When
 * the package has a launch intent, that intent gets FLAG_ACTIVITY_NEW_TASK and is added with a
 * description. The description is built from the DisplayNameInPhone and SeldaNixContentId
 * meta-data plus the TvRevision version name. Without a launch intent, the register is committed
 * with no content added. A failed meta-data lookup returns without committing.
 */
package org.chromium.caster_receiver_apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.seldanix.process_utils.CurrentAppVersion;

import com.seldanix.service_client.ContentsReigister;

public class RegisterContentList extends BroadcastReceiver{
	private static String TAG="RegisterContentList";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ContentsReigister contents_register = new ContentsReigister(context);
		
        Intent seldanix_tv_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(seldanix_tv_intent != null) {
        	// NEW_TASK is needed to start an activity from a non-activity context such as this
        	// receiver.
        	seldanix_tv_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
	        ApplicationInfo ai = null;
	    	try {
	    		ai = context.getPackageManager().getApplicationInfo(
	    				context.getPackageName(), PackageManager.GET_META_DATA);
	    	} catch (PackageManager.NameNotFoundException e) {
	    		Log.e("RegisterContentList", "NameNotFoundException");
	    		return ;
	    	}
	    	
	    	final Bundle bundle = ai.metaData;
	        String seldanix_tv_name = bundle.getString("DisplayNameInPhone");
	        String seldanix_tv_content_id = bundle.getString("SeldaNixContentId");

	    	ContentsReigister.ContentDescription desc = new ContentsReigister.ContentDescription(
	    			context.getPackageName(), 
	    			seldanix_tv_name, 
	    			seldanix_tv_content_id);
	    	
	        desc.putDescription("TvRevision", CurrentAppVersion.getVerName(context));
	        contents_register.addContent(seldanix_tv_intent, desc);
	        Log.d(TAG,"Report content id="+seldanix_tv_content_id);
        }
        
        // Runs whether or not content was added above.
        contents_register.commitAndRegisterToServer();
	}
}
