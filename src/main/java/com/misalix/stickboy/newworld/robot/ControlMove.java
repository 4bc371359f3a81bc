/*
 * Tracks one touch pointer and switches the player's looping Spine animation between "back" and
 * "idle", depending on where the touch sits horizontally relative to the camera. touchDown claims
 * the pointer only when none is held. touchDragged re-evaluates the touch position, and touchUp
 * releases the pointer and resets to idle. The showMoveAnimation flag remembers which animation is
 * playing, so setAnimation runs only when the wanted animation changes.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;

public class ControlMove {
    PlayerBehavior player;
    boolean showMoveAnimation;
    /**
     * -1 means no touch is held; touchDown only accepts a new touch while this is -1.
     */
    int pointer = -1;

    void cancelMove() {
        showMoveAnimation = false;
        pointer = -1;
    }

    void move(InputEvent event) {
        move(event, false);
    }

    /**
     * The XOR is true only when the wanted state differs from the current one. For example, x =
     * 500 with showMoveAnimation false switches to "back"; a later x = 300 with showMoveAnimation
     * true switches back to "idle". Repeated events on the same side change nothing.
     */
    void move(InputEvent event, boolean forceUpdate) {
        if (pointer >= 0) {
            float x = toScreenX(event.getStageX());
            boolean needUpdate = x > 400.0F || forceUpdate;
            if (needUpdate ^ showMoveAnimation) {
                if (showMoveAnimation == false) {
                    showMoveAnimation = true;
                    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
                    AnimationState state = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    state.setAnimation(0, player.getSpineData().s("back"), true);
                    skeleton.setSlotsToSetupPose();
                } else {
                    showMoveAnimation = false;
                    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
                    AnimationState state = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    state.setAnimation(0, player.getSpineData().s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                }
            }
        }
    }

    /**
     * Shifts a stage X so that the camera centre maps to 400. With the camera at 1200, a stage X
     * of 1300 gives 500, which is past the 400 threshold in move.
     */
    float toScreenX(float x) {
        return x - player.getCamera().position.x + 400.0F;
    }

    public boolean touchDown(InputEvent event, int pointer) {
        boolean ret = false;
        // A second finger is rejected while the first is held, and false tells the caller the
        // event was not taken.
        if (this.pointer == -1) {
            this.pointer = pointer;
            showMoveAnimation = false;
            move(event);
            ret = true;
        }
        return ret;
    }

    public void touchDragged(InputEvent event, int pointer) {
        move(event);
    }

    public void touchUp(InputEvent event, int pointer) {
        upMove();
    }

    void upMove() {
        pointer = -1;
        showMoveAnimation = false;
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
        AnimationState state = skeletonComponent.getAnimationState();
        state.setAnimation(0, player.getSpineData().s("idle"), true);
        // setToSetupPose resets bones as well as slots, unlike the slot-only reset used in move.
        skeletonComponent.getSkeleton().setToSetupPose();
    }
}
