/*
 * Builds and runs one submarine level screen. `setup` stores the level, runs the base setup, then
 * `init2` stacks the background, two cloud sprites and the `PlaygroundSubmarine` on the stage. It
 * then builds the HUD from a `Bundle` filled with the level's CSV row and the playground timer. On
 * desktop it also adds a keyboard listener that turns A, D and Space into numbered hub messages.
 * The buff row is laid out last because it needs the `SceneUI` created during `init2`.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenSubmarine extends CommonScreen{
    PlaygroundSubmarine pg;
    SceneUI ui;
    /**
     * Level number, assigned at the top of `setup` so that `init2`, `addSceneUI` and
     * `init_buf_list` all read the same value.
     */
    int glv;

    public ScreenSubmarine(BaseGame game) {
        super(game);
    }

    public PlaygroundSubmarine getPg() {
        return pg;
    }

    public SceneUI getUi() {
        return ui;
    }

    /**
     * Takes an actor and an `Image` component from `Objects`, attaches the image and sets its
     * atlas region. It returns the actor, while `buildImage` returns the component.
     */
    static ComponentActor build(TextureAtlas atlas, String region) {
        ComponentActor ca = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        ca.addComponent(image);
        image.setRegion(atlas.findRegion(region));
        return ca;
    }

    static Image buildImage(TextureAtlas atlas, String region) {
        return buildImage(atlas.findRegion(region));
    }

    static Image buildImage(TextureRegion region) {
        ComponentActor ca = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        ca.addComponent(image);
        image.setRegion(region);
        return image;
    }

    void addKeyMap() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            stage.getRoot().addListener(new InputListener() {
                // Bit 0 is set while A is held and bit 1 while D is held, so releasing one key can
                // fall back to the other.
                byte dir_bits = 0;
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A) {
                        dir_bits |= 0x1;
                        getHub().sendMessage(null, 12);
                    } else if (keycode == Input.Keys.D) {
                        dir_bits |= 0x2;
                        getHub().sendMessage(null, 13);
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, 10);
                    }
                    return super.keyDown(event, keycode);
                }

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    if (keycode == Keys.A || keycode == Keys.D) {
                        if (keycode == Keys.A) {
                            dir_bits &= ~0x1;
                        } else {
                            dir_bits &= ~0x2;
                        }
                        // After clearing the released key's bit, only 0, 1 or 2 remain, so
                        // `default` means 0 and sends 14. Example: hold A, press D (bits 3,
                        // message 13), release D, leaving bits 1, so message 12 is sent again.
                        switch (dir_bits) {
                            default:
                                // no direction key held
                                getHub().sendMessage(null, 14);
                                break;
                            case 1:
                                getHub().sendMessage(null, 12);
                                // L
                                break;
                            case 2:
                                getHub().sendMessage(null, 13);
                                break;
                        }
                    } else if (Keys.SPACE == keycode){
                        // Space release sends 11, pairing with the 10 sent on press.
                        getHub().sendMessage(null, 11);
                    }
                    return super.keyUp(event, keycode);
                }
            });
        }
    }


    /**
     * Fills the shared bundle from the level's CSV row and the playground timer, passing 1 and 5
     * as the defaults for `target` and `maxBulletN`. `pg` must already exist here.
     */
    void addSceneUI() {
        GlvObj lv = PlatformDC.get().csv().getGlvObj(glv);
        Bundle info = PlatformDC.get().getBundle();

        PlayerBehavior player = pg.getPlayer().getComponentByType(PlayerBehavior.class);

        Timer timer = pg.timer;
        // The cast drops any fraction, so a duration of 59.9 is stored as 59 in both `S` and `s0`.
        int duration = (int) timer.getDuration();

        info.put("S", duration);
        info.put("s0", duration);
        info.put("flag", "timerIcon");
        info.put("scoreTarget", lv.getInt("target", 1));
        info.put("bulletN", lv.getInt("maxBulletN", 5));

        info.putObject("timerObj", timer);

        ui = new SceneUI(glv);
        getUi_stage().addActor(ui.setup(info));
    }

    void init2() {
        TextureAtlas atlas_bgSubmarine = Utils.load_get("bgs/bgSubmarine.atlas");
        ScalableAnchorActor bg;
        {
            bg = new ScalableAnchorActor(atlas_bgSubmarine.findRegion("bgSubmarine"));
            bg.setAnchor(0, 0);
            stage.addActor(bg);
        }
        TextureAtlas atlas_submarine = Utils.load_get("submarine.atlas");
        ScalableAnchorActor yun1 = new ScalableAnchorActor(atlas_submarine.findRegion("yun"));
        yun1.setPosition(500, 400);
        stage.addActor(yun1);
        ScalableAnchorActor yun2 = new ScalableAnchorActor(atlas_submarine.findRegion("yun2"));
        yun2.setPosition(100, 400);
        stage.addActor(yun2);

        // Added after the background and clouds so it draws above them, and built before
        // `addSceneUI`, which reads its timer.
        pg = new PlaygroundSubmarine(getOrthoCamera()).setup(glv);
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg);

        addSceneUI();
        addKeyMap();
    }

    void init_buf_list() {
        BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (bufLayer != null) {
            // The row starts lower when fewer buffs are shown: 3 buffs start at 425, and 1 buff
            // starts at 425 + 80 × 2 = 585.
            bufLayer.setRow2(425 + 80f * (3 - bufLayer.getBufNumber()), 80, 40);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        if (InputUtils.isBackKeyOK()) {
        }
    }

    @Override
    public ScreenSubmarine setup(int level) {
        // Steps must stay in this order: `init2` needs `glv`, and `init_buf_list` needs the `ui`
        // that `init2` creates.
        this.glv = level;
        super.setup(level);

        init2();
        init_buf_list();
        setupTextEffect(175, 300, 300, 200);
        tryAddTutorial(level);
        return this;
    }

}
