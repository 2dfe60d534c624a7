// Stand-in for the openvk ad SDK's TTNtExpressObject, written for this project: not the real SDK.
// Rendering makes a plain view saying "Ad" at the accepted size and reports it on the main thread;
// the listener hears the show when the view is attached, a tap as a click and the dismiss when it
// is detached. A long press opens the dislike dialog.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNtExpressObject {

    /** The interaction type reported with shows and clicks: this stand-in opens no landing page. */
    private static final int INTERACTION_TYPE = 0;

    private final Context context;
    private final float width;
    private final float height;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NtInteractionListener listener;
    private TTVfDislike dislike;

    TTNtExpressObject(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** A single banner has nothing to slide to, so the interval is taken and not used. */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(NtInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback) {
        dislike = new TTVfDislike(activity, callback);
    }

    public void render() {
        final TextView adView = new TextView(context);
        adView.setText("Ad");
        adView.setGravity(Gravity.CENTER);
        adView.setMinHeight((int) (height * context.getResources().getDisplayMetrics().density));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v, INTERACTION_TYPE);
                }
            }
        });
        adView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dislike == null) {
                    return false;
                }
                dislike.showDislikeDialog();
                return true;
            }
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onShow(v, INTERACTION_TYPE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(adView, width, height);
                }
            }
        });
    }

    public interface NtInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onDismiss();

        void onRenderSuccess(View view, float width, float height);
    }
}
