package net.misalix.behavior.tree.core;

/**
 * Result of one tick: Running means "tick me again next frame"; Success and Failure end the node.
 */
public enum ReturnCode {
    /**
     * Composites test only for Running and Failure; any other value is handled as Success.
     */
    Success, Running, Failure
}
