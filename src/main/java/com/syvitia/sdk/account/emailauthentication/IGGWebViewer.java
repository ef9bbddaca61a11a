/*
 * A Dialog that hosts a WebView with a close control and a load progress bar. Callers must set the
 * URL, listener and close-icon options before show, because onCreate reads them when it builds the
 * views and starts loading. Navigation stays inside the WebView, and links with the iggsdk scheme
 * are intercepted. Each dismissal after onCreate, whether from the close control, a cancel such as
 * the back key, or the close link, is reported through the listener's onClose.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.util.LogUtils;

public class IGGWebViewer extends Dialog implements View.OnClickListener {
    private static final String TAG = "IGGWebViewer";

    private RelativeLayout backLayout;
    private ImageView closeIcon;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private IGGWebViewerListener listener;
    /**
     * These defaults apply when the caller sets nothing: a visible close control and the bundled
     * close drawable.
     */
    private int closeIconVisible = View.VISIBLE;
    private int closeIconResId = R.drawable.webviewer_close;

    public IGGWebViewer(@NonNull Context context) {
        super(context);
    }

    public IGGWebViewer(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IGGWebViewer(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_viewer);
        backLayout = findViewById(R.id.rl_back);
        closeIcon = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        webView = findViewById(R.id.wv_auth_content);

        // Visibility is applied to the whole back layout, not just the icon, so hiding it also
        // removes the click target.
        backLayout.setVisibility(closeIconVisible);
        closeIcon.setBackgroundResource(closeIconResId);

        backLayout.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links with the iggsdk scheme are never loaded. Only authority
                // account.emailauthentication with path close_actived_dialog, after slashes are
                // stripped, dismisses the dialog; any other such link is dropped silently.
                if (uri.getScheme().equals("iggsdk")) {
                    if (uri.getAuthority().equals("account.emailauthentication") && uri.getPath().replace("/", "").equals("close_actived_dialog")) {
                        dismiss();
                    }

                    return true;
                } else {
                    // Other URLs load in this same WebView instead of going to an external
                    // browser, and returning true stops the default handling.
                    view.loadUrl(url);
                }

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows the bar again if an earlier load
                // hid it, then updates it, so a new navigation reporting 40 brings the bar back at
                // 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // The listener field is read when the dismissal happens, so a listener set any time before
        // then is notified.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Loading starts only after both clients are installed, so the first page already gets the
        // URL handling and the progress updates.
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back) {
            this.dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIGGWebViewerListener(IGGWebViewerListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        // If the lookup throws, the error is logged and the previous id is kept; at first that is
        // the bundled drawable.
        try {
            // Loading the drawable checks that the resource exists before it is used.
            getContext().getResources().getDrawable(closeIconResId);
            this.closeIconResId = closeIconResId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public interface IGGWebViewerListener {
        void onClose();
    }
}
