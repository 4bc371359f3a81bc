/*
 * Runs one submarine level as a stage group. Each unpaused frame it advances the level timer
 * (except on endless levels), spawns enemies from a CSV-driven emitter, resolves collisions
 * between player bullets, enemy bullets, enemies and the player, and removes actors that left the
 * screen. Killing an enemy starts a chain. emit_Bomb catches every enemy within 60 units of the
 * source, plays its die animation, and at a hook point in that animation makes it the source of
 * the next emit_Bomb, with a shared BombSourceChain adding up positions and score. Reaching the
 * target score wins; running out of time or health fails. Hub messages pause and resume the level,
 * apply buffs, end ice, revive and fill pause info, and setup must run before act because it
 * creates the timer, emitter and player.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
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
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

public class PlaygroundSubmarine extends PlayGround implements Hub.Listener<MessageChannels.Message> {
    private static final int NORMAL = 1;
    private static final int BONUS = 2;

    /**
     * Holds the skeleton-rendered actors (player, skeleton bullets, enemies, waterweed), drawn
     * with the polygon sprite batch that setup assigns.
     */
    final PolyGroup polyGroup = new PolyGroup();
    PlayerBehavior playerBehavior;
    /**
     * Receives each enemy that dies in a bomb or leaves the screen; checkSuccess reads its count.
     */
    Collector collector = new Collector();

    EnemyEmitterS enemy_emitter;

    final StringBuilder score_text = new StringBuilder();
    /**
     * Running total raised only by add_score; on non-endless levels it is compared with
     * targetScore.
     */
    int current_score;
    List<EnemyOrderItem> orderItems;
    GlvObj lvObj;
    int glv;
    /**
     * Set by the first of timeout, win or failure so that later ending paths return at once; only
     * a type 1 revive clears it again.
     */
    boolean game_over;
    /**
     * While true, act returns immediately, so the stage, the timer and spawning all stop; messages
     * 8 and 9 and onRevive switch it.
     */
    boolean paused;
    /**
     * Blocks spawning while the ice buff runs: invoke_buf sets it for buff 1 and message 132
     * clears it.
     */
    boolean pauseAddE;

    StarEvaluateData starEvaluateData;
    Timer timer;

    public PlaygroundSubmarine(OrthographicCamera camera) {
        super(camera);
    }

    /**
     * Level field "target", defaulting to 1 when absent.
     */
    int targetScore() {
        return lvObj.getInt("target", 1);
    }

    /**
     * Needs lvObj and orderItems, so setup calls it last. The first enemy order item describes the
     * player, who joins polyGroup so it is drawn with the polygon batch.
     */
    private void init() {
        initTimer();
        EnemyOrderItem player_item = orderItems.get(0);
        playerBehavior = new PlayerBehavior(player_item.toDataSource()).setup(glv);
        final ComponentActor player = playerBehavior.getActor();
        setPlayer(player);
        polyGroup.addActor(player);

        // Subscription happens as an action on the player, so it runs inside the first super.act
        // of the stage and not at construction. It also sets paused, so play goes on for the rest
        // of that first frame and then stops until message 9 arrives. The numbers passed are the
        // ids receiveMessage handles.
        final Action setup_hub = new Action() {
            @Override
            public boolean act(float delta) {
                StickScreen stickScreen = StickScreen.tryGet();
                if (stickScreen != null) {
                    stickScreen.getHub().subscribe(PlaygroundSubmarine.this, 150, 51, 5, 132, 8, 9);
                }
                paused = true;
                return true;
            }
        };
        player.addAction(setup_hub);

        player.setPosition(500f, 360f);
        player.addComponent(new Effect.Bubble());
    }

    /**
     * Level field "time" is in milliseconds and becomes seconds here: 60000 gives a 60 s timer,
     * and a missing field gives 1 s. When the timer runs out it calls on_timeout.
     */
    void initTimer() {
        Timer timer = new Timer(lvObj.getInt("time", 1000) / 1000f) {
            @Override
            public void timeout() {
                on_timeout();
            }
        };
        timer.setPaused(false);
        this.timer = timer;
    }

    /**
     * Ends a timed level as failed at once, with no delay, unlike onFailed.
     */
    private void on_timeout() {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        StickScreen.tryGet().switch_buf(false);
        showFailed();
    }

    /**
     * The game_over guard lets only the first call count. Remaining enemies and bullets explode,
     * and the success UI waits 0.4 s so those explosions are seen.
     */
    private void on_win() {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        bombAllEnemies();
        starEvaluateData.updateValue(4, null);
        StickScreen.tryGet().switch_buf(false);
        addAction(Actions.delay(0.4f, new Action() {
            @Override
            public boolean act(float delta) {
                showSuccess();
                return true;
            }
        }));
    }

    /**
     * The dynamic system keeps updating after game over so that effects and die animations finish;
     * the gameplay steps below stop.
     */
    @Override
    public void act(float delta) {
        if (paused) return;
        super.act(delta);
        getDynamicSystem().update(delta);

        if (game_over) return;
        // Endless levels have no time limit, so their timer is never advanced.
        if (!Levels.isEndlessLv(glv)) {
            timer.update(delta);
        }

        // Spawning comes before collision and cleanup, so a new enemy can be hit in the same
        // frame.
        addEnemy(delta);
        checkCollision();
        cleanup_out();
        checkSuccess();
        starEvaluateData.updateValue(2, delta);
    }

    /**
     * Bullets rendered by a skeleton need the polygon batch of polyGroup; the others go straight
     * onto this group.
     */
    @Override
    public void addBullet(ComponentActor bullet) {
        super.addBullet(bullet);
        if (bullet.getComponent(Subsystem.RENDER) instanceof SkeletonComponent) {
            polyGroup.addActor(bullet);
        } else {
            addActor(bullet);
        }
    }

    /**
     * The emitter returns null on frames when no enemy is due.
     */
    void addEnemy(float delta) {
        if (pauseAddE) return;
        ComponentActor enemy = enemy_emitter.tryAddEnemy(delta);
        if (enemy != null) {
            addEnemy(enemy);
        }
    }

    /**
     * Enemies are listed for collision checks but drawn through polyGroup.
     */
    @Override
    public void addEnemy(ComponentActor enemy) {
        getEnemies().add(enemy);
        polyGroup.addActor(enemy);
    }

    /**
     * Ignored after game over. The running total goes out as message 4 in the shared message
     * object. Example: target 30 and score 28 plus 5 gives 33 >= 30, so on_win runs.
     */
    void add_score(int score) {
        if (game_over) return;
        current_score += score;
        message.i = current_score;
        sendMessage(4, message);
        if (!Levels.isEndlessLv(glv) && current_score >= targetScore()) {
            on_win();
        }
    }

    /**
     * Enemy bullets fade out after a random delay of 0.01 to 0.4 s and are then recycled. The list
     * is cleared at once so collision checks no longer see them.
     */
    void bombAllEnemies() {
        Array<ComponentActor> enemyBullets = getEnemyBullets();
        for (int i = enemyBullets.size - 1; i >= 0; --i) {
            final ComponentActor bullet = enemyBullets.get(i);
            addAction(Actions.delay(MathUtils.random(0.01f, 0.4f), new Action() {
                @Override
                public boolean act(float delta) {
                    playBomb(bullet.getX(), bullet.getY());
                    bullet.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            bullet.destroy();
                            bullet.remove();
                            Objects.putCA(bullet);
                        }
                    })));
                    return true;
                }
            }));
        }
        enemyBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        // Walks backwards because entries can be removed by index during the loop.
        for (int i = enemies.size - 1; i >= 0; --i) {
            final ComponentActor enemy = enemies.get(i);
            float x = enemy.getX();
            EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);
            // An enemy without an EnemyBehavior cannot play a death chain, so it is dropped at
            // once.
            if (eb == null) {
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
            } else {
                float hw = eb.getCharacterData().hit_width;
                // only enemies still (partly) on screen explode
                if (x >= -hw && x <= 800f + hw) {
                    addAction(Actions.delay(MathUtils.random(0.01f, 0.5f), new Action() {
                        @Override
                        public boolean act(float delta) {
                            playBomb(enemy.getX(), enemy.getY());
                            start_emit_enemy_bomb(enemy);
                            return true;
                        }
                    }));
                }
            }
        }
    }

    /**
     * Accumulates a chain explosion. x and y are sums of positions, so the center is sum / n, and
     * n counts chain members. wait is the number of pending emit_Bomb calls minus one. The bonus
     * is (n - 1) * factor once n >= 2: with factor 2 and n 4 the bonus is 6, and with addedScore
     * 30 getScore gives 36.
     */
    static class BombSourceChain {
        float x, y;
        int n;
        int wait;
        int baseScore;
        int addedScore;
        int factor = 1;

        BombSourceChain(ComponentActor source, boolean bomb_by_streak) {
            this.x = source.getX();
            this.y = source.getY();
            this.n = bomb_by_streak ? 0 : 1;
            this.wait = 0;
        }

        /**
         * Counts the given position as the first member, so n starts at 1.
         */
        BombSourceChain(float x, float y) {
            this.x = x;
            this.y = y;
            this.n = 1;
            this.wait = 0;
        }

        /**
         * Adds to the position sums; the average is only taken by centerX and centerY.
         */
        void add(float x, float y) {
            this.x += x;
            this.y += y;
            n += 1;
        }

        int addScore(int score) {
            addedScore += score;
            return getScore();
        }

        float centerX() {
            return x / n;
        }

        float centerY() {
            return y / n;
        }

        int getChainBonusScore() {
            return n < 2 ? 0 : (n - 1) * factor;
        }

        int getScore() {
            return n < 2 ? addedScore : (n - 1) * factor + addedScore;
        }
    }

    void handle_bomb_to_player(ComponentActor bomb, int power, float damage_range) {
        if (game_over) return;
        if (!playerBehavior.health.isAlive()) return;
        ComponentActor player = playerBehavior.getActor();
        float bx = bomb.getX(), by = bomb.getY();
        float dx = bx - player.getX();
        float hw = playerBehavior.getCharacterData().hit_width * player.getScaleX();
        float eff_dis = damage_range + hw / 2;
        boolean dead = (Math.abs(dx) < eff_dis);
        if (dead) on_player_hurt(power, bomb);
    }

    /**
     * Player bullets are checked first, against enemy bullets and then against enemies. Enemy
     * bullets that survive are then checked against the top edge and the player. Every loop runs
     * backwards because matches are removed by index.
     */
    void checkCollision() {
        Array<ComponentActor> enemies = getEnemies();
        Array<ComponentActor> enemyBullets = getEnemyBullets();
        Array<ComponentActor> playerBullets = getPlayerBullets();
        ComponentActor player = getPlayer();
        if (player == null) {
            return;
        }
        ///playerBullets, enemyBullets, enemies
        for (int i = playerBullets.size - 1; i >= 0; --i) {
            ComponentActor pbullet = playerBullets.get(i);
            boolean remove = false;
            BulletBox pb = pbullet.getComponentByType(BulletBox.class);
            // Player bullets travel downward; one whose top (y plus half its height) is below 0 is
            // recycled.
            if (pbullet.getY() + pb.getHeight() / 2 < 0f) {
                playerBullets.removeIndex(i);
                pbullet.destroy();
                pbullet.remove();
                Objects.putCA(pbullet);
                continue;
            }

            // Sums every bullet in the clash so that the burst sits at their mean. Example: player
            // bullet at (100, 200) and one enemy bullet at (110, 220) give mean (105, 210) and a
            // burst at y 195.
            float x_sum = pbullet.getX();
            float y_sum = pbullet.getY();
            int bullet_num = 1;
            for (int j = enemyBullets.size - 1; j >= 0; --j) {
                ComponentActor ebullet = enemyBullets.get(j);
                BulletBox eb = ebullet.getComponentByType(BulletBox.class);
                // One player bullet can cancel several overlapping enemy bullets in the same
                // frame.
                if (is_bullet_collide(eb, pb)) {
                    remove = true;
                    ++bullet_num;
                    x_sum += ebullet.getX();
                    y_sum += ebullet.getY();

                    enemyBullets.removeIndex(j);
                    ebullet.destroy();
                    ebullet.remove();
                    Objects.putCA(ebullet);
                }
            }
            if (remove) {
                playerBullets.removeIndex(i);
                pbullet.destroy();
                pbullet.remove();
                float mean_x = x_sum / bullet_num;
                float mean_y = y_sum / bullet_num;
                Actor bub_bb = EffectUtils.play("eSubQiantingbaozha", "animation");
                bub_bb.setPosition(mean_x, mean_y - 15f);
                addActor(bub_bb);

                // The clash also starts a chain bomb centred on the player bullet, which can catch
                // nearby enemies.
                start_emit_bullet_bomb(pbullet);

                continue;
            }

            EnemyBehavior enemyB;
            float bb_x = pbullet.getX();
            float bb_y = pbullet.getY();
            // The break stops the loop at the first enemy hit, so one bullet kills at most one
            // enemy directly; others can still be caught by the chain.
            for (int j = enemies.size - 1; j >= 0; --j) {
                ComponentActor enemy = enemies.get(j);
                enemyB = enemy.getComponentByType(EnemyBehavior.class);
                if (is_hit_enemy(pb, enemyB)) {

                    //kill enemy!!!
                    remove = true;
                    // HP is forced below zero before the death chain starts.
                    enemyB.health.setHP_unsafe(-1);
                    start_emit_enemy_bomb(enemy);
                    break;
                }
            }
            if (remove) {
                playerBullets.removeIndex(i);
                pbullet.destroy();
                pbullet.remove();
                Actor bub_bb = EffectUtils.play("eSubQiantingbaozha", "animation");
                bub_bb.setPosition(bb_x, bb_y - 15f);
                addActor(bub_bb);
            }
        }

        // Enemy bullets travel upward, so they are removed past the top edge, or when they hit the
        // player, who then takes their power as damage.
        for (int j = enemyBullets.size - 1; j >= 0; --j) {
            ComponentActor ebullet = enemyBullets.get(j);
            BulletBox eb = ebullet.getComponentByType(BulletBox.class);
            if (bullet_out_screen(ebullet)) {
                enemyBullets.removeIndex(j);
                ebullet.destroy();
                ebullet.remove();
                Objects.putCA(ebullet);
                continue;
            }

            if (is_hit_player(eb)) {
                on_player_hurt(eb.getPower(), ebullet);

                enemyBullets.removeIndex(j);
                ebullet.destroy();
                ebullet.remove();
                Objects.putCA(ebullet);
            }
        }
    }

    /**
     * Throttles checkSuccess. The post-increment lets the body run first on the 12th call;
     * subtracting 10 leaves 2, so after that it runs every 10th call.
     */
    int successTicks = 0;
    int last_count = 0;

    /**
     * The throttled body only copies collector.count into last_count.
     */
    void checkSuccess() {
        if (game_over) return;
        if (successTicks++ <= 10) {
            return;
        }
        successTicks -= 10;
        if (last_count != collector.count) {
            last_count = collector.count;
        }
    }

    /**
     * Removes enemy bullets above the top edge, and enemies that have passed the edge they move
     * toward. Removed enemies still go to the collector first.
     */
    void cleanup_out() {
        Array<ComponentActor> enemies = getEnemies();
        Array<ComponentActor> enemyBullets = getEnemyBullets();

        for (int i = enemyBullets.size - 1; i >= 0; --i) {
            ComponentActor enemyBullet = enemyBullets.get(i);
            if (bullet_out_screen(enemyBullet)) {
                enemyBullet.destroy();
                enemyBullets.removeIndex(i);
                enemyBullet.remove();
            }
        }
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            if (enemy_out_screen(enemy)) {
                collect_out_enemy(enemy);
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
            }
        }
    }

    void collect_out_enemy(ComponentActor enemy) {
        EnemyBehavior behavior = enemy.getComponentByType(EnemyBehavior.class);
        collector.collect(enemy, behavior);
    }

    /**
     * Each enemy within bomb range of the source is taken off the list at once, so no later chain
     * or collision can pick it again. It is killed, its coins are paid out and its die animation
     * starts. 0.31 s into that animation it is collected and scored and becomes the source of the
     * next emit_Bomb; when the animation completes it is removed and recycled.
     */
    public void emit_Bomb(final BombSourceChain bomb_chain, final ComponentActor bomb_source_enemy) {
        Array<ComponentActor> enemies = getEnemies();
        int count = 0;
        for (int i = enemies.size - 1; i >= 0; --i) {
            final ComponentActor e = enemies.get(i);
            if (!should_bomb(bomb_source_enemy, e)) {
                continue;
            }
            ++count;
            enemies.removeIndex(i);

            play_bomb_victim(bomb_source_enemy, e);

            e.setTimeScale(1f);
            final EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            eb.health.setHP_unsafe(-1);
            play_enemy_sound(eb);

            // The coin animation starts at the top of the enemy's hit height.
            final int coinValue = eb.dataSource.getInt("coinValue", 0);
            if (coinValue > 0) {
                StickScreen screen = StickScreen.tryGet();
                if (screen != null) {
                    float coin_y = e.getY() + eb.getHitHeight();
                    screen.collect_coin_animation(e.getX(), coin_y, coinValue);
                    StickScreen.add_send_CoinUpdate(coinValue);
                }
            }

            SkeletonComponent sc = (SkeletonComponent) e.getComponent(Subsystem.RENDER);
            AnimationState as = sc.getAnimationState();

            String die_animation = eb.getSpineData().s("die");
            as.setAnimation(0, die_animation, false);
            // The hook receives the same bomb_chain, so every link of one chain adds to the same
            // sums and score.
            as.getHook().register(new MyUevent(die_animation, 0.31f, bomb_chain) {
                @Override
                public boolean invoke(int trackIndex, Object param) {
                    collector.collect(e, eb);

                    bomb_chain.add(e.getX(), e.getY());
                    bomb_chain.addScore(eb.getScore());
                    add_score(eb.getScore());
                    emit_Bomb(bomb_chain, e);

                    show_score_float_up("+" + eb.getScore(), e.getX(), e.getY());
                    return true;
                }
            });
            as.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    e.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            e.destroy();
                            e.remove();
                            Objects.putCA(e);
                            return true;
                        }
                    });
                }
            });
        }
        // Each call uses up one pending call and adds one per victim. Example: the first call hits
        // 2 enemies, so wait goes 0 -> 1; each of their calls finds nobody, so 1 -> 0 -> -1. At -1
        // every branch has ended and the bonus is paid once.
        bomb_chain.wait += count - 1;
        if (bomb_chain.wait < 0) {
            add_score(bomb_chain.getChainBonusScore());
            play_bomb_chain_effect(bomb_chain);

            // Reports the chain length to the star evaluation.
            starEvaluateData.updateValue(8, bomb_chain.n);
        }
    }

    /**
     * Enemies with a nonzero "bonus" field get a different death sound.
     */
    public void play_enemy_sound(EnemyBehavior eb) {
        if (eb != null) {
            int bonus = eb.dataSource.getInt("bonus", 0);
            if (bonus != 0) {
                S.play(16);
            } else {
                S.play(2);
            }
        }
    }

    /**
     * A single message object is reused for every send, so its fields are overwritten each time.
     */
    final MessageChannels.Message message = new MessageChannels.Message();

    /**
     * Does nothing when no StickScreen exists.
     */
    void sendMessage(int id, MessageChannels.Message msg) {
        StickScreen stickScreen = StickScreen.tryGet();
        if (stickScreen != null) {
            stickScreen.getHub().sendMessage(msg, id);
        }
    }

    /**
     * With n reset to 0, only the enemies caught count as members. With 3 caught and chainFactor 1
     * the bonus is (3 - 1) * 1 = 2. chainFactor defaults to 1.
     */
    public void start_emit_bullet_bomb(ComponentActor pb) {
        BombSourceChain bomb_chain = new BombSourceChain(pb.getX(), pb.getY());
        bomb_chain.n = 0;
        bomb_chain.factor = lvObj.getInt("chainFactor", 1);
        emit_Bomb(bomb_chain, pb);
        S.play(2);
    }

    void play_die(final ComponentActor die_enemy) {
        ComponentActor player = getPlayer();
        player.addAction(Actions.alpha(0f, 0.05f));
        play_bomb_victim(die_enemy, player);
    }

    /**
     * The enemy leaves the enemy list first, so collision checks and chains skip it. Its time
     * scale goes back to 1 so that a frozen enemy still plays its death. Without an EnemyBehavior
     * or a renderer only the list removal happens; without a die animation it also returns before
     * collecting or scoring.
     */
    public void start_emit_enemy_bomb(final ComponentActor bomb_source_enemy) {
        bomb_source_enemy.setTimeScale(1f);
        ComponentActor e = bomb_source_enemy;
        getEnemies().removeValue(bomb_source_enemy, true);

        final EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
        if (eb != null) {

            int coinValue = eb.dataSource.getInt("coinValue", 0);
            if (coinValue > 0) {
                StickScreen screen = StickScreen.tryGet();
                if (screen != null) {
                    // Unlike emit_Bomb, the coin animation starts at the enemy's own y here.
                    float coin_y = bomb_source_enemy.getY();
                    screen.collect_coin_animation(bomb_source_enemy.getX(), coin_y, coinValue);
                    StickScreen.add_send_CoinUpdate(coinValue);
                }
            }

            SkeletonComponent sc = (SkeletonComponent) e.getComponent(Subsystem.RENDER);

            if (sc != null) {
                AnimationState as = sc.getAnimationState();
                String die_animation = eb.getSpineData().s("die");
                Animation die_an = as.getData().getSkeletonData().findAnimation(die_animation);
                if (die_an != null) {
                    as.setAnimation(0, die_an, false);
                } else {
                    return;
                }
                collector.collect(e, eb);

                final BombSourceChain bomb_chain = new BombSourceChain(bomb_source_enemy.getX(), bomb_source_enemy.getY());
                bomb_chain.factor = lvObj.getInt("chainFactor", 1);
                // The enemy's own score is paid at once. The hook 0.7 s into the die animation
                // then starts the chain from this enemy, and the float-up shows that base score at
                // the chain center taken just before spreading.
                bomb_chain.baseScore = eb.getScore();
                bomb_chain.addScore(eb.getScore());
                add_score(eb.getScore());
                as.getHook().register(new MyUevent(die_animation, 0.7f, null) {
                    @Override
                    public boolean invoke(int trackIndex, Object param) {
                        int base = bomb_chain.baseScore;
                        float x = bomb_chain.centerX();
                        float y = bomb_chain.centerY();
                        emit_Bomb(bomb_chain, bomb_source_enemy);

                        show_score_float_up("+" + base, x, y);
                        return true;
                    }
                });
                as.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        bomb_source_enemy.addAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                bomb_source_enemy.destroy();
                                bomb_source_enemy.remove();
                                return true;
                            }
                        });
                    }
                });

                play_enemy_sound(eb);
            }
        }
    }

    /**
     * Plays a main burst at the hit-box center, scaled 1 to 2.5. Then 2 to 4 smaller bursts
     * follow, 0.02 s apart, at a random angle and at a distance between a quarter and two thirds
     * of the box width: a width of 120 gives 30 to 80. Nothing is shown when the target has no
     * HitBoxComponent.
     */
    void play_bomb_victim(ComponentActor bomb, final ComponentActor enemy) {
        float x = enemy.getX(), y = enemy.getY();

        HitBoxComponent hb = enemy.getComponentByType(HitBoxComponent.class);
        if (hb != null) {
            float rect_h = hb.height;

            float center_x = x;
            float center_y = y + rect_h / 2;
            Actor bub_bb = EffectUtils.play("eSubQiantingbaozha", "animation");
            bub_bb.setPosition(center_x, center_y - 15f);
            bub_bb.setScale(MathUtils.random(1, 2.5f));
            addActor(bub_bb);

            int n = MathUtils.random(2, 4);
            for (int i = 0; i < n; ++i) {
                float lens = MathUtils.random(hb.width / 4, 2 * hb.width / 3f);
                int angle = MathUtils.random(0, 360);
                float xx = x + lens * MathUtils.cosDeg(angle);
                // Uses the same 15-unit downward shift as the main burst.
                float yy = lens * MathUtils.sinDeg(angle) + center_y - 15f;

                final Actor other_bb = EffectUtils.play("eSubQiantingbaozha", "animation");
                other_bb.setPosition(xx, yy);
                other_bb.setScale(MathUtils.random(0.8f, 1.2f));
                addAction(Actions.delay(i * 0.02f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        addActor(other_bb);
                        return true;
                    }
                }));
            }
        }
    }

    void play_bomb_chain_effect(BombSourceChain bomb_chain) {
        if (bomb_chain.n < 2) {
            return;
        }
        float x = bomb_chain.centerX();
        float y = bomb_chain.centerY();
    }

    void show_score_float_up(CharSequence score, float x, float y) {
        Actor float_up = EffectUtils.float_up("font/font.fnt", score, 80f, 0.4f);
        addActor(float_up);
        float_up.setPosition(x, y);
    }

    /**
     * Measures from the center of the source's hit box to the enemy's origin and compares squared
     * distances, so no square root is needed. Example: center (100, 100) and enemy (130, 140) give
     * 900 + 1600 = 2500 < 3600, so it is bombed; at (150, 150) the sum is 5000, so it is not. A
     * source with any other hit component bombs nothing.
     */
    boolean should_bomb(ComponentActor bomb_source, ComponentActor enemy) {
        HitComponent hit = (HitComponent) bomb_source.getComponent(Subsystem.HIT);
        boolean in_bomb_range = true;
        if (hit instanceof BulletBox) {
            BulletBox bb = (BulletBox) hit;
            float x_center = bomb_source.getX() + bb.getOffX() + bb.getWidth() / 2;
            float y_center = bomb_source.getY() + bb.getOffY() + bb.getHeight() / 2;
            float x = x_center - enemy.getX(), y = y_center - enemy.getY();
            if (x * x + y * y < 60 * 60) {
                in_bomb_range = true;
            } else {
                in_bomb_range = false;
            }
        } else if (hit instanceof HitBoxComponent) {
            HitBoxComponent hb = (HitBoxComponent) hit;
            float x_center = bomb_source.getX() + hb.offX + hb.width / 2;
            float y_center = bomb_source.getY() + hb.offY + hb.height / 2;
            float x = x_center - enemy.getX(), y = y_center - enemy.getY();
            if (x * x + y * y < 60 * 60) {
                in_bomb_range = true;
            } else {
                in_bomb_range = false;
            }
        } else {
            in_bomb_range = false;
        }
        return in_bomb_range;
    }

    /**
     * On timed levels a hit costs time rather than health. Unless testShield reports a shield, the
     * timer is advanced by 15 in the same unit act feeds it each frame, so the hit uses up that
     * much of the remaining time.
     */
    void on_player_hurt_time(int power, ComponentActor bomb_source) {
        if (!playerBehavior.health.testShield()) {
            timer.update(15);
        }
        play_bomb_victim(bomb_source, playerBehavior.getActor());
        S.play(2);
        S.play(60);
    }

    /**
     * On endless levels a hit costs health. When addHP returns true, the player fades, the buffs
     * are switched off, the die animation plays and dead_listener decides the failure once that
     * animation completes.
     */
    void on_player_hurt0(int power, ComponentActor bomb_source) {
        Health health = playerBehavior.health;
        //hurt
        if (!health.isAlive()) {
            return;
        }

        play_bomb_victim(bomb_source, playerBehavior.getActor());
        if (health.addHP(-power)) {
            S.play(36);
            StickScreen stickScreen = StickScreen.tryGet();
            stickScreen.switch_buf(false);
            ComponentActor player = playerBehavior.getActor();
            player.addAction(Actions.alpha(0f, 0.15f));
            SpineData sd = playerBehavior.getSpineData();
            SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(player);
            AnimationState as = sc.getAnimationState();
            as.setAnimation(0, sd.s("die"), false);
            as.addListener(dead_listener);
        }
    }

    void on_player_hurt(int power, ComponentActor bomb_source) {
        if (Levels.isEndlessLv(glv)) {
            on_player_hurt0(power, bomb_source);
        } else {
            on_player_hurt_time(power, bomb_source);
        }
    }

    /**
     * Attached only when the player dies. onRevive removes it so that a later completed animation
     * cannot fail the level.
     */
    final AnimationState.AnimationStateListener dead_listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int trackIndex, int loopCount) {
            on_player_dead();
        }
    };

    /**
     * Health is checked again here, so the level fails only if the player is still dead when the
     * die animation ends; the failure screen follows after 0.5 s.
     */
    void on_player_dead() {
        if (!playerBehavior.health.isAlive()) {
            //failed
            StickScreen.tryGet().switch_buf(false);
            onFailed(0.5f);
        }
    }

    /**
     * Plain axis-aligned box overlap of the current positions. The inequalities are strict, so
     * touching edges do not count: a bullet spanning x 100 to 110 and a player from 110 to 150 do
     * not hit.
     */
    boolean is_hit_player(BulletBox bulletBox) {
        boolean result = false;
        ComponentActor player = getPlayer();
        ComponentActor bb_actor = bulletBox.getActor();
        if (player != null) {
            HitBoxComponent playerHit = (HitBoxComponent) player.getComponent(Subsystem.HIT);
            //no vel
            float x1 = bb_actor.getX() + bulletBox.getOffX();
            float y1 = bb_actor.getY() + bulletBox.getOffY();
            float x2 = player.getX() + playerHit.offX;
            float y2 = player.getY() + playerHit.offY;

            boolean intersect =
                    x1 < x2 + playerHit.width && x2 < x1 + bulletBox.getWidth() &&
                            y1 < y2 + playerHit.height && y2 < y1 + bulletBox.getHeight();
            if (intersect) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the same strict box overlap, with the enemy's hit rectangle taken from its behavior. A
     * null bullet actor or a null behavior counts as a miss.
     */
    boolean is_hit_enemy(BulletBox bulletBox, EnemyBehavior enemyB) {
        boolean result = false;
        ComponentActor actor = bulletBox.getActor();
        if (actor != null && enemyB != null) {
            ComponentActor enemy = enemyB.getActor();
            enemyB.getCharacterData();
            //no vel
            float x1, y1, x2, y2;
            x1 = enemy.getX() + enemyB.getHitX();
            y1 = enemy.getY() + enemyB.getHitY();

            x2 = actor.getX() + bulletBox.getOffX();
            y2 = actor.getY() + bulletBox.getOffY();

            boolean intersect =
                    x1 < x2 + bulletBox.getWidth() && x2 < x1 + enemyB.getHitWidth() &&
                            y1 < y2 + bulletBox.getHeight() && y2 < y1 + enemyB.getHitHeight();
            if (intersect) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Either box missing, or an actor missing, counts as no collision.
     */
    boolean is_bullet_collide(BulletBox bullet1, BulletBox bullet2) {
        boolean result = false;
        if (bullet1 == null || bullet2 == null) return false;
        ComponentActor actor1 = bullet1.getActor();
        ComponentActor actor2 = bullet2.getActor();
        if (actor1 == null || actor2 == null) return false;
        float x1 = actor1.getX() + bullet1.getOffX();
        float y1 = actor1.getY() + bullet1.getOffY();

        float x2 = actor2.getX() + bullet2.getOffX();
        float y2 = actor2.getY() + bullet2.getOffY();

        boolean intersect =
                x1 < x2 + bullet2.getWidth() && x2 < x1 + bullet1.getWidth() &&
                        y1 < y2 + bullet2.getHeight() && y2 < y1 + bullet1.getHeight();

        result = intersect;
        return result;
    }

    /**
     * Width plus height serves as a margin above the top edge of 480: with width 10 and height 20
     * the bullet counts as out once y >= 510.
     */
    boolean bullet_out_screen(ComponentActor bullet1) {
        BulletBox bullet2 = (BulletBox) bullet1.getComponent(Subsystem.HIT);
        if (bullet2 != null) {
            float y1 = bullet1.getY();
            float ex = bullet2.getWidth() + bullet2.getHeight();
            return y1 - ex >= 480f;
        }
        // a bullet without a hit box counts as out
        return true;
    }

    /**
     * Facing comes from the skeleton flip. A flipped enemy is out when x < -120, otherwise when x
     * >= 920. Enemies without a skeleton renderer never count as out.
     */
    boolean enemy_out_screen(ComponentActor enemy) {
        SkeletonComponent rc = (SkeletonComponent) enemy.getComponent(Subsystem.RENDER);
        if (rc == null) {
            return false;
        }
        Skeleton sk = rc.getSkeleton();
        float x = enemy.getX();
        if (sk.getFlipX()) {
            if (x + 120f < 0f) {
                return true;
            }
        } else {
            if (x - 120f >= 800f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Array<ComponentActor> getEnemies() {
        return super.getEnemies();
    }

    // counts the characters 'a'..'d' in the sequence
    int getEnemyNumber(CharSequence seq) {
        int count = 0;
        for (int i = 0, n = seq.length(); i < n; ++i) {
            char c = seq.charAt(i);
            if (c >= 'a' && c <= 'd') {
                ++count;
            }
        }
        return count;
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    void addWave() {
        TextureAtlas atlas = Utils.load_get("submarine.atlas");
        Wave wave = new Wave(atlas.findRegion("wave0"));
        addActor(wave);
        wave.setPosition(0f, 355f);
        wave.speed = 30f;
    }

    /**
     * Mirrors the player across the middle of the 800-wide field: 150 becomes 550 and 600 becomes
     * 200.
     */
    float getPortalX(float old_x) {
        if (old_x < 400f) {
            return old_x + 400f;
        } else {
            return old_x - 400f;
        }
    }

    /**
     * Plays the bomb effect at the bottom center, and its effect on enemies comes 0.5 s into the
     * animation through the hook.
     */
    void start_buf_bomb() {
        SpineData sd = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor buf = EffectUtils.play(sd, "animation");
        buf.setPosition(400f, 0f);
        addActor(buf);
        SkeletonComponent sc = (SkeletonComponent) buf.getComponent(Subsystem.RENDER);
        AnimationState as = sc.getAnimationState();

        final String name = sd.s("animation");
        as.getHook().register(new MyUevent(name, 0.5f, null) {
            @Override
            public boolean invoke(int trackIndex, Object param) {
                on_buf_bomb();
                return true;
            }
        });
    }

    /**
     * Every enemy bullet explodes and fades, and the list is cleared at once. Enemies with x
     * between 0 and 800 are first gathered into a separate array, because start_emit_enemy_bomb
     * removes entries from the enemy list.
     */
    void on_buf_bomb() {
        Array<ComponentActor> enemyBullets = getEnemyBullets();
        for (int i = enemyBullets.size - 1; i >= 0; --i) {
            final ComponentActor bullet = enemyBullets.get(i);
            playBomb(bullet.getX(), bullet.getY());
            bullet.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    bullet.destroy();
                    bullet.remove();
                }
            })));
        }
        enemyBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        int count = 0;
        Array<ComponentActor> giants = new Array<ComponentActor>();
        for (int i = enemies.size - 1; i >= 0; --i) {
            final ComponentActor enemy = enemies.get(i);
            float x = enemy.getX();
            // Enemies outside the 0 to 800 range are left untouched.
            if (x < 0f || x > 800f) {
                continue;
            }
            EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);
            if (eb == null) {
                //destroy
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
            } else {
                ++count;
                final float yy = enemy.getY();
                playBomb(x, yy);
                giants.add(enemy);
            }

        }
        for (ComponentActor enemy : giants) {
            start_emit_enemy_bomb(enemy);
        }
        // Reports the number of enemies exploded.
        starEvaluateData.updateValue(8, count);
        // Columns at x 0, 60, ..., 780 without 420 and rows at y 80, 170, 260, 350, 440 give 13 *
        // 5 = 65 bursts. Each starts after a random delay of 0 to 2 s with random y jitter and
        // scale.
        for (int i = 0; i <= 800; i += 60) {
            // leave the middle column free
            if (i > 370 && i < 430) {
                continue;
            }
            for (int j = 80; j < 480; j += 90) {
                final float xx = i;
                final float yy = j;
                float ss = MathUtils.random(0f, 2f);
                addAction(Actions.delay(ss, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        float y = yy + MathUtils.random(-10f, 10f);
                        Actor effect = playBomb(xx, y);
                        effect.setScale(MathUtils.random(0.5f, 2f));
                    }
                })));
            }
        }
    }

    /**
     * Returns the effect so that callers can scale it.
     */
    Actor playBomb(float x, float y) {
        Actor bub_bb = EffectUtils.play("eSubQiantingbaozha", "animation");
        bub_bb.setPosition(x, y);
        addActor(bub_bb);
        return bub_bb;
    }

    /**
     * Gives a 1.5 s shield, then teleports the player to the mirrored x with the same y. The
     * player is hidden at once, the far portal appears after 0.25 s and the player reappears there
     * 0.15 s later.
     */
    void on_buf_portal(BufList bufList) {
        bufList.addBuf(new Buf.Shield(1.5f));

        final ComponentActor p_actor = getPlayer();
        float x = p_actor.getX();
        float yy = p_actor.getY();
        Actor actor1 = EffectUtils.play("BufPortal", "animation");
        actor1.setPosition(x, yy);
        addActor(actor1);
        p_actor.setVisible(false);
        final float xx = getPortalX(x);
        final Actor portal = EffectUtils.play("BufPortal", "animation");
        portal.setPosition(xx, yy);
        Action delay1 = Actions.delay(0.25f);
        Action delay2 = Actions.delay(0.15f);
        Action show = new Action() {
            @Override
            public boolean act(float delta) {
                p_actor.setPosition(xx, yy);
                p_actor.setVisible(true);
                return true;
            }
        };
        addAction(Actions.sequence(delay1, new Action() {
            @Override
            public boolean act(float delta) {
                addActor(portal);
                return true;
            }
        }, delay2, show));
    }

    /**
     * Living enemies freeze through a time scale of 0 for the buff duration from Const. The
     * per-enemy ice visuals follow 0.1 s later, and message 132 ends the state through
     * on_buf_ice_end.
     */
    void on_buf_ice(BufList list) {
        float ice_time = Const.getPersistentTime(1, glv);
        list.addBuf(new Buf.Ice(ice_time));

        ///enemy state ice
        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            Health health = (Health) enemy.getPartComponentByTag("hp");
            if (health != null && health.isAlive()) {
                //set time scale
                enemy.setTimeScale(0f);
            }
        }
        BufList.start_buf_ice();

        Action iceTimeAction = new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        };
        addAction(Actions.delay(0.1f, iceTimeAction));
    }

    /**
     * Does nothing without a StickScreen; otherwise every listed enemy gets an ice effect added to
     * the screen.
     */
    void show_buf_ice_() {
        Array<ComponentActor> enemies = getEnemies();
        StickScreen screen = StickScreen.tryGet();
        if (screen == null) {
            return;
        }
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            screen.addIceEffect(BufList.start_buf_ice(enemy));
        }
    }

    void on_buf_shield(BufList list) {
        float t = Const.getPersistentTime(3, glv);
        list.addBuf(new Buf.Shield(t));
    }

    /**
     * Ends ice on every listed enemy and then globally, and clears the screen's ice effects when a
     * screen exists.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            BufList.end_buf_ice(enemy);
        }
        BufList.end_buf_ice();
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.clearIceEffect();
        }
    }

    /**
     * msg.i picks the buff, and the player's BufList is created on first use. Unknown ids return
     * before the star evaluation records anything.
     */
    void invoke_buf(MessageChannels.Message msg) {
        ComponentActor player = getPlayer();
        BufList bufList = player.getComponentByType(BufList.class);
        if (bufList == null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }
        Health health = playerBehavior.health;
        switch (msg.i) {
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bufList);
                pauseAddE = true;
                break;
            case 2:
                bufList.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
                break;
            case 3:
                on_buf_shield(bufList);
                break;
            case 5:
                on_buf_portal(bufList);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, msg.i);
    }

    /**
     * Order matters. The level object must be loaded before the enemy CSV path "cs/lvS" plus its
     * llv is built, and the order items must exist before init takes the first one as the player.
     * Returns this so calls can be chained.
     */
    public PlaygroundSubmarine setup(int glvNumber) {
        this.glv = glvNumber;
        lvObj = PlatformDC.get().csv().getGlvObj(glvNumber);
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(polyGroup);

        int level = lvObj.getLlv();
        final String enemyCsv = "cs/lvS" + level + ".csv";
        orderItems = Helper.loadCSV(EnemyOrderItem.class, enemyCsv);
        enemy_emitter = new EnemyEmitterS();
        enemy_emitter.setup(glvNumber, orderItems);


        //effect
        Effect.addWaterweed(polyGroup);
        init();

        return this;
    }

    /**
     * The game_over guard makes repeated calls harmless; the failure screen appears after the
     * given delay.
     */
    public void onFailed(float delay) {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        StickScreen.tryGet().switch_buf(false);

        Action show = new Action() {
            @Override
            public boolean act(float delta) {
                showFailed();
                return true;
            }
        };
        addAction(Actions.delay(delay, show));
    }

    void showFailed() {
        CommonScreen.showFailed(glv, current_score);
    }

    /**
     * Fills the pause or result bundle, using the platform bundle when none is passed. Endless
     * levels report the score as text. Timed levels report whole seconds left as leftPercent *
     * duration, so 0.25 of 120 gives 30, next to the rounded-down duration.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) bundle = PlatformDC.get().getBundle();

        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", current_score + "");
        } else {
            float duration = timer.getDuration();
            int current = (int) (timer.getLeftPercent() * duration);
            bundle.put("icon", "iTimer");
            bundle.put("current", current);
            bundle.put("max", (int) duration);

        }
        return bundle;
    }

    int calculate_star_N() {
        int starN = starEvaluateData.calculateStars();

        return starN;
    }

    /**
     * Skipped entirely when no StickScreen exists; otherwise the bundle carries the star count,
     * the evaluator and the level info.
     */
    void showSuccess() {
        int star = calculate_star_N();
        StickScreen stickScreen = StickScreen.tryGet();
        if (stickScreen != null) {
            GameOverUI gameOverUI = new GameOverUI(glv);
            Bundle bundle = PlatformDC.get().getBundle();
            bundle.put("starN", star);
            bundle.putObject("starEvaluator", starEvaluateData);
            info(bundle);
            gameOverUI.setup(bundle, true);
            stickScreen.getUi_stage().addActor(gameOverUI);
        }
    }

    /**
     * Only a null or Bundle payload is replaced with the filled bundle; any other object is left
     * as it is.
     */
    void pause_message(MessageChannels.Message msg) {
        Object old = msg.object;
        if (old == null || old instanceof Bundle) {
            Bundle bundle = info((Bundle) old);
            msg.object = bundle;
        }
    }

    /**
     * Returns false for ids it does not handle, and true otherwise.
     */
    @Override
    public boolean receiveMessage(int msg_id, final MessageChannels.Message msg) {
        switch (msg_id) {
            case 8:
                paused = true;
                S.stop(37);
                break;
            case 9: {
                paused = false;
                break;
            }
            case 51:
                onRevive(msg.i);
                break;
            case 5:
                invoke_buf(msg);
                break;
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 150:
                pause_message(msg);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Type 1 restores health, adds a shield, resets the skeleton, detaches dead_listener, resets
     * the timer and resumes play. Type 0 keeps the level paused, and other values do nothing.
     */
    void onRevive(int type) {
        switch (type) {
            case 1: {//reviveAll
                ComponentActor player = playerBehavior.getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(player);
                SkeletonComponent sc = Revive.resetSkeleton(player);
                sc.getAnimationState().removeListener(dead_listener);
                timer.reset();

                game_over = false;
                paused = false;
                S.play(32);

                starEvaluateData.updateValue(6, null);
                break;
            }
            case 0: {
                paused = true;
                break;
            }
        }
    }


}
