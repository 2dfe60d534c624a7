// Stand-in for the openvk ad SDK's TTVfNative, written for this project: not the real SDK.
// Every request is answered on the main thread with objects made in memory (no network): one
// full-screen video, or as many express banners as the slot asks for.
package com.bykv.vk.openvk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTVfNative {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTVfNative(Context context) {
        this.context = context;
    }

    public void loadFullVideoVs(VfSlot slot, final FullScreenVideoAdListener listener) {
        final TTFullVideoObject video = new TTFullVideoObject();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullVideoVsLoad(video);
                // Nothing to download: the video is cached as soon as it is loaded.
                listener.onFullVideoCached();
                listener.onFullVideoCached(video);
            }
        });
    }

    public void loadBnExpressVb(VfSlot slot, final NtExpressVfListener listener) {
        final List<TTNtExpressObject> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new TTNtExpressObject(context, slot.getExpressViewWidth(), slot.getExpressViewHeight()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNtExpressVnLoad(ads);
            }
        });
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullVideoVsLoad(TTFullVideoObject ads);

        void onFullVideoCached();

        void onFullVideoCached(TTFullVideoObject ads);
    }

    public interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }
}
