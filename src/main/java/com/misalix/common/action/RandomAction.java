package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Only a holder for the nested random actions.
 */
public class RandomAction {

	/**
	 * Jitter: over duration, moves the actor to a random point within +-dx, +-dy of the position it
	 * had when the action first ran, then completes. Repeating it never drifts away.
	 */
	public static class RandomRectAction extends TemporalAction {
		private final float dx, dy;
		private boolean hasHome;
		private float homeX, homeY, fromX, fromY, toX, toY;

		public RandomRectAction(float dx, float dy, float duration) {
			super(duration);
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		protected void begin() {
			// Home is taken once, so each repeat aims around the first position rather than the
			// last target.
			if (!hasHome) {
				hasHome = true;
				homeX = target.getX();
				homeY = target.getY();
			}
			// Each run starts where the actor is now, so repeated jitters move on without a jump.
			fromX = target.getX();
			fromY = target.getY();
			toX = homeX + MathUtils.random(-dx, dx);
			toY = homeY + MathUtils.random(-dy, dy);
		}

		@Override
		protected void update(float percent) {
			target.setPosition(fromX + (toX - fromX) * percent, fromY + (toY - fromY) * percent);
		}

		@Override
		public void reset() {
			super.reset();
			// A reset actor is free to take a new home on its next run.
			hasHome = false;
		}
	}
}
