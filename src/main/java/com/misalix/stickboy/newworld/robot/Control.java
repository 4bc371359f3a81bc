/*
 * Deprecated touch handler that turns stage touches into walking and cannon aiming for one
 * PlayerBehavior, with at most one finger for each. touchDown sends a press to ControlMove when
 * its screen x exceeds 300, otherwise to ControlFire when it lands on the character's box. Each
 * control stores the pointer it claimed, with -1 meaning free, and later drags and releases are
 * matched against it. A move press cancels aiming, while a fire press only hides the walk
 * animation. update ticks the fire emitter and moves the actor while just the move finger is
 * active.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

@Deprecated
public class Control extends InputListener {
	PlayerBehavior player;
	/**
	 * Aiming state for one finger. The pointer value -1 means no aim is in progress.
	 */
	class ControlFire {
		int pointer = -1;
		float initScreenX;
		
		float calculateAngle(InputEvent event) {
			PlayerBehavior P = player;
			ComponentActor characterActor = P.getActor();
			CharacterData cData = player.getCharacterData();
			float sx = event.getStageX();
			float sy = event.getStageY() ;
			// Aims opposite to the pull, measured from the actor x and half its hit height, then
			// adds 10 degrees. Example: a touch straight left of that centre gives atan2(0,
			// positive) = 0, so the aim is 10.
			double tgAngle = Math.atan2(
					-(sy - (characterActor.getY()+cData.hit_height/2)), 
					-(sx - characterActor.getX()));
			float angle = (float) (tgAngle * 180 / Math.PI) + 10;
			angle = player.wrap_degree(angle);
			return angle;
		}
		
		float calculateSpeed(float sx, float sy) {
			ComponentActor actor = player.getActor();
			if (actor == null) return 0;
			float dx = sx - initScreenX;
			float dy = sy - actor.getY() - 50;
			float dr;
			// The pull is measured from initScreenX and actor y plus 50, divided by 100 and capped
			// at 1. Example: dx 30, dy 40 gives 50, so dr is 0.5 and speed 650. Any pull of 100 or
			// more gives 1100.
			dr = (float) Math.sqrt(dx*dx + dy*dy) / 100.0f;
			dr = Math.min(dr, 1);
			float speed = initSpeed() + 900 * dr;
			return speed;
		}
		
		void cancelFire() {
			setPathVisible(false);
			pointer = -1;
		}
		
		boolean initDownAngle(InputEvent event, float sx) {
			SkeletonComponent skeletonComp = CharacterBehavior.getSkeletonComponent(player.getActor());
			Skeleton skeleton = skeletonComp.getSkeleton();
			AnimationState state = skeletonComp.getAnimationState();
			skeleton.updateWorldTransform();
			setPathVisible(true);
			state.setAnimation(0, player.getSpineData().s("gather"), false);
			
			// Remembers the press in screen x for calculateSpeed. Speed starts at the base and the
			// aim is taken from the press point.
			initScreenX = toScreenX(sx);
			player.bullet_speed = initSpeed();
			player.gunRotate = calculateAngle(event);
			return true;
		}
		
		float initSpeed() {
			return 200;
		}

		
		public boolean touchDown(InputEvent event, int pointer) {
			boolean success;
			if (this.pointer != -1) {
				success = false;
			} else {
				this.pointer = pointer;
				success = initDownAngle(event, event.getStageX());
			}
			return success;
		}

		public void touchDragged(InputEvent event, int pointer) {
			player.gunRotate = calculateAngle(event);
			float sx = toScreenX(event.getStageX());
			player.bullet_speed = calculateSpeed(sx, event.getStageY());
		}

		public void touchUp(InputEvent event, int pointer) {
			// take() decides whether this release fires; the aim is cancelled either way.
			if(fire_emit.take())
				player.fire_action();
			cancelFire();
		}
	}
	
	class ControlMove {
		boolean showMoveAnimation;
		int pointer = -1;

		
		void cancelMove() {
			showMoveAnimation = false;
			pointer = -1;
		}
		
		
		void move(InputEvent event) {
			move(event, false);
		}
		
		void move(InputEvent event, boolean forceMove) {
			if (pointer < 0) return;
			float sx = toScreenX(event.getStageX());
			// The animation changes only when the wanted state (forced, or screen x past 400)
			// differs from the shown one. Example: hidden with sx 500 starts the looping back
			// animation, and shown with sx 350 returns to idle.
			if ((forceMove || sx > 400) ^ showMoveAnimation) {
				if (! showMoveAnimation) {
					showMoveAnimation = true;
					SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
					AnimationState state = skeletonComponent.getAnimationState();
					Skeleton skeleton = skeletonComponent.getSkeleton();
					state.setAnimation(0, player.getSpineData().s("back"), true);
					skeleton.setSlotsToSetupPose();
				} else {
					showMoveAnimation = false;
					SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
					AnimationState state = skeletonComponent.getAnimationState();
					Skeleton skeleton = skeletonComponent.getSkeleton();
					state.setAnimation(0, player.getSpineData().s("idle"), true);
					skeleton.setSlotsToSetupPose();
				}
			}
		}
		

		public boolean touchDown(InputEvent event, int pointer) {
			boolean success = false;
			if (this.pointer == -1) {
				this.pointer = pointer;
				// Clearing the flag makes move choose the animation afresh for this press.
				showMoveAnimation = false;
				move(event);
				success = true;
			}
			return success;
		}

		public void touchDragged(InputEvent event, int pointer) {
			move(event);
		}

		public void touchUp(InputEvent event, int pointer) {
			upMove();
		}

		void upMove() {
			pointer = -1;
			showMoveAnimation = false;
			SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
			AnimationState state = skeletonComponent.getAnimationState();
			Skeleton skeleton = skeletonComponent.getSkeleton();
			state.setAnimation(0, player.getSpineData().s("idle"), true);
			// Resets bones and slots, whereas the toggles in move reset slots only.
			skeleton.setToSetupPose();
		}
	}
	
    ControlMove controlMove = new ControlMove();
    ControlFire controlFire = new ControlFire();
    /**
     * When false, no new press is accepted, but drags and releases still run.
     */
    boolean enable = true;

	
    EmitterSimulator2 fire_emit = new EmitterSimulator2(1);
	Control(PlayerBehavior player) {
		this.player = player;
		fire_emit.setEnabled(true);
	}

	/**
	 * Frees held pointers without playing the idle animation, unlike touchUp.
	 */
	void cancel() {
		if (controlMove.pointer != -1) {
        	controlMove.cancelMove();
		}
    	if (controlFire.pointer != -1) {
    		controlFire.cancelFire();
    	}
	}

	boolean down2(InputEvent event, int pointer) {
		boolean success = false;
		
		if (isTouchBack(event)) {
			success = controlMove.touchDown(event, pointer);
			if (success && controlFire.pointer != -1) {
				controlFire.cancelFire();
			}
		} else if (isTouchingFire(event)) {
			success = controlFire.touchDown(event, pointer);
			if (success && controlMove.pointer != -1) {
				// Walking pauses while aiming, and releasing the fire finger resumes it.
				controlMove.showMoveAnimation = false;
			}
		}
		return success;
	}

	
	boolean isTouchBack(InputEvent event) {
		float sx = toScreenX(event.getStageX());
		return sx > 300;
	}
	

	boolean isTouchingFire(InputEvent event) {
		boolean success = false;

		ComponentActor characterActor = player.getActor();
		if (characterActor != null) {
			CharacterData cdata = player.getCharacterData();
			float cx = characterActor.getX();
			float cy = characterActor.getY();
			float sx = event.getStageX();
			float sy = event.getStageY();
			// The box spans 80 units either side of the actor x and runs from its y up by
			// hit_height, in stage coordinates.
			if (cx - 80 <= sx && sx <= cx + 80 && cy <= sy
					&& sy <= cy + cdata.hit_height) {
				success = true;
			}
		}
		return success;
	}
	
	void setPathVisible(boolean visible) {
		Actor actor = player.path_actor;
		if (actor != null) {
			actor.setVisible(visible);
		}
	}
	
	/**
	 * Converts stage x to screen x, where screen x 400 sits at the camera x. Example: camera 1000
	 * and stage 1100 give 500.
	 */
	float toScreenX(float x) {
		x -= player.getCamera().position.x;
		x += 400;
		return x;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		boolean success = false;
		if (enable) {
			if (player.health.isAlive()) {
				success = down2(event, pointer);
			}
		}
		return success;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		// After death, a drag only frees the matching pointer, so neither aim nor walk continues.
		if (! player.health.isAlive()) {
        	if (pointer == controlMove.pointer) {
        		controlMove.cancelMove();
        	} else if (pointer == controlFire.pointer) {
        		controlFire.cancelFire();
        	}
        	return;
		}
		if (pointer == controlFire.pointer) {
			controlFire.touchDragged(event, pointer);
		} else if (pointer == controlMove.pointer
				&& controlFire.pointer == -1) {
			controlMove.touchDragged(event, pointer);
		}
	}


	@Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (! player.health.isAlive()) {
        	if (pointer == controlMove.pointer) {
        		controlMove.cancelMove();
        	} else if (pointer == controlFire.pointer) {
        		controlFire.cancelFire();
        	}
        	return;
        }
        if (pointer == controlMove.pointer) {
        	controlMove.touchUp(event, pointer);
        } else if (pointer == controlFire.pointer) {
        	controlFire.touchUp(event, pointer);
        	if (controlMove.pointer != -1) {
        		// The walk flag was cleared when aiming began, so the forced move restarts the
        		// back animation whatever this release's x is.
        		controlMove.move(event, true);
        	}
        }
    }
	
	void update(float delta) {
		fire_emit.update(delta);
		// Moves only with the move finger down, no aim active and the back animation showing. The
		// new x passes through player.wrapX.
		if (controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
			ComponentActor actor = player.getActor();
			float vx   = player.move_speed;
			vx *= delta;
			actor.setX(player.wrapX(actor.getX() - vx));
		}
	}
}
