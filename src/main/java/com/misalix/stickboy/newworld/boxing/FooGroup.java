package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.ImageSourceImpl;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.boxing.Attachment.TrapAttachment;
import com.misalix.stickboy.newworld.boxing.Attachment.WeaponAttachment;
import com.misalix.stickboy.newworld.boxing.StickHuman.StickAttachment;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.misalix.hub.Hub;

/**
 * Root actor of one boxing level. It owns the Box2D world, the player, the enemies, the weapons
 * and the drawers. It also receives contacts from the world and messages from the hub.
 */
public class FooGroup extends Group implements ContactListener, Hub.Listener<MessageChannels.Message> {
    // screens
    FooScreen screen;

    // data & consts
    int glv;
    StarEvaluateData starEvaluateData;
    EnemyStatistics es;

    List<LevelBoxData> roleList;
    String[] text_map = "arm PUNCH leg KICK head BUTT".split(" ");
    String[] text_weapon = "sword SLASH guan STICK".split(" ");
    private float box_width;
    private float box_height;
    Map<String, Map<String, String>> hurtTextMap = new HashMap<String, Map<String, String>>();

    // model
    StickPlayer player;
    final Array<ImageDrawer> drawers = new Array<ImageDrawer>();
    final Array<StickHuman> enemies = new Array<StickHuman>();
    final Array<WeaponAttachment> weapons = new Array<WeaponAttachment>();
    GlvObj lvObj;

    World world;
    TextureMapper mapper;
    final Vector2 controlForce = new Vector2();
    final Vector2 tmp = new Vector2();
    ComboCounter comboCounter;

    TimeScaler timeScaler  = new TimeScaler();

    // simulation objects
    Array<GearUpdater> gearUpdaterArray = new Array<GearUpdater>();

    // game status
    private GameState _state_ = GameState.INIT_READY;
    /**
     * Returns the previous state so a caller can tell what it left.
     */
    private GameState setState(GameState s) {
        GameState old = _state_;
        _state_ = s;
        return old;
    }
    public GameState getState() {
        return _state_;
    }

    /**
     * The camera keeps following through WINNING and WON so the end of a fight stays framed.
     * During REVIVING or PAUSED it stays where it was.
     */
    private boolean shouldUpdateCamera() {
        final GameState s = getState();
        return s == GameState.RUNNING
                || s == GameState.WINNING
                || s == GameState.WON;
    }

    /**
     * REVIVING still steps the world so a beaten body can fall and settle. PAUSED and WON freeze
     * it. Before initWorld has run this is always false.
     */
    boolean shouldUpdateWorld() {
        boolean result = false;
        if (world != null) {
            final GameState s = getState();
            result = s == GameState.RUNNING
                    || s == GameState.REVIVING
                    || s == GameState.WINNING;
        }
        return result;
    }


    /**
     * Note, when meet a trap, player's health is negative,
     * we need check alive earlier than win or lost.
     */
    void game_logic(float dt) {
        // States not listed here do nothing. Only RUNNING advances the combo timer and checks for
        // the end of the game.
        GameState state = getState();
        switch (state) {
            case RUNNING:
                comboCounter.update(dt, starEvaluateData);
                check_over();
                break;
            case WINNING:
                break;
            case REVIVING:
                break;
            case PAUSED:
                break;
        }
    }

    @Override
    public void act(float delta) {
        // The physics step uses the scaled delta, so slow motion from timeScaler only slows the
        // world. Game logic and the camera below still use real time.
        super.act(delta);
        if (shouldUpdateWorld()) {
            float newDelta = delta * timeScaler.update(delta);
            updateMovingGears(newDelta);
            // 12 velocity and 6 position iterations per step.
            world.step(newDelta, 12, 6);
        }
        game_logic(delta);
        updateCamera(delta);
    }

    /**
     * Checks whether the game is lost or won; called every frame while running.
     * @see #game_logic
     */
    void check_over() {
        // Alive is tested before winning. A trap can drive the player's hp negative in the same
        // frame the last enemy dies, and that must count as a loss.
        if (player.health.isAlive()) {
            if (es.isEndless()) {
                // In endless levels enemies are topped up every running frame, so isWin below
                // never becomes true there.
                tryAddEndlessEnemy();
            }

            if (isWin()) {
                beginWin();
                // The state is set after beginWin. beginWin reads the final star data while the
                // state is still RUNNING.
                setState(GameState.WINNING);
            }
        } else {
            beginRevive();
            // beginRevive returns at once if the state is already REVIVING, so it has to run
            // before the state changes.
            setState(GameState.REVIVING);
        }
    }

    /**
     * A non-endless level is won when no enemy is left.
     * @return true - game win
     */
    boolean isWin() {
        return ! Levels.isEndlessLv(glv) && enemies.size == 0;
    }

    void initWorld() {
        // Gravity points down along -y at 100 physics units per second squared. tmp is only a
        // scratch vector here.
        world = new World(tmp.set(0, -100), true);
        world.setAutoClearForces(true);
    }

    /**
     * Read level data.
     */
    void init_lv_data() {
        lvObj = PlatformDC.get().csv().getGlvObj(glv);
        // Row 0 of the CSV is the player and every later row is an enemy. The rest of this class
        // depends on that order.
        roleList = Helper.loadCSV(LevelBoxData.class, "cs/lvB" + lvObj.getLlv() + ".csv");
    }


