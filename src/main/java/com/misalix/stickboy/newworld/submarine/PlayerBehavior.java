/*
 * Drives the submarine player: it reads tuning from a DataSource, moves the actor sideways on hub
 * messages, and fires bullets into the playground on a timer with a refilling ammo count. The
 * constructor builds the character and sets the idle animation. setup must run before update or
 * receiveMessage, since it creates the emitters and the Health those use. setup also queues an
 * action that subscribes to the hub on the actor's first act. Each update moves first and then
 * runs firing: emit spaces the shots, emit_long refills current_acc_bullet toward max_acc_bullet,
 * and each count change is broadcast as message 110.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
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
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {

    /**
     * Both default to 10 in setup. bullet_speed becomes a bullet's negative y velocity, and
     * move_speed becomes the magnitude of vx.
     */
    private int bullet_speed;
    private int move_speed;

    /**
     * Per-second velocities, multiplied by dt in updateMoveSystem.
     */
    private float vx = 0, vy = 0;

    DataSource dataSource;
    EmitterSimulator2 emit;
    /**
     * current_acc_bullet stays within 0..max_acc_bullet, because it drops only while above 0 and
     * rises only while below the maximum.
     */
    int max_acc_bullet, current_acc_bullet;
    EmitterSimulator2 emit_long;
    BulletConfig config;

    Health health;

    public PlayerBehavior(DataSource source) {
        super(source.getCharacterData());
        dataSource = source;
        init();
    }

    private void init() {
        ComponentActor actor = init_character();
        SkeletonComponent skeleton = CharacterBehavior.getSkeletonComponent(actor);
        SpineData spineData = getSpineData();
        actor.addComponent(new ObjectPart<>(spineData, "spine-data"));
        skeleton.setAnimation(0, spineData.s("idle"), true);
    }

    /**
     * Offsets the box by half the config's width and height so it is centred on the bullet's
     * origin. It reads this.config, so setup must have loaded it first.
     */
    BulletBox buildBox() {
        BulletBox box = Objects.getComponent(BulletBox.class);
        BulletConfig config = this.config;
        box.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
        box.setPower(2);
        box.setType(1);
        return box;
    }

    /**
     * Keeps x within half the scaled hit width of 0 and of 800. With a hit width of 60 at scale 1,
     * x stays in 30..770.
     */
    public float clampX(float x) {
        float offset = getHitWidth() / 2;
        return MathUtils.clamp(x, offset, 800.0f - offset);
    }

    /**
     * Builds a Spine-animated bullet flipped on Y. It moves at (0, -bullet_speed) and starts at
     * the player's x, 20 units below the player's y.
     */
    ComponentActor create() {
        ComponentActor actor = new ComponentActor();

        SpineData data = PlatformDC.get().csv().getSpineData("subPlayerBullet");
        SkeletonComponent skeletonComponent = Helper.buildSkeletonComponent(data);
        actor.addComponent(skeletonComponent);
        skeletonComponent.getAnimationState().setAnimation(0, data.s("animation"), true);
        skeletonComponent.getSkeleton().setFlipY(true);

        AIComponent ai = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        actor.addComponent(buildBox());

        ComponentActor myactor = getActor();
        actor.setPosition(myactor.getX(), myactor.getY() - 20);
        return actor;
    }

    /**
     * Same as create, but draws an atlas region instead of a Spine skeleton.
     */
    ComponentActor create0() {
        ComponentActor actor = new ComponentActor();

        TextureAtlas atlas = Utils.getTextureAtlas("submarine.atlas");
        Image image = new Image();
        image.setRegion(atlas.findRegion("qiyoutong"));
        actor.addComponent(image);

        AIComponent ai = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        actor.addComponent(buildBox());

        ComponentActor myactor = getActor();
        actor.setPosition(myactor.getX(), myactor.getY() - 20);
        return actor;
    }

    /**
     * Needs the actor to sit inside a PlaygroundSubmarine. toFront keeps the player drawn above
     * the new bullet within its parent.
     */
    void fire() {
        ComponentActor bullet = create();
        getPg().addBullet(bullet);

        getActor().toFront();
        S.play(28);
    }

    /**
     * This and the three getters below scale the character data by the actor's current scale, or
     * return the raw value while no actor exists.
     */
    public float getHitHeight() {
        ComponentActor ac = getActor();
        float h = getCharacterData().hit_height;
        return ac != null ? h * ac.getScaleY() : h;
    }

    public float getHitWidth() {
        ComponentActor ac = getActor();
        float w = getCharacterData().hit_width;
        return ac != null ? w * ac.getScaleX() : w;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor ac = getActor();
        return ac != null ? x * ac.getScaleX() : x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor ac = getActor();
        return ac != null ? y * ac.getScaleY() : y;
    }

    public int getMoveSpeed() {
        return move_speed;
    }

    /**
     * Returns null when there is no actor or no parent. It steps past one PolyGroup level, and the
     * remaining group must be a PlaygroundSubmarine or the cast throws ClassCastException.
     */
    PlaygroundSubmarine getPg() {
        PlaygroundSubmarine pg = null;
        ComponentActor actor = getActor();
        if (actor != null) {
            // actor.parent 也可能是 PolyGroup
            Group root = actor.getParent();
            if (root instanceof PolyGroup)
                root = root.getParent();
            pg = root == null ? null : (PlaygroundSubmarine) root;
        }
        return pg;
    }

    BehaviorComponent makeBulletAI(ComponentActor actor) {
        return new MoveBehavior(actor).setVelocity(0, -bullet_speed);
    }

    /**
     * Subscribes to 12 and 13 (negative and positive x), 14 (release), and 10 and 11 (fire on and
     * off). With no current screen, nothing is subscribed.
     */
    void on_enter() {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null)
            screen.getHub().subscribe(this, 12, 13, 14, 10, 11);
    }

    /**
     * Tested before receiveMessage sets vx, so the move animation and looping sound 37 start only
     * when leaving rest. Switching straight from 12 to 13 keeps them running.
     */
    void on_press_lr() {
        if (vx == 0) {
            // now: idle ==> move
            play("move", true);

            S.play(37);
        }
    }

    /**
     * Also tested before vx is cleared, so a release while already still does nothing.
     */
    void on_release_lr() {
        if (vx != 0) {
            play("idle", true);
            S.stop(37);
        }
    }

    /**
     * Assumes the RENDER component is a SkeletonComponent. Resetting the slots to setup pose stops
     * the previous animation's attachments from lingering.
     */
    void play(String name, boolean loop) {
        final ComponentActor actor = getActor();
        SkeletonComponent skeleton = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        SpineData spineData = getSpineData();
        skeleton.getAnimationState().setAnimation(0, spineData.s(name), loop);
        skeleton.getSkeleton().setSlotsToSetupPose();
    }

    @Override
    public boolean receiveMessage(int msg, MessageChannels.Message msgInfo) {
        boolean b = true;
        switch (msg) {
            case 12:
                if (health.isAlive()) {
                    on_press_lr();
                    vx = -getMoveSpeed();
                }
                break;
            case 13:
                if (health.isAlive()) {
                    on_press_lr();
                    vx = getMoveSpeed();
                }
                break;
            case 14:
                on_release_lr();
                vx = 0;
                break;
            case 10:
                if (health.isAlive())
                    emit.setEnabled(true);
                break;
            case 11:
                emit.setEnabled(false).resetCC(); // 立即停止发射
                break;
            default:
                b = false;
                break;
        }
        return b;
    }

    /**
     * Intervals come in milliseconds and are divided by 1000. The default attackInterval of 500
     * gives one shot per 0.5 s, and accInterval 2500 gives one refill per 2.5 s.
     */
    public PlayerBehavior setup(int act) {
        //  初始化 成员数据  
        final ComponentActor actor = getActor();
        CSV_center csv = PlatformDC.get().csv();
        DataSource source = dataSource;
        Helper.setCharacterScales(this, source);

        float interval = source.getInt("attackInterval", 500) / 1000.0f;
        emit = new EmitterSimulator2(interval);
        emit.setEnabled(false); // see on_enter

        float interval2 = source.getInt("accInterval", 2500) / 1000.0f;
        emit_long = new EmitterSimulator2(interval2);
        // Refilling runs from the start, even before firing is enabled.
        emit_long.setEnabled(true);

        max_acc_bullet = source.getInt("accMax", 5);
        current_acc_bullet = max_acc_bullet;

        String configName = source.getString("config", "");
        config = csv.getBulletConfig(configName);

        int hp = source.getInt("hp", 1);
        health = Objects.getComponent(Health.class).init(hp);
        actor.addComponent(health);

        bullet_speed = source.getInt("bulletSpeed", 10);
        move_speed = source.getInt("moveSpeed", 10);

        // The player fades in over 1 s; on_enter runs on the same first act, beside the fade.
        actor.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(1)));
        // Returning true ends this action after its first call, so on_enter subscribes only once.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });

        return this;
    }

    /**
     * Sends message 111 with a null payload; updateFireSystem calls it when a shot comes due with
     * no ammo left.
     */
    void showRedBullet() {
        StickScreen sc = StickScreen.tryGet();
        if (sc == null)
            return;

        Hub<MessageChannels.Message> hub = sc.getHub();
        hub.sendMessage(null, 111);
    }

    @Override
    public void update(float dt) {
        updateMoveSystem(dt);
        updateFireSystem(dt);
    }

    /**
     * Both emitters are updated every frame, before any of the checks below.
     */
    void updateFireSystem(float dt) {
        final EmitterSimulator2 emit_long = this.emit_long;
        emit_long.update(dt);

        final EmitterSimulator2 emit = this.emit;
        emit.update(dt);

        // With no ammo, a due shot plays sound 3 and sends 111 instead of firing, and the return
        // skips this frame's refill check.
        if (current_acc_bullet == 0 && emit.tryTake()) {
            S.play(3);

            showRedBullet();
            return;
        }

        // ++++++++++++ 第1组 

        if (current_acc_bullet > 0) {
            if (emit.take()) {

                // 如果发射的是第一颗 则先时间清零
                if (current_acc_bullet-- == max_acc_bullet)
                    emit_long.setElapsed(0); // only clear here
                update_bullet_number();

                fire();
            }
        }

        // +++++++++++++ 第2组
        // 这一组 不受到 能否发射到限制
        if (emit_long.take() && current_acc_bullet < max_acc_bullet) {
            ++current_acc_bullet;
            update_bullet_number();
        }

    }

    void updateMoveSystem(float dt) {
        // A dead player stops at once, and vx stays 0 because receiveMessage ignores presses while
        // dead.
        if (!health.isAlive()) {
            vx = 0; // no move
            return;
        }

        final ComponentActor actor = getActor();
        getCharacterData();

        float x = actor.getX();
        float y = actor.getY();

        float newx = x + vx * dt;
        float newy = y + vy * dt;

        // blend the old position with the new one for a little inertia
        final float f = 0.1f;
        final float rate = (1 - f);

        // The result is x + 0.9·vx·dt, so the actor covers 90% of vx per second. With x=100, vx=10
        // and dt=1, newx is 110 and x is set to 109. Only x is clamped.
        actor.setPosition(clampX(x * f + newx * rate), y * f + newy * rate);
    }

    /**
     * Writes current_acc_bullet into the screen's share message and sends it as 110. It does
     * nothing without a screen.
     */
    void update_bullet_number() {
        StickScreen sc = StickScreen.tryGet();
        if (sc == null)
            return;

        MessageChannels.Message msg = sc.getShareMessage();
        msg.i = current_acc_bullet;
        sc.getHub().sendMessage(msg, 110);
    }
}
