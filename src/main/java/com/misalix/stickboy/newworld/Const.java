/*
 * Fixed game tuning: floor and layout coordinates, bullet type codes, colors and the buf table.
 * Buf ids 0..5 index parallel arrays of names, normal and endless cooling times, and persistent
 * times, which the static block fills. The static helpers map an id to its index or name and pick
 * per-level values from these arrays or from Levels.type.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.TimeZone;

public class Const {
	public static final int AIR_FLOOR = 110;
	public static final int KONGFU_FLOOR = 120;
	public static final int ROBOT_FLOOR = 120;
	public static final int TANK_DEGREE_START = 0;
	public static final int TANK_DEGREE_END = 40;
	public static final int SUBMARINE_WATER_Y = 360;
	public static final int TOWER_FLOOR = 100;
	
	public static final int BULLET_TYPE_PLAYER = 1;
	public static final int BULLET_TYPE_ENEMY = 2;
	
	public static final String ENDLESS_SCORE = "eScore";
	
	public static final int BUF_ID_BOMB = 0;
	public static final int BUF_ID_ICE = 1;
	public static final int BUF_ID_HEAL = 2;
	public static final int BUF_ID_SHIELD = 3;
	public static final int BUF_ID_STIMULANT = 4;
	public static final int BUF_ID_PORTAL = 5;
	public static final int BUF_ID_0 = BUF_ID_BOMB;
	public static final int BUF_ID_end = BUF_ID_PORTAL;
	/**
	 * BUF_ID_end - BUF_ID_0 + 1 = 5 - 0 + 1 = 6, which is the length of every per-buf array. Ids
	 * must stay contiguous between BUF_ID_0 and BUF_ID_end for the range checks to hold.
	 */
	public static final int BUF_NUM = BUF_ID_end - BUF_ID_0 + 1;
	public static final short BUF_DX = 80;
	public static final short BUF_Y = 40;
	private static final String[] BUF_NAME = new String[BUF_NUM];
	private static final float[] coolingTime_endless = new float[BUF_NUM];
	private static final float[] coolingTime = new float[BUF_NUM];
	private static final float[] persistentTime = new float[BUF_NUM];
	/**
	 * Indexed by Levels.type(lv), not by buf id. A type outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final float[] STIMULANT_SPEED = new float[] {1.5f, 1f, 1.5f, 1.2f, 1.2f, 1.2f};
	private static final float[] STIMULANT_POWER = new float[] {2f, 2f, 2f, 2f, 2f, 2f};
	static{
		BUF_NAME[BUF_ID_BOMB] = "Bomb";
		BUF_NAME[BUF_ID_ICE] = "Ice";
		BUF_NAME[BUF_ID_HEAL] = "Heal";
		BUF_NAME[BUF_ID_SHIELD] = "Shield";
		BUF_NAME[BUF_ID_STIMULANT] = "Stimulant";
		BUF_NAME[BUF_ID_PORTAL] = "Portal";

		// Endless levels use this shorter table; for example, Bomb cools for 2 here against 15 in
		// coolingTime. getCoolingTime chooses between the two tables.
		coolingTime_endless[BUF_ID_BOMB] = 2;
		coolingTime_endless[BUF_ID_ICE] = 12;
		coolingTime_endless[BUF_ID_HEAL] = 30;
		coolingTime_endless[BUF_ID_SHIELD] = 10;
		coolingTime_endless[BUF_ID_STIMULANT] = 8;
		coolingTime_endless[BUF_ID_PORTAL] = 3;
		
		coolingTime[BUF_ID_BOMB] = 15;
		coolingTime[BUF_ID_ICE] = 30;
		coolingTime[BUF_ID_HEAL] = 90;
		coolingTime[BUF_ID_SHIELD] = 35;
		coolingTime[BUF_ID_STIMULANT] = 35;
		coolingTime[BUF_ID_PORTAL] = 15;

		persistentTime[BUF_ID_BOMB] = 0;
		persistentTime[BUF_ID_ICE] = 8;
		persistentTime[BUF_ID_HEAL] = 0;
		persistentTime[BUF_ID_SHIELD] = 8;
		persistentTime[BUF_ID_STIMULANT] = 5;
		persistentTime[BUF_ID_PORTAL] = 0;
	}
	
	public static final short BTN_X_X = 646;
	public static final short BTN_X_Y = 405;
	public static final Vector2 v0 = new Vector2();
	
	public static final int ENDLESS_LOCK_STARS = 50;
	
	public static final Color mask_color = new Color(0.1f, 0.1f, 0.1f, 0.65f);
	public static final Color coin_color = new Color(1, 253f/255, 207f/255, 1);
	public static final Color color0 = new Color(169f/255, 1f/255*106, 44f/255, 1f);
	
	public static final int KONGFU_PLAYER_ATTACK_RADIUS = 70;
	public static final int KONGFU_RUSHER_ATTACK_INTERVAL = 1500;
	public static final int KONGFU_TIEGOU_ATTACK_INTERVAL = 2000;
	
	public static final short LINE_0_X0 = 50;
	public static final short LINE_0_X1 = 750;
	public static final short LINE_0_Y = 440;
	
	/**
	 * Returns -1 for ids outside 0..5. Because BUF_ID_0 is 0, the index equals the id (for
	 * example, 3 gives 3).
	 */
	public static int buf_id_to_index(int bufId){
		return (bufId >= Const.BUF_ID_0 && bufId <= Const.BUF_ID_end) ? (bufId - Const.BUF_ID_0) : -1;
	}
	
	public static String buf_id_to_name(int bufId){
		return (bufId >= Const.BUF_ID_0 && bufId <= Const.BUF_ID_end) ? 
				BUF_NAME[bufId - Const.BUF_ID_0]
						: null;
	}
	
	/**
	 * Depends only on Levels.type(lv): type 0 gives 12, types 1 to 3 give 3, type 4 gives 4, type
	 * 5 gives 1, and any other type gives 0.
	 */
	public static int getBombPower(int lv){
		int p = 0;
		switch(Levels.type(lv)){
		case 0:
			p = 12;
			break;
		case 1:
		case 2:
		case 3:
			p = 3;
			break;
		case 4:
			p = 4;
			break;
		case 5:
			p = 1;
			break;
		default:
			break;
		}
		return p;
	}
	
	public static float[] getCoolingTime(int lv){
		// Returns the shared array itself, so a caller's writes change the table for every level
		// of that kind.
		return Levels.isEndlessLv(lv) ? coolingTime_endless : coolingTime;
	}
	
	public static int getHealPercent(int lv){
		return 30;
	}
	
	public static float getPersistentTime(int bufId, int lv){
		// lv is ignored. An out-of-range bufId maps to index -1 and throws
		// ArrayIndexOutOfBoundsException.
		return persistentTime[buf_id_to_index(bufId)];
	}
	
	public static int getStimulantPowerB(int lv){
		// Returns 0 whatever lv is.
		return 0;
	}
	
	public static float getStimulantPowerK(int lv){
		int type = Levels.type(lv);
		return STIMULANT_POWER[type];
	}
	
	public static float getStimulantSpeed(int lv){
		int type = Levels.type(lv);
		return STIMULANT_SPEED[type];
	}
	
	void logTimeZoneOffset(){
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
	}
}
