/*
 * A scene2d actor that wraps a Spine skeleton and its animation state, advancing the animation
 * each frame and drawing the skeleton with the actor's position, color, scale and rotation. act
 * advances the state, applies it to the skeleton, then calls the adjustBones hook before the base
 * actor update. draw and drawPoly then pose the root bone from the actor's transform, recompute
 * world transforms and render. The root bone's scale is saved and restored around each draw; its
 * rotation is overwritten and not restored.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

public class SkeletonActor extends Actor implements PolyGroup.PolyDrawable {
   /*************************************************************************
    * Skeleton instance that is posed and drawn
    * 
    *********************************************************************** */
   Skeleton skeleton;

   /*************************************************************************
    * Animation state applied to the skeleton
    * 
    *********************************************************************** */
   AnimationState state;

   /*************************************************************************
    * Spine data.
    *************************************************************************/
   SpineData spineData;

   /*************************************************************************
    * Skeleton renderer
    * 
    *********************************************************************** */
   SkeletonRenderer renderer = new SkeletonRenderer();

   /**
    * Takes the caller's skeleton, state and renderer as given; spineData stays null until
    * setSpineData is called.
    */
   public SkeletonActor(Skeleton skeleton, AnimationState state,
         SkeletonRenderer renderer) {
      this.skeleton = skeleton;
      this.state = state;
      this.renderer = renderer;
   }

   /**
    * Builds a new skeleton and an animation state with default mix data from the given skeleton
    * data; the renderer stays the one created by the field initializer.
    */
   public SkeletonActor(SkeletonData skeletonData) {
      skeleton = new Skeleton(skeletonData);
      AnimationStateData stateData = new AnimationStateData(skeletonData);
      state = new AnimationState(stateData);
   }

   @Override
   public void act(float dt) {
      // Runs before super.act, so the pose for this dt is applied before any actions attached to
      // the actor run.
      updateSpine(dt);

      super.act(dt);
   }

   /**
    * Hook for subclasses to adjust bones after the animation is applied
    */
   public void adjustBones(float dt) {

   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      skeleton.setPosition(getX(), getY());
      batch.setColor(getColor());

      Bone root = skeleton.getRootBone();
      float oldScaleX = root.getScaleX();
      float oldScaleY = root.getScaleY();
      // The root takes the actor's scale and rotation so they apply to the whole skeleton;
      // updateWorldTransform must follow so child bones pick up the change before rendering.
      root.setScale(getScaleX(), getScaleY());
      root.setRotation(getRotation());
      skeleton.updateWorldTransform();
      drawSpineSkeleton(batch);

      /** Restore the root bone's scale */
      root.setScale(oldScaleX, oldScaleY);
   }

   @Override
   public void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer) {
      skeleton.setPosition(getX(), getY());
      batch.setColor(getColor());

      Bone root = skeleton.getRootBone();
      float oldScaleX = root.getScaleX();
      float oldScaleY = root.getScaleY();
      root.setScale(getScaleX(), getScaleY());
      root.setRotation(getRotation());
      skeleton.updateWorldTransform();
      renderer.draw(batch, skeleton);

      /** Restore the root bone's scale */
      root.setScale(oldScaleX, oldScaleY);
   }

   /**
    * Uses the actor's own renderer field; draw calls this only after world transforms are updated.
    */
   public void drawSpineSkeleton(Batch batch) {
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

   public SpineData getSpineData() {
      return spineData;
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

   public void setSpineData(SpineData spineData) {
      this.spineData = spineData;
   }

   public void updateSpine(float dt) {
      // Order matters: apply writes the animated bone values, so changes made in adjustBones come
      // after it and hold for this frame.
      state.update(dt);
      state.apply(skeleton);
      adjustBones(dt);
   }

}
