/*
 * Rows map CSV columns D, B, C, E and F onto spawn time, position, character key and bundle index
 * through @Column. toDataSource resolves the key and the index into CharacterData and BundleData
 * from the platform CSV center.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.smilerlee.util.lcsv.Column;

/** Data class for one row of an enemy order table read from CSV. */
public class EnemyOrderItem {
	/**
	 * Spawn time in milliseconds; EnemyEmitter2 divides it by 1000.
	 */
	@Column(name = "D")
	int time;
	
	@Column(name = "B")
	int bornX;
	
	@Column(name = "C")
	int bornY;
	
	@Column(name = "E")
	String charKey;
	
	@Column(name = "F")
	int bundleIndex;
	
	public long getBornTime(){
		return time; 
	}
	
	public float getBornX(DataSource src){
		float x = getBornX();
		int range = src.getInt("bornX2", Integer.MIN_VALUE);
		if(range != Integer.MIN_VALUE){
			// When bornX2 is set, a uniform random offset in [-range, range) is added. For
			// example, bornX 400 with range 50 gives a value from 350 up to just below 450.
			// Integer.MIN_VALUE marks the key as absent. The same rule applies to bornY with
			// bornY2.
			x += range*2 * Math.random() - range;
		}
		return x;
	}
	
	public int getBornX(){
		return bornX;
	}
	
	public float getBornY(DataSource src){
		float y = getBornY();
		int range = src.getInt("bornY2", Integer.MIN_VALUE);
		if(range != Integer.MIN_VALUE){
			y += range*2 * Math.random() - range;
		}
		return y;
	}
	
	public int getBornY(){
		return bornY;
	}
	
	public int getBundleIndex(){
		return bundleIndex;
	}
	
	public String getCharacterName(){
		return charKey;
	}

	public DataSource toDataSource() {
		CSV_center csv = PlatformDC.get().csv();
		CharacterData cdata = csv.getCharData(charKey);
		// A negative bundle index means no bundle, so BundleData.EMPTY is used.
		BundleData bdata = bundleIndex < 0 ? 
				BundleData.EMPTY : csv.getBundleData(bundleIndex);
		return new DataSource(cdata, bdata);
	}
	
}
