package com.misalix.stickboy.newworld.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed from a level to its UI panels (scene UI, pause, game over). Each key always
 * carries one type of value; a get whose key is missing or holds another type returns def.
 */
public class Bundle {
	Map<String, Object> map = new HashMap<String, Object>();

	public void put(String key, int value) {
		// Stored boxed; get(key, int) reads it back, and get(key, String) returns its default.
		map.put(key, value);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	public void putObject(String key, Object value) {
		map.put(key, value);
	}

	public int get(String key, int def) {
		Object o = map.get(key);
		return o instanceof Integer ? (Integer) o : def;
	}

	public String get(String key, String def) {
		Object o = map.get(key);
		return o instanceof String ? (String) o : def;
	}

	/** Null when the key is missing or its value is not a cls. */
	public <T> T getObject(String key, Class<T> cls) {
		Object o = map.get(key);
		// A missing key or a stored null gives null, because isInstance is false for null.
		return cls.isInstance(o) ? cls.cast(o) : null;
	}
}
