/*
 * Time gate for periodic emits. update adds dt to elapsed, and take succeeds once elapsed reaches
 * interval, subtracting one interval so leftover time carries into the next cycle.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator {
	float elapsed;
	float interval;
	boolean enabled;
	boolean cache;
	
	public EmitterSimulator(float interval){
		this.interval = interval;
		this.elapsed = 0;
		this.enabled = false;
		this.cache = false;
	}
	
	public void clear(){
		elapsed = 0;
		cache = false;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Enabling arms a cached emit, so one more shot can fire after disabling. If the gate was off
	 * with at least a full interval stored, elapsed is capped at one interval and the cache is
	 * dropped.
	 */
	public EmitterSimulator setEnabled(boolean b){	
		if(b) cache = true;
		if(!enabled && elapsed >= interval){
			elapsed = interval;
			cache = false;
		}
		enabled = b;
		return this;
	}
	
	public void setInterval(float interval){
		this.interval = interval;
	}
	
	/**
	 * While disabled, take fires only from the cache and then clears it. For example, with
	 * interval 1, elapsed 2.5 and enabled true, it returns true and leaves elapsed at 1.5.
	 */
	public boolean take(){
		if(elapsed < interval){
			return false;
		}
		boolean ok = enabled;
		if(!ok && cache){
			ok = true;
			
		}
		if(ok){
			elapsed -= interval;
			if(!enabled) cache = false;
			return true;
		}
		return false;
	}
	
	public void update(float dt){
		elapsed += dt;
	}

}
