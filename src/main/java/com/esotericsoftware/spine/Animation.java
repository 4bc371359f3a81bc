package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/** A named set of timelines; its duration is the time of its last key, in seconds. */
public class Animation {
	final String name;
	final Array<Timeline> timelines;
	final float duration;

	Animation (String name, Array<Timeline> timelines, float duration) {
		this.name = name;
		this.timelines = timelines;
		this.duration = duration;
	}

	public String getName () {
		return name;
	}

	public float getDuration () {
		return duration;
	}

	/** Poses the skeleton at time, blended over the current pose by alpha (1 replaces it), and adds to events the events
	 * keyed after lastTime up to time. A looping animation's times wrap at its duration. */
	void apply (Skeleton skeleton, float lastTime, float time, boolean loop, Array<Event> events, float alpha) {
		// A zero duration would make the modulo NaN, so such animations keep their raw times. With
		// a duration of 2, a time of 5.5 wraps to 1.5.
		if (loop && duration != 0) {
			time %= duration;
			if (lastTime > 0) lastTime %= duration; // Not before the start (-1 until the entry's first apply).
		}
		for (Timeline timeline : timelines)
			timeline.apply(skeleton, lastTime, time, events, alpha);
	}

	public String toString () {
		return name;
	}

	static abstract class Timeline {
		/** Key times, each followed by the key's values: stride floats a key. */
		final float[] frames;
		final int stride;

		Timeline (int frameCount, int stride) {
			// Sized up front: a translate timeline with 3 keys holds 9 floats.
			frames = new float[frameCount * stride];
			this.stride = stride;
		}

		int frameCount () {
			return frames.length / stride;
		}

		float lastFrameTime () {
			// Needs at least one key; with none the index is negative. The JSON reader never
			// builds an empty timeline.
			return frames[frames.length - stride];
		}

		/** @return the last key at or before time, or -1 if time is before the first key. */
		int frameAt (float time) {
			// Binary search that relies on keys sorted by time; of equal times it returns the
			// last. With times 0, 1, 2, a time of 1.5 gives 1 and -0.5 gives -1.
			int low = 0, high = frameCount() - 1, found = -1;
			while (low <= high) {
				// The unsigned shift keeps the midpoint non-negative even if the sum overflows
				// int.
				int middle = (low + high) >>> 1;
				if (frames[middle * stride] <= time) {
					found = middle;
					low = middle + 1;
				} else
					high = middle - 1;
			}
			return found;
		}

