package com.misalix.trigger;

/**
 * Base class for advanced interpolation.
 */
public abstract class Interpolation {
    /**
     * @param evt elapsed time.
     */
    public abstract float call(float evt);
    
    /**
     * Returns the same speed for every elapsed time.
     */
    public static class ConstSpeed extends Interpolation {
        
        public ConstSpeed(float v) {
            speed = v;
        }

        @Override
        public float call(float evt) {
            return speed;
        }
        
        float speed;
    }
    
    /**
     * Its value grows or decays exponentially with elapsed time, shifted in both time and value.
     */
    public static class PowSpeed extends Interpolation {
        
        public PowSpeed(float scale, float base, float rate, float timeShift, float energyShift) {
            this.scale = scale;
            this.base = base;
            this.rate = rate;
            this.shift = timeShift;
            this.offset = energyShift;
        }

        @Override
        public float call(float evt) {
            // Computes scale * base^(rate*(shift+evt)) + offset. For example, scale 1, base 2,
            // rate 1, shift 0, offset 0 and evt 3 give 8.
            return scale * (float) Math.pow(base, rate * (shift + evt)) + offset;
        }

        float scale; 
        float base; 
        float rate;
        float shift;
        float offset;
    }
}
