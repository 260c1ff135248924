/*
 * Connects the TV activity to the SeldaNix bridge service and registers the remote-control
 * receivers. onBrowserStarting creates the bridge client from manifest meta-data with auto-connect
 * disabled, plus the socket D receiver. onBrowserReady builds the gesture, video, JavaScript,
 * JSON, linker, phone-control, local-resource, cast and screenshot receivers. It exposes several
 * of them to page JavaScript and connects the bridge manually only at the end. When the bridge
 * reports it is initialised, a callback wires up the IME view and the force-close listener and
 * notifies the utils and UI helpers.
 */
package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.seldanix.service_client.ImeReceiverPin;
import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.SubModule.BrowserNavigationDelegate;
import org.chromium.caster_receiver_apk.SubModule.CastLinkerSocketDReceiver;
import org.chromium.caster_receiver_apk.SubModule.ImeView;
import org.chromium.caster_receiver_apk.SubModule.LinkerControl;
import org.chromium.caster_receiver_apk.SubModule.OpenPhoneControlPage;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.SubModule.RemoteGuestureDReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteGuestureReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteJavascriptReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteJsonReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteLocalResourceReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteVideoCastReceiver;
import org.chromium.caster_receiver_apk.SubModule.RemoteVideoControlReceiver;
import org.chromium.caster_receiver_apk.SubModule.ScreenshotReceiverPin;
import org.chromium.content.browser.ContentViewProxy;

public class CastLinkerHelper extends TvMainActivity.ModulesHelper {
	private static final String TAG = "CastLinkerHelper";
	
	public CastLinkerHelper(TvMainActivity main_activity) {
		super(main_activity);
	}
	
	@Override
	public void onBrowserStarting() {
		initSeldaNixTvBridgeClient();
		
		putModule("CastLinkerSocketDReceiver", new CastLinkerSocketDReceiver(tv_main_activity_));
	}
	
	@Override
	public void onBrowserReady() {
	    // Fetched from BrowserHelper's registry, so BrowserHelper.onBrowserStarting must already
	    // have registered it.
	    ContentViewProxy content_view_proxy = (ContentViewProxy)tv_main_activity_.getHelper("BrowserHelper").getModule("ContentViewProxy");
	    
	    RemoteGuestureReceiver remote_guesture_receiver = new RemoteGuestureReceiver(tv_main_activity_,
	    		content_view_proxy, 
	    		(BrowserNavigationDelegate)tv_main_activity_.getModule("BrowserHelper", "BrowserNavigationDelegate"));
	    
		putModule("RemoteGuestureReceiver", remote_guesture_receiver);
	    // Exposed to page scripts as jRemoteGuestureReceiver, and also notified when the proxy's
	    // core changes.
	    content_view_proxy.addJavascriptInterface(remote_guesture_receiver, "jRemoteGuestureReceiver");
	    content_view_proxy.addCoreChangedListener(remote_guesture_receiver);
	    
	    // Reads the gesture receiver back from the registry to reuse its direct control client, so
	    // this must follow its registration above. It also needs the socket receiver registered in
	    // onBrowserStarting.
	    putModule("RemoteGuestureDReceiver", new RemoteGuestureDReceiver(tv_main_activity_,
	    		(CastLinkerSocketDReceiver)getModule("CastLinkerSocketDReceiver"),
	    		((RemoteGuestureReceiver)getModule("RemoteGuestureReceiver")).getDirectControlClient()));
	    
	    putModule("RemoteVideoControlReceiver", new RemoteVideoControlReceiver(tv_main_activity_));
	    content_view_proxy.addJavascriptInterface(
	    		(RemoteVideoControlReceiver)getModule("RemoteVideoControlReceiver"),
	    		"jRemoteVideoControlReceiver");
	    
	    putModule("RemoteJavascriptReceiver", new RemoteJavascriptReceiver(tv_main_activity_, content_view_proxy));
	    content_view_proxy.addJavascriptInterface(
	    		(RemoteJavascriptReceiver)getModule("RemoteJavascriptReceiver"),
	    		"jRemoteJavascriptReceiver");
	    
	    putModule("RemoteJsonReceiver", new RemoteJsonReceiver(tv_main_activity_, content_view_proxy));
	    // Pages reach this receiver under the script name jTVMessageSender, not under its class
	    // name.
	    content_view_proxy.addJavascriptInterface(
	    		(RemoteJsonReceiver)getModule("RemoteJsonReceiver"),
	    		"jTVMessageSender");
	    
	    // This module and OpenPhoneControlPage take the bridge client registered by
	    // initSeldaNixTvBridgeClient, so they depend on that method having completed.
	    putModule("LinkerControl", new LinkerControl(tv_main_activity_, (SeldaNixTvBridgeClient)getModule("SeldaNixTvBridgeClient")));
	    content_view_proxy.addJavascriptInterface(
	    		(LinkerControl)getModule("LinkerControl"),
	    		"jLinkerControl");
	    
	    putModule("OpenPhoneControlPage", new OpenPhoneControlPage(tv_main_activity_, (SeldaNixTvBridgeClient)getModule("SeldaNixTvBridgeClient")));
	    content_view_proxy.addJavascriptInterface(
	    		(OpenPhoneControlPage)getModule("OpenPhoneControlPage"),
	    		"jOpenPhoneControl");
	    
	    putModule("RemoteLocalResourceReceiver", new RemoteLocalResourceReceiver(tv_main_activity_, content_view_proxy));
	    
	    putModule("RemoteVideoCastReceiver", new RemoteVideoCastReceiver(tv_main_activity_, content_view_proxy));
	    
	    putModule("ScreenshotReceiverPin", new ScreenshotReceiverPin(tv_main_activity_));
	    
	    // Connects last, after every receiver is registered, because auto-connect was disabled
	    // when the client was created.
	    SeldaNixTvBridgeClient seldanix_tv_bridge_client = QuickGetter.getSeldaNixTvBridgeClient(tv_main_activity_);
	    seldanix_tv_bridge_client.manualConnectToService();
	}
	
