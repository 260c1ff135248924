package com.seldanix.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.seldanix.payment.R;

import java.text.SimpleDateFormat;
import java.util.Date;

//this class is designed for getting some method which is always not changed
public class ServiceTool
{
	/**
	 * A lazily created static singleton with no synchronisation. Two threads calling at the same
	 * moment could each build an instance.
	 */
	private static ServiceTool mToolInstance = null;
	private Context mContext = null;
	
	private ServiceTool(Context context)
	{
		mContext = context;	
	}
	
	//this function with a condition, the application can only have one instance of ServiceTool
	public static ServiceTool getInstance(Context context)
	{
		if(mToolInstance == null)
		{
			// Only the first caller's context is kept, and later contexts are ignored, so callers
			// should pass a long-lived context.
			mToolInstance = new ServiceTool(context);
		}
		
		return mToolInstance;
	}
	 
	//this function return the version code of this application
	public String getVersion()
	{
		// Stays empty if the package cannot be found.
		String version = "";
		
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = Integer.toString(packageInfo.versionCode);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
		
	}	
	
	//get the client id
	public String getClientId()
	{
		return mContext.getString(R.string.clientid);
	}
	
	//get the client secret key
	public String getClientSecret()
	{
		return mContext.getString(R.string.clientsecret);
	}
	
	//get the date related information, the serial number will followed with this format
	@SuppressLint("SimpleDateFormat") public String generateSerialNumber()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date currentTime = new Date(System.currentTimeMillis());
		String serialNumber = df.format(currentTime);

		Log.v("seldanix_pay_service", "generate serialnumber: " + serialNumber);

		return serialNumber;	
	} 
	
	//this method is used to judge whether the net work is available at this time
	public boolean networkAvailable()
	{
		ConnectivityManager conManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
		if(conManager != null)
		{
			NetworkInfo[] info = conManager.getAllNetworkInfo();
			if(info != null)
			{
				// Returns true as soon as any interface reports CONNECTED. If none does, or there
				// is no connectivity service, it returns false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	//this method is used to get the userid: here it return the android id
	public String getUserId()
	{
		return getAndroidId();
	}
	
	//get the android id
	public String getAndroidId()
	{
	 	// The ANDROID_ID key is read through Settings.System.getString, and the result can be
	 	// null.
	 	String android_id = android.provider.Settings.System.getString(mContext.getContentResolver(), 
	 			android.provider.Settings.Secure.ANDROID_ID); 
	 	
	 	return android_id;
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenWidth()
	{
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	 	int screenWidth = windowManager.getDefaultDisplay().getWidth();
	 	Log.v("seldanix_pay_service", "the screen width is: " + screenWidth);
	 	return screenWidth;
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenHeight()
	{
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	 	int screenHeight = windowManager.getDefaultDisplay().getHeight();
	 	Log.v("seldanix_pay_service", "the screen height is: " + screenHeight);
	 	return screenHeight;
	}
	
	public float getDensity()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		Log.v("seldanix_pay_service", "the density is: " + density);
		return density;
	}
}
