package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of cs/spinedata.csv: a skeleton, the atlas its regions come from, its skin and the
 * names of its animations by logical name. The skeleton file is spine/&lt;key&gt;.json (built in
 * PlatformDC).
 * <p>
 * Columns: A key, B atlas path, C skin (may be empty), D animations as
 * "logical=real:logical2=real2".
 */
public class SpineData {

	@Column(name="A")
	String key;
	@Column(name="B")
	String atlas;
	@Column(name="C")
	String skin;
	@Column(name="D")
	String animations;

	Map<String, String> anim_map = new HashMap<String, String>();

	/** Parses the animation column; called once after the row is read. */
	public void init() {
		// Cleared so calling init again reparses instead of merging.
		anim_map.clear();
		if(animations != null && animations.length() != 0) {
			// "idle=stand:run=walk" gives idle -> stand and run -> walk; an empty entry such as in
			// "a=b::c=d" throws.
			for(String str : animations.split(":")) {
				str = str.trim();
				// The first '=' splits, so "a=b=c" maps a to "b=c".
				int index = str.indexOf('=');
				if(index < 0) {
					throw new IllegalArgumentException("illegal spine data = " + str);
				}
				// Only the whole entry is trimmed: "a = b" maps "a " to " b".
				anim_map.put(str.substring(0, index), str.substring(index + 1));
			}
		}
	}

	public String key() {
		return key;
	}

	public String spineAtlas() {
		return atlas;
	}

	public String skinName() {
		return skin;
	}

	/** 逻辑动画名 -> 实际动画名；null when this skeleton has no such animation. */
	public String s(String name) {
		return anim_map.get(name);
	}
}
