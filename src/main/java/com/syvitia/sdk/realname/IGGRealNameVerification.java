/*
 * Drives real-name checks for the current session through one IGGRealNameVerificationService:
 * requestState asks for the state only, and showPanel builds a dialog whose submit button makes
 * the same call with the typed name and ID-card number. At most one panel is tracked in panel,
 * which closePanel and the dialog's dismiss handler keep in step.
 */
package com.syvitia.sdk.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;

/**
 * Real-name verification of the current session: its state, and a panel where the player submits
 * a real name and an ID-card number.
 */
public class IGGRealNameVerification {
    private final IGGRealNameVerificationService service = new IGGRealNameVerificationService();
    /**
     * The panel currently shown, or null; only that same dialog's dismiss handler clears it.
     */
    private Dialog panel;

    /** Asks the server for the current session's state. */
    public void requestState(IGGVerificationStateListener listener) {
        // Same service call as a submission, with null for the name and the ID-card number.
        service.requestState(IGGSession.currentSession.getAccesskey(), null, null, listener);
    }

    /**
     * Opens the panel on an activity context. A submission that the server accepts closes it; an
     * error leaves it open for another try. The listener hears every submission and the close.
     */
    public void showPanel(Context context, final IGGVerificationPanelListener listener) {
        // An earlier panel is dismissed first, so its own listener still gets onClosed.
        closePanel();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.igg_realname_panel);
        dialog.setTitle(R.string.igg_realname_title);
        final EditText name = dialog.findViewById(R.id.igg_realname_name);
        final EditText idCard = dialog.findViewById(R.id.igg_realname_id_card);
        dialog.findViewById(R.id.igg_realname_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends the fields as they are now; taps while an answer is pending send
                // more requests, and each answer reaches onSubmitted.
                service.requestState(IGGSession.currentSession.getAccesskey(), name.getText().toString(),
                        idCard.getText().toString(), new IGGVerificationStateListener() {
                            @Override
                            public void onResult(IGGException exception, IGGRealNameVerificationResult result) {
                                listener.onSubmitted(exception, result);
                                // A success therefore also leads to onClosed, after onSubmitted.
                                if (exception.isNone()) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });
        dialog.findViewById(R.id.igg_realname_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Android delivers onDismiss after dismiss returns, so for a panel that showPanel
                // replaced this runs when panel already holds the new dialog; the identity check
                // keeps that reference.
                if (panel == dialog) {
                    panel = null;
                }
                listener.onClosed();
            }
        });
        panel = dialog;
        dialog.show();
    }

    public void closePanel() {
        if (panel != null) {
            panel.dismiss();
        }
    }
}
