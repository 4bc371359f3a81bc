package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Time box: ticks its child and answers Running until the given seconds have passed, then
 * cancels the child and succeeds, so the next tick starts the child and the time over. A child
 * that ends sooner ends the timer with its own result.
 */
public class Timer implements BehaviorComponent, Cancelable {
    final BehaviorComponent child;
    float time;
    float elapsed;

    public Timer(BehaviorComponent child, float seconds) {
        this.child = child;
        this.time = seconds;
    }

    @Override
    public ReturnCode behave(float delta) {
        // elapsed is checked before the child is ticked, so on the expiring tick the child gets no
        // delta.
        elapsed += delta;
        // With time 0, the first tick succeeds without ticking the child.
        if (elapsed >= time) {
            cancel();
            return ReturnCode.Success;
        }
        ReturnCode code = child.behave(delta);
        if (code != ReturnCode.Running) {
            // Cancelling on an early end resets elapsed, so the next run gets the full time.
            cancel();
            return code;
        }
        return ReturnCode.Running;
    }

    @Override
    public void cancel() {
        elapsed = 0;
        if (child instanceof Cancelable) {
            ((Cancelable) child).cancel();
        }
    }
}
