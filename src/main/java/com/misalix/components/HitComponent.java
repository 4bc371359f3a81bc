/*
 * Base of hit testing. ComponentActor.hit delegates to it when the actor is touchable.
 */
package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class HitComponent extends SystemComponent {

	@Override
	public final Subsystem subsystem() {
		return Subsystem.HIT;
	}

	public abstract Actor hit(float x, float y, boolean touchable);

}
