/*
 * Creates a weapon behaviour whose actor copies the region, scale, rotation and world position of
 * one skeleton slot's region attachment. Both overloads share the static scratch vector, so its
 * value is only meaningful right after a call.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;

public class Utils {
    public static final Vector2 v = new Vector2();

    static WeaponBehavior createWeapon(final Slot slot) {
        return createWeapon(slot, 1);
    }

    /**
     * Returns null when the slot or its attachment is null. Any attachment that is not a
     * RegionAttachment fails the cast. The root bone keeps the given scale afterwards, since
     * nothing here restores it.
     */
    static WeaponBehavior createWeapon(final Slot slot, float scale) {
        if (slot != null) {
            if (slot.getAttachment() != null) {
                RegionAttachment ra = (RegionAttachment)slot.getAttachment();
                Skeleton skeleton = slot.getSkeleton();
                Bone bone = slot.getBone();

                skeleton.getRootBone().setScale(scale);
                skeleton.updateWorldTransform();

                WeaponBehavior b = new WeaponBehavior(skeleton.getSkin().getName());
                b.setRegion(ra.getRegion());
                float scaleX = ra.getScaleX() * bone.getWorldScaleX();
                float scaleY = ra.getScaleY() * bone.getWorldScaleY();
                float rotation = ra.getRotation() + bone.getWorldRotation();
                // On a flipped skeleton, the computed rotation is replaced by -180 and the weapon
                // is also flipped on Y below.
                if (skeleton.getFlipX()) {
                    rotation = -180;
                }
                final ComponentActor actor = b.getActor();
                actor.setScale(scaleX, scaleY);
                actor.setRotation(rotation);
                b.setRotateSpeed(200f);

                // 位置
                bone.localToWorld(v.set(ra.getX(), ra.getY()));
                v.add(skeleton.getX(), skeleton.getY());
                actor.setPosition(v.x, v.y);

                if( skeleton.getFlipX() ) {
                    b.setFlipY(true);
                }
                return b;
            }
        }
        return null;
    }
}
