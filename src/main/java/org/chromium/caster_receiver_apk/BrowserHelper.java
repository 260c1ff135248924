/*
 * Wires the embedded browser into the TV activity's module registry and reacts to iframe URL
 * changes. onBrowserStarting first appends command-line switches read from the
 * startup_parameters.cfg asset. It then registers the shell manager, its content view proxy, and
 * the extension, tab and navigation modules. onBrowserReady attaches the proxy to the video layer
 * view, the browser state listener and a new phone IME module. The listener shows toasts and
 * updates UI and navigation state on iframe changes, then forwards each change to the page as a
 * JavaScript call.
 */
package org.chromium.caster_receiver_apk;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.seldanix.basketball_game.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.chromium.base.CommandLine;
import org.chromium.caster_receiver_apk.InputModule.JsCatchedKey;
import org.chromium.caster_receiver_apk.SubModule.BrowserExtension;
import org.chromium.caster_receiver_apk.SubModule.BrowserNavigationDelegate;
import org.chromium.caster_receiver_apk.SubModule.BrowserPhoneIme;
import org.chromium.caster_receiver_apk.SubModule.CircleAnimView;
import org.chromium.caster_receiver_apk.SubModule.FullScreenVideo;
import org.chromium.caster_receiver_apk.SubModule.MenuLayoutView;
import org.chromium.caster_receiver_apk.SubModule.NetworkStatusUi;
import org.chromium.caster_receiver_apk.SubModule.PageTabsManager;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.ContentViewProxy;
import org.json.JSONObject;

public class BrowserHelper extends TvMainActivity.ModulesHelper {
	private static final String TAG = "BrowserHelper";
	
	public BrowserHelper(TvMainActivity main_activity) {
		super(main_activity);
	}
	
	@Override
	public void onBrowserStarting() {
		// Runs first, so the switches are already in the command line before the shell manager is
		// read below.
		loadStartupParameter();
        
		putModule("ShellManager", tv_main_activity_.getShellManager());
		putModule("ContentViewProxy", tv_main_activity_.getShellManager().getContentViewProxy());
		putModule("BrowserExtension", new BrowserExtension(tv_main_activity_, tv_main_activity_.getShellManager()));
	    putModule("PageTabsManager", new PageTabsManager(tv_main_activity_, tv_main_activity_.getShellManager()));
	    
		putModule("BrowserNavigationDelegate", new BrowserNavigationDelegate(tv_main_activity_));
	}
	
	@Override
	public void onBrowserReady() {
		
		// Reads the proxy registered in onBrowserStarting, so that method must run before this
		// one.
		ContentViewProxy content_view_proxy = (ContentViewProxy)getModule("ContentViewProxy");
		
		content_view_proxy.coreSetVideoLayoutLayer((FrameLayout)tv_main_activity_.findViewById(R.id.contentview_video_layer));
		content_view_proxy.coreSetBrowserStateListener(mBrowserStateListener);
		BrowserPhoneIme browser_phone_ime = new BrowserPhoneIme(tv_main_activity_);
		putModule("BrowserPhoneIme", browser_phone_ime);
		// Registering the IME module as a core-changed listener lets it follow the proxy when the
		// proxy's core changes.
		content_view_proxy.addCoreChangedListener(browser_phone_ime);
		FullScreenVideo.resetFullVideoViewCreator();
	}
	
