/*
 * Takes the raw ad API text, ignores it once the view has finished, and parses it into a
 * JSONObject that a new AdDetailParser thread reads. Text that is not valid JSON sends what=0
 * straight away, so the view ends with a server error.
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class AdDetailResponseHandler implements HttpCommon.HttpSuccessInterface {	
	private final Handler handler;
	LauncherView launcherView;
		
	AdDetailResponseHandler(LauncherView launcherView,Handler handler){
		this.launcherView=launcherView;
		this.handler = handler;		
	}
	
	@Override
	public final void run(String apiResponse){
		if(this.launcherView.finished)return;
		JSONObject adDetailJson;
		try {
			adDetailJson = new JSONObject(apiResponse);
			new Thread(new AdDetailParser(this,adDetailJson,this.handler)).start();
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what=0;
			msg.sendToTarget();
		}
	}
	

}