    void addGround() {
        WorldData wr = JsonLoader.load("rube/" + lvObj.getString("env", "box1.json"));
        Box2dLoader loader = new Box2dLoader();

        loader.setHook(new Box2dLoader.HookAdapter() {
            @Override
            public void preLoadFixture(FixtureData fd, FixtureDef def) {
                // Box2D never lets two fixtures with the same negative group index collide. Every
                // piece of the ground and arena therefore ignores the others and collides only
                // with stick men and weapons.
                def.filter.groupIndex = Short.MIN_VALUE;
            }
        });

        loader.load(world, wr, new Vector2());
        ImageDrawer bgDrawer = new ImageDrawer();
        Array<ImageData> imageDatas = wr.getImageList();

        // place the bg on the bottom
        for (int i = 0; i < imageDatas.size; i++) {
            ImageData imageData = imageDatas.get(i);
            String filename = imageData.getFilename();
            if (filename != null && filename.equals("bgBox")) {
                imageDatas.removeIndex(i);
                imageDatas.insert(0, imageData);
                break;
            }
        }

        bgDrawer.setPhy2Pix(4f)
                .setup(wr.getImageList(), loader.getBodies(), mapper);
        drawers.add(bgDrawer);
        setup_ground_trap(wr, loader);
        wr.getProperties();
        // The box size is fixed here and not read from the level file.
        box_width = 200;
        box_height = 130;
    }

    void setup_ground_trap(WorldData wr, Box2dLoader loader) {
        Array<BodyData> bodyList = wr.getBodyList();
        Array<Body> bodies = loader.getBodies();
        Array<ObjectData> objectList = wr.getObjectList();
        // bodyList and the loaded bodies are matched by index. This relies on the loader creating
        // bodies in the same order as the level data.
        for (int i = 0; i < bodies.size; i++) {
            BodyData bd = bodyList.get(i);
            Body body = bodies.get(i);
            Properties prop = bd.getProperties();
            String type = Properties.getString(prop, "type", null);
            if (type != null && type.equals("trap")) {
                // A trap body must have an integer "power" property. It becomes the base damage in
                // do_trap.
                Integer power = prop.get("power", Integer.class);
                TrapAttachment ta = new TrapAttachment(power);
                body.setUserData(ta);
            }
        }
        String moveGears = Properties.getString(wr.getProperties(), "moveGears", null);
        if (moveGears != null) {
            // "moveGears" is a colon-separated list of object names, for example "gearA:gearB".
            String[] items = moveGears.split(":");
            setupGears(wr, loader, items);
        }
    }

    void setupGears(WorldData wr, Box2dLoader loader, String[] items) {
        Array<BodyData> bodyList = wr.getBodyList();
        Array<Body> bodies = loader.getBodies();

        for (String gearName : items) {
            ObjectData obj = wr.findObjectByName(gearName);
            if (obj != null) {
                Properties prop = obj.getProperties();
                // The body to drive is the one named by the object's "body" property, or "pin" if
                // that is absent. Its path must equal the object's name.
                String name = Properties.getString(prop, "body", "pin");

                String path = obj.getName();
                for (int i = 0, size = bodyList.size; i < size; i++) {
                    BodyData bd = bodyList.get(i);
                    if (bd.getName().equals(name) && bd.getPath().equals(path)) {
                        Body body = bodies.get(i);
                        setupMoveGear(wr, obj, bd, body);
                        // Only the first body that matches is driven for each gear.
                        break;
                    }
                }
            }
        }
    }

    void setupMoveGear(WorldData wr, ObjectData gearJoint, BodyData gear, Body body) {
        if (body != null) {
            GearUpdater gu = new GearUpdater(wr, gearJoint, body);
            gearUpdaterArray.add(gu);
        }
    }

    /**
     * Stops moving gears when the game freezes. restoreGears puts back each gear's stored speed_x
     * and speed_y.
     */
    void stopGears() {
        int size = gearUpdaterArray.size;
        for (int i = 0; i < size; i++) {
            GearUpdater gearUpdater = gearUpdaterArray.get(i);
            if (gearUpdater.body != null) {
                gearUpdater.body.setLinearVelocity(0, 0);
            }
        }
    }

    void updateMovingGears(float dt) {
        // Gears only advance while RUNNING. During REVIVING and WINNING the world still steps but
        // gears stay still.
        if (getState() == GameState.RUNNING) {
            int size = gearUpdaterArray.size;
            for (int i = 0; i < size; i++) {
                GearUpdater gearUpdater = gearUpdaterArray.get(i);
                gearUpdater.update(dt);
            }
        }
    }

    void restoreGears() {
        int size = gearUpdaterArray.size;
        for (int i = 0; i < size; i++) {
            GearUpdater gearUpdater = gearUpdaterArray.get(i);
            if (gearUpdater.body != null) {
                gearUpdater.body.setLinearVelocity(gearUpdater.speed_x, gearUpdater.speed_y);
            }
        }
    }

    void addStickman() {
        // Row 0 is the player. Its "hp" and "power" default to 1.
        final LevelBoxData data = roleList.get(0);
        String path = "rube/" + data.rube_name;
        StickPlayer sp = new StickPlayer();
        sp.initHealth(data.getInt("hp", 1));
        sp.initPower(data.getInt("power", 1));

        tmp.set(data.bornX, data.bornY);
        // The born position comes from the CSV in pixels and is converted to physics units.
        // Enemies are placed directly in physics units.
        sp.setup(world, path, convertPix2Phy(tmp));
        sp.setupDrawer(mapper, 4f);
        this.player = sp;
        addActor(sp);

        tryAddSword(data, sp);

        // Enemies are created last, so calGeneratePos can already avoid the player's position.
        initEnemies();
    }

    void tryAddSword(LevelBoxData data, StickHuman sp) {
        // A swordL or swordR column attaches a weapon to the left or right arm. Either, both or
        // neither may be present.
        String swordL = data.getString("swordL", null);
        if (swordL != null) addSword_(swordL, sp, true);
        String swordR = data.getString("swordR", null);
        if (swordR != null) addSword_(swordR, sp, false);
    }

    void addHurtEffect(StickAttachment attachment) {
        StickHuman sp = attachment.getStickman();
        sp.addHurtEffect(attachment.bodyIndex);
    }

