package com.misalix.stickboy.newworld.ui;

import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;

public class UIBackLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    public UIBackLayer() {
        this(0);
    }
    public UIBackLayer(int glv) {
        // UIEffect runs onEnter once, on the first act(), once the layer is in a stage; it
        // registers the layer for the back key.
        super(glv);
    }

    @Override
    protected void onEnter() {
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
