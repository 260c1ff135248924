/*
 * Collects package name, guid, device name, screen size, version, channel and app id into three
 * shapes whose keys differ slightly: a cookie string, a query string and a map. getApi and postApi
 * attach the cookie to a new request and run it on a fresh thread, with the callback wrapped in a
 * SuccessHandler. Both return the request object at once, before any response arrives. The cookie
 * is built from AdxlUnion.launcherActivity, which init sets and viewFinished clears.
 */
package com.zalnenia.union;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpCommon {

	public interface HttpSuccessInterface {
		
		public void run(String content);
		
	}

	public static String buildCommonCookie(Context context){
		String resultString = "";
		String packageName = "";
		if(context != null){
			packageName = context.getPackageName();
		}
		Context app = context.getApplicationContext();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		try{
			// Pairs are separated by "; ", so a 1080x1920 screen gives "screen=1080x1920"; only
			// the device name is URL-encoded.
			resultString = String.format("version=%d; channel=%s; guid=%s; device=%s; package=%s; screen=%s; app_id=%s",
					CommonUtil.getVersion(context),
					CommonUtil.getChannel(context),
					CommonUtil.getGuid(context),
					URLEncoder.encode(CommonUtil.getDeviceName(),"utf-8"),
					packageName,
					dm.widthPixels+"x"+dm.heightPixels,
					AdxlUnion.appId+"");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// An encoding failure leaves resultString empty, so the caller gets "" rather than a
		// partial cookie.
		return resultString;
	}
	
	public static String buildCommonFields(Context context){
		String resultString = "";
		String packageName = "";
		if(context != null){
			packageName = context.getPackageName();
		}
		Context app = context.getApplicationContext();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		try{
			// Same values as the cookie, but joined with &, with the screen split into two keys
			// and no app_id.
			resultString = String.format("version=%d&channel=%s&guid=%s&device=%s&package=%s&sreenwidth=%s&sreenheight=%s",
					CommonUtil.getVersion(context),
					CommonUtil.getChannel(context),
					CommonUtil.getGuid(context),
					URLEncoder.encode(CommonUtil.getDeviceName(),"utf-8"),
					packageName,
					dm.widthPixels+"",
					dm.heightPixels+"");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return resultString;
	}
	
	public static HashMap buildCookieHashMap(Context context){
		String packageName = "";
		if(context != null){
			packageName = context.getPackageName();
		}
		Context app = context.getApplicationContext();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Same keys as the cookie string; if encoding fails, the device key is simply missing
		// while the rest remain.
		HashMap hashMap = new HashMap();
		hashMap.put("package",packageName);
		hashMap.put("guid",CommonUtil.getGuid(context));
		try {
			hashMap.put("device",URLEncoder.encode(CommonUtil.getDeviceName(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hashMap.put("screen",dm.widthPixels+"x"+dm.heightPixels);
		hashMap.put("version",CommonUtil.getVersion(context)+"");
		hashMap.put("channel",CommonUtil.getChannel(context));
		hashMap.put("app_id",AdxlUnion.appId+"");
		return hashMap;
	}
	
	public static boolean checkNetAvailable(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo ni = cm.getActiveNetworkInfo();  
	    // No active network counts as unavailable rather than throwing.
	    return ni != null ? ni.isAvailable() : false;  
	}
		
	public static HttpGet getApi(String url,HttpSuccessInterface handle){
		SuccessHandler messageHandler = new SuccessHandler(handle);
		// A new client per call, so requests share no connection state.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Cookie",buildCommonCookie(AdxlUnion.launcherActivity));
		HttpGetTask getTask = new HttpGetTask(httpClient,httpGet,messageHandler);
		new Thread(getTask).start();
		return httpGet;
	}
	
	public static HttpPost postApi(String url,List params,HttpSuccessInterface handle){
		SuccessHandler handler = new SuccessHandler(handle);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// Same cookie as getApi; params are handed to HttpPostTask, which runs on its own thread.
		post.addHeader("Cookie",buildCommonCookie(AdxlUnion.launcherActivity));
		HttpPostTask postTask = new HttpPostTask(post,params,client,handler);
		new Thread(postTask).start();
		return post;
	}
	
}
