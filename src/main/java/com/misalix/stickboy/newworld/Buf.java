/*
 * Models timed effects ("bufs") on a game actor and the visuals that go with them. A Buf holds a
 * duration and integer values. BufList calls start when it adds a buf, calls update every frame
 * until the elapsed time passes the duration, and calls end when the buf expires or the list is
 * ended. Shield and Stimulant pass start and end to a proxy, whose default implementation builds
 * an effect actor that follows a PosIntf position and removes that actor on end. The proxy calls
 * back callStart so that the base timer still resets. BufHP heals the actor at start and plays a
 * one-shot spine effect.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

public class Buf {
	/**
	 * Adapts a plain Actor to PosIntf; the begin and end hooks do nothing here, and the reads go
	 * straight to the actor.
	 */
	public static class ActorWrapper implements PosIntf {
		Actor actor;
		
		public ActorWrapper(Actor a) {
			this.actor = a;
		}
		@Override
		public void beginGetPos() {
		}

		@Override
		public void endGetPos() {
		}

		@Override
		public float getX() {
			return actor.getX();
		}

		@Override
		public float getY() {
			return actor.getY();
		}
	}
	
	/**
	 * resistance defence action buff
	 */
	public static class Defence extends Buf {
		/**
		 * eff is the duration, and value becomes values[0].
		 */
		public Defence(float eff, int value) {
			super(eff, value);
		}
	}
	
	public static class Ice extends Buf {
		public Ice(float eff) {
			super(eff);
		}
		
		/**
		 * The hub is notified only when a screen exists; Ice keeps no per-actor state, so its
		 * start does nothing.
		 */
		@Override
		public void end(BufList list) {
			StickScreen screen = StickScreen.tryGet();
			if (screen != null) {
				screen.getHub().sendMessage(null, 132);
			}
		}

		@Override
		public void start(BufList list) {
		}
	}
	
	/**
	 * A Defence with a fixed value of 100. Its start and end run entirely through the proxy, which
	 * must call callStart for the base timer to reset.
	 */
	public static class Shield extends Defence {
		ShieldProxy proxy;
		
		public Shield(float eff) {
			this(eff, new ShieldOld());
		}
		
		public Shield(float eff, ShieldProxy proxy) {
			super(eff, 100);
			this.proxy = proxy;
		}
		
		/**
		 * Lets a proxy run the base Buf.start, which the overridden start would otherwise bypass.
		 */
		public void callStart(BufList list) {
			super.start(list);
		}
		
		@Override
		public void end(BufList list) {
			proxy.end(this, list);
		}
		
		public ScalableAnchorActor getEffect() {
			return proxy.getEffect();
		}
		
		public ShieldProxy getProxy() {
			return proxy;
		}
		
		@Override
		public void start(BufList list) {
			proxy.start(this, list);
		}
	}
	
	/**
	 * Default shield proxy: draws a looping frame animation from bomb.atlas over the actor, offset
	 * and scaled by the actor's character data.
	 */
	public static class ShieldOld implements ShieldProxy {
		ScalableAnchorActor effect;
		PosIntf pos;
		
		public ShieldOld() {
			
		}
		
		@Override
		public void end(Buf buf, BufList list) {
			// Drops the looping animation before fading out over 0.15s and removing the actor;
			// nothing is done when start created no effect.
			if (effect == null) {
				return;
			}
			effect.clearActions();
			SequenceAction action = Actions.sequence(
					Actions.alpha(0, 0.15f),
					Actions.removeActor());
			effect.addAction(action);
		}

		@Override
		public ScalableAnchorActor getEffect() {
			return effect;
		}

		public PosIntf getPos() { return pos; }
		
		public void setPos(PosIntf pos) {
			this.pos = pos;
		}
		
		@Override
		public void start(Buf buf, BufList list) {
			// With no actor, nothing happens here, not even the base start.
			final ComponentActor actor = list.getActor();
			if (actor != null) {
				((Shield)buf).callStart(list);
				// A position set through setPos beforehand is kept; otherwise the effect follows
				// the actor itself.
				if (pos == null) {
					pos = new ActorWrapper(actor);
				}
				// Offsets and scale come from the character row. For example, shieldScale 150
				// gives a scale of 1.5, and missing keys give offset 0 and scale 1.
				ObjectPart char_data = (ObjectPart) actor.getPartComponentByTag("char-data");
				final CharacterData data = (CharacterData) char_data.attachment();
				if (data != null) {
					final int off_x = data.getInt("shieldOffx", 0);
					final int off_y = data.getInt("shieldOffy", 0);
					float scale = data.getInt("shieldScale", 100) / 100.f;
					// draw repositions the effect from pos on every frame, so it tracks a moving
					// target without needing an action.
					effect = new ScalableAnchorActor(null) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							pos.beginGetPos();
							this.setPosition(pos.getX() + off_x, pos.getY() + off_y);
							pos.endGetPos();
							super.draw(batch, parentAlpha);
						}
					};
					// Also placed now, so the position is valid before the first draw.
					effect.setPosition(pos.getX() + off_x, pos.getY() + off_y);
					effect.setScale(scale);
					TextureAtlas atlas = Utils.load_get("bomb.atlas");
					
					Array<TextureRegion> rgs = new Array<TextureRegion>(4);
					// collect the frames wudi1, wudi2, ... until one is missing
					for (int i = 1; ; ++i) {
						String x = "wudi" + i;
						TextureAtlas.AtlasRegion rg = atlas.findRegion(x);
						if (rg != null) {
							rgs.add(rg);
						} else {
							break;
						}
					}
					AnimateAction anim = new AnimateAction(1f, rgs);
					effect.addAction(Actions.repeat(RepeatAction.FOREVER, anim));
					// add to the parent, skipping a PolyGroup.
					Group parent = actor.getParent();
					// Adding to the PolyGroup's parent keeps the effect outside the group; with no
					// parent, the effect is built but never added to the scene.
					if (parent instanceof PolyGroup) {
						parent = parent.getParent();
					}
					if (parent != null) {
						parent.addActor(effect);
					}
				}
			}
		}
	}

	/**
	 * Takes over start and end for Shield and Stimulant; implementations receive the buf so they
	 * can call back into it.
	 */
	public interface BufProxy {
		public void end(Buf buf, BufList list);

		public void start(Buf buf, BufList list);
	}

	/**
	 * recover hp
	 */
	public static class BufHP extends Buf {
		/**
		 * Zero duration means has_effect_duration is false, and the first update with a positive
		 * dt expires the buf; percent is stored as values[0].
		 */
		public BufHP(int percent) {
			super(0, percent);
		}
		
		@Override
		public void start(BufList list) {
			super.start(list);
			
			ComponentActor act = list.getActor();
			if (act != null) {
				Health health = (Health) act.getPartComponentByTag("hp");
				if (health != null) {
					int percent = getValueAt(0);
					int max = health.getMax();
					health.getHp();
					// Integer math truncates: a max of 250 at 30 percent adds 75, and a max of 99
					// at 50 percent adds 49.
					int add = max * percent / 100;
					health.addHP(add);
					ObjectPart char_data = (ObjectPart) act.getPartComponentByTag("char-data");
					// The char-data part must exist here, since attachment() is called on it
					// directly; its row supplies the effect's offsets.
					play_buf_hp(act, (CharacterData) char_data.attachment());
				}
			}
		}
	}
	
	/**
	 * Buf that shows a spine animation on its actor while active.
	 */
	public static class Stimulant extends Buf {
		StimulantProxy proxy;
		
		public Stimulant(float effect_duration) {
			this(effect_duration, new StimulantOld());
		}
		
		public Stimulant(float effect_duration, StimulantProxy proxy) {
			super(effect_duration);
			this.proxy = proxy;
		}
		
		/**
		 * callEnd and callStart expose the base Buf behaviour to the proxy; StimulantOld uses only
		 * callStart.
		 */
		public void callEnd(BufList list) {
			super.end(list);
		}
		
		public void callStart(BufList list) {
			super.start(list);
		}
		
		@Override
		public void end(BufList list) {
			proxy.end(this, list);
		}
		
		public StimulantProxy getProxy() {
			return proxy;
		}
		
		@Override
		public void start(BufList list) {
			proxy.start(this, list);
		}
	}
	
	/**
	 * Default stimulant proxy: plays the BufStimulant spine animation on the stage, following pos,
	 * and removes it on end.
	 */
	public static class StimulantOld implements StimulantProxy {
		SkeletonActor effect;
		PosIntf pos;
		SpineData spineData;
		
		public StimulantOld() {
		}
		
		@Override
		public void end(Buf buf, BufList list) {
			// The hub message is sent even when start created no effect.
			StickScreen screen = StickScreen.tryGet();
			if (screen != null) {
				screen.getHub().sendMessage(null, 133);
			}

			if (this.effect != null) {
				this.effect.clearActions();
				this.effect.remove();
			}
		}

		public void setPos(PosIntf iface) {
			this.pos = iface;
		}
		
		@Override
		public void start(Buf buf, BufList list) {
			ComponentActor act = list.getActor();
			((Stimulant)buf).callStart(list);
			if (pos == null) {
				pos = new ActorWrapper(act);
			}
			// Without a char-data part, no effect is created, although callStart has already reset
			// the timer.
			ObjectPart char_data = (ObjectPart) act.getPartComponentByTag("char-data");
			if (char_data != null) {
				CharacterData data = (CharacterData) char_data.attachment();
				final int ox = data.getInt("xxOffx", 0);
				final int oy = data.getInt("xxOffy", 0);
				// Same scaling rule as the shield: xxScale 80 gives a scale of 0.8.
				float scale = data.getInt("xxScale", 100) / 100.f;
				spineData = PlatformDC.get().csv().getSpineData("BufStimulant");
				SkeletonData sd = SpineCharacter.getSkeletonDataBySpineData(spineData);
				effect = new SkeletonActor(sd) {
					@Override
					public void act(float delta) {
						super.act(delta);
						pos.beginGetPos();
						setPosition(pos.getX()+ox, pos.getY()+oy);
						pos.endGetPos();
					}
				};
				SkeletonActor eff = effect;
				eff.setPosition(pos.getX()+ox, pos.getY()+oy);
				eff.setScale(scale);
				// Passing true loops the animation until end removes the actor.
				eff.getAnimationState().setAnimation(0, spineData.s("animation"), true);
				Stage stage = act.getStage();
				if (stage != null) {
					// Added to the stage root rather than the actor's parent, after the children
					// already there.
					stage.addActor(eff);
				}
			}
		}
	}
	
	float effect_duration = 0; // 0 means the buf has no lasting effect.
	int id_;
	int[] values; // values used by Buf.
	/**
	 * Seconds since start; update compares it with effect_duration.
	 */
	float elapsed_;

	public Buf() {
	}

	/**
	 * Varargs values are stored as given: with no extra arguments, values is an empty array. The
	 * no-arg constructor leaves values null, which getValueLength reports as 0.
	 */
	public Buf(float effect_duration, int ... values) {
		this.effect_duration = effect_duration;
		this.values = values;
	}
	
	public void end(BufList list) {
	}

	/**
	 * index must be below getValueLength(); only the array's own bounds check applies.
	 */
	public int getValueAt(int index) {
		return values[index];
	}
	
	public int getValueLength() {
		return values == null ? 0 : values.length;
	}

	public boolean has_effect_duration() {
		return effect_duration > 0;
	}

	public void start(BufList list) {
		elapsed_ = 0;
	}
	
	// returns true once the buf has expired.
	public boolean update(float dt) {
		elapsed_ += dt;
		// The comparison is strict: with a duration of 2 and dt of 0.5, the fourth update reaches
		// 2.0 and returns false, and the fifth returns true.
		return elapsed_ > effect_duration;
	}
	
	/**
	 * Places a one-shot BufHp effect at the actor's position plus the offsets; for example, actor
	 * x 100 with hpOffx 20 puts it at x 120. The actor must have a parent.
	 */
	static public void play_buf_hp(ComponentActor actor, CharacterData char_data) {
		float char_hp_eff_scale = char_data.getInt("hpScale", 100) / 100.f;
		float char_hp_eff_pos_x = actor.getX() + char_data.getInt("hpOffx", 0);
		float char_hp_eff_pos_y = actor.getY() + char_data.getInt("hpOffy", 0);

		SpineData spineData = PlatformDC.get().csv().getSpineData("BufHp");
		ComponentActor effect = EffectUtils.play(spineData, "animation");
		effect.setPosition(char_hp_eff_pos_x, char_hp_eff_pos_y);
		effect.setScale(char_hp_eff_scale);
		actor.getParent().addActor(effect);
	}
	
	/**
	 * Position source for effects; callers wrap getX and getY between beginGetPos and endGetPos,
	 * so an implementation can prepare and release state around the reads.
	 */
	public static interface PosIntf {
		public void beginGetPos();
		public void endGetPos();
		public float getX();
		public float getY();
	}
	
	public static interface ShieldProxy extends BufProxy {
		public ScalableAnchorActor getEffect();
	}
	
	public static interface StimulantProxy extends BufProxy {
	}
}
