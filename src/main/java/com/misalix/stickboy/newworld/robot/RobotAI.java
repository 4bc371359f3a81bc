/*
 * Runs an enemy robot's decisions one frame at a time by keeping a stack of behavior components in
 * `behaviors` and ticking only the top one. When the stack is empty, `behave` uses the horizontal
 * distance to the player to choose a near, mid or far step, and pushes the matching component. The
 * near and mid components pick weighted entries from the `workers` map that `makeAI` fills. Two
 * defense paths cut into that stack. Hits reported through `addHurtItem` set a pending defense
 * that `try_switch_behavior` applies after a delay, and `BulletSensor` scans player bullets to
 * push or end a defense pose. `init` must run before `makeAI`, and both must run before the first
 * `behave`, because each reads fields set by the step before it.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.utils.Selector;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.ArrayQueue;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * As a behavior component, the whole AI can be ticked by a caller, and it returns the status of
 * whichever stacked component ran this frame.
 */
public class RobotAI implements BehaviorComponent {
	DataSource dataSource;
	RobotBehavior robot;
	PlayerBehavior player;
	SkeletonComponent skeletonComponent;
	SpineData spineData;
	/**
	 * Used as a stack: `add` pushes, `peek` reads the top and `pop` removes it, and only the top
	 * element is ticked.
	 */
	Array<BehaviorComponent> behaviors = new Array<BehaviorComponent>(2);
	/**
	 * Set by `makeAI`: `far` is the shared RUSH worker, `mid` is a `MidAction` and `near` is an
	 * `AttackAction`.
	 */
	BehaviorComponent far, mid, near;
	/**
	 * Step codes returned by `determineStep` and consumed by `switchStep`; they are separate from
	 * the worker keys declared further down.
	 */
	static final int NEAR = 1, MID = 2, FAR = 3;
	BulletSensor bulletSensor = new BulletSensor();
	boolean interruptible = true;
	int int_level = 1;

	/**
	 * Scans the player's live bullets and drives the defense pose. `dx` and `dy` are the margins
	 * that widen the danger zone beyond the robot's left edge and top.
	 */
	class BulletSensor {
		float dx, dy;
		float detect_elapsed;
		float detect_period;
		float urgency;
		/**
		 * Urgency is the robot's hit height divided by how far the bullet sits above the robot's
		 * y, with the gap floored at 0.1 so it never divides by zero or a negative. With a hit
		 * height of 100, a bullet 150 above gives 0.67, which passes the 0.6 gate in
		 * `notifyDanger`, while one 200 above gives 0.5, which does not.
		 */
		float calculateUrgency(ComponentActor hit) {
			ComponentActor robot = RobotAI.this.robot.getActor();
			float h = (float)Math.max(0.1, hit.getY() - robot.getY());
			float r = RobotAI.this.robot.getHitHeight() / h;
			return r;
		}
		void do_detect() {
			PlaygroundRobot playgroundRobot = RobotAI.this.robot.getPg();
			// Without a playground there is nothing to scan, so the current stack is left as it
			// is.
			if (playgroundRobot==null) return;

			com.badlogic.gdx.utils.Array<ComponentActor> bulletsP = playgroundRobot.bulletsP;
			// An empty bullet list returns here, before `setDefenseEnd` can run, so a raised
			// START_DEFENSE pose is not ended by a frame with no bullets at all.
			if (bulletsP.size == 0) return;
			boolean danger = false;
			// Each dangerous bullet calls `notifyDanger` separately. Repeated calls in one scan
			// are harmless, because `makeDefense` does nothing once START_DEFENSE is on top.
			for (ComponentActor hit : bulletsP) {
				if (isDanger(hit.getX(), hit.getY())) {
					danger = true;
					float u = calculateUrgency(hit);
					notifyDanger(u);
				}
			}
			if (!danger) {
				RobotAI.this.setDefenseEnd();
			}
		}

		/**
		 * A bullet counts when it is left of the robot's x plus `dx` and not above the robot's top
		 * plus `dy`. The second test covers a bullet left of the robot that lies inside its body
		 * height.
		 */
		boolean isDanger(float x, float y) {
			ComponentActor robot = RobotAI.this.robot.getActor();
			float rh = RobotAI.this.robot.getHitHeight();
			boolean front_hit = x < (robot.getX() + dx) && y <= (robot.getY()+rh+dy);
			boolean back_hit = x < robot.getX() && y>robot.getY() && y < robot.getY()+rh;
			return front_hit || back_hit;
		}

		void notifyDanger(float urgency) {
			if (urgency>0.6f) {
				RobotAI.this.makeDefense();
			}
		}

		/**
		 * Runs a full scan on every call, whatever `delta` is.
		 */
		void update_detect(float delta) {
			do_detect();
		}
	}

