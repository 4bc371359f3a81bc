/*
 * A Box2D test screen where two stick figures can be pushed and dragged. setup() first builds the
 * camera, the renderers, a world that holds only a fixtureless anchor body, the input handlers and
 * a contact logger, and then adds the figures. Keyboard keys and an on-screen joystick write the
 * shared impulse vector and the press_impulse flag. render() applies that impulse to body0 on
 * every frame before it steps the world. Touches on the main stage pick a body and drag it with a
 * mouse joint until release. Each frame draws the debug shapes, the touching contact points and
 * then the UI stage.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.stickboy.newworld.StickScreen;

public class BoxScreen extends StickScreen {

    /**
     * The body that receives the control impulse: entry 2 of the first figure's map. It stays null
     * until initPhysicsWorld runs, and render checks for that.
     */
    Body body0;

    public BoxScreen(BaseGame game) {
        super(game);
    }

    /**
     * create() must run first because it makes the world, and initPhysicsWorld adds bodies to that
     * world.
     */
    @Override
    public BoxScreen setup(int groundTag) {
        create();
        initPhysicsWorld();
        return this;
    }

    ShapeRenderer renderer;

    Box2DDebugRenderer debugRenderer;

    Body groundBody;

    /**
     * Non-null only while a touch drag is active: touchDown creates it and touchUp destroys it.
     */
    MouseJoint mouseJoint;

    /**
     * Output slot for the AABB query: the callback writes the picked body here, and touchDown
     * reads it right after the query.
     */
    Body hitBody;



    World world;

    /**
     * QueryAABB reports every fixture whose bounding box overlaps the query box, so testPoint
     * checks the real shape. Returning false ends the query at the first exact hit, and true keeps
     * searching.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.testPoint(testPoint.x, testPoint.y)) {
                hitBody = fixture.getBody();
                return false;
            } else {
                return true;
            }
        }
    };
    /**
     * Shared scratch point: it holds raw screen coordinates until unproject turns them into world
     * units.
     */
    Vector3 testPoint = new Vector3();
    /**
     * Velocity and position iteration counts passed to world.step on every frame.
     */
    int v_iter = 8;
    int pos_iter = 3;

    final Vector2 scratchVector = new Vector2();

    /**
     * The viewport is 100 by 60 world units, and a zoom of 1.5 shows 150 by 90. With the position
     * at (0, 30), that covers x from -75 to 75 and y from -15 to 75. The position and zoom are set
     * after cam.update(), so they take effect at the update in render().
     */
    void create() {
        OrthographicCamera cam = getOrthoCamera();
        cam.viewportWidth = 100;
        cam.viewportHeight = 60;
        cam.update();

        cam.position.set(0, cam.viewportHeight / 2, 0);
        cam.zoom = 1.5f;

        System.out.printf("camera viewport= %f x %f\n",
                cam.viewportWidth, cam.viewportHeight);
        renderer = new ShapeRenderer();
        debugRenderer = new Box2DDebugRenderer();

        initPhy();

        addHandler();

        addHandle();

        // This must follow initPhy, because it installs the listener on the world that initPhy
        // creates.
        addContactListener();
    }

    /**
     * While true, render() adds the impulse to body0 on every frame. Keys, the joystick drag and
     * an Action set it; key release and joystick release clear it.
     */
    boolean press_impulse;

    /**
     * Entry 0 is the player, and updateForce reads its mass, so the array must be non-empty before
     * the joystick is dragged.
     */
    Array<StickBoy> sticks = new Array<>();

    /**
     * Builds the on-screen joystick: a ball over a fixed base at (700, 80) on the UI stage, whose
     * offset from the base sets the impulse.
     */
    void addHandle() {
        final Stage ui_stage = getUi_stage();

        TextureAtlas.AtlasRegion ballBgRegion, ballRegion;
        TextureAtlas atlas;
        atlas = Utils.load_get("sceneui.atlas");
        ballBgRegion = atlas.findRegion("ballBg");
        ballRegion = atlas.findRegion("ball");

        final ScalableAnchorActor ballBg = new ScalableAnchorActor(ballBgRegion);
        final ScalableAnchorActor ball = new ScalableAnchorActor(ballRegion);
        ui_stage.addActor(ballBg);
        ui_stage.addActor(ball);
        ballBg.setPosition(700f, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());
        ball.setTouchable(Touchable.enabled);
        ball.addListener(new InputListener() {
            // The one pointer that owns the ball, or -1 when it is free; touches by a second
            // finger are rejected.
            int pointer = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (this.pointer != -1) {
                    return false;
                }
                this.pointer = pointer;
                return true;

            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                System.out.println("drag ...");
                // The offset is measured in stage coordinates from the base's position.
                updateForce(event.getStageX() - ballBg.getX(), event.getStageY() - ballBg.getY());
                press_impulse = true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("up ...");
                this.pointer = -1;
                updateForce(event.getStageX() - ballBg.getX(), event.getStageY() - ballBg.getY());
                ball.setPosition(ballBg.getX(), ballBg.getY());
                press_impulse = false;
            }

            // Clamps the offset to a circle of radius r and scales it into an impulse. For
            // example, with r = 50 a drag of (60, 80) gives d2 = 10000 > 2500, so the factor is 50
            // * 0.01 = 0.5 and the offset becomes (30, 40), of length 50.
            void updateForce(float x, float y) {
                float r = ballBg.getWidth() / 2;
                float d2 = x * x + y * y;
                if (d2 > r * r) {
                    d2 = (float) (1 / Math.sqrt(d2));
                    x *= (r * d2);
                    y *= (r * d2);
                }
                // Since the clamped offset is at most r long, the impulse magnitude is at most 3
                // times the player's mass.
                float scl = sticks.get(0).getMass() * 3 / r;

                impulse.set(x, y).scl(scl);

                ball.setPosition(ballBg.getX() + x, ballBg.getY() + y);
            }

        });
    }

    /**
     * Installs a listener on the main stage's root. WASD set fixed impulses, and touches pick and
     * drag bodies through a mouse joint.
     */
    void addHandler() {
        Actor bodyActor = new Actor();
        bodyActor.setBounds(0, 0, 800, 480);

        bodyActor.setTouchable(Touchable.enabled);

        Action setImpulse = new Action() {
            @Override
            public boolean act(float delta) {
                impulse.set(0, 100);
                press_impulse = true;
                return true;
            }
        };
        Action clearImpulse = new Action() {
            @Override
            public boolean act(float delta) {
                press_impulse = false;
                return true;
            }
        };
        Actions.sequence(Actions.delay(3, setImpulse), Actions.delay(2, clearImpulse));
        stage.getRoot().addListener(new InputListener() {

            // Reused for every drag event, so no vector is allocated per move.
            Vector2 target = new Vector2();

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                Vector2 impulse = BoxScreen.this.impulse;
                boolean result = true;
                // Each of the four keys sets an impulse of 80 along one axis. Any other key leaves
                // the flag alone and is reported as unhandled.
                switch (keycode) {
                    case Input.Keys.D:
                        impulse.set(80, 0);
                        break;
                    case Input.Keys.A:
                        impulse.set(-80, 0);
                        break;
                    case Input.Keys.W:
                        impulse.set(0, 80);
                        break;
                    case Input.Keys.S:
                        impulse.set(0, -80);
                        break;
                    default:
                        result = false;
                }
                if (result) {
                    System.out.println("add listener... ");
                    press_impulse = true;
                }
                return result;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Releasing any of the four keys clears the flag, even while another of them is
                // still held.
                switch (keycode) {
                    case Input.Keys.D:
                    case Input.Keys.A:
                    case Input.Keys.W:
                    case Input.Keys.S:
                        press_impulse = false;
                        break;
                }
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                OrthographicCamera cam = getOrthoCamera();
                // unproject expects raw screen coordinates of this pointer, with y downward.
                testPoint.set(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                cam.unproject(testPoint);
                hitBody = null;
                // A box of ±0.0001 around the point finds candidate fixtures cheaply, and the
                // callback then tests the exact shape.
                world.QueryAABB(callback, testPoint.x - 0.0001f, testPoint.y - 0.0001f,
                        testPoint.x + 0.0001f, testPoint.y + 0.0001f);
                // The anchor body is excluded, so it can never be dragged.
                if (hitBody == groundBody) {
                    hitBody = null;
                }
                System.out.printf("test point = (%f, %f), result=%s\n", testPoint.x, testPoint.y, hitBody);
                // kinematic bodies are not dragged
                if (hitBody != null && hitBody.getType() != BodyDef.BodyType.KinematicBody) {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA = groundBody;
                    def.bodyB = hitBody;
                    // Keeps collisions between the dragged body and the anchor enabled.
                    def.collideConnected = true;
                    def.target.set(testPoint.x, testPoint.y);
                    // Scaling by mass gives heavy and light bodies the same pull toward the
                    // target.
                    def.maxForce = 1000 * hitBody.getMass();

                    mouseJoint = (MouseJoint) world.createJoint(def);
                    // Wakes the body so that a sleeping one responds at once.
                    hitBody.setAwake(true);

                }
                // Returning true means touchDragged and touchUp are delivered to this
                // listener for this touch.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                OrthographicCamera cam = getOrthoCamera();

                if (mouseJoint != null) {
                    testPoint.set(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                    cam.unproject(testPoint);
                    mouseJoint.setTarget(target.set(testPoint.x, testPoint.y));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Destroying the joint leaves the body to fall freely; the null marks that no drag
                // is active.
                if (mouseJoint != null) {
                    world.destroyJoint(mouseJoint);
                    mouseJoint = null;
                }
            }

        });
    }

    /**
     * The values in ys are in pixels, and 0.125 converts them to world units. For example, 20 *
     * 0.125 = 2.5 centres a box of 100 by 7.5 at (50, 2.5).
     */
    void initBorder() {
        float[] xs, ys;
        xs = new float[]{20, 780, 780, 20};
        ys = new float[]{20, 20, 460, 460};

        BodyDef bd = new BodyDef();
        // 边界体
        bd.type = BodyDef.BodyType.StaticBody;
        bd.position.set(0, 0);
        groundBody = world.createBody(bd);

        PolygonShape shape = new PolygonShape();

        float hw = 50, hh = 3.75f;
        shape.setAsBox(hw, hh, scratchVector.set(hw, ys[0] * 0.125f), 0f);
        groundBody.createFixture(shape, 1);

        shape.setAsBox(hw, hh, scratchVector.set(hw, ys[1] * 0.125f), 0f);
    }

    /**
     * Uses initWorld, which gives a world with only the anchor and no floor or walls.
     */
    void initPhy() {
        initWorld();
    }

    /**
     * Builds a floor edge from -50 to 50 at y = 0.4, walls at x = ±48.75 that are 58.75 high, and
     * a ceiling at y = 58.75. The ceiling spans ±49.75 because dif widens it past the walls. The
     * same EdgeShape is reset before each fixture, because a fixture keeps its own copy of the
     * shape.
     */
    void initWorld0() {
        scratchVector.set(0, -9.8f);
        world = new World(scratchVector, true);

        EdgeShape shape = new EdgeShape();
        shape.set(-50f, 0f, 50f, 0f);

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(0, 0.4f);
        groundBody = world.createBody(def);

        FixtureDef fixdef = new FixtureDef();
        fixdef.shape = shape;
        // A group index of 0 turns off group filtering, so only category and mask bits decide
        // collisions.
        fixdef.filter.groupIndex = 0; // ignore filter

        groundBody.createFixture(fixdef);

        // borders

        // -48.75 ~ 48.75
        float hw = 48.75f;
        float hh = 58.75f;
        float dif = 1f;

        shape.set(0f, 0f, 0f, hh);
        def.position.set(-hw, 0f);
        world.createBody(def).createFixture(shape, 1f);
        def.position.set(hw, 0f);
        world.createBody(def).createFixture(shape, 1f);

        def.position.set(0f, hh);
        float hw1 = hw + dif;
        shape.set(-hw1, 0f, hw1, 0f);
        world.createBody(def).createFixture(shape, 1f);

        shape.dispose();
    }

    void initWorld() {
        scratchVector.set(0, -9.8f);
        // Gravity is -9.8 on y, and the second argument lets idle bodies sleep.
        world = new World(scratchVector, true);
        // Static body without fixtures, used only as the mouse joint's anchor.
        groundBody = world.createBody(new BodyDef());
    }

    /**
     * Builds the player with 25 and 165 * 0.25 = 41.25, and an enemy with 0 and 37.5. Only the
     * player gets initPlayer() and is used as body0.
     */
    void initPhysicsWorld() {
        StickData pd = StickRawData.getPlayerData();
        StickBoy stickBoy;
        stickBoy = StickBuilder.build(world, 25, 165f * 0.25f, pd);
        stickBoy.initPlayer();
        body0 = stickBoy.map.get(2);
        sticks.add(stickBoy);

        StickBoy stickBoy2;
        stickBoy2 = StickBuilder.build(world, 0f, 150f * 0.25f, StickRawData.getPlayerEnemy2());
        sticks.add(stickBoy2);
    }

    /**
     * Order matters. The stages act first so that input updates the flag, the impulse is applied
     * before the step that uses it, and the step uses the raw frame delta.
     */
    @Override
    public void render(float delta) {
        stage.act();
        getUi_stage().act();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        OrthographicCamera cam = getOrthoCamera();
        cam.update();

        // The impulse is applied on every frame while the flag is set, so holding a key keeps
        // raising the speed.
        if (press_impulse && body0 != null) {
            body0.applyLinearImpulse(impulse, body0.getWorldCenter(), true);
        }

        TimeUtils.nanoTime();
        world.step(Gdx.graphics.getDeltaTime(), v_iter, pos_iter);

        debugRenderer.render(world, cam.combined);

        renderer.setProjectionMatrix(cam.combined);
        renderer.begin(ShapeRenderer.ShapeType.Point);
        renderer.setColor(0, 1, 0, 1);
        // Only touching contacts carry valid manifold points. They are drawn in world units
        // through the camera matrix.
        for (int i = 0; i < world.getContactCount(); i++) {
            Contact contact = world.getContactList().get(i);

            if (contact.isTouching()) {
                WorldManifold manifold = contact.getWorldManifold();
                final Vector2[] points = manifold.getPoints();
                int count = manifold.getNumberOfContactPoints();
                for (int j = 0; j < count; j++) {
                    Vector2 pos = points[j];
                    renderer.point(pos.x, pos.y, 0);
                }
            }
        }

        renderer.end();
        getUi_stage().draw();
    }

    /**
     * 8 pixels per world unit; the inverse is 0.125.
     */
    final float phy2Pix = 80 * 0.1f;
    final float pix2phyScale = 1 / phy2Pix;

    final Matrix4 transform = new Matrix4();

    /**
     * Shared between the input handlers and render(). Its value stays after release and is only
     * used while press_impulse is set.
     */
    final Vector2 impulse = new Vector2();

    /**
     * Logs begin, end and post-solve events only when both bodies are dynamic, which leaves out
     * the anchor and static bodies. preSolve is empty, so contacts resolve normally.
     */
    void addContactListener() {
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                Fixture f1, f2;
                Body b1, b2;

                f1 = contact.getFixtureA();
                f2 = contact.getFixtureB();
                b1 = f1.getBody();
                b2 = f2.getBody();
                if (b1.getType() == BodyDef.BodyType.DynamicBody &&
                        b2.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("Begin contact A: fixture = %s, body = %s\n", f1, b1);
                    System.out.printf("Begin contact B: fixture = %s, body = %s\n", f2, b2);
                }
            }

            @Override
            public void endContact(Contact contact) {
                Fixture f1, f2;
                Body b1, b2;

                f1 = contact.getFixtureA();
                f2 = contact.getFixtureB();
                b1 = f1.getBody();
                b2 = f2.getBody();
                if (b1.getType() == BodyDef.BodyType.DynamicBody &&
                        b2.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("End contact A: fixture = %s, body = %s\n", f1, b1);
                    System.out.printf("End contact B: fixture = %s, body = %s\n", f2, b2);
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
                Fixture f1, f2;
                Body b1, b2;

                f1 = contact.getFixtureA();
                f2 = contact.getFixtureB();
                b1 = f1.getBody();
                b2 = f2.getBody();

                if (b1.getType() == BodyDef.BodyType.DynamicBody &&
                        b2.getType() == BodyDef.BodyType.DynamicBody) {
                    // Here impulse is the ContactImpulse parameter, which hides the field of the
                    // same name.
                    System.out.println("post solve, controlForce=" + impulse);
                }
            }
        });
    }
}
