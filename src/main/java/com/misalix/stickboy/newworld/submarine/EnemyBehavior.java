/*
 * Runs one enemy in the submarine playground. The constructor builds a non-touchable character
 * from a DataSource, and setup then reads the bullet config, score and hp and attaches a Health
 * component. A behavior tree from build0 or build1 is installed with setRoot and ticked on each
 * update. Each tree moves the enemy sideways, and build1 also shoots on a timer, until health runs
 * out and the die branch sinks it. Shooting takes a pooled bullet actor, adds it to the playground
 * and gives it its own AI tree; water bullets rise to y 360 and then explode through
 * on_water_bomb.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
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
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;

public class EnemyBehavior extends CharacterBehavior {

    static int tag_i = 0;
    /**
     * Cached horizontal speed; -1 means not chosen yet, and getMoveSpeed fills it on first use.
     */
    private int speed = -1;
    private int score;
    Health health;
    BulletConfig bulletConfig;
    BehaviorComponent root;
    DataSource dataSource;
    String tag;

    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init() {
        init_character().setTouchable(Touchable.disabled);
    }

    /**
     * Builds a tree that only moves, with no shooting. DieComponent fails while the enemy is
     * alive, so the die sequence only goes ahead once health is gone, and moving is the other
     * branch.
     */
    BehaviorComponent build0() {
        final ComponentActor self = getActor();
        int speed = getMoveSpeed();

        // The direction comes from the actor's x at build time, so the position must be set before
        // building. An enemy at x 500 with speed 60 moves at -60, toward the left.
        if (self.getX() > 800-400) {
            speed = -speed;
        }

        MoveBehavior moveBehavior = new MoveBehavior(self).setVelocity(speed, 0);
        BehaviorComponent dieRoot = new DieComponent();
        MoveBehavior dieMoveBehavior = new MoveBehavior(self).setVelocity(0, -40);
        // After death, waits 0.2 s and then sinks at 40 units per second.
        BehaviorComponent dieGo = new SequenceRepeat(dieRoot, new NoopTime(0.2f), dieMoveBehavior);
        return new MonitorSelector(dieGo, moveBehavior);
    }

    /**
     * Each shot in the timed attack loop goes through start_shoot, which picks the bullet kind
     * from the "type" field.
     */
    BehaviorComponent build1() {
        BehaviorComponent shoot = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float elapsedTime) {
                return start_shoot();
            }
        };
        return build_shoot(shoot);
    }

    /**
     * Runs moving and attacking in parallel under the same death monitor used by build0.
     */
    BehaviorComponent build_shoot(BehaviorComponent shoot) {
        final ComponentActor self = getActor();
        int speed = getMoveSpeed();
        if (self.getX() > 800-400) {
            speed = -speed;
        }

        // move
        MoveBehavior moveBehavior = new MoveBehavior(self).setVelocity(speed, 0);

        // shoot
        float interval = dataSource.getInt("attackInterval", 1000) / 1000f;
        // Jitter is drawn once per build, so one enemy keeps the same spread. With interval 1.0
        // and jitter 0.15, each gap between shots is random within 0.85 to 1.15 s.
        float jitter = MathUtils.random(0.2f);
        BehaviorComponent shootDelay = new RandomDelay(interval - jitter, interval + jitter);
        BehaviorComponent shootRoot = new SequenceRepeat(shoot, shootDelay);
        // Waits firstAttackDelay milliseconds (default 0) once, then runs the shoot-and-delay pair
        // through Repeat with a count of -1.
        BehaviorComponent attack = new SequenceRepeat(
                new NoopTime((dataSource.getInt("firstAttackDelay", 0))/1000f), new Repeat(shootRoot, -1));
        BehaviorComponent moveAndShoot = new ParallelSelector1(moveBehavior, attack);

        // die
        BehaviorComponent dieRoot = new DieComponent();
        MoveBehavior dieMoveBehavior = new MoveBehavior(self).setVelocity(0, -40);
        BehaviorComponent dieGo = new SequenceRepeat(dieRoot, new NoopTime(0.2f), dieMoveBehavior);
        return new MonitorSelector(dieGo, moveAndShoot);
    }

    Health getHealth() {
        return health;
    }

    /**
     * The hit box values from the character data are scaled by the actor's scale. With hit_height
     * 40 and scaleY 1.5 the result is 60. Without an actor, the raw value is returned.
     */
    float getHitHeight() {
        Actor self = getActor();
        float height = getCharacterData().hit_height;
        if (self != null) {
            return height * self.getScaleY();
        } else {
            return height;
        }
    }

    float getHitWidth() {
        Actor self = getActor();
        float width = getCharacterData().hit_width;
        if (self != null) {
            return width * self.getScaleX();
        } else {
            return width;
        }
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor self = getActor();
        if (self != null) {
            return x * self.getScaleX();
        } else {
            return x;
        }
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor self = getActor();
        if (self != null) {
            return y * self.getScaleY();
        } else {
            return y;
        }
    }

    public int getHp() {
        return health.getHp();
    }

    /**
     * moveSpeed defaults to 1. If moveSpeed2 is set (not negative), a random int between the two
     * is chosen; for example, 40 and 80 give some value in 40..80. The value is cached only while
     * it is positive, so a zero or negative moveSpeed is read again and re-rolled on every call.
     */
    int getMoveSpeed() {
        if(speed > 0) {
            return speed;
        }
        speed = dataSource.getInt("moveSpeed", 1);
        int speed2 = dataSource.getInt("moveSpeed2", -1);
        if (speed2 < 0) return speed;
        speed = MathUtils.random(speed, speed2);
        return speed;
    }

    /**
     * The enemy may sit inside a PolyGroup, so one level is skipped to reach the playground.
     * Returns null when the actor has no parent.
     */
    public PlaygroundSubmarine getPg() {
        Group par = getActor().getParent();
        if (par instanceof PolyGroup) {
            par = par.getParent();
        }
        if (par == null) {
            return null;
        }
        return (PlaygroundSubmarine) par;
    }

    int getScore() {
        return score;
    }

    public boolean isAlive() {
        return health.isAlive();
    }

    /**
     * Starts with a random sideways velocity of -100..100 and 20 upward, and accelerates upward at
     * 80. The actor is null here; start_shoot binds the bullet later with setActor.
     */
    MoveAccBehavior make_para_curve(boolean flip) {
        MoveAccBehavior move = new MoveAccBehavior(null);
        move.setAcc(0, 80);
        move.setVelocity(MathUtils.random(-100,100), 20);
        move.updateRotation(flip);
        return move;
    }

    void registerDie() {
    }

    void on_die_cleanup() {
        final ComponentActor self = getActor();
        self.destroy();
        PlaygroundSubmarine pg = getPg();
        pg.removeEnemy(self);
    }

    /**
     * Plays the animation named by the spine data entry for key, once. When it completes, cleanup
     * is queued as an action on the actor rather than run inside the listener. If the key has no
     * entry, no animation plays and cleanup is never scheduled.
     */
    void on_die_start(String key) {
        String s = getSpineData().s(key);
        final ComponentActor actor = getActor();
        if (s != null) {
            SkeletonComponent render = getSkeletonComponent(actor);
            final AnimationState anim = render.getAnimationState();
            anim.setAnimation(0, s, false);

            // cleanup next frame
            anim.addListener(new AnimationState.AnimationStateAdapter() {
                public void complete(int trackIndex, int loopCount) {
                    actor.addAction(new Action() {
                        public boolean act(float delta) {
                            on_die_cleanup();
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * The bullet's parent is taken as the playground. The player is hit through
     * handle_bomb_to_player, the bullet leaves the playground's bullet container, and an explosion
     * effect starts at the bullet's position.
     */
    void on_water_bomb(ComponentActor bullet) {
        PlaygroundSubmarine pg = (PlaygroundSubmarine) bullet.getParent();

        pg.handle_bomb_to_player(bullet, 5, 24);
        pg.removeBulletFromContainer(bullet);

        BulletConfig config = bulletConfig;
        float x = bullet.getX();
        float y = bullet.getY();
        SpineData data = PlatformDC.get().csv().getSpineData("eSubQiantingbaozha");

        final ComponentActor b1 = EffectUtils.play(data, "animation");
        b1.setPosition(x,y);
        pg.addActor(b1);

        // The sound hook is registered only when the explosion's x lies strictly between 0 and
        // 800.
        if (x > 0 && x < 800) {
            SkeletonComponent render_b1 = (SkeletonComponent) b1.getComponent(Subsystem.RENDER);
            bomb_hook.reset(data.s("animation"),0.5f,null);
            render_b1.getAnimationState().getHook().register(bomb_hook);
        }
        final ComponentActor finalBullet11 = bullet;
        // Destruction is deferred to the bullet's next act, and then the actor is handed back to
        // the pool with Objects.putCA.
        bullet.addAction(new Action() {
            public boolean act(float delta) {
                finalBullet11.destroy();
                finalBullet11.remove();
                Objects.putCA(finalBullet11);
                return true;
            }
        });
    }

    /**
     * One static hook is shared by every explosion and reset before each registration. Whenever it
     * fires, it plays sound 2.
     */
    static MyUevent bomb_hook = new MyUevent() {
        @Override
        public boolean invoke(int code, Object data) {
            S.play(2);
            return true;
        }
    };

    /**
     * Returns null when setup found no "config" key, which makes every shoot method return early.
     * Otherwise it fills a pooled actor with a BulletBox of type 2 and power 2, a render component
     * and a DynamicComponent.
     */
    ComponentActor prepare_shoot() {
        final ComponentActor bullet;
        final BulletConfig config = bulletConfig;
        if (config == null) {
            return null;
        }

        final ComponentActor bullet1 = Objects.getCA();
        bullet = bullet1;

        BulletBox b = Objects.getComponent(BulletBox.class);
        bullet1.addComponent(b);
        b.setType(2);
        b.setPower(2);

        BulletConfig.BulletType r_type = config.getResource_type();
        if (r_type == BulletConfig.BulletType.Image) {
            // image
            bullet1.addComponent(config.buildImage(config.getResourceName()));
            // The box is offset by half the size, so it is centred on the bullet's position.
            b.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
        } else if (r_type == BulletConfig.BulletType.Spine) {
            // skeleton
            SkeletonComponent render = config.buildSkeleton(config.getResourceName());
            bullet1.addComponent(render);
            // The resource name is taken to have the form "file:animation"; the part after the
            // colon is looped.
            render.getAnimationState().setAnimation(0, config.getResourceName().split(":")[1], true);
            render.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    // Each skeleton update copies the actor's rotation onto the root bone, so the
                    // sprite turns with the bullet.
                    skeleton.getRootBone().setRotation(bullet1.getRotation());
                }
            });
            b.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
        }
        // scale is a percentage; the default of 100 gives 1.0.
        Helper.setBulletScale(bullet1, b, dataSource.getInt("scale",100)/100.0f);
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        // This downward-independent motion of vy 50 and ay 10 stays in effect only for shoot2. The
        // other shoot methods remove DYNAMIC and move the bullet with a tree instead.
        dc.vy = 50;
        dc.ay = 10;
        bullet1.addComponent(dc);
        return bullet;
    }

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }

    /**
     * Must run before a tree is built or update is ticked, since DieComponent and getHp read
     * health.
     */
    EnemyBehavior setup(int glv) {
        final ComponentActor self = getActor();
        CSV_center data = PlatformDC.get().csv();

        Helper.setCharacterScales(this, dataSource);

        // shoot
        String bulletKey = dataSource.getString("config", null);
        if (bulletKey != null) {
            bulletConfig = data.getBulletConfig(bulletKey);
        }

        // score
        score = dataSource.getInt("score", 1);

        // health
        int hp = dataSource.getInt("hp", 1);

        health = Objects.getComponent(Health.class);
        health.init(hp);

        self.addComponent(health);

        registerDie();
        return this;
    }

    void shoot1() {
        // rises until y reaches 360, then explodes after a short delay
        final ComponentActor self = getActor();
        final ComponentActor bullet = prepare_shoot();
        if (bullet == null) {
            return;
        }
        PlaygroundSubmarine pg = getPg();
        pg.addBullet(bullet);
        bullet.setPosition(self.getX(), self.getY());

        // Fails while the bullet is below 360, so the monitor keeps moving it upward at 100. At
        // 360 or above it succeeds, and the sequence goes on to the 0.5 s wait and the explosion.
        BehaviorComponent waitTop = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float elapsedTime) {
                if (bullet.getY() < 360) {
                    return ReturnCode.Failure;
                }
                return ReturnCode.Success;
            }
        };
        BehaviorComponent para = waitTop;
        MoveBehavior curve = new MoveBehavior(bullet).setVelocity(0, 100);
        BehaviorComponent para_curve = new MonitorSelector(para, curve);
        BehaviorComponent bomb = new NoopTime(0.5f);

        BehaviorComponent hook = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float elapsedTime) {
                on_water_bomb(bullet);
                return ReturnCode.Success;
            }
        };

        BehaviorComponent root = new SequenceRepeat(para_curve, bomb, hook);

        AIComponent ai = new AIComponent();
        ai.setRoot(root);
        bullet.addComponent(ai);
        // Removing the dynamic component leaves the AI tree as the only thing moving the bullet.
        bullet.removeComponent(Subsystem.DYNAMIC);
    }

    /**
     * No AI tree is added, so the bullet flies with the DynamicComponent values set in
     * prepare_shoot.
     */
    void shoot2() {
        final ComponentActor self = getActor();
        final ComponentActor bullet = prepare_shoot();
        if (bullet == null) {
            return;
        }

        PlaygroundSubmarine pg = getPg();
        pg.addBullet(bullet);

        bullet.setPosition(self.getX(), self.getY());
    }

    /**
     * The caller's tree alone drives the bullet; it is never exploded here.
     */
    ComponentActor shoot_out(final BehaviorComponent root) {
        final ComponentActor bullet;
        final ComponentActor self = getActor();
        bullet = prepare_shoot();
        if (bullet == null) {
            return null;
        }
        PlaygroundSubmarine pg = getPg();
        pg.addBullet(bullet);
        bullet.setPosition(self.getX(), self.getY());

        AIComponent ai = new AIComponent();
        ai.setRoot(root);
        bullet.addComponent(ai);
        bullet.removeComponent(Subsystem.DYNAMIC);
        return bullet;
    }

    /**
     * Same rise, wait and explode pattern as shoot1, but the caller supplies the rising movement
     * and the wait in seconds.
     */
    ComponentActor shoot_water(final BehaviorComponent move, final float delay) {

        final ComponentActor self = getActor();
        final ComponentActor bullet = prepare_shoot();
        if (bullet == null) {
            return null;
        }

        PlaygroundSubmarine pg = getPg();
        pg.addBullet(bullet);
        bullet.setPosition(self.getX(), self.getY());

        BehaviorComponent waitTop;
        waitTop = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float elapsedTime) {
                if (bullet.getY() < 360) {
                    return ReturnCode.Failure;
                } else {
                    return ReturnCode.Success;
                }
            }
        };
        BehaviorComponent para = waitTop;
        BehaviorComponent para_curve = new MonitorSelector(para, move);
        BehaviorComponent bomb = new NoopTime(delay);

        BehaviorComponent hook = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float elapsedTime) {
                on_water_bomb(bullet);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent root = new SequenceRepeat(para_curve, bomb, hook);

        AIComponent ai = new AIComponent();
        ai.setRoot(root);
        bullet.addComponent(ai);
        bullet.removeComponent(Subsystem.DYNAMIC);
        return bullet;
    }

    /**
     * type has two characters: the first picks the launch ('o' out, 's' water) and the second
     * picks the path ('l' straight up at 200, 'p' parabolic). For example, "sp" makes a parabolic
     * water bullet that waits bombDelay, default 500 ms or 0.5 s. Any other length or letter, or a
     * missing bullet config, returns Failure. The default is "ol".
     */
    ReturnCode start_shoot() {

        String enemyType = dataSource.getString("type", "ol");

        if (enemyType.length() != 2) {
            return ReturnCode.Failure;
        }

        final MoveBehavior move;
        switch (enemyType.charAt(1)) {
            case 'l':
                MoveBehavior line = new MoveBehavior(null).setVelocity(0, 200);
                move = line;
                break;
            case 'p':
                MoveAccBehavior curve = make_para_curve(true);
                move = curve;
                break;
            default:
                return ReturnCode.Failure;
        }

        final ComponentActor bullet;
        switch (enemyType.charAt(0)) {
            case 'o':
                bullet = shoot_out(move);
                break;
            case 's':
                bullet = shoot_water(move, dataSource.getInt("bombDelay", 500)/1000f);
                break;
            default:
                return ReturnCode.Failure;
        }
        if (bullet == null) {
            return ReturnCode.Failure;
        }
        // The movement was made before the bullet existed. The bullet's tree holds this same
        // object, so binding it now points that movement at the bullet.
        move.setActor(bullet);

        return ReturnCode.Success;
    }

    /**
     * Does nothing until setRoot has installed a tree.
     */
    @Override
    public void update(float delta) {
        if (root != null) {
            root.behave(delta);
        }
    }

    /**
     * Gate for the die branch: it returns Failure while alive and Success once health is no longer
     * alive.
     */
    class DieComponent implements BehaviorComponent {
        int deathCount = 0;

        @Override
        public ReturnCode behave(float elapsedTime) {
            ReturnCode ret;
            if (health.isAlive()) {
                ret = ReturnCode.Failure;
            } else {
                if (deathCount == 0) {
                    deathCount++;
                }
                ret = ReturnCode.Success;
            }
            return ret;
        }

        String getDieKey() {
            return "die";
        }
    }

}
