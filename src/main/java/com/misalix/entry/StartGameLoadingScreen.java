/*
 * Loading screen whose wait is timed rather than measured: it shows a background, a bar that fills
 * over four seconds and a looping four-frame loading animation, all from one atlas. isReady
 * becomes true once the ready flag is set and four seconds have passed since the screen was
 * constructed. switchScreen then moves to the main menu, starts music and requests skeleton data
 * for two spines, and dispose unloads the atlas.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

public class StartGameLoadingScreen extends BaseLoadingScreen {

    private final String atlas = "bgs/loadingGame.atlas";

    public StartGameLoadingScreen(BaseGame game) {
        super(game);
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(atlas);
    }

    @Override
    public void init() {
        super.init();

        // This local atlas shadows the path field; the TextureAtlas is taken from am under that
        // path.
        TextureAtlas atlas = am.get(this.atlas, TextureAtlas.class);
        ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("loadingbeijing"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);

        ScalableAnchorActor bg_actor = new ScalableAnchorActor(atlas.findRegion("bgBar"));
        bg_actor.setAnchorX(0);
        int cx = 400;
        // Centres the bar on x = 400: a bar 300 wide starts at 250.
        float x = cx - bg_actor.getWidth() / 2;
        int y = 60;
        bg_actor.setPosition(x, y);
        stage.addActor(bg_actor);

        this.bg_actor = bg_actor;
        // The fill sits 1 unit inside each end of the bar, so it can grow to the bar width minus
        // 2.
        float max_width = bg_actor.getWidth() - 1 - 1;
        this.region = atlas.findRegion("fgBar");
        Xpatch x9 = Xpatch.create(region, 10, 10);
        // progress bar grows with elapsed time over loading_time
        XpatchActor fg_actor = new XpatchActor(x9) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Progress depends only on the time since start, clamped to 0..1: with a bar 402
                // wide, at 1000 ms p = 0.25 and the fill is ceil(400 * 0.25) = 100 wide.
                float p = MathUtils.clamp((System.currentTimeMillis() - start) / (float) loading_time ,0,1);
                float w = (float) Math.ceil(max_width * p);
                setWidth((int) w);
            }
        };
        fg_actor.setAnchorX(0);
        fg_actor.setPosition(x + 1, y);
        stage.addActor(fg_actor);

        TextureRegion loading = atlas.findRegion("loading");
        int h = loading.getRegionHeight();
        Array<TextureRegion> ts = new Array<TextureRegion>(4);
        // Each frame crops the same region from its left edge, at widths 178, 198 and 218, and the
        // last frame uses the whole region, so the visible part widens until the loop starts
        // again.
        ts.add(new TextureRegion(loading, 0, 0, 178, h));
        ts.add(new TextureRegion(loading, 0, 0, 198, h));
        ts.add(new TextureRegion(loading, 0, 0, 218, h));
        ts.add(loading);

        ScalableAnchorActor loading_actor = new ScalableAnchorActor(ts.first());
        AnimateAction anim = new AnimateAction(1f, ts);

        loading_actor.addAction(Actions.repeat(RepeatAction.FOREVER, anim));
        loading_actor.setAnchorX(0);
        loading_actor.setPosition(312, y + 40);
        stage.addActor(loading_actor);
    }

    ScalableAnchorActor bg_actor;
    TextureAtlas.AtlasRegion region;

    boolean ready = true;

    private final long loading_time = 4000;
    /**
     * Set when the screen object is constructed, so the bar and isReady both count from then, not
     * from init.
     */
    long start = System.currentTimeMillis();

    @Override
    public boolean isReady() {
        return ready && System.currentTimeMillis() - start >= loading_time;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void switchScreen() {
        MainGame.onLoadResourceOK();
        MainMenuScreen main_screen = new MainMenuScreen(game);
        game.setScreen(main_screen);
        // The main menu is set as the screen and starts its entry animation before the skeleton
        // data for EEMain and Ejinbi is requested.
        main_screen.showAnimation(true);
        PlatformDC.get().getPlayer().playBGM(2);
        String spines[] = new String[]{"EEMain", "Ejinbi"};
        for (String spine : spines) {
            SpineData data = PlatformDC.get().csv().getSpineData(spine);
            PlatformDC.get().getSkeletonData(data, true);
        }
    }
}
