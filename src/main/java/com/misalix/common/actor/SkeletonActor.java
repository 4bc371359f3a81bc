/*
 * Shows a Spine skeleton as a scene2d actor. Each act advances the AnimationState, poses the
 * skeleton from it, lets adjustBones tweak bones, then runs the actor's own actions. draw copies
 * the actor's position, rotation and scale onto the skeleton and its root bone, updates world
 * transforms and renders. It then puts back the root bone's own rotation and scale. The
 * constructors that take data leave renderer null, so setRenderer must be called before draw.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonActor extends Actor {
	SkeletonRenderer renderer;
	Skeleton skeleton;
	AnimationState state;
	PolygonSpriteBatch polygonSpriteBatch;

	public SkeletonActor(AnimationStateData asd) {
		skeleton = new Skeleton(asd.getSkeletonData());
		state = new AnimationState(asd);
	}

	public SkeletonActor(Skeleton skeleton, AnimationState state,
                         SkeletonRenderer renderer) {
		super();
		this.skeleton = skeleton;
		this.state = state;
		this.renderer = renderer;
	}

	public SkeletonActor(SkeletonData data) {
		skeleton = new Skeleton(data);
		AnimationStateData astate = new AnimationStateData(data);
		state = new AnimationState(astate);
	}

	public void act(float delta) {
		updateSpine(delta);
		super.act(delta);
	}

    /** 调整各个bone的位置等，用于扩展 **/
    public void adjustBones(float delta) {

    }

	public void draw(Batch batch, float parentAlpha) {
		skeleton.setPosition(getX(), getY());

		Bone root = skeleton.getRootBone();
        // The root bone's rotation and scale are saved so that the actor's values replace them
        // only for this draw.
        float old = root.getRotation();
        float sx = root.getScaleX(), sy = root.getScaleY();
        root.setRotation(getRotation());
        root.setScale(getScaleX(), getScaleY());

		// World transforms must be recomputed after changing the root, or the renderer would draw
		// the pose without this frame's position, rotation and scale.
		skeleton.updateWorldTransform();
		drawSkeleton(batch);

		root.setScale(sx, sy);
		root.setRotation(old);
	}

    /**
     * Unlike draw, this and drawSpineSkeleton apply no actor transform and no world update, so
     * they render the skeleton as last computed.
     */
    public void drawPolygonSkeleton(PolygonSpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }
    void drawSkeleton(Batch batch) {
        // 子类可以修改
        renderer.draw(batch, skeleton);
    }

    public void drawSpineSkeleton(SpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }

	public AnimationState getAnimationState() {
		return state;
	}

	public SkeletonRenderer getRenderer() {
		return renderer;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public void setAnimationState(AnimationState state) {
		this.state = state;
	}

	public void setRenderer(SkeletonRenderer renderer) {
		this.renderer = renderer;
	}

	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

    /**
     * The order matters: update advances animation time, apply poses the bones, then adjustBones
     * runs so its changes override the animation for this frame. act already calls this, so
     * calling it again in the same frame advances the animation twice.
     */
    public void updateSpine(float delta) {
        state.update(delta);
        state.apply(skeleton); // Poses skeleton using current animations.
        adjustBones(delta);
    }

}
