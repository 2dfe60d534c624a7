package com.bytedance.ug.sdk.luckycat.api.view;

import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

/**
 * The dialog that LuckyCatConfigManager.createInviteCodeDialog supplies; the SDK fills it and
 * reacts to its buttons.
 */
public interface IInviteCodeDialog {
    /**
     * The SDK passes the model to show and the callback that the dialog's buttons and dismissal
     * must report to.
     */
    void initDialog(InviteCodeModel model, IInviteCodeDialogCallback callback);

    void show();

    void dismiss();

    interface IInviteCodeDialogCallback {
        /**
         * When hasDeleted is true the dialog closes without opening the landing page.
         */
        void onOkClick(boolean hasDeleted);

        void onCloseClick();

        void onDismiss();
    }
}