    /**
     * Looks up the text by the hit part's type name and then by what struck it: a body part's type
     * name, a weapon's name, or "trap". If there is no entry, no text is shown.
     */
    void showHurtText(StickAttachment self, BodyAttachment other) {
        Map<String, String> h = hurtTextMap.get(self.typename);
        if (h != null) {
            String text = null;
            if (other instanceof StickAttachment) {
                StickAttachment obody = (StickAttachment) other;
                text = h.get(obody.typename);
            } else if (other instanceof WeaponAttachment) {
                WeaponAttachment obody = (WeaponAttachment) other;
                text = h.get(obody.name);
            } else if (other instanceof TrapAttachment) {
                text = h.get("trap");
            }
            if (text != null) {
                showHurtText(text, self);
            }
        }
    }

    void showHurtText(String text, StickAttachment self) {
        if (text == null || self == null) return;
        TextureRegion region = mapper.mapR(text);
        if (region != null) {
            ScalableAnchorActor anchorActor = new ScalableAnchorActor(region);
            StickHuman sp = self.getStickman();
            if (sp != null && sp.hitBody != null) {
                Body body = sp.bodies.get(self.bodyIndex);
                Vector2 pos = body.getPosition();
                // This scales the body's position vector in place to pixel units.
                convertPhy2Pix(pos);
                anchorActor.setPosition(pos.x, pos.y);
                // The text is scaled by the camera zoom so it keeps about the same size on screen
                // however far the camera zooms out.
                float cameraZoom = screen.boxCamera.zoom;
                anchorActor.setScale(anchorActor.getScaleX() * cameraZoom, anchorActor.getScaleY() * cameraZoom);
                addActor(anchorActor);
                // The text rises 40 pixels in 0.2 s, waits 0.3 s, and then removes itself.
                anchorActor.addAction(Actions.sequence(Actions.moveBy(0, 40, 0.2f),
                        Actions.delay(0.3f, Actions.removeActor()))
                );
            }
        }
    }

    /**
     * Both converters scale the given vector in place and return it. They do not make a copy.
     */
    Vector2 convertPhy2Pix(Vector2 v) {
        return v.scl(screen.getPhy2pix());
    }

    Vector2 convertPix2Phy(Vector2 v) {
        return v.scl(screen.getPix2phy());
    }

