package com.misalix.trigger;

/**
 * Holds the speed schedule steps of the old level tables: each level lists MathFuncs that run
 * one after the other.
 */
public class Starter2 {
    public static abstract class MathFunc {
    }

    /**
     * A constant speed for duration seconds; speed 0 is a pause.
     */
    public static class ConstSpeed extends MathFunc {
        float speed;
        float duration;

        public ConstSpeed(float speed, float duration) {
            this.speed = speed;
            this.duration = duration;
        }
    }

    /**
     * scale*base^(rate*(timeShift+t))+energyShift for duration seconds (-1: no end), as
     * Interpolation.PowSpeed computes it.
     */
    public static class PowerSpeed extends MathFunc {
        /**
         * A duration of -1 never ends, so any step after it is never reached.
         */
        float duration;
        Interpolation.PowSpeed speed;

        public PowerSpeed(float duration, float scale, float base, float rate, float timeShift, float energyShift) {
            this.duration = duration;
            // For example, with scale 2, base 2, rate 1, timeShift 0 and energyShift 1, t = 3
            // gives 2*2^3+1 = 17.
            this.speed = new Interpolation.PowSpeed(scale, base, rate, timeShift, energyShift);
        }
    }
}
