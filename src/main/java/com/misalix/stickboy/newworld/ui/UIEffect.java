/*
 * Adds entry and exit animations to UI panels. Each constructor queues a one-shot action that
 * calls onEnter on the first act, giving subclasses a hook once the panel is updated. scale_in
 * grows the panel from 0.1 to 0.9 with touch disabled and re-enables touch through onScaleInDone.
 * scale_out shrinks and fades it, then removes it and calls onExit. Both turn transform on,
 * because UI starts with it off and the scale would not reach the children otherwise.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

public class UIEffect extends UI {
    public UIEffect() {
        super(0);
        // Returning true ends the action, so onEnter runs once.
        this.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                UIEffect.this.onEnter();
                return true;
            }
        });
    }

    public UIEffect(int glv) {
        super(glv);
        this.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                UIEffect.this.onEnter();
                return true;
            }
        });
    }

    protected void onEnter() {

    }

    protected void onExit() {

    }

    protected void onScaleInDone() {
        setTouchable(Touchable.enabled);
    }

    public UIEffect scale_in() {
        return scale_in(0.4f, Interpolation.bounceOut);
    }

    public UIEffect scale_in(float duration) {
        return scale_in(duration, null);
    }

    /**
     * The panel ends at 0.9 rather than full size, and a null ip makes the scale change linear.
     */
    public UIEffect scale_in(float duration, Interpolation ip) {
        this.setTransform(true);
        setTouchable(Touchable.disabled);
        setScale(0.1f);
        addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, duration, ip),
            new Action() {
                @Override
                public boolean act(float delta) {
                    UIEffect.this.onScaleInDone();
                    return true;
                }
            }
        ));
        return this;
    }

    public UIEffect scale_out() {
        return scale_out(0.2f);
    }

    public UIEffect scale_out(float duration) {
        this.setTransform(true);
        setTouchable(Touchable.disabled);
        ScaleToAction scale_to = Actions.scaleTo(0.1f, 0.1f, duration);
        AlphaAction alpha = Actions.alpha(0, duration);
        // Removal happens before onExit, so onExit runs with the panel already out of its parent.
        Action removeSelf = new Action() {
            @Override
            public boolean act(float delta) {
                UIEffect.this.remove();
                UIEffect.this.onExit();
                return true;
            }
        };
        addAction(Actions.sequence(Actions.parallel(scale_to, alpha), removeSelf));
        return this;
    }

}
