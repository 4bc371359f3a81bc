package com.esotericsoftware.spine;

/** An event declared in the skeleton JSON. */
public class EventData {
	/**
	 * Animations find their event keys by this name while being read.
	 */
	final String name;

	EventData (String name) {
		this.name = name;
	}

	public String getName () {
		return name;
	}

	public String toString () {
		return name;
	}
}
