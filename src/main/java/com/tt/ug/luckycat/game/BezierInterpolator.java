/*
 * Maps animation time to progress along a cubic Bézier curve that runs from (0,0) to (1,1), shaped
 * by two control points whose X must stay within 0..1. getInterpolation samples the curve's X at
 * 4096 steps to find the parameter for the input time, then returns the curve's Y at that
 * parameter; bezier does the cubic evaluation for both axes.
 */
package com.tt.ug.luckycat.game;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 贝塞尔函数
 */
public class BezierInterpolator implements Interpolator {
    /**
     * 采样时的步数
     */
    private static final int STEPS = 4096;

    /**
     * 之前计算到的下标
     */
    private int cursor = 0;

    /**
     * 控制点1坐标(这里控制点X不能大于1)
     */
    protected final PointF controlPoint1 = new PointF();

    /**
     * 控制点2坐标(这里控制点X不能大于1)
     */
    protected final PointF controlPoint2 = new PointF();


    @Override
    public float getInterpolation(final float v) {
        // The scan moves t forward from the cursor to the first sample whose X reaches v; if none
        // does, t stays at the last sample, 4095/4096.
        float t = v;
        for (int i = cursor; i < STEPS; ++i) {
            t = 1f * i / STEPS;
            double value = bezier(t, 0.0, this.controlPoint1.x, controlPoint2.x, 1.0);
            if (value >= v) {
                cursor = i;
                break;
            }
        }

        double value = bezier(t, 0.0, this.controlPoint1.y, controlPoint2.y, 1.0);
        // Near the end the result is snapped to exactly 1 and the cursor goes back to 0, so the
        // next run searches from the start again.
        if (value > 0.999) {
            value = 1.0;
            cursor = 0;
        }

        return (float)value;
    }

    /**
     * 贝塞尔取值
     * @param t 参数值，从0到1变化
     * @param p0 起始点
     * @param p1 控制点1
     * @param p2 控制点2
     * @param p3 终止点
     * @return B(t)
     */
    public static double bezier(double t, double p0, double p1, double p2, double p3) {
        // Cubic Bernstein form; for example t = 0.5 with p0..p3 = 0, 0.25, 0.75, 1 gives 0 +
        // 0.09375 + 0.28125 + 0.125 = 0.5.
        double oneMinusT = 1.0 - t;
        double square = t * t;
        double oneMinusTSquare = oneMinusT * oneMinusT;
        double ret = oneMinusTSquare * oneMinusT * p0 +
                3.0 * oneMinusTSquare * t * p1 +
                3.0 * oneMinusT * square * p2 +
                square * t * p3;
        return ret;
    }

}
