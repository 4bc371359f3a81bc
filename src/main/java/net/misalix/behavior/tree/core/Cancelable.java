package net.misalix.behavior.tree.core;

/**
 * A node whose next behave() starts over after cancel(). Composites and decorators pass the
 * cancel on to their Cancelable children.
 */
public interface Cancelable {
    /**
     * NoopTime also calls this itself on success, to start its next wait.
     */
    void cancel();
}
