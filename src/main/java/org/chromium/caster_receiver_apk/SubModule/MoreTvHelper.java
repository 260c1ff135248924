/*
 * Links the MoreTV proxies to the web page shown in the content view. The constructor builds the
 * video parser, media player and utils proxies, then hands the last two to a JavaScriptCoreProxy.
 * Commands from the parser and media player arrive through callbacks, are posted to the
 * main-thread handler and become JavaScript evaluated in the content view. Page events such as
 * play, buffered and hide travel back as status calls on the media player proxy. Shared fields
 * track playback, a pending seek, which iframe is active, the one-shot URL callback name and
 * usage-log data.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.seldanix.process_utils.SystemInfo;

import com.seldanix.moretvadapterProxy.JavaScriptCoreProxy;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;

import org.chromium.caster_receiver_apk.InputModule.KeyboardDispatcher;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTvHelper {

	private static final String TAG = "MoreTvHelper";

	private TvMainActivity mActivity;

	// MoreTV proxies
	private MediaPlayerImplSeldanixProxy mMediaPlayerImplSeldanixProxy;
	private UtilsImplSeldanixProxy mUtilsImplSeldanixProxy;
	private VideoParserProxy mVideoParserProxy;
	private JavaScriptCoreProxy mJavaScriptCoreProxy;

	/**
	 * Becomes true only when the delayed task in onPlayMoretvVideo runs, and false again on hide;
	 * a seek arriving while it is false is stored in mPreSeekTime instead of applied.
	 */
	private boolean mIsMoretvVideoPlaying = false;
	/**
	 * Pending seek used as the video element's currentTime; 0 means none. It is applied once by
	 * onMoretvVideoPlaying and dropped by onHideMoretvVideo.
	 */
	private int mPreSeekTime = 0;
	/**
	 * When true, focus is returned to the cast iframe after player events, and runJs code is sent
	 * to iframe_page_cast_ rather than iframe_moretv_.
	 */
	private boolean mIsMoretvInMainIframeActive = false;
	private boolean mIsMoretvActive = false;
	/**
	 * Set by the exitApp utils command and kept until fullFillExitingRequest clears it.
	 */
	private boolean mOnRequestExiting = false;

	private String mMoretvKeyword = null;
	/**
	 * Elapsed-realtime time of the last activation, or -1 before any, which makes the exit log
	 * report a duration of 0.
	 */
	private long mEnterTime = -1;

	/**
	 * Page function that receives a parsed URL. parseVideo may override it, and a successful
	 * setUrl restores this default, so an override serves one result.
	 */
	private String mPlayVideoByMoreTVCallback = "receiveAndDisplayMoretvVideo";


	/**
	 * Both the utils and media player proxies must exist before the JavaScriptCoreProxy is
	 * initialised with them.
	 */
	public MoreTvHelper(TvMainActivity activity) {
		mActivity = activity;
        initVideoParser();
        initMediaPlayer();
        initUtils();
        mJavaScriptCoreProxy = new JavaScriptCoreProxy(mActivity);
        mJavaScriptCoreProxy.init(mActivity, mUtilsImplSeldanixProxy, mMediaPlayerImplSeldanixProxy);
	}

	/**
	 * Runs 100 ms later on the main thread. Only "end" and "error" are reported to the proxy and
	 * usage log; any other reason just hides the buffering circle and resets the playback state,
	 * dropping any pending seek.
	 */
	public void onHideMoretvVideo(final String reason) {
		Log.d(TAG, "moretv quit reason=" + reason);
		mMainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CircleAnimView circle_view = (CircleAnimView) mActivity.getHelper(
							"UiHelper").getModule("CircleAnimView");
					circle_view.setVideoBufferingCircleStatus(false);
					circle_view.hideCircleAnimView();

					if (reason.equals("end")) {
						mMediaPlayerImplSeldanixProxy.indicatePlayEnd();
						UserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status", "playEnd", true);
					} else if (reason.equals("error")) {
						mMediaPlayerImplSeldanixProxy.indicatePlayError();
						UserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status", "playError", true);
					}

					if (mIsMoretvInMainIframeActive) {
						QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
					}
					mIsMoretvVideoPlaying = false;
					mPreSeekTime = 0;
				}
		}, 100);
	}

	/**
	 * The playing flag is set only after the 500 ms delay, so seek commands arriving in that
	 * window are deferred.
	 */
	public void onPlayMoretvVideo() {
		mMainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mMediaPlayerImplSeldanixProxy.indicatePlayStart();

					if (mIsMoretvInMainIframeActive) {
						QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
					}
					UserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status", "playStart", true);
					mIsMoretvVideoPlaying = true;
				}
		}, 500);
	}

	/**
	 * Applies a deferred seek. For example, a seek to 120 received before playback stores 120, and
	 * here "moretv_video_.currentTime=120" is evaluated and the value is reset so it is applied
	 * once.
	 */
	public void onMoretvVideoPlaying() {
		mMainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPreSeekTime > 0) {
						Log.i(TAG, "onMoretvVideoPlaying, preseek time=" + mPreSeekTime);
						ContentViewProxy content_view_proxy = (ContentViewProxy) mActivity.getHelper(
								"BrowserHelper").getModule("ContentViewProxy");
						content_view_proxy.evaluateJavaScript("moretv_video_.currentTime=" + mPreSeekTime);
						mPreSeekTime = 0;
					}
				}
		}, 10);
	}

	public void onBufferedMoretvVideo() {
		mMainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mMediaPlayerImplSeldanixProxy.indicateBufferDone();

					if (mIsMoretvInMainIframeActive) {
						QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
					}
				}
		}, 100);
	}

	/**
	 * The status is forwarded at once on the caller's thread. Hiding the circle is posted only
	 * when currentTime is positive and the circle is visible.
	 */
	public void reportMoretvVideoStatus(int duration, int currentTime) {
		mMediaPlayerImplSeldanixProxy.updateVideoStatus(duration, currentTime);

		// Hide the circle once playback reports a positive current time
		final CircleAnimView circle_view = (CircleAnimView) mActivity.getHelper(
			"UiHelper").getModule("CircleAnimView");
		if (currentTime > 0 && circle_view.isVisible()) {
			mMainThreadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_view.setVideoBufferingCircleStatus(false);
						circle_view.hideCircleAnimView();
						if (mIsMoretvInMainIframeActive) {
							QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
						}
					}
			}, 100);
		}
	}

	public void setMoreTvAtiveInMainIframe(boolean moretv_activated) {
		mIsMoretvInMainIframeActive = moretv_activated;
	}

	/**
	 * Hides the cast iframe, enters the item and moves focus to the MoreTV iframe after 500 ms.
	 * The value is then parsed for the usage log: the keyword is Enter.Page, or Enter.ContentType
	 * when Page is posterwall or hotList, case-insensitively. For
	 * {"Enter":{"Page":"hotList","ContentType":"movie"}} the keyword is "movie".
	 */
	public void activateMoretvIframe(String value) {
		mIsMoretvActive = true;
		ContentViewProxy content_view_proxy = QuickGetter.getContentViewProxy(mActivity);
		content_view_proxy.evaluateJavaScript("iframe_page_cast_.style.display='none'");
		// toJsString makes the value a quoted JavaScript string literal, so quotes inside it
		// cannot end the call's argument.
		content_view_proxy.evaluateJavaScript("enterMoretvItem(" + toJsString(value) + ")");
		content_view_proxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");
		mMainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SystemJsDelegate js_delegate = (SystemJsDelegate) mActivity.getModule(
                                        "UtilsHelper",
                                        "SystemJsDelegate");
                                js_delegate.requestFocusOnMoretvIframe();
                            }
                        }, 500);

      // The enter time and empty keyword are set before parsing, so a parse failure still leaves a
      // usable start time and skips only the entry log.
      mEnterTime = SystemClock.elapsedRealtime();
      mMoretvKeyword = "";
      try {
        JSONObject json = new JSONObject(value);
        JSONObject enter = json.getJSONObject("Enter");
        String page = enter.getString("Page");
        String keyword = page;
				if (page.equalsIgnoreCase("posterwall") || page.equalsIgnoreCase("hotList")) {
					keyword = enter.getString("ContentType");
				}
        mMoretvKeyword = keyword;
        UserLog.packUserLogMessage(
          UserLog.USER_ACTION_MORETV_VOD,  0 , keyword, "0", "", true);
      } catch(JSONException e) {
          Log.e(TAG, "moretv item json process error" + e.getMessage());
      }
	}

	/**
	 * Restores the cast iframe, hides the MoreTV iframe and logs the stay in whole seconds; for
	 * example, 125500 ms elapsed gives 125. mEnterTime is not reset here.
	 */
	public void exitMoretvIframe() {
		mIsMoretvActive = false;
		ContentViewProxy content_view_proxy = QuickGetter.getContentViewProxy(mActivity);
		content_view_proxy.evaluateJavaScript("iframe_page_cast_.style.display=''");
		content_view_proxy.evaluateJavaScript("iframe_moretv_.style.display='none';");
		content_view_proxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");
		QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
    long now = SystemClock.elapsedRealtime();
    long duration = 0;
    if (mEnterTime > 0) {
      duration = (now - mEnterTime) / 1000;
    }
    UserLog.packUserLogMessage(
      UserLog.USER_ACTION_MORETV_VOD,  duration , mMoretvKeyword, "1", "", true);
	}

	public boolean isOnRequestExiting() {
		return mOnRequestExiting;
	}

	public void fullFillExitingRequest() {
		mOnRequestExiting = false;
	}

	public boolean isMoretvActive() {
		return mIsMoretvActive;
	}

	public boolean isMoretvInMainIframeActive() {
		return mIsMoretvInMainIframeActive;
	}

	/**
	 * A null or empty callback keeps the current name. The parsed URL comes back later as a setUrl
	 * command through the parser's control client.
	 */
	public void parseVideo(String raw_url, boolean needCrack, String callback) {
		if (mVideoParserProxy != null) {
			if(null != callback && !callback.isEmpty()) {
				mPlayVideoByMoreTVCallback = callback;
			}
			mVideoParserProxy.parseVideo(raw_url, needCrack);
		}
	}

	public void stopHttpAgent() {
		if (mVideoParserProxy != null) {
			mVideoParserProxy.stopHttpAgent();
		}
	}

	/**
	 * Registers the MoreTV JavaScript interface on the content view under the name "MORETV".
	 */
	public void settingScriptInterface() {
		// The method is looked up by reflection; if ContentViewProxy lacks it, the error is logged
		// and no interface is registered.
		try {
            mJavaScriptCoreProxy.registerJavascript(QuickGetter.getContentViewProxy(mActivity), ContentViewProxy.class.getDeclaredMethod(
                    "addJavascriptInterfaceNoAnnotation", Object.class, String.class), "MORETV");
		} catch (NoSuchMethodException e){
            Log.e(TAG, "register MoreTV JS ERROR: ContentViewProxy not contains metod 'addJavascriptInterfaceNoAnnotation' any more");
		}
	}

	/**
	 * Parser commands are posted to the main thread, so they run on the same thread as the delayed
	 * tasks that share this class's fields.
	 */
	private void initVideoParser() {
		mVideoParserProxy = new VideoParserProxy(mActivity);
		mVideoParserProxy.init();
		mVideoParserProxy.registerPlayerControlClient(new VideoParserProxy.VideoCrackerControl() {
				@Override
				public void dispatchMoreTvPlayerControlCommand(final String cmd) {
					mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								onMoreTvPlayerControl(cmd);
							}
					});
				}
		});
	}

	/**
	 * Expects JSON such as {"cmd":"seek","time":30}. Without a content view it returns before any
	 * command is handled. Unknown commands do nothing, and malformed JSON is logged.
	 */
	private void onMoreTvPlayerControl(String cmd) {
		ContentViewProxy content_view_proxy = (ContentViewProxy) mActivity.getHelper(
			"BrowserHelper").getModule("ContentViewProxy");
		if (content_view_proxy == null || content_view_proxy.getContentView() == null) {
			Log.e(TAG, "onVideoParserControl(): ContentViewProxy is NULL");
			return;
		}
		if (mIsMoretvInMainIframeActive) {
			QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
		}
		try {
			JSONObject json = new JSONObject(cmd);
			String command = json.getString("cmd");
			if (command.equals("setUrl")) {
				String url = json.getString("url");
				// A literal "null" URL, in any case, is treated as a failed parse and reported to
				// the cast iframe.
				if (url.equalsIgnoreCase("null")) {
					content_view_proxy.evaluateJavaScript("iframe_page_cast_.contentWindow.playErrorCallback()");
				} else {
					content_view_proxy.evaluateJavaScript(mPlayVideoByMoreTVCallback + "(" + toJsString(url) + ")");
					mPlayVideoByMoreTVCallback = "receiveAndDisplayMoretvVideo";
				}
			} else if (command.equals("seek")) {
				int time = json.getInt("time");
				// While playing, the seek is applied at once; otherwise it waits for
				// onMoretvVideoPlaying.
				if (mIsMoretvVideoPlaying) {
					content_view_proxy.evaluateJavaScript("moretv_video_.currentTime=" + time);
				} else {
					mPreSeekTime = time;
				}
				// Report buffering done 3 seconds after the seek
				mMainThreadHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mMediaPlayerImplSeldanixProxy.indicateBufferDone();
						}
				}, 3000);
			} else if (command.equals("setScreenMode")) {
				int mode = json.getInt("mode");
				// Modes map 0 to origin, 2 to 4:3, 3 to 16:9 and 4 to full; any other mode,
				// including 1, keeps "origin".
				String ar = "origin";
				switch (mode) {
				case 0:
					ar = "origin";
					break;
				case 2:
					ar = "4:3";
					break;
				case 3:
					ar = "16:9";
					break;
				case 4:
					ar = "full";
					break;
				}
				content_view_proxy.evaluateJavaScript("setMoretvVideoAspectRatio('" + ar + "')");
			} else if (command.equals("play")) {
				content_view_proxy.evaluateJavaScript("moretv_video_.play()");
			} else if (command.equals("pause")) {
				content_view_proxy.evaluateJavaScript("moretv_video_.pause()");
			} else if (command.equals("resume")) {
				content_view_proxy.evaluateJavaScript("moretv_video_.play()");
			} else if (command.equals("stop")) {
				content_view_proxy.evaluateJavaScript("quitMoretvPlaying('stop')");
				UserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status", "stoppedByUser", true);
			} else if (command.equals("setWin")) {
				int x = json.getInt("x");
				int y = json.getInt("y");
				int w = json.getInt("w");
				int h = json.getInt("h");
				// -1 means a full 1280x720 window on either axis.
				if (w == -1) {
					w = 1280;
				}
				if (h == -1) {
					h = 720;
				}
				Log.d(TAG, "zyl: mroetv window, x=" + x + ",y=" + y + ",w=" + w + ",h=" + h);
				content_view_proxy.evaluateJavaScript("moretv_video_.style.left=" + x + ";" +
													  "moretv_video_.style.top=" + y + ";" +
													  "moretv_video_.style.width=" + w + ";" +
													  "moretv_video_.style.height=" + h);
			} else if (command.equals("parseError")) {
                // Both the page-level and the cast-iframe error callbacks are called.
                content_view_proxy.evaluateJavaScript("casetedVideoParseErrorCallback()");
                content_view_proxy.evaluateJavaScript("iframe_page_cast_.contentWindow.playErrorCallback()");
            }
		} catch (JSONException e) {
            Log.e(TAG, "getextra json str: JSON error");
        }
  }

	/**
	 * Media player commands go through the same main-thread path into onMoreTvPlayerControl, so
	 * both sources share one command set.
	 */
	private void initMediaPlayer() {
		mMediaPlayerImplSeldanixProxy = new MediaPlayerImplSeldanixProxy(mActivity);
		mMediaPlayerImplSeldanixProxy.registerPlayerControlClient(new MediaPlayerImplSeldanixProxy.MoreTvPlayerControl() {
				@Override
				public void dispatchMoreTvPlayerControlCommand(final String cmd) {
					mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								onMoreTvPlayerControl(cmd);
							}
					});
				}
		});
	}

	private void initUtils() {
		mUtilsImplSeldanixProxy = new UtilsImplSeldanixProxy(mActivity);
		mUtilsImplSeldanixProxy.registerUtilsClient(new UtilsImplSeldanixProxy.UtilsFeedbackChannel() {
					@Override
					public void dispatchMoreTvUtilsCommand(final String cmd) {
						mMainThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									onUtilsCommand(cmd);
								}
						});
					}
		});
	}

	/**
	 * Handles runJs, exitApp, hideProgress and loadProgress; other commands do nothing, and
	 * malformed JSON is logged.
	 */
	private void onUtilsCommand(String cmd) {
		ContentViewProxy content_view_proxy = (ContentViewProxy) mActivity.getHelper(
			"BrowserHelper").getModule("ContentViewProxy");

		try {
			Log.i(TAG, "cmd=" + cmd);
			JSONObject json = new JSONObject(cmd);
			String command = json.getString("cmd");
			if (command.equals("runJs")) {
				String code = "";
				// The main-iframe flag takes precedence over mIsMoretvActive; with neither set,
				// the evaluated string is empty.
				if (mIsMoretvInMainIframeActive) {
					code = "iframe_page_cast_.contentWindow." + json.getString("code");
				} else if (mIsMoretvActive){
					code = "iframe_moretv_.contentWindow." + json.getString("code");
				}
				content_view_proxy.evaluateJavaScript(code);
			} else if (command.equals("exitApp")) {
				Log.i(TAG, "zyl: moretv exitApp");
				// The flag is set before the simulated back key, so it is already true while that
				// key is processed.
				mOnRequestExiting = true;
				((KeyboardDispatcher) mActivity.getModule("InputHelper",
								   "KeyboardDispatcher")).simulateBackKey();
			} else if (command.equals("hideProgress")) {
				final CircleAnimView circle_view = (CircleAnimView) mActivity.getHelper(
					"UiHelper").getModule("CircleAnimView");
				circle_view.hideCircleAnimView();
			} else if (command.equals("loadProgress")) {
				// Shifts the point left by 30 and up by 50 DPI-scaled units, then scales it from
				// 1280x720 to the screen. With DpiScale 1.5, x=640 and a 1920 width: 640-45=595,
				// then 595*1920/1280=892 after integer division. No circle is shown when screen
				// info is null.
				SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();
				if (screen_info != null) {
					int x = json.getInt("x") - (int) (screen_info.DpiScale * 30.0f);
					int y = json.getInt("y") - (int) (screen_info.DpiScale * 50.0f);
					int type = json.getInt("type");
					Log.d(TAG, "zyl:loadprogress,x=" + x + ",y=" + y + ",type=" + type);
					CircleAnimView circle_view = (CircleAnimView) mActivity.getHelper(
						"UiHelper").getModule("CircleAnimView");
					circle_view.showCircleAnimView(x * screen_info.ScreenWidth / 1280,
						y * screen_info.ScreenHeight / 720, true, type);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "getextra json str: JSON error");
		}
	}

	/**
	 * JSONObject.quote adds quotes and escapes; U+2028 and U+2029 are also escaped because
	 * JavaScript has treated them as line terminators that break a string literal.
	 */
	private static String toJsString(String s) {
		return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the
	 * callbacks registered in the constructor can use it.
	 */
	Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
}
