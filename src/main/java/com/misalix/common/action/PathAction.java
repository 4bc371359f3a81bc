package com.misalix.common.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.misalix.common.action.path.Bezier3;

/**
 * Moves the actor along the curve from its start to its end over duration seconds.
 */
public class PathAction extends TemporalAction {
	private final Bezier3 path;
	private final Vector2 tmp = new Vector2();

	public PathAction(Bezier3 path, float duration) {
		super(duration);
		this.path = path;
	}

	@Override
	protected void update(float percent) {
		// The actor is set onto the curve wherever it stood before, since the curve's start is not
		// taken from the actor.
		path.valueAt(percent, tmp);
		target.setPosition(tmp.x, tmp.y);
	}
}
