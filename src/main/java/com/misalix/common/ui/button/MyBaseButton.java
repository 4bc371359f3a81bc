package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.actor.AnchorActor;
import com.misalix.platform.PlatformDC;

/**
 * An anchored button: a press that is released inside it plays its sound, then clicks one frame
 * later (onClick, which calls the clicker by default). The touch stops at the button unless
 * bubbling is on.
 */
public class MyBaseButton extends AnchorActor {

	public interface Clicker {
		void click(MyBaseButton button, int id);
	}

	protected TextureRegion region;
	private Clicker clicker;
	private int clickId;
	/**
	 * -1 means silent, and any id of 0 or more is played.
	 */
	private int soundID = -1;
	private boolean active = true;
	private boolean bubble;
	boolean pressed;

	public MyBaseButton() {
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning false leaves the touch to other listeners. An inactive button or a
				// refused press takes none.
				if (!active || !onTouchDown(event, x, y)) return false;
				// A stopped event does not reach the parents, so they never see this press.
				if (!bubble) event.stop();
				// scene2d sends touchUp for this touch to this listener even when the release is
				// outside, so pressed is always cleared.
				pressed = true;
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				onTouchMove(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Cleared before the checks, so a refused release or one on an inactive button
				// still ends the pressed look.
				pressed = false;
				if (!active || !onTouchUp(event, x, y)) return;
				// The sound plays on release, one frame before onClick.
				if (soundID >= 0) PlatformDC.get().getPlayer().play(soundID);
				// A new action for each release, so two quick releases queue two clicks.
				addAction(new Action() {
					int count = 0;

					@Override
					public boolean act(float delta) {
						// The click comes on the frame after the release.
						if (count < 1) {
							count++;
							return false;
						}
						onClick();
						return true;
					}
				});
			}
		});
	}

	public MyBaseButton setClicker(Clicker c, int id) {
		clicker = c;
		clickId = id;
		return this;
	}

	public MyBaseButton setSoundID(int id) {
		soundID = id;
		return this;
	}

	public int getSoundID() {
		return soundID;
	}

	public void onClick() {
		if (clicker != null) clicker.click(this, clickId);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** True lets the touch go on to the parents, so they still see drags that start here. */
	public void setBubble(boolean bubble) {
		this.bubble = bubble;
	}

	/** False refuses the touch. */
	protected boolean onTouchDown(InputEvent event, float x, float y) {
		return true;
	}

	protected void onTouchMove(InputEvent event, float x, float y) {
	}

	/** True makes the release a click: by default, when it is still inside the button. */
	protected boolean onTouchUp(InputEvent event, float x, float y) {
		// x and y are local, so hit tests the anchored box. A release dragged off the button is no
		// click.
		return hit(x, y, true) != null;
	}

	public TextureRegion getTextureRegion() {
		return region;
	}

	/** Replaces the region; the size becomes the region's size (kept when the region is null). */
	public void setTextureRegion(TextureRegion r) {
		region = r;
		if (r != null) {
			float w = r.getRegionWidth(), h = r.getRegionHeight();
			setSize(w, h);
			// Centred origin: scale and rotation pivot on the box centre, which is the anchor
			// point only at (0.5, 0.5).
			setOrigin(w / 2, h / 2);
		}
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		if (region == null) return;
		float w = getWidth(), h = getHeight();
		batch.draw(region, getX() - getAnchorX() * w, getY() - getAnchorY() * h, getOriginX(), getOriginY(),
				w, h, getScaleX(), getScaleY(), getRotation());
	}
}
