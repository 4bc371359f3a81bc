package com.misalix.stickboy.data;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

public class GlvObj {
	/**
	 * Each constant carries its own type number, which differs from its ordinal; for example, AIR
	 * is ordinal 0 but type 1.
	 */
	public enum LevelTypeName {
		AIR(1),
		TOWER(0),
		SUBMARINE(3),
		ROBOT(4),
		KONGFU(2),
		BOX(5),
		;
		private int type;
		private LevelTypeName(int type) {
			this.type = type;
		}
		public int getType() {
			return this.type;
		}
	}
	
	@Column(name="B")
	LevelTypeName typeName;  // type
	@Column(name="C")
	int level; // level
	@Column(name="D")
	String used_items;
	@Column(name="E")
	String star1;
	@Column(name="F")
	String star2;
	@Column(name="G")
	String star3;
	@Column(name="H")
	String lv_ints;
	@Column(name="I")
	String lv_strings;
	
	Map<String, Integer> integerMap;	// parsed from lv_ints
	Map<String, String> stringMap;	// parsed from lv_strings
	
	public int getInt(String key, int defaultv) {
		// Null or empty text returns the default without caching anything, so this check repeats
		// on every call.
		if (integerMap == null) {
			if (lv_ints == null || lv_ints.length() == 0) {
				return defaultv;
			}
			integerMap = DataSourceUtils.parse_to_int_map_helper(null, lv_ints, ':', '=');
		}
		Integer o = integerMap.get(key);
		if (o != null)
			return o.intValue();
		return defaultv;
	}
	
	public String getItems() {
		return used_items;
	}
	
	public int getLlv() {
		return level;
	}
	
	/**
	 * The index is 0-based: 0, 1 and 2 map to star1 through star3, and any other index throws.
	 */
	public String getStarAt(int index) {
		switch (index) {
		case 0: return star1;
		case 1: return star2;
		case 2: return star3;
		}
		throw new IllegalArgumentException("invalid star index=" + index);
	}
	
	/**
	 * Fixed to match the three star columns that getStarAt reads.
	 */
	public int getStarNumber() {
		return 3;
	}
	
	public String getString(String key, String defaultv) {
		if (stringMap == null) {
			// Same rule as getInt: with no text, nothing is cached and the default is returned.
			if (lv_strings == null || lv_strings.length() == 0) {
				return defaultv;
			}
			stringMap = DataSourceUtils.parse_to_str_map_helper(null, lv_strings, ':', '=');
		}
		String v = stringMap.get(key);
		if (v != null)
			return v;
		return defaultv;
	}
	
	public LevelTypeName getType() {
		return typeName;
	}
}
