package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.misalix.common.Xpatch;

/**
 * An Xpatch drawn getWidth() wide, anchored by the actor's anchor and scaled and rotated about it.
 * The height is the patch's.
 */
public class XpatchActor extends AnchorActor {
	private final Xpatch xpatch;

	public XpatchActor(Xpatch x) {
		xpatch = x;
		// The width is left to the caller, and only the height comes from the patch.
		setHeight(x.getHeight());
	}

	public Xpatch getXpatch() {
		return xpatch;
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		// The actor's anchor is applied through the patch's, for this draw only.
		xpatch.setAnchorXY(getAnchorX(), getAnchorY());
		float w = getWidth();
		xpatch.drawCut(batch, getX(), getY(), w, w, getScaleX(), getScaleY(), getRotation());
		// The shared patch is left with anchor (0, 0), so a later direct draw must set its own
		// anchor first.
		xpatch.setAnchorXY(0, 0);
	}
}
