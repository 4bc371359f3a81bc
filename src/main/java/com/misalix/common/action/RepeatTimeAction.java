/*
 * Restarts the wrapped action each time it completes, until the elapsed time summed over all runs
 * reaches duration. Once elapsed passes duration, the next call returns true without acting the
 * inner action, so a run still in progress is cut off. finish() stops restarts early, but it only
 * takes effect when the inner action completes.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

public class RepeatTimeAction extends DelegateAction {
	private float duration;
	private float elapsed;
	private boolean finished;

	public RepeatTimeAction (Action action, float duration) {
		setAction(action);
		this.duration = duration;
		elapsed = 0;
		finished = false;
	}

	protected boolean delegate (float delta) {
		boolean result = true;
		if (elapsed >= duration) return result;

		elapsed += delta;
		if (action.act(delta)) {
            if (finished || elapsed >= duration) return result;
			if (action != null) action.restart();
		}
        result = false;
		return result;
	}

    /**
     * 标记结束，当前action完成后不再重启
     */
    public void finish() {
        finished = true;
    }

	public void restart () {
		super.restart();
		elapsed = 0;
		finished = false;
	}
}
