/*
 * Drives a robot boss. setup reads tuning values and slot names from a DataSource, prepares the
 * Spine skeleton, registers animation listeners and a fire hook, and installs a Health component
 * that keeps its own HP counter in endless levels. A one-shot action then calls on_enter, which
 * adds an enemy HP bar outside endless levels and builds the RobotAI, whose behavior tree update
 * ticks every frame. Attack checks test rotated slot boxes, built by the parent PlaygroundRobot,
 * against the player's hit rectangle and report hits through the StickScreen message hub. Each
 * check overwrites the playground's shared bbox1/bbox2 scratch objects.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class RobotBehavior extends CharacterBehavior {
    /**
     * Scratch vector reused by the debug drawing code; each call overwrites it.
     */
    final Vector2 v = new Vector2();

    /**
     * Resolved by name in setup through Skeleton.findSlot, which yields null for a name the
     * skeleton lacks.
     */
    Slot shieldSlot;
    Slot fireGunSlot;
    Slot headSlot;
    Slot injectorSlot;
    Slot eyeSlot;
    Slot fireSlot;
    Health health;
    RobotAI robotAI;
    int move_speed;
    int rush_speed;
    int power_;
    DataSource dataSource;

    /**
     * Holds only the shield slot, added in setup.
     */
    final Array<Slot> defense_slots = new Array<Slot>();
    /**
     * Per-thousand damage factors on the same scale as body_hurt_factor, where 1000 leaves damage
     * unchanged and 2000 doubles it.
     */
    final Map<Slot, Integer> weak_slots = new HashMap<Slot, Integer>();
    /**
     * Text form of bossHP, rewritten whenever endless-level damage reaches the Health override in
     * setup.
     */
    final StringBuilder boss_hp_str = new StringBuilder("0");
    int body_hurt_factor = 1000;      // 默认不减免
    /**
     * update ticks only the last element, so adding a behavior replaces the one that runs.
     */
    Array<BehaviorComponent> ai_behaviors = new Array<BehaviorComponent>(2);

    public RobotBehavior(CharacterData cd) {
        super(cd);
    }

    /**
     * setup and on_enter read dataSource, so a robot built with the CharacterData-only constructor
     * must not go through them.
     */
    public RobotBehavior(DataSource data_source) {
        super(data_source.getCharacterData());
        this.dataSource = data_source;
    }

    /**
     * Hands the AI the playground's current player, so it must run after the actor has a
     * PlaygroundRobot parent.
     */
    void addAI() {
        RobotAI ai = new RobotAI().init(this);
        ai.player = getPg().player;
        ai_behaviors.add(ai.makeAI());
        robotAI = ai;
    }

    /**
     * Runs from the fire hook registered in register_attack_hook. The player's rectangle comes
     * from its scaled hit getters, not from its HitBoxComponent.
     */
    void checkFire() {
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (player == null) return;
        ComponentActor player_ = player.getActor();
        if (player_ == null) return;
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        // A false return means no box could be built for the slot, so no hit is tested.
        boolean ok = pg.fillBBox(bbox1, fireSlot, this);
        if (ok == false) return;
        Rectangle rect = pg.bbox2.box;
        rect.set(player.getHitX() + player_.getX(), player.getHitY() + player_.getY(),
                player.getHitWidth(), player.getHitHeight());
        // Tests the rotated slot box, with its anchor, against an axis-aligned player rectangle
        // passed with zero anchor and rotation.
        if (Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation, rect, 0, 0, 0))
            do_fire_attack();
    }

    /**
     * Sends a direct-hit message when the shield box overlaps the player. Otherwise it sends a
     * shock message when the player stands just left of the box's anchor X.
     */
    void checkLift() {
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (player == null) return;
        ComponentActor player_ = player.getActor();
        if (player_ == null) return;
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        boolean ok = pg.fillBBox(bbox1, shieldSlot, this);
        if (ok == false) return;
        HitBoxComponent hc = (HitBoxComponent) player_.getComponent(Subsystem.HIT);
        Rectangle rect = pg.bbox2.box;
        rect.set(hc.offX + player_.getX(), hc.offY + player_.getY(),
                hc.width, hc.height);
        if (Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation, rect, 0, 0, 0)) {
            do_lift_attack();
        } else {
            // Anchor X of the shield box. For example, box.x 500, width 100 and ax 0.5 give 550,
            // so a player at x 510 has dx 40, which is inside the 60 band.
            float holder_x = bbox1.box.x + bbox1.box.width * bbox1.ax;
            float player_x = player_.getX();
            float dx = holder_x - player_x;
            if (dx > 0 && dx < 60.f)
                do_lift_shock_attack();
        }
        // Plays on every call that reaches the box tests, whether or not a message was sent.
        S.play(0);
    }

    /**
     * On contact, sends power_ as the message value on hub channel 63.
     */
    void check_body_collision(PlayerBehavior player) {
        boolean ok = check_body_collision_helper(player, shieldSlot, fireGunSlot);
        if (ok) {
            StickScreen stick_screen = StickScreen.tryGet();
            MessageChannels.Message msg = stick_screen.getShareMessage();
            msg.i = power_;
            stick_screen.getHub().sendMessage(msg, 63);
        }
    }

    void check_body_collision0(PlayerBehavior player) {
        PlaygroundRobot pg = getPg();
        if (player == null) return;
        ComponentActor player_ = player.getActor();
        if (player_ == null) return;
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        boolean ok = pg.fillBBox(bbox1, shieldSlot, this);
        if (ok) {
            ok = pg.fillBBox(bbox1, fireGunSlot, this);
            if (ok) {
                boolean ret = false;
                HitBoxComponent hc = (HitBoxComponent) player_.getComponent(Subsystem.HIT);
                Rectangle rect = pg.bbox2.box;
                rect.set(hc.offX + player_.getX(), hc.offY + player_.getY(),
                        hc.width, hc.height);
                //  或者两个矩形覆盖
                boolean isIntersect = Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation, rect, 0, 0, 0);
                if (isIntersect) {
                    ret = true;
                } else if (rect.x + rect.width > bbox1.box.x) {
                    ret = true;

                }
                if (ret) {
                    StickScreen stick_screen = StickScreen.tryGet();
                    MessageChannels.Message msg = stick_screen.getShareMessage();
                    msg.i = power_;
                    stick_screen.getHub().sendMessage(msg, 63);
                }
            }
        }
    }

    /**
     * First it checks whether the player's right edge has passed the left edge of the robot's hit
     * box. For example, rect.x 300 plus width 40 gives 340, which is beyond a robotX of 320, so it
     * returns true at once. Otherwise the given slots are tried in order, and the first overlap
     * wins.
     */
    boolean check_body_collision_helper(PlayerBehavior player, Slot... slots) {
        PlaygroundRobot pg = getPg();
        if (player == null) return false;
        ComponentActor player_ = player.getActor();
        if (player_ == null) return false;
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        boolean ret = false;
        HitBoxComponent hc = (HitBoxComponent) player_.getComponent(Subsystem.HIT);
        Rectangle rect = pg.bbox2.box;
        rect.set(hc.offX + player_.getX(), hc.offY + player_.getY(),
                hc.width, hc.height);
        ComponentActor robot = getActor();
        if (robot == null) return false;

        HitBoxComponent robotHit = (HitBoxComponent) robot.getComponent(Subsystem.HIT);
        float robotX = robot.getX() + robotHit.offX;
        if (rect.x + rect.width > robotX) return true;

        for (Slot slot : slots) {
            boolean ok = pg.fillBBox(bbox1, slot, this);
            if (ok && Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation,
                    rect, 0, 0, 0)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Draws only while the robot is alive. Shield and eye boxes are built by hand from the
     * attachment and bone. Head, injector and fire boxes go through fillBBox. Each kind of box
     * gets its own colour.
     */
    void debugDraw(SpriteBatch batch, float dt) {
        if (health.isAlive()) {
            Slot slot = shieldSlot;
            Skeleton skeleton = slot.getSkeleton();
            Bone bone = slot.getBone();
            RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
            TextureRegion underlining = Helper.getDebugMask();
            Vector2 tmp = v;
            ComponentActor actor = getActor();
            float actorX = actor.getX(), actorY = actor.getY();
            float x = attachment.getX();
            float y = attachment.getY();
            float regionWidth = attachment.getWidth();
            float regionHeight = attachment.getHeight();
            float areaOriginX = regionWidth / 2, areaOriginY = regionHeight / 2;
            // Converts the attachment offset through the bone into skeleton space, then moves it
            // by the actor position.
            bone.localToWorld(tmp.set(x, y)).add(actorX, actorY);
            float scaleX = attachment.getScaleX() * bone.getWorldScaleX();
            float scaleY = attachment.getScaleY() * bone.getWorldScaleY();
            float rotation = attachment.getRotation() + bone.getWorldRotation();
            // Mirrors the angle when the skeleton is flipped horizontally, so the box matches the
            // drawn art.
            if (skeleton.getFlipX()) rotation = 180f - rotation;
            batch.setColor(0, 0, 1, 0.7f);
            batch.draw(underlining, tmp.x - areaOriginX, tmp.y - areaOriginY, areaOriginX, areaOriginY, regionWidth, regionHeight,
                    scaleX, scaleY, rotation);

            debugDraw(batch, headSlot, underlining, Color.ORANGE);
            debugDraw(batch, injectorSlot, underlining, Color.CYAN);
            debugDraw(batch, fireSlot, underlining, Color.RED);

            slot = eyeSlot;
            bone = slot.getBone();
            attachment = (RegionAttachment) slot.getAttachment();
            regionWidth = attachment.getWidth();
            regionHeight = attachment.getHeight();
            areaOriginX = regionWidth / 2;
            areaOriginY = regionHeight / 2;
            bone.localToWorld(tmp.set(attachment.getX(), attachment.getY())).add(actorX, actorY);
            scaleX = attachment.getScaleX() * bone.getWorldScaleX();
            scaleY = attachment.getScaleY() * bone.getWorldScaleY();
            rotation = attachment.getRotation() + bone.getWorldRotation();
            if (skeleton.getFlipX()) rotation = 180f - rotation;
            batch.setColor(0, 1, 0, 0.6f);
            batch.draw(underlining, tmp.x - areaOriginX, tmp.y - areaOriginY, areaOriginX, areaOriginY, regionWidth, regionHeight,
                    scaleX, scaleY, rotation);
        }
    }

    /**
     * Uses anchor times size as the origin, so the rectangle rotates about the same point that
     * isIntersect uses.
     */
    void debugDraw(SpriteBatch batch, Slot slot, TextureRegion underlining, Color c) {
        PlaygroundRobot pg = getPg();
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        boolean ok = pg.fillBBox(bbox1, slot, this);
        if (ok) {
            batch.setColor(c);
            batch.draw(underlining, bbox1.box.x, bbox1.box.y, bbox1.box.width * bbox1.ax, bbox1.box.height * bbox1.ay,
                    bbox1.box.width, bbox1.box.height, 1, 1, bbox1.rotation);
        }
    }

    void debugDraw0(SpriteBatch batch, Slot slot, TextureRegion underlining, Color c) {
        Skeleton s = slot.getSkeleton();
        Bone b = slot.getBone();
        RegionAttachment a = (RegionAttachment) slot.getAttachment();
        if (a == null) return;
        ComponentActor actor = getActor();
        float actorX = actor.getX(), actorY = actor.getY();
        float x = a.getX();
        float y = a.getY();
        float regionWidth = a.getWidth();
        float regionHeight = a.getHeight();
        float areaOriginX = regionWidth / 2, areaOriginY = regionHeight / 2;
        b.localToWorld(v.set(x, y)).add(actorX, actorY);
        float scaleX = a.getScaleX() * b.getWorldScaleX();
        float scaleY = a.getScaleY() * b.getWorldScaleY();
        float rotation = a.getRotation() + b.getWorldRotation();
        if (s.getFlipX()) rotation = 180f - rotation;
        batch.setColor(c);
        batch.draw(underlining, v.x - areaOriginX, v.y - areaOriginY, areaOriginX, areaOriginY, regionWidth, regionHeight,
                scaleX, scaleY, rotation);
    }

    /**
     * Loops a demo cycle forever, since a repeat count of -1 means forever. MathUtils.random(4, 5)
     * is inclusive, so the first step loops "move" or "rush". After 2.55 s, random(2, 3) plays
     * "lift" or "fire" once with "idle" queued behind it. It then waits 300 / 60 = 5 s before the
     * cycle starts again.
     */
    void debug_animation() {
        final ComponentActor actor = getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final Skeleton s = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        Runnable animation1 = new Runnable() {
            @Override
            public void run() {
                String key = str_key[MathUtils.random(4, 5)];
                state.setAnimation(0, map(key), true);
                s.setSlotsToSetupPose();
            }
        };
        Runnable animation2 = new Runnable() {
            @Override
            public void run() {
                String key = str_key[MathUtils.random(2, 3)];
                state.setAnimation(0, map(key), false);
                s.setToSetupPose();
                state.addAnimation(0, map("idle"), true, 0);
            }
        };

        state.setAnimation(0, map("idle"), true);
        Action loopForever = Actions.repeat(-1, Actions.sequence(
                Actions.run(animation1),
                Actions.delay(2.55f),
                Actions.run(animation2),
                Actions.delay(300 / 60.0f)));
        actor.addAction(loopForever);
    }

    /**
     * Sends value 10 on hub channel 60. The two methods that follow differ only in their channel,
     * 61 and 62.
     */
    void do_fire_attack() {
        StickScreen screen = StickScreen.tryGet();
        MessageChannels.Message msg = screen.getShareMessage();
        msg.i = 10;
        screen.getHub().sendMessage(msg, 60);
    }

    void do_lift_attack() {
        StickScreen screen = StickScreen.tryGet();
        MessageChannels.Message msg = screen.getShareMessage();
        msg.i = 10;
        screen.getHub().sendMessage(msg, 61);
    }

    void do_lift_shock_attack() {
        StickScreen screen = StickScreen.tryGet();
        MessageChannels.Message msg = screen.getShareMessage();
        msg.i = 10;
        screen.getHub().sendMessage(msg, 62);
    }

    /**
     * Fixed width, independent of the character data.
     */
    int getBoxWidth() {
        return 80;
    }

    Array<Slot> getDefenseSlots() {
        return defense_slots;
    }

    /**
     * The hit getters scale the character-data value by the actor's scale on that axis, for
     * example hit_width 100 at scaleX 0.5 gives 50. They return the raw value when there is no
     * actor.
     */
    float getHitHeight() {
        ComponentActor actor = getActor();
        float height = this.getCharacterData().hit_height;
        return actor != null ? height * actor.getScaleY() : height;
    }

    float getHitWidth() {
        ComponentActor actor = getActor();
        float width = getCharacterData().hit_width;
        return actor != null ? width * actor.getScaleX() : width;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        return actor != null ? x * actor.getScaleX() : x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        return actor != null ? y * actor.getScaleY() : y;
    }

    /**
     * Returns null when there is no actor, and the cast assumes the parent is a PlaygroundRobot.
     */
    PlaygroundRobot getPg() {
        Actor actor = getActor();
        return actor == null ? null : (PlaygroundRobot) actor.getParent();
    }

    public RobotAI getRobotAI() {
        return robotAI;
    }

    Map<Slot, Integer> getWeakSlots() {
        return weak_slots;
    }

    /**
     * damage * factor is multiplied as int before the float division, and the cast truncates
     * toward zero. For example, 7 * 1500 / 1000 = 10.5 becomes 10.
     */
    int get_harm_value(int damage, int factor) {
        return (int) (damage * factor / 1000f);
    }

    /**
     * Translates a logical animation key into the skeleton's own animation name through SpineData.
     */
    String map(String ani_name) {
        return getSpineData().s(ani_name);
    }

    int moveSpeed() {
        return move_speed;
    }

    /**
     * Reached from the listener's complete callback when the die animation finishes, and reports
     * the win to the playground.
     */
    void on_die_cleanup() {
        final ComponentActor actor = getActor();
        PlaygroundRobot pg = getPg();
        pg.on_win();
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                return true;
            }
        });
    }

    void on_die_start() {
        final ComponentActor actor = getActor();
        // Resets the time scale so the death plays at normal speed, whatever timeScale setup
        // applied.
        actor.setTimeScale(1.0f);
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        AnimationState state = skeletonComponent.getAnimationState();
        String ani_name = map("die");
        // Non-looping, so the listener's complete callback for "die" leads on to on_die_cleanup.
        state.setAnimation(0, ani_name, false);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    void on_enter() {
        //   只有PVE 分支 才会加血条
        {
            PlaygroundRobot pg = getPg();
            // Dereferences the playground, so on_enter needs the actor to be parented by the time
            // the deferred action runs.
            if (Levels.isEndlessLv(pg.glv) == false) {
                ComponentActor actor = getActor();
                EnemyHp hp = new EnemyHp();
                hp.setup(health, dataSource);
                actor.addComponent(hp);
            }
        }

        addAI();
    }

    void register_attack_hook() {
        ComponentActor actor = getActor();
        final SpineData sd = getSpineData();
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        AnimationState state = skeletonComponent.getAnimationState();
        // The listener handles sounds and death cleanup. The hook runs checkFire during the "fire"
        // animation and returns false.
        state.addListener(new AnimationListener().setup(state, getSpineData()));
        MyUevent attack_hook = new MyUevent(sd.s("fire"), 0.7f, null) {
            @Override
            public boolean invoke(int trackIndex, Object param) {
                RobotBehavior.this.checkFire();
                return false;
            }
        };
        state.getHook().register(attack_hook);
    }

    int rushSpeed() {
        return rush_speed;
    }

    /**
     * Requires dataSource. With no "rushSpeed" entry, rush_speed defaults to four times
     * move_speed, for example 3 gives 12. "timeScale" is read per thousand, so 1500 gives 1.5.
     */
    public RobotBehavior setup(final int glv) {
        power_ = dataSource.getInt("power", 1);
        move_speed = dataSource.getInt("moveSpeed", 1);
        rush_speed = dataSource.getInt("rushSpeed", 4 * move_speed);

        ComponentActor actor = init_character();
        Helper.setCharacterScales(this, dataSource);
        actor.setTouchable(Touchable.disabled);
        actor.setTimeScale(dataSource.getInt("timeScale", 1000) / 1000.0f);

        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        // Every animation switch crossfades over 0.2 s unless a mix is set for that pair.
        skeletonComponent.getAnimationState().getData().setDefaultMix(0.2f);
        skeleton.setFlipX(true);

        String headSlotName = dataSource.getString("headSlot", "jiqirentou1");
        String eyeSlotName = dataSource.getString("eyeSlot", "jiqirenyan");
        String injectorSlotName = dataSource.getString("injectorSlot", "jiqirenpensheqi4");
        String shieldSlotName = dataSource.getString("shieldSlot", "jiqirendunpai");
        String fireSlotName = dataSource.getString("fireSlot", "jiqirentx18");
        shieldSlot = skeleton.findSlot(shieldSlotName);
        // Unlike the other slots, this name is fixed and not read from the data source.
        fireGunSlot = skeleton.findSlot("jiqirenqiang2");
        headSlot = skeleton.findSlot(headSlotName);
        injectorSlot = skeleton.findSlot(injectorSlotName);
        eyeSlot = skeleton.findSlot(eyeSlotName);
        fireSlot = skeleton.findSlot(fireSlotName);

        defense_slots.add(shieldSlot);
        // Head hits use factor 2000, twice the base rate, and injector hits use 1000, the base
        // rate.
        weak_slots.put(headSlot, 2000);
        weak_slots.put(injectorSlot, 1000);

        register_attack_hook();
        final int hp = dataSource.getInt("hp", 1);
        // In endless levels the argument is subtracted from bossHP and the text is refreshed, for
        // example bossHP 0 and addHP(-25) give 25. It then returns false without touching the
        // normal health. Other levels use the base behaviour.
        health = new Health(hp) {
            @Override
            public boolean addHP(int hp) {
                if (Levels.isEndlessLv(glv)) {
                    bossHP -= hp;
                    boss_hp_str.setLength(0);
                    boss_hp_str.append(bossHP);
                    return false;
                } else {
                    return super.addHP(hp);
                }
            }
        };
        actor.addComponent(health);
        // Returning true finishes the action after its first act call, so on_enter runs once, on
        // the first frame the actor acts.
        Action act = new Action() {
            public boolean act(float delta) {
                RobotBehavior.this.on_enter();
                return true;
            }
        };
        actor.addAction(act);
        return this;
    }

    /**
     * Nothing runs until on_enter has added a behavior, and then only the last one is ticked.
     */
    @Override
    public void update(float delta) {
        if (ai_behaviors.size > 0) {
            BehaviorComponent behavior = ai_behaviors.peek();
            behavior.behave(delta);
        }
    }

    /**
     * Starts at 0 and changes only through the endless-level branch of the Health override.
     */
    long bossHP;

    class AnimationListener extends AnimationState.AnimationStateAdapter {
        AnimationState state;
        SpineData spineData;

        @Override
        public void complete(int trackIndex, int loopCount) {
            Animation anim = try_get(trackIndex);
            if (anim != null) {
                String name = anim.getName();
                if (name.equals(spineData.s("die"))) {
                    on_die_cleanup();
                }
            }
        }

        @Override
        public void end(int trackIndex) {
            Animation anim = try_get(trackIndex);
            if (anim != null) {
                if (anim.getName().equals(spineData.s("rush"))) {
                    S.stop(34);
                }
            }

        }

        @Override
        public void event(int trackIndex, Event ui_event) {
            String name = ui_event.getData().getName();
            if (name.equals("steps")) {
                S.play(50);
            } else if (name.equals("hitFloor")) {

            } else if (name.equals("robotFire")) {
                S.play(33);
            }
        }

        AnimationListener setup(AnimationState state, SpineData spineData) {
            this.state = state;
            this.spineData = spineData;
            return this;
        }

        @Override
        public void start(int trackIndex) {
            Animation anim = try_get(trackIndex);
            if (anim != null) {
                String name = anim.getName();
                if (name.equals(spineData.s("rush"))) {
                    S.play(34);
                } else if (name.equals(spineData.s("die"))) {

                }
            }
        }

        /**
         * Only track 0 is considered. Other tracks, or a track with no current entry, give null,
         * and callers skip those.
         */
        Animation try_get(int trackIndex) {
            if (trackIndex != 0) return null;
            Animation ret = null;
            AnimationState.TrackEntry cur = state.getCurrent(trackIndex);
            if (cur != null) ret = cur.getAnimation();
            return ret;
        }
    }

    /**
     * Key table indexed by debug_animation: 2–3 select "lift" or "fire", and 4–5 select "move" or
     * "rush".
     */
    private static final String[] str_key = {"idle", "die", "lift", "fire", "move", "rush", "hit",};
}
