package com.esotericsoftware.spine;

import java.util.Iterator;

/** A node of a parsed JSON document, as a {@link BaseJsonReader} hands it to {@link SkeletonJson}. It wraps libGDX's
 * JsonValue and offers only the reads the skeleton loader makes. */
public class JsonValue implements Iterable<JsonValue> {
	final com.badlogic.gdx.utils.JsonValue value;

	public JsonValue (com.badlogic.gdx.utils.JsonValue value) {
		this.value = value;
	}

	String name () {
		return value.name;
	}

	/**
	 * Returns a new wrapper on every call, or null when the child is missing; callers test for
	 * null.
	 */
	JsonValue get (String name) {
		com.badlogic.gdx.utils.JsonValue child = value.get(name);
		return child == null ? null : new JsonValue(child);
	}

	String getString (String name, String defaultValue) {
		return value.getString(name, defaultValue);
	}

	float getFloat (String name, float defaultValue) {
		return value.getFloat(name, defaultValue);
	}

	boolean getBoolean (String name, boolean defaultValue) {
		return value.getBoolean(name, defaultValue);
	}

	boolean isString () {
		return value.isString();
	}

	String asString () {
		return value.asString();
	}

	float[] asFloatArray () {
		return value.asFloatArray();
	}

	short[] asShortArray () {
		return value.asShortArray();
	}

	public Iterator<JsonValue> iterator () {
		// Walks libGDX's child and next links, wrapping each child anew; order is the document's.
		final com.badlogic.gdx.utils.JsonValue first = value.child;
		return new Iterator<JsonValue>() {
			com.badlogic.gdx.utils.JsonValue next = first;

			public boolean hasNext () {
				return next != null;
			}

			public JsonValue next () {
				JsonValue current = new JsonValue(next);
				next = next.next;
				return current;
			}
		};
	}
}
