/*
 * Waits a random time chosen between t0 and t1, then finishes. The first act call only rolls the
 * duration and sets elapsed to 0, so that frame's delta is not counted. Later calls add delta
 * until the duration is reached. An elapsed of -1 means no duration has been rolled yet, and reset
 * and restart both restore it so the next run rolls again.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * 在t0-t1之间找一个随机数，然后延迟。
 */
public class RandomTimeAction extends Action {
    float t0, t1, elapsed = -1, duration;

    public RandomTimeAction(float t0, float t1) {
        this.t0 = t0;
        this.t1 = t1;
    }

    @Override
    public boolean act(float delta) {
        boolean result = false;
        if (elapsed < 0) {
            // 第一次计算
            elapsed = 0;
            // An empty or inverted range uses t0 as a fixed delay; (2, 1) waits 2.
            if (t0 >= t1) duration = t0;
            else {
                duration = MathUtils.random(t0, t1);
            }
        } else {
            elapsed += delta;
            if (elapsed >= duration) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Holds the last rolled value, and 0 before the first act.
     */
    public float getDuration() {
        return duration;
    }

    @Override
    public void reset () {
        super.reset();
        elapsed = -1;
    }

    @Override
    public void restart() {
        super.restart();
        elapsed = -1;
    }
}
