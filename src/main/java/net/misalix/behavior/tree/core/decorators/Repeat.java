package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Runs its child count times (-1: for ever), one run after the other; each success of the child
 * before the last answers Running, and the child starts again on the next tick.
 */
public class Repeat implements BehaviorComponent, Cancelable {
    final BehaviorComponent child;
    final int count;
    int n;

    public Repeat(BehaviorComponent child, int count) {
        this.child = child;
        this.count = count;
    }

    @Override
    public ReturnCode behave(float delta) {
        ReturnCode code = child.behave(delta);
        if (code == ReturnCode.Running) {
            return code;
        }
        if (code == ReturnCode.Failure) {
            // One failure ends the whole repeat and restarts the count.
            n = 0;
            return code;
        }
        n++;
        // A count of 0 or below never passes this test, so -1 and 0 both repeat for ever. Count 3
        // gives Running, Running, Success.
        if (count > 0 && n >= count) {
            n = 0;
            return ReturnCode.Success;
        }
        return ReturnCode.Running;
    }

    @Override
    public void cancel() {
        n = 0;
        if (child instanceof Cancelable) {
            ((Cancelable) child).cancel();
        }
    }
}
