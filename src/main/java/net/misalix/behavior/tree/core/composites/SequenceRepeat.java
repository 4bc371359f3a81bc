package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Stateful sequence: a Running child is ticked again next frame, a succeeding child hands over to
 * the next one in the same tick, and a failing child fails the sequence. After a failure or after
 * the last child succeeds, the next tick starts again from child 0. One child instance may stand
 * at several places.
 */
public class SequenceRepeat implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;
    int index;

    public SequenceRepeat(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        // index lasts between ticks: a Running child is resumed next frame, not restarted from
        // child 0.
        while (index < children.length) {
            ReturnCode code = children[index].behave(delta);
            if (code == ReturnCode.Running) {
                return code;
            }
            if (code == ReturnCode.Failure) {
                // Reset so the next tick starts over; the failing child is not cancelled here.
                index = 0;
                return code;
            }
            index++;
        }
        // With no children, every tick succeeds at once.
        index = 0;
        return ReturnCode.Success;
    }

    @Override
    public void cancel() {
        index = 0;
        for (BehaviorComponent child : children) {
            if (child instanceof Cancelable) {
                ((Cancelable) child).cancel();
            }
        }
    }
}
