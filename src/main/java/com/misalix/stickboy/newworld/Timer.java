/*
 * Counts elapsed seconds toward a fixed total while not paused, and reports elapsed and remaining
 * time clamped to that total.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.MathUtils;

public class Timer {

    float total_seconds;

    float elapsed_seconds;

    boolean paused;

    public Timer(float total_seconds) {
        this.total_seconds = total_seconds;
        // -1 marks a timer not yet started. It also starts paused, so setPaused(false) is needed
        // before update advances it.
        this.elapsed_seconds = -1.f;
        paused = true;
    }

    public float getDuration() {
        return total_seconds;
    }

    public float getElapsed() {
        // Elapsed time keeps growing past the total, so reads are clamped; before start this gives
        // 0.
        return MathUtils.clamp(elapsed_seconds, 0, total_seconds);
    }

    /** 剩余时间百分比，1.0~0.0 */
    public float getLeftPercent() {
        // 结束时0。运行时由大到小
        return elapsed_seconds < 0.f ? 1.0f : 1.0f - MathUtils.clamp(elapsed_seconds
                / total_seconds, 0, 1);
    }

    public boolean isPaused() {
        return paused;
    }

    public void reset() {
        // Leaves paused unchanged.
        elapsed_seconds = -1.0f;
    }

    public Timer setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public void timeout() {

    }

    public void update(float delta) {
        if (paused)
            return;
        // The first unpaused update only moves from -1 to 0, dropping that frame's delta.
        if (elapsed_seconds < 0) {
            elapsed_seconds = 0f;
        } else {
            float tt = elapsed_seconds + delta;
            // timeout is called on the frame the elapsed time crosses total_seconds; it can be
            // called again only after reset.
            if (elapsed_seconds < total_seconds
                    && tt >= total_seconds)
                timeout();
            elapsed_seconds = tt;
        }

    }

}
