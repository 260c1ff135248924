/*
 * Parses the ad-detail JSON on a worker thread and stores the resulting AdDetail and the skip
 * countdown length on the shared LauncherView. It then sends a message to the given handler. The
 * value what=0 is sent when the status is AdDetail.STATUS_CLOSED or any key is missing. Otherwise
 * what=1 is sent, which LauncherLoadHandler takes as "load the launcher page".
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class AdDetailParser implements Runnable{
    private final Handler handler;
    private AdDetailResponseHandler responseHandler;
	
	private final JSONObject adDetailJson;
	AdDetailParser(AdDetailResponseHandler responseHandler,JSONObject adDetailJson,Handler handler){
		this.responseHandler = responseHandler;
		this.adDetailJson = adDetailJson;
		this.handler = handler;
		
	}
	@Override
	public final void run(){		
		try {
			responseHandler.launcherView.adDetail = new AdDetail(this.adDetailJson.getString("launcher_url"),this.adDetailJson.getString("detail_url"));
			responseHandler.launcherView.adDetail.setStatus(this.adDetailJson.getInt("status"));
			// The server's show_time replaces the default of 3 that the LauncherView constructor
			// sets, and freshSkipTime counts down from it.
			responseHandler.launcherView.skipSeconds = this.adDetailJson.getInt("show_time");
			Message msg = handler.obtainMessage();
			if(responseHandler.launcherView.adDetail.getStatus()==AdDetail.STATUS_CLOSED){
				msg.what=0;
			}else{
				msg.what=1;
			}
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing or mistyped key lands here. Any fields already written above stay set, but
			// the what=0 message makes the receiver end the view.
			Message msg = handler.obtainMessage();
			msg.what=0;
			msg.sendToTarget();
		}
	}	
}
