/*
 * On entering, refills the owning actor's "hp" part to its maximum, resets the Spine skeleton to
 * its setup pose and loops the animation named by the attached SpineData's s("idle") on track 0;
 * both "hp" and "spine-data" parts must exist.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class RevivePart extends PartComponent {

    @Override
    public void enter() {
        super.enter();
        ComponentActor owner = getActor();
        Health hp_com = (Health) owner.getPartComponentByTag("hp");
        hp_com.setHP_unsafe(hp_com.getMax());
        ObjectPart sdp = (ObjectPart) owner.getPartComponentByTag("spine-data");
        SkeletonComponent skeleton_com = owner.getComponentByType(SkeletonComponent.class);
        skeleton_com.getSkeleton().setToSetupPose();
        skeleton_com.getAnimationState().setAnimation(0, ((SpineData) sdp.attachment()).s("idle"), true);
    }
}
