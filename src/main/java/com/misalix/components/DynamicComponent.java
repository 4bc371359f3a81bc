/*
 * Motion state for DynamicSystem: velocity, acceleration and a per-component time scale. It is
 * stored in the actor's DYNAMIC slot.
 */
package com.misalix.components;

public class DynamicComponent extends  SystemComponent {
	
	public float vx;
	public float vy;
	public float ax;
	public float ay;
	
	/** 时间缩放
	 */
	public float time_scale = 1;

	@Override
	public void reset() {
		super.reset();
		vx = vy = ay = ax = 0;
		time_scale = 1;
	}

	@Override
	public Subsystem subsystem() {
		return Subsystem.DYNAMIC;
	}
}
