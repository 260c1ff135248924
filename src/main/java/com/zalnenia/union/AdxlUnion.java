/*
 * Static coordinator for one launcher screen at a time, shared by all callers. After the listener
 * and loading image are set, init reads the app id and either reports a status code at once or
 * builds a LauncherView and starts it loading. viewLoaded marks loading done, viewDetailClicked
 * forwards clicks, and viewFinished ends the run; keyBackPressed ends it with 0 once loaded, 3
 * before.
 */
package com.zalnenia.union;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class AdxlUnion {
	public static int appId = 0;
	public static int rsId = 0;
	public static Drawable defaultDrawable = null;
	public static Activity launcherActivity = null;
	public static LauncherView view = null;
	public static OnLauncherStatusChangedListener listener = null;
	
	public static Boolean skipping = false;
	private static Boolean loaded = false;
	
	public static void init(Activity activity){
		appId = CommonUtil.getAdxlAppId(activity);
		if(listener == null){
			Log.d("ADXL","ADXL init failed please set a OnLauncherStatusChangedListener");
			return;
		}
		if(rsId == 0 && defaultDrawable == null){
			Log.w("ADXL","ADXL default loading image not set");
		}
		// A null activity or an app id of 0 or less ends the run with status 4.
		if(activity == null || appId <= 0){
			Log.d("ADXL","ADXL init failed check your uid is right!");
			viewFinished(4);
			return;
		}
		// While a run is still in progress, status 6 goes straight to the listener and that run's
		// state is left untouched.
		if(launcherActivity != null){
			listener.finished(6);
		}else{
			// Resets the latches so viewFinished and keyBackPressed act on this new run.
			skipping = false;
			loaded = false;
			launcherActivity = activity;
			if(!HttpCommon.checkNetAvailable(activity)){
				viewFinished(2);
			}else{
				view = new LauncherView(activity);
				view.load();
			}
		}
		
	}
	
	public static void keyBackPressed(){
		if(loaded == true){
			viewFinished(0);
		}else{
			viewFinished(3);
		}
	}

	public static void setLoadingImageDrawable(Drawable drawable){
		defaultDrawable = drawable;
	}
	
	public static void setLoadingImageResourceId(int id){
		rsId = id;
	}
	
	public static void setOnLauncherStatusChangedListener(OnLauncherStatusChangedListener listener){
		AdxlUnion.listener = listener;
	}
	
	public final static void viewLoaded(LauncherView launcherView){
		loaded = true;
	}
	
	/**
	 * Runs at most once per init: skipping latches until the next init resets it. References are
	 * cleared before the listener is notified, and the listener is then dropped, so a new one must
	 * be set before init is called again.
	 */
	public final static void viewFinished(int status){
		if(skipping){
			return;
		}
		skipping = true;
		if(listener != null){
			view = null;
			defaultDrawable = null;
			launcherActivity = null;
			listener.finished(status);
			listener = null;
		}
	}
	
	public final static void viewDetailClicked(LauncherView launcherView){
		if(listener != null){
			listener.detailClicked();
		}
	}
}
