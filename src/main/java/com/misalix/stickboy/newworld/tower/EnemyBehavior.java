/*
 * Builds and runs behavior trees for the ASSAULT, GIANT, BOMBER, TANK, PARACHUTE and AIRCRAFT
 * enemy types. Each build method sets enemy_type_id, starts an animation and registers hooks that
 * fire shots or damage at set points of attack animations. It returns a tree whose outer
 * MonitorSelector puts a die check first, which is stored by setRoot and ticked by update each
 * frame. setup must run before any tick, because it creates the Health that every die check reads
 * and resolves the emit slot that shots start from. Bullets are pooled actors that get a visual, a
 * BulletBox and a DynamicComponent, and are handed to the playground two parents above the enemy.
 */
package com.misalix.stickboy.newworld.tower;

import static net.misalix.behavior.tree.core.ReturnCode.Failure;
import static net.misalix.behavior.tree.core.ReturnCode.Running;
import static net.misalix.behavior.tree.core.ReturnCode.Success;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.airplane.ParachuteComponent;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.BehaviorComponentAdapter;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior
{
	/**
	 * Type ids stored in enemy_type_id by the build methods; play_die_sound and play_hit_sound
	 * switch on them to pick sounds.
	 */
	public static final int ENEMY_TYPE__ASSAULT = 1;
	public static final int ENEMY_TYPE__PARACHUTE = 2;
	public static final int ENEMY_TYPE__TANK = 3;
	public static final int ENEMY_TYPE__GIANT = 4;
	public static final int ENEMY_TYPE__AIRCRAFT = 5;
	public static final int ENEMY_TYPE__BOMBER = 6;

	/**
	 * Scratch vector shared by every instance; prepare_shoot writes the emit point into it, so its
	 * value holds only until the next prepare_shoot call.
	 */
	private static final Vector2 dxy = new Vector2();
	/**
	 * Counter shared by all enemies that hands out a new sound channel tag each time a tank's move
	 * animation starts, so one tank's stopByTag does not cut another tank's sound.
	 */
	static int soundTag = 1;
	int enemy_type_id;
	/**
	 * Created and attached in setup; every die check in the trees reads it, so setup must run
	 * before the tree is ticked.
	 */
	Health health;
	/**
	 * Slot named by the emitSlot config and resolved in setup; null when that config is absent,
	 * and then prepare_shoot yields no bullet.
	 */
	Slot emitSlot;
	/**
	 * Tree ticked by update; on_hit2 cancels it when the enemy is drawn back.
	 */
	BehaviorComponent root;
	boolean draw_back;
    DataSource dataSource;

	/**
	 * The character data goes to the base class before init, so init_character can build the actor
	 * from it.
	 */
	public EnemyBehavior(DataSource dataSource0)
	{
		super(dataSource0.getCharacterData());
		dataSource = dataSource0;
		init();
	}

	/**
	 * Milliseconds between attacks, default 1000; callers divide by 1000 to get seconds, so the
	 * default becomes 1.0.
	 */
	private int attack_interval()
	{
		return readInt("attackInterval", 1000);
	}

	/**
	 * Distance from the tower x within which CloseTower counts the enemy as arrived; default 0.
	 */
	private int attack_radius()
	{
		return readInt("attackR", 0);
	}

	/**
	 * Leaf that sets the skeleton's facing on every tick and returns the given code; the aircraft
	 * legs use it to start each pass facing the way they move.
	 */
	static BehaviorComponent buildFlipX(final Skeleton skeleton, final boolean flipX, final ReturnCode rc)
	{
		return new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				skeleton.setFlipX(flipX);
				return rc;
			}
		};
	}

	/**
	 * Leaf that advances an EmitterSimulator2 by dt and returns Running until it yields a take. It
	 * then sends event kind 3 with the given message to the enemy's actor and returns Success; the
	 * handler from registerDie consumes messages 1 and 2. first_take presets elapsed to 0 instead
	 * of 1.
	 */
	static BehaviorComponent buildSimulate(EnemyBehavior enemy, float interval, final int message, boolean first_take)
	{
		final EnemyBehavior enemy_f = enemy;
		final EmitterSimulator2 simulator = new EmitterSimulator2(interval);
		simulator.setEnabled(true);
		simulator.setElapsed(first_take ? 0 : 1);
		return new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				simulator.update(dt);
				if (!simulator.take())
				{
					return Running;
				}
				enemy_f.getActor().event((short) 3, message, null);
				return Success;
			}
		};
	}

	/**
	 * Speed used for every shot's velocity, default 220.
	 */
	private int bullet_speed()
	{
		return readInt("bulletSpeed", 220);
	}

	private int emitOffx()
	{
		return readInt("emitOffx", 0);
	}

	private int emitOffy()
	{
		return readInt("emitOffy", 0);
	}

	private int getHP()
	{
		return dataSource.getInt("hp", 1);
	}

	private int getPower()
	{
		return dataSource.getInt("power", 1);
	}

	/**
	 * Every config read in this class goes through dataSource, so a missing key yields the given
	 * default.
	 */
	private int readInt(String name, int default_value)
	{
		return dataSource.getInt(name, default_value);
	}

	/**
	 * Touch is disabled so stage hit tests pass through the enemy actor.
	 */
	private void init()
	{
		ComponentActor character = init_character();
		character.setTouchable(Touchable.disabled);
	}

	private int moveSpeed()
	{
		return readInt("moveSpeed", 10);
	}

	/**
	 * The animation state lives on the actor's RENDER component, which must be a SkeletonComponent
	 * or the cast in tosc throws.
	 */
	static AnimationState toAs(SkeletonComponent pp)
	{
		return pp.getAnimationState();
	}

	static AnimationState toAs(EnemyBehavior enemy)
	{
		return toAs(tosc(enemy.getActor()));
	}

	static SkeletonComponent tosc(ComponentActor pp)
	{
		return (SkeletonComponent) pp.getComponent(Subsystem.RENDER);
	}

	/**
	 * Drops a bullet from the aircraft's own position, moving along negative x and slightly down,
	 * then pulled by gravity -300. With the default speed 220, vx is -220 and vy is -220 / 4 =
	 * -55; the division is on ints, so a speed of 221 also gives -55.
	 */
	void aircraft_fire()
	{
		final ComponentActor enemy = getActor();
		final CharacterData cd = getCharacterData();
		ComponentActor bullet = Objects.getCA();

		// Config
		BulletConfig bc = PlatformDC.get().csv().getBulletConfig(cd.getString("config", null));
		// The bullet's look comes from the bullet config named by this character's config key.
		buildBullet(bullet, bc);
		// Position
		bullet.setPosition(enemy.getX(), enemy.getY());

		// Tag Component
		BulletBox bb = Objects.getComponent(BulletBox.class);
		bb.set(bc);
		bb.setType(2);
		bb.setPower(getPower());
		bullet.addComponent(bb);

		// Dynamic
		DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
		dc.vx = -bullet_speed();
		dc.vy = -bullet_speed() / 4;
		dc.ax = 0;
		dc.ay = -300;
		bullet.addComponent(dc);

		// The scale config is a percentage: 150 gives 1.5. buildBullet has already set the same
		// scale on the actor; this call also passes it with the BulletBox.
		Helper.setBulletScale(bullet, bb, dataSource.getInt("scale", 100) / 100f);
		getPg().addBullet(bullet);

		S.play(13);
	}

	/**
	 * Fires a level bullet from the actor's position in the direction the skeleton faces, falling
	 * under gravity -300.
	 */
	void aircraft_fire2(final Skeleton skeleton)
	{
		final ComponentActor enemy = getActor();
		final CharacterData cd = getCharacterData();
		ComponentActor bullet = Objects.getCA();

		// Config
		BulletConfig bc = PlatformDC.get().csv().getBulletConfig(cd.getString("config", null));
		buildBullet(bullet, bc);
		// Position
		bullet.setPosition(enemy.getX(), enemy.getY());

		// Tag Component
		BulletBox bb = Objects.getComponent(BulletBox.class);
		bb.set(bc);
		bb.setType(2);
		bb.setPower(getPower());
		bullet.addComponent(bb);
		Helper.setBulletScale(bullet, bb, dataSource.getInt("scale", 100) / 100f);

		// Dynamic
		DynamicComponent dc = Objects.getComponent(DynamicComponent.class);

		// Bullet Direction
		int speed = bullet_speed();
		// A flipped skeleton faces negative x, so speed 220 gives vx -220 when flipped and +220
		// otherwise.
		dc.vx = skeleton.getFlipX() ? -speed : speed;
		dc.vy = 0;
		dc.ax = 0;
		dc.ay = -300;
		dc.time_scale = 1.0f;

		bullet.addComponent(dc);

		getPg().addBullet(bullet);
		S.play(13);
	}

	// 进入范围
	BehaviorComponent aircraft_poll_fire(EnemyBehavior enemy_, final Skeleton skeleton)
	{
		// Fire check for buildAircraft2: it shoots and succeeds only while the actor is within 240
		// of x = 400 (x from 160 to 640) and then only on a 10% roll per tick; otherwise Failure
		// with no shot.
		final EnemyBehavior thiz = this;
		final ComponentActor actor = enemy_.getActor();
		return new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				boolean ok = Math.abs(actor.getX() - 400) <= 240 && MathUtils.randomBoolean(0.1f);
				if (ok)
				{
					thiz.aircraft_fire2(skeleton);
					return Success;
				}
				else
				{
					return Failure;
				}
			}
		};
	}

	/**
	 * Player damage equals this enemy's power config (default 1); the attack-animation hooks of
	 * assault and giant enemies call it.
	 */
	void attack_callback()
	{
		getPg().on_player_hurt(getPower());
	}

	// 飞行在空中
	BehaviorComponent buildAircraft(EnemyBehavior t2, BirthInfo info)
	{
		// Patrols by alternating two timed legs, one with velocity +moveSpeed facing unflipped and
		// one with -moveSpeed facing flipped; during either leg bc_poll_fire may drop a bomb via
		// aircraft_fire.
		final EnemyBehavior enemy = t2;
		enemy_type_id = ENEMY_TYPE__AIRCRAFT;

		final ComponentActor ca = enemy.getActor();
		final Skeleton skeleton = enemy.getSkeleton(ca);
		final AnimationState state = toAs(enemy);
		final SpineData data = getSpineData();
		final int move_speed = moveSpeed();
		final float fire_interval = attack_interval() / 1000f;

		final BehaviorComponent bc_die = buildDie();
		// Shoots only while shouldDropMissile holds, that is within 70 of x = 400 and on a 10%
		// roll; Failure otherwise.
		final BehaviorComponent bc_poll_fire = new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				boolean ok = shouldDropMissile(enemy);
				if (!ok)
				{
					return Failure;
				}
				aircraft_fire();
				return Success;
			}
		};

		BehaviorComponent bc_left;
		final BehaviorComponent bc_right;
		{
			MoveBehavior move_left = new MoveBehavior(enemy.getActor()).setVelocity(move_speed, 0f);
			// The same bc_poll_fire instance is shared by both legs.
			MonitorSelector bc1 = new MonitorSelector(bc_poll_fire, move_left);

			SequenceRepeat bcs = new SequenceRepeat(buildFlipX(skeleton, false, Success), bc1, move_left);
			// Each leg is bounded by a Timer of the attack interval in seconds, 1.0 with the
			// default 1000 ms.
			bc_left = new Timer(bcs, fire_interval);
		}
		{
			MoveBehavior move_right = new MoveBehavior(enemy.getActor()).setVelocity(-move_speed, 0f);
			MonitorSelector bc1 = new MonitorSelector(bc_poll_fire, move_right);

			SequenceRepeat bcs = new SequenceRepeat(buildFlipX(skeleton, true, Success), bc1, move_right);
			bc_right = new Timer(bcs, fire_interval);
		}

		// info.left picks which leg runs first; the SequenceRepeat then alternates between them.
		SequenceRepeat bc_fly = info.left ? new SequenceRepeat(bc_left, bc_right) : new SequenceRepeat(bc_right, bc_left);

		// The start position comes from BirthInfo, which must be filled with pos before this call.
		ca.setPosition(info.x0, info.y0);
		state.setAnimation(0, data.s("move"), true);
		return new MonitorSelector(bc_die, bc_fly);
	}

	BehaviorComponent buildAircraft2(EnemyBehavior enemy)
	{
		final EnemyBehavior eb = enemy;
		enemy_type_id = ENEMY_TYPE__AIRCRAFT;

		final ComponentActor actor = eb.getActor();
		SkeletonComponent pp = getSkeletonComponent(actor);
		final Skeleton skeleton = pp.getSkeleton();
		final AnimationState state = pp.getAnimationState();
		final SpineData data = getSpineData();
		final int moveSpeed = moveSpeed();

		BehaviorComponent bc_die = buildDie();
		final BehaviorComponent bc_poll_fire = aircraft_poll_fire(eb, skeleton);

		final MoveBehavior move_left = new MoveBehavior(actor).setVelocity(moveSpeed, 0f);
		final MoveBehavior move_right = new MoveBehavior(actor).setVelocity(-moveSpeed, 0f);

		// Turn edges are inset by half the scaled hit width: hit_width 100 at scale 0.8 gives 80,
		// so left_x is 40 and right_x is 760 on the 800-wide span.
		final float hit_width_2 = eb.getCharacterData().hit_width * actor.getScaleX();
		final float right_x = 800 - hit_width_2 / 2;
		final float left_x = hit_width_2 / 2;
		// Succeeds once the actor reaches left_x and turns it to face positive x; fails while the
		// actor is still inside.
		BehaviorComponent turn_left = new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				boolean turn = actor.getX() <= left_x;
				if (turn)
				{
					skeleton.setFlipX(false);
				}
				return turn ? Success : Failure;
			}
		};
		BehaviorComponent turn_right = new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				boolean turn = actor.getX() >= right_x;
				if (turn)
				{
					skeleton.setFlipX(true);
				}
				return turn ? Success : Failure;
			}
		};

		// fly_left moves with -moveSpeed and fly_right with +moveSpeed, and each checks
		// bc_poll_fire while it moves.
		SequenceRepeat fly_left = new SequenceRepeat(new MonitorSelector(bc_poll_fire, move_right), move_right);
		SequenceRepeat fly_right = new SequenceRepeat(new MonitorSelector(bc_poll_fire, move_left), move_left);

		BehaviorComponent bc_fly;
		{

			// The start direction depends on which side of x = 400 the actor is on; right of it,
			// the aircraft faces flipped and runs zz1, heading for left_x, first.
			if (actor.getX() > 400)
			{
				skeleton.setFlipX(true);
				final BehaviorComponent zz1 = new MonitorSelector(turn_left, fly_left);
				final BehaviorComponent zz2 = new MonitorSelector(turn_right, fly_right);

				// After each leg its MonitorSelector is cancelled through the Cancelable cast, so
				// that leg's state is reset before the SequenceRepeat comes back to it.
				bc_fly = new SequenceRepeat(zz1, new BehaviorComponent()
				{
					public ReturnCode behave(float dt)
					{
						((Cancelable)zz1).cancel();
						return Success;
					}
				}, zz2, new BehaviorComponent()
				{
					public ReturnCode behave(float dt)
					{
						((Cancelable)zz2).cancel();
						return Success;
					}
				});
			}
			else
			{
				skeleton.setFlipX(false);
				final BehaviorComponent zz1 = new MonitorSelector(turn_left, fly_left);
				final BehaviorComponent zz2 = new MonitorSelector(turn_right, fly_right);

				bc_fly = new SequenceRepeat(zz2, new BehaviorComponent()
				{
					public ReturnCode behave(float dt)
					{
						((Cancelable)zz2).cancel();
						return Success;
					}
				}, zz1, new BehaviorComponent()
				{
					public ReturnCode behave(float dt)
					{
						((Cancelable)zz1).cancel();
						return Success;
					}
				});
			}

		}

		state.setAnimation(0, data.s("move"), true);
		// Hook on the move animation at its 0 mark plays sound 14 on every pass.
		state.getHook().register(new MyUevent(data.s("move"), 0f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				S.play(14);
				return false;
			}
		});
		state.setTimeScale(1.0397052f);
		return new MonitorSelector(bc_die, bc_fly);
	}

	/**
	 * Assault enemies deal damage through the hook at the 0.6 mark of the attack animation, not
	 * from the tree; the tree is shared with giants in buildAssault_.
	 */
	BehaviorComponent buildAssault(EnemyBehavior e)
	{
		enemy_type_id = ENEMY_TYPE__ASSAULT;

		AnimationState as = toAs(e);
		final SpineData data = getSpineData();
		as.getHook().register(new MyUevent(data.s("attack"), 0.6f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				attack_callback();
				return false;
			}
		});

		return buildAssault_(e);
	}

	/**
	 * Walks toward x = 400 until CloseTower reports arrival within attackR, then repeats the
	 * attack animation on the attack interval; bc_die is the first child of the outer selector.
	 */
	BehaviorComponent buildAssault_(final EnemyBehavior enemy)
	{
		final ComponentActor actor = enemy.getActor();
		final Skeleton skeleton = enemy.getSkeleton(actor);
		final AnimationState state = toAs(enemy);
		final SpineData data = getSpineData();

		final BehaviorComponent bc_die = buildDie();
		// if arrive tower then 'do something' 's' means skeleton-data's anim_name
		final CloseTower ct = new CloseTower(enemy, 400, attack_radius());

		int speed = moveSpeed();

		// Enemies spawned right of x = 400 walk with negative speed and face flipped, so moveSpeed
		// 10 becomes -10.
		if (actor.getX() > 400)
		{
			speed = -speed;
			skeleton.setFlipX(true);
		}
		final BehaviorComponent bc_body = new MoveBehavior(actor).setVelocity(speed, 0f);

		final float attack_interval = attack_interval() / 1000f;
		// Elapsed is preset to one full interval here, while the parachute emitters keep
		// EmitterSimulator2's default.
		final BehaviorComponent bc_attack = new Emit(
				new EmitterSimulator2(attack_interval).setEnabled(true).setElapsed(attack_interval)
		)
		{
			public void invoke()
			{
				state.setAnimation(0, data.s("attack"), false);
				// idle is queued after the one-shot attack, so the track goes on looping instead
				// of stopping on the attack's last frame.
				state.addAnimation(0, data.s("idle"), true, 0);
			}
		};
		MonitorSelector bc_m = new MonitorSelector(ct, bc_body);
		Repeat bc_r = new Repeat(bc_attack, -1);
		SequenceRepeat bc_sr = new SequenceRepeat(bc_m, bc_r);
		MonitorSelector bcz = new MonitorSelector(bc_die, bc_sr);

		state.setAnimation(0, data.s("move"), true);
		return bcz;
	}

	/**
	 * Walks to within attackR of x = 400, then self-destructs in a single tick: it plays attack,
	 * drains its HP, hurts the player and removes itself from the playground's enemy bookkeeping.
	 */
	BehaviorComponent buildBomber(EnemyBehavior enemy)
	{
		enemy_type_id = ENEMY_TYPE__BOMBER;

		final ComponentActor actor = enemy.getActor();
		final Skeleton skeleton = enemy.getSkeleton(actor);
		final AnimationState state = toAs(enemy);
		final SpineData data = getSpineData();

		final BehaviorComponent bc_die = buildDie();

		// if arrive tower then attack
		final CloseTower ct = new CloseTower(enemy, 400, attack_radius())
		{
			protected void onFirstClose()
			{
				super.onFirstClose();
			}
		};

		int speed = moveSpeed();

		if (actor.getX() > 400)
		{
			speed = -speed;
			skeleton.setFlipX(true);
		}
		final BehaviorComponent bc_body = new MoveBehavior(actor).setVelocity(speed, 0f);

		final BehaviorComponent bc_attack = new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				state.setAnimation(0, data.s("attack"), false);
				// Subtracting the full maximum HP is the self-destruct; bc_die checks
				// health.isAlive() on every tick and sits ahead of this branch.
				health.addHP(-health.getMax());
				invoke_bomb();

				S.play(2);

				PlaygroundTower pg = getPg();
				// Collection, removal from the enemy container and the count update happen here;
				// the actor stays on stage until on_die_cleanup runs.
				pg.collector.collect(pg, actor);
				pg.removeEnemyFromContainer(actor);
				pg.updateEnemyNumber();
				return Success;
			}
		};
		MonitorSelector bc_m = new MonitorSelector(ct, bc_body);
		SequenceRepeat bc_sr = new SequenceRepeat(bc_m, bc_attack);
		MonitorSelector bcz = new MonitorSelector(bc_die, bc_sr);

		state.setAnimation(0, data.s("move"), true);

		return bcz;
	}

	// builds the bullet actor's visual and applies the enemy's scale
	ComponentActor buildBullet(ComponentActor ca, BulletConfig bc)
	{
		// A null actor means a fresh one is taken from the Objects pool, as prepare_shoot does.
		if (ca == null)
		{
			ca = Objects.getCA();
		}
		// Visual
		BulletConfig.BulletType type = bc.getResource_type();
		// Image bullets get a built image component; Spine bullets get a skeleton that follows the
		// actor's rotation. Any other type gets no visual but is still scaled.
		if (type == BulletConfig.BulletType.Image)
		{
			String url = bc.getResourceName();
			ca.addComponent(bc.buildImage(url));
		}
		else if (type == BulletConfig.BulletType.Spine)
		{
			final ComponentActor boundActor = ca;
			// add Skeleton Component
			String resource_name = bc.getResourceName();
			SkeletonComponent skc = bc.buildSkeleton(resource_name);
			ca.addComponent(skc);

			// add hook to synchronize rotation
			skc.setHook(new SkeletonComponent.Hook()
			{
				public void update(Skeleton skeleton)
				{
					float rotation = boundActor.getRotation();
					skeleton.getRootBone().setRotation(rotation);
				}
			});

			// set flip of the skeleton from boundActor
			Skeleton me = skc.getSkeleton();
			SkeletonComponent skeletonComponent = getSkeletonComponent(boundActor);
			Skeleton other_skeleton = skeletonComponent.getSkeleton();
			boolean is_flip_x = other_skeleton.getFlipX();
			me.setFlipX(is_flip_x);

			// play animation, resource_name is '<spine>:<anim>'
			String[] array = resource_name.split(":");
			// The resource name must contain a ':'; without one, array[1] is out of bounds.
			SpineData sd = PlatformDC.get().csv().getSpineData(array[0]);
			skc.getAnimationState().setAnimation(0, sd.s(array[1]), true);
		}
		// The scale config is a percentage, default 100: 80 gives 0.8.
		ca.setScale(dataSource.getInt("scale", 100) / 100f);
		return ca;
	}

	/**
	 * Die check used as the first child of most trees. It returns Failure while health is alive;
	 * on the first dead tick it calls on_die_start("die") once, guarded by cc, and it keeps
	 * returning Success after that.
	 */
	BehaviorComponent buildDie()
	{
		final EnemyBehavior enemy = this;
		return new BehaviorComponent()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (enemy.health.isAlive()) return Failure;

				if (cc == 0)
				{
					enemy.on_die_start("die");
					cc++;
				}
				return Success;
			}
		};

	}

	// 重甲兵
	BehaviorComponent buildGiant(EnemyBehavior e)
	{
		// Giants share the assault tree but deal damage earlier, at the 0.3 mark of their attack
		// animation.
		enemy_type_id = ENEMY_TYPE__GIANT;

		AnimationState as = toAs(e);
		final SpineData data = getSpineData();
		as.getHook().register(new MyUevent(data.s("attack"), 0.3f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				attack_callback();
				return false;
			}
		});

		return buildAssault_(e);
	}

	// 在空中
	BehaviorComponent buildParachute(final EnemyBehavior e)
	{
		// Sinks at moveSpeed while shooting on a timer and switches to idle2 once at or below y =
		// 100. It then keeps shooting with shoot2 until the playground reports an enemy win, and
		// then switches to the win idle.
		enemy_type_id = ENEMY_TYPE__PARACHUTE;

		final EnemyBehavior enemy = e;
		final ComponentActor actor = e.getActor();
		final AnimationState state = toAs(e);
		final Skeleton skeleton = e.getSkeleton(actor);
		final SpineData data = e.getSpineData();

		final BehaviorComponent bc_die = new BehaviorComponent()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (enemy.health.isAlive()) return Failure;
				if (cc == 0)
				{
					// A death above y = 100 uses die1 and one at or below uses die2: y 150 gives
					// die1 and y 100 gives die2.
					String die_name = actor.getY() > 100 ? "die1" : "die2";
					enemy.on_die_start(die_name);
					cc++;
				}
				return Success;
			}
		};
		BehaviorComponent idle_if_low; // switch to idle when enemy is low
		{
			final BehaviorComponent c22 = new BehaviorComponent()
			{
				int cc = 0;

				public ReturnCode behave(float dt)
				{
					if (actor.getY() > 100) // is high
					{
						return Failure;
					}
					else // is low
					{
						// cc makes the idle2 switch happen once, so later low ticks do not restart
						// the animation.
						if (cc == 0)
						{
							// Play animation idle2
							cc++;
							state.setAnimation(0, data.s("idle2"), true);
						}
						return Success;
					}
				}
			};
			idle_if_low = c22;
		}

		{
			// Enemies right of x = 400 face flipped; this enemy has no horizontal movement, so
			// only its facing changes.
			if (actor.getX() > 400)
			{
				skeleton.setFlipX(true);
			}
		}

		// A negative y velocity makes the enemy sink at moveSpeed, default 10.
		final BehaviorComponent bc_body = new MoveBehavior(actor).setVelocity(0f, -moveSpeed());

		final float attack_interval = attack_interval() / 1000f;
		BehaviorComponent shoot_1;
		{
			// No setElapsed here, unlike the tank and assault emitters.
			EmitterSimulator2 simulator = new EmitterSimulator2(attack_interval).setEnabled(true);
			shoot_1 = new Emit(simulator)
			{
				public void invoke()
				{
					state.setAnimation(0, data.s("shoot1"), false);
					state.addAnimation(0, data.s("idle1"), true, 0f);
				}
			};
		}

		BehaviorComponent shoot_2;
		{
			EmitterSimulator2 simulator = new EmitterSimulator2(attack_interval).setEnabled(true);
			shoot_2 = new Emit(simulator)
			{
				public void invoke()
				{
					state.setAnimation(0, data.s("shoot2"), false);
					state.addAnimation(0, data.s("idle2"), true, 0f);
				}
			};
		}

		// Once isEnemyWin holds, it switches to idle2 a single time via do_parachute_win_idle and
		// then keeps returning Success.
		final BehaviorComponent win_idle = new BehaviorComponent()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (!getPg().isEnemyWin())
				{
					return Failure;
				}
				if (cc == 0)
				{
					cc++;
					do_parachute_win_idle();
				}
				return Success;
			}
		};

		// Falling and shooting run side by side in a ParallelSelector1, under the idle_if_low
		// check.
		BehaviorComponent bcm1 = new ParallelSelector1(bc_body, shoot_1);
		BehaviorComponent bcm2 = new MonitorSelector(idle_if_low, bcm1);
		BehaviorComponent win = new MonitorSelector(win_idle, shoot_2);
		BehaviorComponent bcs = new SequenceRepeat(bcm2, new Repeat(win, -1));
		MonitorSelector result = new MonitorSelector(bc_die, bcs);

		state.setAnimation(0, data.s("idle1"), true);

		// The bullets come from these hooks at the 0.5 mark of shoot1 and shoot2; the Emit blocks
		// only start the animations.
		state.getHook().register(new MyUevent(data.s("shoot1"), 0.5f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});
		state.getHook().register(new MyUevent(data.s("shoot2"), 0.5f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});

		return result;
	}

	/**
	 * Variant with a ParachuteComponent that tracks flying and the shield. Every animation choice
	 * switches between a shielded set (fall1, idle1, shootair1, shootground1) and an unshielded
	 * set. The position comes from BirthInfo.
	 */
	BehaviorComponent buildParachute2(final BirthInfo info)
	{
		final ComponentActor actor = getActor();
		final SkeletonComponent pp = getSkeletonComponent(actor);
		final AnimationState state = pp.getAnimationState();
		final Skeleton skeleton = pp.getSkeleton();
		final SpineData data = getSpineData();

		final ParachuteComponent parachuteComponent = new ParachuteComponent();
		// test_shield finds this component by the "parachute" tag.
		parachuteComponent.setTag("parachute");
		actor.addComponent(parachuteComponent);
		actor.setPosition(info.x0, info.y0);

		final String anim_fall1 = data.s("fall1");
		final String anim_fall2 = data.s("fall2");
		final String anim_idle1 = data.s("idle1");
		final String anim_idle2 = data.s("idle2");
		final String anim_shoot1 = data.s("shootair1");
		final String anim_shoot2 = data.s("shootair2");
		final String anim_shoot3 = data.s("shootground1");
		final String anim_shoot4 = data.s("shootground2");

		BehaviorComponent bc_die = new BehaviorComponent()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (health.isAlive()) return Failure;
				if (cc == 0)
				{
					// die1: 有降落伞在空中死亡, die2: 无降落伞在空中死亡
					boolean flying = parachuteComponent.is_flying();
					String die_state;
					// Death animation table: shielded and flying gives die1, shielded on the
					// ground die3, unshielded and flying die2, unshielded on the ground die4.
					if (parachuteComponent.has_shield())
					{
						// have parachute
						die_state = flying ? "die1" : "die3";
					}
					else
					{
						// no parachute
						die_state = flying ? "die2" : "die4";
					}
					on_die_start(die_state);
					cc++;
				}
				return Success;
			}
		};

		BehaviorComponent idle_if_low;
		{
			final BehaviorComponent c22 = new BehaviorComponent()
			{
				int cc = 0;

				public ReturnCode behave(float dt)
				{
					if (actor.getY() > 100) // is high
					{
						return Failure;
					}
					else // is low
					{
						if (cc == 0)
						{
							cc++;
							// The idle chosen depends on whether the shield still holds at the
							// moment the enemy first gets low.
							String idle_ = parachuteComponent.has_shield() ? anim_idle1 : anim_idle2;
							state.setAnimation(0, idle_, true);
						}
						return Success;
					}
				}
			};
			idle_if_low = c22;
		}

		if (actor.getX() > 400)
		{
			skeleton.setFlipX(true);
		}

		final BehaviorComponent move = new MoveBehavior(actor).setVelocity(0f, -moveSpeed());
		// 空中射击
		final float shoot1_interval = attack_interval() / 1000f;
		// Ground shots reuse the air interval.
		final float shoot2_interval = shoot1_interval;
		BehaviorComponent shoot_1;
		{
			final EmitterSimulator2 simulator = new EmitterSimulator2(shoot1_interval).setEnabled(true);
			shoot_1 = new Emit(simulator)
			{
				public void invoke()
				{
					// has_shield is read at each shot, so losing the shield during the fall
					// switches the next shot to the unshielded pair.
					String a1 = parachuteComponent.has_shield() ? anim_shoot1 : anim_shoot2;
					String a2 = parachuteComponent.has_shield() ? anim_fall1 : anim_fall2;

					state.setAnimation(0, a1, false);
					state.addAnimation(0, a2, true, 0f);
				}
			};
		}

		// 地面射击
		BehaviorComponent shoot_2;
		{
			final EmitterSimulator2 simulator = new EmitterSimulator2(shoot2_interval).setEnabled(true);
			shoot_2 = new Emit(simulator)
			{
				public void invoke()
				{
					String a1 = parachuteComponent.has_shield() ? anim_shoot3 : anim_shoot4;
					String a2 = parachuteComponent.has_shield() ? anim_idle1 : anim_idle2;

					state.setAnimation(0, a1, false);
					state.addAnimation(0, a2, true, 0f);
				}
			};
		}

		final BehaviorComponent win_idle = new BehaviorComponent()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (!getPg().isEnemyWin())
				{
					return Failure;
				}
				if (cc == 0)
				{
					cc++;
					do_parachute_win_idle();
				}
				return Success;
			}
		};

		BehaviorComponent bcm1 = new ParallelSelector1(move, shoot_1);
		BehaviorComponent bcm2 = new MonitorSelector(idle_if_low, bcm1);
		BehaviorComponent win = new MonitorSelector(win_idle, shoot_2);
		BehaviorComponent bcs = new SequenceRepeat(bcm2, new Repeat(win, -1));

		BehaviorComponent result = new MonitorSelector(bc_die, bcs);

		// Starts in fall1, the shielded fall.
		state.setAnimation(0, anim_fall1, true);

		// Four hooks, one for each shoot animation, each call shoot_parachute at the 0.5 mark.
		state.getHook().register(new MyUevent(anim_shoot1, 0.5f, null)
		{
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});
		state.getHook().register(new MyUevent(anim_shoot2, 0.5f, null)
		{
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});
		state.getHook().register(new MyUevent(anim_shoot3, 0.5f, null)
		{
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});
		state.getHook().register(new MyUevent(anim_shoot4, 0.5f, null)
		{
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_parachute();
				return false;
			}
		});
		return result;
	}

	/**
	 * Drives toward x = 400, stops in idle within attackR, then shoots on the attack interval,
	 * idling instead once the playground reports an enemy win. A listener keeps sound 53 going
	 * while the move animation plays.
	 */
	public BehaviorComponent buildTank(EnemyBehavior e)
	{
		enemy_type_id = ENEMY_TYPE__TANK;
		final ComponentActor actor = e.getActor();
		final Skeleton skeleton = e.getSkeleton(actor);
		final AnimationState state = toAs(e);
		final SpineData data = getSpineData();
		final String name_move = data.s("move");

		final BehaviorComponent die_bc = buildDie();
		// if arrive tower then 'do something' 's' means skeleton-data's anim_name
		final CloseTower ct = new CloseTower(e, 400, attack_radius())
		{
			// Runs once for each arrival and switches from move to idle.
			protected void onFirstClose()
			{
				state.setAnimation(0, data.s("idle"), true);
			}
		};

		int moveSpeed = moveSpeed();

		if (actor.getX() > 400)
		{
			moveSpeed = -moveSpeed;
			skeleton.setFlipX(true);
		}
		// move
		final BehaviorComponent move_until_close = new MoveBehavior(actor).setVelocity(moveSpeed, 0f);
		final float attack_interval = attack_interval() / 1000f;

		// Elapsed is preset to one full interval, as in the assault tree.
		final BehaviorComponent bc_shoot = new Emit(
				new EmitterSimulator2(attack_interval).setEnabled(true).setElapsed(attack_interval)
		)
		{
			public void invoke()
			{
				state.setAnimation(0, data.s("shoot"), false);
				state.addAnimation(0, data.s("idle"), true, 0); // 防止动画停止
			}
		};
		MonitorSelector bc_m = new MonitorSelector(ct, move_until_close);
		Repeat bc_r = new Repeat(bc_shoot, -1);
		SequenceRepeat bc_sr = new SequenceRepeat(bc_m, bc_r);

		final BehaviorComponentAdapter bc_win_idle = new BehaviorComponentAdapter()
		{
			int cc = 0;

			public ReturnCode behave(float dt)
			{
				if (!getPg().isEnemyWin())
				{
					return Failure;
				}
				if (cc == 0)
				{
					cc++;
					state.setAnimation(0, data.s("idle"), true);
				}
				return Success;
			}

			// Resetting cc lets the idle animation be set again on a later win after this node is
			// cancelled.
			@Override
			public void cancel()
			{
				// reset cc state
				cc = 0;
			}
		};

		// Children in order: die check, then win idle, then the move-and-shoot sequence.
		BehaviorComponent bcz = new MonitorSelector(die_bc, bc_win_idle, bc_sr);

		state.setAnimation(0, data.s("move"), true);
		// The tank's bullet comes from this hook at the 0.5 mark of the shoot animation.
		state.getHook().register(new MyUevent(data.s("shoot"), 0.5f, null)
		{
			@Override
			public boolean invoke(int trackIndex, Object arguments)
			{
				shoot_tank();
				return false;
			}
		});

		// Sound handling for the move animation: start takes a new tag from soundTag and plays 53
		// on it, each completed loop plays it again on that tag, and end stops that tag.
		state.addListener(new AnimationState.AnimationStateAdapter()
		{
			public void complete(int trackIndex, int loopCount)
			{
				AnimationState.TrackEntry te = state.getCurrent(trackIndex);
				if (te.getAnimation().getName().equals(name_move))
				{
					if (te.getLoop())
					{
						S.play(53, soundChannelTag, false);
					}
				}
			}

			public void end(int trackIndex)
			{
				if (state.getCurrent(trackIndex).getAnimation().getName().equals(name_move))
				{
					{
						S.stopByTag(soundChannelTag);
					}
				}
			}

			public void start(int trackIndex)
			{
				if (state.getCurrent(trackIndex).getAnimation().getName().equals(name_move))
				{
					soundChannelTag = soundTag++;
					S.play(53, soundChannelTag, false);
				}
			}
		});

		return bcz;
	}

	/**
	 * Tag of this tank's current move sound channel, set by the listener's start.
	 */
	int soundChannelTag;

	/**
	 * Coins this enemy is worth, default 0.
	 */
	public int coinValue()
	{
		return dataSource.getInt("coinValue", 0);
	}

	/**
	 * Switches to looping idle2; it always returns null, so its result is not a tree node.
	 */
	BehaviorComponent do_parachute_win_idle()
	{
		SpineData data = getSpineData();
		AnimationState state = toAs(this);
		state.setAnimation(0, data.s("idle2"), true);
		return null;
	}

	/**
	 * When drawBack is non-zero, pushes the enemy away from x = 400 by that amount: with drawBack
	 * 30, x 500 goes to 530, x 300 to 270, and x exactly 400 to 370. The push is skipped when the
	 * time scale is 0.5 or less, but the result is still true.
	 */
	boolean draw_back(ComponentActor enemy)
	{
		boolean result = false;
		// draw back
		{
			int drawback = dataSource.getInt("drawBack", 0);
			if (drawback != 0)
			{
				if (enemy.getTimeScale() > 0.5f)
				{
					float x0 = enemy.getX();
					enemy.setX(x0 > 400 ? x0 + drawback : x0 - drawback);
				}
				result = true;
			}
		}
		return result;
	}

	public Health getHealth()
	{
		return health;
	}

	/**
	 * The playground is the actor's grandparent; the enemy must sit inside a group that is a
	 * direct child of PlaygroundTower, or the cast fails.
	 */
	PlaygroundTower getPg()
	{
		return (PlaygroundTower)getActor().getParent().getParent();
	}

	void handleEvent(int id, Object data)
	{
		switch (id)
		{
		default:
			break;
		}
	}

	/**
	 * Blast damage equals power, the same route as attack_callback.
	 */
	void invoke_bomb()
	{
		getPg().on_player_hurt(getPower());
	}

	/**
	 * Order in the action: destroy, then remove from the parent, then putCA, so the actor goes
	 * back to the pool only once it is detached.
	 */
	void on_die_cleanup()
	{
		final ComponentActor enemy = getActor();
		// removal is deferred to the actor's action queue
		enemy.addAction(Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				enemy.destroy();
				enemy.remove();
				Objects.putCA(enemy);
			}
		}));
	}

	/**
	 * Resets the time scale to 1 so the death plays at normal speed even if the actor was slowed.
	 * It then clears slot state left by earlier animations, plays the given death animation once
	 * and calls on_die_cleanup when it completes. Nothing happens if the actor is null.
	 */
	void on_die_start(String anim)
	{
		final EnemyBehavior thiz = this;
		final ComponentActor ca = thiz.getActor();
		if (ca != null)
		{
			ca.setTimeScale(1f);

			SkeletonComponent pp = thiz.getSkeletonComponent(ca);
			final AnimationState state = pp.getAnimationState();
			final SpineData data = thiz.getSpineData();

			pp.getSkeleton().setSlotsToSetupPose();
			state.setAnimation(0, data.s(anim), false);
			state.addListener(new AnimationState.AnimationStateAdapter()
			{
				public void complete(int trackIndex, int loopCount)
				{
					on_die_cleanup();
				}
			});
			play_die_sound();
		}
	}

	/**
	 * Hit reaction: the hited animation if one is defined, blood, a hurt effect at the bullet,
	 * then draw back. When drawn back, a Cancelable root is cancelled so the tree's state is reset
	 * after the push.
	 */
	void on_hit2(ComponentActor bullet)
	{
		ComponentActor ca = getActor();
		if (ca != null)
		{
			SkeletonComponent pp = getSkeletonComponent(ca);
			Skeleton skeleton = pp.getSkeleton();
			final AnimationState state = pp.getAnimationState();
			final SpineData data = getSpineData();
			// Without a hited entry the current animation keeps playing.
			if (data.s("hited") != null)
			{
				skeleton.setSlotsToSetupPose();
				state.setAnimation(0, data.s("hited"), false);
			}
			show_blood(ca, pp);
			play_hurt_animation(bullet);
			if (draw_back(ca))
			{
				if (root instanceof Cancelable)
				{
					((Cancelable)root).cancel();
				}
			}
		}
	}

	/**
	 * Velocity of the given speed, aimed from (x0, y0) at a point 40 to 80 below the player, or at
	 * (400, 250) when the player is null; gravity -200. Example with no player and a bullet at
	 * (400, 350): dx 0, dy -100, theta -π/2, so vx is 0 and vy is -speed.
	 */
	DynamicComponent parachute_dynamic(float speed, float x0, float y0)
	{
		{
			DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
			dc.ax = 0;
			dc.ay = -200;
			ComponentActor player = getPg().player;
			float dx, dy;
			if (player == null)
			{
				dx = 400 - x0;
				dy = 250 - y0;
			}
			else
			{
				dx = player.getX() - x0;
				dy = player.getY() - MathUtils.random(40, 80) - y0;
			}
			float theta = (float)Math.atan2(dy, dx);
			dc.vx = MathUtils.cos(theta) * speed;
			dc.vy = MathUtils.sin(theta) * speed;
			return dc;
		}
	}

	/**
	 * Only tanks and aircraft have a die sound; the other types die silently.
	 */
	void play_die_sound()
	{
		if (enemy_type_id == ENEMY_TYPE__TANK)
		{
			S.play(51);
		}
		else if (enemy_type_id == ENEMY_TYPE__AIRCRAFT)
		{
			S.play(13);
		}
	}

	/**
	 * Ids outside these cases play nothing.
	 */
	void play_hit_sound()
	{
		switch (enemy_type_id)
		{
		case ENEMY_TYPE__ASSAULT:
		case ENEMY_TYPE__PARACHUTE:
		case ENEMY_TYPE__GIANT:
			S.play(17);
			break;
		case ENEMY_TYPE__TANK:
		case ENEMY_TYPE__AIRCRAFT:
			S.play(18);
			break;
		case ENEMY_TYPE__BOMBER:
			S.play(2);
			break;
		}

	}

	/**
	 * Spawns the hurt effect only when a bullet is given and both hurtAnimation and hurtName are
	 * configured, and returns whether it did. The effect sits 20 units from the bullet along the
	 * enemy's rotation: rotation 0 and a bullet at (300, 120) give (320, 120). Its rotation copies
	 * the bullet's.
	 */
	boolean play_hurt_animation(ComponentActor bullet)
	{
		if (bullet != null)
		{
			String hurtf = dataSource.getString("hurtAnimation", null);
			if (hurtf != null)
			{
				String hurta = dataSource.getString("hurtName", null);
				if (hurta != null)
				{
					float x0 = bullet.getX();
					float y0 = bullet.getY();
					float offset = 20;
					float rotation = getActor().getRotation();
					float x1 = x0 + MathUtils.cosDeg(rotation) * offset;
					float y1 = y0 + MathUtils.sinDeg(rotation) * offset;

					Actor actor = EffectUtils.play(hurtf, hurta);
					actor.setPosition(x1, y1);
					actor.setRotation(bullet.getRotation());
					getPg().addActor(actor);

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a bullet at the emit slot's point; returns null when there is no emit slot or the
	 * slot shows no attachment.
	 */
	ComponentActor prepare_shoot()
	{
		ComponentActor bullet = null;
		// shoot bullet from the emit slot

		if (emitSlot != null)
		{
			ComponentActor enemy = getActor();
			Slot slot = emitSlot;
			Skeleton skeleton = slot.getSkeleton();
			Bone bone = slot.getBone();

			// The root bone takes the actor's scale and world transforms are recomputed, so the
			// bone transform used below matches the drawn size.
			skeleton.getRootBone().setScale(enemy.getScaleX(), enemy.getScaleY());
			skeleton.updateWorldTransform();

			RegionAttachment ra = (RegionAttachment)slot.getAttachment();
			if (ra != null)
			{
				// The configured offset is scaled and rotated like the attachment, then mapped by
				// the bone; adding the actor position gives playground coordinates. Offset (10, 0)
				// with attachment scale 1 and rotation 90 becomes (0, 10) before the bone step.
				Vector2 emitXy = dxy.set(emitOffx(), emitOffy());
				emitXy.scl(ra.getScaleX(), ra.getScaleY());
				emitXy.rotate(ra.getRotation());
				bone.localToWorld(emitXy); // slot's coordination system => world coordination system
				// add to playground
				emitXy.add(enemy.getX(), enemy.getY());

				float emitx = emitXy.x;
				float emity = emitXy.y;

				// Creates BulletActor

				BulletConfig bc = PlatformDC.get().csv().getBulletConfig(dataSource.getString("config", null));
				// null makes buildBullet take a pooled actor.
				bullet = buildBullet(null, bc);

				// Position
				bullet.setPosition(emitx, emity);

				// Tag Component
				BulletBox bb = Objects.getComponent(BulletBox.class);
				bb.set(bc);
				bb.setType(2);
				bb.setPower(getPower());
				bullet.addComponent(bb);
			}
		}
		return bullet;
	}

	/**
	 * Registers a handler that consumes event kind 3 with ids 1 and 2 by passing them to
	 * handleEvent; it returns false for every other event.
	 */
	public void registerDie()
	{
		final EnemyBehavior enemy = this;
		enemy.getActor().registerEventHandler(new EventHandler()
		{
			public boolean invoke(short kind, int id, Object data)
			{
				if (kind == 3)
				{
					switch (id)
					{
					case 1:
					case 2:
						enemy.handleEvent(id, data);
						return true;
					}
				}
				return false;
			}

			public int priority()
			{
				return 0;
			}
		});

	}

	EnemyBehavior setDrawBack(boolean draw_back)
	{
		this.draw_back = draw_back;
		return this;
	}

	/**
	 * Until a root is set, update does nothing.
	 */
	public void setRoot(BehaviorComponent testBehavior)
	{
		root = testBehavior;
	}

	/**
	 * Must run once after construction and before the tree is ticked. It applies the scales,
	 * attaches pooled Health with hp (default 1), resolves emitSlot, and registers the event
	 * handler and the sound listener.
	 */
	public EnemyBehavior setup(int enemy_type)
	{
		PlatformDC.get().csv();
		ComponentActor actor = getActor();
		getCharacterData();

		{
			Helper.setCharacterScales(this, dataSource);
		}
		// Health
		health = Objects.getComponent(Health.class);
		health.init(getHP());
		actor.addComponent(health);

		// SkeletonComponent
		SkeletonComponent pp = getSkeletonComponent(actor);
		Skeleton skeleton = pp.getSkeleton();

		{
			final String emit_slot = dataSource.getString("emitSlot", null);
			if (emit_slot != null)
			{
				// A configured slot name that the skeleton lacks is an error at setup, not a
				// silent null.
				emitSlot = skeleton.findSlot(emit_slot);
				if (emitSlot == null)
					throw new RuntimeException("emit slot not found=" + emit_slot);
			}
		}
		registerDie();
		// AnimationListener plays sounds for named spine events on this state.
		pp.getAnimationState().addListener(new AnimationListener());
		return this;
	}

	/**
	 * Aimed shot; gravity is lowered to -10, so the bullet flies nearly straight at its target.
	 * Returns null when prepare_shoot yields no bullet.
	 */
	ComponentActor shoot_parachute()
	{
		ComponentActor bullet = prepare_shoot();
		if (bullet == null) return null;
		// bullet's simulator component
		float speed = bullet_speed();
		DynamicComponent dc = parachute_dynamic(speed, bullet.getX(), bullet.getY());
		dc.ay = -10;

		bullet.addComponent(dc);
		getPg().addBullet(bullet);
		S.play(31);

		return bullet;
	}

	/**
	 * Requires emitSlot, because the slot is read before prepare_shoot's null check. The direction
	 * is the attachment rotation plus the bone's world rotation.
	 */
	ComponentActor shoot_tank()
	{
		Slot slot = emitSlot;
		Skeleton skeleton = slot.getSkeleton();
		Bone bone = slot.getBone();
		ComponentActor bullet = prepare_shoot();
		if (bullet == null) return null;

		// bullet's simulator component
		float worldRotation = bone.getWorldRotation();
		float rotation = ((RegionAttachment)slot.getAttachment()).getRotation() + worldRotation;
		if (skeleton.getFlipX())
		{
			// A flipped skeleton mirrors the angle: 30° becomes 150°, the same elevation in the
			// opposite horizontal direction.
			rotation = 180 - rotation;
		}
		float speed = bullet_speed();
		DynamicComponent dc = tank_dynamic(speed, rotation, bullet.getX(), bullet.getY());
		// Gravity from tank_dynamic is scaled by 0.8, so -600..-400 becomes -480..-320.
		dc.ay *= 0.8f;
		bullet.addComponent(dc);

		getPg().addBullet(bullet);
		S.play(52);
		return bullet;
	}

	boolean shouldDropMissile(EnemyBehavior enemy)
	{
		ComponentActor ca = enemy.getActor();
		if (ca != null)
		{
			// Bombing window: x strictly between 330 and 470, with a 10% roll per call.
			return Math.abs(ca.getX() - 400) < 70 && MathUtils.randomBoolean(0.1f);
		}
		return false;
	}

	/**
	 * Spawns a one-shot blood skeleton from the "Ejianxue" spine data beside the enemy; does
	 * nothing when bloodShow is 0. bloodOx is mirrored when the enemy is flipped, so 12 becomes
	 * -12; bloodScale is a percentage. The blood actor removes itself when its animation
	 * completes.
	 */
	boolean show_blood(ComponentActor enemy, SkeletonComponent pp)
	{
		int bloodShow = dataSource.getInt("bloodShow", 1);
		if (bloodShow == 0)
		{
			return false;
		}
		int ox_ = dataSource.getInt("bloodOx", 0);
		int oy = dataSource.getInt("bloodOy", 0);
		boolean flipX = pp.getSkeleton().getFlipX();
		final int ox = flipX ? -ox_ : ox_;
		final int oy_final = oy;
		float scale = dataSource.getInt("bloodScale", 100) / 100f;
		final SpineData data = PlatformDC.get().csv().getSpineData("Ejianxue");
		SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(data);

		// blood follows the enemy
		final SkeletonActor sa = new SkeletonActor(skeletonData)
		{
			// Repositioned on each draw, so the blood follows the moving enemy.
			public void draw(Batch batch, float parentAlpha)
			{
				setPosition(enemy.getX() + ox, enemy.getY() + oy_final);
				super.draw(batch, parentAlpha);
			}
		};
		sa.setScale(scale);
		sa.setPosition(enemy.getX() + ox, enemy.getY() + oy);
		// The blood faces the opposite way from the enemy's skeleton.
		sa.getSkeleton().setFlipX(!flipX);
		enemy.getParent().addActor(sa);
		sa.getAnimationState().setAnimation(0, data.s("animation"), false);
		sa.getAnimationState().addListener(new AnimationState.AnimationStateAdapter()
		{
			public void complete(int trackIndex, int loopCount)
			{
				sa.remove();
			}
		});
		return true;
	}

	/**
	 * Velocity of the given speed along rotate degrees, with random gravity from -600 to -400. At
	 * 45° and speed 220, vx and vy are both about 155.6.
	 */
	DynamicComponent tank_dynamic(float speed, float rotate, float emitx, float emity)
	{
		DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
		dc.ax = 0;
		dc.ay = MathUtils.random(-600, -400);

		dc.vx = MathUtils.cosDeg(rotate) * speed;
		dc.vy = MathUtils.sinDeg(rotate) * speed;
		return dc;
	}

	// test parachute shield
	// @return true if destroy shield successful, otherwise return false
	boolean test_shield()
	{
		// Affects only actors named "para" whose ParachuteComponent still has its shield. It
		// destroys the shield, switches to fall2 if flying or move2 if not, and returns true; in
		// all other cases it returns false.
		ComponentActor ca = getActor();
		String name = ca.getName();
		if (name != null && name.equals("para"))
		{
			ParachuteComponent parachuteComponent = (ParachuteComponent)ca.getPartComponentByTag("parachute");
			if (parachuteComponent != null && parachuteComponent.has_shield())
			{
				parachuteComponent.destroy_shield();
				SpineData data = getSpineData();
// change animation

				SkeletonComponent pp = getSkeletonComponent(ca);
				AnimationState state = pp.getAnimationState();

				final Skeleton skeleton = pp.getSkeleton();
				if (parachuteComponent.is_flying())
				{
					state.setAnimation(0, data.s("fall2"), true);
				}
				else
				{
					state.setAnimation(0, data.s("move2"), true);
				}
				skeleton.setSlotsToSetupPose();
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses the facing on every tick it runs and returns the given code.
	 */
	BehaviorComponent toggleFlipX(final Skeleton skeleton, final ReturnCode rc)
	{
		return new BehaviorComponent()
		{
			public ReturnCode behave(float dt)
			{
				skeleton.setFlipX(!skeleton.getFlipX());
				return rc;
			}
		};
	}

	/**
	 * Ticks the root once per frame; its return code is ignored.
	 */
	public void update(float dt)
	{
		if (root != null)
		{
			root.behave(dt);
		}
	}

	/**
	 * Spawn data filled by chaining dir and pos; left picks the first leg in buildAircraft, and
	 * x0, y0 are the start position.
	 */
	public static class BirthInfo
	{
		boolean left;
		float x0;
		float y0;

		BirthInfo dir(boolean left)
		{
			this.left = left;
			return this;
		}

		BirthInfo pos(float x, float y)
		{
			x0 = x;
			y0 = y;
			return this;
		}
	}

	/**
	 * Arrival check: Failure while farther than radius from towerX, Success otherwise.
	 * onFirstClose runs only on the first Success since construction or the last cancel. With
	 * towerX 400 and radius 50, x 460 fails and x 440 succeeds. With radius 0, x must equal towerX
	 * exactly.
	 */
	static class CloseTower extends BehaviorComponentAdapter
	{
		int cc = 0;
		int towerX;
		int radius;
		EnemyBehavior enemy;

		public CloseTower(EnemyBehavior enemy, int towerX, int radius)
		{
			this.enemy = enemy;
			this.towerX = towerX;
			this.radius = radius;
		}

		@Override
		public ReturnCode behave(float dt)
		{
			if (Math.abs(enemy.getActor().getX() - towerX) > radius)
			{
				return Failure;
			}

			if (cc == 0)
			{
				cc++;
				onFirstClose();
			}
			return Success;
		}

		@Override
		public void cancel()
		{
			cc = 0;
		}

		protected void onFirstClose()
		{

		}
	}

	/**
	 * Timed leaf: it advances the simulator and returns failed (Running by default) until a take,
	 * then calls invoke and returns ok (Success by default). Both return codes can be replaced
	 * with the setters.
	 */
	static class Emit implements BehaviorComponent
	{
		EmitterSimulator2 simulator;
		ReturnCode failed = Running;
		ReturnCode ok = Success;

		public Emit(EmitterSimulator2 simulator)
		{
			this.simulator = simulator;
		}

		public ReturnCode behave(float dt)
		{
			simulator.update(dt);
			if (!simulator.take()) return failed;

			invoke();
			return ok;
		}

		public ReturnCode getFailed()
		{
			return failed;
		}

		public ReturnCode getOk()
		{
			return ok;
		}

		public void invoke()
		{

		}

		public void setFailed(ReturnCode failed)
		{
			this.failed = failed;
		}

		public void setOk(ReturnCode ok)
		{
			this.ok = ok;
		}
	}

	/**
	 * Maps spine event names to sounds; any other event name is ignored.
	 */
	static class AnimationListener extends AnimationState.AnimationStateAdapter
	{
		public void event(int trackIndex, Event event)
		{
			String name = event.getData().getName();
			if (name.equals("sawTower"))
			{
				S.play(58);
			}
			else if (name.equals("chopTower"))
			{
				S.play(57);
			}
			else if (name.equals("tankShoot"))
			{
				S.play(52);
			}
		}
	}
}
