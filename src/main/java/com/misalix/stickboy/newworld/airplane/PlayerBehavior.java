/*
 * Drives the player's Spine character in the air playground: it eases the actor toward a target
 * height on each update and launches missiles whose motion is copied from a PathLine. The
 * constructor runs init, then init2. setup must follow before any shot, because it creates the
 * parameter record, Health, bullet config and missile skeleton data, and registers both the
 * shoot-animation listener and the event handler. Missiles come either from the shoot-animation
 * hook, using the stored pathLine, or from release_fire when simulator2 allows a shot, and each
 * one is added to the playground found by getPg. A death event turns a running playground into a
 * failure.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class PlayerBehavior extends CharacterBehavior {

    /**
     * setup assigns hp, power, scale and emit_slot_name; fire_missile reads the slot name to find
     * the launch bone and reads power for each bullet.
     */
    static class PlayerParameter
    {
        public int attack_interval ;
        public String bullet_resource;
        public int bullet_speed ;

        public int emit_off_x;
        public int emit_off_y;
        public String emit_slot_name;
        public int hp;
        public int power ;

        public int scale;
    }

    PlayerParameter data;


    /**
     * Created in init2, advanced in every update, enabled by press_fire and disabled again by
     * release_fire while the player is alive.
     */
    EmitterSimulator2 simulator2;
    /**该事件从生命开始到结束，一直有效*/
    EventHandler eventHandler;

    /**
     * update moves it to the actor, onDie hides it, and the hook-driven fire_missile() reads it,
     * so setPathLine must run before the shoot animation fires.
     */
    PathLine pathLine;

    /**
     * Loaded from daodan_spinedata in initRoleDaodan; every missile gets a fresh skeleton
     * component built from it.
     */
    SkeletonData daodanData ;
    SpineData daodan_spinedata ;

    /**武器配置*/
    BulletConfig bulletConfig ;

    DataSource dataSource;


    /**
     * Target height that update eases the actor toward; init2 starts it at 200.
     */
    float destY;
    Health health;
    int glv;// 第几关，或者第几个背景

    /**
     * init must come first, because init2 reads the skeleton component that init_character
     * attaches.
     */
    public PlayerBehavior(DataSource dataSource)
    {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
        init2();
    }

    void init2()
    {
        SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setFlipX(true);

        setDestY(200);
        simulator2 = new EmitterSimulator2(0.5f);

    }

    /**
     * Sets the target and snaps the actor there in one step, so update has no gap to ease;
     * setDestY only moves the target and lets update glide.
     */
    public void initY(float destY)
    {
        this.destY = destY;
        getActor().setY(destY);
    }

    public void init_Y_by_alpha(float heightAlpha)
    {
        // ScreenAir passes the bundle's "heightAlpha" divided by 1000; heightAlphaToY maps that
        // fraction to a playground y.
        initY(PlaygroundAir.heightAlphaToY(heightAlpha));
    }

    public void setDestY(float destY) {
        this.destY = destY;
    }

    private void init() {
        ComponentActor actor = init_character();

        SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        SpineData spineData = getSpineData();
        skeletonComponent.setAnimation(0, spineData.s("idle"), true);

        actor.addComponent(new ObjectPart(spineData, "spine-data"));

        skeletonComponent.getAnimationState().setTimeScale(1.0007505f);
        // Plays sound 15 from the idle animation, but only while a playground is attached and
        // reports that the play sound should be heard.
        skeletonComponent.getAnimationState().getHook().register(new MyUevent(spineData.s("idle"), 0.01f, null)
        {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                PlaygroundAir pg = getPg();
                if (pg != null && pg.showPlaySound())
                    S.play(15);
                return false;
            }
        });
    }

    public void addFireListener()
    {
        SpineData spineData = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(getActor());
        com.esotericsoftware.spine.AnimationState as = sc.getAnimationState();
        // Ties firing to the shoot animation: the hook calls fire_missile with the stored
        // pathLine.
        as.getHook().register(new MyUevent(spineData.s("shoot"), 0.6f, null)
        {
            @Override
            public boolean invoke(int trackIndex, Object eventValue) {
                fire_missile();
                return false;
            }
        });
    }

    //########################## components
    void setup(int glv) {
        // Health's maximum comes from the data source's "hp" (default 1), not from data.hp.
        // daodan_spinedata must be set before initRoleDaodan, which loads skeleton data from it.
        this.glv = glv;
        ComponentActor actor = getActor();
        CSV_center csv_center = PlatformDC.get().csv();
        data = new PlayerParameter();

        Helper.setCharacterScales(this, dataSource);
        data.hp = 200;
        data.power = dataSource.getInt("power", 1);
        data.scale = dataSource.getInt("scale", 100);

        data.emit_slot_name = dataSource.getString("emitSlot", null);
        health = new Health(dataSource.getInt("hp", 1));
        actor.addComponent(health);


        bulletConfig = csv_center.getBulletConfig(dataSource.getString("config", null));
        daodan_spinedata = csv_center.getSpineData("EairMissile");
        initRoleDaodan();

        register_handler();
    }

    void register_handler()
    {
        // Kept in a field for the actor's whole life so exit can unregister the same instance.
        eventHandler = new EventHandler()
        {
            @Override
            public boolean invoke(short group, int event, Object data)
            {
                return handleEvent(group, event, data);
            }

            @Override
            public int priority() {
                return 1;
            }
        };
        getActor().registerEventHandler(eventHandler);
    }

    boolean handleEvent(short group, int event, Object data)
    {
        // Only group 3, event 1 does anything (it calls onDie); every group and event returns
        // true.
        if (group == 3)
        {
            ComponentActor actor = getActor();
            SkeletonComponent sc = getSkeletonComponent(actor);
            AnimationState as = sc.getAnimationState();
            SpineData spineData = getSpineData();
            switch (event)
            {
                case 1: onDie(); break;
            }
        }
        return true;
    }

    void onDie()
    {
        PlaygroundAir pg = getPg();
        // Death handling is skipped unless a playground is attached and in the Running state.
        if (pg != null && pg.getState() == PlaygroundAir.State.Running)
        {
            SkeletonComponent sc = getSkeletonComponent(getActor());
            SpineData spineData = getSpineData();
            AnimationState as = sc.getAnimationState();
            as.setAnimation(0, spineData.s("die"), false);
            as.setAnimation(0, spineData.s("die"), false);
            if (pathLine != null)
                pathLine.setVisible(false);
            getPg().onFailed(1.2f);
            S.play(1);
            // Stops sound 15, which the idle hook plays.
            S.stop(15);
        }
    }

    //########################## others

    @Override
    public void exit() {
        ComponentActor actor = getActor();
        // Removes the handler added in register_handler.
        actor.unregisterEventHandler(eventHandler);
        super.exit();
    }

    void fire_missile()
    {
        fire_missile(pathLine);
    }

    /**
     * Spawns one missile at the emit slot's bone: the bone's world position plus the skeleton
     * offset, with the bone's flip and rotation. The emit slot must exist in the skeleton, because
     * findSlot returns null for an unknown name. pathLine must be non-null, and the actor must sit
     * under a playground so that addBullet can be called.
     */
    void fire_missile(PathLine pathLine)
    {
        ComponentActor role = getActor();
        Skeleton skeleton = getSkeleton(role);

        Slot find = skeleton.findSlot(data.emit_slot_name);
        Bone bone = find.getBone();
        float x = bone.getWorldX() + skeleton.getX();
        float y = bone.getWorldY() + skeleton.getY();
        float worldRotation = bone.getWorldRotation();
        DynamicComponent dynamicComponent = Objects.getComponent(DynamicComponent.class);


        // Final so the anonymous missile actor can scale each frame's delta by it.
        final float time_scale = fix_dynamic(dynamicComponent, pathLine);
        float v = (float) Math.sqrt(dynamicComponent.vx * dynamicComponent.vx + dynamicComponent.vy * dynamicComponent.vy);

        PolygonSpriteBatch polygonSpriteBatch = PlatformDC.get().getPolygonSpriteBatch();

        final SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(daodanData);
        skeletonComponent.setPolygonSpriteBatch(polygonSpriteBatch);
        final Skeleton daodan = skeletonComponent.getSkeleton();
        daodan.setFlip(bone.getWorldFlipX(),bone.getWorldFlipY() );
        daodan.getRootBone().setRotation(worldRotation);
        daodan.setToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, "animation", true);

        // Velocity is updated first and the position then moves with the new velocity, both on the
        // scaled delta. Rotation follows the heading: vx=0, vy=100 gives atan2 = π/2, which is
        // 90°.
        ComponentActor actor = new ComponentActor()
        {
            @Override
            public void act(float delta)
            {
                super.act(delta);
                DynamicComponent c = getComponentByType(DynamicComponent.class);
                if (c != null)
                {
                    delta *= time_scale;
                    c.vx += c.ax * delta;
                    c.vy += c.ay * delta;
                    float angle = (float) Math.atan2(c.vy, c.vx);
                    setPosition(getX() + c.vx * delta, getY() + c.vy * delta);
                    setRotation((float) (180.0f * angle / Math.PI));
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha)
            {
                // Re-applied every frame so the skeleton turns with the heading; an actor rotation
                // of 90 gives a root rotation of 90.
                daodan.getRootBone().setRotation(180 - getRotation() );
                super.draw(batch, parentAlpha);
            }
        };

        // The percent value becomes a factor, so 150 gives 1.5; it scales both the actor and its
        // bullet box.
        float scale = dataSource.getInt("scale", 100) / 100f;
        actor.setScale(scale);
        actor.addComponent(skeletonComponent);
        actor.addComponent(dynamicComponent);
        AnimationState as = skeletonComponent.getAnimationState();
        // Replaces the track-0 animation set above with the name that daodan_spinedata maps for
        // "animation".
        as.setAnimation(0, daodan_spinedata.s("animation"), true);

        BulletBox bulletBox = Objects.getComponent(BulletBox.class);
        bulletBox.setType(1);
        // Collision data uses the config loaded in setup, the same scale as the sprite and the
        // player's power.
        bulletBox.set(bulletConfig);
        bulletBox.setScale(scale);
        bulletBox.setPower(data.power);
        actor.addComponent(bulletBox);

        actor.setPosition(x, y);

        getPg().addBullet(actor);
        S.play(11);
    }

    /**
     *
     * @return dt 的时间补偿
     */
    float fix_dynamic(DynamicComponent c, PathLine pathLine)
    {
        c.vx = pathLine.vx();
        c.vy = pathLine.vy();
        c.ax = pathLine.accx();
        c.ay = pathLine.accy();
        // ay is clamped to [-2400, 0] and divided by -2400 to give a value from 0 to 1, then the
        // scale is 1.01 minus that, capped at 1. ay=0 or any positive ay gives 1, ay=-1200 gives
        // 0.51, and ay≤-2400 gives 0.01.
        return Math.min(0.01f + (1 - MathUtils.clamp(c.ay, -2400f, 0f) / -2400f), 1);
    }

    void initRoleDaodan()
    {
        daodanData = PlatformDC.get().getSkeletonData(daodan_spinedata, false);
        // Runs from setup, so the shoot listener exists only once setup has run.
        addFireListener();
    }

    AnimationState getAnimationState()
    {
        ComponentActor actor = getActor();
        // Returns null once the actor is gone; the cast assumes the RENDER component is a
        // SkeletonComponent.
        return actor == null ? null : ((SkeletonComponent) actor.getComponent(Subsystem.RENDER)).getAnimationState();
    }

    public void press_fire()
    {
        simulator2.setEnabled(true);
    }

    public void setPathLine(PathLine pathLine)
    {
        this.pathLine = pathLine;
    }

    /**
     * Fires at most one missile per release, along the line passed in rather than the stored one.
     * A dead player leaves simulator2 as it is.
     */
    public void release_fire(PathLine pathLine)
    {
        if (health.isAlive())
        {
            if (simulator2.take())
            {
                this.fire_missile(pathLine);
            }
            simulator2.setEnabled(false);
        }
    }

    public PathLine getPathLine() {
        return pathLine;
    }

    PlaygroundAir getPg()
    {
        // The actor's parent is either a PolyGroup inside the playground or the playground itself;
        // a missing parent gives null.
        Actor actor = getActor();
        if (actor == null)
            return null;

        Group parent = actor.getParent();
        if (parent instanceof PolyGroup)
            return (PlaygroundAir) parent.getParent();
        else
            return (PlaygroundAir) parent;
    }

    //########################## update
    void update_stars()
    {
    }

    @Override
    public void update(float dt)
    {
        // Advanced every frame so that release_fire sees an up-to-date allowance.
        simulator2.update(dt);

        ComponentActor role = getActor();
        SpineData spineData = getSpineData();
        if (role != null)
        {
            float y = role.getY();
            // Closes 20% of the gap each update regardless of dt: y=100 with destY=200 gives 120.
            float y2 = 0.8f * y + this.destY * 0.2f;
            role.setY(y2);
            float a = Math.abs(y - this.destY);
            float b = Math.abs(y2 - this.destY);
            // Idle restarts only on the update where the gap first drops below 2. With destY=200
            // and y=197.92, a=2.08 and y2≈198.34, so b≈1.66 and idle is set.
            if (a >= 2f &&  b < 2f)
                getAnimationState().setAnimation(0, spineData.s("idle"), true);
            if (pathLine != null)
                pathLine.setPosition(role.getX(), y2);
        }
    }



}
