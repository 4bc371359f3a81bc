package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/** 骨骼动画渲染组件。
 * The animation advances while the actor acts (with the actor's time scale, so a paused or frozen
 * actor stands still), which is also when listeners, events and hooks of the animation state
 * fire. Drawing poses the skeleton at the actor's position and scale (the actor's rotation is
 * not applied), runs the Hook, and renders with the actor's colour, through the polygon batch
 * when one is set.
 */
public class SkeletonComponent extends RenderComponent {

	/** 在动画姿势之后、世界变换之前调整骨骼 */
	public interface Hook {
		void update(Skeleton skeleton);
	}

	static final SkeletonRenderer renderer = new SkeletonRenderer();

	Skeleton skeleton;
	AnimationState state;
	Hook hook;
	PolygonSpriteBatch polygonBatch;

	/** Kept among the actor's actions while attached, so the animation follows the actor's act. */
	final Action updater = new Action() {
		@Override
		public boolean act(float delta) {
			update(delta);
			// Never finishes, so it stays on the actor until exit removes it.
			return false;
		}
	};

	/** A new skeleton of data, with an animation state of its own. */
	public void setup(SkeletonData data) {
		skeleton = new Skeleton(data);
		// New state data has no mixes, so animations switch without blending until mixes are set
		// on it.
		state = new AnimationState(new AnimationStateData(data));
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	/** Only the skeleton: the animation state stays as it is (none after new), and whoever set the
	 * skeleton then updates and applies its own state. */
	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public AnimationState getAnimationState() {
		return state;
	}

	public void setAnimation(int trackIndex, String name, boolean loop) {
		state.setAnimation(trackIndex, name, loop);
	}

	public Hook getHook() {
		return hook;
	}

	/** null removes the hook. */
	public void setHook(Hook hook) {
		this.hook = hook;
	}

	public void setPolygonSpriteBatch(PolygonSpriteBatch batch) {
		this.polygonBatch = batch;
	}

	void update(float delta) {
		AnimationState state = this.state;
		Skeleton skeleton = this.skeleton;
		if(state != null && skeleton != null) {
			// The state advances its tracks first and then poses the bones. World transforms wait
			// for draw.
			state.update(delta);
			state.apply(skeleton);
		}
	}

	@Override
	public void enter() {
		super.enter();
		// The actor must already be set when enter runs.
		getActor().addAction(updater);
	}

	@Override
	public void exit() {
		super.exit();
		ComponentActor actor = getActor();
		if(actor != null) {
			actor.removeAction(updater);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		ComponentActor actor = getActor();
		Skeleton skeleton = this.skeleton;
		if(actor == null || skeleton == null) {
			return;
		}
		// The actor's actions may have been cleared since; the animation goes on with the next act.
		if(updater.getActor() != actor) {
			actor.addAction(updater);
		}
		// Set on every draw, before the hook, so the hook and the world transform see the actor's
		// current scale.
		skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
		skeleton.setPosition(actor.getX(), actor.getY());
		if(hook != null) {
			hook.update(skeleton);
		}
		// After the hook, so its bone changes reach the attachments.
		skeleton.updateWorldTransform();

		Color c = actor.getColor();
		// The skeleton colour carries the actor's tint, with parentAlpha folded into the alpha.
		skeleton.getColor().set(c.r, c.g, c.b, c.a * parentAlpha);
		PolygonSpriteBatch psb = polygonBatch;
		// Draws straight through when no polygon batch is set, when it is the given batch, or when
		// it is already drawing.
		if(psb == null || psb == batch || psb.isDrawing()) {
			renderer.draw(psb != null && psb.isDrawing() ? psb : batch, skeleton);
		} else {
			// Two batches must not draw at once: the given batch ends, the polygon batch takes its
			// matrices so the skeleton lands in the same place, and the given batch starts again
			// afterwards.
			batch.end();
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			psb.begin();
			renderer.draw(psb, skeleton);
			if(debug) {
				debugDraw(psb);
			}
			psb.end();
			batch.begin();
		}
	}

	/** Drops the skeleton, the animation state with its listeners and hooks, the Hook and the
	 * batch, so a pooled component starts clean after setup. */
	@Override
	public void reset() {
		super.reset();
		skeleton = null;
		state = null;
		hook = null;
		polygonBatch = null;
	}
}
