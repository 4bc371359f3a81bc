/*
 * Assembles behaviour trees for the submarine enemy and its bullets. The enemy alternates a timed
 * rightward move of 100 units per second for 3 seconds with a single shot, in a SequenceRepeat.
 * makeAI places an escape branch ahead of that attack in a MonitorSelector, and the escape branch
 * always returns Failure. A bullet rises at 200 units per second until it reaches waterY. It then
 * switches its rendering to a one-shot explosion skeleton, removes itself when the animation
 * completes, and waits for the animation's length. Move is the shared step that shifts an actor by
 * velocity times delta.
 */
package com.misalix.stickboy.newworld.submarine;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class AISubmarine {
	static final float waterY = 372;
	
	static BehaviorComponent make(ComponentActor actor) {
		
		BehaviorComponent move = wrapMove(actor, 100, 0, 3);
		
		BehaviorComponent shoot = wrapShoot(actor);
		
		SequenceRepeat seq = new SequenceRepeat(move, shoot);
		return seq;
	}

	static BehaviorComponent makeAI(ComponentActor actor) {
		BehaviorComponent attack = make(actor);
		
		BehaviorComponent escape = new BehaviorComponent() {
			@Override public ReturnCode behave(float delta) {
				return ReturnCode.Failure;
			}
		};
		
		MonitorSelector ai = new MonitorSelector(escape, attack);
		
		return ai;
	}
	
	static class CheckOutWater implements BehaviorComponent {
		ComponentActor actor;
		int waterY;

		@Override
		public ReturnCode behave(float delta) {
			return null;
		}
	}

	static class Move implements BehaviorComponent {
		ComponentActor actor;
		/**
		 * Units per second, applied to x.
		 */
		float speedX; // Vx.每秒移动距离
		float speedY;
		
		
		public Move(ComponentActor actor, int Vx, int Vy) {
			super();
			this.actor = actor;
			this.speedX = Vx;
			this.speedY = Vy;
		}

		@Override
		public ReturnCode behave(float delta) {
			// Position advances by velocity times frame time: with speedX 100 and delta 0.016, x
			// grows by 1.6.
			float nx = speedX * delta + actor.getX();
			float ny = speedY * delta + actor.getY();
			actor.setPosition(nx, ny);
			// Always Running, so a move never ends on its own.
			return ReturnCode.Running;
		}
	}	
	
	static BehaviorComponent makeBulletAI(final ComponentActor bullet){
		// move => explode
		
		BehaviorComponent moveToWater = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				// With y growing upward at 200 per second, a bullet starting at y 300 reaches 372
				// after 0.36 seconds.
				if(bullet.getY() >= waterY) return ReturnCode.Success;
				else return ReturnCode.Failure;
			}
		};
		
		Move move = new Move(bullet, 0, 200);
		MonitorSelector seq = new MonitorSelector(moveToWater, move);
		
		Utils.getTextureAtlas("submarine.atlas");
		SpineData sp_data = PlatformDC.get().csv().getSpineData("eSubQiantingbaozha");
		final SkeletonData skData = PlatformDC.get().getSkeletonData(sp_data, false);
		BehaviorComponent spine = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				// A new skeleton is built from the shared skData and replaces the bullet's render
				// component.
				SkeletonComponent sc = new SkeletonComponent();
				sc.setSkeleton(new Skeleton(skData));
				sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
				bullet.setRenderComponent(sc);
				
				final Skeleton skeleton = sc.getSkeleton();
				
				final AnimationState state = new AnimationState(new AnimationStateData(skeleton.getData()));
				// This behaviour advances the animation state and applies it to the skeleton on
				// every update.
				bullet.addComponent(new BaseBehavior() {
					@Override public void update(float deltaTime) {
						state.update(deltaTime);
						state.apply(skeleton);
					}
				});
				
				skeleton.setToSetupPose();
				state.setAnimation(0, "animation", false); // 动画名
				// The explosion plays once, and the bullet is taken off the stage when it
				// completes.
				state.addListener(new AnimationState.AnimationStateAdapter() {
					@Override
					public void complete(int trackIndex, int loopCount) {
						bullet.remove();
					};
				});
				
				bullet.setY(bullet.getY() - 10);
				
				return ReturnCode.Success;
			}};
			
		// The skeleton data must contain an animation named "animation", or findAnimation returns
		// null and getDuration throws.
		NoopTime time = new NoopTime(skData.findAnimation("animation").getDuration());
		
		return new SequenceRepeat(seq, spine, time);
	}

	static BehaviorComponent wrapMove(ComponentActor actor, int Vx, int Vy,  float dt){
		Move move = new Move(actor,Vx,Vy);
		Timer t_move = new Timer(move, dt);
		return t_move;
	}
	
	static BehaviorComponent wrapShoot(final ComponentActor actor){
		BehaviorComponent shoot = new BehaviorComponent() {
			@Override public ReturnCode behave(float delta) {
				PartComponent part = actor.getPartComponentByTag("shoot");
				// The actor must carry a part tagged "shoot" that is a ShootComponent, or this
				// throws NullPointerException or ClassCastException.
				if(part == null) throw new NullPointerException("shoot component is null");
				ShootComponent shootter = (ShootComponent)part;
				ComponentActor a = shootter.shoot();
				// The new bullet joins the shooter's stage, so the shooter must already be on a
				// stage.
				actor.getStage().addActor(a);
				return ReturnCode.Success;
			}
		};
		
		return shoot;
	}
}