	/**
	 * Four ascending distance thresholds for `determineStep`; `init` can replace them from the
	 * `distSeg` string.
	 */
	float[] prob_seg = {100, 200, 400, 450};


	/**
	 * Cancels the component when it supports cancelling, so its next tick starts fresh. It returns
	 * the same instance so the call can be nested inside `add`. Components that cannot be
	 * cancelled are returned untouched.
	 */
	static BehaviorComponent tryReset(BehaviorComponent component) {
		if (component instanceof Cancelable) {
			Cancelable c = ((Cancelable)component);
			c.cancel();
		}
		return component;
	}

	/**
	 * Called after a scan that finds no dangerous bullet. It only takes effect while START_DEFENSE is on
	 * top of the stack, and then swaps the whole stack for END_DEFENSE.
	 */
	void setDefenseEnd() {
		if (behaviors.size > 0 && behaviors.peek()==workers.get(START_DEFENSE)) {
			behaviors.clear();
			behaviors.add(workers.get(END_DEFENSE));
		}
	}

	/**
	 * Reported hits are dropped when `hurtCount` is null, which happens when defense is disabled
	 * in the data or `makeAI` has not run yet.
	 */
	public void addHurtItem(long time, int data) {
		if (hurtCount !=null) {
			hurtCount.addHurt(time, data);
		}
	}

	/**
	 * Forwards `behave` and `cancel` to the wrapped composite, so a cancel reaches the timers
	 * inside.
	 */
	static class Act implements BehaviorComponent, Cancelable {
		BehaviorComponent component;
		Animation animation;

		Act(BehaviorComponent component, Animation animation) {
			this.component = component;
			this.animation = animation;
		}

		@Override
		public ReturnCode behave(float delta) {
			ReturnCode ret = component.behave(delta);
			return ret;
		}

		@Override
		public void cancel() {
			if (component instanceof Cancelable) {
				((Cancelable)component).cancel();
			}
		}
	}

	/**
	 * Returns a fixed wait when the range is empty or inverted, and otherwise a random one. With
	 * the defaults of a second value of -1 ms, the max is below the min, so the wait is fixed.
	 */
	static BehaviorComponent wrapDelay(float delayMin, float delayMax) {
		if (delayMax<=delayMin) {
			return new NoopTime(delayMin);
		}
		else {
			return new RandomDelay(delayMin, delayMax);
		}
	}

	/**
	 * Moves the actor horizontally by `velocityX * delta` each tick, and it never finishes by
	 * itself, so it must be wrapped in a timer. For example, -200 at a delta of 0.016 moves the
	 * actor 3.2 units left.
	 */
	class MoveBehavior implements BehaviorComponent {
		Actor actor;
		float velocityX;
		public MoveBehavior(Actor actor) {
			this.actor = actor;
		}

		@Override
		public ReturnCode behave(float delta) {
			float dx = velocityX * delta;
			float x = actor.getX() + dx;
			actor.setX(x);
			return ReturnCode.Running;
		}

		public Actor getActor() {
			return actor;
		}

		public float getVx() {
			return velocityX;
		}

		public void setActor(Actor actor) {
			this.actor = actor;
		}

		/**
		 * Only the x velocity is kept; `vy` is ignored.
		 */
		public MoveBehavior setVelocity(float vx, float vy) {
			this.velocityX = vx;
			return this;
		}
	}

	/**
	 * Chooses the same way as `wrapDelay`: a fixed timer when `timeMax <= timeMin`, and a random
	 * duration otherwise.
	 */
	static BehaviorComponent makeTimer(BehaviorComponent component, float timeMin, float timeMax) {
		if (timeMax<=timeMin) return new Timer(component, timeMin);

		return new RandomTimer(component, timeMin, timeMax);
	}

	/**
	 * Counts recent hits in time order. Once enough of them fall inside the configured window, it
	 * arms a pending defense. Items are pooled so that frequent hits do not allocate.
	 */
	class HurtCount {
		Pool<HurtItem> pool = new Pool<HurtItem>() {
			@Override
			protected HurtItem newObject() {
				return new HurtItem();
			}
		};
		ArrayQueue<HurtItem> queue = new ArrayQueue<HurtItem>();

		void addHurt(long time, int data) {
			// `time` is compared with `System.currentTimeMillis()` in `check`, so callers must
			// pass wall-clock milliseconds.
			HurtItem item = pool.obtain();
			item.time = time;
			item.data = data;
			queue.push(item);

			check(item);
		}

