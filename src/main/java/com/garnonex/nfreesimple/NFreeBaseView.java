/*
 * Shows a full-screen dialog over the current Unity activity that loads one URL into a WebView,
 * with a title, an optional progress bar and a close button. The caller's DelegateShowListener
 * gets OnOpened when the dialog is constructed, OnButtonClicked when page script calls
 * AndroidBridge.callAndroid, and OnClosed when the close button, CloseDialog or the back key
 * dismisses it. A load error recorded by the WebViewClient hides the WebView and its parent once
 * the page finishes, and the next navigation clears that flag. The back key steps back through
 * WebView history and leaves the first page only when the dialog was built as cancelable.
 */
package com.garnonex.nfreesimple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class NFreeBaseView extends Dialog {

    /**
     * Receives the open, close and script-button callbacks; it may be null, and then every
     * callback is skipped.
     */
    private NFreeViewManager.DelegateShowListener mShowListenerView;
    private String mTitle;
    private TextView mTitleTextView;
    private String mURL;
    private String mWebViewUA;
    /**
     * Stays null until onCreate finds it, which is why the close paths check it before blanking
     * the page.
     */
    private WebView mWebView = null;
    private ProgressBar mProgressBar;
    private boolean mUseProgress;
    /**
     * Set by onReceivedError and cleared on each new navigation or back step; onPageFinished reads
     * it to decide whether the WebView is shown.
     */
    private boolean mIsError = false;
    private boolean mCancelable;
    private int progress;
    final String TAG = "NFreeBaseView";
    /**
     * Bound to the looper of the thread that constructs the dialog, so bridge calls from page
     * script are posted there instead of running on the WebView's script thread.
     */
    private final Handler handler = new Handler();

    private class AndroidBridge
    {
        /**
         * Exposed to page script as AndroidBridge.callAndroid(arg); the argument reaches
         * OnButtonClicked unchanged through the handler post.
         */
        @JavascriptInterface
        public void callAndroid(final String arg) {
            handler.post(new Runnable() {
                public void run() {
                    if (mShowListenerView != null) {
                        mShowListenerView.OnButtonClicked(arg);
                    }
                }
            });
        }
    }

    public NFreeBaseView(String url, String title, boolean useProgress, boolean cancelable, NFreeViewManager.DelegateShowListener cb) {
        // The dialog's context is whatever UnityPlayer.currentActivity holds at construction; the
        // translucent full-screen theme leaves no title bar.
        super(UnityPlayer.currentActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mURL = url;
        mTitle = title;
        mUseProgress = useProgress;
        mShowListenerView = cb;
        mCancelable = cancelable;

        // OnOpened fires at construction, before show() and before onCreate has built any views.
        if (mShowListenerView != null) {
            mShowListenerView.OnOpened();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Layout and view ids are resolved by name through NFreeSecurity.GetResourceID, so these
        // resource names must exist in the app.
        setContentView(NFreeSecurity.GetResourceID("layout", "nfree_webview_baseview"));

        mTitleTextView = findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_title"));
        if (TextUtils.isEmpty(mTitle) == false) {
            mTitleTextView.setText(mTitle);
        }

        // onBackPressed is overridden and checks mCancelable on its own, so this mainly governs
        // the other cancel paths the Dialog supports.
        setCancelable(mCancelable);

        mProgressBar = findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_progressbar"));
        if (mUseProgress == false) {
            mProgressBar.setVisibility(View.GONE);
        }

        // 닫기 버튼
        Button closeButton = findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is replaced with about:blank before cancel(), the same order
                // CloseDialog uses.
                if(mWebView!=null) {
                    mWebView.loadUrl("about:blank");
                }
                cancel();

                if (mShowListenerView != null) {
                    mShowListenerView.OnClosed();
                }
            }
        });

        mWebView = findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.addJavascriptInterface(new AndroidBridge(), "AndroidBridge");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                // A fresh navigation clears any earlier error so the next onPageFinished shows the
                // WebView again.
                mIsError = false;
                view.loadUrl(url);
                return false;
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                Log.v(TAG, "onReceivedSslError : " + error);
                // The base WebViewClient implementation cancels the load, so a page with a
                // certificate error does not load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + description);
                mIsError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);

                // On error both the WebView and its parent container are hidden; on success both
                // are made visible again, undoing an earlier hide.
                if (mIsError == true) {
                    View header = (View) mWebView.getParent();
                    header.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                }
                else {
                    View header = (View) mWebView.getParent();
                    header.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                }

				// Nothing sets the progress bar visible again, so it disappears after the first
				// finished page and stays hidden for later navigations.
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}

                super.onPageFinished(view, url);
            }
        });

        mWebView.loadUrl(mURL);
    }

    /**
     * Runs the same sequence as the close button, for callers outside the dialog.
     */
    public void CloseDialog() {
        if(mWebView!=null) {
            mWebView.loadUrl("about:blank");
        }
        cancel();

        if (mShowListenerView != null) {
            mShowListenerView.OnClosed();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page (current URL string equal to mURL) the back key closes a cancelable
        // dialog and does nothing otherwise; on any other page it goes back one history step.
        if(mWebView.canGoBack()) {
            String url = mWebView.getUrl();
            if(url.equals(mURL)) {
                if (!mCancelable) { // 닫을 수 없는 창은 첫 페이지에서 그대로 둠.
                    return;
                }
                if (mShowListenerView != null) {
                    mShowListenerView.OnClosed();
                }
                mWebView.loadUrl("about:blank");
                // Here OnClosed is sent before the dialog is dismissed, the reverse of the close
                // button, which cancels first.
                super.onBackPressed();
            }
            else {
                // Clears the error flag so the previous page can be shown once it finishes
                // loading.
                mIsError = false;
                mWebView.goBack();
            }
        }
        else if (mCancelable) { // 닫을 수 없는 창은 첫 페이지에서 그대로 둠.
            if (mShowListenerView != null) {
                mShowListenerView.OnClosed();
            }
            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }
}
