/*
 * Builds a boxing ragdoll from a JSON scene loaded through Box2dLoader, with this actor acting as
 * the load hook that tunes every body and fixture. After loading, the bodies are indexed by name
 * and tagged with StickAttachment user data. Mass, a moment about the hit body and limb lists are
 * then derived from them. Each frame, act counts down the control cooldown, runs the behaviour
 * tree, advances both timers, cancels gravity on held weapons, runs the components and updates
 * hurt flashes. Weapons are tied to hand circles by revolute joints and dropped by breaking them,
 * with work queued as actions while the world is locked. Death removes every joint, scatters the
 * parts with random impulses, drops all weapons, and five seconds later destroys a non-player's
 * bodies.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.Drawer;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.newworld.Health;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class StickHuman extends ComponentActor implements Box2dLoader.Hook {
    /**
     * Comes from the loader in the same order as bodyDataList, so position i means the same part
     * in both; index, getBodyName and setupAttachment all depend on that pairing.
     */
    Array<Body> bodies;
    /**
     * Maps a body name to its position in bodies and is rebuilt by setupAttachment; if two bodies
     * share a name, the later position wins.
     */
    final Map<String,Integer> index = new HashMap<String,Integer>();
    Array<Joint> joints;
    Array<BodyData> bodyDataList;
    World world;
    BehaviorComponent ai_root; //根
    /**
     * Shared counter handed out to each non-player and then decremented, so every figure gets its
     * own negative group. Box2D never lets fixtures with the same negative group collide, so a
     * figure's own parts pass through each other. The player uses -2, and starting the counter at
     * -3 keeps the two apart.
     */
    private static short Group_Index = -3;
    /**
     * Seconds left during which the checked tryApplyForce and tryApplyLinearImpulse overloads do
     * nothing.
     */
    float coolingTime;
    /** 物体导入 */
    WorldData worldData;
    /** 贴图导入 */
    TextureMapper mapper;
    ImageDrawer drawer;
    short firstType = 3;
    /**
     * Body "body0", set in setDefaultHitBody; it is the reference point for setupI, rotate2, wave
     * and getDesiredForce.
     */
    Body hitBody;
    Body centerBody;
    /**
     * Built in setup and reset on every drop; canTakeSword waits until it is up, so a figure
     * cannot grab a weapon right after losing one.
     */
    Timer timer;
    Timer timer_hurt;
    /**
     * Random start phase in 0..4, so figures built together do not bob in step in wave.
     */
    float elapsed = MathUtils.random(4.0f);
    Array<Attachment.WeaponAttachment> weapons = new Array<Attachment.WeaponAttachment>();
    /**
     * Chosen in setup before loading starts, because preLoadFixture copies it into every fixture
     * as it is created.
     */
    private short group_index;
    /**
     * Set as user data on each body; type() asks the owner, so changing firstType retypes every
     * part at once.
     */
    public static class StickAttachment implements BodyAttachment {
        @Override public short type() {
            return sm.getStickType();
        }

        int bodyIndex;
        StickHuman sm;
        String name;
        /** 部位类型：头(1)、手(2)、脚(3)、其他(4) */
        short secondType;
        /** 伤害系数 (默认1) */
        float hurtFactor;
        /** 攻击力 */
        public int getPower() {
            return sm.power;
        }
        public short secondType() {
            return secondType;
        }
        String typename;

        public float getHurtFactor() {
            return hurtFactor;
        }
        public StickHuman getStickman() {
            return sm;
        }
    }
    private Array<Body> handsL = new Array<Body>();
    private Array<Body> handsR = new Array<Body>();
    private Array<Body> legsL = new Array<Body>();
    private Array<Body> legsR = new Array<Body>();
    private StickAi ai = null;

    /**
     * Bodies, timers and lists stay null until setup runs, so setup must come before act, draw or
     * any lookup.
     */
    StickHuman() {}

    /**
     * Returns null for an unknown name; depends on index having been filled by setupAttachment.
     */
    public Body getBody(String name) {
        Integer i = index.get(name);
        return i == null ? null : bodies.get(i);
    }

    public Body getCenterBody() {
        if (centerBody == null) {
            centerBody = getBody("body1");
        }
        return centerBody;
    }

    public Array<Body> getHandsL() {
        return handsL;
    }
    public Array<Body> getHandsR() {
        return handsR;
    }
    public Array<Body> getLegsL() {
        return legsL;
    }
    public Array<Body> getLegsR() {
        return legsR;
    }
    public float getMass() {
        return mass;
    }
    public LevelBoxData getStickData() {
        return stickData;
    }
    public short getStickType() {
        return firstType;
    }

    /**
     * Prints each part's name and bullet flag, pairing them by position.
     */
    void checkBullet() {
        for (int i = 0; i < bodyDataList.size; i++) {
            Body body = bodies.get(i);
            BodyData data = bodyDataList.get(i);
            System.out.printf("body name = %s, bullet=%b\n", data.getName(), body.isBullet());
        }
    }

    /**
     * Resets the pickup timer, breaks every held joint and empties the list; callers queue it as
     * an action when the world is locked.
     */
    private void do_drop_all_weapon() {
        timer.reset();
        for (Attachment.WeaponAttachment weapon : weapons) {
            weapon.breakJoint();
        }
        weapons.clear();
    }

    /**
     * Removes whatever breakJoint returns, compared by identity rather than equals.
     */
    private void do_drop_weapon(Attachment.WeaponAttachment body) {
        timer.reset();
        body = body.breakJoint();
        weapons.removeValue(body, true);
    }

    /**
     * Uses up a fresh group from the shared counter for all of this figure's fixtures.
     */
    void setupFixtures() {
        setupFixtures(Group_Index--);
    }

    void setupFixtures(short groupIndex) {
        for (int i = 0; i < bodyDataList.size; i++) {
            Body body = bodies.get(i);
            Array<Fixture> fixtures = body.getFixtureList();
            for (Fixture fixture : fixtures) {
                Filter filter = fixture.getFilterData();
                filter.groupIndex = groupIndex;
                fixture.setFilterData(filter);
            }
        }
    }

    /**
     * For each loaded joint, adds a prismatic joint between the same two bodies at that joint's
     * first anchor. The axis is (1,0) and the translation is limited to exactly 0, so the pair
     * cannot slide along that axis. One definition object is reused for every joint.
     */
    void addJoints() {
        PrismaticJointDef poleJointDef = new PrismaticJointDef();
        Vector2 anchor = new Vector2();
        anchor.set(1, 0);
        for (Joint joint : joints) {
            Body ba = joint.getBodyA();
            Body bb = joint.getBodyB();
            Vector2 anchorA = joint.getAnchorA();

            poleJointDef.enableLimit = true;
            poleJointDef.lowerTranslation = 0;
            poleJointDef.upperTranslation = 0;
            poleJointDef.initialize(ba, bb, anchorA, anchor);

            world.createJoint(poleJointDef);
        }
    }

    /**
     * Turns each body's partType string into secondType: head 1, hand 2, foot 3, other 4.
     */
    void setupAttachment() {
        Map<String, Integer> pt = new HashMap<String, Integer>();
        pt.put("hand", 2);
        pt.put("head", 1);
        pt.put("foot", 3);
        pt.put("other", 4);

        index.clear();
        for (int i = 0; i < bodyDataList.size; i++) {
            BodyData data = bodyDataList.get(i);

            String name = data.getName();
            index.put(name, i);

            Properties prop = data.getProperties();

            StickAttachment att = new StickAttachment();
            bodies.get(i).setUserData(att);
            att.sm = this;
            att.bodyIndex = i;
            att.name = data.getName();
            att.typename = toTypename(att.name);
            att.hurtFactor = getProperty(prop, "hurtFactor", 100)/100f;

            String pt_en = getProperty(prop, "partType", null);
            // With no partType, only a body named exactly "head" counts as a head and everything
            // else is 4; an unrecognised partType string is also 4.
            if (pt_en == null) {
                if (name.equals("head")) {
                    att.secondType = 1;
                } else {
                    att.secondType = 4;
                }
            } else {
                Integer st = pt.get(pt_en);
                if (st == null) {
                    att.secondType = 4;
                } else {
                    att.secondType = st.shortValue();
                }
            }
        }
    }

    /**
     * Treats each part as a point mass at its body origin and sums m·r² about hitBody's position,
     * leaving out each part's own inertia. For example, a part of mass 2 sitting 3 across and 4 up
     * from hitBody adds 2·25 = 50.
     */
    void setupI() {
        float I0 = 0;
        Vector2 bodyCenter = hitBody.getPosition();
        float cx = bodyCenter.x;
        float cy = bodyCenter.y;
        for (Body body : bodies) {
            Vector2 pa = body.getPosition();
            float dx = pa.x - cx;
            float dy = pa.y - cy;
            I0 += body.getMass()*(dx*dx+dy*dy);
        }
        this.I = I0;
    }

    @Override
    public void act(float delta) {
        // Counting stops once the value drops below zero, so it can end slightly negative;
        // enableControl only checks for ≤ 0.
        if (coolingTime >= 0) {
            coolingTime -= delta;
        }
        if (ai_root != null) {
            ai_root.behave(delta);
        }
        {
            timer.update(delta);
            timer_hurt.update(delta);
        }
        // Weapon gravity is cancelled before components run, so any force they add is applied to a
        // weightless weapon.
        offsetSwordGravity();
        super.act(delta);
        actHurt(delta);
    }

    /**
     * Does nothing if the weapon is already in weapons. Otherwise the weapon's origin is pinned to
     * the centre of the hand's circle fixture.
     */
    void do_bind_sword(Fixture this_hand, Body weapon) {
        for (Attachment.WeaponAttachment weapon1 : weapons) {
            if (weapon1.getSelfBody() == weapon) {
                return;
            }
        }
        Body self = this_hand.getBody();

        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = self;
        jointDef.bodyB = weapon;
        Vector2 anchorA = ((CircleShape)this_hand.getShape()).getPosition();
        jointDef.localAnchorA.set(anchorA);
        jointDef.localAnchorB.set(0, 0);
        // Rounds the current angle difference to the nearest whole turn, so a difference of 7.0
        // gives 2π and 1.0 gives 0. The ±12° limit then measures from that turn, so a weapon
        // grabbed at any other angle is driven back toward it.
        float refAngle = toBound(MathUtils.PI2, weapon.getAngle() - self.getAngle());
        jointDef.referenceAngle = refAngle;
        jointDef.enableLimit = true;
        jointDef.lowerAngle = -deg2rad(12f);
        jointDef.upperAngle = deg2rad(12f);
        jointDef.enableMotor = false;

        // Gives the weapon the hand's collision group, so it never collides with the figure
        // holding it.
        short groupIndex = this_hand.getFilterData().groupIndex;
        {
            Array<Fixture> list2 = weapon.getFixtureList();
            for (Fixture o : list2) {
                Filter filter = o.getFilterData();
                filter.groupIndex = groupIndex;
                o.setFilterData(filter);
            }
        }
        RevoluteJoint joint = (RevoluteJoint) world.createJoint(jointDef);

        // The weapon body's user data must be a WeaponAttachment; anything else makes this cast
        // throw.
        Attachment.WeaponAttachment weaponUser = (Attachment.WeaponAttachment) weapon.getUserData();
        weaponUser.joint = joint;
        // The joint's user data points back to this figure.
        joint.setUserData(this);

        weapons.add(weaponUser);
    }

    /**
     * Keeps at most one HurtBody per body index; a repeat hit restarts the existing flash instead
     * of adding another.
     */
    public void addHurtEffect(int bodyIndex) {
        HurtBody hurt = null;
        for (HurtBody body : hurtRecord) {
            if (body.bodyIndex == bodyIndex) {
                hurt = body;
                break;
            }
        }
        if (hurt == null) {
            hurt = new HurtBody(this, bodyIndex);
            hurtRecord.add(hurt);
        }
        hurt.reHurt();
    }

    void actHurt(float delta) {
        for (HurtBody body : hurtRecord) {
            body.act(delta);
        }
    }

    /**
     * One list of images per body, at that body's index; bodies with no image stay null.
     */
    final Array<Array<Drawer.ImageVertex>> vertices = new Array<Array<Drawer.ImageVertex>>();
    /**
     * Matches vertices entry for entry: each image's region is looked up in the mapper under "red"
     * followed by its file name.
     */
    final Array<Array<TextureRegion>> hurtRegions = new Array<Array<TextureRegion>>();
    Drawer drawerHurt; // 用于画碰撞部位的急变颜色
    final Array<HurtBody> hurtRecord = new Array<HurtBody>();
    float I;

    /**
     * Needs setup to have run, because it reads worldData and bodies.
     */
    public ImageDrawer setupDrawer(TextureMapper mapper, float p2pix) {
        this.mapper = mapper;
        drawer = new ImageDrawer();
        drawer.setPhy2Pix(p2pix);
        drawer.setup(worldData.getImageList(), bodies, mapper);

        // hurt 效果
        vertices.clear();
        hurtRegions.clear();
        // Filled with nulls first so that set(bodyIndex) works for any index below bodies.size.
        for (int i = 0; i < bodies.size; i++) {
            vertices.add(null);
            hurtRegions.add(null);
        }

        Array<ImageData> images = worldData.getImageList();
        for (ImageData img : images) {
            int bodyIndex = img.getBodyIndex();
            Array<Drawer.ImageVertex> array = vertices.get(bodyIndex);
            if (array == null) {
                array = new Array<Drawer.ImageVertex>();
                vertices.set(bodyIndex, array);
            }
            array.add(img);

            Array list = hurtRegions.get(bodyIndex);
            if (list == null) {
                list = new Array();
                hurtRegions.set(bodyIndex, list);
            }
            list.add(mapper.mapR("red"+img.getFilename()));
        }

        drawerHurt = new Drawer();
        drawerHurt.setPhy2pix(p2pix);
        return drawer;
    }

    /**
     * Hurt overlays are drawn after the normal images, so they appear on top.
     */
    @Override
    public void draw(Batch spriteBatch, float phy2pix) {
        drawer.draw(spriteBatch, phy2pix);
        drawHurt(spriteBatch);
    }

    void drawHurt(Batch spriteBatch) {
        for (HurtBody body : hurtRecord) {
            body.draw(spriteBatch);
        }
    }

    boolean enableControl() {
        return coolingTime <= 0f;
    }

    /**
     * Blocks the checked force and impulse calls for one second.
     */
    void tmpDisableControl() {
        setCoolingTime(1f);
    }

    public void tryApplyForce(Body body, float x, float y, float pointX, float pointY, boolean wake) {
        if (body != null && enableControl()) {
            body.applyForce(x, y, pointX, pointY, wake);
        }
    }
    public void tryApplyForce(Body body, Vector2 force, Vector2 point, boolean wake) {
        if (body != null && enableControl()) {
            body.applyForce(force, point, wake);
        }
    }
    /**
     * Unlike the two overloads above, this one and the next skip both the null check and the
     * cooldown check.
     */
    public void tryApplyForce(Body body, Vector2 force, boolean wake) {
        body.applyForceToCenter(force, wake);
    }
    public void tryApplyForce(Body body, float x, float y, boolean wake) {
        body.applyForceToCenter(x, y, wake);
    }

    public void tryApplyLinearImpulse(Body body, float x, float y, float pointX, float pointY, boolean wake) {
        if (body != null && enableControl()) {
            body.applyLinearImpulse(x, y, pointX, pointY, wake);
        }
    }
    public void tryApplyLinearImpulse(Body body, Vector2 impulse, Vector2 point, boolean wake) {
        if (body != null && enableControl()) {
            body.applyLinearImpulse(impulse, point, wake);
        }
    }

    /**
     * A non-player loses its AI at once. The break is queued as an action and is skipped when no
     * joints are left, so calling it after the parts have already come apart does nothing.
     */
    public void breakDie() {
        {
            if (!(this instanceof StickPlayer)) {
                ai_root = null;
            }
            if (joints.size > 0) addAction(new Action() {
                @Override public boolean act(float delta) {
                    breakDie_();
                    return true;
                }
            });
        }
    }

    public void breakDie_() {
        Vector2 force = new Vector2();
        for (Joint joint : joints) {
            world.destroyJoint(joint);
        }
        joints.clear();

        for (Body body : bodies) {
            // The magnitude is a random whole number from 5 to 12, turned to a random angle of
            // 0–360°. It is applied up to one unit away from the centre in x and y, so each part
            // also spins.
            force.set(MathUtils.random(5, 12), 0).rotate(MathUtils.random(0, 360));
            Vector2 pos = body.getWorldCenter();
            body.applyLinearImpulse(force.x, force.y, pos.x+MathUtils.random(), pos.y+MathUtils.random(), true);
        }
        do_drop_all_weapon();
        // Five seconds later cleanup_ runs.
        addAction(Actions.delay(5, new Action() {
            @Override public boolean act(float delta) {
                cleanup_();
                return true;
            }
        }));
    }

    /**
     * Only a non-player's bodies are destroyed and the actor removed; a player's parts stay in the
     * world.
     */
    void cleanup_() {
        if (!(this instanceof StickPlayer)) {
            World world = (this.world);

            for (Body body : bodies) {
                world.destroyBody(body);
            }
            bodies.clear();
            remove();
        }
    }

    // body 在这里是 sword
    public void tryBoundWeapon(final Fixture fixture, final StickAttachment human_att, final Body body) {
        if(!canTakeSword()) {
            return;
        }

        Attachment.WeaponAttachment weapon = (Attachment.WeaponAttachment) body.getUserData();
        if (human_att.secondType() == 2 && fixture.getShape() instanceof CircleShape) {
            final Body self = fixture.getBody();
            for (Attachment.WeaponAttachment body1 : weapons) {
                if (body1.getOwner() == self) return;
            }

            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    do_bind_sword(fixture, body);
                    return true;
                }
            });
        }
    }

    boolean canTakeSword() {
        return timer.isTimeUp();
    }

    /**
     * Ignores weapons held by another figure. While the world is locked, inside a step or its
     * callbacks, the drop is queued as an action; otherwise it happens at once.
     */
    public void tryDropWeapon(final Attachment.WeaponAttachment weaponAttachment) {
        if (weaponAttachment != null) {
            if(weaponAttachment.getHuman() != this) return;

            if (world.isLocked()) {
                addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        do_drop_weapon(weaponAttachment);
                        return true;
                    }
                });
            } else {
                do_drop_weapon(weaponAttachment);
            }
        }
    }

    void tryDropAllWeapon() {
        if (weapons.size == 0) return;

        if (world.isLocked()) {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    do_drop_all_weapon();
                    return true;
                }
            });
        } else {
            do_drop_all_weapon();
        }
    }

    @Override
    public void init(WorldData worldData, World world) {
        this.world = world;
        this.worldData = worldData;
    }

    @Override
    public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
    }

    /**
     * Bodies whose name starts with "body" are made 4 times heavier; the changed mass data is
     * applied back to the body.
     */
    @Override
    public void postLoadBody(BodyData bodyData, Body body) {
        if (bodyData.getName().startsWith("body")) {
            MassData massData = body.getMassData();
            massData.mass *= 4;
            body.setMassData(massData);
        }
    }

    @Override
    public void finished(WorldData worldData, World world, Box2dLoader loader) {
    }

    @Override
    public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {
        bodyDef.gravityScale = 0.5f;
        bodyDef.linearDamping = 0;
        bodyDef.angularDamping = 0;
    }

    @Override
    public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {
        fixtureDef.filter.groupIndex = group_index;
    }

    /**
     * Order matters here. group_index must be set before load so preLoadFixture can use it.
     * setupAttachment builds index, which setDefaultHitBody needs. initMass sees the fourfold body
     * masses from postLoadBody, and setupI needs hitBody.
     */
    public StickHuman setup(World world, String filename, Vector2 offset) {
        timer = new Timer(5f, 5f);
        timer_hurt = new Timer(0.5f, 5f);

        this.world = world;
        // Every player shares group -2, while each non-player takes the next number from the
        // shared counter.
        if (this instanceof StickPlayer) {
            group_index = -2;
        } else {
            group_index = Group_Index--;
        }

        WorldData worldData = JsonLoader.load(filename);
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(this);
        loader.load(world, worldData, offset);
        this.worldData = worldData;
        this.bodies = loader.getBodies();
        this.joints = loader.getJoints();
        this.bodyDataList = worldData.getBodyList();
        setupAttachment();
        setDefaultHitBody();
        for (Body body : bodies) {
            body.setGravityScale(0.5f);
        }

        initMass();
        setupI();
        initBodyHandles();
        return this;
    }

    /**
     * Collects arm_l0, arm_l1 and so on, stopping at the first missing number, so a gap cuts the
     * list short and a missing 0 leaves it empty.
     */
    void initBodyHandles() {
        handsL.clear();
        for (int i = 0; ; i++) {
            Body body = getBody("arm_l"+i);
            if (body == null) break;

            handsL.add(body);
        }
        handsR.clear();
        for (int i = 0; ; i++) {
            Body body = getBody("arm_r"+i);
            if (body == null) break;

            handsR.add(body);
        }

        legsL.clear();
        for (int i = 0; ; i++) {
            Body body = getBody("leg_l"+i);
            if (body == null) break;

            legsL.add(body);
        }
        legsR.clear();
        for (int i = 0; ; i++) {
            Body body = getBody("leg_r"+i);
            if (body == null) break;

            legsR.add(body);
        }
    }

    void initMass() {
        mass = 0;
        for (Body body : bodies) {
            mass += body.getMass();
        }
    }

    /**
     * Pushes each jointed weapon with −m·g, which cancels its weight. With gravity (0,−10) and a
     * mass of 2, the push is (0,20).
     */
    void offsetSwordGravity() {
        Vector2 world_g = world.getGravity();
        for (Attachment.WeaponAttachment attachment : weapons) {
            if (attachment.joint == null) continue;

            Body body = attachment.getSelfBody();
            float mass = body.getMass();
            body.applyForceToCenter(-mass * world_g.x, -mass * world_g.y, true);
        }
    }

    /**
     * Linear search by identity; returns null for a body that is not part of this figure.
     */
    String getBodyName(Body body) {
        for (int i = 0; i < bodies.size; i++) {
            if (bodies.get(i) == body) {
                BodyData bd = bodyDataList.get(i);
                return bd.getName();
            }
        }
        return null;
    }

    /**
     * Both "body0" and "body1" must exist; if either is missing, index.get returns null and
     * unboxing it throws.
     */
    void setDefaultHitBody() {
        hitBody = bodies.get(index.get("body0"));
        centerBody = bodies.get(index.get("body1"));
    }

    void setCoolingTime(float coolingTime) {
        this.coolingTime = coolingTime;
    }

    /**
     * An impulse of I·(target − w0) sets each body's spin to targetW in one step. With I = 0.5, w0
     * = 1 and target 3, the impulse is 1.
     */
    void rotateAll(float targetW) {
        for (Body body : bodies) {
            float w0 = body.getAngularVelocity();
            float imp = body.getInertia()*(targetW - w0);
            body.applyAngularImpulse(imp, true);
        }
    }

    /**
     * Bodies whose name starts with "hand" are left alone. Every other body gets its spin set to
     * targetW. Each of those except hitBody also gets a linear impulse of its mass times
     * Utils.cross of its offset from hitBody and its spin before the change.
     */
    void rotate2(float targetW) {
        Body body = hitBody;
        Vector2 p = body.getPosition();
        for (Body body1 : bodies) {
            String name = ((StickAttachment) body1.getUserData()).name;
            if (!name.startsWith("hand")) {
                float w = body1.getAngularVelocity();
                body1.applyAngularImpulse(body1.getInertia()*(targetW - w), true);

                if (body1 != body) {
                    Vector2 spin = Utils.cross(body1.getPosition().sub(p), w);
                    spin.scl(body1.getMass());
                    body1.applyLinearImpulse(spin, body1.getWorldCenter(), true);
                }
            }
        }
    }

    /**
     * Adds the mass of each held weapon body that is not null to the figure's own mass.
     */
    public float getTotalMass() {
        float m = getMass();
        for (Attachment.WeaponAttachment weapon : weapons) {
            Body body = weapon.getSelfBody();
            if (body != null) {
                m += body.getMass();
            }
        }
        return m;
    }

    private static float deg2rad(float x) {
        return (float) (x * Math.PI/180.0);
    }

    /**
     * Rounds x to the nearest multiple of bound; for example, with bound 2π and x = 4.0 the result
     * is 2π.
     */
    static float toBound(float bound, float x) {
        return Math.round(x/bound)*bound;
    }
    /**
     * Matches by prefix, so "arm_l0" gives "arm"; a name with none of the four prefixes gives "X".
     */
    static String toTypename(String name) {
        String[] types = {"head", "body", "arm", "leg"};
        for (String typename : types) {
            if (name.startsWith(typename)) {
                return typename;
            }
        }
        return "X";
    }

    /**
     * Falls back to defaultValue when there are no properties or the key is missing; the String
     * overload below works the same way.
     */
    int getProperty(Properties prop, String name, int defaultValue) {
        if (prop != null) {
            Integer v = prop.get(name, Integer.class);
            if (v != null) {
                defaultValue = v;
            }
        }
        return defaultValue;
    }
    String getProperty(Properties prop, String name, String defaultValue) {
        if (prop != null) {
            String v = prop.get(name, String.class);
            if (v != null) {
                defaultValue = v;
            }
        }
        return defaultValue;
    }

    float mass;

    public float getPower() {
        return power;
    }

    float getPowerFactor() {
        return 1f;
    }

    void initPower(int power) {
        this.power = power;
    }
    private int power;

    /**
     * Succeeds at most once per timer_hurt period, resetting the timer each time it returns true.
     */
    boolean tryTakeHurt() {
        if (timer_hurt.isTimeUp()) {
            timer_hurt.reset();
            return true;
        }
        return false;
    }
    LevelBoxData stickData;

    /**
     * The impulse −I·w brings the body's spin to zero.
     */
    void stopRotate(Body body) {
        float w = body.getAngularVelocity();
        body.applyAngularImpulse(-body.getInertia()*w, true);
    }

    public Health getHealth() {
        return health;
    }
    Health health = new Health();

    /**
     * Registers health as a component, so it is updated through act.
     */
    Health initHealth(int i) {
        addComponent(health);
        return health.init(i);
    }

    /**
     * While alive, pushes hitBody up and down with an amplitude of 450 and an angular rate of 2
     * per second, giving a period of π seconds.
     */
    void wave(float delta) {
        if (!health.isAlive()) {
            return;
        }
        elapsed += delta;
        float f = MathUtils.sin(elapsed * 2f)*450;
        if (hitBody != null) {
            hitBody.applyForceToCenter(0, f, true);
        }
    }

    boolean isPlayer() {
        return this instanceof StickPlayer;
    }

    float getDesignV() {
        return V;
    }
    float V = 10f;

    /**
     * Points along the hit body's current velocity and scales it by (V − speed) times the total
     * mass. At speed 4 with V = 10, that is direction × 6 × total mass. Above V the force points
     * backwards, and at rest the direction is zero, so the force is zero.
     */
    Vector2 getDesiredForce() {
        Vector2 v = hitBody.getLinearVelocity();
        float lv = v.len();
        float dv = getDesignV() - lv;
        v.nor().scl(dv);
        return v.scl(getTotalMass());
    }

}
