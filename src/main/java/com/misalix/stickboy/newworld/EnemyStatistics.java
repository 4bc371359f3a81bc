/*
 * Counts enemies for a level in one of two modes and keeps info as the text to display. With a
 * total it shows how many enemies are still unspawned; in endless mode it shows the kill count.
 * Spawn callbacks change only the counted mode, and kill callbacks change the text only in endless
 * mode.
 */
package com.misalix.stickboy.newworld;

public class EnemyStatistics {
	public static final int TYPE_ENEMY_LEFT = 1;
	public static final int TYPE_ENEMY_ENDLESS = 2;
	int type = -1;

	/**
	 * number of the enemy in the whole level
	 * <p>
	 * left =  total - added
	 * <p>
	 * live =  added - killed
	 * <p>
	 */
	long total_number;
	int added;
	int killed;

	public final StringBuilder info = new StringBuilder();

	public EnemyStatistics(long total) {
		total_number = total;
		type = TYPE_ENEMY_LEFT;

		info.append(total);
	}

	public EnemyStatistics() {
		type = TYPE_ENEMY_ENDLESS;

		info.append('0');
	}

	public int getAdded() {
		return added;
	}

	public int getKilled() {
		return killed;
	}

	public long getTotalNumber() {
		return total_number;
	}

	public boolean isEndless() {
		return type == TYPE_ENEMY_ENDLESS;
	}

	/**
	 * 增加一个怪
	 *
	 * @return 返回剩余的未加载的怪的数目
	 */
	public long onAddEnemy() {
		// Example: with a total of 10, three calls leave added at 3, so info reads 7 and 7 is
		// returned. Endless mode returns 0 and leaves added unchanged.
		if (type == TYPE_ENEMY_LEFT) {
			added += 1;
			info.setLength(0);
			info.append(total_number - added);
			return total_number - added;
		} else {
			return 0;
		}
	}

	public void onAddEnemy(int add) {
		if (type == TYPE_ENEMY_LEFT) {
			added += 1;
			info.setLength(0);
			info.append(total_number - added + add);
		}
	}

	public void onEnemyOut(int left) {
		if (type == TYPE_ENEMY_LEFT) {
			info.setLength(0);
			info.append(total_number -added + left);
		}
	}


	public void onKilledEnemy() {
		killed += 1;
		if (type == TYPE_ENEMY_ENDLESS) {
			info.setLength(0);
			info.append(killed);
		}
	}
}
