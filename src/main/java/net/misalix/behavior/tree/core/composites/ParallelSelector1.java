/*
 * Ticks child 0 and then every other child in array order on each tick, returning child 0's answer
 * unchanged whatever the others return; cancel resets every Cancelable child.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Ticks every child on every tick; child 0 alone decides the result, the others run for their
 * side effects.
 */
public class ParallelSelector1 implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;

    public ParallelSelector1(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        // Child 0 is read first, so an empty children array throws ArrayIndexOutOfBoundsException
        // here.
        ReturnCode code = children[0].behave(delta);
        for (int i = 1; i < children.length; i++) {
            children[i].behave(delta);
        }
        return code;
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
