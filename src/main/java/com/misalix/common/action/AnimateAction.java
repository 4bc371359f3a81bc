package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;

/**
 * Shows the frames one after another over duration seconds on an actor whose region can be set
 * (a ScalableAnchorActor), then completes; wrap it in a repeat to loop.
 */
public class AnimateAction extends TemporalAction {
	private final Array<? extends TextureRegion> frames;

	public AnimateAction(float duration, Array<? extends TextureRegion> frames) {
		super(duration);
		this.frames = frames;
	}

	@Override
	protected void update(float percent) {
		int n = frames.size;
		if (n == 0) return;
		// Example: 4 frames at percent 0.6 give frame 2. Percent 1 is clamped to the last frame.
		int i = Math.min((int) (percent * n), n - 1);
		((SettableProtocol) target).setTextureRegion(frames.get(i));
	}
}