		void check(HurtItem item) {
			long current = System.currentTimeMillis();
			// Pruning only starts once the count threshold is reached. It drops entries from the
			// front, treating `get(0)` as the oldest, until one falls inside the interval. With a
			// count of 2 and 4000 ms, hits at 0 and 3000 keep both entries and trigger a defense,
			// while hits at 0 and 5000 prune the first and do not.
			if (queue.size() >= RobotAI.this.defenseParams.defense_count) {
				while (queue.size() > 0) {
					HurtItem q = queue.get(0);
					long xdiff = (current - q.time);
					if (xdiff >defenseParams.defense_time_interval) {
						queue.pop();
						pool.free(q);
					}
					else {
						break;
					}
				}
			}
			// The queue is not emptied after a trigger, so another hit soon after can trigger
			// again.
			if (queue.size() >= RobotAI.this.defenseParams.defense_count) {
				do_defense(item);
			}
		}
		/**
		 * The hit's `data` becomes the defense level. It must be positive for
		 * `try_switch_behavior` to act, and `takeDefense` only handles 1 and 2 outside the idle
		 * case. Every trigger restarts the switch countdown.
		 */
		void do_defense(HurtItem last) {
			pendingDefense = last.data;
			switch_delay = RobotAI.this.defenseParams.switch_delay;
		}
	}

	static class HurtItem {
		long time;
		int data;
	}

	DefenseParameter defenseParams;

	HurtCount hurtCount;
	/**
	 * Zero means no defense is pending; `try_switch_behavior` clears it back to zero once the
	 * countdown expires.
	 */
	int pendingDefense = 0;

	/**
	 * Countdown in seconds before a pending defense is applied; `do_defense` reloads it from the
	 * parameters.
	 */
	float switch_delay=0.3f;

	static class DefenseParameter {
		/**
		 * `defense_prob` is a threshold on a 0..100 roll, not a chance of defending; see
		 * `isLuckEnoughToDefense`.
		 */
		int defense_count = 2, defense_time_interval=4000, defense_prob=50;
		float switch_delay = 0.4f;
	}

	/**
	 * Defends only when the roll is strictly above `defense_prob`. With 50, rolls 51..100 pass,
	 * which is 50 of 101 values. With 100, it never passes, and with 0 it passes 100 times in 101.
	 */
	boolean isLuckEnoughToDefense() {
		int r = MathUtils.random(0, 100);
		if (!(defenseParams.defense_prob < r )) return false;
		return true;
	}

	/**
	 * Pushes a defense move on top of the current stack, so the interrupted behavior resumes and
	 * is reset when the move ends. After an idle tick it picks from `idle_up`; otherwise level 1
	 * picks from `move_front` and level 2 from `move_up`. Any other level pushes nothing.
	 */
	void takeDefense(int level) {
		if (last_behavior == workers.get(IDLE)) {
			behaviors.add(workers.get(idle_up[MathUtils.random(0, idle_up.length - 1)]));
		}
		else if (level==1){
			behaviors.add(workers.get(move_front[MathUtils.random(0, move_front.length - 1)]));
		}
		else if (level==2) {
			behaviors.add(workers.get(move_up[MathUtils.random(0, move_up.length - 1)]));
		}
	}
	/**
	 * The worker keys these arrays hold are compile-time constants, so they can be used before
	 * their declaration below.
	 */
	int idle_up[] = {IDLE_DEFENSE, MOVE_SHAKE, DRAWBACK_DEFENSE};
	int move_up[] = {IDLE_DEFENSE, MOVE_SHAKE, MOVE_FIX};
	int move_front[] = {MOVE_SHAKE, MOVE};

	void initDefenseParameters() {
		int enabled = dataSource.getInt("defenseEnabled", 1);
		// Returning early leaves `hurtCount` and `defenseParams` null, which turns off both
		// `addHurtItem` and `try_switch_behavior`.
		if (enabled==0) return;

		this.hurtCount = new HurtCount();
		this.defenseParams = new DefenseParameter();

		// The `t > 0` guards keep the class defaults when a key is missing or not positive.
		int t = dataSource.getInt("defenseT", -1);
		if (t>0) {
			this.defenseParams.defense_time_interval = t;
		}
		t = dataSource.getInt("defenseMinCount", -1);
		if (t>0) {
			this.defenseParams.defense_count = t;
		}
		// No guard here: a missing `defenseProb` sets the threshold to 0, replacing the class
		// default of 50.
		t = dataSource.getInt("defenseProb", 0);
		this.defenseParams.defense_prob = t;

		t = dataSource.getInt("defenseSwitchDelay", -1);
		if (t>0) {
			// Milliseconds become seconds, so 400 becomes 0.4.
			this.defenseParams.switch_delay = t / 1000f;
		}
	}

	/**
	 * Near-range action that keeps choosing weighted actions among fire, idle, move and shaking
	 * move. It must be built after `workers` is filled, since the constructor reads from it.
	 */
	class AttackAction implements BehaviorComponent, Cancelable {
		AnimationSelector<BehaviorComponent> animations = new AnimationSelector<BehaviorComponent>();
		BehaviorComponent current;
		boolean need_select = true;

