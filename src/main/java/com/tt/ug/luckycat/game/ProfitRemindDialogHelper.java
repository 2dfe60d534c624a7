/*
 * Wires a profit-remind dialog to its model. The constructor registers an anonymous callback
 * through initDialog only when a dialog is present, and show() displays the dialog and reports a
 * show under "profit_remind". OK dismisses, reports a click and, unless hasDeleted is set, opens
 * the model's friend url in the given activity; close dismisses and reports a close.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.ProfitRemindModel;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;

public class ProfitRemindDialogHelper {
    private ProfitRemindModel model;
    private IProfitRemindDialog dialog;

    public ProfitRemindDialogHelper(Activity activity, ProfitRemindModel model, IProfitRemindDialog dialog) {
        this.model = model;
        this.dialog = dialog;

        if (dialog != null) {
            dialog.initDialog(model, new IProfitRemindDialog.IProfitRemindDialogCallback() {
                @Override
                public void onOkClick(boolean hasDeleted) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    EventReporter.clickOtherDialog("profit_remind");

                    if (!hasDeleted) {
                        // The friend url is read from the stored model when OK is clicked, not
                        // when the dialog is built.
                        LuckyCatSdk.getInstance().openUrl(activity, ProfitRemindDialogHelper.this.model.getFriendUrl());
                    }
                }

                @Override
                public void onCloseClick() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    EventReporter.closeOtherDialog("profit_remind");
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }

        // Reported whether or not a dialog exists.
        EventReporter.showOtherDialog("profit_remind");
    }
}
