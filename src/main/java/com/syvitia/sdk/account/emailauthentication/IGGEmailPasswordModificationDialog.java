/*
 * Wraps an IGGWebViewer that loads a password-change page, filling its query string from the
 * compat proxy's access key, game id and language. Callers set the listener, the close-icon
 * options and optionally a proxy, then call show. A dismissal of the viewer is forwarded to the
 * listener as onClose.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordModificationDialog {
    private static final String TAG = "EmailPasswordModification";

    private Context context;
    private IGGWebViewer webViewer;
    private IGGEmailPasswordDialogListener listener;
    private int closeIconVisible;
    private int closeIconResId;
    private IGGEmailPasswordDialogCompatProxy compatProxy;

    /**
     * The default proxy is installed here so show can build its URL even if setCompatProxy is
     * never called.
     */
    public IGGEmailPasswordModificationDialog(Context context) {
        this.compatProxy = new IGGEmailPasswordModificationDefaultCompatProxy();
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }

    /**
     * Builds a new viewer on every call, so the close icon settings and the proxy values are read
     * when show runs, not when they are set. A viewer still showing is closed first.
     */
    public void show() {
        // Dismissing a visible old viewer fires that viewer's dismiss listener, so the listener
        // receives onClose for it before the new viewer appears.
        close();
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        webViewer.setUrl("https://passport.example/game/change_password.php?signed_key=" + compatProxy.getAccessKey() + "&gameid=" + compatProxy.getGameId() + "&lang=" + compatProxy.getLang());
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
        // The isShowing check makes close do nothing when no viewer was built or it is already
        // gone, so repeated calls have no effect; the reference is kept and is replaced by the
        // next show.
        if(webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }
}