		AttackAction() {
			float delayMin, delayMax;
			{
				// Idle length is the idle animation's duration plus this delay; see `makeAction`.
				delayMin = dataSource.getInt("attackIdleTime", 1) / 1000.0f;
				delayMax = dataSource.getInt("attackIdleTime2", -1) / 1000.0f;

				BehaviorComponent fire = workers.get(FIRE);
				BehaviorComponent idle = makeAction("idle", delayMin, delayMax);

				BehaviorComponent moveDefense = workers.get(MOVE_SHAKE);
				BehaviorComponent move = workers.get(MOVE);

				// A weight of 0 or less drops that entry from the choice.
				animations.setAnimations(
						new RandomItem<BehaviorComponent>(dataSource.getInt("attackFireWeight", 1), fire),
						new RandomItem<BehaviorComponent>(dataSource.getInt("attackIdleWeight", 1), idle),
						new RandomItem<BehaviorComponent>(dataSource.getInt("attackMoveWeight", 1), move),
						new RandomItem<BehaviorComponent>(dataSource.getInt("attackMoveShakeWeight", 1), moveDefense)
				);
			}
		}

		@Override
		public ReturnCode behave(float delta) {
			// A child is chosen once and ticked until it returns something other than Running. The
			// next tick then chooses again.
			if (need_select) {
				need_select = false;
				current = animations.select();
				tryReset(current);
			}
			ReturnCode ret = current.behave(delta);
			if (!(ret==ReturnCode.Running)) {
				need_select = true;
			}
			return ret;
		}

		@Override
		public void cancel() {
			// Only marks that a new child is needed; the current child is not cancelled here, and
			// `tryReset` handles that when the next child is chosen.
			need_select = true;
		}

		void selectAction(BehaviorComponent component) {
			need_select = false;
			current = component;
			tryReset(component);
		}
	}
	/**
	 * Mid-range action that chooses in two stages: first the move group or the idle group, then an
	 * entry inside that group. With every weight at 1, rush has a 1/2 * 1/4 = 1/8 chance, and idle
	 * has 1/2 * 1/2 = 1/4.
	 */
	class MidAction implements BehaviorComponent, Cancelable {
		final AnimationSelector<AnimationSelector<BehaviorComponent>> step1;
		final AnimationSelector<BehaviorComponent> select_move, select_idle;
		BehaviorComponent current_animation;
		boolean need_select = true;

		MidAction() {
			{
				AnimationSelector<BehaviorComponent> animations = new AnimationSelector<BehaviorComponent>();
				BehaviorComponent rush = workers.get(RUSH);
				BehaviorComponent move = workers.get(MOVE);
				BehaviorComponent moveDefense = workers.get(MOVE_SHAKE);
				BehaviorComponent moveFix = workers.get(MOVE_FIX);

				animations.setAnimations(
						new RandomItem<BehaviorComponent>(dataSource.getInt("midRushWeight", 1), rush),
						new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveWeight", 1), move),
						new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveShakeWeight", 1), moveDefense),
						new RandomItem<BehaviorComponent>(dataSource.getInt("midMoveFixWeight", 1), moveFix)
				);
				this.select_move = animations;
			}

			float delayMin = dataSource.getInt("midIdleTime", 1) / 1000.0f;
			float delayMax = dataSource.getInt("midIdleTime2", -1) / 1000.0f;
			{
				AnimationSelector<BehaviorComponent> animations = new AnimationSelector<BehaviorComponent>();

				BehaviorComponent idle = makeAction("idle", delayMin, delayMax);
				// The idle and guard entries share one delay range, each added to its own
				// animation's length.
				BehaviorComponent defense = makeAction("idleDefense", delayMin, delayMax);

				animations.setAnimations(
						new RandomItem<BehaviorComponent>(dataSource.getInt("midIdleWeight", 1), idle),
						new RandomItem<BehaviorComponent>(dataSource.getInt("midIdleDefenseWeight", 1), defense)
				);

				this.select_idle = animations;
			}

			{
				AnimationSelector<AnimationSelector<BehaviorComponent>> animations = new AnimationSelector<AnimationSelector<BehaviorComponent>>();

				animations.setAnimations(
						new RandomItem<AnimationSelector<BehaviorComponent>>(dataSource.getInt("midSelMoveWeight", 1), select_move),
						new RandomItem<AnimationSelector<BehaviorComponent>>(dataSource.getInt("midSelIdleWeight", 1), select_idle)
				);

				this.step1 = animations;
			}
		}

		@Override
		public ReturnCode behave(float delta) {
			if (need_select) {
				need_select = false;
				current_animation = selectAction();
				tryReset(current_animation);
			}
			ReturnCode ret = current_animation.behave(delta);
			if (!(ret==ReturnCode.Running)) {
				need_select = true;
			}
			return ret;
		}

		@Override
		public void cancel() {
			need_select = true;
		}

