/*
 * Holds one lazily created FloatPendantController, a FloatPendantServiceImpl, and builds float
 * views through it.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView;
import com.bytedance.ug.sdk.luckycat.api.pendant.PageProvider;

public class FloatPendantManager {
    private static FloatPendantController controller;

    public FloatPendantManager() {
    }

    public static IFloatPendantView createFloatView(Context context, final String page) {
        // Wrapping the fixed page in a provider lets both overloads reach the same controller
        // method.
        return getController().createFloatView(context, new PageProvider() {
            @Override
            public String getPage() {
                return page;
            }
        });
    }

    public static IFloatPendantView createFloatView(Context context, PageProvider pageProvider) {
        return getController().createFloatView(context, pageProvider);
    }

    /**
     * The class lock makes first calls that race build only one controller; later calls find it
     * set and return it without locking.
     */
    public static FloatPendantController getController() {
        if (controller == null) {
            synchronized (FloatPendantManager.class) {
                if (controller == null) {
                    controller = new FloatPendantServiceImpl();
                }
            }
        }

        return controller;
    }
}
