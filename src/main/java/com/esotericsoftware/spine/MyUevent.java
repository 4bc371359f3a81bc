package com.esotericsoftware.spine;

/** A hook on an animation, registered with {@link AnimationState#getHook()}: it is invoked when the animation, being the
 * current entry of a track, passes time (a fraction of its duration, 0..1) — once, or once a loop while it loops. */
public abstract class MyUevent {
	String animationName;
	/**
	 * A fraction of the animation's duration, 0..1, not seconds.
	 */
	float time;
	Object userData;

	public MyUevent () {
	}

	public MyUevent (String animationName, float time, Object userData) {
		reset(animationName, time, userData);
	}

	/** @return true to unregister this hook, false to keep it for later passes. */
	public abstract boolean invoke (int trackIndex, Object userData);

	public Object getUserData () {
		return userData;
	}

	/**
	 * Lets one instance be reused for another animation, time or user data.
	 */
	public void reset (String animationName, float time, Object userData) {
		this.animationName = animationName;
		this.time = time;
		this.userData = userData;
	}
}
