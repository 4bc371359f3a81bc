/*
 * Behaviour-tree node that moves an actor in a straight line at a set velocity, scaled by the
 * frame delta.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class MoveBehavior implements BehaviorComponent {
	Actor actor;
	float vx;
	float vy;

	public MoveBehavior(Actor actor) {
		this.actor = actor;
	}

	@Override
	public ReturnCode behave(float delta) {
		float desX = actor.getX() + vx * delta;
		float desY = actor.getY() + vy * delta;
		actor.setPosition(desX, desY);

		// It never finishes on its own: it reports Running every frame, so it keeps moving the
		// actor for as long as it is ticked.
		return ReturnCode.Running;
	}

	public Actor getActor() {
		return actor;
	}

	public float getVx() {
		return vx;
	}

	public float getVy() {
		return vy;
	}

	public void setActor(Actor actor) {
		this.actor = actor;
	}

	public MoveBehavior setVelocity(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
		return this;
	}
}
