package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Ticks every child on every tick, also those that succeeded before. Fails if any child fails,
 * succeeds if all succeed in the same tick, and is Running otherwise.
 */
public class ParallelSequence implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;

    public ParallelSequence(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        // An empty child list succeeds.
        ReturnCode result = ReturnCode.Success;
        // There is no short-circuit: every child is ticked even after one fails, so each one keeps
        // its side effects.
        for (BehaviorComponent child : children) {
            ReturnCode code = child.behave(delta);
            if (code == ReturnCode.Failure) {
                result = ReturnCode.Failure;
            } else if (code == ReturnCode.Running && result == ReturnCode.Success) {
                result = ReturnCode.Running;
            }
        }
        return result;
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
