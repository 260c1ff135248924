/*
 * Full-screen splash ad view that installs itself as the activity's content and moves through a
 * fixed sequence. It shows a local launcher image, fetches ad detail JSON through load(), loads
 * the launcher page into a WebView, fades the image out once the page reports loaded, then counts
 * down on the skip button until it finishes. Work on worker, Timer and script threads reaches the
 * views by posting to uiHandler or to Handlers created on the UI thread. viewFinished sets the
 * finished flag, and queued runnables check it and return early. An 8 second load timeout ends the
 * view unless loadingLauncherFinished cancels loadTimer first.
 */
package com.zalnenia.union;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherView extends RelativeLayout {

	/**
	 * One WebView shows the launcher page first and later the detail page. Both are loaded by
	 * calling loadUrl on it again.
	 */
	public WebView webView;
	/**
	 * Written by AdDetailParser on a worker thread. It stays null until then, and the detail click
	 * checks for that.
	 */
	AdDetail adDetail;
	/**
	 * Countdown start in seconds: 3 from the constructor until the server's show_time replaces it.
	 * freshSkipTime decrements it once per tick.
	 */
	int skipSeconds;
	//启动画面显示完之后才可以跳转呈现详情
	private long loadStartTime=0;
	private long minLoadTime=1000;
	/**
	 * Used as both the delay and the period of loadTimer, in milliseconds.
	 */
	private long loadTimeout=8000;
	ImageView launcherImageView;
	TextView detailLoadingText;
	/**
	 * Created in the constructor, so it posts to the constructing thread, the UI thread that
	 * builds the views. Timer tasks and script callbacks go through it.
	 */
	Handler uiHandler;
	ShapeDrawable normalBorderDrawable;
	ShapeDrawable focusedBorderDrawable;
	
	private ShapeDrawable redFillDrawable;
	/**
	 * Set to true by viewFinished. Posted runnables check it so that late callbacks leave an ended
	 * view alone.
	 */
	Boolean finished = false;
	private String detailButtonText="详情";
	String skipButtonText="跳过";
	/**
	 * Besides being a label, this text marks that the detail page is already open;
	 * DetailButtonClickListener compares against it.
	 */
	String moreButtonText="更多";
	Button detailButton;
	Button skipButton;
	private String loadingText="正在努力加载中...";
	/**
	 * A java.util.TimerTask can be scheduled only once. Scheduling it again throws
	 * IllegalStateException, and so does scheduling on skipTimer after it is cancelled.
	 */
	TimerTask skipCountdownTask;
	/**
	 * Cancelled by viewFinished, by the first detail press and by freshSkipTime at the end of the
	 * count. A cancelled Timer cannot take new tasks.
	 */
	Timer skipTimer;
	Timer loadTimer;
	private TimerTask loadTimeoutTask;
	
	private ImageView backgroundView;
		
	/**
	 * Adds children in drawing order: background image, WebView, two panels behind the buttons,
	 * the detail and skip buttons, the launcher image over all of them, then the loading overlay.
	 * In a RelativeLayout, later children draw above earlier ones. The load timeout starts here,
	 * so the 8 s budget counts from construction rather than from load().
	 */
	public LauncherView(Activity activity) {
		super(activity);
		// The view becomes the activity's content before any child is added.
		activity.setContentView(this);
		skipSeconds=3;
		uiHandler=new Handler();
		// Builds the drawables first, because the panels and buttons below use them.
		createBorderDrawables();
		backgroundView=new ImageView(getContext());
		backgroundView.setScaleType(ScaleType.FIT_XY);
		LayoutParams backgroundViewLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		backgroundViewLayoutParams.setMargins(0, 0, 0, 0);
		backgroundView.setLayoutParams(backgroundViewLayoutParams);
		addView(backgroundView);

		webView=new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.getSettings().setAppCacheEnabled(true);  
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		// Keeps key focus on the buttons instead of the page.
		webView.setFocusable(false);
		webView.setWebViewClient(new LauncherWebViewClient());
	    webView.setWebChromeClient(new WebChromeClient());
	    // Page scripts call this object by the name androidCallback, so renaming it breaks those
	    // calls.
	    webView.addJavascriptInterface(new LauncherJavaScriptInterface(this, getContext()), "androidCallback");
	    
	    LayoutParams launcherWebViewLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    launcherWebViewLayoutParams.leftMargin = 0;
	    launcherWebViewLayoutParams.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(launcherWebViewLayoutParams);
		webView.getSettings().setBuiltInZoomControls(false);
	    webView.setPadding(0, 0, 0, 0);
		addView(webView);
				
		ImageView detailBorderImageView=new ImageView(activity);
		// Same position and size as the detail button below; this panel is drawn behind it.
		LayoutParams detailBorderLayoutParams=new LayoutParams(CommonUtil.getTruePx(activity, 212),CommonUtil.getTruePx(activity, 70));
		detailBorderLayoutParams.leftMargin=CommonUtil.getTruePx(activity, 733);
		detailBorderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		detailBorderLayoutParams.bottomMargin=CommonUtil.getTruePx(activity, 100);
		detailBorderImageView.setLayoutParams(detailBorderLayoutParams);
		detailBorderImageView.setImageDrawable(redFillDrawable);
		detailBorderImageView.setBackgroundColor(Color.parseColor("#7f000000"));
		addView(detailBorderImageView);
				
		ImageView skipBorderImageView=new ImageView(activity);
		// Matches the skip button's position and size, at a left margin of 975 instead of 733.
		LayoutParams skipBorderLayoutParams=new LayoutParams(CommonUtil.getTruePx(activity, 212),CommonUtil.getTruePx(activity, 70));
		skipBorderLayoutParams.leftMargin=CommonUtil.getTruePx(activity, 975);
		skipBorderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipBorderLayoutParams.bottomMargin=CommonUtil.getTruePx(activity, 100);
		skipBorderImageView.setLayoutParams(skipBorderLayoutParams);
		skipBorderImageView.setImageDrawable(redFillDrawable);
		skipBorderImageView.setBackgroundColor(Color.parseColor("#7f000000"));
		addView(skipBorderImageView);
		
		detailButton=new Button(activity);
		LayoutParams detailButtonLayoutParams=new LayoutParams(CommonUtil.getTruePx(activity, 212),CommonUtil.getTruePx(activity, 70));
		detailButtonLayoutParams.leftMargin=CommonUtil.getTruePx(activity, 733);
		detailButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		detailButtonLayoutParams.bottomMargin=CommonUtil.getTruePx(activity, 100);
		detailButton.setLayoutParams(detailButtonLayoutParams);
		detailButton.setText(detailButtonText);
		detailButton.setPadding(0, 0, 0, 0);
		detailButton.setTextColor(Color.parseColor("#ffffff"));
		detailButton.setTextSize(CommonUtil.Px2Dp(getContext(), CommonUtil.getTruePx(activity, 32)));
		detailButton.setBackgroundDrawable(normalBorderDrawable);
		// Stays disabled until LauncherFadeOutTask enables it, after the launcher page is shown.
		detailButton.setEnabled(false);
		detailButton.setOnFocusChangeListener(new DetailButtonFocusListener(this));
		detailButton.setOnClickListener(new DetailButtonClickListener(this));		
	    addView(detailButton);
		
		skipButton=new Button(activity);
		LayoutParams skipButtonLayoutParams=new LayoutParams(CommonUtil.getTruePx(activity, 212),CommonUtil.getTruePx(activity, 70));
		skipButtonLayoutParams.leftMargin=CommonUtil.getTruePx(activity, 975);
		skipButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipButtonLayoutParams.bottomMargin=CommonUtil.getTruePx(activity, 100);
		skipButton.setPadding(0, 0, 0, 0);
		skipButton.setLayoutParams(skipButtonLayoutParams);
		skipButton.setText(skipButtonText);
		skipButton.setTextColor(Color.parseColor("#ffffff"));
		skipButton.setTextSize(CommonUtil.Px2Dp(getContext(), CommonUtil.getTruePx(activity, 32)));
		skipButton.setBackgroundDrawable(normalBorderDrawable);
		skipButton.setOnFocusChangeListener(new SkipButtonFocusListener(this));
		skipButton.setOnClickListener(new SkipButtonClickListener(this));
		addView(skipButton);
		
		launcherImageView=new ImageView(getContext());
		LayoutParams launcherImageLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		launcherImageLayoutParams.setMargins(0, 0, 0, 0);
		launcherImageLayoutParams.leftMargin = 0;
		launcherImageLayoutParams.topMargin  = 0;
		launcherImageView.setLayoutParams(launcherImageLayoutParams);

		// Picks the launcher image: AdxlUnion.rsId if positive, otherwise defaultDrawable if set,
		// otherwise no image.
		if(AdxlUnion.rsId>0){
			launcherImageView.setImageResource(AdxlUnion.rsId);
		}else if(AdxlUnion.defaultDrawable!=null){
			launcherImageView.setImageDrawable(AdxlUnion.defaultDrawable);
		}
		

		launcherImageView.setVisibility(View.VISIBLE);
		addView(launcherImageView);
	
		detailLoadingText=new TextView(getContext());
		LayoutParams detailLoadingTextLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		detailLoadingTextLayoutParams.setMargins(0, 0, 0, 0);
		detailLoadingTextLayoutParams.leftMargin = 0;
		detailLoadingTextLayoutParams.topMargin  = 0;
		detailLoadingText.setLayoutParams(detailLoadingTextLayoutParams);
		detailLoadingText.setText(loadingText);
		detailLoadingText.setTextSize(CommonUtil.Px2Dp(getContext(), CommonUtil.getTruePx(activity, 32)));
		detailLoadingText.setGravity(Gravity.CENTER);
		detailLoadingText.setBackgroundColor(Color.parseColor("#000000"));
		detailLoadingText.setTextColor(Color.parseColor("#4cffffff"));
		// Hidden until loadingDetail shows it and brings it to the front.
		detailLoadingText.setVisibility(View.INVISIBLE);
		addView(detailLoadingText);
		skipCountdownTask = new SkipCountdownTask(this);
		skipTimer = new Timer();
		loadTimeoutTask=new LoadTimeoutTask(this);
		loadTimer=new Timer();
		// First run after 8000 ms, then every 8000 ms until loadTimer is cancelled.
		loadTimer.schedule(loadTimeoutTask, loadTimeout,loadTimeout);
	}
	
	/**
	 * Copies the map from HttpCommon.buildCookieHashMap into the WebView's CookieManager for url,
	 * so page requests carry those values. Session cookies are removed first. Each entry is
	 * written as key=value with a fixed expiry, path and domain, and sync then flushes them.
	 */
	public static void syncCookies(Context context, String url) {
		 // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
		 // been called first, so this call must come before the sync at the end.
		 CookieSyncManager.createInstance(context);   
         CookieManager cookieManager = CookieManager.getInstance();   
         cookieManager.setAcceptCookie(true);
         cookieManager.removeSessionCookie();
		Iterator iter = HttpCommon.buildCookieHashMap(context).entrySet().iterator();
		Map.Entry entry;
		while(iter.hasNext()){
			entry =(Map.Entry)iter.next();
		    cookieManager.setCookie(url, entry.getKey()+"="+entry.getValue() + "; " +
                "expires=Wed, 15-Apr-3000 08:50:45 GMT; path=/; domain=ads.example");	
		    
		}
		CookieSyncManager.getInstance().sync();
	}
	
		/**
		 * Ends the view and reports code through AdxlUnion.viewFinished. finished is set first, so
		 * any runnable already queued on the UI thread returns early. Cancelling both timers stops
		 * further countdown and timeout ticks.
		 */
		final void viewFinished(int code){
		finished=true;
		skipTimer.cancel();
		loadTimer.cancel();
		AdxlUnion.viewFinished(code);
		
	}

	
	/**
	 * Builds three 212x70 rectangles: the fill used behind both buttons, and stroked borders
	 * (width 4) for the unfocused and focused button states. The focus listeners swap between the
	 * two borders.
	 */
	public void createBorderDrawables(){
		redFillDrawable = new ShapeDrawable(new RectShape());
	    // 获得需要修改的Paint对象
		Paint redFillPaint = redFillDrawable.getPaint();
		redFillPaint.setColor(Color.parseColor("#7fff0000"));                        // 定义矩形颜色
		redFillPaint.setStyle(Style.FILL);                              // 定义绘制模式
		redFillPaint.setAntiAlias(true);                                // 设置抗锯齿
		redFillDrawable.setBounds(0, 0, 212, 70);                        // 设置形状边界
		
		normalBorderDrawable = new ShapeDrawable(new RectShape());
	    // 获得需要修改的Paint对象
		Paint normalBorderPaint = normalBorderDrawable.getPaint();
		normalBorderPaint.setColor(Color.parseColor("#55ffffff"));                        // 定义矩形颜色
		normalBorderPaint.setStyle(Style.STROKE);                              // 定义绘制模式
		normalBorderPaint.setAntiAlias(true);                                // 设置抗锯齿
		normalBorderPaint.setStrokeWidth(4);
		normalBorderDrawable.setBounds(0, 0, 212, 70);                        // 设置形状边界
		
		focusedBorderDrawable = new ShapeDrawable(new RectShape());
	    // 获得需要修改的Paint对象
		Paint focusedBorderDrawablePaint = focusedBorderDrawable.getPaint();
		focusedBorderDrawablePaint.setColor(Color.parseColor("#ccffffff"));                        // 定义矩形颜色
		focusedBorderDrawablePaint.setStyle(Style.STROKE);                              // 定义绘制模式
		focusedBorderDrawablePaint.setStrokeWidth(4);
		focusedBorderDrawable.setBounds(0, 0, 212, 70);                        // 设置形状边界
		
	}
	/**
	 * Example with skipSeconds=3 and ticks at 0, 1, 2 and 3 s. The post-decrement shows the value
	 * before it drops, so the label reads 3, 2, 1, 0 while the field falls to -1. On the fourth
	 * tick the count goes below zero and the view finishes with RESULT_SUCCESS.
	 */
	public void freshSkipTime(){
		skipButton.setText(skipButtonText+"("+skipSeconds--+")");
		if(skipSeconds<0){
			skipTimer.cancel();
			viewFinished(OnLauncherStatusChangedListener.RESULT_SUCCESS);
		}
	}
	
	/**
	 * The LauncherLoadHandler made here binds to the calling thread, so load must be called on the
	 * UI thread. The launcher image is shown and the start time recorded before the ad request
	 * goes out.
	 */
	public void load(){
			LauncherLoadHandler launcherLoadHandler = new LauncherLoadHandler(this);
			loadingLauncher();
			HttpCommon.getApi("http://ads.example/api/common?action=get_ad", new AdDetailResponseHandler(this,launcherLoadHandler));			
		}

		/**
		 * bringToFront raises the overlay above the WebView and buttons while the detail page
		 * loads.
		 */
		public void loadingDetail(){
			Log.i("loading", "开始加载.....");			
			detailLoadingText.setVisibility(View.VISIBLE);			
			detailLoadingText.bringToFront();
		}

		
		public void loadingDetailFinished(){
			// new Handler() binds to the calling thread; it is reached from DetailLoadedRunnable
			// on the UI thread. The overlay hides 500 ms later.
			new Handler().postDelayed(new DetailLoadingHider(this), 500);							
		}

		public void loadingLauncher(){
			loadStartTime=new Date().getTime();
			Log.i("loading", "开始加载launcher.....");
			launcherImageView.setVisibility(View.VISIBLE);			
			// Raises the launcher image above the WebView so the page loads unseen behind it.
			launcherImageView.bringToFront();
		}	

		public void loadingLauncherFinished(){
			long loadTime=new Date().getTime()-loadStartTime;
			if(loadTime<=minLoadTime)loadTime=minLoadTime;			
			// Cancelling loadTimer here is what stops the 8 s timeout from ending a view whose
			// launcher page has loaded.
			loadTimer.cancel();			
			new Handler().postDelayed(new LauncherFadeOutTask(this), 1000);					
		}
}
