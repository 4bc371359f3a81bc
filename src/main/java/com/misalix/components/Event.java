/*
 * Constants for ComponentActor.event: short group ids and int event codes. The private constructor
 * blocks instantiation.
 */
package com.misalix.components;

public class Event {
	public static final short SYSTEM = 1;
	public static final short COMPONENT = 2;
	public static final short PRIVATE = 3;

	public static final int ADD_COMPONENT = 1;
	public static final int DEL_COMPONENT = 2;

	private Event() {
		
	}
}
