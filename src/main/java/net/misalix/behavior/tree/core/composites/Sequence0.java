package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * A sequence that runs once: it steps through its children like SequenceRepeat, but once it has
 * succeeded or failed it keeps answering that result, ticking no child, until cancel().
 */
public class Sequence0 implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;
    int index;
    ReturnCode result;

    public Sequence0(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        // Latched result: children are not ticked again, and only cancel() clears it.
        if (result != null) {
            return result;
        }
        // A succeeding child hands over in the same tick, so several children may run in one call.
        while (index < children.length) {
            ReturnCode code = children[index].behave(delta);
            if (code == ReturnCode.Running) {
                return code;
            }
            if (code == ReturnCode.Failure) {
                result = code;
                return code;
            }
            index++;
        }
        // An empty child list latches Success on the first tick.
        result = ReturnCode.Success;
        return result;
    }

    @Override
    public void cancel() {
        index = 0;
        result = null;
        for (BehaviorComponent child : children) {
            if (child instanceof Cancelable) {
                ((Cancelable) child).cancel();
            }
        }
    }
}
