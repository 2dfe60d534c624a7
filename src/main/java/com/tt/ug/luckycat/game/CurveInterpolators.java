/*
 * Holds ready-made animation timing curves. Each nested class has a static initializer that builds
 * a Path from (0,0) to (1,1) and wraps it in a PathInterpolator, which maps elapsed fraction on x
 * to progress on y. Because each curve lives in its own class, its Path and interpolator are built
 * only when that class is first used. PathInterpolator rejects paths that do not start at (0,0),
 * do not end at (1,1) or double back along x, so any edit to the control points must keep those
 * rules.
 */
package com.tt.ug.luckycat.game;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

class CurveInterpolators {
    public static class EaseOutSlowCurve {
        private static final Path path;

        public static final Interpolator interpolator;

        static {
            path = new Path();
            path.moveTo(0F, 0F);
            // Progress stays at 0 for the first 20% of the time, then eases up to 1.
            path.lineTo(0.2000f, 0F);
            path.cubicTo(0.39583334F, 0F, 0.47484508F, 0.20679761F, 0.59166664F, 0.41708294F);
            path.cubicTo(0.715161F, 0.6393796F, 0.81625F, 0.9745569F, 1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class HoldRiseCurve {
        private static final Path path;

        public static final Interpolator interpolator;

        static {
            path = new Path();
            path.moveTo(0F, 0F);
            // Holds at 0 until about 37% of the time, rises to 0.5 at 0.68325, then climbs to 1.
            path.lineTo(0.3665F, 0F);
            path.cubicTo(0.4725262F, 0.06240991F, 0.6154161F, 0.5F, 0.68325F, 0.5F);
            path.cubicTo(0.7547506F, 0.5F, 0.7572583F, 0.8145101F, 1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class EaseInOutCurve {
        private static final Path path;
        public static final Interpolator interpolator;

        static {
            path = new Path();
            path.moveTo(0F, 0F);
            // Passes through about (0.25, 0.219) and (0.483, 0.490), staying near the diagonal
            // through the middle.
            path.cubicTo(0.0375F, 0F, 0.12876461F, 0.0895381F, 0.25F, 0.21855351F);
            path.cubicTo(0.32241032F, 0.2956106F, 0.43666667F, 0.41759142F, 0.48333332F, 0.48982617F);
            path.cubicTo(0.69F, 0.80972296F, 0.79333335F, 0.95001614F, 1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class OvershootCurve {
        private static final Path path;

        public static final Interpolator interpolator;

        static {
            path = new Path();
            path.moveTo(0F, 0F);
            // Reaches about 0.349 at one third and about 0.683 at two thirds before finishing at
            // 1; no control point goes above 1.
            path.cubicTo(0.06834272F, 0.019925667F, 0.19220331F, 0.15855429F, 0.33333334F, 0.3492616F);
            path.cubicTo(0.38410434F, 0.41477913F, 0.5494579F, 0.6813603F, 0.6666667F, 0.68279964F);
            path.cubicTo(0.75258625F, 0.6817962F, 0.73725396F, 0.8788962F, 1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class StepRampCurve {

        private static final Path path;

        public static final Interpolator interpolator;

        static {
            path = new Path();
            // A new Path starts at (0,0), so this line holds progress at 0 for the first half of
            // the time.
            path.lineTo(0.5F, 0F);
            path.cubicTo(0.7F, 0F, 0.6F, 1F, 1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class SnapEndCurve {
        private static final Path path;

        public static final Interpolator interpolator;

        static {
            path = new Path();
            // Reaches full progress by the halfway point; the following line then keeps it at 1.
            path.cubicTo(0.2F, 0F, 0.1F, 1F, 0.5F, 1F);
            path.lineTo(1F, 1F);
            interpolator = new PathInterpolator(path);
        }
    }

    public static class LinearCurve {
        public static final Interpolator interpolator;

        static {
            // Output equals input, with no easing.
            interpolator = new LinearInterpolator();
        }
    }

    private CurveInterpolators() {
        // No instances.
    }
}
