/*
 * Builds endlessly repeating loading animations for any object whose setters match the animated
 * property names. Two slide-and-stretch variants read translateX and scaleX from two-dimensional
 * paths, and there is also a trim-path trio and a slow rotation. The four paths are built once in
 * static initializers and read by every animator the factories create. Each call returns a new,
 * unstarted animator; every child repeats forever, so the caller must start it and later cancel or
 * end it.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.support.annotation.NonNull;

/**
 * A static helper for creating infinitely repeating property animators.
 */

public class LoadingAnimators {

    private LoadingAnimators() {

    }

    /**
     * Animates "translateX" and "scaleX" along fixed paths, both looping every 2000 ms.
     */
    @NonNull
    public static Animator createSlideInAnimator(@NonNull Object target) {

        // Only the path's x coordinate feeds translateX. translatePathA is a flat line whose x
        // only grows, so the value runs from -522.6 to 199.6 (-522.6 + 301.2173 + 420.9827) in
        // proportion to distance along it, with the interpolator setting the timing. The target
        // needs a setTranslateX(float) setter.
        ObjectAnimator translateXAnimator =
                ObjectAnimator.ofFloat(target, "translateX", null, translatePathA); //Path

        translateXAnimator.setDuration(2000);
        translateXAnimator.setInterpolator(CurveInterpolators.EaseOutSlowCurve.interpolator);
        // INFINITE with the default RESTART mode jumps back to the start every 2000 ms rather than
        // reversing.
        translateXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Here the y coordinate feeds scaleX and x only orders the points. scalePathA climbs from
        // 0.1 to about 0.827 and back over two equal-length segments, so scaleX peaks when the
        // interpolated fraction reaches 0.5.
        ObjectAnimator scaleXAnimator =
                ObjectAnimator.ofFloat(target, null, "scaleX", scalePathA); //Path

        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setInterpolator(CurveInterpolators.HoldRiseCurve.interpolator);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        // With equal durations, the two children started together stay in step cycle after cycle.
        animatorSet.playTogether(translateXAnimator, scaleXAnimator);
        return animatorSet;
    }

    /**
     * Animates "translateX" and "scaleX" along a second pair of paths, both looping every 2000 ms.
     */
    @NonNull
    public static Animator createSlideOutAnimator(@NonNull Object target) {
        // translatePathB is also flat, passing -62.05311 and 106.19021 on its way from -197.6 to
        // 422.6.
        ObjectAnimator translateXAnimator =
                ObjectAnimator.ofFloat(target, "translateX", null, translatePathB); //Path
        translateXAnimator.setDuration(2000);
        translateXAnimator.setInterpolator(CurveInterpolators.EaseInOutCurve.interpolator);
        translateXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // scalePathB rises from 0.1 to about 0.571, then to about 0.910, and falls back to 0.1.
        // The falling segment is the longest, so the peak sits near 63% of the path (2.161 of
        // 3.448 length units).
        ObjectAnimator scaleXAnimator =
                ObjectAnimator.ofFloat(target, null, "scaleX", scalePathB); //Path
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setInterpolator(CurveInterpolators.OvershootCurve.interpolator);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateXAnimator, scaleXAnimator);
        return animatorSet;
    }

    /**
     * Animates trim path start, end and offset together, looping every 1333 ms.
     */
    @NonNull
    public static Animator createTrimPathAnimator(@NonNull Object target) {

        // trimPathStart and trimPathEnd share the 0 to 0.75 range and the 1333 ms cycle and differ
        // only in their interpolator, which alone sets the gap between them at any moment.
        ObjectAnimator startAnimator =
                ObjectAnimator.ofFloat(target, "trimPathStart", 0, 0.75f);
        startAnimator.setDuration(1333);
        startAnimator.setInterpolator(CurveInterpolators.StepRampCurve.interpolator);
        startAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator endAnimator =
                ObjectAnimator.ofFloat(target, "trimPathEnd", 0, 0.75f);
        endAnimator.setDuration(1333);
        endAnimator.setInterpolator(CurveInterpolators.SnapEndCurve.interpolator);
        endAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator offsetAnimator =
                ObjectAnimator.ofFloat(target, "trimPathOffset", 0, 0.25f);
        offsetAnimator.setDuration(1333);
        offsetAnimator.setInterpolator(CurveInterpolators.LinearCurve.interpolator);
        offsetAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(startAnimator, endAnimator, offsetAnimator);
        return animatorSet;
    }

    /**
     * Rotates from 0 to 720 degrees, looping every 6665 ms.
     */
    @NonNull
    public static Animator createRotationAnimator(@NonNull Object target) {

        ObjectAnimator rotateAnimator =
                ObjectAnimator.ofFloat(target, "rotation", 0, 720);
        // 6665 ms is five 1333 ms trim cycles, which gives a linear 108 degrees per second. Ending
        // at 720, a whole number of turns, makes each restart match the start angle.
        rotateAnimator.setDuration(6665);
        rotateAnimator.setInterpolator(CurveInterpolators.LinearCurve.interpolator);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        return rotateAnimator;
    }

    private static final Path translatePathA = new Path();
    static {
        translatePathA.moveTo(-522.6f, 0);
        // rCubicTo coordinates are relative to the current point, so this curve ends at -522.6 +
        // 301.2173 = -221.3827.
        translatePathA.rCubicTo(
                48.89972f, 0,
                166.02657f, 0,
                301.2173f, 0);
        translatePathA.rCubicTo(
                197.58128f, 0,
                420.9827f, 0,
                420.9827f, 0);
    }

    private static final Path scalePathA = new Path();
    static {
        scalePathA.moveTo(0, 0.10000000000000001f);
        scalePathA.lineTo(1, 0.82684921911983114f);
        scalePathA.lineTo(2, 0.10000000000000001f);
    }

    private static final Path translatePathB = new Path();
    static {
        translatePathB.moveTo(-197.6f, 0);
        translatePathB.rCubicTo(
                14.28182f, 0,
                85.07782f, 0,
                135.54689f, 0);
        translatePathB.rCubicTo(
                54.26191f, 0,
                90.42461f, 0,
                168.24332f, 0);
        translatePathB.rCubicTo(
                144.72154f, 0,
                316.40982f, 0,
                316.40982f, 0);
    }

    private static final Path scalePathB = new Path();
    static {
        scalePathB.moveTo(0, 0.10000000000000001f);
        scalePathB.lineTo(1, 0.57137950323658195f);
        scalePathB.lineTo(2, 0.90995026603047538f);
        scalePathB.lineTo(3, 0.10000000000000001f);
    }
}
