/*
 * Shows the web page named by the "url" intent extra in a JavaScript-enabled WebView under a
 * detail action bar. The WebViewClient shows the shared loading dialog when a page starts and
 * hides it when the page finishes.
 */
package com.jalribex.achat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalribex.achat.R;

public class ChannelWebViewActivity extends ActionBarActivity {

    private WebView mWebview;
    private String mLoadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_webview);
        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "채 널");

        mWebview = (WebView) findViewById(R.id.webView);
        mWebview.getSettings().setJavaScriptEnabled(true);

        mLoadUrl = getIntent().getStringExtra("url");
        setTopLayout();

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	/* WebViewClient.shouldOverrideUrlLoading Method override for decision of use given url 
            	 */
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	/* WebViewClient.onPageFinished Method override to make sure loading finished. 
                 */

                super.onPageFinished(view, url);
                // Dismisses the dialog that onPageStarted opened, which frees the shared flag for
                // the next load.
                showLoadingDialog(false);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	/* WebViewClient.onPageStarted Method override to make sure the start of loading 
                 */
                super.onPageStarted(view, url, favicon);
                // showLoadingDialog ignores a show while a dialog is already up, so redirects that
                // start several pages in a row still leave a single dialog.
                showLoadingDialog(true);
            }


        });

        // Without a url extra, nothing is loaded here.
        if (mLoadUrl != null) {
            setUrl(mLoadUrl);
        }
    }

    /**
     * Stores the url even when the WebView is not yet created, so a later onResume loads it.
     */
    public void setUrl(String url) {
        mLoadUrl = url;
        if (null != mWebview) {
            mWebview.loadUrl(mLoadUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads mLoadUrl each time the activity resumes, including the first resume right after
        // onCreate started the same load.
        if (null != mWebview) {
            mWebview.loadUrl(mLoadUrl);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity rather than stepping back through the WebView's history.
        finish();
    }

    @Override
    public void onExitButton(View v) {
        super.onExitButton(v);
    }
}
