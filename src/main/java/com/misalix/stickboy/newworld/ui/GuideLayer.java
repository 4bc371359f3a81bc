/*
 * Builds a tutorial overlay from two actors: a tinted mask cut from one texel of the "maskPlane"
 * region, and a finger actor driven by the "finger" Spine skeleton. The constructor calls setup,
 * so both actors exist before any other method runs. prepare empties the layer and puts the mask
 * back, optionally fading it in. hintTapPoint, circle, holdFinger and tapAction switch which
 * finger animation plays on track 0. The static clone helpers rebuild sprites, text and buttons
 * with the same transform, and dispose unloads the finger's Spine atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.SpineData;

public class GuideLayer extends LayerGroup implements Disposable {
	ComponentActor finger;
	ScalableAnchorActor mask;
	SpineData finger_spine_data;
	SkeletonData skeletonData;
	SkeletonComponent skeletonComponent;
	
	public GuideLayer() {
		setup(Utils.load_get("guide.atlas"));
	}

	/** create a copy of the given actor */
	public
	static ScalableAnchorActor cloneActor(ScalableAnchorActor that) {
		// The clone is built from the source's texture region, then copyActor brings over the
		// transform. This method does not copy color, actions or listeners.
		TextureRegion texRegion = that.getTextureRegion();
		ScalableAnchorActor clone = new ScalableAnchorActor( texRegion );
		copyActor(that, clone);
		return clone;
	}
	
	/** create a copy of the given text actor */
	public
	static TexStringActor cloneActor(TexStringActor that) {
		TexStringActor c = new TexStringActor(that.getMap(), that.getString());
		copyActor(that, c);
		return c;
	}
	
	/** create a copy of the given button, or null for unsupported button types */
	public
	static MyBaseButton cloneButton(MyBaseButton that) {
		// Only MySimpleButton and MyScaleButton are rebuilt; any other subclass returns null, so
		// callers must check the result. The clicker is not carried over, so the clone does
		// nothing when pressed until one is set.
		MyBaseButton c = null;
		if (that instanceof MySimpleButton) {
			MySimpleButton button = (MySimpleButton)that;
			TextureRegion region = button.getTextureRegion();
			MySimpleButton dummy = new MySimpleButton(region);
			c = dummy;
		} else if (that instanceof MyScaleButton) {
			MyScaleButton b = (MyScaleButton)that;
			TextureRegion region = b.getTextureRegion();
			MyScaleButton dummy = new MyScaleButton(region);
			dummy.setScaleFactor(b.getScaleFactor());
			c = dummy;
		}
		if (c != null) {
			c.setSoundID(that.getSoundID());
			copyActor(that, c);
		}
		return c;
	}
	
	/**
	 * Copies position, size, anchor, origin, scale and rotation from one anchor actor to another;
	 * visibility, color and parent are left as they are.
	 */
	static void copyActor(AnchorActor src, AnchorActor dst) {
		dst.setPosition(src.getX(), src.getY());
		dst.setSize(src.getWidth(), src.getHeight());
		dst.setAnchor(src.getAnchorX(), src.getAnchorY());
		dst.setOrigin(src.getOriginX(), src.getOriginY());
		dst.setPosition(src.getX(), src.getY());
		dst.setScale(src.getScaleX(), src.getScaleY());
		dst.setRotation(src.getRotation());
	}

	public void circle() {
		// Each animation call replaces track 0. setSlotsToSetupPose clears attachments and colors
		// left by the previous animation so they do not carry into the new one.
		final String circle = finger_spine_data.s("circle");
		skeletonComponent.getAnimationState().setAnimation(0, circle, true);
		skeletonComponent.getSkeleton().setSlotsToSetupPose();
	}

	public void clearFingure() {
		// The skeleton is reset only when the finger was attached somewhere; remove detaches it
		// from whatever group holds it, not only this layer.
		if (finger != null) {
			Group parent = finger.getParent();
			if (parent != null) {
				finger.remove();
				skeletonComponent.getSkeleton().setToSetupPose();
			}
		}
	}

	@Override
	public void dispose() {
		// After dispose, getFinger returns null and clearFingure does nothing.
		finger = null;
		Utils.unload(finger_spine_data.spineAtlas());
	}

	public ComponentActor getFinger() {
		return finger;
	}
	
	public ScalableAnchorActor getMask() { return mask; }
	
	/** show the tap animation at the given position, return the animation duration */
	public float hintTapPoint(float touchX,  float touchY) {
		// addActor moves the finger into this layer, so touchX and touchY are in this layer's
		// coordinates.
		addActor(finger);
		finger.setPosition(touchX, touchY);
		String tap = finger_spine_data.s("tap");
		skeletonComponent.getAnimationState().setAnimation(0, tap, true);
		skeletonComponent.getSkeleton().setSlotsToSetupPose();
		Animation a = skeletonComponent.getSkeleton().getData().findAnimation(tap);
		// The animation loops, so the returned duration covers one cycle.
		return a.getDuration();
	}

	void setup(TextureAtlas atlas) {
		final TextureAtlas.AtlasRegion maskPlane = atlas.findRegion("maskPlane");
		// A 1x1 region at offset (1,1) inside maskPlane; stretching it to 800x480 samples one
		// interior texel.
		TextureRegion texRegion = new TextureRegion(maskPlane, 1, 1, 1, 1);
		mask = new ScalableAnchorActor(texRegion);
		// A touchable mask takes the touches that land outside the actors placed above it.
		mask.setTouchable(Touchable.enabled);
		mask.setSize(800, 480);
		mask.setAnchor(0,0);
		mask.setColor(Const.mask_color);
		
		finger_spine_data = PlatformDC.get().csv().getSpineData("finger");
		
		skeletonData = PlatformDC.get().getSkeletonData(finger_spine_data, true);
		skeletonComponent = new SkeletonComponent();
		skeletonComponent.setup(skeletonData);
		skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		
		finger = new ComponentActor();
		finger.addComponent(skeletonComponent);
		skeletonComponent.getSkeleton().setToSetupPose();
	}
	
	public void slideFinger(float x0, float y0, float x1, float y1, float delay, float speed) {
		
	}
	
	public void prepare() {
		// clear also removes the finger. The mask is added first, so anything added afterwards
		// draws above it.
		clear();
		addActor(mask);
	}
	
	public void prepare(float duration) {
		prepare();
		// The target alpha is the mask's current alpha, normally Const.mask_color's. For example,
		// an alpha of 0.6 drops to 0 and animates back to 0.6 over duration seconds.
		Color color = mask.getColor();
		float alpha = color.a;
		mask.setColor(color.r, color.g, color.b, 0);
		mask.addAction(Actions.alpha(alpha, duration));
	}
	
	public void setSlideFinger() {
		// Clearing every track leaves the finger still in its setup pose until another animation
		// is set.
		skeletonComponent.getSkeleton().setToSetupPose();
		skeletonComponent.getAnimationState().clearTracks();
	}
	
	public Action tapAction(final float delay) {
		// act returns true on its first call, so the tap starts once (not looping) and the
		// sequence then waits delay seconds.
		Action a1 = new Action() {
			@Override
			public boolean act(float delta) {
				skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("tap"), false);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return true;
			}};
		Action seq = Actions.sequence(a1, Actions.delay(delay));
		return seq;
	}
	
	public void holdFinger() {
		// Plays the hold animation in a loop until another animation replaces track 0.
		String hold = finger_spine_data.s("hold");
		skeletonComponent.getAnimationState().setAnimation(0, hold, true);
		skeletonComponent.getSkeleton().setSlotsToSetupPose();
	}
}