	/////////////////
	public void indicateSwitchToGameActivity() {
		// Writes game_start=1 to the startup_image preferences with a synchronous commit, then
		// tells the bridge client that an activity switch is under way.
		Log.i("CastLinkerHelper", "indicateSwitchToGameActivity");
		
		SharedPreferences mPrefs = tv_main_activity_.getSharedPreferences("startup_image", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putInt("game_start", 1);
		mEditor.commit();
		
		SeldaNixTvBridgeClient seldanix_tv_bridge_client = (SeldaNixTvBridgeClient)getModule("SeldaNixTvBridgeClient");
		seldanix_tv_bridge_client.indicateActivitySwitching();
	}
	
	/////////////////////////////////////
	// About connection with SeldaNixService
	
	private void initSeldaNixTvBridgeClient() {
		// The bridge client runs this callback once it is initialised. The callback reads the
		// client from the registry, so the putModule below must have happened by then. If the
		// activity is not ready yet, the client is told to report its ready status later.
		Runnable inited_callback = new Runnable() {
			@Override
			public void run() {
				SeldaNixTvBridgeClient seldanix_tv_bridge_client = (SeldaNixTvBridgeClient)getModule("SeldaNixTvBridgeClient");
				if(!tv_main_activity_.isActivityReadyToUse()) {
					seldanix_tv_bridge_client.setActivityReadyStatusDelayed();
				}
				
				ImeView ime_view = (ImeView)tv_main_activity_.getModule("UiHelper", "ImeView");
				ImeReceiverPin.getInstance(tv_main_activity_).setImeControlView(ime_view);
				
				seldanix_tv_bridge_client.setForceCloseActivityEventListener(mForceCloseActivityEventListener);
				
				((UtilsHelper)tv_main_activity_.getHelper("UtilsHelper")).onSeldaNixClientBridgeInited();
				((UiHelper)tv_main_activity_.getHelper("UiHelper")).onSeldaNixClientBridgeInited();
			}
		};
		
		// Get necessary information from manifest
		ApplicationInfo ai = null;
		// If the package lookup fails, the method logs and returns before any client is created or
		// registered.
		try {
			ai = tv_main_activity_.getPackageManager().getApplicationInfo(
					tv_main_activity_.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "onCreate(): NameNotFoundException");
			return;
		}
		
		final Bundle bundle = ai.metaData;
		// Bundle.getString returns null for a missing key, and such nulls are passed to the client
		// unchanged.
		String SeldaNixContentId = bundle.getString("SeldaNixContentId");
		String ControlPageUrlInPhone = bundle.getString("ControlPageUrlInPhone");
		String ControlPageVerName = bundle.getString("ControlPageVerName");
		SeldaNixTvBridgeClient.ControlPageSetting control_page_setting = new SeldaNixTvBridgeClient.ControlPageSetting(ControlPageUrlInPhone, ControlPageVerName);
		
		SeldaNixTvBridgeClient seldanix_tv_bridge_client = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
				tv_main_activity_, 
				SeldaNixContentId,
				control_page_setting,
				inited_callback);
		putModule("SeldaNixTvBridgeClient", seldanix_tv_bridge_client);
		
		// Client side: Manually call this function manually to connect service
		seldanix_tv_bridge_client.disableAutoConnectToService();
	}
	
	/**
	 * Removes the activity from the activity stack and returns false. What the return value means
	 * is decided by the bridge client.
	 */
	private SeldaNixTvBridgeClient.ForceCloseActivityEventListener mForceCloseActivityEventListener = 
			new SeldaNixTvBridgeClient.ForceCloseActivityEventListener() {

				@Override
				public boolean onForceCloseActivity() {
					Log.i(TAG, "onForceCloseActivity(): enter");
					tv_main_activity_.removeFromActivityStackWhenClose();
					return false;				
				}		
	};
}
