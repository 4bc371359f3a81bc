/*
 * Builds behavior trees that drive a robot's Spine animations and horizontal movement. The static
 * factories each wrap one action, such as starting an animation named through behavior.map or
 * moving toward lower x, into a BehaviorComponent. make chains these into a patrol loop, and
 * makeAI puts that loop under a MonitorSelector together with a death check and an attack loop
 * that depends on the player's position.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

@Deprecated
public class AI
{
	static BehaviorComponent idle(final RobotBehavior behavior)
	{
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(behavior.getActor());
		final String name_idle = behavior.map("idle");

		return new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				// Queues the looping idle animation after whatever plays on track 0 instead of
				// cutting it off, then resets the slots to the setup pose.
				skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
	}

	static BehaviorComponent wrapDelay(RobotBehavior behavior, float min, float max)
	{
		return new RandomDelay(min, max);
	}

	static BehaviorComponent wrapFire(final RobotBehavior behavior)
	{
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(behavior.getActor());
		final String name_fire = behavior.map("fire");

		return new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				// Replaces track 0 at once with a single, non-looping run of the fire animation.
				skeletonComponent.getAnimationState().setAnimation(0, name_fire, false);
				return ReturnCode.Success;
			}
		};
	}

	static BehaviorComponent wrapMove(final RobotBehavior behavior)
	{
		final ComponentActor actor = behavior.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
		final String name_move = behavior.map("move");

		// The speed is negated, so a positive moveSpeed moves the actor toward lower x.
		int dir = -behavior.moveSpeed();

		MoveBehavior move = new MoveBehavior(actor).setVelocity(dir, 0);
		// The move is limited by a Timer of 2f; the returned SequenceRepeat starts the animation
		// first and then runs the timed move.
		BehaviorComponent m = new Timer(move, 2f);

		BehaviorComponent b = new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				skeletonComponent.getAnimationState();
				skeletonComponent.getAnimationState().setAnimation(0, name_move, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};

		return new SequenceRepeat(b, m);
	}

	static BehaviorComponent wrapRush(final RobotBehavior behavior)
	{
		final ComponentActor actor = behavior.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
		final String rush = behavior.map("rush");

		int dir = -behavior.rushSpeed();

		MoveBehavior move = new MoveBehavior(actor).setVelocity(dir, 0);
		BehaviorComponent m = new Timer(move, 2f);

		BehaviorComponent b = new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				skeletonComponent.getAnimationState().setAnimation(0, rush, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};

		return new SequenceRepeat(b, m);
	}

	static BehaviorComponent wrapShield(RobotBehavior behavior)
	{
		final SkeletonComponent comp = CharacterBehavior.getSkeletonComponent(behavior.getActor());

		final String name_lift = behavior.map("lift");
		final AnimationState state = comp.getAnimationState();
		comp.getSkeleton();
		return new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				state.setAnimation(0, name_lift, false);
				return ReturnCode.Success;
			}
		};
	}

	BehaviorComponent make(RobotBehavior behavior)
	{
		BehaviorComponent move = wrapMove(behavior);
		BehaviorComponent rush = wrapRush(behavior);
		BehaviorComponent lift = wrapShield(behavior);
		BehaviorComponent fire = wrapFire(behavior);
		BehaviorComponent idle = idle(behavior);

		// Each cycle picks move or rush at random, plays idle, waits 2.8–3.2, picks lift or fire
		// at random, plays idle again, then waits 3.2–4.0.
		BehaviorComponent random = new RandomSelector(move, rush);
		BehaviorComponent look2 = new RandomSelector(lift, fire);

		BehaviorComponent d1 = wrapDelay(behavior, 2.8f, 3.2f);
		BehaviorComponent d2 = wrapDelay(behavior, 3.2f, 4.0f);

		BehaviorComponent b = new SequenceRepeat(random, idle, d1, look2, idle, d2);

		return b;
	}

	BehaviorComponent makeAI(final RobotBehavior behavior)
	{
		BehaviorComponent b = make(behavior);

		BehaviorComponent check = new BehaviorComponent()
		{
			// The counter persists across calls, so on_die_start runs only on the first call after
			// death.
			int c = 0;

			@Override
			public ReturnCode behave(float delta)
			{
				// Reports Failure while the robot is alive; once it is dead, every call reports
				// Success.
				if(behavior.health.isAlive()) {
					return ReturnCode.Failure;
				} else if(c++ == 0) {
					behavior.on_die_start();
					return ReturnCode.Success;
				} else {
					return ReturnCode.Success;
				}
			}
		};

		final ComponentActor actor = behavior.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
		BehaviorComponent a = new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				AnimationState animationState = skeletonComponent.getAnimationState();
				// Picks fire or lift with equal odds, then queues looping idle after it.
				boolean useFire = MathUtils.randomBoolean();
				if(useFire) {
					animationState.setAnimation(0, behavior.map("fire"), false);
					animationState.addAnimation(0, behavior.map("idle"), true, 0);
				} else {
					animationState.setAnimation(0, behavior.map("lift"), false);
					animationState.addAnimation(0, behavior.map("idle"), true, 0);
				}
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};

		BehaviorComponent rand = new RandomDelay(2f, 3f);
		BehaviorComponent check2 = new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				if(should_move_attack()) {
					return ReturnCode.Failure;
				} else {
					return ReturnCode.Success;
				}
			}

			boolean should_move_attack()
			{
				PlaygroundRobot pg = behavior.getPg();
				if(pg.gameover)
					return false;

				ComponentActor pa = pg.player.getActor();

				// The robot stands and attacks only if the player is at least 10 beyond its x:
				// with the robot at 500, a player at 520 gives false, so check2 succeeds, while a
				// player at 505 gives true and check2 fails. A game over also returns false.
				if(pa.getX() >= actor.getX() + 10)
					return false;

				return true;
			}
		};

		BehaviorComponent repeat = new SequenceRepeat(check2, a, rand);

		// Children are passed to MonitorSelector in this order: death check, attack loop, then
		// patrol loop b.
		return new MonitorSelector(check, repeat, b);
	}
}