		/**
		 * Draws the group first, then draws again inside it, so group weights and item weights
		 * multiply.
		 */
		BehaviorComponent selectAction() {
			AnimationSelector<BehaviorComponent> move = step1.select();
			BehaviorComponent component = move.select();
			return component;
		}

		void selectAction(BehaviorComponent component) {
			need_select = false;
			current_animation = component;
			tryReset(component);
		}

		BehaviorComponent select_idle() {
			return this.select_idle.select();
		}

		BehaviorComponent select_move() {
			return this.select_move.select();
		}
	}
	/**
	 * Worker keys for `workers`, plus other codes. Each key stored in `makeAI` has its own value.
	 */
	static final int IDLE=6, FIRE = 3, START_DEFENSE = 4, END_DEFENSE = 5, MOVE_FIX = 10, MOVE_SHAKE=9, MOVE=8, RUSH=1, LIFT = 2, IDLE_DEFENSE=7, INT_LEVEL_IDLE=12, INT_LEVEL_DEFENSE = 10, INT_LEVEL_ACT = 11, DRAWBACK_DEFENSE=11;

	@Override
	public ReturnCode behave(float fdelta) {
		// A dead robot returns Failure every frame and never touches the stack.
		if (!robot.health.isAlive()) {
			return robot_die();
		}

		// With the player dead, the idle worker is pushed once and ticked right away. It stays on
		// top without being popped, so the check keeps it from being pushed again, and the frame
		// reports Success.
		if (!player.health.isAlive()) {
			BehaviorComponent comp = workers.get(IDLE);
			if (behaviors.size==0 || behaviors.peek()!=comp) {
				behaviors.add(comp);
				behaviors.peek().behave(fdelta);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
			}
			return ReturnCode.Success;
		}

		// A frame that applied a pending defense skips choosing a new step, even if `takeDefense`
		// pushed nothing. That frame then reports Failure, and the next frame chooses a step.
		boolean switched = try_switch_behavior(fdelta);

		if (!switched && behaviors.size==0) {
			int step = determineStep();
			switchStep(step);
		}

		ReturnCode ret = ReturnCode.Failure;
		if (behaviors.size>0) {
			// Recorded before ticking so that `takeDefense` can tell whether the robot was idling.
			last_behavior = behaviors.peek();
			ret = behaviors.peek().behave(fdelta);
			// A finished top is popped, and the one beneath is reset so it restarts instead of
			// resuming half-done.
			if (!(ret == ReturnCode.Running)) {
				behaviors.pop();
				if (behaviors.size>0) {
					tryReset(behaviors.peek());
				}
			}
		}
		return ret;
	}

	BehaviorComponent last_behavior;

	boolean try_switch_behavior(float fdelta) {
		boolean switched = false;
		if (this.defenseParams !=null && this.pendingDefense>0) {
			// Counts down by frame time in seconds; at 60 fps, 0.4 s takes about 24 frames.
			switch_delay -= fdelta;
			if (switch_delay<=0) {
				if (isLuckEnoughToDefense() ) {
					takeDefense(pendingDefense);
				}
				// The pending level is cleared whether or not the roll succeeded, so a failed roll
				// does not retry.
				this.pendingDefense = 0;
				switched = true;
			}
		}
		return switched;
	}

	/**
	 * `dx` is positive when the robot is right of the player. With thresholds of 100, 200, 400 and
	 * 450: below 100 gives NEAR; 100 to 200 gives MID with chance (dx-100)/100, else NEAR, so 150
	 * is a coin flip; 200 to 400 gives MID; 400 to 450 gives FAR with chance (dx-400)/50; 450 and
	 * up gives FAR. The thresholds must be ascending and distinct, or the ranges overlap and the
	 * fractions divide badly.
	 */
	int determineStep() {
		int step = MID;
		Actor robot = this.robot.getActor();
		Actor player = this.player.getActor();
		float dx = robot.getX() - player.getX();
		if (!(dx<prob_seg[0])) {
			if (dx < prob_seg[1]) {
				float r = (dx - prob_seg[0]) / (prob_seg[1] - prob_seg[0]);
				if (!MathUtils.randomBoolean(r)) {
					step = NEAR;
				}
			}
			else if (dx<prob_seg[2]) {
				// stays MID
			}
			else if (dx < prob_seg[3]) {
				float r = (dx-prob_seg[2])/(prob_seg[3]-prob_seg[2]);
				if (MathUtils.randomBoolean(r)) {
					step = FAR;
				}
			}
			else {
				step = FAR;
			}
		}
		else {
			step = NEAR;
		}
		return step;
	}

	ReturnCode robot_die() {
		// The post-increment makes `on_die_start` fire only on the first dead frame.
		if (RobotAI.this.dieCount++ == 0) {
			RobotAI.this.robot.on_die_start();
		}
		return ReturnCode.Failure;
	}

