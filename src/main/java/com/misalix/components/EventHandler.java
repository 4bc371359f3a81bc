/*
 * Handler in an actor's event chain. Returning true from invoke stops later handlers, and lower
 * priority values run first.
 */
package com.misalix.components;

public interface EventHandler {

	boolean invoke(short group, int code, Object data);

	int priority();
}
