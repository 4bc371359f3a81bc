/*
 * Keeps a previous and a target value: init shifts the target to lastValue and draws a new one
 * uniformly from [-max, max]. update only accumulates time and always returns 0.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;

//random and focus interpolation
public class SmoothRandom {
    float lastValue, targetValue, interval, elapse;
    float MaxRandom;

    SmoothRandom(float max) {
        this.lastValue = 0;
        this.targetValue = 0;
        MaxRandom = max;
    }

    void init() {
        lastValue = targetValue;
        targetValue = MathUtils.random(-MaxRandom, MaxRandom);
    }

    public float update(float dt) {
        elapse += dt;
        return 0;
    }
}
