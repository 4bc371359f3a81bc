/*
 * Banner that loads its atlas on construction and builds a nine-patch background with a message
 * sprite. show drops it from the top edge, holds it for 3 seconds, lifts it away, then removes it
 * and unloads the atlas. playEndless switches to the endless level and unloads the atlas once the
 * new stage first acts. dispose does nothing but unload the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.BaseGame;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.stickboy.Helper;

public class UnlockPanel extends Group implements Disposable {

    public UnlockPanel() {
        init();
    }

    /**
     * The same key loads the atlas in init and unloads it in dispose.
     */
    final String atlas = "unlock.atlas";

    @Override
    public void dispose() {
        Utils.unload(atlas);
    }

    void init() {
        TextureAtlas ui = Utils.load_get(atlas);
        TextureAtlas.AtlasRegion region = ui.findRegion("unlockBoarder");
        MyNinePatch patch = new MyNinePatch(region, 24, 24, 4, 32);
        NinePatchActor bg = new NinePatchActor(patch);
        // 0.75 of 480×160, which is 360×120.
        bg.setSize(480*0.75f, 160*0.75f);
        patch.setAnchor(0.5f, 0);
        addActor(bg);

        Helper.add(this, UI.makeSprite(ui, "unlockMessage"), 0, 50);
    }

    void playEndless() {
        BaseGame game = Utils.getBaseGame();
        EndlessLevelEntry2 level = new EndlessLevelEntry2(game);
        level.setup();
        game.setScreen(level);
        // Runs on the first act of the new level's stage and returns true, so dispose happens
        // once.
        level.getStage().addAction(new Action(){
            @Override
            public boolean act(float delta) {
                dispose();
                return true;
            }
        });
    }

    public void showDebug() {
        float end_y = 420;
        // Places the panel straight at y 420, with no animation and no removal.
        this.setPosition(800/2, end_y);
    }

    public void show() {
        float end_y = 430;
        this.setPosition(800/2, 480);
        // Falls from y 480 to 430 in 0.5 s, then after 3 s moves up 70 to 500 in 0.5 s before
        // removing and disposing.
        MoveToAction move2 = Actions.moveTo(800/2, end_y, 0.5f, Interpolation.bounce);
        MoveByAction hide = Actions.moveBy(0, 70, 0.5f, Interpolation.bounceIn);
        addAction(Actions.sequence(move2, Actions.delay(3), hide, new Action() {
            @Override
            public boolean act(float delta) {
                remove();
                dispose();
                return true;
            }
        }));
    }
}
