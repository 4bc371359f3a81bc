/*
 * Loads the game's CSV tables and serves them by key or index. loadCSVs fills three sorted maps,
 * keyed by each row's own key, id or tag, and two lists kept in file order. The getters only read
 * these collections, so loadCSVs must run before any getter; until then the list getters fail on a
 * null list.
 */
package com.misalix.stickboy.data;

import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CSV_center {
	Map<String, CharacterData> char_data;
	Map<String, SpineData> spine_Data;
	Map<String, BulletConfig> bulletConfigMap;
	/**
	 * Level rows in file order; they stay null until loadNewWorld runs.
	 */
	List<GlvObj> glvObjs;
	List<BundleData> bundleData;
	
	public CSV_center() {
		// TreeMaps keep keys sorted, so getSpineDataList yields its values in key order.
		char_data = new TreeMap<String, CharacterData>();
		spine_Data = new TreeMap<String, SpineData>();
		bulletConfigMap = new TreeMap<String, BulletConfig>();
	}
	
	public BulletConfig getBulletConfig(String key) {
		return bulletConfigMap.get(key);
	}
	
	/**
	 * bo is a 0-based index into the BundleData rows.
	 */
	public BundleData getBundleData(int bo) {
		return bundleData.get(bo);
	}
	
	public CharacterData getCharData(String key) {
		return char_data.get(key);
	}
	
	public int getGlvLen() {
		return glvObjs.size();
	}
	
	public GlvObj getGlvObj(int index) {
		// The index is 1-based: getGlvObj(1) returns the first row, and the valid range is 1 to
		// getGlvLen().
		return glvObjs.get(index-1);
	}

	public SpineData getSpineData(String key) {
		return spine_Data.get(key);
	}
	
	public Collection<SpineData> getSpineDataList() {
		// Returns the map's live values view, so it reflects any later put.
		return spine_Data.values();
	}
	
	public void loadCSVs() {
		loadNewWorld();
	}
	
	void loadNewWorld() {
		String root = "cs" + "/";

		// init() runs on each row before it is stored; a later row with the same key replaces an
		// earlier one.
		for (SpineData sd : Helper.loadCSV(SpineData.class, root + "spinedata.csv")) {
			sd.init();
			spine_Data.put(sd.key(), sd);
		}
		
		for (CharacterData cd : Helper.loadCSV(CharacterData.class, root + "character.csv")) {
			char_data.put(cd.id(), cd);
		}
		
		for (BulletConfig data : Helper.loadCSV(BulletConfig.class, root+"bullet_component.csv")) {
			bulletConfigMap.put(data.getTag(), data);
		}
		
		glvObjs = Helper.loadCSV(GlvObj.class, root+"/Glv.csv");
		bundleData = Helper.loadCSV(BundleData.class, root + "BundleData.csv");
	}
}
