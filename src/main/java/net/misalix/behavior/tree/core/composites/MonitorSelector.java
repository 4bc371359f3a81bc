package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Priority selector re-evaluated from child 0 on every tick: the first child that does not fail
 * gives the result and the later ones are not ticked. Fails when every child fails.
 */
public class MonitorSelector implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;

    public MonitorSelector(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        // A lower child left Running is not ticked once a higher child stops failing, and is not
        // cancelled here either.
        for (BehaviorComponent child : children) {
            ReturnCode code = child.behave(delta);
            if (code != ReturnCode.Failure) {
                return code;
            }
        }
        // This is also the answer for an empty child list.
        return ReturnCode.Failure;
    }

    @Override
    public void cancel() {
        for (BehaviorComponent child : children) {
            if (child instanceof Cancelable) {
                ((Cancelable) child).cancel();
            }
        }
    }
}
