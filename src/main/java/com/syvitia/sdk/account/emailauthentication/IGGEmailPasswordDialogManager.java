/*
 * Keeps at most one password-change dialog and one password-retrieval dialog alive, behind a
 * lazily created singleton. Each show call reuses the stored dialog if there is one, updates its
 * close-icon visibility and shows it. Each close call dismisses the dialog and drops the
 * reference, so the next show builds a new one with the context given then. All public methods
 * synchronize on the single instance, so show and close calls from different threads run one at a
 * time.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

public class IGGEmailPasswordDialogManager {

    private static final String TAG = "EmailPasswordDialogManager";
    private static IGGEmailPasswordDialogManager instance;
    private IGGEmailPasswordModificationDialog modificationDialog;
    private IGGEmailPasswordRetrieveDialog retrieveDialog;

    private IGGEmailPasswordDialogManager() {
    }

    public static synchronized IGGEmailPasswordDialogManager sharedInstance() {
        if (instance == null) {
            instance = new IGGEmailPasswordDialogManager();
        }
        return instance;
    }

    /**
     * The context is used only when no dialog is stored; while one exists, a different context
     * passed here is ignored.
     */
    public synchronized void showPasswordModificationDialog(Context context, int closeIconVisible) {
        if (modificationDialog == null) {
            modificationDialog = new IGGEmailPasswordModificationDialog(context);
        }
        modificationDialog.setCloseIconVisible(closeIconVisible);
        modificationDialog.show();
    }

    public synchronized void closePasswordModificationDialog() {
        if (modificationDialog != null) {
            modificationDialog.close();
            modificationDialog = null;
        }
    }

    public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisible) {
        if (retrieveDialog == null) {
            retrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
        }
        retrieveDialog.setCloseIconVisible(closeIconVisible);
        retrieveDialog.show();
    }

    public synchronized void closePasswordRetrieveDialog() {
        if (retrieveDialog != null) {
            retrieveDialog.close();
            retrieveDialog = null;
        }
    }

    public synchronized void closeActivedDialog() {
        closePasswordModificationDialog();
        closePasswordRetrieveDialog();
    }
}
