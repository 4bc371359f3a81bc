/*
 * Turns a weapon into a component on a ComponentActor taken from Objects.getCA(), and lets callers
 * set its texture, power, spin and one motion pattern. setRegion attaches an Image and a
 * HitBoxComponent and sizes the hit box from the region. make_drop, make_drop2 and make_speed_x
 * each replace the single motion behavior bc. Each update call spins the actor by rotation_speed
 * times delta and then ticks bc, so a weapon with no motion chosen only rotates.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSequence;

public class WeaponBehavior extends BaseBehavior
{
	/**
	 * Values for type; getSpeedX reports 0 for WEAPON_DROP whatever speed holds.
	 */
	public static final int WEAPON_PLAYER = 1;
	public static final int WEAPON_ENEMY = 2;
	public static final int WEAPON_DROP = 3;

	float rotation_speed;
	String name;
	/**
	 * The one motion behavior that update ticks; each make_ method overwrites it, so only the last
	 * one called takes effect.
	 */
	BehaviorComponent bc;
	float speed;
	int type;
	int power;

	public WeaponBehavior(String name)
	{
		this.name = name;

		// The weapon attaches itself in the constructor, so getActor works right after
		// construction, and every setter relies on that.
		init();
	}

	private void init()
	{
		ComponentActor ca = Objects.getCA();
		ca.addComponent(this);
	}

	void adjust()
	{
		ComponentActor actor = getActor();
		HitBoxComponent hb = actor.getComponentByType(HitBoxComponent.class);
		Image img = actor.getComponentByType(Image.class);

		adjustSize(img, hb);
	}

	void adjustSize(Image img, HitBoxComponent hb)
	{
		ComponentActor actor = img.getActor();
		TextureRegion region = img.getRegion();
		// With no region yet, the existing hit box is left unchanged.
		if(region != null) {
			// The hit box is capped at 65 per side and centred on the actor origin; a 100x40
			// region at scale 1 gives w=65, h=40, so hb.set(-32, -20, 65, 40).
			float r = 65;
			float w =  region.getRegionWidth() * actor.getScaleX();
			float h = region.getRegionHeight() * actor.getScaleY();

			if(w > r)
				w = r;

			if(h > r)
				h = r;

			int x = -(int)(w / 2);
			int y = -(int)(h / 2);

			hb.set(x, y, (int)w, (int)h);
		}
	}

	void fade()
	{
		ComponentActor actor = getActor();
		// Fades alpha to 0 over 0.1f, then removes the actor from its parent, so the weapon is
		// gone once the sequence ends.
		actor.addAction(Actions.sequence(Actions.alpha(0, 0.1f), Actions.removeActor()));
	}

	public String getName()
	{
		return name;
	}

	public int getPower()
	{
		return power;
	}

	public float getSpeedX()
	{
		if(type == WEAPON_DROP)
			return 0;

		return speed;
	}

	public int getType()
	{
		return type;
	}

	void make_drop()
	{
		ComponentActor actor = getActor();
		MoveAccBehavior mb = new MoveAccBehavior(actor);

		// Horizontal drift depends on x relative to 400: x=350 (offset -50) gives vx=10, x=390
		// gives -10, x=410 gives 10 and x=450 gives -10.
		float offset = actor.getX() - 400;
		float vx = 0;
		if(offset < -30)
			vx = 10;
		else if(offset < 0)
			vx = -10;
		else if(offset < 30)
			vx = 10;
		else
			vx = -10;

		// A constant downward acceleration of 400 with a random upward start between 150 and 320
		// gives a random arc.
		mb.setAcc(0, -400);
		mb.setVelocity(vx, MathUtils.random(150f, 320f));

		bc = mb;
	}

	void make_drop2()
	{
		make_drop2(120, 240);
	}

	void make_drop2(final float minY, final float maxY)
	{
		ComponentActor actor = getActor();
		MoveAccBehavior mb = new MoveAccBehavior(actor);
		float offset = actor.getX() - 400;
		float vx = 0;
		if(offset < -30)
			vx = 10;
		else if(offset < 0)
			vx = -10;
		else if(offset < 30)
			vx = 10;
		else
			vx = -10;

		mb.setAcc(0, -400);
		// The launch speed stays within 240–280 whatever minY and maxY are; those two only drive
		// the fade.
		mb.setVelocity(vx, MathUtils.random(240f, 280f));

		// fades the weapon in/out depending on its height between minY and maxY
		BehaviorComponent fadebehavior = new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				float alpha = 0;
				float y = actor.getY();
				Color color = actor.getColor();
				if(y >= maxY) {
					alpha = 1;
				} else if(y <= minY) {
					alpha = 0;
				} else {
					y -= minY;
					// Alpha rises linearly between the bounds; with the defaults 120 and 240,
					// y=180 gives (180-120)/120 = 0.5.
					alpha = y / (maxY - minY);
				}
				color.a = alpha;
				actor.setColor(color);

				// Returns Running every time, so the fade never ends on its own.
				return ReturnCode.Running;
			}
		};

		bc = new ParallelSequence(mb, fadebehavior);
	}

	/**
	 * Target height for make_speed_x; it is read every frame, so a change takes effect on the next
	 * update.
	 */
	float destY;

	void make_speed_x(float speed)
	{
		// speed is stored so that getSpeedX can report it.
		this.speed = speed;
		ComponentActor actor = getActor();
		MoveBehavior move = new MoveBehavior(actor).setVelocity(speed, 0);

		BehaviorComponent lerp= new BehaviorComponent()
		{
			@Override
			public ReturnCode behave(float delta)
			{
				float a = 0.95f;
				// Moves 5% of the way to destY per call, not scaled by delta; y=100 with destY=200
				// becomes 105, then 109.75.
				float y = actor.getY() * a + destY * 0.05f;
				actor.setY(y);
				return ReturnCode.Running;
			}
		};

		bc = new ParallelSequence(move, lerp);
	}

	public void setFlip(boolean x, boolean y)
	{
		ComponentActor actor = getActor();
		Image img = actor.getComponentByType(Image.class);
		// If the actor has no Image yet, a new one is created and attached before flipping,
		// whereas setRegion takes its Image from Objects.getComponent.
		if(img == null) {
			img = new Image();
			actor.addComponent(img);
		}

		img.setFlipX(x);
		img.setFlipY(y);
	}

	public void setFlipX(boolean x)
	{
		ComponentActor actor = getActor();
		Image img = actor.getComponentByType(Image.class);
		if(img == null) {
			img = new Image();
			actor.addComponent(img);
		}

		img.setFlipX(x);
	}

	public void setFlipY(boolean y)
	{
		ComponentActor actor = getActor();
		Image img = actor.getComponentByType(Image.class);
		if(img == null) {
			img = new Image();
			actor.addComponent(img);
		}

		img.setFlipY(y);
	}

	public WeaponBehavior setPower(int power)
	{
		this.power = power;
		return this;
	}

	public WeaponBehavior setRegion(TextureRegion region)
	{
		ComponentActor actor = getActor();
		Image img = actor.getComponentByType(Image.class);
		if(img == null) {
			// Missing components come from Objects.getComponent and are attached, so a later
			// adjust finds both.
			img = Objects.getComponent(Image.class);
			actor.addComponent(img);
		}

		img.setRegion(region);

		HitBoxComponent hb = actor.getComponentByType(HitBoxComponent.class);
		if(hb == null) {
			hb = Objects.getComponent(HitBoxComponent.class);
			actor.addComponent(hb);
		}
		adjustSize(img, hb);

		return this;
	}

	public WeaponBehavior setRotateSpeed(float rotation_speed)
	{
		this.rotation_speed = rotation_speed;

		return this;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Fills and returns the caller's rectangle with the actor's scaled size centred on its
	 * position; width 20 at scale 2 with x=100 gives x=80 and width 40.
	 */
	Rectangle toRectangle(Rectangle r)
	{
		ComponentActor actor = getActor();
		float w = actor.getWidth() * actor.getScaleX();
		float h = actor.getHeight() * actor.getScaleY();

		float x = actor.getX() - w * .5f;
		float y = actor.getY() - h * .5f;

		r.x = x;
		r.y = y;
		r.width = w;
		r.height = h;

		return r;
	}

	@Override
	public void update(float delta)
	{
		ComponentActor actor = getActor();
		// Without an actor, neither the spin nor the motion runs.
		if(actor != null) {
			float r = actor.getRotation();
			r += rotation_speed * delta;
			actor.setRotation(r);

			if(bc != null)
				bc.behave(delta);
		}
	}
}
