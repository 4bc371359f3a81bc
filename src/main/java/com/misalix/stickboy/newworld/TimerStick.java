/*
 * Timer that, after each update, passes the seconds left and the star thresholds set by setStars
 * to Helper.updateStars, keeping the returned value in cache_star for the next call.
 */
package com.misalix.stickboy.newworld;

import com.misalix.stickboy.Helper;

public class TimerStick extends Timer {

    private int cache_star;
    private float[] stars;

    public TimerStick(float total_seconds) {
        super(total_seconds);

    }

    public float[] getStars() {
        return stars;
    }

    public TimerStick setStars(int[] stars) {
        int N;
        this.stars = new float[N = stars.length];
        for (int i = 0; i < N; ++i) {
            this.stars[i] = stars[i];
        }
        // Starts at the number of thresholds.
        this.cache_star = N;
        return this;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // For example, duration 90 and left percent 0.5 give 45 s; before start the percent is 1,
        // so the full duration is passed.
        float left_seconds = this.getLeftPercent() * this.getDuration();
        cache_star = Helper.updateStars(stars, left_seconds, cache_star);
    }

}
