/*
 * Builds the kung-fu level screen in setup: background, playground, scene UI with health, buff
 * bar, combo text effect, head value and tutorial. On desktop, a key listener turns presses of A,
 * D and space into hub messages. The setup order matters because later steps read state made by
 * earlier ones: the UI needs the playground's player health, and the buff bar and head value need
 * the UI.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenKongFu extends CommonScreen {
    PlaygroundKongfu pg;
    SceneUI ui;
    int level;

    public ScreenKongFu(BaseGame game) {
        super(game);
    }

    /**
     * Only desktop builds get keyboard control. dir_bits keeps bit 0 for A held and bit 1 for D
     * held, so releasing one key can fall back to the other. For example, holding A and then
     * pressing D sends 13; releasing D leaves dir_bits at 1 and sends 12 again. When neither key
     * stays held, 14 is sent. Space sends 10 on press and 11 on release.
     */
    void addKeyMap() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            stage.getRoot().addListener(new InputListener() {
                byte dir_bits = 0;

                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A) {
                        dir_bits |= 1;
                        getHub().sendMessage(null, 12);
                    } else if (keycode == Input.Keys.D) {
                        dir_bits |= (1 << 1);

                        getHub().sendMessage(null, 13);
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, 10);
                    }
                    return super.keyDown(event, keycode);
                }

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    // The released key's bit is cleared before the switch so that only keys still
                    // down decide the message. With both keys down and A released, dir_bits
                    // becomes 2 and 13 is sent.
                    if (keycode == Input.Keys.A || keycode == Input.Keys.D) {
                        if (keycode == Input.Keys.A) {
                            dir_bits &= ~(1);
                        } else {
                            dir_bits &= ~(1 << 1);
                        }
                        switch (dir_bits) {
                            case 1:
                                getHub().sendMessage(null, 12);
                                break;
                            case (1 << 1):
                                getHub().sendMessage(null, 13);
                                break;
                            default:
                                getHub().sendMessage(null, 14);
                                break;
                        }
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, 11);
                    }
                    return super.keyUp(event, keycode);
                }
            });
        }
    }

    void addSceneUI() {
        // Reads the maximum health from the playground, so pg must already be set up. The same
        // value goes into both S and s0 of the shared platform bundle before ui.setup reads it.
        int health_max = pg.getPlayerBehavior().health.getMax();
        ui = new SceneUI(level);

        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("S", health_max);
        bundle.put("s0", health_max);
        bundle.put("flag", "hpIcon");
        ui.setup(bundle);

        getUi_stage().addActor(ui);
    }

    @Override
    public ScreenKongFu setup(int level) {
        // level is stored first because addSceneUI and init_buf_list read this field later in
        // setup.
        this.level = level;
        super.setup(level);

        // 背景
        TextureAtlas atlas = com.misalix.common.Utils.load_get("bgs/bgKongfu.atlas");
        TextureAtlas.AtlasRegion bg = atlas.findRegion("bgKongfu");
        ScalableAnchorActor bg_actor = new ScalableAnchorActor(bg);
        bg_actor.setPosition(0, 0);
        bg_actor.setAnchor(0, 0);
        // The background is added to the stage before the playground, so scene2d draws it
        // underneath.
        stage.addActor(bg_actor);

        pg = new PlaygroundKongfu();
        pg.starEvaluateData = getStarEvaluateData();
        pg.setup(level);
        stage.addActor(pg);

        // addSceneUI creates ui, which init_buf_list and trySetHeadValue both read, so it has to
        // run before them.
        this.addSceneUI();
        addKeyMap();
        this.init_buf_list();
        setupTextEffect(200f, 300f, 200f, 360f);
        // The combo counter receives textEffect only after setupTextEffect has been called.
        pg.comboCounter.setComboEffect(textEffect);

        trySetHeadValue();

        tryAddTutorial(level);

        return this;
    }

    public PlaygroundKongfu getPg() {
        return pg;
    }

    void init_buf_list() {
        // The base class can return null; layout is applied only when a buff layer actually
        // exists.
        BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(level));
        if (bufLayer != null) {
            bufLayer.setRowCenter(400f, 80f, 40f);
        }
    }

    void trySetHeadValue() {
        final TexStringActor headValue;
        // Only a UI that defines a TexStringActor named headValue shows the playground's info
        // string; otherwise the step is skipped.
        if ((headValue = ui.getObject("headValue", TexStringActor.class)) != null) {
            headValue.setString(pg.es.info);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
        }
    }
}
