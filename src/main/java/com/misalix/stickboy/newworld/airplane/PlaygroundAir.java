/*
 * Runs one airplane-style level: setup loads the level's enemy order table, builds the enemy
 * emitter, path line, player and a separate base health, and defers hub registration to the first
 * frame. Each unpaused frame, act advances actors and the dynamic system, spawns enemies and
 * checks for a win while Running, and resolves collisions unless the level is lost. Hub messages
 * drive pausing, buffs, revive, fire presses and height changes through receiveMessage. The fields
 * state, paused and pauseAddE are shared by these paths: state gates spawning, winning and player
 * hits, paused gates all updates, and pauseAddE stops spawning during the ice buff.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.MyUevent;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PlayGround;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

public class PlaygroundAir extends PlayGround implements Hub.Listener<MessageChannels.Message> {

    /**
     * Level number given to setup; it selects the CSV row, bomb damage, buff durations, endless
     * mode and the game-over UI.
     */
    int glv;
    /**
     * Health created in initPlayer from the first order row's "hp" value; enemies passing x 800
     * and enemy bullets hitting the player both drain it, and its death ends the level.
     */
    Health baseHealth;
    Collector collector;

    CSV_center csv;
    GlvObj lvObj;

    PathLine pathLine;

    /**
     * Built in setup from the loaded order items; tryAddEnemy supplies new enemies and hasEnemy
     * tells checkSuccess whether more are still coming.
     */
    EnemyEmitterA enemy_emitter;
    /**
     * Created by init_enemy_order; it counts added, escaped and killed enemies, and its kill count
     * feeds the endless score and the failure screen.
     */
    EnemyStatistics es;

    StarEvaluateData starEvaluateData;

    //事件注册之后默认暂停
    private boolean paused;

    List<EnemyOrderItem> orderItems;
    PlayerBehavior playerBehavior;
    /**
     * Set when the ice buff starts and cleared by message 132; while true, updateAddEnemy spawns
     * nothing.
     */
    boolean pauseAddE;

    /**
     * Render layer drawn with the platform's polygon sprite batch; it holds enemies and
     * skeleton-rendered enemy bullets, while the enemy lists stay in the parent class.
     */
    PolyGroup enemy_layer = new PolyGroup();
    int[] fallX = {40, 120, 200, 280, 360};
    private State state = State.Running;

    public PlaygroundAir(OrthographicCamera camera) {
        super(camera);
    }

    /**
     * Maps the letters 'A' to 'D' to 2 to 5 and any other char to 1; for example 'C' gives 2 + 2 =
     * 4.
     */
    private static int charTonumber(char c) {
        if (c >= 'A' && c <= 'D')
            return c - 'A' + 2;
        else
            return 1;
    }

    /**
     * Removes enemies that reached x 800 or beyond and charges their power to the base, returning
     * true once the base is dead. It walks backwards so removeIndex never skips an element, and it
     * drops null entries on the way. For example, with base HP 30, two escaping enemies of power
     * 20 take it to 10 and then -10, and the second makes addHP report death.
     */
    private boolean do_out_screen(Array<ComponentActor> enemies) {
        if (!baseHealth.isAlive())
            return true;

        boolean lose = false;
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            if (e == null) {
                enemies.removeIndex(i);
                continue;
            }
            if (e.getX() < 800.0F)
                continue;


            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (eb != null) {
                int eat = eb.getData().power;
                // Once lose is true, the || short-circuits, so later escaping enemies in the same
                // pass are still removed but no longer drain the base.
                if (lose || baseHealth.addHP(-eat)) {
                    lose = true;
                } else {
                    lose = false;
                }

                // The float cast stops integer division; HP 30 of max 100 sends 0.3 rather than 0.
                updateHP((float) baseHealth.getHp() / baseHealth.getMax());

                collector.collect(this, e);
                starEvaluateData.updateValue(1, eat);
            }

            enemies.removeIndex(i);
            e.destroy();
            e.remove();

            S.play(27);

            // Reports the remaining enemy count after every removal, including escapes with no
            // EnemyBehavior.
            es.onEnemyOut(enemies.size);
        }
        return lose;
    }

    /**
     * Maps a 0..1 slider value linearly onto the play height: 0 gives 175, 0.5 gives 285, 1 gives
     * 395. The input is not clamped, so values outside 0..1 land outside that band.
     */
    public static float heightAlphaToY(float alpha) {
        float min = 175.0F;
        float max = 395.0F;
        float y = min + (max - min) * alpha;
        return y;
    }

    /**
     * Applies the buff chosen by msg.i: 0 starts the bomb animation, 1 freezes enemies and stops
     * spawning, 3 adds a shield. Any other value returns before the star data is updated. The
     * player's BufList is created on first use.
     */
    private void invoke_buf(MessageChannels.Message msg) {
        ComponentActor player = getPlayer();

        BufList bufList = player.getComponentByType(BufList.class);
        if (bufList == null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }

        switch (msg.i) {
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bufList);
                pauseAddE = true;
                break;
            case 3:
                on_buf_shield(bufList);
                break;
            default:
                return;
        }

        starEvaluateData.updateValue(5, msg.i);
    }

    /**
     * Subscribes to every channel that receiveMessage handles, then pauses, so the level stays
     * idle until message 9 resumes it.
     */
    private void registerEvent() {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            Hub hub = screen.getHub();
            hub.subscribe(this,
                    150,
                    51,
                    8,
                    9,
                    5,
                    132,
                    10,
                    11,
                    100
            );
        }
        this.paused = true;//默认是暂停的
    }

    /**
     * Animation and the dynamic system keep running in Win and Lose. Spawning and the win check
     * run only while Running. Collisions run in every state except Lose.
     */
    @Override
    public void act(float delta) {
        if (!paused) {
            super.act(delta);
            updateDynamic(delta);
            if (state == State.Running) {//如果自身是pause，则游戏逻辑暂停，但是动画会进行
                updateAddEnemy(delta);
                checkSuccess();
            }

            if (state != State.Lose) {//lose之后就不要碰撞了
                checkCollision();
            }
        }
    }

    /**
     * Scratch rectangles kept as fields so checkCollision allocates none per frame.
     */
    final Rectangle rect1 = new Rectangle();
    final Rectangle rect2 = new Rectangle();

    @Override
    public void addBullet(ComponentActor bullet) {
        super.addBullet(bullet);
        if (!getPlayerBullets().contains(bullet, true) && bullet.getComponent(Subsystem.RENDER) instanceof SkeletonComponent) {
            enemy_layer.addActor(bullet);//添加到渲染(包括动画)特效列表，而不是数据(物理)特效列表
        } else {
            addActor(bullet);
        }
    }

    /**
     * Records checkout on star slot 4, then builds the game-over UI from a bundle holding the star
     * count, the evaluator and the HP or score fields from info.
     */
    void addCheckout() {
        starEvaluateData.updateValue(4, null);
        int star = calculateStars(baseHealth);
        StickScreen screen = StickScreen.tryGet();
        GameOverUI ui = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", star);
        bundle.putObject("starEvaluator", starEvaluateData);
        info(bundle);

        screen.getUi_stage().addActor(ui.setup(bundle, true));
    }

    @Override
    public void addEnemy(ComponentActor enemy) {
        getEnemies().add(enemy);
        enemy_layer.addActor(enemy);
        pathLine.toFront();
    }

    /**
     * Used on a win: every enemy bullet explodes, is destroyed and is handed back through
     * Objects.putCA, and the list is emptied once the loop ends.
     */
    void bomb_all_bullets() {
        Array<ComponentActor> bullets = getEnemyBullets();
        for (int i = bullets.size - 1; i >= 0; i--) {
            ComponentActor b = bullets.get(i);
            ComponentActor ca = EffectUtils.play("Edirenbaozha", "animation");
            ca.setPosition(b.getX(), b.getY());
            addActor(ca);

            b.destroy();
            b.remove();

            Objects.putCA(b);

            S.play(2);
        }
        bullets.clear();
    }

    /**
     * The base argument is not read; the stars come only from starEvaluateData.
     */
    int calculateStars(Health base) {
        return starEvaluateData.calculateStars();
    }

    /**
     * Works in three phases: escaped enemies, then enemy bullets against the player and player
     * bullets, then player bullets against enemies. rect1 first holds the player hitbox and is
     * reused for each enemy hitbox in the last phase, once the player box is no longer needed. If
     * escapes kill the base, the level fails and no bullet is checked this frame.
     */
    void checkCollision() {
        final Rectangle rect1 = this.rect1;
        final Rectangle rect2 = this.rect2;

        ComponentActor player = playerBehavior.getActor();
        HitBoxComponent pHit = (HitBoxComponent) player.getComponent(Subsystem.HIT);
        rect1.set(player.getX() + pHit.offX, player.getY() + pHit.offY, pHit.width, pHit.height);

        Array<ComponentActor> enemyBullets = getEnemyBullets();
        Array<ComponentActor> playerBullets = getPlayerBullets();

        Array<ComponentActor> enemies = getEnemies();

        if (do_out_screen(enemies)) {
            onFailed(0.2F);
            return;
        }

        for (int i = enemyBullets.size - 1; i >= 0; i--) {
            ComponentActor enemyBullet = enemyBullets.get(i);
            BulletBox eBox = enemyBullet.getComponentByType(BulletBox.class);
            if (outView(enemyBullet, eBox)) {
                enemyBullets.removeIndex(i);
                enemyBullet.destroy();
                enemyBullet.remove();

                Objects.putCA(enemyBullet);

                continue;
            }

            // Player hits count only while Running. Unless a shield absorbs it, each hit costs the
            // base 10 HP, not the player's own health. The bullet leaves the list and is handed to
            // its crash sequence instead of being destroyed here.
            if (state == State.Running && eBox.isOverlap(rect1)) {
                if (!playerBehavior.health.testShield()) {
                    baseHealth.addHP(-10);
                    updateHP(baseHealth.getPercent());

                    if (!baseHealth.isAlive()) {
                        StickScreen screen = StickScreen.tryGet();
                        if (screen != null) {
                            screen.switch_buf(false);//取消buf选择界面
                        }
                    }

                    S.play(60);
                }
                onHitPlaneEffect();

                enemyBullets.removeValue(enemyBullet, true);
                eBox.start_crash();
                continue;
            }

            boolean destroied = false;

            // Any overlapping player bullet marks the enemy bullet for removal and plays an
            // explosion for each overlap, but the player bullet itself stays alive.
            for (int j = playerBullets.size - 1; j >= 0; j--) {
                ComponentActor playerBullet = playerBullets.get(j);
                BulletBox pBox = playerBullet.getComponentByType(BulletBox.class);
                if (pBox.isOverlap(eBox)) {
                    destroied = true;

                    ComponentActor explosion = EffectUtils.play("Edirenbaozha", "animation");
                    explosion.setPosition(enemyBullet.getX(), enemyBullet.getY());
                    addActor(explosion);

                    S.play(2);
                }
            }

            // A y of 110 or less counts as reaching the ground, which plays a ground effect and
            // removes the bullet.
            if (enemyBullet.getY() <= 110) {
                on_bullet_collide_ground(enemyBullet.getX(), enemyBullet.getY());
            }

            if (destroied || enemyBullet.getY() <= 110) {
                enemyBullets.removeValue(enemyBullet, true);
                enemyBullet.destroy();
                enemyBullet.remove();

                Objects.putCA(enemyBullet);
            }
        }

        // Player bullets can pierce, so a BulletBlackList on each bullet records the enemies it
        // has already hit and counts its kills. The kill count is reported on star slot 8 whenever
        // the bullet leaves play.
        for (int i = playerBullets.size - 1; i >= 0; i--) {
            ComponentActor playerBullet = playerBullets.get(i);
            boolean destroied = false;
            boolean destroied_enemy = false;

            BulletBox pBox = playerBullet.getComponentByType(BulletBox.class);
            BulletBlackList blackList = (BulletBlackList) playerBullet.getPartComponentByTag("bl-list");
            if (outView(playerBullet, pBox)) {
                playerBullets.removeIndex(i);

                if (blackList != null)
                    starEvaluateData.updateValue(8, blackList.killedEnemyNumber());

                playerBullet.destroy();
                playerBullet.remove();

                Objects.putCA(playerBullet);
                continue;
            }

            Array<ComponentActor> enmeies = enemies;
            // Walks enemies backwards because on_enemy_hurt removes the hit enemy at index j,
            // which leaves the lower indices still to be visited valid.
            for (int j = enmeies.size - 1; j >= 0; j--) {
                ComponentActor e = enmeies.get(j);
                EnemyBehavior eb = e.getComponent(EnemyBehavior.class);

                if (eb == null) {
                    e.destroy();
                    e.remove();
                    enmeies.removeIndex(j);
                    continue;
                }

                if (!eb.getHealth().isAlive())
                    continue;


                HitBoxComponent eHit = e.getComponentByType(HitBoxComponent.class);
                if (eHit == null)
                    continue;

                rect1.set(e.getX() + eHit.offX, e.getY() + eHit.offY, eHit.width, eHit.height);
                if (!pBox.isOverlap(rect1))
                    continue;


                // The list is made lazily on the first overlap, so bullets that never touch an
                // enemy carry none.
                if (blackList == null) {
                    blackList = new BulletBlackList();
                    playerBullet.addComponent(blackList);
                }

                if (blackList.contains(e)) {
                    continue;
                }

                S.play(2);

                blackList.add(e);

                // A shielded enemy takes no damage but stops the bullet: the bullet is removed at
                // index i and the break leaves the enemy loop, so the later checks skip it through
                // destroied.
                if (eb.test_shield()) {
                    starEvaluateData.updateValue(8, blackList.killedEnemyNumber());
                    destroied = true;
                    playerBullets.removeIndex(i);
                    playerBullet.destroy();
                    playerBullet.remove();


                    Actor explosion = EffectUtils.play("Edirenbaozha", "animation");
                    explosion.setPosition(playerBullet.getX(), playerBullet.getY());
                    addActor(explosion);

                    Objects.putCA(playerBullet);
                    break;
                }

                destroied_enemy = true;

                on_enemy_hurt(eb, j, pBox.getPower());

                if (!eb.health.isAlive())
                    blackList.addKill();
            }


            // A bullet that hurt at least one enemy and survived gets one explosion, however many
            // enemies it passed through this frame.
            if (!destroied && destroied_enemy) {
                Actor explosion = EffectUtils.play("Edirenbaozha", "animation");
                explosion.setPosition(playerBullet.getX(), playerBullet.getY());
                addActor(explosion);
            }

            if (!destroied && playerBullet.getY() <= 110) {
                on_bullet_collide_ground(playerBullet.getX(), playerBullet.getY());

                // The bullet is removed and recycled only while its box still has an actor.
                if (pBox.getActor() != null) {//刚才没有消灭
                    playerBullets.removeIndex(i);

                    playerBullet.destroy();
                    playerBullet.remove();

                    Objects.putCA(playerBullet);
                }

                if (blackList != null)
                    starEvaluateData.updateValue(8, blackList.killedEnemyNumber());
                S.play(2);
            }
        }

    }

    /**
     * Winning needs both an exhausted emitter and an empty enemy list. The delayed action returns
     * true, so the checkout UI is added once, one second later.
     */
    void checkSuccess() {
        if (state == State.Running) {
            if (!enemy_emitter.hasEnemy()) {
                if (getEnemies().size <= 0) {
                    state = State.Win;

                    bomb_all_bullets();
                    StickScreen.tryGet().switch_buf(false);

                    addAction(Actions.delay(1, new Action() {
                        @Override
                        public boolean act(float delta) {
                            addCheckout();
                            return true;
                        }
                    }));
                }
            }
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Fills the bundle shown on pause and checkout, taking one from the platform when given null.
     * Endless levels report the kill count as a string. Other levels report base HP clamped at 0,
     * its max and a flag icon.
     */
    Bundle info(Bundle data) {
        if (data == null) {
            data = PlatformDC.get().getBundle();
        }

        if (Levels.isEndlessLv(glv)) {
            data.put("eScore", "" + es.getKilled());
        } else {
            Health baseHP = baseHealth;
            data.put("current", Math.max(0, baseHP.getHp()));
            data.put("max", baseHP.getMax());
            data.put("icon", "iFlag");
        }
        return data;
    }

    /**
     * The first order row supplies the data for both the player and the base, whose HP defaults to
     * 1, so orderItems must not be empty and pathLine must already exist. The base is an otherwise
     * empty actor added only to host its Health component.
     */
    void initPlayer() {
        DataSource source = orderItems.get(0).toDataSource();

        PlayerBehavior pb = new PlayerBehavior(source);
        this.playerBehavior = pb;
        pb.setup(glv);

        // The player's own health is pinned at 1; onRevive sets it back to 1 as well.
        pb.health.setHP_unsafe(1);

        ComponentActor base = new ComponentActor();
        baseHealth = new Health(source.getInt("hp", 1));
        baseHealth.setTag("baseHP");
        base.addComponent(baseHealth);

        addActor(base);

        ComponentActor player = pb.getActor();
        player.setX(700 + 15);
        setPlayer(player);

        pb.setPathLine(pathLine);
    }

    /**
     * Endless levels count kills with no total. Other levels take the total from the emitter, so
     * it must be set up first.
     */
    void init_enemy_order() {
        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    /**
     * Only the first call while Running has an effect: it switches to Lose, which also stops
     * collisions, stops sound 15, closes the buff selection and shows the failure screen after the
     * delay.
     */
    public void onFailed(float delay) {
        if (state == State.Running) {
            state = State.Lose;

            S.stop(15);
            StickScreen.tryGet().switch_buf(false);
            addAction(Actions.delay(delay, new Action() {
                @Override
                public boolean act(float delta) {
                    showFailed();
                    return true;
                }
            }));


        }
    }

    void onHitPlaneEffect() {
        ComponentActor actor = this.playerBehavior.getActor();

        ComponentActor explosion = EffectUtils.play("Edirenbaozha", "animation");
        explosion.setScale(1.5f);
        // Centres the explosion half the character's hit height above the player's y, at 1.5
        // scale.
        float y = actor.getY() + playerBehavior.getCharacterData().hit_height / 2;
        explosion.setPosition(actor.getX(), y);
        addActor(explosion);
        S.play(2);
    }

    /**
     * Op 0 pauses. Op 1 restores both the player and base health, puts the player back at 1 HP,
     * adds a shield effect shaped like the shield buff, resets the skeleton, resumes Running and
     * records slot 6. Any other op is ignored.
     */
    void onRevive(int op) {
        switch (op) {
            case 0:
                paused = true;
                break;
            case 1:
                ComponentActor player = playerBehavior.getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.reviveHealth(baseHealth);
                playerBehavior.health.setHP_unsafe(1);

                ScalableAnchorActor actor = Revive.addShield(player).getEffect();
                actor.setScale(1.32f, 0.8f);
                actor.setAnchor(0.4f, 0.16f);

                Revive.resetSkeleton(player);
                state = State.Running;
                paused = false;
                S.play(32);

                starEvaluateData.updateValue(6, null);
                break;
            default:
        }
    }

    /**
     * Runs from the bomb animation's hook. Enemy bullets fade for 0.15 s before being destroyed,
     * but the list is cleared at once so they stop colliding during the fade. Only enemies with x
     * from 0 to 800 take the level's bomb damage, and the number killed goes to star slot 8.
     */
    void on_buf_bomb() {
        int damge = Const.getBombPower(glv);

        Array<ComponentActor> bullets = getEnemyBullets();
        for (int i = bullets.size - 1; i >= 0; i--) {
            final ComponentActor ba = bullets.get(i);
            playBomb(ba.getX(), ba.getY());
            ba.addAction(Actions.sequence(
                    Actions.alpha(0.0f, 0.15f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ba.destroy();
                            ba.remove();
                        }
                    })
            ));
        }
        bullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        int killed = 0;

        // Backwards, because on_enemy_hurt removes a killed enemy at index i.
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            float x = e.getX();
            if (x < 0 || x > 800.0F)
                continue;

            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (eb == null) {
                enemies.removeIndex(i);
                e.destroy();
                e.remove();
                continue;
            }

            Actor effect = playBomb(x, e.getY());

            on_enemy_hurt(eb, i, damge);

            if (!eb.health.isAlive())
                killed += 1;
        }

        starEvaluateData.updateValue(8, killed);
    }

    /**
     * Adds an Ice buff lasting the level's duration for buff 1 and sets the time scale of every
     * living enemy with an "hp" health to 0. The ice visuals follow 0.1 s later through
     * show_buf_ice_.
     */
    void on_buf_ice(BufList blist) {
        blist.addBuf(new Buf.Ice(Const.getPersistentTime(1, glv)));

        Array<ComponentActor> enemyList = getEnemies();
        for (int i = enemyList.size - 1; i >= 0; i--) {
            ComponentActor ca = enemyList.get(i);
            Health health = (Health) ca.getPartComponentByTag("hp");
            if (health != null && health.isAlive())
                ca.setTimeScale(0);
        }
        BufList.start_buf_ice();

        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    /**
     * Triggered by message 132: ends ice on each enemy, then the shared ice state, then clears the
     * screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            BufList.end_buf_ice(e);
        }
        BufList.end_buf_ice();
        StickScreen screen = StickScreen.tryGet();
        if (screen != null)
            screen.clearIceEffect();
    }

    /**
     * Buff 3's duration comes from the same level table; the effect uses the same scale and anchor
     * as the revive shield.
     */
    void on_buf_shield(BufList blist) {
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        blist.addBuf(shield);
        ScalableAnchorActor effect = shield.getEffect();
        effect.setScale(1.32f, 0.8f);
        effect.setAnchor(0.4f, 0.16f);

    }

    void on_bullet_collide_ground(float x, float y) {
        Actor effect = EffectUtils.play("EairMissileGround", "animation");
        effect.setPosition(x, y);
        addActor(effect);
    }

    /**
     * index must be the position of eb's actor in getEnemies(), because a killed enemy is removed
     * by index. A kill resets the time scale so frozen enemies play their death animation, updates
     * statistics, flies coins from the top of the scaled hitbox and sends the coin total before
     * and after the reward on channel 1. A survivor gets or keeps an HP bar.
     */
    void on_enemy_hurt(EnemyBehavior eb, int index, int damge) {
        if (eb == null || !eb.health.isAlive())
            return;

        boolean alive = !eb.getHealth().addHP(-damge);

        ComponentActor e = eb.getActor();
        if (e == null)
            return;

        if (!alive) {
            e.setTimeScale(1);
            Array<ComponentActor> enemies = getEnemies();
            enemies.removeIndex(index);
            collector.collect(this, e);

            es.onKilledEnemy();
            es.onEnemyOut(getEnemies().size);


            StickScreen screen = StickScreen.tryGet();
            int value = eb.getData().coin_value;
            screen.collect_coin_animation(e.getX(), e.getY() + eb.getCharacterData().hit_height * e.getScaleY(), value);
            MessageChannels.Message msg = screen.getShareMessage();
            Settings settings = PlatformDC.get().getSettings();
            msg.l = settings.getCoin();
            settings.addCoin(value);
            msg.l2 = settings.getCoin();
            screen.getHub().sendMessage(msg, 1);
        } else {
            EnemyHp.tryAddHpBar(e, eb.health, eb.dataSource);
        }
    }

    void on_press_fire() {
        playerBehavior.press_fire();
        pathLine.on_press();
    }

    void on_release_fire() {
        playerBehavior.release_fire(pathLine);
        pathLine.on_release();
    }

    /**
     * Off-screen means the right edge is left of 0 or the left edge is beyond 800; with offset x
     * -30 and width 20 the right edge is -10, so the bullet is out. A null bullet or box counts as
     * in view.
     */
    boolean outView(ComponentActor bullet, BulletBox box) {
        if (bullet == null || box == null)
            return false;
        float x = bullet.getX() + box.getOffX();
        return x + box.getWidth() < 0 || x > 800.0F;
    }

    /**
     * Only a null or Bundle payload is replaced by the filled info bundle; any other object is
     * left alone.
     */
    void pause_message(MessageChannels.Message msg) {
        Object o = msg.object;
        if (o == null || o instanceof Bundle) {
            msg.object = info((Bundle) o);
        }
    }

    Actor playBomb(float x, float y) {
        Actor ba = EffectUtils.play("Edirenbaozha", "animation");
        ba.setPosition(x, y);
        addActor(ba);
        return ba;
    }

    @Override
    public boolean receiveMessage(int message, MessageChannels.Message msg) {
        switch (message) {
            case 150:
                pause_message(msg);
                break;
            case 5:
                invoke_buf(msg);
                break;
            case 51:
                onRevive(msg.i);
                break;
            case 9:
                paused = false;
                break;
            case 8:
                paused = true;
                break;
            case 10:
                if (playerBehavior.health.isAlive())
                    on_press_fire();

                break;
            case 11:
                if (playerBehavior.health.isAlive())
                    on_release_fire();

                break;
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 100:
                update_height(msg.f);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Order matters: the level row gives the CSV name, the emitter needs the order items,
     * init_enemy_order needs the emitter, and initPlayer needs pathLine and orderItems. The enemy
     * layer is added before pathLine and the player.
     */
    public PlaygroundAir setup(int level) {
        this.glv = level;
        csv = PlatformDC.get().csv();
        lvObj = csv.getGlvObj(level);

        String csv = "cs/lvA" + lvObj.getLlv() + ".csv";
        orderItems = Helper.loadCSV(EnemyOrderItem.class, csv);

        enemy_emitter = new EnemyEmitterA();
        enemy_emitter.setup(level, orderItems);

        collector = new Collector();

        pathLine = new PathLine();

        enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(enemy_layer);//在数据(物理)特效之前，渲染图层

        init_enemy_order();

        addActor(pathLine);
        initPlayer();

        // register for hub messages on the first frame
        addAction(new Action() {
            // Because paused starts false, this first act still runs the rest of that frame's
            // logic before registerEvent pauses the level; returning true drops the action after
            // one run.
            @Override
            public boolean act(float delta) {
                registerEvent();
                return true;
            }
        });

        return this;
    }

    void showFailed() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    /**
     * Sound is allowed only while Running and not paused.
     */
    boolean showPlaySound() {
        return state == State.Running && !paused;
    }

    /**
     * Returns quietly with no screen; otherwise each enemy's ice effect from BufList goes to the
     * screen's ice layer.
     */
    void show_buf_ice_() {
        Array<ComponentActor> enemies = getEnemies();
        StickScreen screen = StickScreen.tryGet();
        if (screen == null)
            return;
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            screen.addIceEffect(BufList.start_buf_ice(e));
        }
    }

    /**
     * Plays the bomb animation near the bottom centre at 0.85 scale and registers a hook on its
     * animation state. The damage is applied in on_buf_bomb when that hook fires, not when the
     * buff is chosen.
     */
    void start_buf_bomb() {
        SpineData sd = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor ba = EffectUtils.play("BufBomb", "animation");

        ba.setPosition(400.0F, 100);
        ba.setScale(0.85f);

        addActor(ba);
        SkeletonComponent sc = (SkeletonComponent) ba.getComponent(Subsystem.RENDER);
        sc.getAnimationState().getHook().register(
                new MyUevent(sd.s("animation"), 0.5f,
                null) {
            @Override
            public boolean invoke(int code, Object msg) {
                on_buf_bomb();
                return true;
            }
        });
    }

    void updateAddEnemy(float delta) {
        // The emitter returns null when no enemy is due this frame.
        if (!pauseAddE) {
            ComponentActor enemy = enemy_emitter.tryAddEnemy(delta);
            if (enemy != null) {
                addEnemy(enemy);

                es.onAddEnemy(getEnemies().size);
            }
        }
    }

    void updateDynamic(float delta) {
        getDynamicSystem().update(delta);
    }

    /**
     * Sends the base HP ratio, 0..1, on channel 2 using the screen's shared message; it does
     * nothing without a screen.
     */
    void updateHP(float ratio) {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            MessageChannels.Message msg = screen.getShareMessage();
            msg.f = ratio;
            Hub hub = screen.getHub();
            hub.sendMessage(msg, 2);
        }
    }

    /**
     * Sets the player's target y; PlayerBehavior moves toward it.
     */
    void update_height(float alpha) {
        this.playerBehavior.setDestY(heightAlphaToY(alpha));
    }

    /**
     * Running gates spawning, win checks and player hits; Lose stops collisions and blocks a
     * second failure.
     */
    enum State {
        Running, Paused, Win, Lose
    }

}
