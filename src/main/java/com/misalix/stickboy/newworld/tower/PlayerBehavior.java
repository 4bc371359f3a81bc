/*
 * Drives the player's gun character in tower mode: it reads its tuning from a DataSource with
 * fallbacks, aims the gun at touches, fires bullets on a timer and reacts to events on its actor.
 * The constructor runs init, then setup(level) must be called to build health, find the emitter
 * slot and waist bone, create the fire timer, install the touch listener and register the event
 * handler, because update and the touch code depend on all of these. Up to two touches are tracked
 * in the touches array. A touch down enables the timer and the shoot animation, and each frame
 * update eases the waist toward the aim and fires when the timer allows. Releasing the last touch
 * returns to idle. Bullets are assembled from components obtained through Objects and handed to
 * the parent PlaygroundTower.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

/** 玩家的控制行为, 此版本为防御塔数据 */
public class PlayerBehavior extends CharacterBehavior {
    /**
     * Source of every tuning value read below; each getter supplies a fallback when its key is
     * absent.
     */
    DataSource dataSource;
    /**
     * Created in setup; holds the runtime power that getRtPower reads and resetPower restores.
     */
    PlayerParameter data;
    LevelTowerData levelData;

    //缓存星星，避免每次刷新画面，保存上次值，当此值变化时，更新stars
    int cache_stars_;
    /**
     * Aim angle in degrees from the muzzle to the current touch, already limited by clampRotation;
     * the skeleton methods mirror it as 180 minus this value when the skeleton is flipped.
     */
    float gunRotate;
    /**
     * Computed in updateRotation1 as the waist rotation that would bring the gun onto the last
     * aim; adjustSkeleton eases toward it while no touch is held.
     */
    float local_rotate; //调整的rotate值

    /**
     * Level number passed to setup.
     */
    int glv;

    /**
     * Created in setup and added to the actor; touchDown, adjustSkeleton and adjustSkeleton2 skip
     * their work once it reports the player dead.
     */
    Health health;

    EmitterSimulator2 simulator;    //模拟开火间隔计算

    /**
     * Its bone and region attachment define the muzzle position and the firing direction; resolved
     * in setup from the emitSlot key.
     */
    Slot emitterSlot;
    /**
     * Bone turned to aim the upper body; resolved in setup from the waistBone key, default bone2.
     */
    Bone waist;

    /**
     * Kept so that exit can unregister the same handler that setup registered.
     */
    EventHandler eventHandler;

