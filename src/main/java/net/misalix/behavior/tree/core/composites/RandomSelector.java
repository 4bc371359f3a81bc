package net.misalix.behavior.tree.core.composites;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Picks one child at random and ticks it until it succeeds or fails; that result is returned and
 * the next tick picks again.
 */
public class RandomSelector implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;
    BehaviorComponent current;

    public RandomSelector(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public ReturnCode behave(float delta) {
        if (current == null) {
            // MathUtils.random(n) includes n, so length - 1 reaches every index; an empty child
            // list throws.
            current = children[MathUtils.random(children.length - 1)];
        }
        ReturnCode code = current.behave(delta);
        // Only Running keeps the pick; any end clears it, so the next tick draws again.
        if (code != ReturnCode.Running) {
            current = null;
        }
        return code;
    }

    @Override
    public void cancel() {
        current = null;
        for (BehaviorComponent child : children) {
            if (child instanceof Cancelable) {
                ((Cancelable) child).cancel();
            }
        }
    }
}
