package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the page that the game asks for (extra "URL") inside the app, under a title bar with
 * back, forward, refresh, the loading progress, the page's title and close.
 */
public class WebBrowserActivity extends Activity implements View.OnClickListener
{
    private WebView mWebView;
    private View mBackButton;
    private View mAdvanceButton;
    private ProgressBar mProgressBar;
    private TextView mTitleView;
    /**
     * Set by a load error so the error text in the title bar is not replaced by the page's title.
     * Cleared when the next page starts loading.
     */
    private boolean mLoadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilesdk_web_view);
        mWebView = (WebView) findViewById(R.id.webview_web);
        mBackButton = findViewById(R.id.webview_title_bar_back);
        mAdvanceButton = findViewById(R.id.webview_title_bar_advance);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_title_bar_progress);
        mTitleView = (TextView) findViewById(R.id.webview_title_bar_title);
        mBackButton.setOnClickListener(this);
        mAdvanceButton.setOnClickListener(this);
        findViewById(R.id.webview_title_bar_refresh).setOnClickListener(this);
        findViewById(R.id.webview_close).setOnClickListener(this);
        // There is no history before the first load, so both buttons start disabled.
        updateHistoryButtons();

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // A new load may show its title again.
                mLoadFailed = false;
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                mProgressBar.setVisibility(View.GONE);
                // The history only changes once a page has finished, so the buttons are brought up
                // to date here.
                updateHistoryButtons();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Set before the text so a title arriving afterwards leaves the error in place.
                mLoadFailed = true;
                mTitleView.setText(R.string.mobilesdk_webview_error);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // After an error the error text stays until the next page starts.
                if (!mLoadFailed)
                {
                    mTitleView.setText(title);
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page to show is the intent's "URL" extra.
        mWebView.loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * Back and forward are enabled only when the WebView has somewhere to go.
     */
    private void updateHistoryButtons()
    {
        mBackButton.setEnabled(mWebView.canGoBack());
        mAdvanceButton.setEnabled(mWebView.canGoForward());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.webview_title_bar_back:
                mWebView.goBack();
                break;
            case R.id.webview_title_bar_advance:
                mWebView.goForward();
                break;
            case R.id.webview_title_bar_refresh:
                mWebView.reload();
                break;
            case R.id.webview_close:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // BACK first walks back through the page history. Only with no history left does it get
        // the activity's usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
