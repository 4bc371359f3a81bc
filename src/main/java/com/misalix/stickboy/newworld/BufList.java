/*
 * Keeps the bufs active on one actor as a behaviour component and drives their lifetimes. addBuf
 * starts a buf and stores it, update advances each buf and ends and drops those that expire, and
 * end finishes all that remain. Static helpers handle freezing. One pair adds or removes an
 * IcePart on an actor, which freezes its time scale and shows an ice block. Another pair shows and
 * hides an ice spine animation on the screen's UI stage, finding it again by its actor name.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

import java.util.ArrayList;
import java.util.List;

public class BufList extends BaseBehavior {
	/**
	 * Draws an ice block over its actor while attached; the actor's time scale goes back to 1 only
	 * when the fade-out started in exit finishes.
	 */
	public static class IcePart extends BaseBehavior {

		ScalableAnchorActor ice;
		
		@Override
		public void enter() {
			super.enter();
			
			ComponentActor owner = getActor();
			if (owner != null) {
				TextureAtlas atlas = Utils.load_get("bomb.atlas");

				ice = new ScalableAnchorActor(null);
				float x = owner.getX();
				float y = owner.getY();
				ObjectPart char_data = (ObjectPart) owner.getPartComponentByTag("char-data");
				CharacterData data = (CharacterData) char_data.attachment();
				// The region name comes from iceName, defaulting to iceBlock, and the ice copies
				// the owner's rotation.
				TextureAtlas.AtlasRegion rg = atlas.findRegion(data.getString("iceName", "iceBlock"));
				// init ice
				ice.setTextureRegion(rg);
				x += data.getInt("iceOffx", 0);
				y += data.getInt("iceOffy", 0);
				float scale = data.getInt("iceScale", 100) / 100.f;
				ice.setPosition(x, y);
				ice.setScale(scale);
				ice.setRotation(owner.getRotation());
				// Starts fully transparent; after a 0.6s delay it fades to 60% alpha over 0.2s.
				ice.setColor(1,1,1,0);
				// to animate alpha
				AlphaAction aa0 = Actions.alpha(0.6f, 0.2f);
				SequenceAction act = Actions.sequence(Actions.delay(0.6f), aa0);
				ice.addAction(act);
				// add to parent.
				Group parent = owner.getParent(); // poly-group
				if (parent instanceof PolyGroup) {
					parent = parent.getParent();
				}
				if (parent != null) {
					parent.addActor(ice);
				}
			}
		}

		@Override
		public void exit() {
			// Both values are captured as finals for the runnable. Time scale resets only after
			// the 0.5s fade, so the actor stays frozen while the ice fades, and then the ice is
			// removed.
			final ScalableAnchorActor ice = this.ice;
			final ComponentActor owner = getActor();
			if (ice != null) {
				ice.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable(){
					@Override
					public void run() {
						if (owner != null) {
							owner.setTimeScale(1);
						}
					}
				}), Actions.removeActor()));
			}
			super.exit();
		}

		/**
		 * Left empty: the ice is driven by its own actions rather than per-frame code.
		 */
		@Override
		public void update(float delta) {
		}
	}
	
	/**
	 * Name given to the UI-stage ice actor so that end_buf_ice can find it with findActor.
	 */
	static final String TAG_ICE = "ice-actor";
	
	/**
	 * Plays the "out" animation of the screen's ice actor, then removes it.
	 */
	public static void end_buf_ice() {
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			Actor actor = screen.getUi_stage().getRoot().findActor(TAG_ICE);
			if (actor != null) {
				// Any actor with this name must be a SkeletonActor, as start_buf_ice makes it.
				SkeletonActor sa = (SkeletonActor) actor;
				SpineData data = PlatformDC.get().csv().getSpineData("BufIce");
				AnimationState as = sa.getAnimationState();
				as.setAnimation(0, data.s("out"), false);
				// The fade lasts the out clip's length plus 0.05s, so the clip finishes before
				// removal; for example, a 0.5s clip fades over 0.55s.
				sa.addAction(Actions.sequence(Actions.alpha(0, 0.05f+as.getCurrent(0).getAnimation().getDuration()), Actions.removeActor()));
			}
		}
	}
	
	public static void end_buf_ice(ComponentActor owner) {
		IcePart part = owner.getComponentByType(IcePart.class);
		// Does nothing when the actor has no IcePart.
		if (part != null) {
			owner.removeComponent(part);
		}
	}

	/**
	 * Adds the ice animation to the screen's ui stage, behind the other actors.
	 */
	public static Actor start_buf_ice() {
		PlatformDC data = PlatformDC.get();
		SpineData spine = data.csv().getSpineData("BufIce");
		Utils.load_get(spine.spineAtlas());
		SkeletonData sk = data.getSkeletonData(spine, false);
		SkeletonActor actor = new SkeletonActor(sk);
		actor.getSkeleton().setToSetupPose();
		actor.setPosition(400, 0);
		AnimationState as = actor.getAnimationState();
		as.setAnimation(0, spine.s("animation"), false);
		
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			screen.getUi_stage().addActor(actor);
			actor.toBack();
		}
		
		// The actor is named even when no screen exists; in that case it is returned without being
		// attached to any stage.
		actor.setName(TAG_ICE);
		
		return actor;
	}

	public static Actor start_buf_ice(ComponentActor owner) {
		// stop
		owner.setTimeScale(0);
		IcePart part = new IcePart();
		owner.addComponent(part);
		return part.ice;
	}

	/**
	 * Kept in insertion order; update and end walk it from the tail.
	 */
	List<Buf> list = new ArrayList<Buf>();
	
	public BufList() {
	}
	
	public void addBuf(Buf buf) {
		// start runs before the buf is stored, so a proxy's start sees the list without the new
		// buf.
		buf.start(this);
		list.add(buf);
	}

	public void end() {
		// end one by one, from the tail to head.
		for (int i = list.size() - 1; i >= 0; --i) {
			Buf buf = list.get(i);
			buf.end(this);
		}
		// Cleared only after every end has run, so each buf's end still finds the others in the
		// list.
		list.clear();
	}
	
	/**
	 * Returns the first buf whose class is exactly the given type, or null.
	 */
	public <T> T getBufByType(Class<T> type) {
		for (Buf buf : list) {
			if (buf.getClass() == type) {
				return (T) buf;
			}
		}
		return null;
	}
	
	@Override
	public void update(float delta) {
		// Buf timers use the frame time from Gdx.graphics, not the delta argument.
		float dt = Gdx.graphics.getDeltaTime();
		// Walking backwards lets list.remove(i) run inside the loop without skipping the next buf.
		for (int i = list.size() - 1; i >= 0; --i) {
			Buf buf = list.get(i);
			boolean end = buf.update(dt);
			if (end) {
				// end runs before removal, so getBufByType can still find this buf during its end.
				buf.end(this);
				list.remove(i);
			}
		}
	}
}