	BehaviorComponent idle() {
		final String name_idle = spineData.s("idle");
		return new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
	}

	float rushSpeed() {
		return robot.rushSpeed();
	}

	float moveSpeed() {
		return robot.moveSpeed();
	}

	int dieCount = 0;

	/**
	 * Weighted picker that exposes its entries to `Selector` through size and weight.
	 * `setAnimations` calls `selector.reset` after rebuilding the list, while `addAnimation` does
	 * not.
	 */
	static class AnimationSelector<T> implements Selector.SelectOp {
		final Array<RandomItem<T>> animations = new Array<RandomItem<T>>();
		Selector selector = new Selector(this);

		AnimationSelector addAnimation(RandomItem<T> animation) {
			if (animation.random_weight > 0) {
				animations.add(animation);
			}
			return this;
		}

		@Override
		public int getSize() {
			return animations.size;
		}

		@Override
		public float getWeight(int i) {
			return animations.get(i).random_weight;
		}

		T select() {
			int i = Selector.select(this);
			return animations.get(i).object;
		}

		AnimationSelector setAnimations(RandomItem<T>... animations) {
			this.animations.clear();
			for (RandomItem<T> ra : animations) {
				if (ra.random_weight>0)
					this.animations.add(ra);
			}
			selector.reset(this);
			return this;
		}
	}

	static class RandomItem<T> {
		float random_weight;
		T object;
		RandomItem(float w, T obj) {
			this.random_weight = w;
			this.object = obj;
		}
	}

	/**
	 * Far behavior. A tick that starts the looping rush animation is followed by a timed leftward
	 * move at rush speed. `rushTime` defaults to 2000 ms, which is 2 s, and a missing `rushTime2`
	 * gives a fixed length.
	 */
	BehaviorComponent wrapRush() {
		RobotBehavior robot = this.robot;
		String name_a1 = spineData.s("rush");
		Animation a1 = skeletonComponent.getSkeleton().getData().findAnimation(name_a1);
		float speed = -this.rushSpeed();
		float time = this.dataSource.getInt("rushTime", 2000) / 1000.0f;
		float rushTime2 = this.dataSource.getInt("rushTime2", -1) / 1000.0f;
		BehaviorComponent rush = makeTimer(new MoveBehavior(robot.getActor()).setVelocity(speed, 0), time, rushTime2);
		BehaviorComponent leftRush = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, a1, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		SequenceRepeat composite = new SequenceRepeat(leftRush, rush);
		return new Act(composite, a1);
	}

	BehaviorComponent wrapRush2() {
		RobotBehavior robot = this.robot;
		String name_a1 = spineData.s("rush");
		Animation a1 = skeletonComponent.getSkeleton().getData().findAnimation(name_a1);
		float speed = -this.rushSpeed();
		float time = this.dataSource.getInt("rushTime", 2000) / 1000.0f;
		float rushTime2 = this.dataSource.getInt("rushTime2", -1) / 1000.0f;
		BehaviorComponent rush = makeTimer(new MoveBehavior(robot.getActor()).setVelocity(speed, 0), time, rushTime2);

		BehaviorComponent leftRush = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, a1, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		// Same as `wrapRush`, except the timed move is wrapped in `Repeat` with a count of -1.
		Repeat r2 = new Repeat(rush, -1);
		SequenceRepeat composite = new SequenceRepeat(leftRush, r2);
		return new Act(composite, a1);
	}

	BehaviorComponent wrapMove() {
		return wrapMove("move");
	}

	/**
	 * Same build as `wrapRush`, but with the named animation, move speed and the `moveTime` keys.
	 */
	BehaviorComponent wrapMove(String animName) {
		ComponentActor actor = this.robot.getActor();
		String name_a1 = spineData.s(animName);
		Animation a1 = skeletonComponent.getSkeleton().getData().findAnimation(name_a1);
		float speed = -moveSpeed();
		float time = this.dataSource.getInt("moveTime", 2000) / 1000.0f;
		float time2 = this.dataSource.getInt("moveTime2", -1) / 1000.0f;
		BehaviorComponent move = makeTimer(new MoveBehavior(actor).setVelocity(speed, 0), time, time2);
		BehaviorComponent moveAnimAction = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, a1, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		SequenceRepeat composite = new SequenceRepeat(moveAnimAction, move);
		return new Act(composite, a1);
	}

