package net.misalix.behavior.tree.core.decorators;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * A Timer whose time is drawn uniformly in [min, max] at construction and at every restart.
 */
public class RandomTimer extends Timer {
    float min;
    float max;

    public RandomTimer(BehaviorComponent child, float min, float max) {
        super(child, 0);
        this.min = min;
        this.max = max;
        // Drawn here as well as in cancel(), since the super call leaves time at 0.
        time = MathUtils.random(min, max);
    }

    @Override
    public void cancel() {
        super.cancel();
        time = MathUtils.random(min, max);
    }
}
