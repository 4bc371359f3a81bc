/*
 * Time gate like EmitterSimulator, but it also needs a charge count cc above 0. take needs both a
 * full interval and a charge, and it resets elapsed to 0 instead of carrying the remainder.
 * setEnabled(true) sets cc to 1, and take keeps cc at 1 only while enabled. test and tryTake
 * report readiness without consuming a charge.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator2 {
	float elapsed;
	float interval;
	int cc;
	boolean enabled;
	
	public EmitterSimulator2(float interval){
		this.interval = interval;
		this.elapsed = 0;
		cc = 0;
		this.enabled = false;
	}
	
	public void clear(){
		elapsed = 0;
		cc = 0;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public EmitterSimulator2 resetCC(){
		cc = 0;
		return this;
	}
	
	/**
	 * percent is clamped to 0..1 and then scaled by interval; for example, 0.5 with interval 4
	 * gives elapsed 2.
	 */
	public EmitterSimulator2 setElapsed(float percent){
		if(percent < 0f){
			percent = 0f;
		}
		else if(percent > 1f){
			percent = 1f;
		}
		elapsed = interval * percent;
		return this;
	}
	
	/**
	 * Disabling keeps a pending charge only once more than half the interval has passed. For
	 * example, interval 2 and elapsed 1 give 1*2 <= 2, so cc drops to 0.
	 */
	public EmitterSimulator2 setEnabled(boolean b){	
		if(b){
			cc = 1;
		}
		else if(elapsed * 2 <= interval){
			cc = 0;
		}
		enabled = b;
		return this;
	}
	
	public void setInterval(float interval){
		this.interval = interval;
		// Capping elapsed means that shortening the interval never stores more than one interval.
		if(this.elapsed > interval) this.elapsed = interval;
	}
	
	public boolean take(){
		if(elapsed < interval || cc == 0){
			return false;
		}
		elapsed = 0;
		cc = enabled ? 1 : 0;
		return true;
	}
	
	public boolean test(){
		return elapsed >= interval && cc > 0;
	}
	
	/** Tells whether take() would succeed, without consuming an emit. */
	public boolean tryTake(){
		if(elapsed < interval || cc == 0){
			return false;
		}
		return true;
	}
	
	public void update(float dt){
		elapsed += dt;
	}
}
