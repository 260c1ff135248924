/*
 * Registers utility modules with the activity in stages that follow browser startup: construction,
 * onBrowserStarting, onBrowserReady, and a later bridge-ready callback. Modules built in
 * onBrowserStarting take the content view proxy from QuickGetter. onBrowserReady exposes four
 * modules to page script under fixed names. Later stages read modules stored by earlier ones, so
 * these callbacks depend on running in that order.
 */
package org.chromium.caster_receiver_apk;

import android.util.Log;

import cn.seldanix.baidulocation.BaiduLoc;
import cn.seldanix.base.JsDialog;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.SubModule.BaiduLocJSCallback;
import org.chromium.caster_receiver_apk.SubModule.ContentShellJavascriptBridge;
import org.chromium.caster_receiver_apk.SubModule.DownloadManager;
import org.chromium.caster_receiver_apk.SubModule.HttpServerHelper;
import org.chromium.caster_receiver_apk.SubModule.PaymentHelper;
import org.chromium.caster_receiver_apk.SubModule.SeldanixPackageManager;
import org.chromium.caster_receiver_apk.SubModule.QuickGetter;
import org.chromium.caster_receiver_apk.SubModule.ScrollEffect;
import org.chromium.caster_receiver_apk.SubModule.SocketIoServerProxy;
import org.chromium.caster_receiver_apk.SubModule.SystemHelper;
import org.chromium.caster_receiver_apk.SubModule.SystemJsDelegate;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content_shell.ShellManager;

public class UtilsHelper extends TvMainActivity.ModulesHelper{

	private static final String TAG = "UtilsHelper";

	public UtilsHelper(TvMainActivity main_activity) {
		super(main_activity);

		putModule("SystemHelper", new SystemHelper(main_activity));
		putModule("ScrollEffect", new ScrollEffect(main_activity));

		SystemJsDelegate.loadFileFromAsset(main_activity, main_activity.mStartGameCallback);
	}

	@Override
	public void onBrowserStarting() {
		putModule("ContentShellJavascriptBridge", new ContentShellJavascriptBridge(tv_main_activity_));
		putModule("HttpServerHelper", new HttpServerHelper());
		// One download manager instance serves the shell's downloads and, once registered in
		// onBrowserReady, page script through jDownloadManager.
		final DownloadManager download_manager = new DownloadManager(tv_main_activity_,
				QuickGetter.getContentViewProxy(tv_main_activity_));
		((ShellManager) tv_main_activity_.getModule("BrowserHelper", "ShellManager"))
				.setShellDownloader(download_manager);
		putModule("DownloadManager", download_manager);

		JsDialog js_dialog_builder = JsDialog.creatSystemDialog(tv_main_activity_);
		js_dialog_builder.setContentViewProxy(QuickGetter.getContentViewProxy(tv_main_activity_));
		putModule("JsDialog", js_dialog_builder);
		
		putModule("PaymentHelper", new PaymentHelper(tv_main_activity_));
	}
	
	@Override
	public void onBrowserReady() {
		ContentViewProxy content_view_proxy = (ContentViewProxy) tv_main_activity_.getModule("BrowserHelper",
				"ContentViewProxy");

		putModule("SystemJsDelegate", new SystemJsDelegate(tv_main_activity_, content_view_proxy));
		putModule("PackageManager", new SeldanixPackageManager(tv_main_activity_));
		
		// These names become the global objects that page script calls. The two modules registered
		// just above must exist before this point.
		content_view_proxy.addJavascriptInterface(
				getModule("ContentShellJavascriptBridge"), "jContentShellJBridge");
		content_view_proxy.addJavascriptInterface(
				getModule("DownloadManager"), "jDownloadManager");
		content_view_proxy.addJavascriptInterface(
				getModule("SystemJsDelegate"), "jSystemJsDelegate");
		content_view_proxy.addJavascriptInterface(
				getModule("PackageManager"), "jPackageManager");

		// java.lang.Error, such as a failed native library link, is caught so that location setup
		// only logs on failure. A module that fails to load is not registered, and startup
		// continues.
		try{
			putModule(BaiduLoc.getInstance(tv_main_activity_));
		}catch(java.lang.Error e)
		{
			Log.e(TAG, "baidu location init fail");
		}
		
		try{
			// Tried separately, so the script callback is still attempted even when the location
			// instance failed.
			putModule(new BaiduLocJSCallback(tv_main_activity_,content_view_proxy));
		}catch(java.lang.Error e)
		{
			Log.e(TAG, "BaiduLocJSCallback init fail");
		}
	}

	/**
	 * Needs the SeldaNixTvBridgeClient from CastLinkerHelper, so it can only run once that bridge
	 * exists.
	 */
	public void onSeldaNixClientBridgeInited()
	{
		// The socket server is built with the bridge client stored by CastLinkerHelper and the
		// content view proxy stored by BrowserHelper, and is then registered here.
		SocketIoServerProxy socket_io_server =
		new SocketIoServerProxy(tv_main_activity_,
		(SeldaNixTvBridgeClient) tv_main_activity_.getHelper("CastLinkerHelper").getModule("SeldaNixTvBridgeClient"));
		
		socket_io_server.setContentViewProxy(
		(ContentViewProxy) tv_main_activity_.getHelper("BrowserHelper").getModule("ContentViewProxy"));
		
		putModule("SocketIoServerProxy",socket_io_server);
	}
}
