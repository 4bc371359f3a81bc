/*
 * Chooses between a melee and a thrown weapon attack for the player, and counts melee attacks so
 * that later choices fall back to throwing. decide_attack_action_ looks up to 400 units ahead of
 * the player, taking the facing from the skeleton's flipX, for the nearest enemy thrown weapon and
 * the nearest non-floater enemy. It then picks the key "attackW" or "throw", and
 * decide_attack_action maps that key through the player's spine data. clear and init reset the
 * count.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

public class WeaponState
{
	int attackCount = 0;

	/**
	 * With a threshold of 1, a single addAttackCount call makes every later choice with an enemy
	 * ahead "throw" until clear or init.
	 */
	final int attackThreshold = 1;

	void addAttackCount()
	{
		attackCount++;
	}

	public void clear()
	{
		attackCount = 0;
	}

	String decide_attack_action(PlaygroundKongfu pg, SkeletonComponent comp)
	{
		String action = decide_attack_action_(pg, comp);
		return pg.playerBehavior.getSpineData().s(action);
	}

	String decide_attack_action_(PlaygroundKongfu pg, SkeletonComponent comp)
	{
		PlayerBehavior player_behavior = pg.playerBehavior;
		player_behavior.getSpineData();
		Slot weaponSlot = player_behavior.try_get_weapon_slot();

		// Without a weapon attachment in the slot, no scan happens and a random attack key is
		// returned.
		if(weaponSlot == null || weaponSlot.getAttachment() == null)
			return player_behavior.randomAttackKey();

		Skeleton skeleton = comp.getSkeleton();
		ComponentActor actor = comp.getActor();
		boolean flipped = skeleton.getFlipX();

		Array<ComponentActor> enemy_throw_weapons = pg.enemy_throw_weapons;
		Array<EnemyBehavior> array = pg.enemies;

		ComponentActor throw_weapon = null;
		EnemyBehavior enemy = null;
		float x0 = actor.getX();
		float min_threshold = x0 - 400;
		float max_threshold = x0 + 400;

		// When flipped, the player faces decreasing x, so ahead means x in [x0-400, x0) and
		// nearest means largest x.
		if(flipped) {
			// check enemy throw weapons
			for(int i = enemy_throw_weapons.size; i --> 0; ) {
				ComponentActor w = enemy_throw_weapons.get(i);
				float x = w.getX();

				if(x >= x0) { // behind me
					continue;
				} else if(x < min_threshold) { // too far
					continue;
				} else {
					if(throw_weapon == null) {
						throw_weapon = w;
					} else {
						if(x > throw_weapon.getX()) { // closer than before
							throw_weapon = w;
						}
					}
				}
			}

			for(int i = array.size; i --> 0; ) {
				EnemyBehavior e = array.get(i);
				ComponentActor a = e.getActor();
				// Enemies that lost their actor are removed from pg.enemies itself, so the shared
				// list shrinks as a side effect.
				if(a == null) {
					array.removeIndex(i);
					continue;
				}

				float x = a.getX();
				if(e.isFloater() || x >= x0) { // behind me
					continue;
				} else if(x < min_threshold) { // too far
					continue;
				} else {
					if(enemy == null) {
						enemy = e;
					} else {
						if(x > enemy.getActor().getX()) { // closer than before
							enemy = e;
						}
					}
				}
			}
		} else {
			// check enemy throw weapons
			for(int i = enemy_throw_weapons.size; i --> 0; ) {
				ComponentActor w = enemy_throw_weapons.get(i);
				float x = w.getX();

				if(x <= x0) { // behind me
					continue;
				} else if(x > max_threshold) { // too far
					continue;
				} else {
					if(throw_weapon == null) {
						throw_weapon = w;
					} else {
						if(x < throw_weapon.getX()) { // closer than before
							throw_weapon = w;
						}
					}
				}
			}

			for(int i = array.size; i --> 0; ) {
				EnemyBehavior e = array.get(i);
				ComponentActor a = e.getActor();
				if(a == null) {
					array.removeIndex(i);
					continue;
				}

				float x = a.getX();
				if(e.isFloater() || x <= x0) { // behind me
					continue;
				} else if(x > max_threshold) { // too far
					continue;
				} else {
					if(enemy == null) {
						enemy = e;
					} else {
						if(x < enemy.getActor().getX())  // closer
							enemy = e;
					}
				}
			}
		}

		String ret = "attackW";
		// With no enemy ahead, a thrown weapon in range still leads to "throw".
		if(enemy == null) {
			if(throw_weapon == null)
				ret = "attackW";
			else
				ret = "throw";
		} else {
			float x = enemy.getActor().getX();

			// Melee is chosen only below the threshold and when no thrown weapon is nearer than
			// the enemy, where an equal distance counts as nearer; with count 0 and no thrown
			// weapon, an enemy 120 away gives "attackW" and one 200 away gives "throw".
			if(attackCount < attackThreshold
				&& (throw_weapon == null || !(Math.abs(throw_weapon.getX() - x0) <= Math.abs(x - x0)))) {
				if(Math.abs(x - x0) <= 160) {
					ret = "attackW";
				} else {
					ret = "throw";
				}
			} else {
				ret = "throw";
			}
		}

		return ret;
	}

	public WeaponState init()
	{
		this.attackCount = 0;
		return this;
	}
}
