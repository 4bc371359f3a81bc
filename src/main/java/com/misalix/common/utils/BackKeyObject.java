package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * The back-key stack of a screen: the handler pushed last gets the back key
 * (screen.backOp.peek().onBack(screen)).
 */
public class BackKeyObject {

	public interface BackKeyOp {
		void onBack(BaseScreen screen);
	}

	public static void push(BaseScreen s, BackKeyOp op) {
		// There is no duplicate check, so a handler pushed twice is on the stack twice.
		if (s != null) s.backOp.add(op);
	}

	/** Does nothing for a handler that is not on the stack. */
	public static void pop(BaseScreen s, BackKeyOp op) {
		// Compares by identity and removes only the first entry of that handler.
		if (s != null) s.backOp.removeValue(op, true);
	}

	/**
	 * A layer that puts itself on the back-key stack of the screen current when it first acts
	 * (not when it is built, since it may be built for a screen not shown yet); by default the back
	 * key only takes it off the stack again.
	 */
	public static class BackKeyLayer extends Group implements BackKeyOp {
		public BackKeyLayer() {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					// Returns true, so this runs once, on the first act. A layer that never acts
					// is never pushed.
					push(Utils.getBaseGame().getBaseScreen(), BackKeyLayer.this);
					return true;
				}
			});
		}

		@Override
		public void onBack(BaseScreen s) {
			// Only the stack entry goes, and the layer stays where it is.
			pop(s, this);
		}
	}
}
