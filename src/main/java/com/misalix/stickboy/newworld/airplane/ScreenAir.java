/*
 * Screen for an air level. setup stores the level, then builds the background, the playground
 * (which owns the player), the scene UI, the buff list, a text effect, the header text and an
 * optional tutorial. initUI depends on the playground made in initRoles for the player and its
 * base health, and trySetHeadValue needs both ui and pg.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenAir extends CommonScreen {

    int glv;
    PlaygroundAir pg;
    SceneUI ui;

    public ScreenAir(BaseGame game) { super(game); }

    public PlaygroundAir getPg() {
        return pg;
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);

        if (InputUtils.isBackKeyOK())
        {
        }
    }

    @Override
    public ScreenAir setup(int level)
    {
        this.glv = level;
        super.setup(level);

        // The background is added to the stage first, so it draws beneath the playground.
        initBg();

        initRoles();
        initUI();
        init_buf_list();

        setupTextEffect(175, 400, 200, 360);

        trySetHeadValue();
        tryAddTutorial(level);

        return this;
    }

    void trySetHeadValue() {
        // The header text is set only when the UI defines a "headValue" object.
        TexStringActor headValue = ui.getObject("headValue", TexStringActor.class);
        if (headValue != null)
            headValue.setString(pg.es.info);
    }

    void init_buf_list() {
        // Cooling time depends on the level; a null layer means there is no buff row to place.
        BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (bufLayer != null) {
            bufLayer.setRowCenter(400, 80, 40);
        }
    }

    void initBg() {
        TextureAtlas atlas = Utils.load_get("bgs/bgAir.atlas");
        ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("bgAir"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);
    }

    void initRoles()
    {
        pg = new PlaygroundAir(getOrthoCamera());
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg.setup(glv));
    }

    void initUI()
    {
        PlayerBehavior playerBehavior = pg.playerBehavior;
        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        // Publishes the base health maximum to the UI bundle under both "S" and "s0".
        int max = pg.baseHealth.getMax();
        bundle.put("S", max);
        bundle.put("flag", "flag");
        bundle.put("s0", max);

        // "heightAlpha" is stored in thousandths (500 gives 0.5, default 0), so the player snaps
        // to its starting height before the UI is added.
        playerBehavior.init_Y_by_alpha(bundle.get ("heightAlpha", 0) / 1000f);
        getUi_stage().addActor(ui.setup(bundle));
    }


}
