/*
 * Runs one playfield of a tower-defence level: a tower and a player actor in the middle, enemies
 * from an EnemyEmitterT, and player and enemy bullets kept in separate lists. setup(glv) must be
 * called first; it loads the level data, builds the emitter, the enemy statistics, the player and
 * the tower, and queues registerEvent for the first act. Each unpaused act updates the dynamic
 * component system and runs collision checks. While the state is Running, it also spawns enemies,
 * tests for victory and updates the combo counter. Messages arriving on the subscribed hub
 * channels drive buffs, pausing, the reviving of the player and the pause-info bundle, and state
 * moves from Running to Win or Lose.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.ComboCounter;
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

/**
 * Root group of the playfield; as a hub listener it only gets the channels subscribed in
 * registerEvent, and receiveMessage dispatches them.
 */
public class PlaygroundTower extends Group implements Hub.Listener<MessageChannels.Message>{
    /**
     * The player actor is built by PlayerBehavior in initPlayer; the tower is the actor that enemy
     * bullets are tested against and whose skeleton is reset on revive.
     */
    ComponentActor player;
    ComponentActor tower;
    /**
     * Advanced in act before collisions; bullets join it in addBullet and leave it in
     * removeBullet.
     */
    DynamicSystem ds;
    /**
     * Created in init0; killed and on-screen enemy counts feed the failure screen and the
     * endless-level score.
     */
    EnemyStatistics es;
    StarEvaluateData starEvaluateData;
    ComboCounter comboCounter;

    /**
     * Level id set by setup and passed to the Const lookups that size every buff.
     */
    int glv;

    CharacterBehavior towerBehavior;
    CSV_center csv;
    List<EnemyOrderItem> orderItems;
    /**
     * Bullets whose y is at or below this line are crashed and leave a ground-dust effect.
     */
    public static final int FLOOR_Y = 105;
    /**
     * Shared by initPlayer and revive so the player always returns to the same height.
     */
    private static final float playerY = 228;

    EnemyEmitterT enemy_emitter;

    Collector collector = new Collector();
    /**
     * Every loop over these lists runs backwards, because entries are removed by index while
     * iterating. pBullets holds BulletBox type 1 and eBullets holds type 2.
     */
    Array<ComponentActor> enemies = new Array<ComponentActor>();
    Array<ComponentActor> eBullets = new Array<ComponentActor>();
    Array<ComponentActor> pBullets = new Array<ComponentActor>();

    /**
     * Drawn with the polygon sprite batch; holds the enemies and the tower-hurt effects, and is
     * added before the tower and player so they draw on top.
     */
    PolyGroup enemy_layer = new PolyGroup();

    PlayerBehavior playerBehavior;

    /**
     * Only Running allows tower damage, spawning and the success check; checkSuccess sets Win,
     * showFailed sets Lose, and revive type 1 restores Running.
     */
    enum State {
        Running,
        Paused,
        Win,
        Lose,
        ZOMBIE,
    }
    State state = State.Running;

    PlaygroundTower() {

    }

    /**
     * message.i picks the buff, 0 to 4; a BufList is attached to the player on first use. An
     * unknown index returns before updateValue, so only handled buffs are recorded. Ice also halts
     * spawning until channel 132 clears pauseAddE.
     */
    private void invoke_buf(MessageChannels.Message message) {
        final ComponentActor player = this.player;
        BufList bufList = player.getComponentByType(BufList.class);
        if(bufList == null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }
        switch (message.i) {
            case 0: {
                // Damage is not dealt here; start_buf_bomb plays an effect whose animation hook
                // later calls on_buf_bomb.
                start_buf_bomb();
            }
            break;

            case 1: {
                on_buf_ice(bufList);
                pauseAddE = true;
            }
            break;

            case 2: {
                on_buf_hp(bufList);
            }
            break;

            case 3: {
                on_buf_shield(bufList);
            }
            break;

            case 4: {
                on_buf_stimulant(bufList);
            }
            break;

            default: {
                return;
            }
        }
        starEvaluateData.updateValue(5, message.i);
    }


