package net.misalix.behavior.tree.core;

/**
 * A node of a behaviour tree, ticked once per frame by its parent or by the root's owner.
 */
public interface BehaviorComponent {
    /**
     * @param delta frame time in seconds, already scaled by the actor's time scale.
     * @return never null.
     */
    ReturnCode behave(float delta);
}
