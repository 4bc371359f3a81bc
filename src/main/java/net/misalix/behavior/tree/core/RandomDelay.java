package net.misalix.behavior.tree.core;

import com.badlogic.gdx.math.MathUtils;

/**
 * Like NoopTime, with the wait drawn uniformly in [min, max] at construction, after every
 * completion and on cancel. One instance may be reused at several places of a sequence.
 */
public class RandomDelay extends NoopTime {
    float min;
    float max;

    public RandomDelay(float min, float max) {
        super(0);
        this.min = min;
        this.max = max;
        // Draws the first wait through cancel(), so min and max must be set before this call.
        cancel();
    }

    @Override
    public void cancel() {
        super.cancel();
        time = MathUtils.random(min, max);
    }
}
