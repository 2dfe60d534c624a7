/*
 * Connects an invite-code dialog to its model and reports what the user does with it. The
 * constructor builds one callback and hands it, with the model, to the dialog, and show() then
 * displays the dialog. OK dismisses the dialog, reports a click and, unless hasDeleted is set,
 * opens the model's schema url. Close dismisses it and reports a close. Every report uses the
 * "invitation_code" name.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;

public class InviteCodeDialogHolder {
    private Activity activity;

    private InviteCodeModel model;
    private IInviteCodeDialog dialog;

    private IInviteCodeDialog.IInviteCodeDialogCallback callback;

    public InviteCodeDialogHolder(Activity activity, InviteCodeModel model, IInviteCodeDialog dialog) {
        this.activity = activity;
        this.model = model;
        this.dialog = dialog;

        this.model = model;
        callback = new IInviteCodeDialog.IInviteCodeDialogCallback() {
            @Override
            public void onOkClick(boolean hasDeleted) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                EventReporter.clickOtherDialog("invitation_code");

                if (!hasDeleted) {
                    String landingPageUrl = model.getSchema();
                    // Reads the stored activity field, which nothing in the holder reassigns, so
                    // this is the constructor's activity.
                    LuckyCatSdk.getInstance().openUrl(InviteCodeDialogHolder.this.activity, landingPageUrl);
                }
            }

            @Override
            public void onCloseClick() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                EventReporter.closeOtherDialog("invitation_code");
            }

            @Override
            public void onDismiss() {

            }
        };

        if (dialog != null) {
            dialog.initDialog(model, callback);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }

        // The show event is reported even when dialog is null and nothing appears on screen.
        EventReporter.showOtherDialog("invitation_code");
    }
}