		abstract void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha);
	}

	/** Keys interpolated linearly to the next key, or held until it when the key is stepped. */
	static abstract class CurveTimeline extends Timeline {
		final boolean[] stepped;

		CurveTimeline (int frameCount, int stride) {
			super(frameCount, stride);
			stepped = new boolean[frameCount];
		}

		/** @return how far time is from the key toward the next one, 0..1. */
		float percent (int frame, float time) {
			if (stepped[frame]) return 0;
			float start = frames[frame * stride], end = frames[(frame + 1) * stride];
			// Two keys at the same time give 0 instead of dividing by zero. With keys at 1 and 3,
			// a time of 1.5 gives 0.25. Never called for the last key, which has no next key to
			// read.
			return end == start ? 0 : (time - start) / (end - start);
		}

		/** @return the value at offset within each key, at time (frame is {@link #frameAt(float)} of time). */
		float value (int frame, float time, int offset) {
			float value = frames[frame * stride + offset];
			// Past the last key its value holds.
			if (frame == frameCount() - 1) return value;
			return value + (frames[(frame + 1) * stride + offset] - value) * percent(frame, time);
		}
	}

	/**
	 * Brings an angle into -180..180 so a turn takes the shorter way. 350 gives -10 and -270 gives
	 * 90; Java's % keeps the sign, so -370 first becomes -10.
	 */
	static float wrapAngle (float degrees) {
		degrees %= 360;
		if (degrees > 180) return degrees - 360;
		if (degrees < -180) return degrees + 360;
		return degrees;
	}

	/** Keys: time, angle (added to the setup rotation). */
	static class RotateTimeline extends CurveTimeline {
		final int boneIndex;

		RotateTimeline (int frameCount, int boneIndex) {
			super(frameCount, 2);
			this.boneIndex = boneIndex;
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			int frame = frameAt(time);
			if (frame == -1) return;
			float angle = frames[frame * 2 + 1];
			// Wrapping the difference makes 350 to 10 turn +20 instead of -340.
			if (frame < frameCount() - 1) angle += wrapAngle(frames[frame * 2 + 3] - angle) * percent(frame, time);
			Bone bone = skeleton.bones.get(boneIndex);
			// Moves toward setup rotation plus the key angle by alpha, also the shorter way round;
			// alpha 0.5 goes half way.
			bone.rotation += wrapAngle(bone.data.rotation + angle - bone.rotation) * alpha;
		}
	}

	/** Keys: time, x, y (added to the setup position). */
	static class TranslateTimeline extends CurveTimeline {
		final int boneIndex;

		TranslateTimeline (int frameCount, int boneIndex) {
			super(frameCount, 3);
			this.boneIndex = boneIndex;
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			int frame = frameAt(time);
			if (frame == -1) return;
			Bone bone = skeleton.bones.get(boneIndex);
			// Key values are offsets from the setup position, so a key of 0 means the setup pose.
			bone.x += (bone.data.x + value(frame, time, 1) - bone.x) * alpha;
			bone.y += (bone.data.y + value(frame, time, 2) - bone.y) * alpha;
		}
	}

	/** Keys: time, x, y (multiplying the setup scale). */
	static class ScaleTimeline extends TranslateTimeline {
		ScaleTimeline (int frameCount, int boneIndex) {
			super(frameCount, boneIndex);
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			int frame = frameAt(time);
			if (frame == -1) return;
			Bone bone = skeleton.bones.get(boneIndex);
			// Unlike translate, the key multiplies the setup scale, so 1 means unchanged.
			bone.scaleX += (bone.data.scaleX * value(frame, time, 1) - bone.scaleX) * alpha;
			bone.scaleY += (bone.data.scaleY * value(frame, time, 2) - bone.scaleY) * alpha;
		}
	}

	/** Keys: time, r, g, b, a. */
	static class ColorTimeline extends CurveTimeline {
		final int slotIndex;

		ColorTimeline (int frameCount, int slotIndex) {
			super(frameCount, 5);
			this.slotIndex = slotIndex;
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			int frame = frameAt(time);
			if (frame == -1) return;
			Color color = skeleton.slots.get(slotIndex).color;
			float r = value(frame, time, 1), g = value(frame, time, 2), b = value(frame, time, 3), a = value(frame, time, 4);
			// Colours are absolute, not relative to a setup colour; alpha blends from the current
			// colour.
			color.add((r - color.r) * alpha, (g - color.g) * alpha, (b - color.b) * alpha, (a - color.a) * alpha);
		}
	}

	/** Keys: time; the attachment name of each key is in names (null shows nothing). */
	static class AttachmentTimeline extends Timeline {
		final int slotIndex;
		final String[] names;

		AttachmentTimeline (int frameCount, int slotIndex) {
			super(frameCount, 1);
			this.slotIndex = slotIndex;
			names = new String[frameCount];
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			int frame = frameAt(time);
			if (frame == -1) return;
			String name = names[frame];
			// A name that neither the skin nor the default skin has also leaves the slot empty.
			skeleton.slots.get(slotIndex).attachment = name == null ? null : skeleton.getAttachment(slotIndex, name);
		}
	}

	/** Keys: time; each fires its event once when playback passes it. */
	static class EventTimeline extends Timeline {
		final Event[] events;

		EventTimeline (int frameCount) {
			super(frameCount, 1);
			events = new Event[frameCount];
		}

		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> fired, float alpha) {
			// A null list means the caller wants the pose only; no events are collected.
			if (fired == null) return;
			// With duration 2, lastTime 1.8 and time 0.3 collect the keys in (1.8, max] and then
			// in (-1, 0.3].
			if (lastTime > time) { // Wrapped around: the rest of the last loop, then this one from its start.
				collect(lastTime, Float.MAX_VALUE, fired);
				lastTime = -1;
			}
			collect(lastTime, time, fired);
		}

		private void collect (float after, float upTo, Array<Event> fired) {
			for (int i = 0; i < frames.length; i++)
				if (frames[i] > after && frames[i] <= upTo) fired.add(events[i]);
		}
	}
}
