/*
 * Host hook that loads the image at a URL into an ImageView.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.widget.ImageView;

public interface ILuckyCatImageLoader {
    void loadImage(String url, ImageView view);
}
