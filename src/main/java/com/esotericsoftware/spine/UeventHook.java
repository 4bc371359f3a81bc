package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.SnapshotArray;

/** The {@link MyUevent} hooks of one {@link AnimationState}. Registrations last until their invoke returns true or the
 * registry is cleared; they outlive track changes. */
public class UeventHook {
	/**
	 * A snapshot lets hooks remove themselves, or clear the registry, while fire iterates.
	 */
	private final SnapshotArray<MyUevent> uevents = new SnapshotArray(MyUevent.class);

	public void register (MyUevent uevent) {
		uevents.add(uevent);
	}

	/** Drops every registration. */
	public void clear () {
		uevents.clear();
	}

	/** Invokes the hooks on this animation whose time was passed from lastTime to time. */
	void fire (int trackIndex, Animation animation, float lastTime, float time, boolean loop) {
		if (uevents.size == 0) return;
		MyUevent[] snapshot = uevents.begin();
		for (int i = 0, n = uevents.size; i < n; i++) {
			MyUevent uevent = snapshot[i];
			if (!animation.name.equals(uevent.animationName)) continue;
			if (!uevents.contains(uevent, true)) continue; // Cleared by an earlier hook.
			// uevent.time is a fraction of the animation: 0.5 on a 2 second animation marks 1
			// second.
			if (!passed(lastTime, time, uevent.time * animation.duration, animation.duration, loop)) continue;
			if (uevent.invoke(trackIndex, uevent.userData)) uevents.removeValue(uevent, true);
		}
		uevents.end();
	}

	static boolean passed (float lastTime, float time, float mark, float duration, boolean loop) {
		// Zero duration skips the modulo, which would give NaN.
		if (loop && duration != 0) {
			if (lastTime > 0) lastTime %= duration; // Not before the start (-1 until the entry's first apply).
			time %= duration;
			// Example: duration 2, lastTime 1.8 and time 2.2 become 1.8 and 0.2; a mark of 1.9 or
			// 0.1 counts as passed.
			if (lastTime > time) return mark > lastTime || mark <= time; // Wrapped into the next loop.
		}
		// The range excludes lastTime and includes time, so a mark fires once even when a step
		// ends exactly on it.
		return mark > lastTime && mark <= time;
	}
}
