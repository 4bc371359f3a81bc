package com.misalix.platform;

/**
 * One analytics event with a single parameter key=val. Callers may change key or val and send
 * the same message again.
 */
public class FlurryMessage {
	/**
	 * Public and mutable: whoever sends a message may send it again with changed fields.
	 */
	public String event, key, val;

	public static FlurryMessage make(String event, String key, String val) {
		FlurryMessage m = new FlurryMessage();
		m.event = event;
		m.key = key;
		m.val = val;
		return m;
	}

	/** The value is left empty. */
	public static FlurryMessage make2(String event, String key) {
		// Sent with val as an empty string, never null.
		return make(event, key, "");
	}

	/** A level event; the value names the level as "lv_" + glv. */
	public static FlurryMessage level(String key, int glv) {
		// For example, level("start", 12) gives LEVEL start=lv_12.
		return make("LEVEL", key, "lv_" + glv);
	}

	public static FlurryMessage charge(String key, String goodsId) {
		return make("CHARGE", key, goodsId);
	}
}
