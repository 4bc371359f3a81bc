/*
 * Loading screen shown before a level. It draws a background, a progress bar that fills over one
 * second and a looping loading animation from its own atlas. On enter, it unloads menu atlases and
 * those of other level themes, then queues the atlases for the level's theme plus the shared UI
 * atlases. Once at least one second has passed since construction the screen reports ready, and
 * switchScreen builds skeleton data for the chosen theme before starting the level.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.entry.BaseLoadingScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

import java.util.HashSet;
import java.util.Set;

public class TransmitGame extends BaseLoadingScreen {

    /**
     * Every atlas named in atlasTable, filled once by the static block; duplicates such as
     * ca.atlas appear only once.
     */
    static final Set<String> gameAtlasSet = new HashSet<String>(8);

    /**
     * Each row lists the atlases of one level theme; updateGameScreenData picks a row from the
     * level type.
     */
    static final String[][] atlasTable = {
            { "bgTower.atlas", "ca.atlas" },
            { "bgs/bgAir.atlas", "ca.atlas" },
            { "bgs/bgSubmarine.atlas", "submarine.atlas" },
            { "bgRobot.atlas", "robot.atlas" },
            { "bgs/bgKongfu.atlas", "kongfu.atlas" },
            { "stick.atlas", "stick.atlas" }
    };

    static {
        for (String[] atlasList : TransmitGame.atlasTable) {
            for (String atlasFile : atlasList) {
                gameAtlasSet.add(atlasFile);
            }
        }
    }

    static final String[] spine_list = {
            "ca.atlas",

            "bgTower.atlas",

            "submarine.atlas",

            "kongfu.atlas",

            "robot.atlas",

            "bomb.atlas"
    };

    static final String[] bomb_spine_list = {};

    private final String atlas = "bgs/loadingGame.atlas";

    boolean ready = true;

    private final long loading_time;

    long start;

    int glv, atlasIndex;

    ScalableAnchorActor bg_actor;
    TextureAtlas.AtlasRegion region;

    public TransmitGame(BaseGame game, int glv) {
        super(game);
        // Minimum time in milliseconds, counted from start, before isReady can return true.
        loading_time = 1000L;
        start = System.currentTimeMillis();
        this.glv = glv;

        init_load();
    }

    /**
     * Linear search using equals.
     */
    static boolean contains(String[] strings, String str) {
        for (String s : strings) {
            if (s.equals(str)) return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the loading screen's own atlas, which init_load loaded.
        Utils.unload(atlas);
    }

    public void init_load() {
        TextureAtlas fgsAtlas = Utils.load_get(atlas);

        ScalableAnchorActor bg = new ScalableAnchorActor(fgsAtlas.findRegion("loadingbeijing"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);

        bg = new ScalableAnchorActor(fgsAtlas.findRegion("bgBar"));
        bg.setAnchorX(0);
        // With a left anchor, this x centres the bar on x = 400.
        float bx = 400f - bg.getWidth() / 2;
        bg.setPosition(bx, 60f);
        stage.addActor(bg);
        bg_actor = bg;

        // The fill is 2 units narrower than the frame and drawn 1 unit in, so it stays inside the
        // frame.
        float length = bg.getWidth() - 2;
        region = fgsAtlas.findRegion("fgBar");
        XpatchActor fg = new XpatchActor(Xpatch.create(region, 10, 10)) {
            @Override
            public void act(float delta) {
                super.act(delta);

                // The fill fraction grows linearly over the first second since start; for example,
                // 500 ms gives half the length, rounded up to whole units.
                float interpolation = MathUtils.clamp((System.currentTimeMillis() - start) / 1000f, 0f, 1f);

                setWidth((int) Math.ceil(length
                        * interpolation));
            }
        };
        fg.setAnchorX(0);
        fg.setPosition(bx + 1, 60f);
        stage.addActor(fg);

        TextureRegion region = fgsAtlas.findRegion("loading");
        int height = region.getRegionHeight();
        Array<TextureRegion> array = new Array<TextureRegion>(4);
        // Four frames crop the same region to widths 178, 198, 218 and its full width, and
        // AnimateAction plays them in a loop repeated forever by the -1 count.
        array.add(new TextureRegion(region, 0, 0, 178, height));
        array.add(new TextureRegion(region, 0, 0, 198, height));
        array.add(new TextureRegion(region, 0, 0, 218, height));
        array.add(region);
        ScalableAnchorActor loading_anim = new ScalableAnchorActor(array.first());
        loading_anim.addAction((Actions.repeat(-1, new AnimateAction(1f, array))));
        loading_anim.setAnchorX(0);
        loading_anim.setPosition(312f, 60f + 40f);
        stage.addActor(loading_anim);
    }

    @Override
    public boolean isReady() {
        return ready && (System.currentTimeMillis() - start) >= loading_time;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        PlatformUtils.closeFeatureView();

        updateGameScreenData();

        // Requests a garbage collection after the bulk unload.
        System.gc();
    }

    @Override
    public void switchScreen() {
        updateSkeletonData();

        Levels.startLevel(glv);
    }

    public void updateGameScreenData() {
        Utils.unload("bgs/bgMain.atlas");
        Utils.unload("mainScreen.atlas");

        Utils.unload("lvBack.atlas");
        Utils.unload("lvNormal.atlas");

        Utils.unload("endless.atlas");

        // The level type picks the theme row: types 2, 3 and 4 map to rows 4, 2 and 3, and the
        // other types map to the row of the same number.
        switch (Levels.type(glv)) {
            case 0:
                atlasIndex = 0;
                break;
            case 1:
                atlasIndex = 1;
                break;
            case 2:
                atlasIndex = 4;
                break;
            case 3:
                atlasIndex = 2;
                break;
            case 4:
                atlasIndex = 3;
                break;
            case 5:
                atlasIndex = 5;
                break;
        }
        String atlas[] = atlasTable[atlasIndex];
        // unload unused atlas
        for (int i = 0; i < atlasTable.length; ++i) {
            if (i == atlasIndex)
                continue;
            for (String s : atlasTable[i]) {
                if (!contains(atlas, s)) {
                    Utils.unload(s);
                }
            }
        }
        Utils.finishLoading();

        // load game atlas
        for (String s : atlasTable[atlasIndex]) {
            Utils.load(s, TextureAtlas.class);
        }

        // sceneui.atlas is the atlas that TextEffect reads its digit fonts and word images from.
        Utils.load("sceneui.atlas", TextureAtlas.class);
        Utils.load("warning.atlas", TextureAtlas.class);
    }

    void updateSkeletonData() {
        String atlas[] = atlasTable[atlasIndex];

        HashSet<String> atlas_set = new HashSet<String>(4);
        for (String s : atlas) {
            atlas_set.add(s);
        }

        // Bomb skeletons are built for every theme.
        atlas_set.add("bomb.atlas");

        // Only spine entries whose atlas belongs to the chosen theme or is bomb.atlas get their
        // skeleton data fetched before the level starts.
        for (SpineData d : PlatformDC.get().csv().getSpineDataList()) {
            if (atlas_set.contains(d.spineAtlas())) {
                PlatformDC.get().getSkeletonData(d, true);
            }
        }
    }
}