    void debugListener() {
        final FooGroup self = this;
        getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // key 47 spawns an extra enemy
                if (keycode == 47) {
                    LevelBoxData data = roleList.get(1);
                    String path = "rube/" + data.name();
                    StickHuman sp = new StickHuman();
                    sp.stickData = data;
                    sp.initHealth(data.getInt("hp", 1));
                    sp.initPower(data.getInt("power", 1));
                    sp.setup(world, path, convertPix2Phy(tmp.set(500, 240)));
                    sp.setupDrawer(mapper, 4f);
                    setupAI(sp, data);
                    enemies.add(sp);
                    self.addActor(sp);
                }
                return super.keyUp(event, keycode);
            }
        });
    }

    void tryAddEndlessEnemy() {
        // Keeps at most two enemies alive at once. A new one is picked at random from rows 1 to
        // size-1 inclusive, never row 0, which is the player.
        if (enemies.size < 2) {
            int index = MathUtils.random(1, roleList.size() - 1);
            LevelBoxData data = roleList.get(index);
            String path = "rube/" + data.name();
            StickHuman sp = new StickHuman();
            sp.stickData = data;
            sp.initHealth(data.getInt("hp", 1));
            sp.initPower(data.getInt("power", 1));

            Vector2 pos = calGeneratePos();
            sp.setup(world, path, pos);
            sp.setupDrawer(mapper, 4f);
            setupAI(sp, data);
            enemies.add(sp);
            addActor(sp);

            // New enemies get swords only while there are fewer than 6 weapons in total.
            if (weapons.size < 6) {
                tryAddSword(data, sp);
            }
        }
    }

    /**
     * Candidate x positions are 20, 40 … 160 in physics units. Any x within 10 of an enemy or of
     * the player is dropped. For example, with the player at 45, the candidates 40 and 60 are
     * removed. The spawn height is always 80. If every candidate is taken, the result is (80, 80).
     */
    Vector2 calGeneratePos() {
        FloatArray floatArray = new FloatArray(8);
        float px = player.hitBody.getPosition().x;
        for (float x = 20; x <= 160; x += 20) {
            boolean ok = true;
            for (int i = 0, size = enemies.size; i < size; i++) {
                StickHuman stickHuman = enemies.get(i);
                Vector2 p = stickHuman.hitBody.getPosition();
                float left = p.x - 10;
                float right = p.x + 10;
                if (left <= x && x <= right) {
                    ok = false;
                    break;
                }
            }
            if (!ok) continue;
            if (      (px - 10 <= x && x <= px + 10)
                 ) {
                continue;
            }

            floatArray.add(x);
        }
        Vector2 pos;
        if (floatArray.size > 0) {
            // MathUtils.random(n) includes n, so size - 1 keeps the index inside the array.
            int index = MathUtils.random(floatArray.size - 1);
            pos = new Vector2(floatArray.get(index), 80);
        } else {
            pos = new Vector2(80, 80);
        }

        return pos;
    }

    void setupAI(StickHuman sp, LevelBoxData data) {
        sp.ai_root = AIFactory.make1(this, sp);
    }

    public void addHandle(SceneUI currUi) {
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        final ScalableAnchorActor ballBg = new ScalableAnchorActor(atlas.findRegion("ballBg"));
        final ScalableAnchorActor ball = new ScalableAnchorActor(atlas.findRegion("ball"));
        currUi.addActor(ballBg);
        currUi.addActor(ball);
        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());

        ballBg.setTouchable(Touchable.enabled);
        ballBg.addListener(new InputListener() {
            // pointer -1 means no finger owns the stick. Only one finger is followed, and other
            // touches are not consumed.
            int pointer = -1;
            // Touch coordinates are divided by this radius, so the player receives directions
            // where 1 equals the edge of the ring.
            final float control_radius = ballBg.getWidth() / 2;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pp, int button) {
                boolean consume = false;
                if (pointer == -1 && getState() == GameState.RUNNING) {
                    pointer = pp;
                    updateBall(x, y);
                    player.begin(x / control_radius, y / control_radius);
                    consume = true;
                }
                return consume;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pp) {
                if (pointer == pp) {
                    if (getState() != GameState.RUNNING) {
                        // If the state leaves RUNNING mid-drag, the touch is released at once so
                        // the player does not keep the last direction.
                        touchUp(event, x / control_radius, y / control_radius, pp, 0);
                        pointer = -1;
                        return;
                    }
                    updateBall(x, y);
                    player.drag(x / control_radius, y / control_radius);
                }
            }

            void updateBall(float x, float y) {
                updateBall(x, y, 1);
            }

            // The knob is clamped to the ring's radius R. For example, with R = 50 and a touch at
            // (60, 80), which is 100 from the centre, the knob goes to (30, 40).
            void updateBall(float x, float y, float alpha) {
                final float R = ballBg.getWidth() / 2;
                float r2 = x * x + y * y;
                float R2 = R * R;
                if (r2 > R2) {
                    float l = (float) (1 / Math.sqrt(r2));
                    x = x * R * l;
                    y = y * R * l;
                }
                ball.setPosition(ballBg.getX() + x, ballBg.getY() + y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pp, int button) {
                if (pointer == pp) {
                    pointer = -1;
                    // restore ball
                    ball.setPosition(ballBg.getX(), ballBg.getY());
                    player.end(x / control_radius, y / control_radius);
                }
            }
        });
    }

    /**
     * Fills a bundle for the HUD or the game-over screen. If ask is null, a new bundle is taken
     * from the platform.
     */
    Bundle info(Bundle ask) {

        if (ask == null) {
            ask = PlatformDC.get().getBundle();
        }

        if (Levels.isEndlessLv(glv)) {
            ask.put("eScore", "" + es.getKilled());
        } else {
            Health health = player.health;
            // hp is clamped at 0 because a trap hit can push it negative.
            ask.put("current", Math.max(0, health.getHp()));
            ask.put("max", health.getMax());
            ask.put("icon", "iFlag");
        }
        return ask;
    }

    FooGroup setup(int i) {
        glv = i;
        init_lv_data();
        comboCounter = new ComboCounter(5);
        // stats
        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            // The number of enemies excludes row 0, the player.
            int size = roleList.size() - 1;
            es = new EnemyStatistics(size);
        }
        initHurtText();
        setAll();
        return this;
    }

    /**
     * The order matters. Textures must exist before any drawer is set up, the world before the
     * ground, and the ground before the stick men. The contact listener goes on last so nothing
     * fires while bodies are still being created.
     */
    void setAll() {
        init_textures();
        initWorld();
        addGround();
        addStickman();
        setContactListener();
    }

    void setContactListener() {
        world.setContactListener(this);
    }

    void regenerateEnemyWave() {
    }

    /**
     * Get enemies ready.
     */
    void initEnemies() {
        int size = roleList.size();
        if (Levels.isEndlessLv(glv)) {
            // This caps the level at 3 rows: 1 player and up to 2 enemies. tryAddEndlessEnemy then
            // keeps the count topped up.
            size = Math.min(3, size); // 1 player + at most 2 enemies
        }
        for (int i = 1; i < size; i++) {
            LevelBoxData data = roleList.get(i);
            String path = "rube/" + data.name();
            StickHuman sp = new StickHuman();
            sp.stickData = data;
            sp.initHealth(data.getInt("hp", 1));
            sp.initPower(data.getInt("power", 1));
            // Each spawn sees the enemies already added, so enemies created in the same batch do
            // not share a slot.
            sp.setup(world, path, calGeneratePos());
            sp.setupDrawer(mapper, 4f);
            setupAI(sp, data);
            enemies.add(sp);
            addActor(sp);

            tryAddSword(data, sp);
        }
    }

    /**
     * Builds a table from the hit part to the striker to a texture name. Each list holds key and
     * value pairs, so its length must be even.
     */
    void initHurtText() {
        Map<String, String> h = new HashMap<String, String>();
        Map<String, String> b = new HashMap<String, String>();
        Map<String, String> a = new HashMap<String, String>();
        Map<String, String> l = new HashMap<String, String>();

        hurtTextMap.put("head", h);
        hurtTextMap.put("body", b);
        hurtTextMap.put("arm", a);
        hurtTextMap.put("leg", l);

        String[] headList = { "trap", "headSPIKE",
                              "sword", "headSTICK",
                              "guan", "headSTICK",
                              "head", "headBUTT",
                              "arm", "headPUNCH",
                              "leg", "headKICK",
        };

        String[] bodyList = { "trap", "bodySPIKE",
                            "sword", "bodySTICK",
                            "guan", "bodySTICK",
                            "head", "bodyBUTT",
                            "leg", "bodyKICK",
                            "arm", "bodyPUNCH",
        };

        String[] legList = { "trap", "legSPIKE",
                "sword", "legSTICK",
                "guan", "legSTICK",
                "head", "legBUTT",
                "leg", "legKICK",
                "arm", "legPUNCH",
        };

        String[] armList = { "trap", "armSPIKE",
                "sword", "armSTICK",
                "guan", "armSTICK",
                "head", "armBUTT",
                "arm", "armPUNCH",
                "leg", "armKICK",
        };

        for (int i = 0, size = headList.length; i < size; i+=2) {
            String k = headList[i];
            String v = headList[i+1];
            h.put(k, v);
        }

        for (int i = 0, size = bodyList.length; i < size; i+=2) {
            String k = bodyList[i];
            String v = bodyList[i+1];
            b.put(k, v);
        }

        for (int i = 0, size = armList.length; i < size; i+=2) {
            String k = armList[i];
            String v = armList[i+1];
            a.put(k, v);
        }

        for (int i = 0, size = legList.length; i < size; i+=2) {
            String k = legList[i];
            String v = legList[i+1];
            l.put(k, v);
        }
    }

    /** Invoked when a buf message is received. */
    void invoke_buf(MessageChannels.Message msg) {
        // The BufList component is created on first use.
        ComponentActor actor = getPlayer();
        BufList pack = actor.getComponentByType(BufList.class);
        if (pack == null) {
            pack = new BufList();
            actor.addComponent(pack);
        }
        switch (msg.i) {
            case 2:
                on_buf_hp(pack);
                break;
            case 3:
                on_buf_shield(pack);
                break;
            case 4:
                on_buf_stimulant(pack);
                break;
            // Unknown buf ids return here, so they are not recorded in the star data.
            default:
                return;
        }
        starEvaluateData.updateValue(5, msg.i);
    }

    void on_buf_hp(BufList pack) {
        pack.addBuf(new Bufs.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(player.health);
    }

    void on_buf_shield(BufList pack) {
        pack.addBuf(new Buf.Shield(Const.getPersistentTime(3, glv),
                new Bufs.BoxShield()));
    }

    void on_buf_stimulant(BufList pack) {
        pack.addBuf(new Buf.Stimulant(Const.getPersistentTime(4, glv),
                new Bufs.BoxStimulant()));
        // The stimulant changes speed and power together. The power reset comes back on message
        // 133 through on_stimulant_end.
        player.setTimeScale(Const.getStimulantSpeed(glv));
        player.setPowerFactor(2.f);
    }

    void on_stimulant_end() {
        player.resetPowerFactor();
    }

    /** Dispatches a touching contact between stick men, weapons and traps. */
    @Override
    public void beginContact(Contact contact) {

        // Only touching contacts count, and only while RUNNING, so nothing gets hurt during
        // revive, win or pause.
        if (!contact.isTouching() || getState() != GameState.RUNNING)
            return;

        final Fixture fixA = contact.getFixtureA();
        final Fixture fixB = contact.getFixtureB();
        final Body bodyA = fixA.getBody();
        final Body bodyB = fixB.getBody();
        final BodyAttachment att1 = (BodyAttachment) bodyA.getUserData();
        final BodyAttachment att2 = (BodyAttachment) bodyB.getUserData();
        if (att1 == null || att2 == null) return;

        // Two body parts only fight if they belong to different sides. Type 2 is taken as the side
        // that hits first in handle_hit_stick.
        if (att1 instanceof StickAttachment && att2 instanceof StickAttachment) {
            if (att1.type() != att2.type()) {
                StickAttachment st1 = (StickAttachment) att1;
                StickAttachment st2 = (StickAttachment) att2;
                if (st1.type() == 2) {
                    handle_hit_stick(st1, st2, contact);
                } else if (st2.type() == 2) {
                    handle_hit_stick(st2, st1, contact);
                }
            }
        } else if (att1 instanceof StickAttachment) {
            handle_hit((StickAttachment) att1, fixA, fixB, contact);
        } else if (att2 instanceof StickAttachment) {
            handle_hit((StickAttachment) att2, fixB, fixA, contact);
        }

    }

    void handle_hit(StickAttachment att1, Fixture fix1, Fixture fix2, Contact contact) {
        BodyAttachment att2 = (BodyAttachment) fix2.getBody().getUserData();
        Body bd2 = fix2.getBody();

        if (att2 == null) return;
        // Type 5 is a weapon and type 4 is a trap. Any other attachment is ignored.
        switch (att2.type()) {
            case 5:
                do_weapon(att1, fix1, fix2, contact);
                break;
            case 4:
                do_trap(att1, bd2, contact);
                break;
        }
    }

    void handle_hit_stick(StickAttachment a1, StickAttachment a2, Contact contact) {
        if (contact.getWorldManifold().getNumberOfContactPoints() < 1)
            return;
        short t1 = a1.secondType();
        short t2 = a2.secondType();

        StickHuman sp1 = a1.getStickman();
        StickHuman sp2 = a2.getStickman();

        // Dead fighters neither deal nor take damage, so a corpse falling onto someone does no
        // harm.
        if (sp1 == null || ! sp1.health.isAlive()
                || sp2 == null || ! sp2.health.isAlive())
            return;

        bounceBodies(contact, 900);


        // An endpoint part hitting a non-endpoint part deals damage one way. Two non-endpoints
        // hurt each other, but the second hit only happens if the first target is still alive. Two
        // endpoints just bounce.
        if (BodyID.isEndpoint(t1)) {
            if (!BodyID.isEndpoint(t2)) {
                float power = sp1.getPower() * sp1.getPowerFactor();
                if (do_hurt(a2, (int) (a2.getHurtFactor() * power))) {
                    showHurtText(a2, a1);
                    S.play(19);
                }
            }
        } else if (BodyID.isEndpoint(t2)) {
            float power = sp2.getPower() * sp2.getPowerFactor();
            if (do_hurt(a1, (int) (a1.getHurtFactor() * power))) {
                showHurtText(a1, a2);
                S.play(19);
            }
        } else {
            // In the mutual case the first hit uses sp2's power without its power factor.
            float power = sp2.getPower();
            if (do_hurt(a1, (int) (a1.getHurtFactor() * power))) {
                showHurtText(a1, a2);
                S.play(19);
            }
            if (sp1.health.isAlive()) {
                power = sp1.getPower() * sp1.getPowerFactor();
                if (do_hurt(a2, (int) (a2.getHurtFactor() * power))) {
                    showHurtText(a2, a1);
                    S.play(19);
                }
            }
        }
    }

    /**
     * Applies equal and opposite impulses along the normal at every contact point. A two-point
     * manifold therefore pushes twice as hard, for example 2 × 900 for two body parts.
     */
    boolean bounceBodies(Contact contact, float strength) {
        WorldManifold manifold = contact.getWorldManifold();
        int count = manifold.getNumberOfContactPoints();

        if (count < 1)
            return false;

        Vector2 normal = manifold.getNormal(); // normal is in the direction from A to B
        Vector2[] points = manifold.getPoints(); // the array length is at least 2

        Body bdA = contact.getFixtureA().getBody();
        Body bdB = contact.getFixtureB().getBody();

        float forceX = normal.x * strength;
        float forceY = normal.y * strength;
        for (int i = 0; i < count; i++) {
            Vector2 p = points[i];
            bdB.applyLinearImpulse(forceX, forceY, p.x, p.y, true);
            bdA.applyLinearImpulse(-forceX, -forceY, p.x, p.y , true);
        }
        return true;
    }

    void bounce(Contact contact, ContactImpulse impl) {
        Body bdA = contact.getFixtureA().getBody();
        Body bdB = contact.getFixtureB().getBody();

        // Returns early if the impulse count and the manifold point count disagree. This avoids
        // pairing impulses with the wrong points.
        int count = impl.getCount();
        if (count < 1) {
            System.out.println("controlForce count is 0");
            return;
        }

        int count2 = contact.getWorldManifold().getNumberOfContactPoints();
        if (count2 < 1) {
            System.out.println("contact point count is 0");
            return;
        }
        if (count2 != count) {
            System.out.println("controlForce count not equal to the contact points");
            return;
        }

        float nForce = impl.getNormalImpulses()[0];
        Vector2 point = contact.getWorldManifold().getPoints()[0];
        Vector2 normal = contact.getWorldManifold().getNormal(); // normal is in the direction from A to B

        float px = point.x;
        float py = point.y;
        // With two points, both the impulse and the point where it is applied are averaged. For
        // example, impulses of 4 and 6 give 5, applied at the midpoint.
        if (count > 1) {
            nForce = (nForce + impl.getNormalImpulses()[1]) / 2;
            Vector2 pt2 = contact.getWorldManifold().getPoints()[1];
            px = (px + pt2.x) / 2;
            py = (py + pt2.y) / 2;
        }

        float forceX = nForce * normal.x;
        float forceY = nForce * normal.y;
        bdB.applyLinearImpulse(forceX, forceY, px, py, true);
        bdA.applyLinearImpulse(-forceX, -forceY, px, py, true);
    }

    /**
     * Removes friction from all fixtures of a sword.
     * @param swordBody sword body
     */
    void setupSword(Body swordBody) {
        for (Fixture fixture : swordBody.getFixtureList()) {
            fixture.setFriction(0);
            fixture.getFilterData();
        }
    }

    /**
     * Walks handName0, handName1 and so on, and returns the body with the highest index before the
     * first gap. For example, arm_l0 to arm_l2 gives arm_l2. It returns null if handName0 is
     * missing.
     */
    Body findHandByName(final StickHuman sp, String handName) {
        Body hand = null;
        int index = 0;
        while (true) {
            String name = handName + index;
            Integer i = sp.index.get(name);
            index++;
            if (i == null) break;
            // has this body
            hand = sp.bodies.get(i);
        }
        return hand;
    }

    /**
     * Adds a weapon to the last part of the stick man's left or right arm.
     * @param name weapon id
     * @param human stick-man owner
     * @param left left arm if true, otherwise right arm
     */
    void addSword_(String name, StickHuman human, boolean left) {
        // "demo" loads the same asset as "sword".
        if (name.equals("demo")) {
            name = "sword";
        }
        // find out the hand pos
        String handName = left ? "arm_l" : "arm_r";
        Body hand = findHandByName(human, handName);
        if (hand == null) {
            throw new IllegalArgumentException("stick man must have arms named `arm_[lr][0-9]`");
        }
        addSword_(name, hand, human);
    }

    /**
     * @param bd hand body, must have a circle shape fixture.
     */
    void addSword_(String name, Body bd, StickHuman human) {
        WorldData wr = JsonLoader.load("rube/" + name + ".json");
        Box2dLoader loader = new Box2dLoader();

        Fixture circle = null;
        for (Fixture fx : bd.getFixtureList()) {
            if (fx.getShape() instanceof CircleShape) {
                circle = fx;
                break;
            }
        }
        if (circle == null) {
            throw new IllegalArgumentException("the endpoint of hand must have a circle shape fixture");
        }

        CircleShape shape = (CircleShape) circle.getShape();
        // The circle's local centre is taken as the palm and converted to world space, so the
        // weapon is created already in the hand.
        tmp.set(shape.getPosition()); // point to the palm
        tmp.set(bd.getWorldPoint(tmp));
        loader.load(world, wr, tmp);

        Body swordBody = loader.getBodies().first();
        short POWER = 1;
        // Bullet mode makes Box2D use continuous collision for the fast swinging weapon, so it
        // does not pass through thin bodies.
        swordBody.setBullet(true);
        WeaponAttachment wa = new WeaponAttachment(swordBody);
        wa.name = name;
        // A weapon's "power" property defaults to 1.
        wa.setPower(Properties.getInt(wr.getProperties(), "power", (int) POWER));
        swordBody.setUserData(wa);
        setupSword(swordBody);

        ImageDrawer drawer = new ImageDrawer();
        drawer.setPhy2Pix(4f)
                .setup(wr.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);
        weapons.add(wa);

        human.do_bind_sword(circle, swordBody);
    }

    void beginWin() {
        // freeze system
        stopGears();
        FooGroup.this.screen.fullCamera();
        starEvaluateData.updateValue(4, null);
        int n = starEvaluateData.calculateStars();

        StickScreen stickScreen = StickScreen.tryGet();

        GameOverUI gui = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", n);
        bundle.putObject("starEvaluator", starEvaluateData);
        info(bundle);

        stickScreen.getUi_stage().addActor(gui.setup(bundle, true));
    }

    /**
     * check what type weapon you hit and calculate the weapon's offence.
     * @param fix2 the weapon's fixture
     */
    void do_weapon(StickAttachment sp1, Fixture fix1, Fixture fix2, Contact contact) {
        final Body bd2 = fix2.getBody();
        WeaponAttachment wa = (WeaponAttachment) bd2.getUserData();
        // An owned weapon can hurt. An unowned weapon lying around can be picked up by the part
        // that touched it.
        if (wa.getOwner() != null) {
            StickHuman owner = wa.getHuman();
            StickHuman target = sp1.getStickman();
            if (owner == target) {
                // Disabling the contact only affects this step, so a man never collides with his
                // own weapon.
                contact.setEnabled(false);
                return;
            }
            // No damage is done between members of the same side, or to endpoint parts, which can
            // parry.
            if (owner.getStickType() == target.getStickType()
                    || BodyID.isEndpoint(sp1.secondType()))
                return;
            boolean changed = do_hurt(sp1, (int) (wa.getPower() * sp1.getHurtFactor()));
            bounceBodies(contact, 1400);
            if (changed) {
                Map<String, String> h = hurtTextMap.get(sp1.typename);
                if (h != null) {
                    String text = h.get(wa.name);
                    if (text != null) {
                        showHurtText(text, sp1);
                    }
                }
                S.play(25);
            }
        } else {
            wa.getLastOwner();
            sp1.getStickman();
            sp1.getStickman().tryBoundWeapon(fix1, sp1, bd2);
        }
    }

    /**
     *
     * @param stat stick attachment
     * @param amount hurt amount
     * @return true if the hurt took effect, otherwise false
     */
    boolean do_hurt(StickAttachment stat, float amount) {
        StickHuman sh = stat.getStickman();
        // tryTakeHurt gives a window in which repeated contacts are ignored. endContact restarts
        // that window.
        if (! sh.tryTakeHurt()) {
            return false;
        }
        int iamount = (int) amount;
        Health health = sh.getHealth();
        int hp = health.getHp();
        if (! health.isAlive()) return false;
        boolean died = health.addHP(-iamount);
        // Type 2 means the player. The HUD gets hp as a fraction of the maximum, for example
        // 30/120 = 0.25. Losing hp breaks the combo and triggers slow motion. Hits on enemies
        // extend the combo instead.
        if (stat.type() == 2) {
            StickScreen screen = StickScreen.tryGet();
            MessageChannels.Message msg = screen.getShareMessage();
            msg.f = health.getHp() / (float) health.getMax();
            screen.getHub().sendMessage(msg, 2);

            if (hp > health.getHp()) {
                comboCounter.flush(starEvaluateData);
                timeScaler.doScale();
            }
        } else {
            comboCounter.add(starEvaluateData);
        }
        if (died) {
            sh.breakDie();
            if (stat.type() == 2) {
                beginRevive();
                setState(GameState.REVIVING);
            } else {
                // Removing the dead enemy here is what lets isWin and tryAddEndlessEnemy react on
                // the next frame.
                enemies.removeValue(sh, true);
                es.onKilledEnemy();
                int coin = sh.getStickData().getInt("coin", 0);
                if (coin > 0) {
                    Vector2 pos = sh.hitBody.getPosition();
                    // This converts the body's position vector in place to pixel units.
                    convertPhy2Pix(pos);
                    Actor actor = screen.collect_coin_animation(pos.x, pos.y, coin);
                    float cameraZoom = screen.boxCamera.zoom;
                    actor.setScale(actor.getScaleX() * cameraZoom, actor.getScaleY() * cameraZoom);
                    addActor(actor);
                    StickScreen.add_send_CoinUpdate(coin);
                }
            }
        } else {
            // A hit that changed no hp, for example under a shield, returns false and shows no
            // effect.
            if (health.getHp() >= hp) return false;
            addHurtEffect(stat);
            sh.tryDropAllWeapon();
            if (sh instanceof StickPlayer) {
                starEvaluateData.updateValue(1, iamount);
            }
        }
        return true;
    }

    void showFailed() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    void beginRevive() {
        // freeze system
        if (getState() == GameState.REVIVING) return;
        // Removing the listener stops further damage while the revive dialog is pending. onRevive
        // installs it again.
        world.setContactListener(null);
        stopGears();
        StickScreen.tryGet().switch_buf(false);

        // The failed screen appears 2 seconds later, after the body has had time to fall.
        addAction(Actions.delay(2, new Action() {
            @Override
            public boolean act(float delta) {
                screen.fullCamera();
                showFailed();
                return true;
            }
        }));
    }

    void do_trap(StickAttachment sp1, Body bd2, Contact contact) {
        if (contact.getWorldManifold().getNumberOfContactPoints() < 1)
            return;
        bounceBodies(contact,1200);
        TrapAttachment ta = (TrapAttachment) bd2.getUserData();
        boolean changed = do_hurt(sp1, (int) (ta.getPower() * sp1.getHurtFactor()));
        if (changed) {
            Map<String, String> h = hurtTextMap.get(sp1.typename);
            if (h != null) {
                String text = h.get("trap");
                if (text != null) {
                    showHurtText(text, sp1);
                }
            }
        }
    }



    /**
     * When any contact with a body part ends, that stick man gets a 0.4 s cool-down.
     */
    @Override
    public void endContact(Contact contact) {
        if (getState() != GameState.RUNNING) return;
        if (contact.getFixtureA() == null
                || contact.getFixtureB() == null)
            return;
        final Body bdA = contact.getFixtureA().getBody();
        final Body bdB = contact.getFixtureB().getBody();
        if (bdA == null || bdB == null) return;
        final Object obj1 = bdA.getUserData();
        final Object obj2 = bdB.getUserData();

        if (obj1 == null || obj2 == null) return;
        if (obj1 instanceof StickAttachment) {
            StickAttachment s1 = (StickAttachment) obj1;
            s1.getStickman().setCoolingTime(0.4f);
        }
        if (obj2 instanceof StickAttachment) {
            StickAttachment s1 = (StickAttachment) obj2;
            s1.getStickman().setCoolingTime(0.4f);
        }

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        if (getState() != GameState.RUNNING) return;
        Body bdA = contact.getFixtureA().getBody();
        Body bdB = contact.getFixtureB().getBody();
        final BodyAttachment attA = (BodyAttachment) bdA.getUserData();
        final BodyAttachment attB = (BodyAttachment) bdB.getUserData();

        if (attA instanceof WeaponAttachment) {
            if (attB instanceof StickAttachment) {
                resolveSword(((WeaponAttachment) attA), ((StickAttachment) attB), contact, oldManifold);
            }
        } else if (attB instanceof WeaponAttachment) {
            if (attA instanceof StickAttachment) {
                resolveSword(((WeaponAttachment) attB), ((StickAttachment) attA), contact, oldManifold);
            }
        }
    }

    void resolveSword(WeaponAttachment weapon, StickAttachment att1, Contact contact, Manifold manifold) {
        Object owner = weapon.getOwner();
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impl) {
        Fixture fixA = contact.getFixtureA();
        Fixture fixB = contact.getFixtureB();
        Body bdA = fixA.getBody();
        Body bdB = fixB.getBody();
        BodyAttachment attA = (BodyAttachment) bdA.getUserData();
        BodyAttachment attB = (BodyAttachment) bdB.getUserData();

        if (attA == null || attB == null) return;
        if (! (attA instanceof StickAttachment && attB instanceof StickAttachment)) return;

        if (attA.type() != attB.type()) return;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (ImageDrawer drawer : drawers) {
            drawer.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    public World getWorld() {
        return world;
    }

    public StickPlayer getPlayer() {
        return player;
    }

    /**
     * Channels 5, 8, 9, 51 and 133 are handled in receiveMessage. The others are subscribed but
     * have no effect there.
     */
    void onEnter() {
        StickScreen.tryGet().getHub().subscribe(this, 5, 133, 131, 150, 8, 9, 51, 2);
    }

    /**
     * Only RUNNING can pause and only PAUSED can resume. Messages 8 and 9 set the state without
     * these checks.
     */
    public boolean setPause() {
        if (getState() == GameState.RUNNING) {
            _state_ = GameState.PAUSED;
            return true;
        }
        return false;
    }
    public boolean resume() {
        if (getState() == GameState.PAUSED) {
            _state_ = GameState.RUNNING;
            return true;
        }
        return false;
    }

    void init_textures() {
        TextureAtlas atlas = Utils.load_get("stick.atlas");
        mapper = new ImageSourceImpl.AtlasMap(atlas);
    }

    public float getBoxWidth() {
        return box_width;
    }

    public float getBoxHeight() {
        return box_height;
    }

    public FooScreen getScreen() {
        return screen;
    }

    @Override
    public boolean receiveMessage(int message, MessageChannels.Message msg) {
        switch (message) {
            case 5:
                invoke_buf(msg);
                break;
            case 8:
                setState(GameState.PAUSED);
                break;
            case 9:
                setState(GameState.RUNNING);
                break;
            case 51:
                onRevive(msg.i);
                break;
            case 132:
            case 150:
                break;
            case 133:
                on_stimulant_end();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only revive type 1 is handled. The listener and the gears come back only after hp, position
     * and state have been restored.
     */
    void onRevive(int type) {
        switch (type) {
            case 1: {
                Revive.reviveHealth(player.health);
                reborn();
                addActor(player);
                S.play(32);
                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);
                setState(GameState.RUNNING);
                world.setContactListener(this);
                restoreGears();
            } break;
        }
    }

    /** re-generate player possibly to a safe place. */
    void reborn() {
        // The player respawns at a slot that keeps clear of living enemies.
        Vector2 pos = calGeneratePos();
        player.reborn(pos);
    }

    /**
     * Frames the player and the enemies with a margin of 0.5 around each and 1 more on each side.
     * For example, with a viewport width of 10 and only the player present, the span is 1 + 2 = 3,
     * so the result is 3 / 10 × 2 = 0.6.
     */
    float calCameraZoom(float dt) {
        Vector2 me = player.hitBody.getPosition();
        float minX = me.x - 0.5f;
        float maxX = me.x + 0.5f;
        float minY = me.y - 0.5f;
        float maxY = me.y + 0.5f;
        for (int i = 0; i < enemies.size; i++) {
            StickHuman human = enemies.get(i);
            Vector2 c = human.hitBody.getPosition();
            float left = c.x - 0.5f;
            float right = c.x + 0.5f;
            float top = c.y + 0.5f;
            float bottom = c.y - 0.5f;

            if (left < minX) minX = left;
            else if (right > maxX) maxX = right;

            if (bottom < minY) minY = bottom;
            else if (top > maxY) maxY = top;
        }
        OrthographicCamera camera = screen.boxCamera;
        float viewportWidth = camera.viewportWidth;
        float viewportHeight = camera.viewportHeight;
        float halfOfZoom = Math.max((maxX + 1 - (minX - 1)) / viewportWidth,
                    (maxY + 1 - (minY - 1)) / viewportHeight);
        return halfOfZoom * 2;
    }

    void updateCamera(float dt) {
        if (shouldUpdateCamera() && player != null && player.hitBody != null) {
            Vector2 pos = player.hitBody.getPosition();
            float zoom = calCameraZoom(dt);
            // A non-positive zoom would flip or collapse the view, so it is skipped.
            if (zoom > 0) {
                screen.smoothCamera(zoom, pos.x, pos.y);
            }
        }
    }
}
