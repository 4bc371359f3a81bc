package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * 立即执行一次，然后结束。
 */
public class RunOnceAction extends Action {
    Runnable fn;
    public RunOnceAction(Runnable fn) {
        this.fn = fn;
    }

    /**
     * Returns true when the action has finished.
     */
    @Override
    public boolean act(float delta) {
        // A null fn still completes on the first frame.
        if (fn != null) fn.run();
        return true;
    }
}