    /**
     * Attached to the animation state by onDie.
     */
    AnimationState.AnimationStateListener die_listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete (int trackIndex, int loopCount) {
        }
    };

    /**
     * Calling init here puts the skeleton in its looping idle animation before setup runs.
     */
    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    /**
     * Milliseconds between shots, default 500; setup divides by 1000, so the timer gets 0.5
     * seconds.
     */
    private int attack_interval() {
        return dataSource.getInt("attackInterval", 500);
    }

    private String bullet_resource() {
        return dataSource.getString("bullet", null);
    }

    private int bullet_speed() {
        return dataSource.getInt("bulletSpeed", 100);
    }

    /**
     * Muzzle offset in the emitter attachment's local space, before the attachment's scale and
     * rotation are applied.
     */
    private int emitOffx() {
        return dataSource.getInt("emitOffx", 0);
    }

    private int emitOffy() {
        return dataSource.getInt("emitOffy", 0);
    }

    private String emit_slot_name() {
        return dataSource.getString("emitSlot", null);
    }

    /**
     * Configured maximum hp, default 1. It is both Health's starting value and the denominator of
     * the ratio sent in handleEvent.
     */
    private int getHP() {
        return dataSource.getInt("hp", 1);
    }

    private int getPower() {
        return dataSource.getInt("power", 1);
    }

    /**
     * Handles only type 3 events and always returns true. Event 2 plays the hit animation and
     * event 1 the die animation, both on the playground's tower actor rather than on this one;
     * event 1 also runs onDie for the player. Every type 3 event then sends current hp over
     * configured hp on channel 2, so 30 of 100 gives 0.3.
     */
    private boolean handleEvent(short type, int event, Object arg) {
        if (type == 3) {
            // The cast throws unless the player actor's parent is a PlaygroundTower.
            PlaygroundTower pg = (PlaygroundTower) getActor().getParent();

            ComponentActor ca = pg.tower;
            CharacterBehavior towerBehavior = pg.towerBehavior;

            SkeletonComponent sc = getSkeletonComponent(ca);
            AnimationState state = sc.getAnimationState();
            SpineData sd = towerBehavior.getSpineData();

            switch (event) {
                case 2:
                    state.setAnimation(0, sd.s("hited"), false);
                    break;
                case 1:
                    state.setAnimation(0, sd.s("die"), false);
                    onDie();
                    break;
            }
            float hpRatio = (float) health.getHp() / getHP();
            // When tryGet returns null, the ratio is not sent.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                MessageChannels.Message message = screen.getShareMessage();
                message.f = hpRatio;
                screen.getHub().sendMessage(message, 2);
            }
        }
        return true;
    }

    /**
     * Adds the spine data to the actor as a part named spine-data, then starts the idle animation
     * looping on track 0.
     */
    private void init() {
        ComponentActor tower = init_character();
        SkeletonComponent sc = (SkeletonComponent) tower.getComponent(Subsystem.RENDER);
        SpineData sd = getSpineData();
        tower.addComponent(new ObjectPart<>(sd, "spine-data"));

        sc.setAnimation(0, sd.s("idle"), true);
    }

    /**
     * Bullet scale in percent; fire_test2 divides it by 100, so the default of 100 gives 1.0.
     */
    private int scale() {
        return dataSource.getInt("scale", 100);
    }

    private String waistBone() {
        return dataSource.getString("waistBone", "bone2");
    }

    /**
     * Creates both touch slots and installs the touch listener on the actor's parent. The listener
     * is added from a run action, so it attaches when the actor next acts and reads getParent() at
     * that moment.
     */
    public void addMove2() {
        final ComponentActor ca = getActor();
        SkeletonComponent sc = (SkeletonComponent) ca.getComponent(Subsystem.RENDER);
        final Skeleton skeleton = sc.getSkeleton();

        touches[0] = new Touch();
        touches[1] = new Touch();
        ca.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                InputListener listener = new InputListener() {
                    // The touch this listener last aimed at; touchDragged keeps aiming at it even
                    // when a different pointer moves.
                    Touch touch;

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning true claims the pointer, so scene2d then delivers its drag and
                        // up events here. A third finger, or any touch while dead, returns false.
                        boolean rt = false;
                        Touch tmp_touch = tryPress(pointer, event.getStageX(), event.getStageY());
                        if (tmp_touch != null) {
                            touch = tmp_touch;
                            if (health.isAlive()) {
                                simulator.setEnabled(true);
                                updateRotation1(event.getStageX(), event.getStageY());
                                fire();
                                adjustSkeleton();
                                skeleton.updateWorldTransform();
                                rt = true;
                            }
                        }
                        return rt;
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        // The tracked position is updated first, so updateRotation1 sees the new
                        // coordinates when the dragged pointer is the one being aimed at.
                        int index = contains(pointer);
                        if (index >= 0) {
                            touches[index].setPos(event.getStageX(), event.getStageY());
                        }
                        if (touch != null && getActor() != null) {
                            updateRotation1(touch.x, touch.y);
                        }
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // After the pointer is freed, tryGet picks any remaining touch to aim at.
                        cancelPoint(pointer);
                        touch = tryGet();
                        if (touch == null && validTouchNumber() == 0) {
                            // Aiming has to happen before the timer is disabled, because
                            // updateRotation1 returns early once the timer is off.
                            updateRotation1(event.getStageX(), event.getStageY());
                            releaseFire();
                            simulator.setEnabled(false);
                        } else {
                            // Another finger is still down, so aim switches to it and shooting
                            // continues.
                            updateRotation1(touch.x, touch.y); //update the rotation
                            fire();
                            adjustSkeleton();
                            skeleton.updateWorldTransform();
                        }
                    }
                };
                ca.getParent().addListener(listener);
            }
        }));
    }

    /**
     * Runs every frame from update. It refreshes world transforms to read the current muzzle
     * angle, which is the emitter bone's world rotation plus the attachment rotation. With no
     * touch held, the waist moves ten percent of the way to local_rotate on each call, so a
     * current value of 20 and a target of 40 give 22. With a touch held, it closes the whole gap
     * to the wanted angle in one step, using 180 minus gunRotate as the wanted angle when the
     * skeleton is flipped.
     */
    void adjustSkeleton() {
        if (health.isAlive()) {
            Skeleton skeleton = getSkeleton(getActor());
            skeleton.updateWorldTransform();
            float globalBoneRotate = emitterSlot.getBone().getWorldRotation();
            float attRotation = ((RegionAttachment) emitterSlot.getAttachment()).getRotation();
            float emitRotation = globalBoneRotate + attRotation;
            float currentRotate = waist.getRotation();
            float rotateMore;
            if (tryGet() == null) {
                rotateMore = 0.9f * currentRotate + (1 - 0.9f) * local_rotate;
            } else {
                rotateMore = currentRotate + (!skeleton.getFlipX() ? (gunRotate - emitRotation) : (180 - gunRotate) - emitRotation);
            }
            waist.setRotation(rotateMore);
        }
    }

    //根据emitting slot的信息调整其rotation
    void adjustSkeleton0() {
        Skeleton skeleton = getSkeleton(getActor());
        Bone bone = emitterSlot.getBone();
        if (bone != null) {
            RegionAttachment attachment = (RegionAttachment) emitterSlot.getAttachment();
            if (attachment != null) {
                float offRotate = attachment.getRotation();
                Bone parent = bone.getParent();
                float gunRotateTmp = gunRotate;
                if (skeleton.getFlipX()) {
                    gunRotateTmp = 180 - gunRotate;
                }

                if (bone.getData().getInheritRotation()) {
                    bone.setRotation(gunRotateTmp - parent.getWorldRotation() - offRotate);
                } else {
                    bone.setRotation(gunRotateTmp - offRotate);
                }
            }
        }
    }

    /**
     * Snaps the waist straight to the aim angle, mirrored as 180 minus it when flipped, with no
     * easing and no measurement of the muzzle.
     */
    void adjustSkeleton2() {
        if (health.isAlive()) {
            Skeleton skeleton = getSkeleton(getActor());
            float rotate = gunRotate;
            if (skeleton.getFlipX()) {
                rotate = 180 - rotate;
            }
            waist.setRotation(rotate);
        }
    }

    /**
     * Frees the slot that holds this pointer. If slot 0 is freed while slot 1 is in use, the two
     * swap so the live touch sits at index 0. An unknown pointer changes nothing.
     */
    void cancelPoint(int pointer) {
        if (touches[1].pointer == pointer) {
            touches[1].pointer = -1;
        } else if (touches[0].pointer == pointer) {
            touches[0].pointer = -1;
            if (touches[1].pointer >= 0) {
                swapTouches(0, 1);
            }
        }
    }

    /**
     * Stops shooting outright: back to the idle animation, slots reset, and no further timed
     * shots.
     */
    void cancelShoot() {
        releaseFire();
        simulator.setEnabled(false);
    }

    /**
     * Fires one bullet each time the timer reports that a shot is due.
     */
    void checkFire() {
        if (simulator.take()) {
            fire_test2();
        }
    }

    /**
     * Normalizes the angle to [0, 360] and keeps the aim out of the near-vertical bands. Values up
     * to 90 become at most 70, values from 90 to 270 are clamped to [110, 260], and values above
     * 270 are raised to at least 280. For example, an atan2 result of -85 becomes 275 and then
     * 280, 100 becomes 110, and 30 stays 30.
     */
    float clampRotation(float angle) {
        while (angle > 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        if (angle <= 90) { //[0,90]
            return Math.min(angle, 70);
        } else if (angle >= 90 && angle <= 270) { //[90,270]
            return MathUtils.clamp(angle, 110, 260);
        }
        return Math.max(angle, 270 + 10);
    }

    /**
     * Index of the slot holding this pointer, or -1 if no slot holds it.
     */
    int contains(int pointer) {
        for (int i = 0; i < touches.length; i++) {
            if (touches[i].pointer == pointer) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void exit() {
        // Undoes the registration made in setup.
        getActor().unregisterEventHandler(eventHandler);
    }

    /**
     * Only switches to the looping shoot animation; the actual bullets come from fire_test2 on the
     * timer's schedule.
     */
    void fire() {
        SpineData sd = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(getActor());
        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, sd.s("shoot"), true);
    }

    /**
     * Scratch vector for the muzzle position, shared by fire_test2 and updateRotation1 and
     * overwritten on each call.
     */
    Vector2 dxy = new Vector2();

    /**
     * Spawns one bullet at the muzzle. The root bone first takes the actor's scale so the world
     * transform matches what is drawn. The offset is then scaled and rotated by the attachment,
     * converted through the bone into world space and shifted by the actor's position. The
     * direction is the bone's world rotation plus the attachment rotation, mirrored when flipped,
     * so a speed of 100 at 30 degrees gives a velocity of about (86.6, 50). Nothing spawns if the
     * slot has no attachment.
     */
    void fire_test2() {
        ComponentActor ca = getActor();
        Slot slot = emitterSlot;

        Bone bone = slot.getBone();
        Skeleton skeleton = slot.getSkeleton();
        float skx = ca.getScaleX();
        float sky = ca.getScaleY();
        skeleton.getRootBone().setScale(skx, sky);
        skeleton.updateWorldTransform();

        RegionAttachment a = (RegionAttachment) slot.getAttachment();
        if (a != null) {
            dxy.set(emitOffx(), emitOffy()).scl(a.getScaleX(), a.getScaleY()).rotate(a.getRotation());
            bone.localToWorld(dxy).add(ca.getX(), ca.getY());
            float x = dxy.x, y = dxy.y;

            // The bullet actor and its components are obtained through Objects, and the image
            // always uses the zidan region of ca.atlas.
            ComponentActor bullet = Objects.getCA();
            TextureAtlas atlas = Utils.load_get("ca.atlas");    //@调整共享图集风险
            Image image = Objects.getComponent(Image.class);
            image.setRegion(atlas.findRegion("zidan"));
            bullet.addComponent(image);
            DynamicComponent velocity = Objects.getComponent(DynamicComponent.class);

            float degree = bone.getWorldRotation() + a.getRotation();
            if (skeleton.getFlipX()) {
                degree = 180 - degree;
            }
            int bulletSpeed = bullet_speed();
            velocity.vx = bulletSpeed * MathUtils.cosDeg(degree);
            velocity.vy = bulletSpeed * MathUtils.sinDeg(degree);
            velocity.ax = 0;    //TODO 加速度还不用
            velocity.ay = 0;
            bullet.addComponent(velocity);

            //如果是玩家的子弹,去碰撞，如果是怪的话，就不去碰撞
            BulletBox bb = Objects.getComponent(BulletBox.class);

            // Every bullet spawned here gets type 1, the bullet0 config and the player's current
            // power.
            int type = 1;
            bb.setType(type);

            String resource = "bullet0";
            bb.set(PlatformDC.get().csv().getBulletConfig(resource));
            bb.setPower(getRtPower());
            bullet.addComponent(bb);

            bullet.setPosition(x, y);
            bullet.setScale(scale() / 100f);

            // getPg returns null when there is no actor, so this line needs an attached actor.
            getPg().addBullet(bullet);
            S.play(38);
        }
    }

    PlaygroundTower getPg() {
        return getActor() == null ? null : (PlaygroundTower) getActor().getParent();
    }

    /**
     * Valid only after setup has created data.
     */
    public int getRtPower() {
        return data.power;
    }

    /**
     * Plays the one-shot die animation, slides the actor 180 units down over 0.7 seconds and
     * attaches die_listener to the animation state.
     */
    void onDie() {
        SkeletonComponent sc = getSkeletonComponent(getActor());
        AnimationState state = sc.getAnimationState();
        SpineData sd = getSpineData();
        state.setAnimation(0, sd.s("die"), false);

        ComponentActor actor = getActor();
        actor.addAction(Actions.moveBy(0, -180, 0.7f));

        state.addListener(die_listener);
    }

    /**
     * Returns to the looping idle animation and puts all slots back in their setup pose.
     */
    void releaseFire() {
        SpineData sd = getSpineData();

        SkeletonComponent sc = getSkeletonComponent(getActor());
        Skeleton skeleton = sc.getSkeleton();
        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, sd.s("idle"), true);
        skeleton.setSlotsToSetupPose();
    }

    /**
     * Restores data.power to the configured value, default 1; it needs the data object created in
     * setup.
     */
    public void resetPower() {
        data.power = getPower();
    }

    /**
     * Must run once after construction and before update or any touch. It sets scales and creates
     * data and health, then throws if emitSlot is unset or if its slot or the waist bone cannot be
     * found. The touch listener and the event handler are installed last, only after all three
     * checks have passed.
     */
    void setup(int level) {
        this.glv = level;

        ComponentActor ca = getActor();
        Helper.setCharacterScales(this, dataSource);

        data = new PlayerParameter();
        data.power = getPower();

        health = new Health(getHP());
        ca.addComponent(health);

        Skeleton skeleton = getSkeleton(ca);
        String emitSlotName = emit_slot_name();

        if (emitSlotName == null) {
            throw new NullPointerException("slot name cann't be null");
        }

        emitterSlot = skeleton.findSlot(emitSlotName);
        if (emitterSlot == null) {
            throw new RuntimeException("emit slot not found=" + emitSlotName);
        }

        int attackInterval = attack_interval();
        simulator = new EmitterSimulator2(attackInterval / 1000f);

        waist = skeleton.findBone(waistBone());
        if (waist == null) {
            throw new NullPointerException("waistBone is not set");
        }

        addMove2();

        eventHandler = new EventHandler() {
            @Override
            public boolean invoke(short type, int event, Object arg) {
                return handleEvent(type, event, arg);
            }

            @Override
            public int priority() {
                return 1;
            }
        };
        ca.registerEventHandler(eventHandler);
    }

    /**
     * Two touch slots, filled from index 0, where a pointer of -1 marks a free slot. The entries
     * are created in addMove2, and every touch helper here assumes they exist.
     */
    final Touch[] touches = new Touch[2];

    void swapTouches(int i, int j) {
        Touch tmp = touches[i];
        touches[i] = touches[j];
        touches[j] = tmp;
    }

    /**
     * Returns slot 1 if it is in use, otherwise slot 0 if it is in use, otherwise null.
     */
    Touch tryGet() {
        for (int i = touches.length - 1; i >= 0; i--) {
            if (touches[i].pointer >= 0) {
                return touches[i];
            }
        }
        return null;
    }

    /**
     * A new pointer takes the first free slot, or gets null when both are taken. A pointer that is
     * already tracked only updates its position, except when it holds slot 0 while slot 1 is busy:
     * then the two swap, moving it to slot 1, which tryGet checks first.
     */
    Touch tryPress(int pointer, float x, float y) {
        int index = contains(pointer);
        if (index < 0) {
            for (int i = 0; i < touches.length; i++) {
                if (touches[i].pointer < 0) {
                    touches[i].pointer = pointer;
                    touches[i].setPos(x, y);
                    return touches[i];
                }
            }
            return null;
        } else {
            Touch touch = touches[index];
            if (index == 0 && touches[1].pointer >= 0) { //把后一个的移上来, 这样在rotation的时候会采用第一点
                touches[0] = touches[1];
                touches[1] = touch;
            }
            return touch.setPos(x, y);
        }
    }

    /**
     * Adjusts the waist from the last aim, advances the fire timer, then fires if a shot is due;
     * all three steps need setup to have run.
     */
    @Override
    public void update(float delta) {
        adjustSkeleton();
        simulator.update(delta);
        checkFire();
    }

    /**
     * Recomputes the aim toward stage point (x, y), but only while shooting is enabled. The muzzle
     * is found as in fire_test2, then the angle from the muzzle to the point is taken with atan2
     * in degrees and clamped. The skeleton flips when the point is on the side it does not face,
     * so a point to the left (xDiff below 0) of an unflipped skeleton turns flipping on.
     * local_rotate then becomes the current waist rotation plus the remaining gap to the wanted
     * angle.
     */
    public void updateRotation1(float x, float y) {
        Slot slot = emitterSlot;
        Bone bone = slot.getBone();
        if (bone != null) {
            if (!simulator.isEnabled()) {
                return;
            }
            RegionAttachment a = (RegionAttachment) slot.getAttachment();
            if (a != null) {
                ComponentActor ca = getActor();
                Skeleton skeleton = getSkeleton(ca);
                float skx = ca.getScaleX();
                float sky = ca.getScaleY();
                skeleton.getRootBone().setScale(skx, sky);
                skeleton.updateWorldTransform();

                //计算发射子弹的中心
                dxy.set(emitOffx(), emitOffy()).scl(a.getScaleX(), a.getScaleY()).rotate(a.getRotation());
                // The actor's position is added in the subtraction below, not to dxy itself.
                bone.localToWorld(dxy);
                float xDiff = x - (dxy.x + ca.getX()),
                        yDiff = y - (dxy.y + ca.getY());

                gunRotate = (float) (Math.atan2(yDiff, xDiff) * 180 / Math.PI);

                gunRotate = clampRotation(gunRotate);

                if (xDiff < 0 ^ skeleton.getFlipX()) {
                    skeleton.setFlipX(!skeleton.getFlipX());
                }

                float globalBoneRotate = emitterSlot.getBone().getWorldRotation();
                float attRotation = ((RegionAttachment) emitterSlot.getAttachment()).getRotation();
                float emitRotation = globalBoneRotate + attRotation;
                waist.getWorldRotation();
                float waistRotate = waist.getRotation();

                float rotateMore = gunRotate - emitRotation;

                local_rotate = waistRotate + (!skeleton.getFlipX() ? rotateMore : (180 - gunRotate) - emitRotation);
            }
        }
    }

    /**
     * Ignores pointers that are not held in a slot.
     */
    void updateTouchXY(int pointer, float x, float y) {
        int index = contains(pointer);
        if (index >= 0) {
            touches[index].setPos(x, y);
        }
    }

    /**
     * Passes the current hp and the last cached value to Helper.updateStars and stores what it
     * returns.
     */
    void update_stars() {
        int processValue = health.getHp();
        cache_stars_ = Helper.updateStars(levelData.stars, processValue, cache_stars_);
    }

    /**
     * Counts the slots whose pointer is not -1, giving a value from 0 to 2.
     */
    int validTouchNumber() {
        int rt = 0;
        for (Touch t : touches) {
            if (t.pointer >= 0) {
                rt++;
            }
        }
        return rt;
    }

    /**
     * One tracked pointer with its last stage position; both setters return this for chaining.
     */
    static class Touch {
        int pointer = -1;
        float x, y;

        Touch set(int pointer, float x, float y) {
            this.pointer = pointer;
            return setPos(x, y);
        }

        Touch setPos(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    /**
     * Runtime attack values, kept separate from the DataSource configuration.
     */
    static class PlayerParameter {
        public int power;
    }
}
