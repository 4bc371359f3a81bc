/*
 * Builds a level selection screen from a scrolling map, a decorative front mask and a SelectUI
 * panel. The constructor only adds the back layer. setup(select_lv) must run next, because it
 * creates the map, the mask and the UI, and ui stays null until then. When the player taps a level
 * on the map, on_map_select records it, passes it to the UI and plays a sound. Each frame render
 * checks the back key and returns to the main menu.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

@Deprecated
public class SelectLevelScreen extends StickScreen {
    /**
     * Level that is currently highlighted. setup clamps it to 1..Levels.level_count(), and
     * on_map_select compares against it so that tapping the same level again does nothing.
     */
    int current_selected_lv;
    
    MapLayer mapLayer;

    Settings settings;

    SelectUI ui;

    public SelectLevelScreen(BaseGame game) {
        super(game);
        init();
    }

    /**
     * Make sure value is in range, [1, Levels.level_count()]
     */
    private int wrap_selected_lv(int lv) {
        // With 20 levels, 0 becomes 1 and 25 becomes 20.
        return MathUtils.clamp(lv, 1, Levels.level_count());
    }

    void addBackLayer() {
        TextureAtlas ta = Utils.load_get("lv.atlas");
        TextureRegion r = ta.findRegion("farBg");
        // With d = 2, a 404-pixel-wide region becomes a 400-pixel view starting at x = 2.
        final int d = 2;
        
        // trim d pixels from the left and right edges
        TextureRegion r2 = new TextureRegion(r, d, 0, r.getRegionWidth() - d * 2, r.getRegionHeight());
        
        ScalableAnchorActor bg = new ScalableAnchorActor(r2);
        bg.setWidth(800);
        // The anchor (0, 1) is the top-left corner, so placing it at (0, 480) hangs the image down
        // from the top edge.
        bg.setAnchor(0, 1);
        bg.setPosition(0, 480);
        stage.addActor(bg);
    }

    void addFrontMask() {
        TextureAtlas ta = Utils.load_get("lv.atlas");
        TextureRegion r = ta.findRegion("nearBg");
        
        ScalableAnchorActor bg = new ScalableAnchorActor(r);
        bg.setAnchor(0, 0);
        bg.setPosition(0, 0);
        // Touches are disabled so this overlay on the UI stage does not catch clicks.
        bg.setTouchable(Touchable.disabled);
        
        getUi_stage().addActor(bg);
    }

    /**
     * End up with UI call
     */
    public void applyPropPolicy(int lv) {
        // Needs setup to have run first, because ui is created there.
        ui.on_select_lv(lv);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Releases the atlas that addBackLayer and addFrontMask load.
        Utils.unload("lv.atlas");
    }

    void init() {
        settings = PlatformDC.get().getSettings();

        addBackLayer();

    }

    public void onBack() {
        MainMenuScreen screen = new MainMenuScreen(game);
        game.setScreen(screen);
        // The animation flag is set on the new screen only after it has become the active screen.
        screen.showAnimation(false);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        
    }

    public void on_map_select(int lv) {
        if (current_selected_lv != lv) {
            current_selected_lv = lv;
            ui.on_select_lv(lv);
            S.play(35);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Polled every frame, so one back-key press leaves the screen straight from render.
        if (InputUtils.isBackKeyOK()) {
            onBack();
        }
    }
    
    @Override
    public SelectLevelScreen setup(int select_lv) {
        // The map's upper bound is one past the last level or the locked level, whichever is
        // smaller: with 20 levels and a locked level of 7 it is 7; with a locked level of 30 it is
        // 21.
        int maxLv = Math.min(Levels.level_count() + 1, settings.getLockedLv());
        select_lv = wrap_selected_lv(select_lv);
        this.current_selected_lv = select_lv;
        
        mapLayer = new MapLayer(this);
        mapLayer.setup(maxLv, select_lv);
        stage.addActor(mapLayer);
        
        // The mask goes on the UI stage before the SelectUI group, so the buttons are drawn above
        // it.
        addFrontMask();
        
        ui = new SelectUI(this, current_selected_lv);
        ui.setup();
        getUi_stage().addActor(ui);
        
        return this;
    }
    
    @Override
    public void show() {
        super.show();
        
        PlatformUtils.showFeatureView();
        
        PlatformDC.get().getPlayer().playBGM(2);
    }
}
