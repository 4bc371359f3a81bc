package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** 矩形碰撞盒。
 * The box is offset from the actor's position and is in scaled units, as the callers compute it
 * from the character data and the actor's scale.
 */
public class HitBoxComponent extends HitComponent {

	public float offX, offY, width, height;

	public void set(float x, float y, float w, float h) {
		offX = x;
		offY = y;
		width = w;
		height = h;
	}

	/**
	 * x and y are local to the actor and unscaled, so they are scaled before the test against the
	 * box.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		ComponentActor actor = getActor();
		if(actor == null) {
			return null;
		}
		// Example: scale 2 turns local (10, 5) into (20, 10) before the test.
		x *= actor.getScaleX();
		y *= actor.getScaleY();
		// The edges count as inside.
		if(x >= offX && x <= offX + width && y >= offY && y <= offY + height) {
			return actor;
		}
		return null;
	}

	@Override
	public void reset() {
		super.reset();
		offX = offY = width = height = 0;
	}
}
