/*
 * Moves an actor each frame by its velocity while adding a constant acceleration to that velocity.
 * It can also turn the actor to face its direction of travel.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;

import net.misalix.behavior.tree.core.ReturnCode;

/**
 * difference with MoveBehavior : consider acc
 */
public class MoveAccBehavior extends MoveBehavior {
	public MoveAccBehavior(ComponentActor a) {
		super(a);
	}

	float ax;
	float ay;

	boolean update_rotation_ = false;

	@Override
	public ReturnCode behave(float delta) {
		float desX = actor.getX() + vx * delta;
		float desY = actor.getY() + vy * delta;

		// Velocity is updated after the new position is computed, so each frame moves the actor by
		// the previous frame's velocity.
		vx += ax * delta;
		vy += ay * delta;

		actor.setPosition(desX, desY);
		if(update_rotation_) {
			float degree = (float)(Math.atan2(vy, vx) * 180 / Math.PI);
			actor.setRotation(degree);
		}
		return ReturnCode.Running;
	}

	public MoveAccBehavior setAcc(float ax, float ay) {
		this.ax = ax;
		this.ay = ay;
		return this;
	}

	public boolean updateRotation() {
		return update_rotation_;
	}

	public boolean updateRotation(boolean update) {
		boolean old = update_rotation_;
		update_rotation_ = update;
		return old;
	}
}
