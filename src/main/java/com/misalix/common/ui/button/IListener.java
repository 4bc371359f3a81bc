/*
 * Scene2d input listener that fires onClick shortly after a touch is released. While active, it
 * claims touch-down so that scene2d routes the matching touch-up to it. On touch-up it queues a
 * one-shot Action on the actor from getActor, and that action calls onClick. Subclasses override
 * getActor, onTouchUp, onTouchDown and onClick. Here getActor returns null, so without an override
 * no click is ever queued.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * 类似网页链接，触摸到第一次抬起时的一瞬间触发点击消息
 */
public class IListener extends InputListener {
	
	protected boolean active;
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public Actor getActor() {
		return null;
	}
	
	public void onClick() {
		
	}

	/** 首次抬起时返回真则触发点击消息 */
	public boolean onTouchUp(float x,float y) {
		
		return true;
	}

	public boolean onTouchDown(float x,float y) {
		return active;
	}
	
	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		// Returning true is what makes scene2d deliver touchUp to this listener, so an inactive
		// listener never sees the release.
		if(active && onTouchDown(x,y)) {
			return true;
		}
		return false;
	}

	public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
		boolean valid = onTouchUp(x,y);
		Actor act = getActor();
		if(valid && act != null) {
			// 延迟一帧后再触发点击
			Action delay = new Action() {
				int count = 0;
				@Override
				public boolean act(float delta) {
					// The first act call only counts and returns false. The second act call runs
					// onClick and returns true, which removes the action from the actor.
					if(count < 1) {
						count++;
						return false;
					}
					onClick();
					return true;
				}
			};
			act.addAction(delay);
		}
	}

}
