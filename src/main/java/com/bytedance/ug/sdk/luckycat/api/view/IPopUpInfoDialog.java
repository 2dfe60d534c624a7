package com.bytedance.ug.sdk.luckycat.api.view;

import com.bytedance.ug.sdk.luckycat.api.model.RedPacketPopUpInfo;

/**
 * The dialog that LuckyCatConfigManager.createPopUpInfoDialog supplies; the SDK fills it and
 * reacts to its buttons.
 */
public interface IPopUpInfoDialog {
    /**
     * info.redirectUrl is the page the OK button leads to; the dialog reports its buttons through
     * callback.
     */
    void initDialog(RedPacketPopUpInfo info, IPopUpInfoDialogCallback callback);

    void show();

    void dismiss();

    interface IPopUpInfoDialogCallback {
        /**
         * When hasDeleted is true the dialog closes without opening the landing page.
         */
        void onOkClick(boolean hasDeleted);

        void onCloseClick();

        void onDismiss();
    }
}
