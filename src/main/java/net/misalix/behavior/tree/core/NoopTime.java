package net.misalix.behavior.tree.core;

/**
 * Waits the given seconds, then succeeds once and starts a new wait on its next tick. A time of 0
 * succeeds on the first tick.
 */
public class NoopTime implements BehaviorComponent, Cancelable {
    float time;
    float elapsed;

    public NoopTime(float seconds) {
        time = seconds;
    }

    @Override
    public ReturnCode behave(float delta) {
        elapsed += delta;
        // With time 1 and delta 0.4 the ticks give Running, Running, then Success at 1.2.
        if (elapsed < time) {
            return ReturnCode.Running;
        }
        // The overshoot is dropped; the next wait starts from 0, not from 0.2.
        cancel();
        return ReturnCode.Success;
    }

    @Override
    public void cancel() {
        elapsed = 0;
    }
}
