/*
 * Feeds the enemies for one level into the game. setup loads the level's enemy rows from a CSV
 * named after the level type and its offset, then hands them to EnemyEmitter2 through a view that
 * hides the first row. Each tryAddEnemy call advances the emitter by delta and, when the emitter
 * returns a row, asks the subclass to build the actor with a running counter. setup must run
 * before tryAddEnemy, hasEnemy, isLoop or getTotalEnemyNumber.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.Helper;

import java.util.List;

public abstract class AbstractEnemyEmitter {
	/**
	 * Builds the same path that setup(int, boolean) loads, from the level type's name and the
	 * offset within that type.
	 */
	static public String makeLvCSV(int glv) {
		return "cs/" + "lv" + Levels.levelTypeToName(Levels.type(glv)) + Levels.offset(glv) + ".csv";
	}
	
	protected int glv;
	List<EnemyOrderItem> list;
	EnemyEmitter2 emitter;
	/**
	 * Number of enemies created so far; it is also passed to createEnemy as the index of each new
	 * enemy.
	 */
	int count = 0;
	
	protected ComponentActor addEnemy(EnemyOrderItem item) {
		return createEnemy(item, item.toDataSource(), count++);
	}
	
	abstract protected ComponentActor createEnemy(EnemyOrderItem item,
			DataSource ds, int count);
	
	public int getAddedEnemyNumber() {
		return count;
	}
	
	public int getTotalEnemyNumber() {
		// Minus one because the first row of the file is skipped, matching Array.size.
		return list.size()-1;
	}
	
	public int glv() {
		return glv;
	}
	
	public int glvToLocal(int glv) {
		return Levels.offset(glv);
	}
	
	String glvToName(int glv) {
		return Levels.levelTypeToName(Levels.type(glv));
	}
	
	public boolean hasEnemy() {
		return emitter.hasEnemy();
	}
	
	public boolean isLoop() {
		return emitter.loop;
	}
	
	public void setup(int glv, boolean loop) {
		int local = glvToLocal(glv);
		setup(glv, loop, Helper.loadCSV(EnemyOrderItem.class, "cs/" + "lv" + glvToName(glv) + local + ".csv"));
	}
	
	public void setup(int glv, boolean loop, List<EnemyOrderItem> lv) {
		this.glv = glv;
		this.list = lv;
		// The emitter reads rows through the Array view, which looks up list again on each call.
		emitter = new EnemyEmitter2(new Array(), loop);
	}
	
	public ComponentActor tryAddEnemy(float delta) {
		EnemyOrderItem item = emitter.update(delta);
		if (item != null) {
			return addEnemy(item);
		}
		return null;
	}
	
	// view of the loaded rows that skips the first one
	class Array implements SimpleList<EnemyOrderItem> {
		@Override
		public EnemyOrderItem get(int index) {
			// Shifts the index by one, so index 0 is the second loaded row; size reports 0 while
			// list is null.
			return list.get(index+1);
		}

		@Override
		public int size() {
			return list != null ? list.size() - 1 : 0;
		}
	}
}
