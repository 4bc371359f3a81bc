/*
 * Holds the settings for one bullet source: interval, bullet type (BULLET_PLAYER or BULLET_ENEMY,
 * which mirror Const), power, speed and spawn offset. Its setters return this so calls can be
 * chained.
 */
package com.misalix.stickboy.newworld;

public class Emitter {
	int interval;
	private int bulletType;
	public int power;
	public int speed;
	public int offsetX;
	public int offsetY;
	public static final int BULLET_PLAYER = Const.BULLET_TYPE_PLAYER;
	public static final int BULLET_ENEMY = Const.BULLET_TYPE_ENEMY;
	
	public int getInterval(){
		return interval;
	}
	
	public int getOffsetX(){
		return offsetX;
	}
	
	public int getOffsetY(){
		return offsetY;
	}
	
	public Emitter setBulletType(int bulletType){
		this.bulletType = bulletType;
		return this;
	}
	
	public Emitter setInterval(int interval){
		this.interval = interval;
		return this;
	}
	
	public Emitter setOffset(int x, int y){
		this.offsetX = x;
		this.offsetY = y;
		return this;
	}
}
