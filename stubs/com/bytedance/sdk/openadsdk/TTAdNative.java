// Stand-in for the open ad SDK's TTAdNative, written for this project: not the real SDK.
// Every request is answered on the main thread with ads made in memory (no network): one
// full-screen video, or as many express ads as the slot asks for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * This stub never calls onError, for this load or loadNativeExpressAd, while the real SDK
     * reports failed loads through it.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(ad);
                // Nothing to download: the video is cached as soon as it is loaded.
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        final List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < adSlot.getAdCount(); i++) {
            ads.add(new TTNativeExpressAd(context, adSlot.getExpressViewWidth(), adSlot.getExpressViewHeight()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
