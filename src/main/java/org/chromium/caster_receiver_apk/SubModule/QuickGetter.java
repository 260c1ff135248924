/*
 * Static accessors that hand out modules registered on a TvMainActivity, each found by a helper
 * name and a module name and then cached. Every accessor first calls pickGetter, which keeps the
 * last context seen in static fields and asks that activity for its own QuickGetter module. The
 * cached modules live in that instance's fields, so a change of activity also changes which caches
 * are used. A context that is not a TvMainActivity, or an activity with no QuickGetter module,
 * makes every accessor return null. A lookup that returns null is not cached, so the next call
 * repeats it.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.Context;
import android.util.Log;

import cn.seldanix.base.DebugHelper;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.caster_receiver_apk.InputModule.CastingUiKeyDispatcher;
import org.chromium.caster_receiver_apk.InputModule.KeyboardDispatcher;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content_shell.ShellManager;

/// QuickGetter: caches the modules of the current TvMainActivity

public class QuickGetter {
  /**
   * Fetches the DebugHelper from the BaseHelper helper on first use and returns the cached
   * reference after that. Every accessor below follows the same steps: pick the getter, check the
   * field, fetch, cache.
   */
  public static DebugHelper getDebugHelper(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    // Only a null field triggers a lookup, so a module the activity swaps out later is still
    // served from this cache until a different activity is passed in.
    if (getter.mDebugHelper == null) {
      // This cast cannot fail. pickGetter returns non-null only after main_activity passed its
      // instanceof check, or after it matched the activity that had already passed it.
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mDebugHelper = (DebugHelper)activity.getModule("BaseHelper", "DebugHelper");
    }
    return getter.mDebugHelper;
  }

  public static ContentViewProxy getContentViewProxy(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mContentViewProxy == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      // Unlike the two-name getModule calls, this uses getHelper and then asks that helper for the
      // module. MoreTvHelper, SeldaNixTvBridgeClient and RemoteGuestureReceiver are fetched the
      // same way.
      ContentViewProxy proxy = 
        (ContentViewProxy)activity.getHelper("BrowserHelper").getModule("ContentViewProxy");
      getter.mContentViewProxy = proxy;
    }
    return getter.mContentViewProxy;
  }
  
  public static BrowserNavigationDelegate getBrowserNavigationDelegate(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mBrowserNavigationDelegate == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mBrowserNavigationDelegate = 
        (BrowserNavigationDelegate)activity.getModule("BrowserHelper", "BrowserNavigationDelegate");
    }
    return getter.mBrowserNavigationDelegate;
  }
  
  public static BrowserExtension getBrowserExtension(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mBrowserExtension == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mBrowserExtension = 
        (BrowserExtension)activity.getModule("BrowserHelper", "BrowserExtension");
    }
    return getter.mBrowserExtension;
  }
  
  
  public static PageTabsManager getPageTabsManager(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mPageTabsManager == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mPageTabsManager = 
        (PageTabsManager)activity.getModule("BrowserHelper", "PageTabsManager");
    }
    return getter.mPageTabsManager;
  }

  public static ShellManager getShellManager(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mShellManager == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mShellManager = 
        (ShellManager)activity.getModule("BrowserHelper", "ShellManager");
    }
    return getter.mShellManager;
  }
  
  
  public static SystemJsDelegate getSystemJsDelegate(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mSystemJsDelegate == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mSystemJsDelegate = 
        (SystemJsDelegate)activity.getModule("UtilsHelper", "SystemJsDelegate");
    }
    return getter.mSystemJsDelegate;
  }
  
  
  public static SocketIoServerProxy getSocketIoServerProxy(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mSocketIoServerProxy == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mSocketIoServerProxy = 
        (SocketIoServerProxy)activity.getModule("UtilsHelper", "SocketIoServerProxy");
    }
    return getter.mSocketIoServerProxy;
  }
  
  
  public static PaymentHelper getPaymentHelper(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mPaymentHelper == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mPaymentHelper = 
        (PaymentHelper)activity.getModule("UtilsHelper", "PaymentHelper");
    }
    return getter.mPaymentHelper;
  }
  
  
  public static CircleAnimView getCircleAnimView(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mCircleAnimView == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mCircleAnimView = 
        (CircleAnimView)activity.getModule("UiHelper", "CircleAnimView");
    }
    return getter.mCircleAnimView;
  }
  
  public static TabSwitchingCover2 getTabSwitchingCover2(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;

    if (getter.mTabSwitchingCover2 == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mTabSwitchingCover2 = 
        (TabSwitchingCover2)activity.getModule("UiHelper", "TabSwitchingCover2");
    }
    return getter.mTabSwitchingCover2;
  }

  
  public static MoreTvHelper getMoreTvHelper(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mMoreTvHelper == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      // MoreTvHelper comes from the ThirdPartyHelper helper. The two accessors below both read
      // from CastLinkerHelper.
      MoreTvHelper mh = (MoreTvHelper)activity.getHelper("ThirdPartyHelper").getModule("MoreTvHelper");
      getter.mMoreTvHelper = mh;
    }
    return getter.mMoreTvHelper;
  }
 
  public static SeldaNixTvBridgeClient getSeldaNixTvBridgeClient(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mSeldaNixTvBridgeClient == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      SeldaNixTvBridgeClient mh = 
        (SeldaNixTvBridgeClient)activity.getHelper("CastLinkerHelper").getModule("SeldaNixTvBridgeClient");
      getter.mSeldaNixTvBridgeClient = mh;
    }
    return getter.mSeldaNixTvBridgeClient;
  }
  
  
  //  can return null
  public static RemoteGuestureReceiver getRemoteGuestureReceiver(Context main_activity) {
    // The null noted above can come from two places: pickGetter yielding no getter, or the module
    // lookup itself yielding null.
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mRemoteGuestureReceiver == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      RemoteGuestureReceiver mh = 
        (RemoteGuestureReceiver)activity.getHelper("CastLinkerHelper").getModule("RemoteGuestureReceiver");
      getter.mRemoteGuestureReceiver = mh;
    }
    return getter.mRemoteGuestureReceiver;
  }
  
  public static KeyboardDispatcher getKeyboardDispatcher(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mKeyboardDispatcher == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mKeyboardDispatcher = 
        (KeyboardDispatcher)activity.getModule("InputHelper", "KeyboardDispatcher");
    }
    return getter.mKeyboardDispatcher;
  }
  
  public static CastingUiKeyDispatcher getCastingUiKeyDispatcher(Context main_activity) {
    QuickGetter getter = pickGetter(main_activity);
    if (getter == null) return null;
    
    if (getter.mCastingUiKeyDispatcher == null) {
      TvMainActivity activity = (TvMainActivity)main_activity;
      getter.mCastingUiKeyDispatcher = 
        (CastingUiKeyDispatcher)activity.getModule("InputHelper", "CastingUiKeyDispatcher");
    }
    return getter.mCastingUiKeyDispatcher;
  }

