package net.misalix.behavior.tree.core;

/**
 * Base for leaves that may hold state: cancel() does nothing unless a subclass overrides it.
 */
public abstract class BehaviorComponentAdapter implements BehaviorComponent, Cancelable {
    /**
     * Leaves that keep progress must override this so that their next behave starts over.
     */
    @Override
    public void cancel() {
    }
}