    /**
     * Every enemy bullet explodes, is dropped from eBullets at once and fades for 0.15 s before
     * being destroyed. Then each enemy with x from 0 to 800 takes Const.getBombPower(glv) damage.
     * The enemy loop runs backwards because on_enemy_hurt removes index i when the enemy dies.
     */
    void on_buf_bomb() {
        final int glv = this.glv;
        final int bombPower = Const.getBombPower(glv);

        {
            final Array<ComponentActor> eBullets = this.eBullets;
            for(int i = eBullets.size - 1; i >= 0; i--) {
                final ComponentActor actor = eBullets.get(i);
                playBomb(actor.getX(), actor.getY());
                actor.addAction(Actions.sequence(Actions.alpha(0, 0.15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actor.destroy();
                        actor.remove();
                    }
                })));
            }
            // Clearing now, rather than when each fade ends, keeps the fading bullets out of this
            // frame's collision checks.
            eBullets.clear();
        }

        final Array<ComponentActor> enemies = this.enemies;
        for(int i = enemies.size - 1; i >= 0; i--) {
            final ComponentActor enemy = enemies.get(i);
            float x = enemy.getX();
            if(x < 0 || x > 800) {
                continue;
            }
            final EnemyBehavior enemyBehavior = enemy.getComponentByType(EnemyBehavior.class);
            // An enemy without an EnemyBehavior cannot be damaged, so it is discarded outright.
            if(enemyBehavior == null) {
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
                continue;
            }
            playBomb(x, enemy.getY());
            // Passing a null bullet means a bomb kill adds nothing to the combo counter.
            on_enemy_hurt(enemyBehavior, null, i, bombPower);
        }
    }

    /**
     * Adds an Ice buff lasting Const.getPersistentTime(1, glv) and sets time scale 0 only on
     * enemies whose hp part is alive, so dying enemies keep animating. The per-enemy ice visuals
     * follow 0.1 s later.
     */
    void on_buf_ice(final BufList bufList) {
        bufList.addBuf(new Buf.Ice(Const.getPersistentTime(1, this.glv)));
        final Array<ComponentActor> enemies = this.enemies;
        for(int i = enemies.size - 1; i >= 0; i--) {
            final ComponentActor enemy = enemies.get(i);
            Health hpV2 = (Health) enemy.getPartComponentByTag("hp");
            if(hpV2 != null && hpV2.isAlive()) {
                enemy.setTimeScale(0);
            }
        }
        BufList.start_buf_ice();
        // Returning true ends the action, so the visuals are applied once.
        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    /**
     * Each enemy's ice actor from BufList.start_buf_ice(enemy) is registered with the screen so
     * clearIceEffect can drop it later; with no screen, nothing is shown.
     */
    void show_buf_ice_() {
        final Array<ComponentActor> enemies = this.enemies;
        StickScreen stickScreen = StickScreen.tryGet();
        if(stickScreen != null) {
            for(int i = enemies.size - 1; i >= 0; i--) {
                final ComponentActor enemy = enemies.get(i);
                if(enemy == null) {
                    enemies.removeIndex(i);
                    continue;
                }
                Actor actor = BufList.start_buf_ice(enemy);
                stickScreen.addIceEffect(actor);
            }
        }
    }

    /**
     * The heal percent comes from the level; the hp update is sent right after adding the buff so
     * listeners see the new value.
     */
    void on_buf_hp(BufList bufList) {
        final int glv = this.glv;
        Buf.BufHP bufHP = new Buf.BufHP(Const.getHealPercent(glv));
        bufList.addBuf(bufHP);
        Helper.trySendHpUpdate(playerBehavior.health);
    }

    void on_buf_shield(BufList bufList) {
        final int glv = this.glv;
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        bufList.addBuf(shield);
    }

    /**
     * Speeds the player's time scale and sets power to power * K + B, truncated to int, e.g. power
     * 10, K 1.5 and B 2 give 17. on_buf_stimulant_end reverses both.
     */
    void on_buf_stimulant(BufList bufList) {
        final ComponentActor player = this.player;
        Buf.Stimulant stimulant = new Buf.Stimulant(Const.getPersistentTime(4, this.glv));
        bufList.addBuf(stimulant);

        final int glv = this.glv;
        player.setTimeScale(Const.getStimulantSpeed(glv));
        playerBehavior.data.power =(int)(playerBehavior.data.power * Const.getStimulantPowerK(glv) + Const.getStimulantPowerB(glv));
    }

    /**
     * Called for channel 132: ends ice on each enemy and then globally, and clears the screen's
     * ice effects.
     */
    void on_buf_ice_end() {
        final Array<ComponentActor> enemies = this.enemies;
        for(int i = enemies.size - 1; i >= 0; i--) {
            final ComponentActor enemy = enemies.get(i);
            BufList.end_buf_ice(enemy);
        }

        BufList.end_buf_ice();

        StickScreen stickScreen = StickScreen.tryGet();
        if(stickScreen != null) {
            stickScreen.clearIceEffect();
        }
    }

    /**
     * Restores normal speed and lets PlayerBehavior restore its own power value.
     */
    void on_buf_stimulant_end() {
        final ComponentActor player = this.player;
        player.setTimeScale(1);
        playerBehavior.resetPower();
    }

    /**
     * Turns off the buff switch at once but shows the failure screen only after the delay, so the
     * death can play out.
     */
    private void onFailed(float delay) {
        StickScreen.tryGet().switch_buf(false);
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                showFailed();
                return true;
            }
        }));
    }

    /**
     * Runs from the action queued in setup, on the first act. It subscribes to exactly the
     * channels receiveMessage handles, then pauses, so play only proceeds after channel 9,
     * setPaused or togglePaused.
     */
    private void registerEvent() {
        StickScreen stickScreen = StickScreen.tryGet();
        if(stickScreen != null) {
            Hub<MessageChannels.Message> hub = stickScreen.getHub();
            hub.subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        paused = true;
    }

    /**
     * The Lose check makes the failure screen appear once even if this is reached more than once.
     */
    private void showFailed() {
        if(state == State.Lose) {
            return;
        }
        state = State.Lose;
        final int glv = this.glv;
        CommonScreen.showFailed(glv, es.getKilled());
    }

    /**
     * While paused, super.act is skipped too, so queued actions such as the win and fail delays
     * freeze as well. Order: actions, component movement, collisions, then spawning and win
     * checks.
     */
    @Override
    public void act(float delta) {
        if(paused) {
            return;
        }
        super.act(delta);
        // 更新组件系统
        this.ds.update(delta);

        // 碰撞检测
        checkCollision();
        // After Win or Lose, bullets still move and collide, but no enemies spawn and the combo
        // stops updating.
        if(isAlive()) {
            updateAddEnemy(delta);
            checkSuccess();
            comboCounter.update(delta, starEvaluateData);
        }
    }

    /**
     * Type 1 goes to pBullets and type 2 to eBullets; any other type throws. The bullet is added
     * to this group, not to enemy_layer.
     */
    public void addBullet(ComponentActor bullet) {
        BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
        switch(bulletBox.getType()) {
            case 1: {
                pBullets.add(bullet);
            }
            break;

            case 2: {
                eBullets.add(bullet);
            }
            break;

            default:
                throw new RuntimeException("bullet type not set");
        }
        DynamicComponent dynamicComponent = bullet.getComponentByType(DynamicComponent.class);
        if(dynamicComponent != null) {
            this.ds.addComponent(dynamicComponent);
        }
        this.addActor(bullet);
    }

    /**
     * The "Game-Over" lookup keeps repeated calls from stacking result screens. It stops shooting,
     * records the end, computes stars and packs them with the info() fields into the bundle.
     */
    void addCheckout() {
        StickScreen screen = StickScreen.tryGet();
        if(screen != null && screen.getUi_stage().getRoot().findActor("Game-Over") == null) {
            playerBehavior.cancelShoot();
            starEvaluateData.updateValue(4, null);
            int starN = calculateStars(playerBehavior.health);
            GameOverUI ui = new GameOverUI(this.glv);
            Bundle bundle = PlatformDC.get().getBundle();
            bundle.put("starN", starN);
            bundle.putObject("starEvaluator", starEvaluateData);
            info(bundle);
            screen.getUi_stage().addActor(ui.setup(bundle, true));
        }
    }

    void addCheckoutOrRateMe() {
        addCheckout();
    }

    /**
     * Callers update the enemy statistics themselves, as updateAddEnemy does.
     */
    void addEnemy(ComponentActor enemy) {
        enemies.add(enemy);
        enemy_layer.addActor(enemy);
    }

    /**
     * pauseAddE only stops spawning; paused stops the whole act.
     */
    boolean pauseAddE, paused;

    int calculateStars(Health playerHealth) {
        return starEvaluateData.calculateStars();
    }

    /**
     * Runs three passes: enemy bullets against the tower, enemy bullets against player bullets,
     * and player bullets against enemies. rect1 first holds the tower box, e.g. tower at (400,100)
     * with offX -50, offY 0 and size 100x200 gives (350,100,100,200). The third pass overwrites it
     * per enemy, so the tower test must come first.
     */
    void checkCollision() {
        float offX, offY, width, height;

        ComponentActor tower = this.tower;
        HitBoxComponent towerHitBox = tower.getComponentByType(HitBoxComponent.class);

        offX = towerHitBox.offX;
        offY = towerHitBox.offY;
        width = towerHitBox.width;
        height = towerHitBox.height;

        float tower_rect_x;
        float tower_rect_y;
        tower_rect_x = tower.getX() + offX;
        tower_rect_y = tower.getY() + offY;

        final Rectangle rect1 = this.rect1;

        rect1.set(tower_rect_x, tower_rect_y, width, height);

        // collide with eBullets
        {
            final Array<ComponentActor> eBullets = this.eBullets;
            boolean collideBullet = false;    // 玩家是否碰撞上子弹
            float bulletX = 0;                // 碰撞点的 X 坐标
            float bulletY = 0;                // 碰撞点的 Y 坐标
            for(int i = eBullets.size - 1; i >= 0; i--) {
                ComponentActor bullet = eBullets.get(i);
                BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
                if(bulletBox == null) {
                    eBullets.removeIndex(i);
                    bullet.remove();
                    continue;
                }
                // Bullets leaving the view are destroyed and returned to the Objects pool rather
                // than crashed.
                if(outView(bullet, bulletBox)) {
                    eBullets.removeIndex(i);
                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                    continue;
                }
                // Only a Running game can hurt the tower; the bullet crashes, and its position is
                // kept so one effect is shown after the loop.
                if(isAlive()) {
                    if(bulletBox.isOverlap(rect1)) {
                        on_player_hurt(bulletBox.getPower());
                        collideBullet = true;
                        eBullets.removeValue(bullet, true);
                        bulletBox.start_crash();
                        bulletX = bullet.getX();
                        bulletY = bullet.getY();
                        continue;
                    }
                }

                // collide Player Bullets
                boolean hit = false;
                // Every player bullet overlapping this enemy bullet is crashed, not only the
                // first.
                for (int j = pBullets.size - 1; j >= 0; j--) {
                    ComponentActor item2 = pBullets.get(j);
                    BulletBox bb2 = item2.getComponentByType(BulletBox.class);
                    if (bulletBox.isOverlap(bb2)) {
                        hit = true;
                        pBullets.removeValue(item2, true);
                        bb2.start_crash();
                    }
                }
                // Hitting a player bullet or reaching the floor both crash the enemy bullet;
                // reaching the floor also spawns dust below.
                if(hit || bullet.getY() <= FLOOR_Y){
                    eBullets.removeValue(bullet, true);
                    bulletBox.start_crash();
                    S.play(2);
                }
                if(bullet.getY() <= FLOOR_Y){
                    on_bullet_collide_ground(bullet.getX(), bullet.getY());
                }
            }
            // One tower-hurt effect per frame, at the last hit position, flipped for hits right of
            // x 400; any tower hit resets the combo.
            if(collideBullet) {
                ComponentActor e = EffectUtils.play("EtowerHurt", "animation");
                e.setPosition(bulletX, bulletY);
                e.setScale(0.67f);
                SkeletonComponent sc = (SkeletonComponent)e.getComponent(Subsystem.RENDER);
                sc.getSkeleton().setFlipX(bulletX > 400);
                enemy_layer.addActor(e);
                comboCounter.flush(starEvaluateData);
                S.play(2);
            }
        }
        // end collide eBullets

        // collide pBullets
        {
            final Array<ComponentActor> pBullets = this.pBullets;
            // One player bullet may damage several enemies in the same frame, since the enemy loop
            // continues after a hit.
            for(int i = pBullets.size - 1; i >= 0; i--) {
                boolean hit = false;
                ComponentActor bullet = pBullets.get(i);
                BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
                if(bulletBox == null) {
                    pBullets.removeIndex(i);
                    bullet.remove();
                    continue;
                }
                if(outView(bullet, bulletBox)) {
                    pBullets.removeIndex(i);
                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                    continue;
                }

                final Array<ComponentActor> enemies = this.enemies;
                for(int j = enemies.size - 1; j >= 0; j--) {
                    // enemy
                    final ComponentActor enemy = enemies.get(j);
                    // check enemy hit box and health
                    {
                        final HitBoxComponent enemyHitBox = enemy.getComponentByType(HitBoxComponent.class);
                        if(enemyHitBox == null) {
                            continue;
                        }
                        rect1.set(enemy.getX() + enemyHitBox.offX, enemy.getY() + enemyHitBox.offY, enemyHitBox.width, enemyHitBox.height);
                        if(bulletBox.isOverlap(rect1)) {
                            hit = true;
                            EnemyBehavior enemyBehavior = enemy.getComponentByType(EnemyBehavior.class);
                            // An already dead enemy is not hurt again but still counts as a hit,
                            // so the bullet crashes. on_enemy_hurt may remove index j, which the
                            // backward loop tolerates.
                            if(enemyBehavior.getHealth().isAlive()) {
                                on_enemy_hurt(enemyBehavior, bullet, j, bulletBox.getPower());
                            }
                            continue;
                        }
                    }

                }
                // Removing index i is safe here because it is the current entry of the backward
                // loop.
                if(hit || bullet.getY() <= FLOOR_Y){
                    pBullets.removeIndex(i);
                    bulletBox.start_crash();
                }

                if(bullet.getY() <= FLOOR_Y){
                    on_bullet_collide_ground(bullet.getX(), bullet.getY());
                }
            }
        }
        // end collide pBullets
    }

    /**
     * Takes a pooled actor, adds an "EgroundDust" skeleton 8 px below the impact at half scale,
     * flipped when x is at least 400. It plays once and is removed 0.1 s after the animation's
     * duration. It goes on the stage, not in this group.
     */
    void on_bullet_collide_ground(float x, float y){
        CSV_center csv_center = PlatformDC.get().csv();
        ComponentActor actor = Objects.getCA();
        SpineData spineData = csv_center.getSpineData("EgroundDust");
        SkeletonComponent sc = Helper.buildSkeletonComponent(spineData);
        actor.addComponent(sc);
        actor.setPosition(x, y - 8);
        actor.setScale(0.5f);
        Skeleton skeleton = sc.getSkeleton();
        skeleton.setFlipX(x >= 400);
        AnimationState animationState = sc.getAnimationState();
        String animationKey = spineData.s("animation");
        Animation animation = skeleton.getData().findAnimation(animationKey);
        float duration = animation.getDuration();
        animationState.setAnimation(0, animation, false);
        actor.addAction(Actions.delay(duration + 0.1f, Actions.removeActor()));
        getStage().addActor(actor);
    }

    /**
     * Victory needs Running state, an emitter with nothing left to send and no enemies left. Touch
     * is disabled at once; the checkout appears after 1 s of unpaused time.
     */
    void checkSuccess() {
        if(state == State.Running &&
                !enemy_emitter.hasEnemy() && enemies.size <= 0) {
            state = State.Win;
            setTouchable(Touchable.disabled);
            StickScreen.tryGet().switch_buf(false);

            addAction(Actions.delay(1, new Action() {
                @Override
                public boolean act(float delta) {
                    addCheckoutOrRateMe();
                    return true;
                }
            }));
        }
    }

    public PlayerBehavior getPlayer() {
        return playerBehavior;
    }

    int getMaxEnemyNumberInScreen() {return 10;}

    /**
     * A null bundle is replaced by the platform's bundle. Endless levels report the kill count as
     * a string. Other levels report hp clamped at 0, the max hp and the "iHP" icon.
     */
    Bundle info(Bundle bundle) {
        if(bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        if(Levels.isEndlessLv(glv)) {
            bundle.put("eScore", "" + es.getKilled());
        } else {
            Health hpV2 = playerBehavior.health;
            bundle.put("current", Math.max(0, hpV2.getHp()));
            bundle.put("max", hpV2.getMax());
            bundle.put("icon", "iHP");
        }
        return bundle;
    }

    /**
     * Needs enemy_emitter already set up: normal levels size the statistics by the emitter's total
     * enemy count, while endless levels use the no-argument constructor.
     */
    void init0() {
        if(Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    boolean isAlive() {
        return state == State.Running;
    }

    public boolean isEnemyWin() {
        return state == State.Lose;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlayerWin() {
        return state == State.Win;
    }

    /**
     * Type 0 halts both act and spawning. Type 1 puts the player back at playerY with revived
     * health, a shield and a reset skeleton. It also clears the tower animation, including the die
     * listener, sends the share message with f = 1 on channel 2, and resumes play. Other types do
     * nothing.
     */
    void onRevive(final int reviveType) {
        switch(reviveType) {
            case 0: {
                paused = true;
                pauseAddE = true;
                break;
            }
            case 1: {
                final ComponentActor player = this.player;
                player.clearActions();

                // reset state info
                player.setY(playerY);
                Revive.reviveHealth(this.playerBehavior.health);
                Revive.addShield(player);
                Revive.resetSkeleton(player);

                // reset tower state
                ComponentActor tower = this.tower;
                SkeletonComponent skeletonComponent = tower.getComponentByType(SkeletonComponent.class);
                skeletonComponent.getAnimationState().removeListener(this.playerBehavior.die_listener);
                skeletonComponent.getAnimationState().clearTracks();
                skeletonComponent.getSkeleton().setToSetupPose();

                StickScreen stickScreen = StickScreen.tryGet();
                if(stickScreen != null) {
                    MessageChannels.Message msg = stickScreen.getShareMessage();
                    msg.f = 1;
                    stickScreen.getHub().sendMessage(msg, 2);
                }
                this.state = State.Running;
                paused = false;
                pauseAddE = false;
                S.play(32);

                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);
            }
            break;
        }
    }

    /**
     * Only horizontal exit is tested; a bullet is out when its box ends left of 0 or starts right
     * of 800, e.g. x -30, offX 0 and width 20 end at -10. Leaving through the bottom is handled by
     * FLOOR_Y. Null arguments give false.
     */
    boolean outView(ComponentActor actor, BulletBox bulletBox) {
        if (actor == null || bulletBox == null) {
            return false;
        }
        float left = actor.getX() + bulletBox.getOffX();
        if (left + bulletBox.getWidth() < 0 || left > 800) {
            return true;
        }
        return false;
    }

    /**
     * A null object or a Bundle is filled with info(); any other object type is left untouched.
     */
    void pause_message(MessageChannels.Message msg) {
        Object obj = msg.object;
        if(obj == null || obj instanceof Bundle) {
            msg.object = info((Bundle) obj);
        }
    }

    Actor playBomb(float x, float y) {
        Actor effect = EffectUtils.play("Edirenbaozha", "animation");
        effect.setPosition(x, y);
        addActor(effect);
        return effect;
    }

    /**
     * Returns true for handled channels and false for others.
     */
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message msg) {
        switch(channel) {
            case 5:
                invoke_buf(msg);
                break;
            case 8:
                paused = true;
                break;
            case 9:
                paused = false;
                break;
            case 51:
                onRevive(msg.i);
                break;
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 133:
                on_buf_stimulant_end();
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
     * The DynamicComponent is unregistered only if the bullet was still in its list. An unknown
     * type returns without removing the bullet from its parent.
     */
    void removeBullet(ComponentActor bullet) {
        boolean success = false;
        BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
        switch(bulletBox.getType()) {
            case 1: {
                success = this.pBullets.removeValue(bullet, true);
            }
            break;

            case 2: {
                success = this.eBullets.removeValue(bullet, true);
            }
            break;

            default:
                return;
        }
        if(success) {
            DynamicComponent dynamicComponent = bullet.getComponentByType(DynamicComponent.class);
            if(dynamicComponent != null) {
                this.ds.removeComponent(dynamicComponent);
            }
        }
        bullet.remove();
    }

    /**
     * removeEnemyFromContainer below only drops the list entry and leaves the actor on its parent.
     */
    void removeEnemy(ComponentActor enemy) {
        enemies.removeValue(enemy, true);
        enemy.remove();
    }

    public void removeEnemyFromContainer(ComponentActor enemy) {
        enemies.removeValue(enemy, true);
    }

    public boolean setPaused(boolean paused) {
        if(this.paused != paused) {
            this.paused = paused;
            paused = !paused;
        }
        return paused;
    }

    /**
     * Order matters: csv and the level row first, then the combo counter (window "comboT", default
     * 5) and order items from "cs/lvT" + llv + ".csv". Next come the emitter, which init0 needs,
     * then initPlayer, which needs the order items. The 800x480 size matches the width used by
     * outView. registerEvent is deferred into an action that runs on the first act.
     */
    public PlaygroundTower setup(final int glv) {
        this.glv = glv;
        final CSV_center csv = PlatformDC.get().csv();
        this.csv = csv;
        GlvObj glvObj = csv.getGlvObj(glv);

        comboCounter = new ComboCounter(glvObj.getInt("comboT", 5));
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvT" + glvObj.getLlv() + ".csv");
        enemy_emitter = new EnemyEmitterT();
        enemy_emitter.setup(glv, orderItems);
        this.ds = new DynamicSystem();

        enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        this.addActor(enemy_layer);
        init0();

        initPlayer();
        setSize(800, 480);
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerEvent();
                return true;
            }
        });
        return this;
    }

    void initPlayer() {
        // The player's data comes from the first order item, so the level's order list must not be
        // empty.
        DataSource dataSource = orderItems.get(0).toDataSource();
        PlayerBehavior pb = new PlayerBehavior(dataSource);
        pb.setup(glv);
        playerBehavior = pb;
        player = pb.getActor();
        player.setPosition(400, playerY);

        tower = new ComponentActor();
        CharacterData data = csv.getCharData("towerTower");
        SpineData s = csv.getSpineData(data.spineKey());
        // Scale is a percent with a default of 100, so 100 becomes 1.0.
        int scale = data.getInt("scale", 100);
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(s, false);
        {
            SkeletonComponent sc = new SkeletonComponent();
            sc.setup(skeletonData);
            sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            tower.addComponent(sc);
        }
        {
            CharacterBehavior cb = new CharacterBehavior(data);
            towerBehavior = cb;

            tower.addComponent(cb);
        }

        tower.addComponent(new HitBoxComponent());

        Helper.setSpineActorScale(tower, data, scale / 100f);
        // The tower sits at (400,100) and the player at (400,228); the player is added after the
        // tower so it draws in front.
        tower.setPosition(400, 100);
        addActor(tower);

        addActor(player);
    }

    /**
     * The bomb effect is placed at bottom centre, and the enemy damage is deferred to its
     * animation hook, so enemies are hit partway through the effect rather than when the buff
     * message arrives.
     */
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor effect = EffectUtils.play(spineData, "animation");
        effect.setPosition(400, 0);
        addActor(effect);
        SkeletonComponent sc = (SkeletonComponent) effect.getComponent(Subsystem.RENDER);
        // apply the bomb when the animation reaches 0.5
        sc.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int type, Object userData) {
                on_buf_bomb();
                return true;
            }
        });
    }

    public void togglePaused() {
        paused = !paused;
    }

    public void updateEnemyNumber() {
        es.onEnemyOut(enemies.size);
    }

    /**
     * Spawns only while spawning is not halted, fewer than 20 enemies are present and the state is
     * Running; the emitter uses delta to decide when an enemy is due.
     */
    void updateAddEnemy(float delta) {
        if(!pauseAddE && enemies.size < 20) {
            if(state == State.Running) {
                ComponentActor enemy = enemy_emitter.tryAddEnemy(delta);
                if(enemy != null) {
                    addEnemy(enemy);
                    es.onAddEnemy(enemies.size);
                }
            }
        }
    }

    /**
     * index must be the enemy's position in enemies, because a kill removes it by index. A kill
     * adds to the combo only when a bullet caused it, restores time scale 1 in case the enemy was
     * frozen, and collects its coins. The coin animation starts at hit_height * scaleY above the
     * enemy, e.g. 80 * 0.5 = 40. A survivor plays its hit reaction and gets an hp bar; both play
     * the hit sound.
     */
    void on_enemy_hurt(EnemyBehavior enemyBehavior, final ComponentActor bullet, int index, int power) {
        final ComponentActor enemy = enemyBehavior.getActor();
        Health hpV2 = enemyBehavior.getHealth();
        boolean dead = hpV2.addHP(-power);
        if(dead) {
            if(bullet != null) {
                comboCounter.add(starEvaluateData);
            }
            enemy.setTimeScale(1);
            enemies.removeIndex(index);
            int value = enemyBehavior.coinValue();
            collector.collect(this, enemy);
            es.onKilledEnemy();
            es.onEnemyOut(enemies.size);
            final StickScreen s = StickScreen.tryGet();
            s.collect_coin_animation(enemy.getX(), enemy.getY() + enemyBehavior.getCharacterData().hit_height * enemy.getScaleY(), value);
            StickScreen.add_send_CoinUpdate(value);
        } else  {
            enemyBehavior.on_hit2(bullet);
            EnemyHp.tryAddHpBar(enemy, enemyBehavior.health, enemyBehavior.dataSource);
        }
        enemyBehavior.play_hit_sound();
    }

    /**
     * Ignored once the player is dead. A killing hit schedules the failure screen 0.5 s later.
     * Damage is recorded on a kill or when hp actually dropped, and any hit while alive flushes
     * the combo.
     */
    void on_player_hurt(int power) {
        Health hp = playerBehavior.health;
        if(hp.isAlive()) {
            int old = hp.getHp();
            boolean dead = hp.addHP(-power);
            if(dead) {
                onFailed(0.5f);
                S.play(9);
                starEvaluateData.updateValue(1, power);
            } else if(hp.getHp() < old) {
                starEvaluateData.updateValue(1, power);
            }
            comboCounter.flush(starEvaluateData);
        }
    }

    /**
     * Scratch rectangle reused for every box test in checkCollision, so a frame allocates no
     * rectangles.
     */
    final Rectangle rect1 = new Rectangle();
}
