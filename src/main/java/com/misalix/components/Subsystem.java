/*
 * Component kinds: BEHAVIOR and PART allow many per actor, and every other kind holds one slot in
 * an actor's map.
 */
package com.misalix.components;

public enum Subsystem {
	RENDER, HIT, DYNAMIC, BEHAVIOR, PART
}
