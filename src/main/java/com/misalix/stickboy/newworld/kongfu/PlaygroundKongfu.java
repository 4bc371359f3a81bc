/*
 * Runs one side-view melee fight level as a scene2d Group in which the player stays at x 400 while
 * an EnemyEmitterK feeds enemies in from the sides. setup must run before the group first acts,
 * because act reads playerBehavior, enemy_emitter, es and comboCounter. The first act also runs
 * the action queued by init, which subscribes to the hub and sets paused, so play only starts once
 * channel 9 (or a type 1 revive) clears it. Each running frame spawns enemies, resolves thrown
 * weapons and hits, and checks for a win. Enemies, thrown weapons in both directions and dropped
 * weapons each live in their own Array, and box1/box2 are scratch rectangles shared by several
 * checks. Buffs, revive, pause and info requests arrive as hub messages.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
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
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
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

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlaygroundKongfu extends Group implements Hub.Listener<MessageChannels.Message> {

    /**
     * Skin names; randomSkin picks one of them uniformly.
     */
    static final String[] skins = { "bang", "fuzi", "guan", "kandao", "sdao" };
    /**
     * Index into colors, advanced each time checkWeaponHit finds an enemy weapon overlapping the
     * player body.
     */
    int color_i;
    /**
     * Only GAME_STATE_RUNNING lets act spawn enemies and run collision checks. checkSuccess sets
     * WIN, on_failed sets LOSE, and a type 1 revive sets RUNNING again.
     */
    static final int GAME_STATE_RUNNING = 1;
    static final int GAME_STATE_WIN = 2;
    static final int GAME_STATE_LOSE = 3;

    /**
     * Hurt kinds passed to on_enemy_hurt and on_player_hurt; they choose the hit reaction, the
     * effect and the offsets. E_HURT_J is used for floater slams and for the player's jump attack.
     */
    static final int E_HURT_LIGHT = 1;
    static final int E_HURT_HEAVY = 2;
    static final int E_HURT_WEAPON = 3;
    static final int E_HURT_THROW_WEAPON = 4;
    static final int E_HURT_J = 5;
    static final int E_HURT_RUSH = 6;

    public final static int       MAX_ENEMIES_ = 8;
    /**
     * All live enemies. Callers pass an index into this list to on_enemy_hurt, which removes the
     * entry when the enemy dies, so every loop over it runs from the end.
     */
    Array<EnemyBehavior>    enemies      = new Array<>();
    /**
     * Floaters only; each is also in enemies. Entries are dropped when their actor becomes null or
     * when a jump attack kills them.
     */
    Array<EnemyBehavior>    enemies_jjz  = new Array<>(2);
    /**
     * Weapons thrown by enemies that are still flying. check_throw_player_weapons moves them to
     * player_throw_weapons once they pass the player, and a weapon swing turns them into dropped
     * weapons.
     */
    Array<ComponentActor>   enemy_throw_weapons = new Array<>();
    PlayerBehavior    playerBehavior;

    // 杀死所有敌人就成功
    int state = GAME_STATE_RUNNING;

    /**
     * Scratch rectangles reused by several checks; a value stays valid only until the next check
     * writes into it. box2 is also the scratch box handed to is_hit_skeleton.
     */
    Rectangle    box1 = new Rectangle();
    Rectangle    box2 = new Rectangle();
    /**
     * Holds the player, the enemies and most hit effects, and is drawn with the polygon sprite
     * batch set in setup.
     */
    final PolyGroup polyGroup = new PolyGroup();
    /**
     * Receives the actor and behavior of each enemy killed in on_enemy_hurt.
     */
    Collector collector = new Collector();

    /**
     * Throttles the rusher, thrown-weapon and floater checks. cc++ > 2 is true only when cc was 3,
     * so the sequence 0,1,2,3 makes those checks run on every fourth running frame.
     */
    int cc;

    /**
     * Decremented in on_enemy_hurt when a rusher or a floater dies.
     */
    int     number_rusher = 0;
    int     number_jz = 0;
    /**
     * Kill and spawn statistics, created by initEnemy once the emitter knows the level's enemy
     * total.
     */
    EnemyStatistics es;
    CSV_center      csv;
    GlvObj          lvObj;
    /**
     * Rows loaded from the level's enemy order csv; initPlayer builds the player from the first
     * row.
     */
    List<EnemyOrderItem>        orderItems;
    EnemyEmitterK enemy_emitter;
    /**
     * Level id used for csv lookups, buff strengths and the result screens.
     */
    int             glv;

    /**
     * Receives scoring events through updateValue: key 1 with the power of each hit taken, 4 on a
     * win, 5 with the buff id, 6 on a revive. It also computes the stars.
     */
    StarEvaluateData starEvaluateData;

    /**
     * Created in setup with the level's comboT time; hits add to it and hits taken or a revive
     * flush it.
     */
    ComboCounter comboCounter;

    /**
     * Set by a type 0 revive message and cleared by type 1. While set, addEnemy spawns nothing.
     */
    boolean pauseAddEnemy = false;



    /**
     * init only queues on_enter for the first act, so the object is usable only after setup has
     * also run.
     */
    PlaygroundKongfu() {
        init();
    }


    /**
     * MathUtils.random(int, int) includes both ends, so indices 0 to 4 are possible.
     */
    static String randomSkin() {
        return skins[MathUtils.random(0, skins.length - 1)];
    }


    /**
     * Returns before super.act while paused, so queued actions such as the delayed win or lose
     * screens freeze as well. While running with a live player, the frame order is spawn, player
     * weapons against enemies, weapon overlap tint, throttled checks, win check, then combo
     * timing. Off-screen and landed weapons are cleared even after the player dies, as long as the
     * state is still RUNNING.
     */
    @Override
    public void act(float delta) {
        if (paused) return;

        super.act(delta);
        if (state == GAME_STATE_RUNNING) {
            if (playerBehavior.health.isAlive()) {
                addEnemy(delta);

                check_weapon_to_enemies();
                checkWeaponHit();

                // Runs the three heavier checks only on every fourth frame; see cc.
                if (cc++ > 2) {
                    cc = 0;

                    check_attack_rusher();
                    check_throw_player_weapons();
                    check_attack_jjz();
                }
                checkSuccess();

                comboCounter.update(delta, starEvaluateData);
            }
            clearOutWeapon();
            cleanDropWeapons();
        }
    }



    /**
     * The emitter decides when an enemy is due. Spawning stops while 16 or more enemies are live,
     * and es is told the new count after each add.
     */
    void addEnemy(float delta) {
        if (pauseAddEnemy) return;

        if (enemies.size < 16) {
            ComponentActor component = enemy_emitter.tryAddEnemy(delta);
            if (component != null) {
                addEnemy(component.getComponentByType(EnemyBehavior.class));
                es.onAddEnemy(getEnemies().size);
            }
        }
    }


    /**
     * Floaters go into enemies_jjz as well. The player actor is then moved to the front of its
     * parent so it draws over newly added enemies.
     */
    void addEnemy(EnemyBehavior eb) {
        enemies.add(eb);
        if (eb.isFloater()) {
            enemies_jjz.add(eb);
        }
        polyGroup.addActor(eb.getActor());

        ComponentActor pa;
        pa = playerBehavior.getActor();
        if (pa != null) pa.toFront();
    }


    /**
     * Adds the weapon to this group, not to polyGroup, so that checkWeaponHit and
     * check_throw_player_weapons can see it.
     */
    void addEnemyWeapon(ComponentActor cactor) {
        enemy_throw_weapons.add(cactor);
        addActor(cactor);
        ComponentActor pa;
        pa = playerBehavior.getActor();
        if (pa != null) pa.toFront();
    }

    /**
     * Loose weapons that the player may pick up in check_and_equip. cleanDropWeapons removes them
     * once they reach y 120 or lower.
     */
    Array<ComponentActor> dropped_weapons = new Array<>();

    /**
     * Weapons flying toward enemies, which check_weapon_to_enemies resolves each running frame.
     */
    void addPlayerWeapon(ComponentActor cactor) {
        player_throw_weapons.add(cactor);

        addActor(cactor);
        ComponentActor pa;
        pa = playerBehavior.getActor();
        if (pa != null) pa.toFront();
    }

    /**
     * Adds a weapon as a loose drop and attaches its actor to this group.
     */
    void addWeaponDropped(ComponentActor cactor) {
        dropped_weapons.add(cactor);

        addActor(cactor);
        ComponentActor pa;
        pa = playerBehavior.getActor();
        if (pa != null) pa.toFront();
    }


    /**
     * getStage is only available once the group sits on a stage, so the listener is installed from
     * an action that runs once on the first act (it returns true).
     */
    void add_debug_key() {
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                add_debug_key_();
                return true;
            }
        });
    }


    /**
     * The listener goes on the stage root, so it sees key events from the whole stage. Key
     * releases go to debug_key.
     */
    void add_debug_key_() {
        getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return super.keyDown(event, keycode);
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return debug_key(keycode);
            }
        });
    }


    /**
     * The mh argument is ignored; the stars come only from starEvaluateData.
     */
    int calculateStars(Health mh) {
        return starEvaluateData.calculateStars();
    }

    /**
     * A win needs both an empty emitter and no live enemies. It records key 4 and opens the win
     * screen after 0.8 s.
     */
    void checkSuccess() {
        if (state == GAME_STATE_RUNNING) {
            if (!enemy_emitter.hasEnemy()) {
                if (enemies.size <= 0) {
                    state = GAME_STATE_WIN;

                    starEvaluateData.updateValue(4, null);
                    show_win(0.8f);
                }
            }
        }
    }


    /**
     * Scratch rectangle for checkWeaponHit.
     */
    Rectangle          rectangle = new Rectangle();
    final Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.PINK, Color.DARK_GRAY};

    /**
     * Tests each enemy thrown weapon against the player's body shape and tints the player on
     * overlap. It deals no damage; damage is applied in check_throw_player_weapons.
     */
    void checkWeaponHit() {
        PlayerBody body = playerBehavior.body;
        body.prepareCheck();

        Array<ComponentActor> _enemy_throw_weapons = this.enemy_throw_weapons;
        ComponentActor pa = playerBehavior.getActor();

        for (int i = _enemy_throw_weapons.size - 1; i >= 0; i--) {
            ComponentActor tw = _enemy_throw_weapons.get(i);
            WeaponBehavior wb = tw.getComponentByType(WeaponBehavior.class);
            if (wb == null) {
                // Destroy if weapon behavior is not found
                tw.destroy();
                tw.remove();
                _enemy_throw_weapons.removeIndex(i);
                Objects.putCA(tw);
                continue;
            }
            // The weapon's hitbox supplies both the broad-phase size and the rectangle offsets.
            HitBoxComponent hit = (HitBoxComponent) tw.getComponent(Subsystem.HIT);
            float xoff = tw.getX() - pa.getX();
            float w1 = (hit.width + hit.height) / 2;
            float w2 = playerBehavior.getHitWidth();

            // Broad phase on x only. Example: a hitbox of 20 by 40 gives w1 = 30; with a player
            // hit width of 50, a weapon more than 80 px from the player is skipped.
            if (Math.abs(xoff) > w2 + w1) continue;

            // The rectangle is unrotated; its rotation is passed to body.check separately.
            rectangle.set(
                    tw.getX() + hit.offX,
                    tw.getY() + hit.offY,
                    hit.width, hit.height);

            if (body.check(rectangle, tw.getRotation()) != null) {
                // Steps through colors and wraps, so color_i 4 becomes 5, which resets to 0.
                if (++color_i >= colors.length) color_i = 0;
                pa.setColor(colors[color_i]);
            }
        }
    }


    /**
     * Picks up at most one dropped weapon and passes its name to action_take_weapon. It does
     * nothing if the weapon slot already has an attachment or if the skeleton wears a non-default
     * skin. A weapon qualifies only if it lies in front of the player within 70 px and between the
     * player's y and hit height plus 10.
     */
    void check_and_equip() {
        Array<ComponentActor> _dw = this.dropped_weapons;
        ComponentActor pa = playerBehavior.getActor();
        if (pa == null) return;

        SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(pa);
        Skeleton skeleton = pc.getSkeleton();
        Slot weapon_slot = playerBehavior.try_get_weapon_slot();

        if (weapon_slot != null && weapon_slot.getAttachment() != null) {
            return;
        }

        // A skin other than the default one counts as already holding a weapon.
        boolean hasCurrentWeapon =
                (skeleton.getSkin() != null && skeleton.getSkin() != skeleton.getData().getDefaultSkin());
        if (hasCurrentWeapon) return;

        boolean isFlip = skeleton.getFlipX();
        float px = pa.getX();
        float py = pa.getY();
        float h = playerBehavior.getHitHeight() + py + 10;
        float dx, dy;

        for (int i = _dw.size - 1; i >= 0; --i) {
            ComponentActor da = _dw.get(i);
            dx = da.getX() - px;
            dy = da.getY();
            // Vertical band: from the player's y up to hit height + 10 above it. With py 120 and
            // hit height 100, dy must lie in 120..230.
            if (dy < py) continue;
            if (dy > h) continue;
            // flipX means the player faces left. Example: at px 400 facing right, a weapon
            // qualifies only with x in (400, 470].
            if (isFlip) {
                if (dx >= 0) continue;
                if (dx < -70) continue;
            } else {
                if (dx <= 0) continue;
                if (dx > 70) continue;
            }
            WeaponBehavior wb = da.getComponentByType(WeaponBehavior.class);
            playerBehavior.action_take_weapon(skeleton, wb.getName());
            _dw.removeIndex(i);
            da.destroy();
            da.remove();
            Objects.putCA(da);
            // Stops after one pickup; the index was removed before the actor was pooled.
            break;
        }
    }


    /**
     * Checks only floaters that are on screen (x from 240 to 560) and below y 400. It drops
     * entries whose actor is null and stops at the first floater whose slam kills the player.
     */
    void check_attack_jjz() {
        Array<EnemyBehavior> _ejjz = this.enemies_jjz;

        for (int i = _ejjz.size - 1; i >= 0; --i) {
            EnemyBehavior eb = _ejjz.get(i);
            ComponentActor pa = eb.getActor();
            if (pa == null) {
                _ejjz.removeIndex(i);
                continue;
            }
            float px = pa.getX();
            if (pa.getY() < 400) {
                if (px >= 240) { // in screen
                    if (px <= 560) {
                        if (check_attack_jjz_(eb, pa))
                            break;
                    }
                }
            }
        }
    }


    /**
     * Uses the floater's "Jou" part box. If it reaches the player, try_attack(2_000L) gates the
     * hit, and the method returns true only when on_player_hurt reports the player dead. Otherwise
     * the same part also shakes ground enemies below it.
     */
    boolean check_attack_jjz_(EnemyBehavior eb, ComponentActor ea) {
        EnemyBehavior.PartJ j1 = (EnemyBehavior.PartJ) ea.getPartComponentByTag("Jou");
        if (j1 != null) {
            Rectangle box = j1.getBox(ea);
            float _f1 = 0.5f, _f2 = 0.5f;
            float rotation = ea.getRotation();
            ComponentActor pa = playerBehavior.getActor();

            SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(pa);
            if (is_hit_player(box, _f1, _f2, rotation, pc)) {
                // The floater's attack goes through only when try_attack allows it with 2000 ms.
                if (eb.try_attack(2_000L)) {
                    int power = eb.getNormalPower();
                    if (on_player_hurt(pc, ea.getX(), power, E_HURT_J)) {
                        return true;
                    }
                }
            }
            // 甲戌震不死同伴，不会有音效
            for (int i = this.enemies.size - 1; i >= 0; --i) {
                // Power 0 plays the hurt effect and reaction without reducing HP. on_enemy_hurt
                // may remove index i, which is safe because the loop runs backwards.
                EnemyBehavior eb1 = enemies.get(i);
                if (eb1.isFloater() || eb1.isRusher()) {
                    continue;
                }
                ComponentActor ea1 = eb1.getActor();
                if (is_J_hit_enemy(j1, eb1, ea1)) {
                    on_enemy_hurt(i, 0, E_HURT_J);
                }
            }
        }
        return false;
    }


    /**
     * With a Shield buff, replaces the body test with a circle test. The circle's radius is the
     * effect's width times scaleX over 2, centred 50 px above the player's origin. The tested
     * point sits in the rectangle at fractions factorH and factorV. Example: x 380, width 40,
     * factorH 0.5 gives cx 400, which is inside any circle whose radius is at least |dy|.
     */
    boolean is_hit_player(Rectangle eRect, float factorH, float factorV, float rotation, SkeletonComponent pc) {
        ComponentActor ca = playerBehavior.getActor();
        BufList bufList = ca.getComponentByType(BufList.class);
        if (bufList == null) {
            return is_hit_player0(eRect, factorH, factorV, rotation, pc);
        }
        Buf.Shield shield = bufList.getBufByType(Buf.Shield.class);
        if (shield == null) {
            return is_hit_player0(eRect, factorH, factorV, rotation, pc);
        } else {
            ScalableAnchorActor shieldEffect = shield.getEffect();
            float radius = shieldEffect.getWidth() * shieldEffect.getScaleX() / 2;

            float cx = eRect.x + eRect.width * factorH;
            float cy = eRect.y + eRect.height * factorV;
            float dx = cx - ca.getX();
            float dy = cy - (ca.getY() + 50);
            return dx * dx + dy * dy <= radius * radius;
        }
    }


    /**
     * Zero factors and zero rotation, so a shield test uses the rectangle's bottom-left corner.
     */
    boolean is_hit_player(Rectangle eRect, SkeletonComponent pc) {
        return is_hit_player(eRect, 0f, 0f, 0f, pc);
    }


    /**
     * Cheap horizontal overlap against the player hitbox placed at the fixed x 400, then an exact
     * skeleton test. Example: offX -25 and width 50 span 375..425; a rectangle at x 420 with width
     * 30 overlaps, so the skeleton test runs.
     */
    boolean is_hit_player0(Rectangle eRect, float factorH, float factorV, float rotation, SkeletonComponent pc) {
        ComponentActor pa = playerBehavior.getActor();
        if (pa == null) {
            return false;
        }

        HitBoxComponent bodyHit = (HitBoxComponent) pa.getComponent(Subsystem.HIT);
        PlayerBehavior pb = playerBehavior;
        float minX = 400 + bodyHit.offX;
        float maxX = minX + bodyHit.width;

        float x = eRect.x;
        float maxX1 = x + eRect.width;
        boolean hor = x < maxX && minX < maxX1;
        if (!hor) {
            return false;
        }
        return pb.is_hit_skeleton(eRect, factorH, factorV, rotation, box2, pc);
    }


    /**
     * Hits when the centres are closer than half the enemy's hit width, for example within 30 px
     * for a width of 60. y is not checked.
     */
    boolean is_weapon_hit_enemy(EnemyBehavior eb, ComponentActor wa) {
        ComponentActor ea = eb.getActor();
        float express = Math.abs(ea.getX() - wa.getX());
        return express < eb.getHitWidth() / 2;
    }


    /**
     * Range check, then a 60 px tall box of length radius starting at the enemy and reaching in
     * the direction it faces. Example: ex 450, radius 80, facing left gives a box over x 370..450.
     */
    void check_attack_player(EnemyBehavior eb, int power, int type) {
        ComponentActor ea = eb.getActor();
        if (ea == null) return;

        float ex = ea.getX();
        if (Math.abs(ex - 400) > eb.data.radius) {
            return;
        }
        eb.getCharacterData();
        PlayerBehavior pb = playerBehavior;
        if (pb == null || !pb.health.isAlive()) {
            return;
        }
        SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(pb.getActor());
        SkeletonComponent ec = CharacterBehavior.getSkeletonComponent(ea);
        Skeleton skeleton = ec.getSkeleton();
        boolean isRight = !skeleton.getFlipX();

        Rectangle box1 = this.box1;
        box1.y = ea.getY();
        box1.height = 60;
        box1.x = ex;
        box1.width = eb.data.radius;
        if (!isRight) {
            box1.x -= box1.width;
        }

        if (is_hit_player(box1, pc)) {
            on_player_hurt(pc, ex, power, type);
        }
    }


    /**
     * Checks every rusher against the player on throttled frames.
     */
    void check_attack_rusher()  {
        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size - 1; i >= 0; i--) {
            EnemyBehavior eb = enemies.get(i);
            if (eb.isRusher()) {
                check_attack_rusher_(i);
            }
        }
    }


    /**
     * Uses the rusher's own hitbox rectangle. try_attack(1500L) gates the hit, which counts as
     * E_HURT_LIGHT. on_player_hurt never changes enemies, so the index stays valid.
     */
    void check_attack_rusher_(int index) {
        EnemyBehavior eb = enemies.get(index);
        ComponentActor ga = eb.getActor();
        HitBoxComponent hit = (HitBoxComponent) ga.getComponent(Subsystem.HIT);
        SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());
        Rectangle box = this.box1;
        box.x = ga.getX() + hit.offX;
        box.y = ga.getY() + hit.offY;
        box.width = hit.width;
        box.height = hit.height;

        float ex = ga.getX();
        boolean boolean1 = is_hit_player(box, pc);

        boolean is_attack = boolean1;

        if (!is_attack) return;

        if (eb.try_attack(1500L)) {
            on_player_hurt(pc, ex, eb.getNormalPower(), E_HURT_LIGHT);
        }
    }


    /**
     * Type 0 only stops spawning. Type 1 restores health, adds a shield, resets the skeleton,
     * resumes play and spawning, plays sound 32, records key 6 and flushes the combo. Other values
     * do nothing.
     */
    void onRevive(int reviveType) {
        switch (reviveType) {
            case 0:
                pauseAddEnemy = true;
                break;
            case 1:
                ComponentActor pa = getPlayerBehavior().getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(pa);
                Revive.resetSkeleton(pa);
                state = GAME_STATE_RUNNING;
                paused = false;
                pauseAddEnemy = false;
                S.play(32);

                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);
                break;
        }
    }


    /**
     * A and D set facing; H and W play hit or jump and then queue idle looping; S plays down with
     * no follow-up. Every key returns true, so each key release counts as handled.
     */
    boolean debug_key(int keycode) {
        SkeletonComponent pc;
        pc = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());
        Skeleton skeleton = pc.getSkeleton();
        AnimationState animationState = pc.getAnimationState();
        SpineData spineData = playerBehavior.getSpineData();
        switch (keycode) {
            case Input.Keys.A:
            case Input.Keys.D:
                boolean toRight = keycode == Input.Keys.D;
                skeleton.setFlipX(!toRight);
                break;
            case Input.Keys.H:
                animationState.setAnimation(0, spineData.s("hit"), false);
                animationState.addAnimation(0, spineData.s("idle"), true, 0);
                break;
            case Input.Keys.W:
                animationState.setAnimation(0, spineData.s("jump"), false);
                animationState.addAnimation(0, spineData.s("idle"), true, 0);
                break;
            case Input.Keys.S:
                animationState.setAnimation(0, spineData.s("down"), false);
                break;
            default:
                return true;
        }

        return true;
    }


    /**
     * Math.random is below 1, so the index always falls within the string.
     */
    char generateEndlessEnemy() {
        char aB = "aABrjsSTgG".charAt((int) (Math.random() * "aABrjsSTgG".length()));
        return aB;
    }

    Array<EnemyBehavior> getEnemies() {
        return enemies;
    }


    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }



    /**
     * Endless levels report only the killed count, as a string under eScore. Other levels report
     * HP clamped at 0, the maximum and an icon key. When no bundle is given, one is taken from
     * PlatformDC.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null)
            bundle = PlatformDC.get().getBundle();
        if (Levels.isEndlessLv(this.glv)) {
            bundle.put("eScore", "" + (es.getKilled()));
        } else {
            Health health = playerBehavior.health;
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iHP");
        }
        return bundle;
    }


    /**
     * Filled by addPlayerWeapon and by enemy weapons that fly past the player.
     */
    Array<ComponentActor> player_throw_weapons = new Array<>(2);

    /**
     * Defers on_enter to the first act.
     */
    void init() {
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }


    /**
     * Non-endless stats need the emitter's total, so this must run after the emitter is set up, as
     * setup does.
     */
    void initEnemy() {
        if (Levels.isEndlessLv(this.glv)) {
            es = new EnemyStatistics(); //Endless Enemy Stats
        } else {
            es = new EnemyStatistics(this.enemy_emitter.getTotalEnemyNumber());
        }
    }


    /**
     * The first order row describes the player. Position x 400 is the fixed player x that the
     * range checks assume.
     */
    void initPlayer() {
        EnemyOrderItem orderItem = orderItems.get(0);
        DataSource dataSource = orderItem.toDataSource();
        PlayerBehavior pb = new PlayerBehavior(dataSource);
        pb.setup(glv);

        ComponentActor pa = pb.getActor();
        pa.setPosition(400, 120);
        this.playerBehavior = pb;
        polyGroup.addActor(pa);
    }


    /**
     * Creates the BufList the first time it is needed. message.i 0..4 selects bomb, ice, hp,
     * shield or stimulant. Any other id returns before the buff is recorded in starEvaluateData.
     */
    void invoke_buf(MessageChannels.Message message) {
        ComponentActor ga = this.playerBehavior.getActor();
        BufList bufList = ga.getComponentByType(BufList.class);
        if (bufList == null) {
            bufList = new BufList();
            ga.addComponent(bufList);
        }

        switch (message.i) {
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bufList);
                break;
            case 2:
                on_buf_hp(bufList, message);
                break;
            case 3:
                on_buf_shield(bufList, message);
                break;
            case 4:
                on_buf_stimulant(bufList);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }


    /**
     * The Jou's flipX picks a band: enemies with x in [200, 400) when set, and in (400, 600]
     * otherwise. Enemies in the band are tested unrotated, their hitbox (written into box1)
     * against the Jou box.
     */
    boolean is_J_hit_enemy(EnemyBehavior.PartJ jj, EnemyBehavior eb, ComponentActor ea) {
        float ex = ea.getX();
        boolean jIsRight = jj.getJz().flipX;
        if (jIsRight) {
            if (ex < 200) return false;
            if (ex >= 400) return false;
        } else {
            if (ex <= 400) return false;
            if (ex > 600) return false;
        }

        Rectangle box = this.box1.setSize(eb.getHitWidth(), eb.getHitHeight());
        box.setPosition(ea.getX() + eb.getHitX(), ea.getY() + eb.getHitY());
        ComponentActor ga = jj.getActor();
        Rectangle hitBox = jj.getBox(ga);
        return com.misalix.common.Utils.isIntersect(box, 0, 0, 0, hitBox);
    }


    /**
     * The player is assumed at x 400. right true accepts enemies to the left of 400. Example:
     * widths 50 and 60 give a reach of 55 + 65 = 120; an enemy at 300 (diff 100) is hit when right
     * is true.
     */
    boolean is_hit_enemy(EnemyBehavior eb, boolean right) {
        float pa_x = eb.getActor().getX();
        float playerX = 400;
        float w1 = playerBehavior.getHitWidth();
        float w2 = eb.getHitWidth();
        // player's range, and attack range, maybe include weapon. 
        float deltaX = 65;
        float express = (w1 + w2) / 2 + deltaX;

        float diff = playerX - pa_x;
        if (right) {
            return diff > 0 && diff < express;
        } else {
            return diff < 0 && diff > -express;
        }
    }


    /**
     * Same reach rule as is_hit_enemy, using a fixed 60 for the weapon width.
     */
    boolean is_hit_throw_weapons(ComponentActor t1, boolean right) {
        float pa_x = t1.getX();
        float playerX = 400;
        float w1 = 60; // 飞刀的宽度
        float w2 = playerBehavior.getHitWidth();
        // player's range, and attack range, maybe include weapon.
        float deltaX = 65;
        float express = (w2 + w1) / 2 + deltaX;

        float diff = playerX - pa_x;
        if (right) {
            return diff > 0 && diff < express;
        } else {
            return diff < 0 && diff > -express;
        }
    }


    /**
     * Every enemy thrown weapon gets a bomb effect, fades over 0.15 s and is pooled. The list is
     * cleared at once so no later check sees them. Enemies with x in [0, 800] take the bomb power:
     * floaters as E_HURT_J, all others as E_HURT_LIGHT. Entries with a null actor are pruned.
     */
    void on_buf_bomb() {
        int power = Const.getBombPower(this.glv);
        Array<ComponentActor> enemy_throw_weapons;

        enemy_throw_weapons = this.enemy_throw_weapons;
        for (int i = enemy_throw_weapons.size - 1; i >= 0; i--) {
            ComponentActor actor = enemy_throw_weapons.get(i);
            // Effect
            playBomb(actor.getX(), actor.getY());
            actor.addAction(Actions.sequence(
                    Actions.alpha(0, 0.15f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            actor.destroy();
                            actor.remove();
                            Objects.putCA(actor);
                        }
                    })
            ));
        }
        enemy_throw_weapons.clear();

        Actor actor;
        EnemyBehavior eb;
        Array<EnemyBehavior> enemies;
        enemies = this.enemies;

        for (int i = enemies.size - 1; i >= 0; --i) {
            eb = enemies.get(i);
            actor = eb.getActor();
            if (actor == null) {
                enemies.removeIndex(i);
                continue;
            }

            // Effect:
            float x = actor.getX();
            if (x < 0 || x > 800) continue;

            playBomb(x, actor.getY());
            if (eb.isFloater()) {
                on_enemy_hurt(i, power, E_HURT_J);
            } else {
                on_enemy_hurt(i, power, E_HURT_LIGHT);
            }
        }
    }


    /**
     * Ignores the message.
     */
    void on_buf_bomb(MessageChannels.Message message) {
        on_buf_bomb();
    }


    /**
     * Adds the heal buff first, so the HP update sent afterwards carries the healed value.
     */
    void on_buf_hp(BufList bufList, MessageChannels.Message message) {
        bufList.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(playerBehavior.health);
    }


    /**
     * Pools enemy weapons more than 480 px from x 400, that is, outside -80..880.
     */
    void clearOutWeapon() {
        int max_distance = 480;
        for (int i = enemy_throw_weapons.size - 1; i >= 0; --i) {
            ComponentActor weaponActor = enemy_throw_weapons.get(i);
            if (Math.abs(weaponActor.getX() - 400) > max_distance) {
                enemy_throw_weapons.removeIndex(i);
                weaponActor.destroy();
                weaponActor.remove();
                Objects.putCA(weaponActor);
            }
        }
    }


    /**
     * Each enemy weapon that hits the player deals its power and is pooled. One that has passed
     * the player changes to type 1 and moves to player_throw_weapons. It stays a child of this
     * group, so addPlayerWeapon is not needed.
     */
    void check_throw_player_weapons() {
        PlayerBehavior pb = this.playerBehavior;
        if (pb == null || !pb.health.isAlive()) {
            return;
        }

        ComponentActor pa = pb.getActor();
        SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(pa);

        Array<ComponentActor> _etw = this.enemy_throw_weapons;

        float px = pa.getX();
        for (int i = _etw.size - 1; i >= 0; --i) {
            ComponentActor na = _etw.get(i);
            WeaponBehavior wb = na.getComponentByType(WeaponBehavior.class);
            Rectangle box = wb.toRectangle(box1);
            if (is_hit_player(box, 0.5f, 0.5f, na.getRotation(), pc)) {
                on_player_hurt(pc, na.getX(), wb.power, E_HURT_THROW_WEAPON);
                _etw.removeIndex(i);
                na.destroy();
                na.remove();
                Objects.putCA(na);
                continue;
            } else if (is_weapon_over_player(wb, box, px)) {
                _etw.removeIndex(i);
                wb.setType(1);
                player_throw_weapons.add(na);
                continue;
            }
        }
    }


    /**
     * Decides by horizontal speed. A weapon moving left has passed once its right edge is left of
     * px; otherwise once its left edge is right of px. Example: speed -5, x 340, width 40 gives
     * 380 < 400, so it has passed.
     */
    boolean is_weapon_over_player(WeaponBehavior wb, Rectangle nightmare_weapon, float px) {
        float night;
        float wSpeedX = wb.getSpeedX();
        if (wSpeedX < 0) {
            night = nightmare_weapon.x + nightmare_weapon.width;
            if (night < px) return true;
        } else {
            night = nightmare_weapon.x;
            if (night > px) return true;
        }
        return false;
    }


    /**
     * For each player weapon, first looks for an enemy weapon, then for the first ground enemy it
     * hits. On a hit, the weapon leaves the list, an effect plays at nx (flipped when left of
     * 400), and the weapon fades and loses its WeaponBehavior.
     */
    void check_weapon_to_enemies() {
        Array<ComponentActor> player_throw_weapons = this.player_throw_weapons;
        if (player_throw_weapons.size == 0) return;

        Array<ComponentActor> _ete = this.enemy_throw_weapons;
        Array<EnemyBehavior> _eb = this.enemies;
        // Weapon power is read once per call.
        final int _playerWeaponP = playerBehavior.getWeaponPower();


        for (int i = player_throw_weapons.size - 1; i >= 0; -- i) {
            ComponentActor wa = player_throw_weapons.get(i);
            float wx = wa.getX(), nx = wx;
            float wy = wa.getY();

            boolean hit = false;
            String efx = null;

            // 与敌人武器相撞
            for (int j = _ete.size - 1; j >= 0; -- j) {
                ComponentActor en = _ete.get(j); // enemy weapon
                // Collides on x alone within 8 px; y is not compared. Only the first enemy weapon
                // found is consumed.
                if (Math.abs(en.getX() - wx) < 8) {
                    hit = true;
                    // play hit effects
                    efx = "Ebeiji2";
                    _ete.removeIndex(j);
                    WeaponBehavior wb = en.getComponentByType(WeaponBehavior.class);
                    wb.fade();
                    en.removeComponent(wb);

                    S.play(26);
                    break;
                }
            }

            if (!hit) {
                eb: for (int j=_eb.size-1; j >= 0; --j) {
                    EnemyBehavior eb = _eb.get(j);
                    if (eb.isFloater()) continue;
                    ComponentActor ga = eb.getActor();

                    // Rush rushers get the Ebeiji2 effect and sound 26. Others get Ebeiji3, offset
                    // 35 px away from centre. Example: wx 300 and ex 290 give nx 265.
                    boolean isRush = eb.isRushRusher();
                    if (is_weapon_hit_enemy(eb, wa)) {
                        hit = true;
                        comboCounter.add(starEvaluateData);
                        if (isRush) {
                            efx = "Ebeiji2";
                            S.play(26);
                        } else {
                            efx = "Ebeiji3";
                            float ex = ga.getX();
                            nx = wx + (ex < 400 ? -35: 35);
                        }
                        // on_enemy_hurt may remove index j; the break right after keeps that safe.
                        on_enemy_hurt(j, _playerWeaponP, eb.isRusher()? E_HURT_RUSH: E_HURT_THROW_WEAPON);
                        break eb;
                    }
                }
            }

            if (!hit) {
                continue;
            }

            player_throw_weapons.removeIndex(i);

            boolean isLeft = nx < 400;

            ComponentActor actor = EffectUtils.play(efx, "animation");
            actor.setPosition(nx, wy);
            SkeletonComponent pc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            Skeleton skeleton = pc.getSkeleton();
            skeleton.setFlipX(isLeft);
            this.polyGroup.addActor(actor);

            WeaponBehavior wb = wa.getComponentByType(WeaponBehavior.class);
            wb.fade();
            wa.removeComponent(wb);
        }
    }


    /**
     * Freezes enemies by setting their time scale to 0, including a floater's helper actors.
     * Enemies that are not alive are skipped. The global ice start runs next, and the per-enemy
     * ice visuals follow 0.1 s later.
     */
    void on_buf_ice(BufList bufList) {
        bufList.addBuf(new Buf.Ice(Const.getPersistentTime(1, glv)));

        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size - 1; i >= 0; --i) {
            EnemyBehavior ec = enemies.get(i);
            if (!ec.health.isAlive()) {
                continue;
            }
            ComponentActor ea = ec.getActor();
            if (ea == null) {
                enemies.removeIndex(i);
                continue;
            }
            if (ec.isFloater()) {
                Array<ComponentActor> actors = ec.help_actors;
                if (actors != null) {
                    for (ComponentActor a1: actors) {
                        a1.setTimeScale(0);
                    }
                }
            }
            ea.setTimeScale(0);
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
     * Adds an ice visual to every enemy in the list, pruning null actors. Without a StickScreen it
     * does nothing.
     */
    void show_buf_ice_() {
        Array<EnemyBehavior> enemies = this.enemies;

        StickScreen stickScreen = StickScreen.tryGet();
        if (stickScreen == null) {
            return;
        }

        for (int i = enemies.size - 1; i >= 0; --i) {
            EnemyBehavior ec = enemies.get(i);
            ComponentActor ea = ec.getActor();
            if (ea == null) {
                enemies.removeIndex(i);
                continue;
            }
            Actor actor = BufList.start_buf_ice(ea);
            stickScreen.addIceEffect(actor);
        }
    }


    /**
     * Runs on channel 132. It restores floater helpers to time scale 1, ends ice on each enemy and
     * globally, and clears the screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size - 1; i >=0; --i) {
            EnemyBehavior ec = enemies.get(i);
            ComponentActor ea = ec.getActor();
            if (ea == null) {
                enemies.removeIndex(i);
                continue;
            }

            if (ec.isFloater()) {
                Array<ComponentActor> actors = ec.help_actors;
                if (actors != null) {
                    for (ComponentActor a1: actors) {
                        a1.setTimeScale(1);
                    }
                }
            }
            BufList.end_buf_ice(ea);
        }
        BufList.end_buf_ice();

        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.clearIceEffect();
        }
    }


    /**
     * The position provider follows the player's body bone: the bone origin in world space plus
     * the actor position, 60 px lower. bone, vector and actor are captured once, when the buff is
     * created.
     */
    void on_buf_shield(BufList bufList, MessageChannels.Message message) {
        Buf.ShieldOld shieldOld = new Buf.ShieldOld();
        shieldOld.setPos(new Buf.PosIntf() {
            Bone bone = playerBehavior.bone_body;
            Vector2 localVector = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            float x, y;
            @Override
            public void beginGetPos() {
                Vector2 point = bone.localToWorld(localVector.set(0, 0));
                point.add(actor.getX(), actor.getY());
                x = point.x;
                y = point.y - 60;
            }

            @Override
            public void endGetPos() {
            }

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }
        });
        // Duration comes from Const.getPersistentTime with buff key 3 and the level.
        bufList.addBuf(new Buf.Shield(Const.getPersistentTime(3, glv), shieldOld));
    }


    /**
     * Same bone-following provider as the shield. The player's time scale and powers are raised;
     * channel 133 undoes both in on_buf_stimulant_end.
     */
    void on_buf_stimulant(BufList bufList) {
        Buf.StimulantOld oldEffect =  new Buf.StimulantOld();
        oldEffect.setPos(new Buf.PosIntf() {
            Bone bone = playerBehavior.bone_body;
            Vector2 localVector = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            float x, y;
            @Override
            public void beginGetPos() {
                Vector2 point = bone.localToWorld(localVector.set(0, 0));
                point.add(actor.getX(), actor.getY());
                x = point.x;
                y = point.y - 60;
            }

            @Override
            public void endGetPos() {
            }

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }
        });

        bufList.addBuf(new Buf.Stimulant(
                Const.getPersistentTime(4, glv), oldEffect));

        playerBehavior.getActor().setTimeScale(Const.getStimulantSpeed(glv));
        playerBehavior.addPowerByStimulant();
    }


    /**
     * Restores normal speed and recomputes powers from the character data.
     */
    void on_buf_stimulant_end() {
        playerBehavior.getActor().setTimeScale(1);
        playerBehavior.resetPowers(playerBehavior.getCharacterData());
    }


    /**
     * Plays Ekongfu 70 px above the enemy, shifted 15 px toward centre (x 300 gives 315), on the
     * stage itself. addHP's result is treated as death. A kill unfreezes the enemy, hands it to
     * collector, removes the index, drops its weapon, updates stats and counters, and unfreezes
     * floater helpers. A surviving E_HURT_J pushes a drawback even while iced. Returns whether the
     * hit killed.
     */
    boolean on_enemy_hurt(int index, int power, int type) {
        EnemyBehavior eb = enemies.get(index);
        ComponentActor ga = eb.getActor();
        float x = ga.getX();

        float hy = ga.getY() + 70;
        float hx = 15;
        hx = x + (x < 400 ? hx : -hx);

        Actor actor = EffectUtils.play("Ekongfu", "animation");
        actor.setPosition(hx, hy);
        this.getStage().addActor(actor);

        SkeletonComponent ec =
                CharacterBehavior.getSkeletonComponent(ga);

        boolean kill = false;
        if (eb.health.addHP(-power)) {
            // die
            kill = true;
            ga.setTimeScale(1);
            collector.collect(ga, eb);
            enemies.removeIndex(index);
            // Runs after removeIndex; it uses only eb's actor and skeleton.
            try_throw_weapon(eb);
            es.onKilledEnemy();
            es.onEnemyOut(enemies.size);
            // on_die receives true only for light hits.
            eb.on_die(type==E_HURT_LIGHT);
            if (!eb.isFloater()) {
                if (eb.isRusher()) {
                    number_rusher -= 1;

                }
            } else {
                number_jz -= 1;

                Array<ComponentActor> help_actors = eb.help_actors;
                if (help_actors != null) {
                    for (ComponentActor a1 : help_actors) {
                        a1.setTimeScale(1);
                    }
                }
            }

            Skeleton eskeleton = ec.getSkeleton();
            // Slots return to setup pose in both branches.
            eskeleton.setSlotsToSetupPose();
        } else {
            if (type == E_HURT_J) {
                BehaviorComponent drawback = eb.make_drawback();
                eb.pushBC(drawback);
            }
            on_enemy_hurt_effect(eb, type);
            Skeleton eskeleton = ec.getSkeleton();
            eskeleton.setSlotsToSetupPose();
        }
        return kill;
    }


    /**
     * Light and rush hits call hitLight. Heavy, weapon and thrown-weapon hits build a drawback,
     * which is pushed only if the enemy has no IcePart, so frozen enemies are not knocked back.
     * E_HURT_J does nothing here.
     */
    void on_enemy_hurt_effect(EnemyBehavior eb, int type) {
        ComponentActor ga = eb.getActor();
        BehaviorComponent drawback = null;
        switch (type) {
            case E_HURT_LIGHT:
                eb.hitLight();
                break;
            case E_HURT_HEAVY:
                drawback = eb.make_drawback();
                break;
            case E_HURT_WEAPON:
            case E_HURT_THROW_WEAPON:
                drawback = eb.make_drawback_weapon();
                break;
            case E_HURT_RUSH:
                eb.hitLight();
                break;
            default:
                break;
        }

        if (drawback == null) return;

        BufList.IcePart icePart = ga.getComponentByType(BufList.IcePart.class);
        if (icePart == null) {
            eb.pushBC(drawback);
        }
    }


    /**
     * Subscribes to channels 150, 51, 5, 132, 133, 8 and 9, then pauses. Without a screen no
     * subscription happens, and the group stays paused.
     */
    void on_enter() {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.getHub().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        paused = true;
    }


    /**
     * Fills level info into a Bundle, or into a fresh one when the object is null, and returns it
     * through message.object. Other object types are left untouched.
     */
    void pause_message(MessageChannels.Message message) {
        Object object = message.object;
        if (object == null || object instanceof Bundle) {
            message.object = info((Bundle) object);
        }
    }


    /**
     * Bomb effects go into this group.
     */
    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("BufBomb", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }


    /**
     * Set by on_enter and channel 8; cleared by channel 9 and a type 1 revive. While set, act does
     * nothing at all.
     */
    boolean paused;

    /**
     * Returns false for channels it does not handle.
     */
    @Override
    public boolean receiveMessage(int message, MessageChannels.Message data) {
        switch (message) {
            case 5:
                invoke_buf(data);
                return true;
            case 51:
                onRevive(data.i);
                return true;
            case 132:
                on_buf_ice_end();
                return true;
            case 133:
                on_buf_stimulant_end();
                return true;
            case 8:
                paused = true;
                return true;
            case 9:
                paused = false;
                return true;
            case 150:
                pause_message(data);
                return true;
        }
        return false;
    }


    /**
     * Order matters: the level object gives the csv name, the emitter needs the order rows,
     * polyGroup must be attached before the player is added, and initEnemy needs the emitter.
     * Example: getLlv 3 loads "cs/lvK3.csv". comboT defaults to 5. Returns this for chaining.
     */
    PlaygroundKongfu setup(int level) {
        this.glv = level;

        csv = PlatformDC.get().csv();
        this.lvObj = csv.getGlvObj(this.glv);
        orderItems = Helper.loadCSV(
                EnemyOrderItem.class, "cs/lvK" + lvObj.getLlv() + ".csv");

        enemy_emitter = new EnemyEmitterK();
        enemy_emitter.setup(level, orderItems);

        int comboAfterTime = lvObj.getInt("comboT", 5);

        this.comboCounter = new ComboCounter(comboAfterTime);
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(polyGroup);

        initPlayer();
        initEnemy();
        return this;
    }


    /**
     * The delay runs inside super.act, so pausing also holds it back.
     */
    void show_lose(float time) {
        addAction(Actions.delay(time, new Action() {
            @Override
            public boolean act(float delta) {
                show_lose_();
                return true;
            }
        }));
    }


    void show_lose_() {
        // Passes the level and the kill count to the fail screen.
        CommonScreen.showFailed(glv, es.getKilled());
    }


    /**
     * Stars, the evaluator and info are captured at the moment of winning; the screen appears
     * after the delay.
     */
    void show_win(float time) {
        final Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", calculateStars(playerBehavior.health));
        bundle.putObject("starEvaluator", starEvaluateData);

        info(bundle);
        addAction(Actions.delay(time, new Action() {
            @Override
            public boolean act(float delta) {
                show_win_(bundle);
                return true;
            }
        }));
    }


    /**
     * Adds the game-over UI in its win form (true) to the screen's UI stage.
     */
    void show_win_(Bundle bundle) {
        StickScreen screen = StickScreen.tryGet();
        GameOverUI gameOverUI = new GameOverUI(this.glv);
        screen.getUi_stage().addActor(gameOverUI.setup(bundle, true));
    }


    /**
     * The bomb animation plays at x 400, y 0. The damage in on_buf_bomb runs from the MyUevent
     * registered at 0.5f on that animation, not at once.
     */
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor actor = EffectUtils.play(spineData, "animation");
        actor.setPosition(400, 0);
        addActor(actor);
        SkeletonComponent pc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        pc.getAnimationState().getHook().register(
                new MyUevent(spineData.s("animation"), 0.5f, null) {
                    @Override
                    public boolean invoke(int trackindex, Object data) {
                        on_buf_bomb();
                        return true;
                    }
                });
    }


    /**
     * Type 3 with make_drop2 turns a flying weapon into a dropped one. Its actor is already a
     * child of this group.
     */
    void throw_weapon_to_drop__internal(ComponentActor wa) {
        WeaponBehavior wb = wa.getComponentByType(WeaponBehavior.class);
        wb.setType(3);
        wb.make_drop2();

        this.dropped_weapons.add(wa);
    }


    /**
     * The skeleton is moved to the actor's position so that the weapon is created at the slot's
     * world position, scaled like the enemy. If a weapon results, it is dropped and the enemy
     * reverts to the default skin.
     */
    void try_throw_weapon(EnemyBehavior eb) {
        ComponentActor ea = eb.getActor();
        SkeletonComponent pc = CharacterBehavior.getSkeletonComponent(ea);
        Skeleton skeleton = pc.getSkeleton();
        skeleton.setPosition(ea.getX(), ea.getY());

        Slot weapon_slot = eb.try_get_weapon_slot(skeleton);
        WeaponBehavior wb = Utils.createWeapon(weapon_slot, ea.getScaleX());
        if (wb != null) {
            wb.setType(3);
            wb.make_drop2();

            addWeaponDropped(wb.getActor());

            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();
        }
    }


    /**
     * Hits ground enemies other than rush rushers that lie within half the summed hit widths plus
     * 70 px on the facing side. Example: widths 50 and 60 give dx 125; facing left at 400, an
     * enemy at 300 is hit. Sound 19 plays for each hit and 29 for each enemy missed.
     */
    void on_player_attack_enemies(SkeletonComponent pc, boolean heavy) {
        // 普通攻击
        Skeleton skeleton = pc.getSkeleton();
        PlayerBehavior fe = playerBehavior;
        Array<EnemyBehavior> enemies = this.enemies;

        boolean flipX = skeleton.getFlipX();
        int power = heavy ?
                fe.getHeavyPower() :
                fe.getLightPower();
        ComponentActor fa = fe.getActor();
        float x1 = fa.getX();
        boolean isHit;

        for (int i = enemies.size - 1; i >= 0; --i) {
            EnemyBehavior eb = enemies.get(i);
            if (eb.isFloater()) continue;  // 跳人使用跳跃攻击。

            if (!eb.isRushRusher()) {
                ComponentActor ga = eb.getActor();
                if (ga == null) {
                    enemies.removeIndex(i);
                    continue;
                }
                // Rushers always take E_HURT_RUSH, whatever the strength.
                int type = eb.isRusher() ? E_HURT_RUSH : heavy ? E_HURT_HEAVY : E_HURT_LIGHT;

                float xoff = x1 - ga.getX();
                float dx = (fe.getHitWidth() + eb.getHitWidth()) / 2 + 70;
                if (flipX) {
                    isHit = xoff > 0 && xoff < dx;
                } else {
                    isHit = xoff < 0 && xoff > -dx;
                }
                if (isHit) {
                    on_enemy_hurt(i, power, type);
                    S.play(19);
                    comboCounter.add(starEvaluateData);
                } else {
                    S.play(29);
                }
            }
        }
    }


    /**
     * First knocks every enemy weapon within reach to the ground. Then it hurts every enemy in
     * reach except rush rushers; floaters are not skipped here. Returns true if anything was
     * struck.
     */
    boolean on_player_attack_enemies_weapon(SkeletonComponent pc) {
        Skeleton skeleton = pc.getSkeleton();
        PlayerBehavior fe = playerBehavior;
        boolean flipX = skeleton.getFlipX();
        boolean hit = false;
        boolean hittedWeapon = false;
        int power = fe.getWeaponPower();

        Array<EnemyBehavior> enemies = this.enemies;
        Array<ComponentActor> ew = enemy_throw_weapons;
        ComponentActor t1;
        EnemyBehavior eb;
        for (int i = ew.size - 1; i >= 0; --i) {
            t1 = ew.get(i);
            if (!is_hit_throw_weapons(t1, flipX)) {
                continue;
            }
            ew.removeIndex(i);
            throw_weapon_to_drop__internal(t1);
            hittedWeapon = true;
        }

        for (int i = enemies.size - 1; i >= 0; --i) {
            eb = enemies.get(i);
            if (eb.isRushRusher()) {
                continue;
            }
            if (is_hit_enemy(eb, flipX)) {
                on_enemy_hurt(i, power, E_HURT_WEAPON);
                hit = true;
                comboCounter.add(starEvaluateData);
            }
        }
        return hit || hittedWeapon;
    }


    /**
     * Only floaters whose y is below the top of the attack box are tested. The parameter box2
     * shadows the field, and the field this.box2 is overwritten as scratch. The rotated test uses
     * the actor origin as pivot; for example, hitX -30 with width 60 gives 0.5. Kills also leave
     * enemies_jjz.
     */
    void on_player_attack_enemy_jump(Rectangle box2) {
        Array<EnemyBehavior> enemies = this.enemies;
        EnemyBehavior eb;
        ComponentActor ga;
        boolean hit;
        Rectangle box;
        Rectangle box1 = this.box2;
        int power = playerBehavior.getJumpAttackPower();
        for (int i = enemies.size - 1; i >= 0; --i) {
            eb = enemies.get(i);
            if (eb.isFloater()) {
                ga = eb.getActor();
                if (ga.getY() >= box2.y + box2.height) {
                    continue;
                }
                box = box1.setSize(eb.getHitWidth(), eb.getHitHeight());
                float hitX = eb.getHitX();
                float hitY = eb.getHitY();
                box.setPosition(ga.getX() + hitX, ga.getY() + hitY);

                hit = com.misalix.common.Utils.isIntersect(box2, 0, 0, 0,
                        box,
                                -hitX / box.width,
                                -hitY / box.height,
                        ga.getRotation());
                if (hit) {
                    if (on_enemy_hurt(i, power, E_HURT_J)) {
                        enemies_jjz.removeValue(eb, true);
                    }
                    comboCounter.add(starEvaluateData);
                }
            }
        }
    }


    /**
     * Returns true when the player was already dead or dies now; the slam path uses this to stop.
     * The HP ratio goes out on channel 2. On death the combo is flushed, the player turns toward
     * the attacker and the lose flow starts. A survivable hit with real HP loss plays sound 21.
     */
    boolean on_player_hurt(SkeletonComponent pc, float x1, int power, int type) {
        PlayerBehavior fe = playerBehavior;
        Health h = fe.health;
        if (!h.isAlive()) {
            return true;
        }

        ComponentActor fa = fe.getActor();
        fe.getCharacterData();

        float x = fa.getX();
        float y = fa.getY();
        float y1 = y + fe.getHitHeight() - 20;


        // right means the attacker is to the left of the player; effects shift toward the
        // attacker.
        boolean right = x1 < x;
        final int old_hp = fe.health.getHp();
        final boolean dead = fe.health.addHP(-power);

        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            MessageChannels.Message msg = screen.getShareMessage();
            // The cast avoids integer division: 30 of 100 HP gives 0.3.
            msg.f = (float) h.getHp() / h.getMax();
            screen.getHub().sendMessage(msg, 2);
        }


        if (dead) {
            comboCounter.flush(starEvaluateData);
            S.play(9);
            starEvaluateData.updateValue(1, power);
            pc.getSkeleton().setFlipX(right);
            fe.on_die(pc);
            on_failed();
            return true;
        } else {
            final boolean hasHit;
            hasHit = old_hp > h.getHp();
            if (hasHit) {
                S.play(21);
                comboCounter.flush(starEvaluateData);
                starEvaluateData.updateValue(1, power);
            }
        }

        String efxName = null;

        switch (type) {
            case E_HURT_LIGHT:
            case E_HURT_HEAVY:
            case E_HURT_WEAPON:
                efxName = "Ekongfu";
                // No HP lost pushes the effect 40 px out instead of 20.
                if (old_hp == fe.health.getHp()) {
                    x += right? -40: 40;
                } else {
                    x += right? -20: 20;
                }
                break;
            case E_HURT_THROW_WEAPON:
                efxName = "Ebeiji3";
                if (old_hp == fe.health.getHp()) {
                    x += right? -40: 40;
                } else {
                    x += right? -20: 20;
                }
                break;
            // Slam effects sit 20 px higher with no x shift. E_HURT_RUSH matches no case, so it
            // shows no effect.
            case E_HURT_J:
                efxName = "Ebeiji3";
                y1 += 20;
                break;
        }

        if (efxName != null) {
            ComponentActor actor = EffectUtils.play(efxName, "animation");
            actor.setPosition(x, y1);
            SkeletonComponent pc1 = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            Skeleton skeleton = pc1.getSkeleton();
            skeleton.setFlipX(right);
            this.polyGroup.addActor(actor);
        }
        return false;
    }


    /**
     * Dropped weapons at or below y 120, the player's ground y, are pooled and replaced by an
     * Ebeiji2 effect at the same spot. Higher ones are kept.
     */
    void cleanDropWeapons() {
        Array<ComponentActor> dw = this.dropped_weapons;
        ComponentActor da, ef;
        float dy, dx;
        for (int i = dw.size - 1; i >= 0; --i) {
            da = dw.get(i);
            dy = da.getY();
            if (dy > 120) continue;
            dx = da.getX();

            dw.removeIndex(i);
            da.destroy();
            da.remove();
            Objects.putCA(da);

            ef = EffectUtils.play("Ebeiji2", "animation");
            ef.setPosition(dx, dy);
            polyGroup.addActor(ef);
        }
    }


    /**
     * The LOSE state stops act's running branch; the fail screen follows after 1.2 s.
     */
    void on_failed() {
        state = GAME_STATE_LOSE;
        show_lose(1.2f);
    }

}
