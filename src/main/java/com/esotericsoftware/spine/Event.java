package com.esotericsoftware.spine;

/** An event keyed in an animation, handed to {@link AnimationState.AnimationStateListener#event(int, Event)}. */
public class Event {
	/**
	 * The reader makes one Event per key, handed out each time playback passes that key.
	 */
	final EventData data;

	Event (EventData data) {
		this.data = data;
	}

	public EventData getData () {
		return data;
	}

	public String toString () {
		return data.name;
	}
}
