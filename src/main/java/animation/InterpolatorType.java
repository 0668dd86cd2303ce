/*
 * Defines easing curves as shared singletons picked by integer id: forId maps 0 to the
 * AccelerateDecelerate instance held in easeIn and 1 to the Linear instance held in easeOut, and
 * throws for any other id. Each curve supplies applyIn and applyOut, and getScale returns 1 unless
 * a subclass overrides it.
 */
package animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class InterpolatorType {
    public static final InterpolatorType easeIn = new AccelerateDecelerate();
    public static final InterpolatorType easeOut = new Linear();

    public static InterpolatorType forId(int id) {
        switch (id) {
            case 0:
                return easeIn;
            case 1:
                return easeOut;
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }
    }

    public float getScale(float input) {
        return 1.0f;
    }

    public abstract float applyOut(float f);

    public abstract float applyIn(float f);

    public static class Linear extends InterpolatorType {
        @Override
        public float applyIn(float input) {
            return input;
        }

        @Override
        public float applyOut(float input) {
            return input;
        }
    }

    public static class AccelerateDecelerate extends InterpolatorType {
        private final Interpolator accelerator;
        private final Interpolator decelerator;

        public AccelerateDecelerate() {
            this(3.0f);
        }

        /**
         * One factor drives both halves; by the Android interpolators, applyIn gives input to the
         * power 2×factor and applyOut gives 1 minus (1 − input) to the power 2×factor.
         */
        public AccelerateDecelerate(float factor) {
            this.accelerator = new AccelerateInterpolator(factor);
            this.decelerator = new DecelerateInterpolator(factor);
        }

        @Override
        public float applyIn(float input) {
            return this.accelerator.getInterpolation(input);
        }

        @Override
        public float applyOut(float input) {
            return this.decelerator.getInterpolation(input);
        }

        @Override
        public float getScale(float input) {
            // With the default factor 3 at input 0.5: applyIn = 0.015625 and applyOut = 0.984375,
            // so the divisor is 1.96875 and the scale is about 0.508; at inputs 0 and 1 the
            // divisor is 1 and the scale is 1.
            return 1.0f / ((1.0f - applyIn(input)) + applyOut(input));
        }
    }
}
