/*
 * Runs one enemy in the air playground. setup reads tuning values from the DataSource into an
 * AirEnemyData, adds a pooled Health component and looks up the optional emit slot. One of the
 * make* builders then assembles a behavior tree, and update ticks it through ai_root once setRoot
 * has stored it. Bullets come from hooks on Spine animations: prepare_shoot places a pooled bullet
 * at the emit slot's world position, and the caller aims it at the player or along the cannon
 * bone. Death plays a die animation, and when it completes the actor goes back to the Objects
 * pool; the static scratch vectors are shared by every instance.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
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
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {

	/**
	 * Tuning values built by setup; null until setup has run, so the make* builders and shooting
	 * methods must be called after it.
	 */
	AirEnemyData data;
	/**
	 * Slot that bullets leave from. It stays null when no emit slot is configured, and
	 * adjustSkeleton, firePlayer and prepare_shoot then do nothing.
	 */
	Slot emitSlot;
	Health health;
	BulletConfig bulletConfig;
	DataSource dataSource;
	/**
	 * Sound tag of this tank's looping move sound, kept so that the end listener in makeTank2 can
	 * stop exactly that sound.
	 */
	int soundChannelTag;

	BehaviorComponent ai_root;

	/**
	 * Height at or above which CheckFlyUp reports Success.
	 */
	public static final int ceilY = 375;
	/**
	 * Height at or below which CheckFlyDown reports Success; the die-key selectors also use it to
	 * tell airborne deaths (die1) from grounded ones (die2).
	 */
	private static final int floorY = 110;
	/**
	 * Scratch vector shared by all instances; its contents are only valid until the next call that
	 * uses it.
	 */
	private static final Vector2 v2_ = new Vector2();
	/**
	 * Counter shared by all enemies and incremented each time a tank's move animation starts, so
	 * every looping move sound gets its own tag.
	 */
	static int soundTag = 1;

	/**
	 * Listener that schedules on_die_cleanup whenever a track on the state it is attached to
	 * completes.
	 */
	final AnimationState.AnimationStateListener asListener_Die = new AnimationState.AnimationStateAdapter() {
		@Override
		public void complete(int trackIndex, int loopCount) {
			on_die_cleanup();
		}
	};

	/**
	 * The character data goes to the base class; the DataSource is kept because setup and several
	 * builders read more keys from it later.
	 */
	public EnemyBehavior(DataSource ds) {
		super(ds.getCharacterData());
		dataSource = ds;
	}

	private void init() {
		// The enemy's actor is made untouchable so that it never receives input events.
		init_character().setTouchable(Touchable.disabled);
	}

	private void registerShootHook() {
		SpineData spine = getSpineData();
		String name_shoot = spine.s("shoot");
		AnimationState state = getAnimationState();
		// Fires at the player when the shoot animation reaches the point given by shoot_percent
		// divided by 1000, so 500 gives 0.5f. Returning false leaves the event unconsumed.
		state.getHook().register(new MyUevent(name_shoot, data.shoot_percent / 1000f, this) {
			@Override
			public boolean invoke(int trackIndex, Object userParam) {
				firePlayer(getPlayer());
				return false;
			}
		});
	}

	private void setupEmitSlot() {
		String slotName = data.emit_slot_name;
		// A null or empty slot name leaves emitSlot unchanged.
		if (slotName != null && slotName.length() != 0) {
			AirEnemyData data = this.data;
			ComponentActor actor = getActor();
			Skeleton skeleton = getSkeleton(actor);
			emitSlot = skeleton.findSlot(data.emit_slot_name);
		}
	}

	/**
	 * Behavior-tree leaf that mirrors the skeleton horizontally each time it runs, and always
	 * succeeds.
	 */
	static BehaviorComponent toggleFace(final Skeleton skeleton) {
		return new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				skeleton.setFlipX(!skeleton.getFlipX());
				return ReturnCode.Success;
			}
		};
	}

	/**
	 * 将发射槽所在的骨骼转向玩家。
	 */
	public void adjustSkeleton() {
		if (emitSlot != null) {
			Skeleton skeleton = getSkeleton(getActor());

			RegionAttachment attch = (RegionAttachment) emitSlot.getAttachment();
			skeleton.updateWorldTransform(); // 更新变换矩阵
			float boner = attch.getRotation();
			float x0 = attch.getX();
			float y0 = attch.getY();
			Bone bone = emitSlot.getBone();
			// The attachment's offset is turned into world space through its bone; adding the
			// skeleton position gives the slot's stage position.
			Vector2 v_ = bone.localToWorld(v2_.set(x0, y0));
			float x = v_.x + skeleton.getX();
			float y = v_.y + skeleton.getY();

			ComponentActor player = getPlayer();
			HitBoxComponent phit = (HitBoxComponent) player.getComponent(Subsystem.HIT);
			float black1 = player.getX() - x;
			// Aims at the vertical middle of the player's hit box rather than at its feet.
			float ydiff = player.getY() + phit.height * 0.5f - y;
			// atan2 gives -180..180 degrees; for a player 100 to the right and 100 above, this is
			// 45.
			float degree = (float) (Math.atan2(ydiff, black1) * 180f / Math.PI);
			// A flipped skeleton mirrors its angles, so a target up and to the left at 135 degrees
			// becomes 45 in the flipped frame.
			if (skeleton.getFlipX())
				degree = 180f - degree;
			Bone parent = bone.getParent();
			// The parent's world rotation is only subtracted when the bone inherits rotation. The
			// attachment's own rotation is removed in both cases, so the attachment, not the bone,
			// ends up pointing at the target.
			float sb = bone.getData().getInheritRotation() ? degree - parent.getWorldRotation() - boner
					: degree - boner;
			bone.setRotation(sb);
		}
	}

	/**
	 * Adds the visual for the bullet's resource type to the given actor, or to a pooled one when
	 * actor is null. Any other type returns the actor with no visual added.
	 */
	ComponentActor buildBullet(ComponentActor actor, BulletConfig bulletConfig) {
		if (actor == null)
			actor = Objects.getCA();
		BulletConfig.BulletType brt = bulletConfig.getResource_type();
		if (brt == BulletConfig.BulletType.Image) {
			actor.addComponent(bulletConfig.buildImage(bulletConfig.getResourceName()));
		} else if (brt == BulletConfig.BulletType.Spine) {
			String bulletResName = bulletConfig.getResourceName();
			SkeletonComponent sc = bulletConfig.buildSkeleton(bulletResName);
			actor.addComponent(sc);
			final ComponentActor owner = actor;
			// Each skeleton update copies the actor's rotation onto the root bone, so a rotated
			// bullet actor rotates its Spine art too.
			sc.setHook(new SkeletonComponent.Hook() {
				@Override
				public void update(Skeleton skeleton) {
					float rotation2 = owner.getRotation();
					skeleton.getRootBone().setRotation(rotation2);
				}
			});
			SkeletonComponent playerSC = getSkeletonComponent(owner);
			Skeleton playerSK = playerSC.getSkeleton();
			sc.getSkeleton().setFlipX(playerSK.getFlipX());
			// Spine bullet resources are named "skeleton:animationKey"; a name without a colon
			// makes bnk[1] throw.
			String[] bnk = bulletResName.split(":");
			String bulletName = bnk[0], animationName = bnk[1];
			SpineData data_ = PlatformDC.get().csv().getSpineData(bulletName);
			String animation = data_.s(animationName);
			sc.getAnimationState().setAnimation(0, animation, true);
		}
		return actor;
	}

	void firePlayer(ComponentActor player) {
		if (emitSlot != null) {
			ComponentActor actor = getActor();

			adjustSkeleton();

			Skeleton skeleton = getSkeleton(actor);
			AirEnemyData data = this.data;
			// Half the bullet width is added to the x offset before scaling and rotating.
			int w_offx = bulletConfig.getWidth() / 2;

			// 刷新世界变换，使子骨骼位置正确
			skeleton.updateWorldTransform();

			RegionAttachment attch = (RegionAttachment) emitSlot.getAttachment();
			float boner = attch.getRotation();
			float offx = (data.emit_off_x + w_offx) * attch.getScaleX();
			float offy = data.emit_off_y * attch.getScaleY();
			float sinb = MathUtils.sinDeg(boner);
			float cosb = MathUtils.cosDeg(boner);
			// Standard 2D rotation of the offset by the attachment angle. For example, offx 10,
			// offy 0 and boner 90 give x0 = attachment x and y0 = attachment y + 10.
			float x0 = offx * cosb - offy * sinb + attch.getX();
			float y0 = offx * sinb + offy * cosb + attch.getY();
			Bone bone = emitSlot.getBone();
			Vector2 vv_ = bone.localToWorld(v2_.set(x0, y0));
			float x = vv_.x + skeleton.getX();
			float y = vv_.y + skeleton.getY();

			HitBoxComponent phit = (HitBoxComponent) player.getComponent(Subsystem.HIT);
			float black1 = player.getX() - x;
			float ydiff = player.getY() + phit.height * 0.5f - y;
			float degree = (float) (Math.atan2(ydiff, black1) * 180f / Math.PI);
			if (skeleton.getFlipX())
				degree = 180f - degree;

			float bs = bone.getData().getInheritRotation() ? degree - bone.getWorldRotation() - boner: degree - boner;
		}
	}

	AnimationState getAnimationState() {
		SkeletonComponent sc = (SkeletonComponent) getActor().getComponent(Subsystem.RENDER);
		// Returns null when the actor has no render component; a render component that is not a
		// SkeletonComponent makes the cast throw.
		return sc == null ? null : sc.getAnimationState();
	}

	AirEnemyData getData() {
		return data;
	}

	public Health getHealth() {
		return health;
	}

	public PlaygroundAir getPg() {
		PlaygroundAir pg = null;
		Actor actor_ = getActor();
		if (actor_ != null) {
			Group parent = actor_.getParent();
			// Enemies may sit inside a PolyGroup, in which case the playground is one level
			// further up.
			if (parent instanceof PolyGroup)
				parent = parent.getParent();
			// Any parent that is not a PlaygroundAir makes this cast throw; null is returned when
			// the actor is not on the stage.
			pg = parent == null ? null : (PlaygroundAir) parent;
		}
		return pg;
	}

	ComponentActor getPlayer() {
		PlaygroundAir pg = getPg();
		return pg == null ? null : pg.getPlayer();
	}

	boolean isShooting() {
		return true;
	}

	/**
	 * Builds a tree that moves right until x reaches s0, then descends to the floor while shooting
	 * on a timer, then moves right again. The whole sequence repeats, and death can interrupt any
	 * step.
	 */
	BehaviorComponent make3() {
		AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final SpineData spine = getSpineData();
		final AnimationState state = getAnimationState();
		final String ac1 = spine.s("move");
		final String ac2 = spine.s("fall");
		final String ac3 = spine.s("shoot");
		BehaviorComponent r1 = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				state.setAnimation(0, ac1, true);
				return ReturnCode.Success;
			}
		};
		// Horizontal movement at move_speed; r3 stops it once x >= s0 and switches to the fall
		// animation.
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		BehaviorComponent r3 = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				if (actor.getX() >= data.s0) {
					state.setAnimation(0, ac2, true);
					return ReturnCode.Success;
				} else
					return ReturnCode.Failure;
			}
		};
		MonitorSelector r4 = new MonitorSelector(r3, r2);
		MoveBehavior r5 = new MoveBehavior(actor).setVelocity(0, -data.move_speed);
		// attack_interval is in milliseconds, so 1000 means one shot per second.
		final EmitterSimulator2 timer = new EmitterSimulator2(data.attack_interval / 1000f).setEnabled(true);
		// Returns Running until the timer fires, then plays shoot once, queues the looping fall
		// animation behind it, and reports Success.
		BehaviorComponent sub2 = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				ReturnCode rc = ReturnCode.Running;
				timer.update(dt);
				if (timer.take()) {
					state.setAnimation(0, ac3, false);
					state.addAnimation(0, ac2, true, 0);
					rc = ReturnCode.Success;
				}
				return rc;
			}
		};
		CheckFlyDown r3a = new CheckFlyDown(actor);
		// The descent and the timed shooting run side by side.
		ParallelSelector1 sub2r = new ParallelSelector1(r5, sub2);
		// CheckFlyDown is listed first, so it ends the descent once y <= floorY.
		MonitorSelector sub2r2 = new MonitorSelector(r3a, sub2r);
		SequenceRepeat r1to5 = new SequenceRepeat(r1, r4, sub2r2, r1, r2);
		// The death animation depends on height: die1 while above the floor, die2 once at or below
		// it.
		DieComponent die = new DieComponent() {
			@Override
			String getDieKey() {
				return actor.getY() >= floorY ? "die1" : "die2";
			}
		};
		// The bullet is released 0.2 into the shoot animation.
		state.getHook().register(new MyUevent(ac3, 0.2f, this) {
			@Override
			public boolean invoke(int trackIndex, Object userParam) {
				shoot_parachute();
				return false; // not consumed
			}
		});
		// The die check comes first; it returns Failure while the enemy is alive, so the movement
		// sequence keeps running.
		return new MonitorSelector(die, r1to5);
	}

	/**
	 * Same move, fall and move cycle as make3, but without shooting during the descent.
	 */
	BehaviorComponent make33() {
		final AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final SpineData spine = getSpineData();
		final AnimationState state = getAnimationState();
		getCharacterData();
		BehaviorComponent r1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				String movingName = spine.s("move");
				state.setAnimation(0, movingName, true);
				return ReturnCode.Success;
			}
		};
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		BehaviorComponent r3 = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				if (actor.getX() >= data.s0) {
					state.setAnimation(0, spine.s("fall"), true);
					return ReturnCode.Success;
				} else
					return ReturnCode.Failure;
			}
		};
		MonitorSelector fallable = new MonitorSelector(r3, r2);
		MoveBehavior fall = new MoveBehavior(actor).setVelocity(0, -data.move_speed);
		CheckFlyDown r3a = new CheckFlyDown(actor);
		MonitorSelector fall2 = new MonitorSelector(r3a, fall);
		SequenceRepeat r1to5 = new SequenceRepeat(r1, fallable, fall2, r1, r2);
		DieComponent die = new DieComponent() {
			@Override
			String getDieKey() {
				return actor.getY() >= floorY ? "die1" : "die2";
			}
		};
		return new MonitorSelector(die, r1to5);
	}

	/**
	 * Flies right at move_speed until killed, using the plain "die" animation. The move animation
	 * starts immediately instead of from a tree step.
	 */
	BehaviorComponent makeBomber() {
		ComponentActor actor = getActor();
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		DieComponent die = new DieComponent();
		SpineData spineData = getSpineData();
		AnimationState state = getAnimationState();
		String aname = spineData.s("move");
		state.setAnimation(0, aname, true);
		return new MonitorSelector(die, r2);
	}

	/**
	 * Starts already falling: it descends at fallSpeed, which defaults to move_speed, to the floor
	 * and then moves right. Resetting slots to the setup pose clears attachment changes left by
	 * the fall animation.
	 */
	BehaviorComponent makeFall() {
		final AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final Skeleton skeleton = getSkeleton(actor);
		final SpineData spine = getSpineData();
		final AnimationState state = getAnimationState();
		BehaviorComponent r1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				String movingName = spine.s("move");
				state.setAnimation(0, movingName, true);
				skeleton.setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);
		MoveBehavior fall = new MoveBehavior(actor).setVelocity(0, -fallSpeed);
		CheckFlyDown r3a = new CheckFlyDown(actor);
		MonitorSelector fall2 = new MonitorSelector(r3a, fall);
		// The descent comes first in the sequence because the enemy spawns in the air.
		SequenceRepeat r1to5 = new SequenceRepeat(fall2, r1, r2);
		DieComponent die = new DieComponent() {
			@Override
			String getDieKey() {
				return actor.getY() >= floorY ? "die1" : "die2";
			}
		};
		String aname = spine.s("fall");
		state.setAnimation(0, aname, true);
		return new MonitorSelector(die, r1to5);
	}

	/**
	 * Same cycle as make33, but every animation switch also resets slots to the setup pose.
	 */
	BehaviorComponent makePlain() {
		final AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final Skeleton skeleton = getSkeleton(actor);
		final SpineData spine = getSpineData();
		final AnimationState state = getAnimationState();
		BehaviorComponent r1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				String movingName = spine.s("move");
				state.setAnimation(0, movingName, true);
				skeleton.setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		BehaviorComponent r3 = new BehaviorComponent() { // move or fall next
			public ReturnCode behave(float dt) {
				if (actor.getX() >= data.s0) {
					String moveName = spine.s("fall");
					state.setAnimation(0, moveName, true);
					skeleton.setSlotsToSetupPose();
					return ReturnCode.Success;
				} else
					return ReturnCode.Failure;
			}
		};
		MonitorSelector fallable = new MonitorSelector(r3, r2);
		MoveBehavior fall = new MoveBehavior(actor).setVelocity(0, -data.move_speed);
		CheckFlyDown r3a = new CheckFlyDown(actor);
		MonitorSelector fall2 = new MonitorSelector(r3a, fall);
		SequenceRepeat r1to5 = new SequenceRepeat(r1, fallable, fall2, r1, r2);
		DieComponent die = new DieComponent() {
			@Override
			String getDieKey() {
				return actor.getY() >= floorY ? "die1" : "die2";
			}
		};
		return new MonitorSelector(die, r1to5);
	}

	/**
	 * Ground tank that repeatedly drives right for a fixed time, plays its shoot animation, and
	 * waits before driving again. No bullet hook is registered here.
	 */
	BehaviorComponent makeTank() {
		final ComponentActor actor = getActor();
		final AirEnemyData data = this.data;

		SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
		SpineData spine = getSpineData();
		final AnimationState state = skeletonComponent.getAnimationState();
		final Skeleton skeleton = skeletonComponent.getSkeleton();
		final String shoot_name = spine.s("shoot");
		final String move_name = spine.s("move");
		final String idle_name = spine.s("idle");

		// Time in seconds needed to cover s0 at move_speed; for example, s0 300 and speed 100 give
		// 3 seconds of driving per cycle.
		float moveDelay = (float) data.s0 / (float) data.move_speed;
		BehaviorComponent r1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				state.setAnimation(0, move_name, true);
				return ReturnCode.Success;
			}
		};
		BehaviorComponent r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		BehaviorComponent r11 = new Timer(r2, moveDelay);
		BehaviorComponent shoot = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				state.setAnimation(0, shoot_name, false);
				state.addAnimation(0, idle_name, true, 0);
				return ReturnCode.Success;
			}
		};
		// The skeleton must contain the shoot animation, or findAnimation returns null and
		// getDuration throws.
		Animation ani = skeleton.getData().findAnimation(shoot_name);
		float duration = ani.getDuration();
		// The wait after shooting covers the whole shoot animation plus 0.8 seconds of idle.
		duration += 0.8f;
		BehaviorComponent r4 = new NoopTime(duration);
		SequenceRepeat r1to5 = new SequenceRepeat(r1, r11, shoot, r4);
		DieComponent die = new DieComponent();
		state.setAnimation(0, move_name, true);
		return new MonitorSelector(die, r1to5);
	}

	/**
	 * Tank that alternates a randomly timed drive with an aiming phase of three timed shots. Its
	 * cannon bone is tied to the actor's rotation, which TankAttack turns.
	 */
	BehaviorComponent makeTank2() {
		final AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final SpineData spine = getSpineData();
		final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
		Skeleton skeleton = skeletonComponent.getSkeleton();
		final AnimationState state = skeletonComponent.getAnimationState();
		final String shoot_name = spine.s("shoot");
		final String move_name = spine.s("move");
		final String idle_name = spine.s("idle");
		BehaviorComponent b1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				skeletonComponent.getAnimationState().setAnimation(0, move_name, true);
				return ReturnCode.Success;
			}
		};
		BehaviorComponent b2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		int moveTime1 = dataSource.getInt("moveTime1", 1000);
		int moveTime2 = dataSource.getInt("moveTime2", -1);
		// Times are read in milliseconds. With moveTime2 left at -1 the drive lasts exactly
		// moveTime1; for example, 1000 and 2500 give a random 1 to 2.5 seconds.
		float delay0 = moveTime1 / 1000f;
		float delay1 = delay0;
		if (moveTime2 != -1)
			delay1 = moveTime2 / 1000f;
		BehaviorComponent r11 = new RandomTimer(new SequenceRepeat(b1, b2), delay0, delay1); // 随机停顿

		BehaviorComponent art = new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				skeletonComponent.getAnimationState().setAnimation(0, idle_name, true);
				return ReturnCode.Success;
			}
		};

		// 骨骼与角色绑定
		skeleton.setToSetupPose();
		// The joint bone's setup rotation becomes the actor's starting rotation, and the hook then
		// writes the actor's rotation back into the bone on every skeleton update.
		final Bone bone_joint = skeleton.findBone("tankpao1");
		actor.setRotation(bone_joint.getRotation());
		skeletonComponent.setHook(new SkeletonComponent.Hook() {

			@Override
			public void update(Skeleton skeleton) {
				bone_joint.setRotation(actor.getRotation()); // 骨骼的旋转值与坦克同步
			}
		});
		new BehaviorComponent() {
			public ReturnCode behave(float dt) {
				state.setAnimation(0, shoot_name, false);
				state.addAnimation(0, idle_name, true, 0);
				return ReturnCode.Success;
			}
		};
		// These values replace the defaults that init_tank sets in the TankAttack constructor.
		// rotateSpeed is in degrees per second, and the delays are read in milliseconds.
		TankAttack attack = new TankAttack();
		attack.shoot_name = shoot_name;
		attack.idle_name = idle_name;
		float shootDelay = dataSource.getInt("shootDelay", 1500) / 1000f;
		attack.rotate_speed = dataSource.getInt("rotateSpeed", 40);
		attack.delay = shootDelay;
		float shootPreDelay = dataSource.getInt("shootPreDelay", 1000) / 1000f;
		int shootPostDelayMin = dataSource.getInt("shootPostDelay", 1000);
		float shootPostDelay = shootPostDelayMin / 1000f;
		// Each attack phase shows idle, waits shootPreDelay, runs the three aimed shots, and then
		// waits shootPostDelay.
		SequenceRepeat r1to5 = new SequenceRepeat(art, new NoopTime(shootPreDelay), attack,
				new RandomDelay(shootPostDelay, shootPostDelay));
		// Drive phase and attack phase alternate for as long as the tank lives.
		SequenceRepeat rsb5 = new SequenceRepeat(r11, r1to5);
		register_tank_shoot(state, shoot_name);
		// Local death check that, unlike DieComponent, always plays "die" and also plays sound 51,
		// on the first tick after health runs out only.
		BehaviorComponent die = new BehaviorComponent() {
			int c = 0;

			@Override
			public ReturnCode behave(float dt) {
				if (health.isAlive()) {
					return ReturnCode.Failure;
				}
				if (c == 0) {
					c++;
					on_die_start("die");
					S.play(51);
				}
				return ReturnCode.Success;
			}
		};
		state.addListener(new AnimationState.AnimationStateAdapter() {
			// Each time the move animation starts, it takes a fresh tag from the shared counter
			// and starts sound 53 under it.
			public void start(int trackIndex) {
				AnimationState.TrackEntry current = state.getCurrent(trackIndex);
				if (current.getAnimation().getName().equals(move_name)) {
					soundChannelTag = soundTag++;
					S.play(53, soundChannelTag, false);
				}
			}

			// The move sound is replayed each time a looping move animation finishes a cycle.
			public void complete(int trackIndex, int loopCount) {
				AnimationState.TrackEntry current = state.getCurrent(trackIndex);
				if (current.getAnimation().getName().equals(move_name)) {
					if (current.getLoop())
						S.play(53, soundChannelTag, false);
				}
			}

			// When the move animation ends, only the sound carrying this tank's tag is stopped.
			public void end(int trackIndex) {
				AnimationState.TrackEntry current = state.getCurrent(trackIndex);
				if (current.getAnimation().getName().equals(move_name)) {
					S.stopByTag(soundChannelTag);
				}
			}
		});
		return new MonitorSelector(die, rsb5);
	}

	/**
	 * Parachute enemy that descends to the floor and then moves right. With shoot set, it also
	 * fires at the player on a timer while falling. Its animations and death keys depend on
	 * whether it still has a shield.
	 */
	BehaviorComponent make_parachute(boolean shoot) {
		final AirEnemyData data = this.data;
		final ComponentActor actor = getActor();
		final Skeleton skeleton = getSkeleton(actor);
		final SpineData spine = getSpineData();
		final AnimationState state = getAnimationState();
		// The tag and the actor name "para" set below are how test_shield later finds this
		// component.
		final ParachuteComponent parachuteComponent = new ParachuteComponent();
		parachuteComponent.setTag("parachute");
		BehaviorComponent r1 = new BehaviorComponent() { // move
			public ReturnCode behave(float dt) {
				String moveName = null;
				// Reaching the ground ends the flying state, and the walking animation is chosen
				// by shield: move1 with a shield, move2 without.
				parachuteComponent.set_flying(false);
				if (parachuteComponent.has_shield())
					moveName = spine.s("move1");
				else
					moveName = spine.s("move2");
				state.setAnimation(0, moveName, true);
				skeleton.setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		MoveBehavior r2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
		int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);
		BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0, -fallSpeed);
		if (shoot) {
			final EmitterSimulator2 timer = new EmitterSimulator2(data.attack_interval / 1000f).setEnabled(true);
			final String ac1 = spine.s("shootair1");
			final String ac2 = spine.s("shootair2");
			final String ac3 = spine.s("fall1");
			final String ac4 = spine.s("fall2");
			BehaviorComponent sub2 = new BehaviorComponent() {
				public ReturnCode behave(float dt) {
					ReturnCode rc = ReturnCode.Running;
					timer.update(dt);
					if (timer.take()) {
						// The shoot and follow-up fall animations are each picked by shield:
						// shootair1 and fall1 with a shield, shootair2 and fall2 without.
						String aa = parachuteComponent.has_shield() ? ac1 : ac2;
						state.setAnimation(0, aa, false);
						aa = parachuteComponent.has_shield() ? ac3 : ac4;
						state.addAnimation(0, aa, true, 0);
						rc = ReturnCode.Success;
					}
					return rc;
				}
			};
			// Shooting only happens during the descent, because the timer runs alongside the fall
			// movement.
			fall = new ParallelSelector1(fall, sub2);
			// Both shoot variants release a bullet 0.2 into their animation.
			state.getHook().register(new MyUevent(ac1, 0.2f, this) {
				@Override
				public boolean invoke(int trackIndex, Object userParam) {
					shoot_parachute();
					return false; // not consumed
				}
			});
			state.getHook().register(new MyUevent(ac2, 0.2f, this) {
				@Override
				public boolean invoke(int trackIndex, Object userParam) {
					shoot_parachute();
					return false; // not consumed
				}
			});
		}
		CheckFlyDown r3a = new CheckFlyDown(actor);
		MonitorSelector fall2 = new MonitorSelector(r3a, fall);
		SequenceRepeat r1to5 = new SequenceRepeat(fall2, r1, r2);
		DieComponent die = new DieComponent() {
			@Override
			String getDieKey() {
				String key;
				// die1 is shielded and flying, die3 shielded and grounded, die2 unshielded and
				// flying, die4 unshielded and grounded.
				if (parachuteComponent.has_shield())
					key = parachuteComponent.is_flying() ? "die1" : "die3";
				else
					key = parachuteComponent.is_flying() ? "die2" : "die4";
				return key;
			}
		};
		String aname = spine.s("fall1");
		state.setAnimation(0, aname, true);
		actor.addComponent(parachuteComponent);
		actor.setName("para");
		return new MonitorSelector(die, r1to5);
	}

	void on_die_cleanup() {
		final ComponentActor actor = getActor();
		// The teardown runs as an action on the actor's next act rather than inside the animation
		// callback. It destroys and removes the actor and then returns it to the pool.
		actor.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				actor.destroy();
				actor.remove();
				Objects.putCA(actor);
			}
		}));
	}

	void on_die_start(String animationName) {
		final ComponentActor actor = getActor();
		// Time scale is reset to 1 so the death animation plays at normal speed.
		actor.setTimeScale(1f);
		SkeletonComponent sc = getSkeletonComponent(actor);
		AnimationState state = sc.getAnimationState();
		SpineData spine = getSpineData();
		String bye = spine.s(animationName);
		state.setAnimation(0, bye, false);
		sc.getSkeleton().setSlotsToSetupPose();
		// Any track completion on this state from now on triggers cleanup; the death animation is
		// non-looping, so its own completion does this.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			public void complete(int trackIndex, int loopCount) {
				on_die_cleanup();
			}
		});
	}

	/**
	 * Returns a pooled bullet positioned at the emit slot, or null when there is no emit slot or
	 * the slot currently has no attachment. The caller is left to give it a velocity and add it to
	 * the playground.
	 */
	ComponentActor prepare_shoot() {
		if (emitSlot == null)
			return null;
		ComponentActor actor = getActor();
		Slot slot = emitSlot;
		Skeleton skeleton = slot.getSkeleton();
		Bone bone = slot.getBone();
		// The root bone takes the actor's scale, so the computed muzzle position matches the
		// enemy's on-screen size.
		skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
		skeleton.updateWorldTransform();
		RegionAttachment attch = (RegionAttachment) slot.getAttachment();
		if (attch == null)
			return null;
		Vector2 vpos = Const.v0;
		// The configured offset is scaled and rotated like the attachment, then shifted to the
		// attachment's position in bone space. Const.v0 is shared scratch space.
		vpos.set(data.emit_off_x, data.emit_off_y).scl(attch.getScaleX(),
				attch.getScaleY()).rotate(attch.getRotation()).add(attch.getX(), attch.getY());
		bone.localToWorld(vpos).add(actor.getX(), actor.getY());
		float x0 = vpos.x, y0 = vpos.y;
		BulletConfig bulletConfig = this.bulletConfig;
		ComponentActor bullet = buildBullet(null, bulletConfig);
		bullet.setPosition(x0, y0);
		BulletBox box = Objects.getComponent(BulletBox.class);
		box.set(bulletConfig);
		box.setType(2);
		box.setPower(data.power);
		bullet.addComponent(box);
		// scale is a percentage, so 150 gives 1.5.
		Helper.setBulletScale(bullet, box, data.scale / 100f);
		return bullet;
	}

	void register_tank_shoot(AnimationState state, String aname) {
		// Tank bullets leave at 0.7 of the given animation.
		state.getHook().register(new MyUevent(aname, 0.7f, this) {
			@Override
			public boolean invoke(int trackIndex, Object userParam) {
				tank_fire();
				return false;
			}
		});
	}

	/**
	 * Stores the tree that update ticks; null stops all behavior.
	 */
	public void setRoot(BehaviorComponent ai_root) {
		this.ai_root = ai_root;
	}

	/**
	 * The enemy's actor must already carry a skeleton, because the named emit slot is looked up in
	 * it. Defaults apply for every missing key.
	 */
	public EnemyBehavior setup(int index) {
		init();

		getCharacterData();
		CSV_center csv = PlatformDC.get().csv();
		Helper.setCharacterScales(this, dataSource);

		this.bulletConfig = csv.getBulletConfig(dataSource.getString("config", ""));

		AirEnemyData data = new AirEnemyData();
		ComponentActor actor = getActor();

		// init data from original data source
		data.hp = dataSource.getInt("hp", 1);
		data.power = dataSource.getInt("power", 1);
		data.scale = dataSource.getInt("scale", 100);
		data.coin_value = dataSource.getInt("coinValue", 1);
		data.move_speed = dataSource.getInt("moveSpeed", 100);
		data.attack_interval = dataSource.getInt("attackInterval", 1000);
		data.bullet_speed = dataSource.getInt("bulletSpeed", 100);
		data.bullet_resource = dataSource.getString("bullet", null);
		data.emit_slot_name = dataSource.getString("emitSlot", null);
		if (data.emit_slot_name != null) {
			// Emit offsets are only read when an emit slot is named.
			data.emit_off_x = dataSource.getInt("emitOffx", 0);
			data.emit_off_y = dataSource.getInt("emitOffy", 0);
		}

		// Health comes from the Objects pool and starts at hp.
		health = Objects.getComponent(Health.class);
		health.init(data.hp);
		actor.addComponent(health);

		Skeleton skeleton = getSkeleton(actor);
		if (data.emit_slot_name != null) {
			emitSlot = skeleton.findSlot(data.emit_slot_name);
			// A named slot that the skeleton lacks is treated as a configuration error.
			if (emitSlot == null)
				throw new RuntimeException("emit slot not found=" + data.emit_slot_name);
		}
		// data is assigned last, so the make* builders only see it once setup has finished.
		this.data = data;
		return this;
	}

	/**
	 * 向玩家方向发射子弹
	 */
	void shoot_parachute() {
		ComponentActor actor = prepare_shoot();
		ComponentActor playerActor = getPlayer();
		Skeleton skeleton = getSkeleton(getActor());

		if (playerActor != null) {
			// Aims 20 units above the player's position.
			float y0 = 20;
			float black1 = playerActor.getX() - actor.getX();
			float ydiff = playerActor.getY() + y0 - actor.getY();
			float degree = (float) (Math.atan2(ydiff, black1) * 180f / Math.PI);
			if (skeleton.getFlipX())
				degree = 180f - degree;
			int bulletSpeed = data.bullet_speed;
			DynamicComponent linear = Objects.getComponent(DynamicComponent.class);
			// The speed is split along the aim angle; for example, 100 at 45 degrees gives vx and
			// vy of about 70.7.
			linear.vx = bulletSpeed * MathUtils.cosDeg(degree);
			linear.vy = bulletSpeed * MathUtils.sinDeg(degree);
			actor.addComponent(linear);
			PlaygroundAir pg = getPg();
			pg.addBullet(actor);
			S.play(31);
		}
	}

	public void startShooting() {
	}

	public void stopShooting() {
	}

	/**
	 * Needs a configured emit slot. It fires along the cannon's current direction rather than at
	 * the player.
	 */
	ComponentActor tank_fire() {
		Slot slot = emitSlot;
		Skeleton skeleton = slot.getSkeleton();
		SkeletonComponent sc = getSkeletonComponent(getActor());
		// Running the hook first copies the actor's current rotation into the cannon bone before
		// world positions are computed.
		if (sc.getHook() != null) {
			sc.getHook().update(skeleton);
		}
		skeleton.updateWorldTransform();
		ComponentActor actor = prepare_shoot();
		Bone bone = slot.getBone();
		RegionAttachment attch = (RegionAttachment) slot.getAttachment();
		// Direction is the bone's world rotation plus the attachment's rotation, mirrored when the
		// skeleton is flipped.
		float degree = bone.getWorldRotation() + attch.getRotation();
		if (skeleton.getFlipX())
			degree = 180f - degree;
		int bulletSpeed = data.bullet_speed;
		DynamicComponent linear = Objects.getComponent(DynamicComponent.class);
		linear.vx = bulletSpeed * MathUtils.cosDeg(degree);
		linear.vy = bulletSpeed * MathUtils.sinDeg(degree);
		actor.addComponent(linear);
		PlaygroundAir pg = getPg();
		pg.addBullet(actor);
		S.play(52);
		return actor;
	}

	/**
	 * Returns true only for a parachute enemy that still had a shield, removing the shield and
	 * switching to the shieldless fall or move animation. Every other enemy, and a parachute enemy
	 * without a shield, gives false.
	 */
	boolean test_shield() {
		ComponentActor actor = getActor();
		String name = actor.getName();
		boolean ok = (name != null && name.equals("para"));
		if (ok) {
			ParachuteComponent pc = (ParachuteComponent) actor.getPartComponentByTag("parachute");
			if (pc != null && pc.has_shield()) {
				pc.destroy_shield();

				SpineData spine = getSpineData();
				SkeletonComponent ski = getSkeletonComponent(actor);
				AnimationState animationState = ski.getAnimationState();
				Skeleton skeleton = ski.getSkeleton();
				String moveName = null;
				if (pc.is_flying())
					moveName = spine.s("fall2");
				else
					moveName = spine.s("move2");
				animationState.setAnimation(0, moveName, true);
				skeleton.setSlotsToSetupPose();

				ok = true;
			} else
				ok = false;
		}
		return ok;
	}

	@Override
	public void update(float dt) {
		// Does nothing until setRoot has supplied a tree.
		if (ai_root != null)
			ai_root.behave(dt);
	}

	/**
	 * Death gate for the trees. It returns Failure while alive; on the first dead tick it starts
	 * the animation named by getDieKey, and after that it only returns Success, with cc ensuring
	 * the start happens once.
	 */
	class DieComponent implements BehaviorComponent {

		int cc = 0;

		@Override
		public ReturnCode behave(float dt) {
			if (health.isAlive())
				return ReturnCode.Failure;
			if (cc == 0) {
				on_die_start(getDieKey());
				cc++;
			}
			return ReturnCode.Success;
		}

		/**
		 * Subclasses override this to pick the death animation from height or shield state.
		 */
		String getDieKey() {
			return "die";
		}
	}

	/**
	 * Timed leaf whose invoke switches track 0 and keeps reporting Running; setState must be
	 * called before its timer first fires.
	 */
	static class Shoot extends Simulate {
		ComponentActor actor;
		AnimationState state;

		Shoot(float delay) {
			super(delay);
		}

		Shoot(float delay, ReturnCode r) {
			super(delay, r);
		}

		@Override
		public ReturnCode invoke() {
			state.setAnimation(0, "", false);
			return ReturnCode.Running;
		}

		Shoot setActor(ComponentActor actor) {
			this.actor = actor;
			return this;
		}

		Shoot setState(AnimationState state) {
			this.state = state;
			return this;
		}
	}

	/**
	 * Timer-driven leaf: on the tick its emitter fires it returns invoke's result, and otherwise
	 * the stored code, which is Running unless another is given.
	 */
	static abstract class Simulate implements BehaviorComponent {
		EmitterSimulator2 simulator2;
		ReturnCode rc;

		public Simulate(float delay) {
			this(delay, ReturnCode.Running);
		}

		public Simulate(float delay, ReturnCode r) {
			simulator2 = new EmitterSimulator2(delay).setEnabled(true);
			this.rc = r;
		}

		@Override
		public ReturnCode behave(float dt) {
			simulator2.update(dt);
			return simulator2.take() ? invoke() : rc;
		}

		public abstract ReturnCode invoke();
	}

	/**
	 * Succeeds once the actor is at or below floorY and fails above it, so as the first child of a
	 * MonitorSelector it ends a descent.
	 */
	static class CheckFlyDown implements BehaviorComponent {
		Actor actor;

		public CheckFlyDown(Actor actor) {
			this.actor = actor;
		}

		@Override
		public ReturnCode behave(float dt) {
			boolean r = (actor.getY() <= floorY);
			return r ? ReturnCode.Success : ReturnCode.Failure;
		}
	}

	/**
	 * Reports Running rather than Failure until the actor reaches ceilY.
	 */
	static class CheckFlyUp implements BehaviorComponent {
		Actor actor;

		public CheckFlyUp(Actor actor) {
			this.actor = actor;
		}

		@Override
		public ReturnCode behave(float dt) {
			boolean r = (actor.getY() >= ceilY);
			return r ? ReturnCode.Success : ReturnCode.Running;
		}
	}

	/**
	 * Aim and fire loop for the tank cannon. Even index values turn the actor, and with it the
	 * cannon, toward a target height and then start the shoot animation; odd values wait delay
	 * seconds. After targetYY.length shots it resets and succeeds.
	 */
	class TankAttack implements BehaviorComponent {
		float rotate_speed;
		float delay;
		String shoot_name;
		String idle_name;

		Slot slot_joint, slot_pao;
		Skeleton skeleton;
		AnimationState state;
		/**
		 * NaN means a new target angle must be picked.
		 */
		float dest_degree;

		/**
		 * Candidate target heights at x = 800.
		 */
		int[] targetYY = new int[] { 200, 320, 480 };

		int index;
		float elapsed;

		TankAttack() {
			init_tank();
		}

		public ReturnCode behave(float dt) {
			if (index % 2 == 0) {
				if (Float.isNaN(dest_degree))
					dest_degree = wrap_generate_degree();
				// 角度到位后马上发射
				if (rotate_joint(dt)) {
					index++;
					elapsed = 0f;
					state.setAnimation(0, shoot_name, false);
					state.addAnimation(0, idle_name, true, 0);
					// shoot.
				}
			} else {
				elapsed += dt;
				if (elapsed >= delay) {
					index++;
					dest_degree = Float.NaN; // next
					// With three targets, index runs 0 to 5, so the sixth step reaching 6 ends the
					// attack.
					if (index == targetYY.length * 2) {
						index = 0;
						return ReturnCode.Success;
					}
				}
			}
			return ReturnCode.Running;
		}

		/**
		 * The target vector is reused: its coordinates are saved, and it is then overwritten with
		 * the joint bone's stage position. For example, a joint at (100,100) and a target at
		 * (800,200) give atan2(100,700), about 8.1 degrees.
		 */
		float calculate_dest_degree(Vector2 target) {
			ComponentActor actor = getActor();
			float x2 = target.x, y2 = target.y;
			slot_joint.getBone().localToWorld(target.set(0, 0)).add(actor.getX(), actor.getY());
			float black1 = x2 - target.x;
			float deg = (float) (Math.atan2(y2 - target.y, black1) * 180 / Math.PI);
			return deg;
		}

		/**
		 * Converts a world angle into a joint rotation. The current muzzle direction is measured
		 * and the difference is added to the joint rotation; for example, joint 10, muzzle at 15
		 * and wanted 25 give 20.
		 */
		float dest_degree_to_local(float deg) {
			Bone bone = slot_joint.getBone();
			bone.setRotation(getActor().getRotation());
			skeleton.updateWorldTransform();
			float rootDeg = slot_pao.getBone().getWorldRotation() + ((RegionAttachment) slot_pao.getAttachment()).getRotation();
			float dest_deg = deg - rootDeg;
			float v = bone.getRotation();
			return v + dest_deg;
		}

		/**
		 * Returns a target at x = 800 and a height chosen at random from targetYY.
		 */
		Vector2 generate_target(Vector2 target) {
			target.x = 800;
			target.y = targetYY[index / 2];
			target.y = targetYY[MathUtils.random(0, targetYY.length - 1)];
			return target;
		}

		Vector2 generate_target2(Vector2 target) {
			return target;
		}

		boolean hasShoot() {
			return true;
		}

		/**
		 * Default tuning, some of which makeTank2 overwrites; the skeleton must have slots named
		 * tankpao1 and tankpao3.
		 */
		void init_tank() {
			SkeletonComponent sc = getSkeletonComponent(getActor());
			skeleton = sc.getSkeleton();
			state = sc.getAnimationState();
			slot_joint = skeleton.findSlot("tankpao1");
			slot_pao = skeleton.findSlot("tankpao3");
			rotate_speed = 40f;
			index = 0;
			dest_degree = Float.NaN;
			delay = 1.5f;
			tc = -1f;
		}

		/**
		 * Turns the actor by at most rotate_speed * dt without overshooting; for example, 40
		 * degrees per second over 0.05 s moves 2 degrees. It reports true once within 0.005
		 * degrees of the target.
		 */
		boolean rotate_joint(float dt) {
			Actor a = getActor();
			float current = a.getRotation();
			float dir = rotate_speed * dt;
			if (current > dest_degree) {
				current = Math.max(dest_degree, current - dir);
			} else
				current = Math.min(dest_degree, current + dir);
			a.setRotation(current);
			return Math.abs(current - dest_degree) < 0.005f;
		}

		float tc;

		/**
		 * Variant loop that turns to a fresh target, shoots, then returns Running while the tc
		 * countdown from delay is positive.
		 */
		public ReturnCode behave2(float dt) {
			if (tc > 0) {
				tc -= dt;
				if (hasShoot()) {
					return ReturnCode.Running;
				} else
					return ReturnCode.Success;
			}
			if (Float.isNaN(dest_degree)) {
				generate_target(target);
				dest_degree = dest_degree_to_local(calculate_dest_degree(target));
			}
			if (rotate_joint(dt)) {
				tc = delay;
				dest_degree = Float.NaN;
				state.setAnimation(0, shoot_name, false);
				state.addAnimation(0, idle_name, true, 0);
			}
			return ReturnCode.Running;
		}

		Vector2 target = new Vector2();

		/**
		 * Makes up to targetYY.length tries. Each picks an index from 0..i, with i shrinking, so
		 * the last try uses targetYY[0]; the first local angle within 0..40 degrees is kept.
		 */
		float wrap_generate_degree() {
			float dd = 0;
			for (int i = targetYY.length - 1; i >= 0; i--) {
				int index = MathUtils.random(0, i);
				target.set(800, targetYY[index]);
				dd = dest_degree_to_local(calculate_dest_degree(target));
				if (dd >= 0 && dd <= 40) {
					break;
				}
			}
			// no target in range: fall back to a random angle
			if (dd < 0 || dd > 40)
				dd = MathUtils.random(9f, 20f);
			return dd;
		}
	}
}
