/*
 * Wraps an IGGWebViewer that loads a password-reset page, taking the language and game id from the
 * compat proxy; unlike the change dialog, it sends no access key. The caller sets the listener,
 * the close-icon options and the proxy, then calls show. A dismissal of the viewer reaches the
 * listener as onClose.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {
    private static final String TAG = "EmailPasswordRetrieve";

    private Context context;
    private IGGWebViewer webViewer;
    private IGGEmailPasswordDialogCompatProxy compatProxy;
    private IGGEmailPasswordDialogListener listener;
    private int closeIconVisible;
    private int closeIconResId;

    public IGGEmailPasswordRetrieveDialog(Context context) {
        // Installing the default proxy here lets show build the URL even when setCompatProxy is
        // never called.
        this.compatProxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) { this.listener = listener; }

    /**
     * A new viewer is built on every call, so the close icon settings and proxy values are read at
     * show time. A viewer still showing is closed first.
     */
    public void show() {
        close();
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);

        // The proxy is queried on every show, so a proxy set later takes effect on the next show.
        webViewer.setUrl("https://passport.example/game/reset_password.php?lang=" + compatProxy.getLang() + "&gameid=" + compatProxy.getGameId());
        webViewer.setCloseIconVisible(closeIconVisible);
        webViewer.setCloseIconResId(closeIconResId);
        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }

    public void close() {
        // Only a viewer that is still showing is dismissed, and its dismissal is reported through
        // the listener; the reference stays until the next show replaces it.
        if(webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }
}
