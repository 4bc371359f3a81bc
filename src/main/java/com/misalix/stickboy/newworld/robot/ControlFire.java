/*
 * Tracks one aiming finger for the cannon. A press records the start point and shows the aim path.
 * Drags set player.gunRotate and player.bullet_speed from the vector between the start and the
 * current point. A release fires when the finger moved far enough and fire_emit allows it.
 * Positions combine screen x from toScreenX with stage y. calculateAngle0 and calculateSpeed0
 * measure from the character instead of from the press point.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

/** 开炮幅度的调整 */
public class ControlFire {
	PlayerBehavior player;
	int pointer = -1;
	float initScreenX;
	final EmitterSimulator2 fire_emit = new EmitterSimulator2(4.0f * 1/40).setEnabled(true);

	float calculateAngle(InputEvent event) {
		PlayerBehavior P = player;
		float da;
		float dx, dy;
		float sx = toScreenX(event.getStageX());
		float sy = event.getStageY();
		// Both branches give dx >= 0 because touchX equals initScreenX, so the aim mirrors through
		// the press point. Example: dragging from (100, 200) to (60, 170) or to (140, 230) both
		// give dx 40 and dy 30, an angle of 36.87, and an aim of 46.87.
		if (sx > initScreenX) {
			dx = sx - touchX;
			dy = sy - touchY;
		} else {
			dx = touchX - sx;
			dy = touchY - sy;
		}
		da = (float) (Math.atan2(dy, dx) * 180 / Math.PI) + 10;
		return player.wrap_degree(da);
	}
	
	/** 控制手势起点的屏幕x */
	float touchX;
	/** 控制手势起点的屏幕y */
	float touchY;
	
	
	float calculateAngle0(InputEvent event) {
		PlayerBehavior P = player;
		ComponentActor characterActor = P.getActor();
		CharacterData cData = player.getCharacterData();
		float sx = event.getStageX();
		float sy = event.getStageY() ;
		// The centre height accounts for the actor's y scale.
		double tgAngle = Math.atan2(
				-(sy - (characterActor.getY()+cData.hit_height * characterActor.getScaleY()/2)), 
				-(sx - characterActor.getX()));
		float angle = (float) (tgAngle * 180 / Math.PI) + 10;
		angle = player.wrap_degree(angle);
		return angle;
	}
	
	float calculateSpeed(float sx, float sy) {
		float speed;
		if (player.getActor() == null) {
			speed = 0;
		} else {
			float dx, dy;
			dx = sx - touchX;
			dy = sy - touchY;
			float dr;
			dr = (float) Math.sqrt(dx*dx + dy*dy) / 100.0f;
			// Distance over 100, capped at 1, adds up to 900 to the base 200. For example, 50
			// units gives 650.
			dr = Math.min(dr, 1);
			speed = initSpeed() + 900 * dr;
		}
		return speed;
	}
	
	float calculateSpeed0(float sx, float sy) {
		float speed;
		ComponentActor actor = player.getActor();
		if (actor == null) {
			speed = 0;
		} else {
			float dx = sx - initScreenX;
			float dy = sy - actor.getY() - 50;
			float dr;
			dr = (float) Math.sqrt(dx*dx + dy*dy) / 100.0f;
			dr = Math.min(dr, 1);
			speed = initSpeed() + 900 * dr;
		}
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
		boolean loop = false;
		state.setAnimation(0, player.getSpineData().s("gather"), loop);
		
		initScreenX = toScreenX(sx);
		// At the press itself calculateAngle sees dx 0 and dy 0, so atan2 returns 0 and the first
		// aim is wrap_degree of 10.
		touchX = initScreenX;
		touchY = event.getStageY();
		player.bullet_speed = initSpeed();
		player.gunRotate = calculateAngle(event);
		return true;
	}
	
	float initSpeed() {
		return 200;
	}
	
	void setPathVisible(boolean visible) {
		Actor actor = player.path_actor;
		if (actor != null) {
			actor.setVisible(visible);
		}
	}
	
	float toScreenX(float x) {
		x -= player.getCamera().position.x;
		x += 400;
		return x;
	}

	
	public boolean touchDown(InputEvent event, int pointer) {
		boolean success;
		// A second finger is refused while one is aiming.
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
		float dx = toScreenX(event.getStageX()) - touchX;
		float dy = touchY - event.getStageY();
		// Releases within 4 units of the press never fire, and short-circuiting means take() is
		// not called for them.
		if (dx * dx + dy * dy > 16 && fire_emit.take())
			player.fire_action();
		cancelFire();
	}
	
}
