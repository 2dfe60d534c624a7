package com.bytedance.ug.sdk.luckycat.api.view;

import com.bytedance.ug.sdk.luckycat.api.model.ProfitRemindModel;

/**
 * The dialog that LuckyCatConfigManager.createProfitRemindDialog supplies; the SDK fills it and
 * reacts to its buttons.
 */
public interface IProfitRemindDialog {
    /**
     * The dialog must report each button and its dismissal through callback so the SDK can react.
     */
    void initDialog(ProfitRemindModel model, IProfitRemindDialogCallback callback);

    void show();

    void dismiss();

    interface IProfitRemindDialogCallback {
        /**
         * When hasDeleted is true the dialog closes without opening the landing page.
         */
        void onOkClick(boolean hasDeleted);

        void onCloseClick();

        void onDismiss();
    }
}
