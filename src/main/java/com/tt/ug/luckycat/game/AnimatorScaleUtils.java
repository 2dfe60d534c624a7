/*
 * Reports whether value animators run or are switched off by a zero animator duration scale. On
 * API 26 and up it asks ValueAnimator directly. From API 17 it reflectively invokes the private
 * static getDurationScale method; if that is absent or throws, from API 16 it reads the private
 * static sDurationScale field. Each reflective lookup is done once under its own lock and cached,
 * including a failed lookup. When nothing can be read the answer is true.
 */
package com.tt.ug.luckycat.game;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AnimatorScaleUtils {
    private AnimatorScaleUtils() {
        // No instances.
    }

    public static boolean areAnimatorsEnabled() {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            return ValueAnimator.areAnimatorsEnabled();
        }
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            final Method m;

            m = getDurationScaleMethod();
            if (m != null) {
                try {
                    // The static method is invoked with a null receiver and its boxed float is
                    // unboxed by the cast; only an exact 0 counts as disabled, so a scale of 0.5
                    // still returns true.
                    return (float) m.invoke(null) != 0.0F;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Falls back to the static field when the method is missing or fails
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            final Field f;
            f = getDurationScaleField();
            if (f != null) {
                try {
                    return (float) (f.get(null)) != 0.0F;
                } catch (final Exception e) {
                    e.printStackTrace();
                    // A field that resolved but cannot be read counts as animators enabled.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Guards methodResolved and durationScaleMethod together, so concurrent first calls perform
     * the lookup only once.
     */
    @NonNull
    private static final Object METHOD_LOCK = new Object();
    /**
     * Set true even when the lookup throws, so a missing method leaves durationScaleMethod null
     * for good and is never looked up again.
     */
    private static boolean methodResolved = false;
    @Nullable
    private static Method durationScaleMethod = null;

    @SuppressLint("PrivateApi")
    @Nullable
    private static Method getDurationScaleMethod() {
        synchronized (METHOD_LOCK) {
            if (!methodResolved) {
                try {
                    durationScaleMethod = ValueAnimator.class.getDeclaredMethod("getDurationScale");
                    // Required to invoke a non-public member; without it invoke throws
                    // IllegalAccessException.
                    durationScaleMethod.setAccessible(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                methodResolved = true;
            }
            return durationScaleMethod;
        }
    }

    @NonNull
    private static final Object FIELD_LOCK = new Object();
    /**
     * Same once-only rule as methodResolved, applied to the sDurationScale field lookup.
     */
    private static boolean fieldResolved = false;
    @Nullable
    private static Field durationScaleField = null;

    @Nullable
    private static Field getDurationScaleField() {
        synchronized (FIELD_LOCK) {
            if (!fieldResolved) {
                try {
                    durationScaleField = ValueAnimator.class.getDeclaredField("sDurationScale");
                    durationScaleField.setAccessible(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                fieldResolved = true;
            }
            return durationScaleField;
        }
    }
}
