/*
 * Receiver pin on the SSPn cast link that reacts to any message starting with startScreenshot. It
 * captures the page through the activity's BrowserExtension, writes the bitmap to
 * /sdcard/screenshot/screenshot.png, and replies with a JSON object holding an HTTP URL for that
 * file. The reply is sent only from the capture callback, and only after the file write succeeded.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentReadbackHandler;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.userlog.CommonFunc;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver-side pin that takes a screenshot on request
 * and sends its URL back to the sender.
 */

public class ScreenshotReceiverPin extends CastLinkerReceiverPin {

  /// 
  private static final String mSocketPairId = "SSPn";
  private static final String TAG = "SampleReceiverPin";
  private boolean isConnected = false;
  
  public ScreenshotReceiverPin(Context ctx) {
    super(ctx, mSocketPairId);
    // The cast requires the context to be a TvMainActivity, because QuickGetter looks up the
    // BrowserExtension through that activity.
    mActivity = (TvMainActivity)ctx;
  }
  
  /// Sequenze overrides
  @Override
  protected void onConnected() {
    Log.i(TAG, "onConnected");
    isConnected = true;
  }

  @Override
  protected void onDisconnect() {
    Log.i(TAG, "onDisconnect");
    isConnected = false;
  }

  @Override
  protected void onMessage(String hot_msg) {
    Log.i(TAG, "onMessage msg=" + hot_msg);
    // indexOf(...)==0 is a prefix test, so any message beginning with startScreenshot triggers a
    // capture.
    if (hot_msg.indexOf("startScreenshot")==0) {
    	getScreenshot();
    }
  }
    
  
  /// public methods
  
  /** 
   *return whether it's connected
   */
  public boolean IsConnected() {
    return isConnected;
  }
  

  private void CompleteScreenshot(String url) {
	  sendMessageToSender(url);
  }
  
  public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
	  mContentViewProxy = content_view_proxy;
  } 
  
  /// internal methods
  private void getScreenshot() {
	  QuickGetter.getBrowserExtension(mActivity).takeScreenshot(new ContentReadbackHandler.GetBitmapCallback() {
		@Override
		public void onFinishGetBitmap(Bitmap bitmap) {
			onScreenShotDone(bitmap);
		}
      });
  }
  
  private void onScreenShotDone(Bitmap shot) {
      // A null bitmap is only logged, and the sender receives no reply.
      if (null != shot) {
    	
    	  //将Bitmap保存为jpeg 格式
    	  try {
    		  	//保存路径
    	  		new File("/sdcard/screenshot").mkdirs();
    	  		// Every capture overwrites the same file, so the URL always points at the newest
    	  		// screenshot.
    	  		FileOutputStream out = new FileOutputStream("/sdcard/screenshot/screenshot.png");
    	        if (null != out) {
    	        	shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
    	            out.flush();
    	            out.close();
    	          }
    	      } catch (FileNotFoundException e) {
    	    	  Log.e(TAG, "savepc start file not found");
    	          e.printStackTrace();
    	          // On a write failure the method returns before building the URL, so no reply is
    	          // sent.
    	          return;
    	      } catch (IOException e) {
    	    	  Log.e(TAG, "savepc start io exception");
    	          e.printStackTrace();
    	          return;
    	      }

    	  //notify http server url
          String jsonString = "{}";
          JSONObject lr_json = null;
          try {
    	      lr_json = new JSONObject(jsonString);
    	      CommonFunc.getInstance().GetLocalIpAddress();
    	      String ipAddr =  CommonFunc.getInstance().getLocalIpAddress(); 
    	      // The HTTP server on port 9820 serves only the screenshot's folder. The JSON reply is sent
    	      // only once the file is written.
    	      String url = "http://" + ipAddr + ":" + "9820" + "/" + "screenshot.png";
    	      lr_json.put("url", url);
  	          CompleteScreenshot(lr_json.toString());
          } catch (JSONException e) {
              // A JSON failure is rethrown as an unchecked exception rather than logged.
              throw new RuntimeException(e);
            }
    	  
	  } else {
		  Log.e(TAG, "onScreenShotDone(): take screen shot failed");
      }
      
  }
  
  
  /// 
  private TvMainActivity mActivity;
  private ContentViewProxy mContentViewProxy = null;
}