//......................................................................
  

  /// helpers

  private static QuickGetter pickGetter(Context main_activity) {
    // This is a reference comparison, so a call with the same activity object goes straight to the
    // cached getter. For example, at start both statics are null, so a null context equals the
    // stored null and returns null without logging. Once an activity is stored, a null context
    // fails the instanceof test below and logs an error.
    if (main_activity != mLatestTvMainActivity) {
      // activity变了, 重新获取它的QuickGetter.

      if (main_activity instanceof TvMainActivity == false) {
        // Both statics are left unchanged here, so a later call with the previous activity still
        // reuses its getter.
        Log.e(TAG, "main_activity is NOT instance of TvMainActivity");
        return null;
      }

      // The activity is stored before the lookup. If getModule returns null, that null getter
      // stays cached for this activity, and later calls with it return null without asking again.
      mLatestTvMainActivity = main_activity;

      TvMainActivity activity = (TvMainActivity)main_activity;
      // The QuickGetter is itself a module of the activity, so each activity supplies the instance
      // whose fields hold its cached modules.
      mLatestQuickModuleGetter = 
        (QuickGetter)activity.getModule("BaseHelper", "QuickGetter");
    }

    return mLatestQuickModuleGetter;
  }
  

//......................................................................

  
  /// 变量
  
  private static Context mLatestTvMainActivity = null;
  /**
   * Holds the getter belonging to mLatestTvMainActivity, or null if that activity had none.
   */
  private static QuickGetter mLatestQuickModuleGetter = null;  // 采用单例模式

  private static final String TAG = "QuickGetter";
  
  
  /**
   * Per-instance caches, one per accessor. Each starts null and is filled by its accessor's first
   * non-null lookup.
   */
  private DebugHelper mDebugHelper = null;
  private ContentViewProxy mContentViewProxy = null;
  private BrowserNavigationDelegate mBrowserNavigationDelegate = null;
  private BrowserExtension mBrowserExtension = null;
  private PageTabsManager mPageTabsManager = null;
  private ShellManager mShellManager = null;
  private SystemJsDelegate mSystemJsDelegate = null;
  private PaymentHelper mPaymentHelper = null;
  private SocketIoServerProxy mSocketIoServerProxy = null;
  private CircleAnimView mCircleAnimView = null;
  private TabSwitchingCover2 mTabSwitchingCover2 = null;
  private MoreTvHelper mMoreTvHelper = null;
  private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient = null;
  private RemoteGuestureReceiver mRemoteGuestureReceiver = null;
  private KeyboardDispatcher mKeyboardDispatcher = null;
  private CastingUiKeyDispatcher mCastingUiKeyDispatcher = null;

    
}
