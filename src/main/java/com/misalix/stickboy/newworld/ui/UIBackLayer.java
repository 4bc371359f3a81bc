package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;

public class UIBackLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    private boolean pushed;

    public UIBackLayer() {
        this(0);
    }
    public UIBackLayer(int glv) {
        super(glv);
        // onEnter runs on the first act(), once the layer is in a stage, and registers the layer
        // for the back key.
        this.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                UIBackLayer.this.onEnter();
                return true;
            }
        });
    }

    @Override
    protected void onEnter() {
        if (pushed) {
            return;
        }
        pushed = true;
        pushSelf();
    }

    /**
     * Unregisters from the back-key stack before leaving the stage.
     */
    public void close() {
        pop();
        remove();
    }

    void pushSelf() {
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        BackKeyObject.push(screen, this);
    }

    void pop() {
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        pop(screen);
    }

    void pop(BaseScreen screen) {
        pushed = false;
        BackKeyObject.pop(screen, this);
    }

    /**
     * Only pops the registration; the layer itself stays in the stage.
     */
    @Override
    public void onBack(BaseScreen screen) {
        pop(screen);
    }
}
