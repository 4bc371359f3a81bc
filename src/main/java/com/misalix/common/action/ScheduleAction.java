/*
 * Calls a ScheduleUnit on a timer. After an initial delay, once per interval it passes the running
 * call count to su.schedule, and it finishes when that call returns true or, if repeat is
 * positive, after repeat calls. tmp is the interval timer and starts at interval, so the first
 * call comes on the first frame that passes the delay check.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

public class ScheduleAction extends Action {
    // 首次调度延迟，已用时间，调度间隔，间隔计时；已调度次数，最大调度次数（<=0不限）
    float  delay, elapsed, interval = 0, tmp = 0;
    /**
     * count is passed as a 0-based call index, and a repeat of zero or less means unlimited calls.
     */
    int count = 0, repeat = -1;
    ScheduleUnit su;

    /**
     * With delay and interval both 0, su is called every frame.
     */
    public ScheduleAction(ScheduleUnit su) {
        delay = 0;
        elapsed = 0;
        tmp = interval;
        this.su = su;
    }

    public ScheduleAction(ScheduleUnit su, float initialDelay, float interval) {
        this.su = su;
        this.delay = Math.max(0, initialDelay);
        this.interval = interval;
        this.elapsed = 0;
        this.tmp = interval;
    }
    public ScheduleAction(ScheduleUnit unit, float initialDelay, float interval, int repeat) {
        this(unit, initialDelay, interval);
        this.repeat = repeat;
    }

    @Override
    public boolean act(float delta) {
        boolean result = false;
        elapsed += delta;
        // delta is on both sides, so the check passes once the time before this frame reaches
        // delay. With delay 1 and frames of 0.5, elapsed 0.5 and 1.0 fail and 1.5 passes.
        if ( elapsed < delay + delta) return result;
        tmp += delta;
        if (tmp < interval) return result;
        // The leftover is kept rather than zeroed. With interval 1 and delta 0.7, calls come at
        // tmp 1.7, 1.4 and 1.1, then skip at 0.8. There is at most one call per frame.
        tmp -= interval;

        boolean unscheduled = false;
        if (su != null) unscheduled = su.schedule(count);
        ++count;
        result = unscheduled || (repeat > 0 && count >= repeat);

        return result;
    }

}
