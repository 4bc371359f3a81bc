/*
 * Touch handler for one PlayerBehavior that routes pointers like the deprecated Control but uses
 * the standalone ControlFire and ControlMove objects and fixed screen zones. A press inside a
 * 48-unit circle around screen point (690, 50) goes to moving. Otherwise a press left of screen x
 * 380 goes to aiming. Drags and releases are matched by pointer. update ticks the emitter owned by
 * the ControlFire.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.components.ComponentActor;

public class Control2 extends InputListener {

	PlayerBehavior player;
	
	ControlFire controlFire;
	ControlMove controlMove;
	boolean enable = true;

	Control2(PlayerBehavior player) {
		this.player = player;
		controlFire = new ControlFire();
		controlMove = new ControlMove();
		// Both helpers need the player before the first touch arrives.
		controlFire.player = player;
		controlMove.player = player;
		enable = true;
	}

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
				controlMove.showMoveAnimation = false;
			}
		}
		return success;
	}

	
	private static final float FIRE_TOUCH_SX0 = 690;
	private static final float FIRE_TOUCH_SY0 = 50;
	private static final float FIRE_TOUCH_RX0 = 48;
	/** 屏幕坐标中，火力点的x */
	private static final float FIRE_TOUCH_SX1 = 380;
	
	boolean isTouchBack(InputEvent event) {
		float sx = toScreenX(event.getStageX());
		float sy = event.getStageY();
		sx -= FIRE_TOUCH_SX0;
		sy -= FIRE_TOUCH_SY0;
		// Example: screen (700, 60) is 10 and 10 from the centre, and 200 <= 2304, so it is a move
		// press. At (700, 200) dy is 150, so the press falls through to the fire check.
		return sx*sx+sy*sy <= FIRE_TOUCH_RX0*FIRE_TOUCH_RX0;
	}
	
	/** 逆坐标变换 stageX -> screenX */
	float toScreenX(float x) {
		x -= player.getCamera().position.x;
		x += 400;
		return x;
	}

	
	boolean isTouchingFire(InputEvent event) {
		float sx = toScreenX(event.getStageX());
		// Any press left of screen x 380 starts aiming, wherever the character stands.
		return sx < FIRE_TOUCH_SX1;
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
		if (! player.health.isAlive()) {
        	// After death only the matching pointer is freed.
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
        	// 如果死了，直接执行取消操作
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
        		// 还在移动
        		controlMove.move(event, true);
        	}
        }
    }
	

	void update(float delta) {
		controlFire.fire_emit.update(delta);
		// Same walk condition as Control. The emitter is ticked on every call regardless.
		if (controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
			ComponentActor actor = player.getActor();
			float vx   = player.move_speed;
			vx *= delta;
			actor.setX(player.wrapX(actor.getX() - vx));
		}
	}

}