	/**
	 * Runs three independent steps for each change: the invalid-URL check, the ifr_page_cast
	 * handling, and the script dispatch. One call can pass through all three unless the
	 * invalid-URL branch returns early.
	 */
	ContentViewCore.BrowserStateListener mBrowserStateListener = new ContentViewCore.BrowserStateListener() {
		@Override 
		public void OnIframeUrlChange(String notify_text,  String target_url) {
			
			// Handle the case where the url is invalid
			Log.i(TAG, "OnIframeUrlChange(): Notify_text=" + notify_text + " target_url=" + target_url);	
			// With no network, a short toast is shown and the method returns, so neither the cast
			// handling nor the JavaScript event runs. With network, a long toast is shown and
			// processing continues.
			if(target_url.equals("data:text/html,chromewebdata")) {
				Log.d(TAG,"kpm: the url is invalid, redirect it to baidu search");
				boolean networkFlag =((NetworkStatusUi)tv_main_activity_.getModule("UiHelper", "NetworkStatusUi")).isNetworkOK();
				if (!networkFlag){
					Toast.makeText(tv_main_activity_, tv_main_activity_.getResources().getString(R.string.configureTVnetwork),Toast.LENGTH_SHORT).show();
					return;
				}else{
					Toast.makeText(tv_main_activity_, R.string.configureURLnetwork, Toast.LENGTH_LONG).show();
				}
			}
			
			// On ifr_page_cast the loading circle is hidden, key codes captured by JavaScript are
			// cleared, the new URL is recorded and the back/forward buttons are refreshed.
			if(notify_text.equals("ifr_page_cast")) {
				CircleAnimView circle_view = (CircleAnimView)tv_main_activity_.getHelper("UiHelper").getModule("CircleAnimView");
				circle_view.hideCircleAnimView();
				circle_view.setVideoBufferingCircleStatus(false);
				((JsCatchedKey)tv_main_activity_.getModule("InputHelper", "JsCatchedKey")).clearAllJsCatchedKeyCode();
				
				Log.i("BrowserHelper", "OnIframeUrlChange(): new URL=" + target_url);
				// UI layer work
				BrowserNavigationDelegate navigation_delegate = (BrowserNavigationDelegate)getModule("BrowserNavigationDelegate");
				// The URL is set before navCanGoBack and navCanGoForward are queried below.
				navigation_delegate.setCurrentUrl(target_url);
				
				MenuLayoutView menu_view = (MenuLayoutView)tv_main_activity_.getModule("UiHelper","MenuLayoutView");
				// When MenuLayoutView is not in the registry, only the button refresh is skipped.
				if(menu_view != null) {
					menu_view.updateBackForwardImageResource(navigation_delegate.navCanGoBack(), navigation_delegate.navCanGoForward());
				}

				Log.i("BrowserHelper", "OnIframeUrlChange(): DONE");
			}

			// Send event to web app
			ContentViewProxy content_view_proxy = QuickGetter.getContentViewProxy(tv_main_activity_);
	        if(content_view_proxy != null) {
	        	// JSONObject.quote wraps each string in double quotes and escapes quotes,
	        	// backslashes and control characters, so both arguments stay valid JavaScript
	        	// string literals. For example, ifr_page_cast becomes "ifr_page_cast".
	        	content_view_proxy.ensuredEvalScript("AppContextReciever.onIframeUrlChange(" + JSONObject.quote(notify_text) + "," + JSONObject.quote(target_url) + ")");
	        }

		}
	};

	/**
	 * Reads the asset one byte at a time, turns newlines and tabs into spaces and drops carriage
	 * returns, then splits on single spaces. For example, the bytes --a=1\r\n--b become "--a=1
	 * --b" and then ["--a=1", "--b"]. Consecutive separators produce empty strings in the array.
	 * Any failure, including a missing asset, is only logged.
	 */
	private void loadStartupParameter() {
		String all_data = "";
		InputStream is = null;
		
		try {
			is = tv_main_activity_.getAssets().open("startup_parameters.cfg");
			
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            while(true) {
            	int read_char = is.read();
            	if(read_char == -1) {
            		break;
            	} else if(read_char == '\n' ||  read_char == '\t') {
            		outStream.write(' ');
            	} else if(read_char == '\r') {
            		// Do nothing.
            	} else {
            		outStream.write(read_char);
            	}
            }
            
            all_data += outStream.toString();
            
            all_data.replaceAll("\n", " ");
            
            Log.w("ContentShellActivity", "==>RovoDebug: all= " + all_data);
            
            String[] my_command_line = all_data.split(" ");
			// Appends to the process-wide CommandLine instance, adding to any switches already
			// present.
			CommandLine.getInstance().appendSwitchesAndArguments(my_command_line);
            
		} catch (IOException e) {
			Log.w("ContentShellActivity", "==>RovoDebug:LoadStartupParameter IO error ");
		} catch (Exception e) {
			Log.e("ContentShellActivity", "==>RovoDebug:LoadStartupParameter lang error ");
		} finally {
			// The stream is closed whether or not parsing succeeded, and errors during close are
			// ignored.
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
	}
	
}
