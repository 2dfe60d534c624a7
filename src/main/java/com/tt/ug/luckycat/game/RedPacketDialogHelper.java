/*
 * Wires a red-packet pop-up dialog to its RedPacketPopUpInfo. initDialog runs only for a non-null
 * dialog. OK dismisses, reports under "pop_up" and opens info.redirectUrl unless hasDeleted is
 * set; close dismisses and reports, and show() displays and reports.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.RedPacketPopUpInfo;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;

public class RedPacketDialogHelper {
    private RedPacketPopUpInfo info;
    private IPopUpInfoDialog dialog;

    public RedPacketDialogHelper(Activity activity, RedPacketPopUpInfo info, IPopUpInfoDialog dialog) {
        this.info = info;
        this.dialog = dialog;

        if (dialog != null) {
            dialog.initDialog(info, new IPopUpInfoDialog.IPopUpInfoDialogCallback() {
                @Override
                public void onOkClick(boolean hasDeleted) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    EventReporter.clickOtherDialog("pop_up");

                    if (!hasDeleted) {
                        // redirectUrl is read from the captured info object at click time, so
                        // changes made to that object after construction are seen.
                        String landingPageUrl = info.redirectUrl;
                        LuckyCatSdk.getInstance().openUrl(activity, landingPageUrl);
                    }
                }

                @Override
                public void onCloseClick() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    EventReporter.closeOtherDialog("pop_up");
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

        // The show event fires even without a dialog.
        EventReporter.showOtherDialog("pop_up");
    }
}
