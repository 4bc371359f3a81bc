package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

/** Plays animations on tracks, mixes between them and tells listeners and hooks what happens.
 * <p>
 * A track's current entry gets {@code start} once it is current and {@code end} while it is still current, just before it
 * is replaced or cleared. {@code complete} fires when a non-looping entry reaches its end and each time a looping one
 * wraps; a non-looping entry with nothing queued leaves its track on the next {@link #update(float)} after it ended.
 * Listeners and hooks may change tracks, listeners and hooks from inside their calls. */
public class AnimationState {
	final AnimationStateData data;
	final Array<TrackEntry> tracks = new Array();
	/**
	 * A snapshot array so listeners can be added or removed while notify walks them.
	 */
	final SnapshotArray<AnimationStateListener> listeners = new SnapshotArray(AnimationStateListener.class);
	final UeventHook hook = new UeventHook();
	private final Array<Event> events = new Array();
	float timeScale = 1;

	public AnimationState (AnimationStateData data) {
		this.data = data;
	}

	/** Advances the tracks' time by delta times the time scale; starts queued entries that are due and clears ended
	 * non-looping ones. */
	public void update (float delta) {
		delta *= timeScale;
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry current = tracks.get(i);
			if (current == null) continue;
			// Only time moves here; lastTime follows in apply, so several updates between applies
			// add up into one step.
			current.time += delta;
			if (current.previous != null) {
				// The entry being mixed out keeps playing so its pose is not frozen during the
				// fade.
				current.previous.time += delta;
				current.mixTime += delta;
			}
			TrackEntry next = current.next;
			if (next != null) {
				// Measured from the time reached by the last apply, so the queued entry starts
				// only after the current one was posed past the delay. With delay 1.75, a lastTime
				// of 2 gives the next entry a time of 0.25.
				next.time = current.lastTime - next.delay;
				if (next.time >= 0) setCurrent(i, next);
			} else if (!current.loop && current.lastTime >= current.endTime) //
				clearTrack(i);
		}
	}

	/** Poses the skeleton from every track, then fires the events, hooks and completes that the tracks passed since the
	 * last apply. */
	public void apply (Skeleton skeleton) {
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry current = tracks.get(i);
			if (current == null) continue;
			float time = current.time, lastTime = current.lastTime, endTime = current.endTime;
			boolean loop = current.loop;
			if (!loop) {
				// Clamping holds the last pose and keeps the end from being crossed again.
				if (time > endTime) time = endTime;
				if (lastTime > endTime) lastTime = endTime;
			}
			events.clear();
			TrackEntry previous = current.previous;
			if (previous == null)
				current.animation.apply(skeleton, lastTime, time, loop, events, 1);
			else {
				float previousTime = previous.time;
				if (!previous.loop && previousTime > previous.endTime) previousTime = previous.endTime;
				// Posed fully at one time with no event list, so its events never fire; the
				// current entry then blends over it by alpha.
				previous.animation.apply(skeleton, previousTime, previousTime, previous.loop, null, 1);
				// With a mix of 0.25 and a mixTime of 0.1, the current entry gets 0.4. mixDuration
				// is above 0 whenever previous is set.
				float alpha = current.mixTime / current.mixDuration;
				if (alpha >= 1) {
					alpha = 1;
					// Fully faded in: the old entry is dropped and no longer applied.
					current.previous = null;
				}
				current.animation.apply(skeleton, lastTime, time, loop, events, alpha);
			}
			// Stores the unclamped time; the loop count below and the next update rely on it.
			current.lastTime = current.time;

			if (events.size > 0) {
				// Copied first, because a listener may call apply again, which clears the shared
				// list.
				Event[] fired = events.toArray(Event.class);
				for (Event event : fired)
					notify(EVENT, i, event, 0);
			}
			hook.fire(i, current.animation, lastTime, time, loop);
			boolean complete;
			if (loop)
				complete = endTime != 0 && lastTime % endTime > time % endTime;
			else
				complete = lastTime < endTime && time >= endTime;
			// From the unclamped time: 4.1 seconds into a 2-second entry gives 2.
			if (complete) notify(COMPLETE, i, null, (int)(current.time / endTime));
		}
	}

	/** @throws IllegalArgumentException if the skeleton data has no animation of that name. */
	public TrackEntry setAnimation (int trackIndex, String animationName, boolean loop) {
		return setAnimation(trackIndex, findAnimation(animationName), loop);
	}

	/** Replaces the track's entry (mixing from it) and drops what was queued after it. */
	public TrackEntry setAnimation (int trackIndex, Animation animation, boolean loop) {
		TrackEntry current = getCurrent(trackIndex);
		// Entries queued after the replaced one are dropped.
		if (current != null) current.next = null;
		TrackEntry entry = new TrackEntry(animation, loop);
		setCurrent(trackIndex, entry);
		return entry;
	}

	/** Queues an animation after the last entry of the track. A delay of 0 or less starts it when the last entry ends, less
	 * the mix time, plus the delay; an empty track starts it at once.
	 * @throws IllegalArgumentException if the skeleton data has no animation of that name. */
	public TrackEntry addAnimation (int trackIndex, String animationName, boolean loop, float delay) {
		Animation animation = findAnimation(animationName);
		TrackEntry entry = new TrackEntry(animation, loop);
		TrackEntry last = getCurrent(trackIndex);
		if (last == null) {
			setCurrent(trackIndex, entry);
			return entry;
		}
		while (last.next != null)
			last = last.next;
		last.next = entry;
		// With endTime 2, a default mix of 0.25 and a delay of 0, the entry starts at 1.75 into
		// the last entry.
		if (delay <= 0) delay += last.endTime - data.defaultMix;
		entry.delay = delay;
		return entry;
	}

	private Animation findAnimation (String animationName) {
		Animation animation = data.skeletonData.findAnimation(animationName);
		if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
		return animation;
	}

	private void setCurrent (int index, TrackEntry entry) {
		// Grows the track list with empty tracks up to index.
		while (tracks.size <= index)
			tracks.add(null);
		TrackEntry current = tracks.get(index);
		if (current != null) {
			TrackEntry previous = current.previous;
			// Unlinks the older entry so chains of previous entries never grow past one.
			current.previous = null;
			// Fired before the swap so listeners still see the old entry as current.
			end(index, current);
			entry.mixDuration = data.defaultMix;
			// With no mix, previous stays null and apply never divides by a zero mixDuration.
			if (entry.mixDuration > 0) {
				entry.mixTime = 0;
				// Fading in over an entry that was itself barely faded in: keep fading from the older one.
				entry.previous = previous != null && current.mixTime / current.mixDuration < 0.5f ? previous : current;
			}
		}
		tracks.set(index, entry);
		// Fired after the swap, so the new entry is already current.
		notify(START, index, null, 0);
	}

	/** @return null if nothing plays on the track. */
	public TrackEntry getCurrent (int trackIndex) {
		return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
	}

	/** Fires end for the track's entry, then empties the track. */
	public void clearTrack (int trackIndex) {
		TrackEntry current = getCurrent(trackIndex);
		if (current == null) return;
		end(trackIndex, current);
		// A listener's end may have set a new entry on this track; that one is kept.
		if (tracks.get(trackIndex) == current) tracks.set(trackIndex, null);
	}

	public void clearTracks () {
		for (int i = 0; i < tracks.size; i++)
			clearTrack(i);
	}

	/** Fires end once for an entry, while it is still the track's current entry. */
	private void end (int index, TrackEntry entry) {
		// end fires at most once per entry, however it leaves its track.
		if (entry.ended) return;
		entry.ended = true;
		notify(END, index, null, 0);
	}

	public void addListener (AnimationStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener (AnimationStateListener listener) {
		listeners.removeValue(listener, true);
	}

	public void clearListeners () {
		listeners.clear();
	}

	static private final int EVENT = 0, COMPLETE = 1, START = 2, END = 3;

	/** Calls the listeners registered now that are still registered when their turn comes. */
	private void notify (int type, int trackIndex, Event event, int loopCount) {
		AnimationStateListener[] snapshot = listeners.begin();
		// n is the size when the snapshot was taken; listeners added during the loop wait for the
		// next notify.
		for (int i = 0, n = listeners.size; i < n; i++) {
			AnimationStateListener listener = snapshot[i];
			// Skips a listener removed by an earlier one in this same loop.
			if (!listeners.contains(listener, true)) continue;
			switch (type) {
			case EVENT:
				listener.event(trackIndex, event);
				break;
			case COMPLETE:
				listener.complete(trackIndex, loopCount);
				break;
			case START:
				listener.start(trackIndex);
				break;
			case END:
				listener.end(trackIndex);
				break;
			}
		}
		// Releases the snapshot; must pair with begin even when nothing was called.
		listeners.end();
	}

	public AnimationStateData getData () {
		return data;
	}

	/** Speed of every track: update's delta is multiplied by it. */
	public void setTimeScale (float timeScale) {
		this.timeScale = timeScale;
	}

	/** The registry of {@link MyUevent} hooks; the same one on every call. */
	public UeventHook getHook () {
		return hook;
	}

	/** An animation on a track. */
	static public class TrackEntry {
		final Animation animation;
		boolean loop;
		TrackEntry next, previous;
		/**
		 * lastTime starts at -1 so events keyed at time 0 fire on the first apply.
		 */
		float delay, time, lastTime = -1, endTime;
		float mixTime, mixDuration;
		boolean ended;

		TrackEntry (Animation animation, boolean loop) {
			this.animation = animation;
			this.loop = loop;
			endTime = animation.duration;
		}

		public Animation getAnimation () {
			return animation;
		}

		public boolean getLoop () {
			return loop;
		}

		public void setLoop (boolean loop) {
			this.loop = loop;
		}

		public String toString () {
			return animation.name;
		}
	}

	static public interface AnimationStateListener {
		/** An event keyed in the track's current animation was passed. */
		public void event (int trackIndex, Event event);

		/** The track's current entry reached its end, or wrapped around if it loops.
		 * @param loopCount how many times the entry has reached its end. */
		public void complete (int trackIndex, int loopCount);

		/** The track's entry became current. */
		public void start (int trackIndex);

		/** The track's current entry is about to be replaced or cleared. */
		public void end (int trackIndex);
	}

	static public abstract class AnimationStateAdapter implements AnimationStateListener {
		public void event (int trackIndex, Event event) {
		}

		public void complete (int trackIndex, int loopCount) {
		}

		public void start (int trackIndex) {
		}

		public void end (int trackIndex) {
		}
	}
}