	/**
	 * Starts the looping animation, then waits its duration plus a configured delay. With a delay
	 * of 0.5 s, a second delay of -0.001 s and a 1 s clip, the range is 1.5 to 0.999, so
	 * `wrapDelay` gives a fixed 1.5 s. The named animation must exist in the skeleton data,
	 * because its duration is read.
	 */
	BehaviorComponent makeAction(String action_name, float delayMin, float delayMax) {
		Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(action_name));
		BehaviorComponent idle = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, animation, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		float totalLength = animation.getDuration();
		delayMin += totalLength;
		delayMax += totalLength;
		BehaviorComponent idelRandomTime = wrapDelay(delayMin, delayMax);
		SequenceRepeat composite = new SequenceRepeat(idle, idelRandomTime);
		return composite;
	}

	/**
	 * Sets the idle loop and succeeds in the same tick, with no wait, so as the IDLE worker it is
	 * popped right after one frame.
	 */
	BehaviorComponent makeIdle() {
		return new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
				return ReturnCode.Success;
			}
		};
	}

	/**
	 * Unlike `makeAction`, the wait does not include the clip's length.
	 */
	BehaviorComponent makeIdleDefense(float delayMin, float delayMax) {
		BehaviorComponent idelRandomTime = delayMin < delayMax ? new RandomDelay(delayMin, delayMax) : new NoopTime(delayMin);
		BehaviorComponent idelDefense = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idleDefense"), true);
				return ReturnCode.Success;
			}
		};
		SequenceRepeat composite = new SequenceRepeat(idelDefense, idelRandomTime);
		return composite;
	}

	/**
	 * Starts the looping animation, then runs the wait (clip length plus delay) together with a
	 * leftward move under `ParallelSelector1`. It uses the package-level `MoveBehavior`, not the
	 * inner class.
	 */
	BehaviorComponent makeMove(String action_name, float delayMin, float delayMax) {
		Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(action_name));
		BehaviorComponent idle = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, animation, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		float totalLength = animation.getDuration();
		delayMin += totalLength;
		delayMax += totalLength;
		BehaviorComponent idelRandomTime = wrapDelay(delayMin, delayMax);
		float speed = -this.moveSpeed();
		com.misalix.stickboy.newworld.MoveBehavior move = new com.misalix.stickboy.newworld.MoveBehavior(this.robot.getActor()).setVelocity(speed, 0);
		ParallelSelector1 f = new ParallelSelector1(idelRandomTime, move);
		SequenceRepeat composite = new SequenceRepeat(idle, f);
		return composite;
	}

	/**
	 * Resets the chosen component and pushes it; an unknown step pushes nothing.
	 */
	void switchStep(int step) {
		switch (step) {
			case NEAR:
				behaviors.add(tryReset(near));
				break;
			case MID:
				behaviors.add(tryReset(mid));
				break;
			case FAR:
				behaviors.add(tryReset(far));
				break;
		}
	}

	RobotAI init(RobotBehavior robot) {
		this.robot = robot;
		this.spineData = robot.getSpineData();
		this.dataSource = robot.dataSource;
		this.skeletonComponent = CharacterBehavior.getSkeletonComponent(robot.getActor());
		// Expects four comma-separated numbers. Any other count throws `IllegalArgumentException`,
		// and a token that is not a number throws `NumberFormatException` from `Float.valueOf`.
		String distSeg = this.dataSource.getString("distSeg", null);
		if (distSeg!=null) {
			String[] toks = distSeg.split(",");
			if (toks==null || toks.length!=4) throw new IllegalArgumentException("distSeg needs 4 ints in string map");
			for (int i=0;i<toks.length;i++) {
				this.prob_seg[i] = Float.valueOf(toks[i]);
			}
		}
		return init2();
	}
	RobotAI init2() {
		robot.getCharacterData();
		float DV30 = 100;
		float scl = this.dataSource.getInt("scale", (int)DV30) / 100f;
		// These sensor margins are overwritten below; the fixed 60 and 90 are the values
		// `isDanger` uses.
		this.bulletSensor.dx = robot.getHitX() - 80;
		this.bulletSensor.dy = robot.getHitHeight() + 60;
		// Milliseconds become seconds, so the default 100 becomes 0.1.
		this.bulletSensor.detect_period = this.dataSource.getInt("detectPeriod", 100)/ 1000.0f;

		bulletSensor.dx = 60;
		bulletSensor.dy = 90;

		return this;
	}

	Map<Integer, BehaviorComponent> workers = new HashMap<Integer, BehaviorComponent>(4);

	/**
	 * Must run after `init`, which sets `dataSource`, `spineData` and `skeletonComponent`. It
	 * fills `workers` before building `MidAction` and `AttackAction`, since both read from the
	 * map.
	 */
	BehaviorComponent makeAI() {
		initDefenseParameters();

		{
			BehaviorComponent fire = makeAction2("fire", dataSource.getInt("fireDelay", 1) / 1000.0f, dataSource.getInt("fireDelay2", -1) / 1000.0f);

			BehaviorComponent rush = wrapRush();
			BehaviorComponent idle = makeIdle();
			BehaviorComponent move = makeMove("move", dataSource.getInt("moveDelay", 1) / 1000.0f, dataSource.getInt("moveDelay2", -1) / 1000.0f);
			BehaviorComponent idleDefense = makeIdleDefense(1, 1.5f);
			BehaviorComponent moveFix = makeMove("moveFix", dataSource.getInt("moveFixDelay", 1) / 1000.0f, dataSource.getInt("moveFixDelay2", -1) / 1000.0f);
			BehaviorComponent moveDefense = makeMove("moveShake", dataSource.getInt("moveShakeDelay", 1) / 1000.0f, dataSource.getInt("moveShakeDelay2", -1) / 1000.0f);
			BehaviorComponent defenseStart = new BehaviorComponent() {
				@Override
				public ReturnCode behave(float fdelta) {
					// Starts the pose once and stays on top of the stack until setDefenseEnd swaps
					// it out, so the next step cannot replace the pose.
					AnimationState.TrackEntry current = skeletonComponent.getAnimationState().getCurrent(0);
					if (current == null || !current.getAnimation().getName().equals(spineData.s("defenseStart"))) {
						skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
						skeletonComponent.getSkeleton().setSlotsToSetupPose();
					}
					return ReturnCode.Running;
				}
			};
			// Queues the end pose and then a looping idle, and succeeds at once; the listener
			// added below clears the stack when the end clip completes.
			BehaviorComponent defenseEnd = new BehaviorComponent() {
				@Override
				public ReturnCode behave(float fdelta) {
					skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
					skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
					return ReturnCode.Success;
				}
			};

			workers.put(FIRE, fire);
			workers.put(IDLE, idle);
			workers.put(RUSH, rush);
			workers.put(IDLE_DEFENSE, idleDefense);
			workers.put(MOVE, move);
			workers.put(MOVE_FIX, moveFix);
			workers.put(MOVE_SHAKE, moveDefense);
			workers.put(START_DEFENSE, defenseStart);
			workers.put(END_DEFENSE, defenseEnd);
		}
		{
			// These locals belong only to the DRAWBACK_DEFENSE sequence. Unlike the START_DEFENSE
			// worker, this start pose succeeds immediately.
			BehaviorComponent defenseStart = new BehaviorComponent() {
				@Override
				public ReturnCode behave(float fdelta) {
					skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
					skeletonComponent.getSkeleton().setSlotsToSetupPose();
					return ReturnCode.Success;
				}
			};
			BehaviorComponent idleRandomTime = new RandomDelay(1.5f, 2.5f);
			BehaviorComponent defenseEnd = new BehaviorComponent() {
				@Override
				public ReturnCode behave(float fdelta) {
					skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
					skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
					return ReturnCode.Success;
				}
			};
			{
				float duration = 0.77f;
				// The sequence is start pose, a random 1.5 to 2.5 s hold, queued end and idle,
				// then a fixed 0.77 s wait.
				BehaviorComponent idleDefense = new SequenceRepeat(defenseStart, idleRandomTime, defenseEnd, new NoopTime(duration));
				workers.put(DRAWBACK_DEFENSE, idleDefense);
			}
		}

		// `far` is the same instance as the RUSH worker, so resetting one resets the other.
		this.far = workers.get(RUSH);
		this.mid = new MidAction();
		this.near = new AttackAction();

		this.skeletonComponent.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(int track, int loopCount) {
				AnimationState.TrackEntry entry = skeletonComponent.getAnimationState().getCurrent(track);
				if (entry != null) {
					if (entry.getAnimation() != null) {
						String name = entry.getAnimation().getName();

						// Whenever the end-defense clip completes, the whole stack is dropped, so
						// the next `behave` chooses a fresh step from distance.
						if (name.equals(spineData.s("defenseEnd"))) {
							behaviors.clear();
						}
					}
				}
			}
		});

		return this;
	}

	/**
	 * Plays the action once, not looping, and queues a looping idle after it. It then waits the
	 * clip's length plus the configured delay.
	 */
	BehaviorComponent makeAction2(String action_name, float delayMin, float delayMax) {
		Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(action_name));
		BehaviorComponent idle = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float fdelta) {
				skeletonComponent.getAnimationState().setAnimation(0, animation, false);
				skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		float totalLength = animation.getDuration();
		delayMin += totalLength;
		delayMax += totalLength;
		BehaviorComponent idelRandomTime = wrapDelay(delayMin, delayMax);
		SequenceRepeat composite = new SequenceRepeat(idle, idelRandomTime);
		return composite;
	}

	/**
	 * Interrupts whatever is running by clearing the stack, unless START_DEFENSE is already on
	 * top. That keeps repeated scans from resetting the pose.
	 */
	void makeDefense() {
		BehaviorComponent intDefense = workers.get(START_DEFENSE);
		if (behaviors.size>0) {
			BehaviorComponent head = behaviors.peek();
			if (head!=intDefense) {
				behaviors.clear();
				behaviors.add(intDefense);
			}
		}
		else {
			behaviors.add(intDefense);
		}
	}
}
