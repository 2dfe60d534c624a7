// Stand-in for the openvk ad SDK's TTVfDislike, written for this project: not the real SDK.
// The dislike dialog is a one-item list; choosing the reason reports it as selected, backing out
// reports a cancel.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class TTVfDislike {

    private static final String[] REASONS = {"Not interested"};

    private final Activity activity;
    private final DislikeInteractionCallback callback;

    TTVfDislike(Activity activity, DislikeInteractionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    void showDislikeDialog() {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, REASONS[which], false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
        callback.onShow();
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
