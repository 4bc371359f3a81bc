/*
 * Builds the tower-mode screen for one level: a frame and three background layers, the
 * PlaygroundTower that runs the fight, and the scene UI on the separate UI stage. setup(level)
 * fixes the order of construction. The UI reads the player's max health, so it must follow
 * initRoles; the buff list needs the UI; and the combo counter can only take textEffect after
 * setupTextEffect has created it. Coins fly toward the UI's coin icon, and dispose unloads the
 * atlas that initBg loaded.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.action.RandomAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenTower extends CommonScreen {
    //特殊图，可以配置在配置表中@
    ScalableAnchorActor bg1, bg2, bg3;

    SceneUI sui;
    PlaygroundTower tower;

    /**
     * Level number, stored before super.setup runs so that the init steps can read it.
     */
    int glv;

    public ScreenTower(BaseGame game) {
        super(game);
    }

    @Override
    protected float dest_coin_x() {
        return sui.getCoinIcon().getX();
    }

    @Override
    protected float dest_coin_y() {
        return sui.getCoinIcon().getY();
    }

    @Override
    public void dispose() {
        Utils.unload("bgTower.atlas");
        super.dispose();
    }

    /**
     * The frame region drops 2 pixels from each side, and the frame is given a width of 802 and
     * placed at x = -1 and y = 480 with anchor (0, 1). All three layers are placed at x = 400, and
     * bg3 is placed at half its own height. Every actor added here has touch disabled.
     */
    void initBg() {
        TextureAtlas atlas = Utils.load_get("bgTower.atlas");
        TextureRegion bgFrame0 = atlas.findRegion("bg1");
        TextureRegion bg = new TextureRegion(bgFrame0, 2, 0, bgFrame0.getRegionWidth() - 4, bgFrame0.getRegionHeight());
        ScalableAnchorActor frame = new ScalableAnchorActor(bg); //800x480
        frame.setWidth(400 * 2 + 2);
        frame.setAnchor(0, 1);
        frame.setPosition(-1, 480);
        stage.addActor(frame);

        bg1 = new ScalableAnchorActor(atlas.findRegion("beijing1"));
        bg2 = new ScalableAnchorActor(atlas.findRegion("beijing2"));
        bg3 = new ScalableAnchorActor(atlas.findRegion("beijing3"));

        stage.addActor(bg1);
        stage.addActor(bg2);
        stage.addActor(bg3);

        bg1.setPosition(400, 271);
        bg2.setPosition(400, 198);
        bg3.setPosition(400, bg3.getHeight() / 2);
        bg1.setScale(1.05f);
        bg2.setScale(1.05f);
        bg3.setScale(1.05f);

        frame.setTouchable(Touchable.disabled);
        bg1.setTouchable(Touchable.disabled);
        bg2.setTouchable(Touchable.disabled);
        bg3.setTouchable(Touchable.disabled);
    }

    /**
     * Fills the platform bundle before sui.setup reads it: the player's max health under both S
     * and s0, and the flag hpIcon. Needs the tower built by initRoles.
     */
    void initNewSceneUI() {
        PlatformDC.get().csv();
        PlayerBehavior player = tower.getPlayer();
        sui = new SceneUI(glv);
        Bundle pack = PlatformDC.get().getBundle();
        pack.put("S", player.health.getMax());
        pack.put("s0", player.health.getMax());
        pack.put("flag", "hpIcon");
        sui.setup(pack);
        getUi_stage().addActor(sui);
    }

    void initRoles() {
        tower = new PlaygroundTower();
        tower.starEvaluateData = getStarEvaluateData();
        tower.setup(glv);
        stage.addActor(tower);
    }

    /**
     * The cooling time is looked up for the level, and the row is positioned only when the base
     * class returned a layer.
     */
    void init_buf_list() {
        BufLayer bufLayer = super.init_buf_list(sui, Const.getCoolingTime(glv));
        if (bufLayer != null) {
            bufLayer.setRowCenter(400, 80, 40);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {

        }
    }

    @Override
    public ScreenTower setup(int level) {
        this.glv = level;
        super.setup(level);
        initBg();
        initRoles();
        initNewSceneUI();
        init_buf_list();
        trySetHeadValue();
        setupTextEffect(175, 345, 70, 300);
        tower.comboCounter.setComboEffect(textEffect);
        tryAddTutorial(level);
        return this;
    }

    /**
     * Starts endless random motion on each background layer, since repeat(-1) never ends. All
     * three use 0.3; bg2 gets the largest first two values (1.6 and 1.28) and bg3 the smallest
     * (0.6).
     */
    public void shake() {
        RandomAction.RandomRectAction action0 = new RandomAction.RandomRectAction(1, 1, 0.3f);
        RandomAction.RandomRectAction action1 = new RandomAction.RandomRectAction(1.6f, 1.6f * 0.8f, 0.3f);
        RandomAction.RandomRectAction action2 = new RandomAction.RandomRectAction(0.6f, 0.6f, 0.3f);

        bg1.addAction(Actions.repeat(-1, action0));
        bg2.addAction(Actions.repeat(-1, action1));
        bg3.addAction(Actions.repeat(-1, action2));
    }

    /**
     * Writes tower.es.info to the headValue object only when the UI defines one.
     */
    void trySetHeadValue() {
        TexStringActor stringActor = sui.getObject("headValue", TexStringActor.class);
        if (stringActor != null) {
            stringActor.setString(tower.es.info);
        }
    }
}
