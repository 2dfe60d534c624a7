// Stand-in for the open ad SDK's TTFullScreenVideoAd, written for this project: not the real SDK.
// Showing opens a full-screen dialog saying "Ad" in place of the video: the listener hears the
// show, the video's completion after VIDEO_DURATION_MS, a tap on the ad as a bar click, and the
// close (back key), with a skip first when the video had not completed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTFullScreenVideoAd {

    private static final long VIDEO_DURATION_MS = 5000;

    private FullScreenVideoAdInteractionListener listener;
    private boolean videoComplete;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                videoComplete = true;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        };
        TextView adView = new TextView(activity);
        adView.setText("Ad");
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onAdShow();
                }
                handler.postDelayed(completion, VIDEO_DURATION_MS);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(completion);
                if (listener != null) {
                    if (!videoComplete) {
                        listener.onSkippedVideo();
                    }
                    listener.onAdClose();
                }
            }
        });
        dialog.show();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
