/*
 * Runs a physics boxing scene whose contents come from a FooGroup. setup(level) builds the group,
 * takes its Box2D world and then builds the UI, buff list, text effects, head value and tutorial
 * around it. onEnter snaps both cameras to the full-scene target, and each render eases them
 * toward destX, destY and destZoom before drawing. boxCamera works in physics units and the other
 * camera in pixels, linked by phy2pix; setup must run before onEnter because initCamera reads the
 * group.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class FooScreen extends CommonScreen {
    Box2DDebugRenderer renderer = new Box2DDebugRenderer();
    FooGroup group;//add it into stage
    SceneUI ui;
    World world;
    /**
     * One physics unit is 4 pixels, so pix2phy is 0.25.
     */
    final float phy2pix=4.0f, pix2phy=1/phy2pix;

    public FooScreen(BaseGame game) {
        super(game);
        init();
    }

    public void dispose() {
        super.dispose();
        // Nulling the world after disposing it lets a second dispose call skip it.
        if (world!=null) {
            world.dispose();
            world = null;
        }
    }

    /**
     * w is scaled up by 4 and back down by 0.25, so destX is half the box width. For a 100x60 box,
     * destX is 50, destY is 30-8=22 and zoom is 1.5.
     */
    void fullCamera() {
        float w = group.getBoxWidth()*phy2pix;
        float h = group.getBoxHeight()*phy2pix;
        float sw = boxCamera.viewportWidth, sh = boxCamera.viewportHeight;
        destX = (w/2)*pix2phy;
        destY = (h/2)*pix2phy-8;
        destZoom = 1.5f;

        System.out.printf("full camera pos=(%f, %f), zoom=%f\n", destX, destY, destZoom);
    }

    public float getPhy2pix() {
        return phy2pix;
    }

    public float getPix2phy() {
        return pix2phy;
    }

    /**
     * smoothCamera clamps its zoom to this range.
     */
    private final static float zoom_min = 0.3f, zoom_max = 1f;
    private final static float boardL = -10f, boardR = 10f, boardU = 10f, boardD = -10f;

    /**
     * Camera targets in physics units, approached gradually by updateSmoothCamera.
     */
    float destZoom, destX, destY;

    OrthographicCamera boxCamera;
    Stage background_stage;

    void init() {
        boxCamera = new OrthographicCamera();
        // y-up view, 200x120 physics units wide before zoom.
        boxCamera.setToOrtho(false, 200, 120);
        clearColor.set(0.5f, 0.5f, 0.5f, 1);

        // The background uses a fixed 800x480 virtual size stretched to the screen and shares the
        // game's sprite batch.
        background_stage = new Stage(new StretchViewport(800, 480), game.getSpriteBatch());
    }

    void initBg() {
        TextureAtlas atlas = Utils.load_get("stick.atlas");
        TextureRegion r = atlas.findRegion("bg0");
        ScalableAnchorActor image = new ScalableAnchorActor(r);
        // Anchoring at the bottom-left puts the image's corner at the stage origin.
        image.setAnchor(0, 0);//bottom-left
        background_stage.addActor(image);
    }

    protected void initBufs(String bufs) {
        // The argument is ignored; the buff set is always "AEF".
        super.initBufs("AEF");
    }

    /**
     * Both cameras get the same unscaled values here; the next updateSmoothCamera rewrites the
     * pixel camera's position as boxCamera's position times phy2pix.
     */
    void initCamera() {
        fullCamera();

        OrthographicCamera camera = getOrthoCamera();
        camera.position.x = destX;
        camera.position.y = destY;
        camera.zoom = destZoom;
        boxCamera.position.x = destX;
        boxCamera.position.y = destY;
        boxCamera.zoom = destZoom;
    }

    void initUI() {
        ui = new SceneUI(glv);
        Bundle map = PlatformDC.get().getBundle();
        // Both "S" and "s0" carry the player's maximum health.
        int sMax = group.player.health.getMax();
        map.put("S", sMax);//from player's health
        map.put("flag","hpIcon");
        map.put("s0", sMax);
        Actor actor = ui.setup(map);
        Stage ui_st = getUi_stage();
        ui_st.addActor(actor);
    }

    void init_buf_list() {
        BufLayer bufList = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (bufList!=null) {
            bufList.getBufNumber();
            // Row sizes are 60, 80 and 40.
            bufList.setRow2(5*12, 5*16, 5*8);
        }
    }

    public void onEnter() {
        super.onEnter();
        // Needs the group built by setup, or group and the camera target are unavailable.
        initCamera();
        group.onEnter();
        Input i = Gdx.input;
        i.setCatchMenuKey(true);
    }

    public void render(float delta) {
        Stage ui_stage = getUi_stage();
        // Called without a delta, Stage.act uses the frame's delta time.
        stage.act();
        ui_stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        background_stage.draw();

        // Easing runs before the stage draws, so the scene is drawn with this frame's camera.
        updateSmoothCamera(delta);
        boxCamera.update();
        stage.draw();
        ui_stage.draw();

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    public StickScreen setup(int level) {
        // Order matters: the group gets its screen and star data before its own setup creates the
        // world, initUI reads the player's health, and addHandle and trySetHeadValue need the UI
        // to exist.
        super.setup(level);
        group = new FooGroup();
        group.screen = this;
        group.starEvaluateData = getStarEvaluateData();
        stage.addActor(group);
        group.setup(level);
        world = group.world;

        initUI();
        group.addHandle(ui);
        init_buf_list();

        group.comboCounter.setComboEffect(textEffect);
        //setup text effect
        float left = 75 + 100;
        // Text-effect bounds: left 175, above 360.
        float above = 200 + 160;

        setupTextEffect(left, 400, 200, above);

        //now that we have a group, we can get head value in it
        trySetHeadValue();

        tryAddTutorial(level);

        return this;
    }

    void trySetHeadValue() {
        TexStringActor headValue = ui.getObject("headValue", TexStringActor.class);
        // The UI may lack a "headValue" object; then nothing is set.
        if (headValue!=null) {
            headValue.setString(group.es.info);
        }
    }

    /**
     * Clamps zoom to 0.3–1 and scales the padding by it. If the view is wider than the group plus
     * padding it centers; otherwise the target is clamped so the view stays within the padding.
     * With viewport 200 and zoom 0.5, camW is 100 and the pads are 7.5; for a 300-wide group, x is
     * clamped to [42.5, 257.5].
     */
    void smoothCamera(float pixZoom, float pixX, float pixY) {
        pixZoom = MathUtils.clamp(pixZoom, zoom_min, zoom_max);
        destZoom = pixZoom;
        //consider camera's size
        float camW = boxCamera.viewportWidth*pixZoom;
        float camH = boxCamera.viewportHeight*pixZoom;

        float padL = 15, padR = 15, padU = 20, padD = 15;
        float gw = group.getBoxWidth();
        float gh = group.getBoxHeight();

        padL *= pixZoom; padR*=pixZoom; padU*=pixZoom; padD*=pixZoom;

        if (camW >= gw + padL+padR) {//camera is larger
            destX = gw/2;
        } else {
            pixX = MathUtils.clamp(pixX, camW/2 - padL, gw + padR - camW/2);
            destX = pixX;
        }

        if (camH >= gh + padD+padU) {
            // The centered case still drops the view by the scaled bottom pad.
            destY = gh/2 - padD;
        } else {
            pixY = MathUtils.clamp(pixY, camH/2 - padU, gh + padD - camH/2);
            destY = pixY;
        }
    }

    void updateSmoothCamera(float dt) {
        // Each frame moves a fraction r of the remaining distance: about 0.13 at 60 fps. At
        // dt=0.125, r reaches 1 and the camera jumps straight to the target.
        float r = 8*dt;
        OrthographicCamera camera = getOrthoCamera();
        Vector3 cp = camera.position;
        camera.zoom = camera.zoom * (1-r) + destZoom * r;
        boxCamera.zoom = camera.zoom;
        boxCamera.position.x = boxCamera.position.x * (1-r) + destX * r;
        boxCamera.position.y = boxCamera.position.y * (1-r) + destY * r;
        //convert pixel
        cp.x = boxCamera.position.x * phy2pix;
        cp.y = boxCamera.position.y * phy2pix;
    }
}
