/*
 * Holds an actor's hit points and maximum as a part tagged hp. addHP sends gains to add and losses
 * to dec, which consult the actor's BufList before touching hp and raise an actor event after each
 * change. addHP does nothing once hp is zero or less, so revival goes through setHP_unsafe or
 * init.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class Health extends PartComponent {
	int hp;
	int max = 1;

	public static final String TAG = "hp";

	public Health() {
		setTag(Health.TAG);
	}

	public Health(int hp) {
		this(hp, hp);
	}

	public Health(int hp, int max) {
		this.hp = hp;
		this.max = max;
		setTag(Health.TAG);
	}

	/**
	 * @param addition amount to add to health, capped at max
	 * @return always false
	 */
	private boolean add(int addition) {
		hp = Math.min(max, hp + addition);
		getActor().event((short) 3, 11, null);
		return false;
	}

	/**
	 * @param subtraction amount to subtract (negative)
	 * @return True if dead;<p>
	 * False otherwise, or if a shield or the defence absorbs the damage
	 */
	private boolean dec(int subtraction) {
		ComponentActor act = getActor();
		BufList bufList = act.getComponentByType(BufList.class);
		if (bufList != null) {
			Buf.Shield shield = bufList.getBufByType(Buf.Shield.class);
			if (shield != null) {
				return false;
			}
			Buf.Defence defence = bufList.getBufByType(Buf.Defence.class);
			if (defence != null) {
				// Defence trims the loss by its first value as a percentage: a subtraction of -50
				// with value 20 becomes -50 - (-10) = -40. A value of 100 or more makes it zero or
				// positive, which the next check treats as no damage.
				subtraction -= defence.getValueAt(0) * subtraction / 100;
			}


			if (subtraction >= 0) {
				return false;
			}
		}

		// Without a BufList the loss is applied in full, and the result can go below zero.
		hp += subtraction;
		if (isAlive()) {
			act.event((short) 3, 2, null);
			return false;
		} else {
			act.event((short) 3, 1, null);
			return true;
		}
	}

	public boolean addHP(int hp) {
		if (!isAlive()) return false;

		if (hp > 0) {
			return add(hp);
		} else if (hp < 0) {
			return dec(hp);
		} else {
			return false;
		}
	}

	public int getHp() {
		return hp;
	}

	public int getMax() {
		return max;
	}

	/**
	 * @return percent in [0..1]
	 */
	public float getPercent() {
		return (float) hp / max;
	}

	public Health init(int hp) {
		this.hp = hp;
		this.max = hp;
		return this;
	}

	public Health init(int hp, int max) {
		this.hp = hp;
		this.max = max;
		return this;
	}

	public boolean isAlive() {
		return hp > 0;
	}

	@Override
	public void reset() {
		super.reset();
		hp = 0;
		max = 1;
	}

	public void setHP_unsafe(int hp) {
		this.hp = hp;
	}

	public boolean testShield() {
		ComponentActor act = getActor();
		if (act == null) return false;

		BufList buf_list = act.getComponentByType(BufList.class);
		if (buf_list != null) {
			Buf.Shield shield = buf_list.getBufByType(Buf.Shield.class);
			return shield != null;
		}
		return false;
	}
}
