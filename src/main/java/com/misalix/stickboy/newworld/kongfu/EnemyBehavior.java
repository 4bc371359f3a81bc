/*
 * Drives one kung-fu stage enemy. It builds behavior trees for several enemy styles (walk-in
 * fighters, rushers, a floater pinned to a swinging Jz actor, a weapon thrower and a knock-back
 * reaction) and runs them from a stack. setup must run after construction and before any make
 * method, because the trees read the KongFuData and Health objects it creates. A tree runs once it
 * is placed on ai_bc with setBC or pushBC; update then ticks only the top entry each frame, and
 * the pop nodes in makeWeapon1 and make_drawback remove the top entry so that the entry below runs
 * again. The flags field keeps the style code in its high bits plus an attacking bit for rushers,
 * and Spine animation hooks time the damage checks and weapon throws against the playground found
 * through the actor's parents.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.utils.AnimationBehavior;

import java.util.ArrayList;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {
    /**
     * Style codes sit in the high nibble of flags (16, 32 and 48); rushers add bit 1 while
     * charging, so a charging rusher holds 17.
     */
    static final int E_TYPE_RUSHER = 1 << 4;
    static final int E_TYPE_NORMAL = 2 << 4;
    static final int E_TYPE_FLOAT = 3 << 4;

    static final Vector2 v2 = new Vector2();
    /**
     * One counter shared by every EnemyBehavior. Each read-and-increment hands out a new tag, so
     * the sound of one enemy can be stopped by tag without touching the others.
     */
    static int soundTag = 1;

    /**
     * Set by each make method except makeWeapon1 and make_drawback, so it reflects the last style
     * that was built; it stays 0 until then and is read by the is... tests.
     */
    private int flags;
    private int normalPower;
    private int weaponPower;
    private int coinValue;
    /**
     * Wall-clock milliseconds of the last accepted attack, compared against the current time by
     * may_attack and try_attack.
     */
    long attack_time;
    int glv;
    LevelKongFuData levelData;
    KongFuData data;
    Health health;
    DataSource dataSource;
    /**
     * Behavior stack: update ticks only the last element. setBC replaces the contents, pushBC adds
     * on top, and the pop nodes inside makeWeapon1 and make_drawback remove the top entry.
     */
    ArrayList<BehaviorComponent> ai_bc = new ArrayList<BehaviorComponent>();
    /**
     * Filled by getPlayer on the first lookup that finds a playground, then reused.
     */
    PlayerBehavior playerBehavior;

    // J
    static final String J_TAG = "Jou";
    /**
     * Filled only by makeJ(boolean), with this actor first and the Jz actor second.
     */
    Array<ComponentActor> help_actors;
    /**
     * Tag for this enemy's current sound. makeRushInScreen replaces it at each attack start, so
     * stopByTag always targets the newest sound.
     */
    int soundChannelTag;

    /**
     * Hands the source's character data to the base class and then runs init; the powers, speed,
     * radius and health are only filled in later by setup.
     */
    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    /**
     * Kind 3 is the weapon hit and uses weaponPower; any other kind uses normalPower. Does nothing
     * while the actor is not inside a playground, for example before it is added or after it has
     * been removed.
     */
    void check_attack(int kind) {
        PlaygroundKongfu pg = getPg();
        if (pg == null) return;
        int damage = (3 == kind ? getWeaponPower() : getNormalPower()) ;
        pg.check_attack_player(this, damage, kind);
    }

    public int getCoinValue() {
        return coinValue;
    }

    /**
     * The hit box getters scale the CharacterData values by the actor's current scale. For
     * example, hit_height 100 on an actor with scaleY 1.5 gives 150, and without an actor the raw
     * 100 is returned.
     */
    float getHitHeight() {
        ComponentActor actor = getActor();
        float hit_height = getCharacterData().hit_height;
        return actor != null ? hit_height * actor.getScaleY() : hit_height;
    }

    /**
     * Same scaling as getHitHeight, using scaleX for the width.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float hit_width = getCharacterData().hit_width;
        return actor != null ? hit_width * actor.getScaleX() : hit_width;
    }

    /**
     * The x offset is scaled by scaleX in the same way, so it grows or shrinks with the actor.
     */
    float getHitX() {
        float hit_x = getCharacterData().hit_x;
        Actor actor = getActor();
        return actor != null ? hit_x * actor.getScaleX() : hit_x;
    }

    float getHitY() {
        float hit_y = getCharacterData().hit_y;
        Actor actor = getActor();
        return actor != null ? hit_y * actor.getScaleY() : hit_y;
    }

    public int getNormalPower() {
        return normalPower;
    }

    /**
     * Starts at the actor's parent, skips one PolyGroup layer, and casts what it finds. It returns
     * null only when there is no such ancestor. The actor must exist, and the ancestor is expected
     * to be a PlaygroundKongfu.
     */
    PlaygroundKongfu getPg() {
        Group group = getActor().getParent();
        if (group instanceof PolyGroup) {
            group = group.getParent();
        }
        return group == null ? null : (PlaygroundKongfu) group;
    }

    /**
     * A null result is not kept as a final answer, so the lookup repeats on each call until the
     * enemy sits in a playground.
     */
    PlayerBehavior getPlayer() {
        if (playerBehavior == null) {
            PlaygroundKongfu pg = getPg();
            playerBehavior = pg == null ? null : pg.getPlayerBehavior();
        }
        return playerBehavior;
    }

    public int getWeaponPower() {
        return weaponPower;
    }

    /**
     * Plays "hit" once on track 0 and queues whatever track 0 was playing before, keeping its own
     * loop setting, so the interrupted animation resumes. With an empty track it falls back to a
     * looping idle. For example, during a looping "move" the enemy plays hit and then loops move
     * again.
     */
    void hitLight() {
        SkeletonComponent sceletonComponent = getSkeletonComponent(getActor());
        SpineData spineData = getSpineData();

        AnimationState ast = sceletonComponent.getAnimationState();
        AnimationState.TrackEntry head = ast.getCurrent(0);
        String idle;
        boolean loop;
        if (head == null) {
            idle = spineData.s("idle");
            loop = true;
        } else {
            idle = head.getAnimation().getName();
            loop = head.getLoop();
        }
        ast.setAnimation(0, spineData.s("hit"), false);
        ast.addAnimation(0, idle, loop, 0);
    }

    void init() {
        init_character();
    }

    /**
     * True only for 48, the floater code with no extra bits.
     */
    boolean isFloater() {
        return flags == E_TYPE_FLOAT;
    }

    /**
     * True only for 17, the rusher style with the attacking bit that e_bc sets in makeRush and
     * makeRushInScreen.
     */
    boolean isRushRusher() {
        return flags == (1 | E_TYPE_RUSHER);
    }

    /**
     * Masks off the low bits, so both 16 and 17 count as rushers, while 32 and 48 do not.
     */
    boolean isRusher() {
        return (flags & 0xf0) == E_TYPE_RUSHER;
    }

    /**
     * True only for 16. That is a rusher between charges (x_bc has cleared the bit), or one built
     * by makeRush2 or makeRush3, which never set the bit.
     */
    boolean isWeakRusher() {
        return flags == E_TYPE_RUSHER;
    }

    // 战斗附近待命方式 A
    BehaviorComponent makeBattle(String skinWithWeapon) {
        // Builds a fighter that puts on the given weapon skin, walks toward the x = 400 line,
        // stops within data.radius of it and swings "attackW" in bursts. The hook on that
        // animation deals kind 3 (weapon) damage.
        flags = E_TYPE_NORMAL;

        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String idle = spineData.s("idle");
        String attack = spineData.s("attackW");

        // Facing and walking direction depend on the start side. At x 700 the skeleton is flipped
        // and speed is -data.speed, so the enemy walks left toward 400.
        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);
        sk.setSkin(skinWithWeapon);
        sk.setSlotsToSetupPose();
        int speed = flipX ? -data.speed : data.speed;

        AnimationBehavior walk = new AnimationBehavior(as, spineData.s("move"), true);
        MoveBehavior move = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent inRangeCondition = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Success ends the walk. With radius 90 and x 480, |400 - 480| = 80 ≤ 90, so idle
                // starts; at x 600 the result is Failure and the selector keeps running move.
                if (Math.abs(400 - actor.getX()) <= data.radius) {
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        // The range test comes first, and move is the fallback that runs while the test returns
        // Failure.
        MonitorSelector condition = new MonitorSelector(inRangeCondition, move);
        RandomDelay delay = new RandomDelay(0.2f, 0.8f);
        // Each burst is one to three swings. MathUtils.random(0, 2) includes both ends, so k extra
        // copies follow the first swing. The looping idle is queued last, so the enemy stands
        // still between bursts.
        BehaviorComponent attackBC = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                as.setAnimation(0, attack, false);
                int k = MathUtils.random(0, 2);
                while (k-- > 0) {
                    as.addAnimation(0, attack, false, 0);
                }
                as.addAnimation(0, idle, true, 0);
                return ReturnCode.Success;
            }
        };
        // NoopTime takes seconds (makeRush divides milliseconds by 1000 before passing them), so
        // this is a 2-second pause after each burst before attackBC queues the next one.
        NoopTime delayWeapon = new NoopTime(2);
        Repeat attackLoop = new Repeat(new SequenceRepeat(attackBC,delayWeapon), -1);
        // Order: start the move animation, walk until in range, wait 0.2 to 0.8 s, then run the
        // attack loop.
        SequenceRepeat fight = new SequenceRepeat(walk, condition, delay, attackLoop);
        // 作为条件的Selector，部分判断满足后整个sequence不会继续
        BehaviorComponent aliveCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // Returns Failure while alive, so the selector falls through to fight. On death it
                // empties ai_bc with setBC(null), which leaves update nothing to tick.
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    setBC(null);
                    return ReturnCode.Success;
                }
            }
        };

        MonitorSelector bc = new MonitorSelector(aliveCondition, fight);

        // Registered on the animation state's hook for the attack animation at 0.6f; when it
        // fires, it checks a kind 3 hit against the player. Each makeBattle call registers another
        // one.
        as.getHook().register(new MyUevent(attack, 0.6f, this) {
            @Override public boolean invoke(int direction, Object p) {
                check_attack(3);
                return false;
            }
        });
        return bc;
    }

    // 战斗附近待命方式 B
    BehaviorComponent makeFight() {
        // Same walk-and-fight pattern as makeBattle, but it keeps the current skin, uses the
        // "attack" animation, and its hook deals kind 1 (normalPower) damage.
        flags = E_TYPE_NORMAL;

        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String idle = spineData.s("idle");
        String attack = spineData.s("attack");

        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);
        int speed = flipX ? -data.speed : data.speed;
        AnimationBehavior walk = new AnimationBehavior(as, spineData.s("move"), true);
        MoveBehavior move = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent inRangeCondition = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (Math.abs(400 - actor.getX()) <= data.radius) {
                    // Slots go back to their setup pose as idle starts, so slot state left over
                    // from the move animation does not carry into idle.
                    as.setAnimation(0, spineData.s("idle"), true);
                    sk.setSlotsToSetupPose();
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        MonitorSelector condition = new MonitorSelector(inRangeCondition, move);
        RandomDelay randomDelay = new RandomDelay(0.2f, 0.8f);
        BehaviorComponent attackBC = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                as.setAnimation(0, attack, false);
                int k = MathUtils.random(0, 2);
                while (k-- > 0) {
                    as.addAnimation(0, attack, false, 0);
                }
                as.addAnimation(0, idle, true, 0);
                return ReturnCode.Success;
            }
        };
        NoopTime delay = new NoopTime(2);
        Repeat attackLoop = new Repeat(new SequenceRepeat(attackBC,delay), -1);
        SequenceRepeat fight = new SequenceRepeat(walk, condition, randomDelay, attackLoop);

        // 作为条件的Selector，部分判断满足后整个sequence不会继续
        BehaviorComponent deadCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    setBC(null);
                    return ReturnCode.Success;
                }
            }
        };
        MonitorSelector bc = new MonitorSelector(deadCondition, fight);
        // 挥拳
        as.getHook().register(new MyUevent(attack, 0.65f, this) {
            @Override public boolean invoke(int direction, Object p) {
                check_attack(1);
                return false;
            }
        });
        return bc;
    }

    BehaviorComponent makeJ() {
        // Builds the floater. A PartJ component owns a Jz, and this actor is repositioned each
        // tick from that Jz actor's position and rotation while idle plays in cycles of 2 to 3
        // seconds.
        flags = E_TYPE_FLOAT;

        PartJ partJ = new PartJ();
        ComponentActor actor = getActor();
        // partJ stays attached until death, when deadCondition removes it; the debug actor below
        // also reads partJ.jz.
        actor.addComponent(partJ);

        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        sceletonComponent.getSkeleton();
        SpineData spineData = getSpineData();
        AnimationState as = sceletonComponent.getAnimationState();
        String idle = spineData.s("idle");
        AnimationBehavior idleAnimation = new AnimationBehavior(as, idle, false);
        RandomDelay delay = new RandomDelay(2f, 3f);
        // Plays idle once, waits 2 to 3 s, and starts over.
        SequenceRepeat stones = new SequenceRepeat(idleAnimation, delay);

        final Jz jz = partJ.jz;
        // 跟随轮子转动的位置
        BehaviorComponent makePosition = new BehaviorComponent() {
            // While alive, places the actor relative to the Jz actor: offset dx = (rotate_radius -
            // 20) * scaleX at angle rotation - 90, raised by rotate_radius. With rotation 0 the
            // angle is -90 (cos 0, sin -1), so x equals the Jz x and y = Jz y + rotate_radius -
            // dx. It returns Running to stay active, and Failure after death.
            @Override public ReturnCode behave(float dTime) {
                if (!health.isAlive()) return ReturnCode.Failure;
                ComponentActor coActor = jz.getActor();
                float dx = (jz.rotate_radius - 20) * coActor.getScaleX();
                float rotation = coActor.getRotation() - 90;
                float x = coActor.getX() + dx * MathUtils.cosDeg(rotation);
                float y = coActor.getY() + jz.rotate_radius + dx * MathUtils.sinDeg(rotation);
                actor.setPosition(x, y);
                actor.setRotation(coActor.getRotation());
                return ReturnCode.Running;
            }
        };
        // On each skeleton update while alive, copies the Jz actor's rotation onto the root bone,
        // so the drawing turns with the actor rotation that makePosition sets.
        sceletonComponent.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                if (health.isAlive()) {
                    ComponentActor coActor = jz.getActor();
                    if (coActor != null) {
                        skeleton.getRootBone().setRotation(coActor.getRotation());
                    }
                }
            }
        });
        BehaviorComponent deadCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // On death, clears the stack, drops the root-bone hook so the last pose stays, and
                // detaches partJ.
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    // 死了定住
                    setBC(null);
                    sceletonComponent.setHook(null);
                    actor.removeComponent(partJ);
                    return ReturnCode.Success;
                }
            }
        };
        // Deferred to the actor's first act, when getParent() can receive the Jz actor; returning
        // true finishes the action after that single run.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                actor.getParent().addActor(jz.getActor());
                return true;
            }
        });
        // A starting rotation of -180 gives a first angle of -270 (cos 0, sin 1), so the enemy
        // begins straight above the Jz actor at height rotate_radius + dx.
        jz.getActor().setRotation(-180);
        // Debug //////////////
        final TextureRegion region = Helper.getDebugMask();
        // Draws PartJ's 50 by 26 box in red, rotated with the enemy, and queues its own removal
        // once the Jz is gone or reports dead.
        final Actor debugActor = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                if (partJ.jz == null || partJ.jz.isDead()) {
                    addAction(Actions.removeActor());
                } else {
                    batch.setColor(Color.RED);
                    Rectangle box = partJ.getBox(actor);
                    float originX = box.getWidth() / 2;
                    float originY = box.getHeight() / 2;
                    batch.draw(region, box.x, box.y, originX, originY,
                            box.width, box.height, 1, 1, actor.getRotation());
                }
            }
        };
        // Added to the parent on the first act, the same way as the Jz actor above.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                actor.getParent().addActor(debugActor);
                return true;
            }
        });
        // //////////////////
        return new MonitorSelector(deadCondition, new ParallelSequence(makePosition, stones));
    }

    // J的另一种实现，可翻转方向，带音效
    BehaviorComponent makeJ(boolean flipX) {
        // Mirrored variant of makeJ. A flipped enemy gets chain length -30, a flipped skeleton and
        // a negated root-bone rotation, and each idle start triggers a sound on this enemy's own
        // tag.
        flags = E_TYPE_FLOAT;

        float chainLength = flipX ? -30 : 30;
        PartJ partJ = new PartJ(chainLength, flipX);
        ComponentActor actor = getActor();
        // Capacity 1, but it ends with two entries once the Jz actor is added below.
        help_actors = new Array<>(1);
        help_actors.add(actor);
        actor.addComponent(partJ);

        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        SpineData spineData = getSpineData();
        AnimationState as = sceletonComponent.getAnimationState();
        final String idle = spineData.s("idle");

        sk.setFlipX(flipX);
        // A new tag per enemy, so stopping this enemy's sound leaves other enemies' sounds
        // playing.
        soundChannelTag = soundTag++;
        as.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                // Completion re-runs the start logic, so every finished pass of idle triggers the
                // sound again, not only its first start.
                start(trackIndex);
            }

            @Override
            public void end(int trackIndex) {
                // Stops this enemy's tagged sound when the entry on the ending track is idle.
                AnimationState.TrackEntry head = as.getCurrent(trackIndex);
                String a_name = head.getAnimation().getName();
                if (a_name.equals(idle)) {
                    S.stopByTag(soundChannelTag);
                }
            }

            @Override
            public void start(int trackIndex) {
                // Idle starts call playSound_hook, which skips the sound for an actor above y 500.
                AnimationState.TrackEntry head = as.getCurrent(trackIndex);
                String a_name = head.getAnimation().getName();
                if (a_name.equals(idle)) {
                    playSound_hook();
                }
            }
        });

        AnimationBehavior idleAnimation = new AnimationBehavior(as, idle, false);
        RandomDelay delay = new RandomDelay(2f, 3f);
        SequenceRepeat stones = new SequenceRepeat(idleAnimation, delay);

        final Jz jz = partJ.jz;
        help_actors.add(jz.getActor());
        // 跟随轮子转动的位置
        BehaviorComponent p_bc = new BehaviorComponent() {
            @Override public ReturnCode behave(float dTime) {
                if (!health.isAlive()) return ReturnCode.Failure;
                ComponentActor coActor = jz.getActor();
                // Same placement formula as makePosition in makeJ.
                float dx = (jz.rotate_radius - 20) * coActor.getScaleX();
                float rotation = coActor.getRotation() - 90;
                float x = coActor.getX() + dx * MathUtils.cosDeg(rotation);
                float y = coActor.getY() + jz.rotate_radius + dx * MathUtils.sinDeg(rotation);
                actor.setPosition(x, y);
                actor.setRotation(coActor.getRotation());
                return ReturnCode.Running;
            }
        };
        sceletonComponent.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton s) {
                if (health.isAlive()) {
                    ComponentActor coActor = jz.getActor();
                    if (coActor != null) {
                        // 翻转时旋转方向相反
                        float angle = coActor.getRotation();
                        if (flipX) {
                            angle = -angle;
                        }
                        // For a flipped skeleton, a Jz rotation of 30 becomes a root-bone rotation
                        // of -30.
                        s.getRootBone().setRotation(angle);
                    }
                }
            }
        });
        BehaviorComponent deadCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    // 死了定住
                    setBC(null);
                    // Besides the makeJ cleanup, this calls S.stop with 20, the same number that
                    // playSound_hook passes to S.play.
                    S.stop(20);
                    sceletonComponent.setHook(null);
                    actor.removeComponent(partJ);
                    return ReturnCode.Success;
                }
            }
        };
        // Adds the Jz actor to the playground rather than the direct parent, skipping any
        // PolyGroup in between. getPg must return non-null by the first act.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                getPg().addActor(jz.getActor());
                return true;
            }
        });

        jz.getActor().setRotation(-180);
        return new MonitorSelector(deadCondition, new ParallelSequence(p_bc, stones));
    }

    // 持续攻击，攻击方式 ，
    BehaviorComponent makeRush() {
        // Builds a rusher that charges across the x = 400 line, rests, walks off past an edge,
        // turns and repeats in the other direction. Distances, times and speeds come from the data
        // source.
        flags = E_TYPE_RUSHER;
        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String idle = spineData.s("idle");

        String attack = spineData.s("rest");
        // dp is how far past 400 a charge runs. The walk-off ends past 800 + ds on the right or
        // below -ds on the left. The times are in milliseconds.
        int dp = dataSource.getInt("dp", 0);
        int ds = dataSource.getInt("ds", 0);
        int restTime = dataSource.getInt("restTime", 0); // 不攻击的时间
        int roundTime = dataSource.getInt("roundTime", 0);
        int moveSpeed = dataSource.getInt("moveSpeed", 10); // 平时的移动速度
        int rushSpeed = dataSource.getInt("rushSpeed", 10); // 攻击时移动速度
        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);
        int dir = flipX ? -1 : 1;

        MoveBehavior moveRight = new MoveBehavior(actor).setVelocity(moveSpeed, 0);
        BehaviorComponent isoutRight = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // With ds 100, the walk ends once x passes 900, and the skeleton then faces left
                // and idles. While still walking, an empty track 0 gets the move loop back.
                if (actor.getX() > ds + 800) {
                    sk.setFlipX(true);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    if (as.getCurrent(0) == null) {
                        as.setAnimation(0, spineData.s("move"), true);
                        sk.setSlotsToSetupPose();
                    }
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior moveLeft = new MoveBehavior(actor).setVelocity(-moveSpeed, 0);
        BehaviorComponent isoutLeft = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() < -ds) {
                    sk.setFlipX(false);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    if (as.getCurrent(0) == null) {
                        as.setAnimation(0, spineData.s("move"), true);
                        sk.setSlotsToSetupPose();
                    }
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior rushRight = new MoveBehavior(actor).setVelocity(rushSpeed, 0);
        BehaviorComponent restRight = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // A right charge ends past 400 + dp (550 for dp 150). The "rest" animation, held
                // in the variable attack, plays once and idle is queued after it.
                if (actor.getX() > dp + 400) {
                    sceletonComponent.getSkeleton().setToSetupPose();
                    sceletonComponent.getAnimationState().setAnimation(0, attack, false);
                    sceletonComponent.getAnimationState().addAnimation(0, idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        MoveBehavior rushLeft = new MoveBehavior(actor).setVelocity(-rushSpeed, 0);
        BehaviorComponent restLeft = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // Mirror of restRight: with dp 150, a left charge ends below 250.
                if (actor.getX() < 400 - dp) {
                    sceletonComponent.getSkeleton().setToSetupPose();
                    sceletonComponent.getAnimationState().setAnimation(0, attack, false);
                    sceletonComponent.getAnimationState().addAnimation(0, idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior turnMove = new MoveBehavior(actor).setVelocity(moveSpeed * dir, 0);
        MonitorSelector turnBack = new MonitorSelector(new BehaviorComponent() {
            @Override public ReturnCode behave(float delta) {
                boolean inCondition = flipX ? actor.getX() < 700 : actor.getX() > 100;
                return inCondition ? ReturnCode.Success : ReturnCode.Failure;
            }
        }, turnMove);
        // The data times are milliseconds and NoopTime gets seconds, so restTime 1500 gives 1.5.
        NoopTime rest = new NoopTime(restTime / 1000f);
        NoopTime round = new NoopTime(roundTime / 1000f);

        // 往左边冲，以及回转
        MonitorSelector rushLeft1 = new MonitorSelector(restLeft, rushLeft); // 往左边冲
        MonitorSelector rushRight1 = new MonitorSelector(restRight, rushRight); // 往右边冲
        MonitorSelector restLeft1 = new MonitorSelector(isoutLeft, moveLeft);
        MonitorSelector restRight1 = new MonitorSelector(isoutRight, moveRight);
        String attack1 = spineData.s("attack");
        // Sets the attacking bit, so isRushRusher holds during the charge, and loops the attack
        // animation.
        BehaviorComponent e_bc = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // 进入攻击行为
                flags |= 1;
                sceletonComponent.getAnimationState().setAnimation(0, attack1, true);
                sceletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        AnimationBehavior moveA = new AnimationBehavior(as, spineData.s("move"), true);
        // Clearing the bit returns flags to 16, so isWeakRusher holds while the enemy rests and
        // walks.
        BehaviorComponent x_bc = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // 结束攻击行为
                flags &= ~1;
                sk.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        // Each half does: start attacking, charge across 400, stop attacking, rest, start moving,
        // walk past the edge and turn, then wait roundTime. An enemy starting at x 700 is flipped,
        // so it charges left first.
        SequenceRepeat bc = flipX ?
                new SequenceRepeat(e_bc, rushLeft1, x_bc, rest, moveA, restLeft1, round,
                        e_bc, rushRight1, x_bc, rest, moveA, restRight1, round) :
                new SequenceRepeat(e_bc, rushRight1, x_bc, rest, moveA, restRight1, round,
                        e_bc, rushLeft1, x_bc, rest, moveA, restLeft1, round);
        Repeat repeat = new Repeat(bc, -1);
        BehaviorComponent aliveCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // Same death check as in makeBattle: Failure while alive, and setBC(null) on
                // death.
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    setBC(null);
                    return ReturnCode.Success;
                }
            }
        };
        return new MonitorSelector(aliveCondition, repeat);
    }

    BehaviorComponent makeRush2() {
        // Rusher without a death check. From the left it walks right until x passes 100, waits,
        // charges at 400 until x passes 1000 and turns; the second half mirrors this with 700 and
        // -200.
        flags = E_TYPE_RUSHER;
        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String idle = spineData.s("idle");
        int speed = data.speed;
        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);

        // 显示idle，然后向后面跑离开屏幕，然后在另一边准备好等着
        AnimationBehavior attack = new AnimationBehavior(as, spineData.s("attack"), true);
        AnimationBehavior move = new AnimationBehavior(as, spineData.s("move"), true);
        MoveBehavior moveRight = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent isoutRight = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() > 100) {
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior rushRight = new MoveBehavior(actor).setVelocity(400, 0);
        BehaviorComponent isoutRight2 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // right runs before right2, so if this bound were not above 100, the charge would
                // end on its first tick.
                if (actor.getX() > 1000) { // 要比条件1的判断大!!
                    sk.setFlipX(true);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior moveLeft = new MoveBehavior(actor).setVelocity(-speed, 0);
        BehaviorComponent isinLeft = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() < 700) {
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        MoveBehavior rushLeft = new MoveBehavior(actor).setVelocity(-400, 0);
        BehaviorComponent isoutLeft2 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() < -200) {
                    sk.setFlipX(false);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        // Resets slots to the setup pose after each charge, before the next wait.
        BehaviorComponent setupPos = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                sk.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        RandomDelay randomDelay = new RandomDelay(1.2f, 2f);
        MonitorSelector left = new MonitorSelector(isinLeft, moveLeft);
        MonitorSelector right = new MonitorSelector(isoutRight, moveRight);
        MonitorSelector left2 = new MonitorSelector(isoutLeft2, rushLeft);
        MonitorSelector right2 = new MonitorSelector(isoutRight2, rushRight);
        // Starting at x 700 (flipped): walk left until under 700, wait, charge left past -200 and
        // face right, then walk right past 100, wait, charge right past 1000 and face left.
        SequenceRepeat s = flipX ? new SequenceRepeat(move, left, randomDelay, attack, left2,setupPos,
                randomDelay, move, right, randomDelay, attack, right2, setupPos) :
                new SequenceRepeat(move, right, randomDelay, attack, right2, setupPos,
                        randomDelay, move, left, randomDelay, attack, left2, setupPos);
        return new Repeat(s, -1);
    }

    // 来回冲刺3轮后移除
    BehaviorComponent makeRush3() {
        // Charges back and forth at 350 between -200 and 1000 three times, then removes itself
        // from the playground. This tree has no death check.
        flags = E_TYPE_RUSHER;
        final ComponentActor c_actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(c_actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        final AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String idle = spineData.s("idle");
        int speed = data.speed;
        boolean flipX = c_actor.getX() > 400;
        sk.setFlipX(flipX);

        AnimationBehavior attack = new AnimationBehavior(as, spineData.s("attack"), true);
        AnimationBehavior move = new AnimationBehavior(as, spineData.s("move"), true);
        MoveBehavior moveRight = new MoveBehavior(c_actor).setVelocity(350f, 0);
        BehaviorComponent isoutRight = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (c_actor.getX() > 1000) {
                    sk.setFlipX(true);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior moveLeft = new MoveBehavior(c_actor).setVelocity(-350f, 0);
        BehaviorComponent isoutLeft = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (c_actor.getX() < -200) {
                    sk.setFlipX(false);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };
        BehaviorComponent setupPos = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                sk.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        RandomDelay delay = new RandomDelay(1.2f, 2f);
        MonitorSelector left = new MonitorSelector(isoutLeft, moveLeft);
        MonitorSelector right = new MonitorSelector(isoutRight, moveRight);
        // Each pass waits 1.2 to 2 s, loops attack, runs off one side and turns, resets slots, and
        // then does the same toward the other side.
        SequenceRepeat s = flipX ? new SequenceRepeat(delay, attack, left, setupPos,
                delay, attack, right, setupPos) :
                new SequenceRepeat(delay, attack, right, setupPos,
                        delay, attack, left, setupPos);
        Repeat repeat = new Repeat(s, 3);
        // After the repeats, a last node schedules removal on the next act and succeeds at once.
        return new SequenceRepeat(repeat, new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                c_actor.addAction(new Action() {
                    @Override public boolean act(float delta) {
                        PlaygroundKongfu pg = getPg();
                        if (pg != null) {
                            // Identity comparison (true) removes this exact behavior object from
                            // the enemy list.
                            pg.getEnemies().removeValue(EnemyBehavior.this, true);
                        }
                        c_actor.destroy();
                        // Inside the Action, actor is the Action's own field, which addAction set
                        // to c_actor.
                        actor.remove();
                        return true;
                    }
                });
                return ReturnCode.Success;
            }
        });
    }

    // 持续攻击，不离开屏幕
    BehaviorComponent makeRushInScreen() {
        // Same charge cycle as makeRush, but the walk-offs stop at x 740 and 60 instead of past
        // the edges. Each start of the attack animation plays a sound under a fresh tag, and that
        // sound stops when the animation ends.
        flags = E_TYPE_RUSHER;
        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        final Skeleton sk = sceletonComponent.getSkeleton();
        final AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        final String idle = spineData.s("idle");

        String attack = spineData.s("rest");
        final String attack1 = spineData.s("attack");
        int dp = dataSource.getInt("dp", 0);
        int restTime = dataSource.getInt("restTime", 0); // 不攻击的时间
        int roundTime = dataSource.getInt("roundTime", 0);
        int moveSpeed = dataSource.getInt("moveSpeed", 10); // 平时的移动速度
        int rushSpeed = dataSource.getInt("rushSpeed", 10); // 攻击时移动速度
        as.getHook().register(new MyUevent(attack1, 0, null) {
            @Override public boolean invoke(int direction, Object p) {
                // Takes a new tag at each attack start; only the newest tag is kept, so the end
                // listener stops the most recent sound.
                soundChannelTag = soundTag++;
                S.play(5, soundChannelTag, false);
                return false;
            }
        });
        as.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void end(int trackIndex) {
                // Checks the current entry of the ending track and stops the tagged sound when it
                // is the attack animation; a null entry or animation is skipped.
                AnimationState.TrackEntry head = as.getCurrent(trackIndex);
                if (head != null) {
                    Animation animation = head.getAnimation();
                    if (animation != null && animation.getName().equals(attack1)) {
                        S.stopByTag(soundChannelTag);
                    }
                }
            }
        });
        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);
        int dir = flipX ? -1 : 1;

        MoveBehavior moveRight = new MoveBehavior(actor).setVelocity(moveSpeed, 0);
        BehaviorComponent isoutRight = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // The walk right ends past 740 rather than 800 + ds; this method reads no ds key.
                if (actor.getX() > 740) {
                    sk.setFlipX(true);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    if (as.getCurrent(0) == null) {
                        as.setAnimation(0, spineData.s("move"), true);
                        sk.setSlotsToSetupPose();
                    }
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior moveLeft = new MoveBehavior(actor).setVelocity(-moveSpeed, 0);
        BehaviorComponent isoutLeft = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // The walk left ends below 60, the mirror of the 740 bound.
                if (actor.getX() < 60) {
                    sk.setFlipX(false);
                    as.setAnimation(0, idle, true);
                    return ReturnCode.Success;
                } else {
                    if (as.getCurrent(0) == null) {
                        as.setAnimation(0, spineData.s("move"), true);
                        sk.setSlotsToSetupPose();
                    }
                    return ReturnCode.Failure;
                }
            }
        };
        MoveBehavior rushRight = new MoveBehavior(actor).setVelocity(rushSpeed, 0);
        BehaviorComponent restRight = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                if (actor.getX() > dp + 400) {
                    sceletonComponent.getSkeleton().setToSetupPose();
                    sceletonComponent.getAnimationState().setAnimation(0, attack, false);
                    sceletonComponent.getAnimationState().addAnimation(0, idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        MoveBehavior rushLeft = new MoveBehavior(actor).setVelocity(-rushSpeed, 0);
        BehaviorComponent restLeft = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                if (actor.getX() < 400 - dp) {
                    sceletonComponent.getSkeleton().setToSetupPose();
                    sceletonComponent.getAnimationState().setAnimation(0, attack, false);
                    sceletonComponent.getAnimationState().addAnimation(0, idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior turnMove = new MoveBehavior(actor).setVelocity(moveSpeed * dir, 0);
        MonitorSelector turnBack = new MonitorSelector(new BehaviorComponent() {
            @Override public ReturnCode behave(float delta) {
                boolean inCondition = flipX ? actor.getX() < 700 : actor.getX() > 100;
                return inCondition ? ReturnCode.Success : ReturnCode.Failure;
            }
        }, turnMove);
        NoopTime rest = new NoopTime(restTime / 1000f);
        NoopTime round = new NoopTime(roundTime / 1000f);

        // 往左边冲，以及回转
        MonitorSelector rushLeft1 = new MonitorSelector(restLeft, rushLeft); // 往左边冲
        MonitorSelector rushRight1 = new MonitorSelector(restRight, rushRight); // 往右边冲
        MonitorSelector restLeft1 = new MonitorSelector(isoutLeft, moveLeft);
        MonitorSelector restRight1 = new MonitorSelector(isoutRight, moveRight);
        BehaviorComponent e_bc = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // 进入攻击行为
                flags |= 1;
                sceletonComponent.getAnimationState().setAnimation(0, attack1, true);
                sceletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        AnimationBehavior moveA = new AnimationBehavior(as, spineData.s("move"), true);
        BehaviorComponent x_bc = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                // 结束攻击行为
                flags &= ~1;
                sk.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        // Same sequence layout as makeRush; only the walk bounds and the sound hooks differ.
        SequenceRepeat bc = flipX ?
                new SequenceRepeat(e_bc, rushLeft1, x_bc, rest, moveA, restLeft1, round,
                        e_bc, rushRight1, x_bc, rest, moveA, restRight1, round) :
                new SequenceRepeat(e_bc, rushRight1, x_bc, rest, moveA, restRight1, round,
                        e_bc, rushLeft1, x_bc, rest, moveA, restLeft1, round);
        Repeat repeat = new Repeat(bc, -1);
        BehaviorComponent aliveCondition = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    setBC(null);
                    return ReturnCode.Success;
                }
            }
        };
        return new MonitorSelector(aliveCondition, repeat);
    }

    // 走近后扔出武器1次，然后回到上一个行为
    BehaviorComponent makeWeapon1(String fightSkin) {
        // Temporary behavior. With fightSkin on, it walks toward the 400 line, stops within 300,
        // throws once, then removes the top of ai_bc and restores the default skin. It leaves
        // flags unchanged, and its death check does not clear the stack.
        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        final AnimationState as = sceletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        sk.setSkin(fightSkin);
        sk.setToSetupPose();
        int speed = data.speed;
        boolean flipX = actor.getX() > 400;
        sk.setFlipX(flipX);
        speed = flipX ? -speed : speed;

        AnimationBehavior move = new AnimationBehavior(as, spineData.s("move"), true);
        MoveBehavior moveRight = new MoveBehavior(actor).setVelocity(speed, 0);

        BehaviorComponent p_bc = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // This uses a fixed range of 300, not data.radius. From x 750 the enemy walks left
                // until x is 700 or less, since |400 - 700| = 300.
                if (Math.abs(400 - actor.getX()) <= 300) {
                    as.setAnimation(0, spineData.s("idle"), true);
                    sk.setSlotsToSetupPose();
                    return ReturnCode.Success;
                } else {
                    return ReturnCode.Failure;
                }
            }
        };

        MonitorSelector move1 = new MonitorSelector(p_bc, moveRight);
        RandomDelay randomDelay = new RandomDelay(0.6f, 1f);
        BehaviorComponent attack = new BehaviorComponent() {
            @Override public ReturnCode behave(float dt) {
                as.setAnimation(0, spineData.s("throw"), false);
                as.addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        };

        String a_name = spineData.s("throw");
        // The skeleton data must contain the throw animation, because findAnimation returns null
        // for an unknown name. Its duration sets the wait after the throw: a 0.8 s throw gives a
        // wait of 0.8 to 1.3 s.
        Animation aa = sk.getData().findAnimation(a_name);
        float end_time = aa.getDuration();
        RandomDelay randomDelay2 = new RandomDelay(end_time, 0.5f + end_time);
        BehaviorComponent pop_bc = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // Removes the top entry. When this tree was pushed with pushBC, that entry is this
                // tree and the one below runs again; with an empty stack only the skin is
                // restored.
                int n = ai_bc.size();
                if (n > 0) {
                    ai_bc.remove(n - 1); // 回到上一个行为
                }
                sk.setSkin(sk.getData().getDefaultSkin());
                sk.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        Sequence0 seq = new Sequence0(move, move1, randomDelay, attack, randomDelay2, pop_bc);

        BehaviorComponent aliveCondition = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // Returns Success on death so seq stops; unlike most death checks, it leaves ai_bc
                // as it is.
                return health.isAlive() ? ReturnCode.Failure : ReturnCode.Success;
            }
        };
        // At 0.4f on the throw animation, on_throw_weapon spawns the weapon.
        MyUevent ev = new MyUevent(a_name, 0.4f, this) {
            @Override public boolean invoke(int direction, Object p) {
                on_throw_weapon();
                return true;
            }
        };
        as.getHook().register(ev);
        return new MonitorSelector(aliveCondition, seq);
    }

    BehaviorComponent make_drawback() {
        float distance = 560;  // 预计要飞行的总距离
        float dt = 0.35f;
        return make_drawback(distance, dt);
    }

    // 弹射，后退，落地保持表姿态一会儿再继续后台行为
    BehaviorComponent make_drawback(float distance, float dt) {
        // Knock-back reaction. The enemy slides away from the 400 line while slowing down, idles
        // for 0.25 to 0.7 s, then removes the top of ai_bc and cancels the entry below when it is
        // Cancelable. A death during the reaction plays die2 instead.
        ComponentActor actor = getActor();
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        SpineData spineData = getSpineData();
        Skeleton sk = sceletonComponent.getSkeleton();

        boolean flipX = actor.getX() > 400;
        // Pushes the enemy away from the 400 line: at x 600 it gets +distance and moves right, and
        // at x 200 it gets -distance and moves left.
        distance = flipX ? distance : -distance;
        // The start velocity is distance and the acceleration is -distance/dt, so the velocity
        // would reach zero exactly at dt: 560 / (560 / 0.35) = 0.35 s.
        MoveBehavior moveLeft = new MoveAccBehavior(actor).setAcc(-distance / dt, 0).setVelocity(distance, 0);
        Timer left = new Timer(moveLeft, dt);
        BehaviorComponent idle = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                sceletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                return ReturnCode.Success;
            }
        };
        RandomDelay randomDelay = new RandomDelay(0.25f, 0.7f);
        BehaviorComponent p_bc = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // 取消发呆
                int n = ai_bc.size();
                // Needs at least two entries. The top (this tree) is removed and the new top is
                // cancelled if it is Cancelable; with only one entry nothing is popped, but the
                // move animation still starts.
                if (n > 1) {
                    ai_bc.remove(n - 1);
                    BehaviorComponent bc = ai_bc.get(ai_bc.size() - 1);
                    if (bc instanceof Cancelable) {
                        ((Cancelable) bc).cancel();
                    }
                }
                sceletonComponent.getAnimationState().setAnimation(0, spineData.s("move"), true);
                sceletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        // The reaction animation starts as soon as the tree is built, before its first tick. It
        // plays hitback once and then idle when the spine data names a hitback animation,
        // otherwise just idle.
        if (spineData.s("hitback") == null) {
            // 发呆
            sceletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
        } else {
            // 发呆
            sceletonComponent.getAnimationState().setAnimation(0, spineData.s("hitback"), false);
            sceletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
        }
        // Order: slide for dt, switch to idle, short random wait, then pop.
        SequenceRepeat reback = new SequenceRepeat(left,
                idle, randomDelay, p_bc);
        // 意外击杀
        BehaviorComponent aliveCondition = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    // 取消发呆
                    int n = ai_bc.size();
                    // Same pop and cancel as p_bc, then die2 plays; the stack is not cleared here.
                    if (n > 1) {
                        ai_bc.remove(n - 1);
                        BehaviorComponent bc = ai_bc.get(ai_bc.size() - 1);
                        if (bc instanceof Cancelable) {
                            ((Cancelable) bc).cancel();
                        }
                    }
                    sceletonComponent.getAnimationState().setAnimation(0, spineData.s("die2"), false);
                    sceletonComponent.getSkeleton().setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
            }
        };
        return new MonitorSelector(aliveCondition, reback);
    }

    /**
     * Gentler knock-back: start velocity 400 and acceleration of about -1333 (400 / 0.3).
     */
    BehaviorComponent make_drawback_weapon() {
        float distance = 400; // 预计要飞行的总距离
        float dt = 0.3f; // 后退时长
        return make_drawback(distance, dt);
    }

    /**
     * Read-only test. With the last attack at 1000 ms, now at 1500 and duration 800, the gap of
     * 500 is below 800, so it returns false. try_attack runs the same test and also records the
     * time.
     */
    boolean may_attack(long duration) {
        return System.currentTimeMillis() - attack_time >= duration;
    }

    // 杀死
    void on_die(boolean first) {
        // Removes any ice part, plays die1 when first is true and die2 otherwise, then starts
        // cleanup on the next completion on this animation state. The listener reacts to any
        // completion on the state, not only the death animation.
        ComponentActor actor = getActor();
        // 取消结冰
        BufList.IcePart icePart = actor.getComponentByType(BufList.IcePart.class);
        if (icePart != null) {
            actor.removeComponent(icePart);
        }
        SkeletonComponent sceletonComponent = getSkeletonComponent(actor);
        Skeleton sk = sceletonComponent.getSkeleton();
        AnimationState as = sceletonComponent.getAnimationState();
        String a_name = first ? "die1" : "die2";
        SpineData spineData = getSpineData();
        as.setAnimation(0, spineData.s(a_name), false);
        sk.setSlotsToSetupPose();
        as.addListener(new AnimationState.AnimationStateAdapter() {
            @Override public void complete(int trackIndex, int loopCount) {
                on_die_clean();
            }
        });
    }

    // 清理痕迹
    void on_die_clean() {
        // 下一帧消失里去
        final ComponentActor c_actor = getActor();
        // Returning true makes the action finish after its single run on the next act.
        c_actor.addAction(new Action() {
            @Override public boolean act(float delta) {
                c_actor.destroy();
                c_actor.remove();
                return true;
            }
        });
    }

    // 扔出武器
    void on_throw_weapon() {
        ComponentActor actor = getActor();
        Skeleton sk = getSkeletonComponent(actor).getSkeleton();
        // Places the skeleton at the actor so the slot passed to Utils.createWeapon sits where the
        // enemy stands.
        sk.setPosition(actor.getX(), actor.getY());
        Slot slot = try_get_weapon_slot(sk);
        WeaponBehavior weapon = Utils.createWeapon(slot,actor.getScaleX());
        // When createWeapon returns null, no weapon is launched, but the skin reset and the S.play
        // call below still run.
        if (weapon != null) {
            weapon.setType(2);
            weapon.setPower(getWeaponPower());
            weapon.setRotateSpeed(400);
            weapon.destY = 220;
            // Horizontal speed follows the facing: a flipped skeleton throws at -300, otherwise at
            // +300.
            float s_x = sk.getFlipX() ? -300 : 300;
            weapon.make_speed_x(s_x);

            PlaygroundKongfu pg = getPg();
            if (pg != null) {
                pg.addEnemyWeapon(weapon.getActor());
            }
        }
        // 还原
        sk.setSkin(sk.getData().getDefaultSkin());
        sk.setSlotsToSetupPose();
        S.play(54);
    }

    void playSound_hook() {
        ComponentActor actor = getActor();
        // Skips a missing actor or one above y 500; the call carries this enemy's tag so the sound
        // can be stopped by tag later.
        if (actor == null || actor.getY() > 500) return;
        S.play(20, soundChannelTag, false);
    }

    // AI暂停
    void pushBC(BehaviorComponent handler) {
        // Cancels the current top when it is Cancelable before pushing; update then ticks only the
        // new entry until it is popped.
        int n = ai_bc.size();
        if (n > 0) {
            BehaviorComponent bc = ai_bc.get(n - 1);
            if (bc instanceof Cancelable) {
                ((Cancelable) bc).cancel();
            }
        }
        ai_bc.add(handler);
    }

    void resetPowers(CharacterData characterData) {
        // A specific power overrides the shared one unless it is 0. With power 5, normalPower 0
        // and weaponPower 8, normalPower becomes 5 and weaponPower stays 8. With no keys at all,
        // both become 1.
        int power = dataSource.getInt("power", 1);
        normalPower = dataSource.getInt("normalPower", 0);
        normalPower = normalPower != 0 ? normalPower : power;

        weaponPower = dataSource.getInt("weaponPower", 0);
        weaponPower = weaponPower != 0 ? weaponPower : power;
    }

    void setBC(BehaviorComponent bc) {
        // Replaces the whole stack; null leaves it empty, which is how the death checks stop all
        // ticking.
        ai_bc.clear();
        if (bc != null) {
            ai_bc.add(bc);
        }
    }

    /**
     * Must run before any make method, since those read data and health. Defaults: moveSpeed 100,
     * attackRadius 90, coinValue 1 and hp 1. Returns this so calls can be chained.
     */
    EnemyBehavior setup(int glv) {
        this.glv = glv;
        CharacterData characterData = getCharacterData();
        ComponentActor actor = getActor();
        Helper.setCharacterScales(this, dataSource);

        resetPowers(characterData);

        data = new KongFuData();
        data.speed = dataSource.getInt("moveSpeed", 100);
        data.radius = dataSource.getInt("attackRadius", 90);
        coinValue = dataSource.getInt("coinValue", 1);
        int hp = dataSource.getInt("hp", 1);
        // Health is obtained from Objects.getComponent and reset with init(hp) before it is
        // attached to the actor.
        health = Objects.getComponent(Health.class);
        health.init(hp);
        actor.addComponent(health);
        return this;
    }

    // 检查攻击时间
    boolean try_attack(long duration) {
        // With duration 800 and the last attack at 1000 ms, a call at 1900 succeeds and moves
        // attack_time to 1900, so a call at 2500 then fails.
        long now = System.currentTimeMillis();
        if (now - attack_time >= duration) {
            attack_time = now;
            return true;
        }
        return false;
    }

    Slot try_get_weapon_slot(Skeleton sk) {
        // findSlot returns null when no slot has that name, and on_throw_weapon hands that result
        // straight to Utils.createWeapon.
        String slotName = dataSource.getString("weaponSlot", "");
        return sk.findSlot(slotName);
    }

    // 只执行栈顶的行为，返回null时出栈
    @Override
    public void update(float dTime) {
        // A null return pops the entry. Success, Failure and Running all leave it in place, so a
        // finished tree stays on the stack until something else removes it.
        int n = ai_bc.size();
        if (n != 0) {
            BehaviorComponent bc = ai_bc.get(n - 1);
            if (bc.behave(dTime) == null) {
                ai_bc.remove(n - 1); // over
            }
        }
    }

    void update_attack_time() {
        attack_time = System.currentTimeMillis();
    }

    /**
     * Filled by setup. radius bounds the range test in makeBattle and makeFight; speed is the walk
     * speed in makeBattle, makeFight, makeRush2 and makeWeapon1.
     */
    static class KongFuData {
        int radius; // 探测半径
        int speed; // 移动速度
    }

    /**
     * Component tagged J_TAG that owns the Jz used by makeJ; the no-argument constructor uses a
     * chain length of 30.
     */
    static class PartJ extends PartComponent {
        private Jz jz;
        private Rectangle box = new Rectangle();

        PartJ() {
            setTag(J_TAG);
            jz = new Jz(30f);
        }

        PartJ(float chainLength, boolean flipX) {
            setTag(J_TAG);
            jz = new Jz(chainLength);
            jz.flipX = flipX;
        }

        /**
         * Marks the Jz dead before the base exit; the debug actor in makeJ checks this state to
         * remove itself.
         */
        @Override
        public void exit() {
            jz.setDead();
            super.exit();
        }

        /**
         * Returns the same Rectangle on every call, resized to 50 by 26 and centred on the actor's
         * position, so callers that need to keep the value must copy it.
         */
        Rectangle getBox(ComponentActor actor) {
            box.setSize(50, 26);
            box.setPosition(actor.getX() - box.width / 2, actor.getY() - box.height / 2);
            return box;
        }

        Jz getJz() {
            return jz;
        }
    }

    static class SoundChannel {
        int tag;
    }
}
