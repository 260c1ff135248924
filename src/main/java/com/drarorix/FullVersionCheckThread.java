/*
 * Asks a server whether this install is a full version and reports the answer on the thread that
 * built the object. The URL prefix and signing key come from application meta-data; without both,
 * startCheck does nothing. The check thread builds a signed query from the Android ID and the last
 * package-name segment, fetches it with HttpEngine, waits three seconds and posts the reply to
 * mHandler. The registered handler then gets true for "1" and false for "0"; a null or any other
 * reply gives no callback.
 */
package com.drarorix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FullVersionCheckThread {

	private String mFVUrl        = null;
	private String mFVPrivateKey = null;
	
	private String ANDROID_TAG   = "FullVersion";
	private Context mContent;
	
	private Thread   mThreadVersionCheck = null;
	/**
	 * Bound to the looper of the constructing thread, which must have one; callbacks run on that
	 * thread.
	 */
	private Handler  mHandler = new Handler();
	private FullVersionCheckHandler mFullVersionHandler = null;
	
	public interface FullVersionCheckHandler {
		void isFullVersion(boolean isFullVersion);
	}
	
	public FullVersionCheckThread(Context context, ApplicationInfo ai) {
		 mContent = context;
		if (ai != null && ai.metaData != null) {
			Bundle bundle = ai.metaData;
			mFVUrl        = bundle.getString("FV_Url");
			mFVPrivateKey = bundle.getString("FV_PrivateKey");	
		}
	}
	
	/**
	 * Synchronized with notifyFullVersion; if no handler is set when the reply arrives, the answer
	 * is dropped.
	 */
	public synchronized void setHandler(FullVersionCheckHandler handler) {
		mFullVersionHandler = handler;
	}
	
	// 后台发起版本判断
	public synchronized void startCheck() {
		if (mFVUrl != null && mFVPrivateKey !=null) {
			Log.i(ANDROID_TAG, "Start checking...");
			mThreadVersionCheck = new Thread(null, new Runnable(){
				public void run(){					
					// 发起http请求
					String request = makeFullVersionCheck();
					String result  = HttpEngine.getStringWith(request);
					Log.i(ANDROID_TAG, "Server returned:" + result);
					
					// 延时3秒
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(ANDROID_TAG, "Wait for 3 seconds");
					
					// 返回结果
					if (result != null) {
						if (result.equalsIgnoreCase("1")) {
							mHandler.post(new Runnable() {								
								@Override
								public void run() {
									notifyFullVersion(true);									
								}
							});
						}
						else if (result.equalsIgnoreCase("0")) {
							mHandler.post(new Runnable() {							    
								@Override
								public void run() {
									notifyFullVersion(false);
								}
							});
							
						}
					}
				}
			},
			"version_check");
			mThreadVersionCheck.start();
		}
	}
	
	// 获取Andid
	public String getAndroidId()
	{
		return Settings.Secure.getString(mContent.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Hashes the UTF-8 bytes and writes each byte as two hex digits, zero-padded, e.g. 0x0A
	 * becomes 0A, then uppercases: always 32 characters.
	 */
	public String getMD5(String val) {
		MessageDigest messageDigest = null;

		try {
			messageDigest=MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(val.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}		 
		return md5StrBuff.toString().toUpperCase();
	}

	
	public String makeFullVersionCheck()
	{
		String androidID = getAndroidId();
		String game      = mContent.getApplicationInfo().packageName;  	
    	int position     = game.lastIndexOf('.');
    	// Keeps the part after the last dot, e.g. com.example.game gives game; with no dot, or a
    	// dot only first or last, the whole name is used.
    	if(position > 0 && position < game.length() - 1) {
    		game = game.substring(position + 1);
    	}
    	
    	String key       = mFVPrivateKey;    	
    	Log.i(ANDROID_TAG, "need Sign: " + androidID + game);
	
		// The signature covers ID, game and key joined with no separator; the key itself never
		// appears in the URL.
		String strSign   = getMD5(androidID + game + key);
		
		// mFVUrl is a bare prefix, so it must already end in ? or & for the parameters to parse;
		// values are inserted without URL encoding.
		String strFormat = mFVUrl + "mac=%s&game=%s&sign=%s";  		
		return String.format(strFormat, androidID, game, strSign);
	}
	
	/**
	 * Waits at most one second and does not interrupt the thread, so a late result can still be
	 * posted afterwards.
	 */
	public synchronized void shutdown() {
		try {			
			if (mThreadVersionCheck != null) {
				mThreadVersionCheck.join(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void notifyFullVersion(boolean isFullVersion) {
		if (mFullVersionHandler != null) {
			mFullVersionHandler.isFullVersion(isFullVersion);
		}
	}
}
