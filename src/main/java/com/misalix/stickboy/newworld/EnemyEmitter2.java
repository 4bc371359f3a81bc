/*
 * update advances elapsed and returns at most one EnemyOrderItem per call, once elapsed reaches
 * next. next is built by adding the millisecond gaps between consecutive item times, converted to
 * seconds, so the list should be ordered by time. With an empty list, next stays 0 and update
 * always returns null.
 */
package com.misalix.stickboy.newworld;

/** Emits enemies from an ordered list of timed items, optionally looping. */
public class EnemyEmitter2 {
	SimpleList<EnemyOrderItem> list;
	int index;

	float next, elapsed;
	boolean loop;
	long t0;

	public EnemyEmitter2(SimpleList<EnemyOrderItem> l, boolean loop){
		this.list = l;
		this.loop = loop;
		this.index  = 0;
		this.elapsed = 0;
		if(list.size() > 0){
			this.next = l.get(0).time/1000f;
		}
		
		this.t0 = System.currentTimeMillis();
	}
	
	private float getPeriod() {
		return list.get(list.size() - 1).time/1000f;
	}

	public boolean hasEnemy(){
		return loop || index < list.size();
	}
	
	public EnemyOrderItem update(float dt){
		elapsed += dt;
		if(elapsed < next) return null;
		int size = list.size();
		if(index >= size) return null;
		
		EnemyOrderItem c = list.get(index);
		++index;
		if(index >= size){
			// When looping, the next pass's first item follows the last one after
			// list.get(0).time. For example, times 1000 and 2500 fire at 1.0 s and 2.5 s, then
			// again at 3.5 s.
			if(loop){
				index = 0;
				next += list.get(0).time / 1000f;
			}
		}
		else{
			// Adds the gap to the following item; for example, times 1000 and 2500 move next from
			// 1.0 to 2.5.
			next += (list.get(index).time - list.get(index-1).time)/1000f;
		}
		return c;
	}
}
