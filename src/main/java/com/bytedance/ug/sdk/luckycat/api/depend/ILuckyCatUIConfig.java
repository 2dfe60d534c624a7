/*
 * Host hook for the SDK's visible UI: plain text toasts, styled ToastContent toasts, and image
 * loading into an ImageView with a default drawable.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;

public interface ILuckyCatUIConfig {
    void showToast(Context context, String content);

    void loadImage(String url, ImageView imageView, Drawable defaultDrawable);

    void showLuckyCatToast(Context context, ToastContent toastContent);
}
