/*
 * Tests whether a target rectangle touches any of a skeleton's named slots, treating each slot as
 * a box centred on its attachment's world position. The constructor resolves the slot names to
 * Slot objects once. prepareCheck then copies the actor's scale onto the root bone and refreshes
 * world transforms. check walks the slots in the given order and returns the name of the first one
 * hit. The box and vector are reused scratch objects, so one instance should serve only one check
 * at a time.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.misalix.components.ComponentActor;

/**
 * 玩家身体的碰撞检测，按slot检测是否被击中
 */
public class PlayerBody {
    final Rectangle box = new Rectangle();
    final Vector2 v = new Vector2();
    Skeleton skeleton;
    String[] names;
    Slot[] slots;
    ComponentActor actor;

    public PlayerBody(Skeleton skeleton, String[] slots) {
        this.skeleton = skeleton;
        names = slots;
        // slots[i] pairs with names[i], and check relies on that index match to report which name
        // was hit.
        this.slots = new Slot[slots.length];
        for (int i = 0, len = slots.length; i < len; ++i) {
            this.slots[i] = skeleton.findSlot(slots[i]);
        }
    }

    /**
     * 检测是否碰到身体
     *
     * @return 激活的slot名称, 如果返回null, 说明没有激活.
     */
    String check(Rectangle target, float radius) {
        for (int i = 0, len = slots.length; i < len; ++i) {
            final Slot slot = slots[i];

            final Bone bone = slot.getBone();
            final Attachment attachment = slot.getAttachment();

            // The box stays axis-aligned while the bone's world rotation goes to the intersection
            // test; the bone's world scale feeds the box size below.
            float rot = bone.getWorldRotation();
            float scaleX = bone.getWorldScaleX();
            float scaleY = bone.getWorldScaleY();

            float offsetX = 0, offsetY = 0;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment ra = (RegionAttachment) slot.getAttachment();

                // The attachment offset is scaled and rotated in attachment space, mapped through
                // the bone into world space, then shifted by the skeleton position.
                v.set(ra.getX(), ra.getY());
                v.scl(ra.getScaleX(), ra.getScaleY());
                v.rotate(ra.getRotation());
                bone.localToWorld(v);
                v.add(skeleton.getX(), skeleton.getY());
                offsetX = v.x;
                offsetY = v.y;
                box.width = ra.getWidth() * ra.getScaleX() * scaleX;
                box.height = ra.getHeight() * ra.getScaleY() * scaleY;
            } else if (attachment instanceof SkinnedMeshAttachment) {
                SkinnedMeshAttachment ma = (SkinnedMeshAttachment) attachment;

                // A skinned mesh has no single offset here, so its box is centred on the bone
                // origin instead.
                bone.localToWorld(v.set(0, 0));
                v.add(skeleton.getX(), skeleton.getY());
                offsetX = v.x;
                offsetY = v.y;
                box.width = ma.getWidth() * scaleX;
                box.height = ma.getHeight() * scaleY;
            } else {
                // Attachments of any other type, including an empty slot, are skipped and never
                // count as a hit.
                continue;
            }

            // Centres the box on the computed point: an offset of (100, 50) with a 20 by 10 box
            // gives x = 90 and y = 45.
            box.x = offsetX - box.width / 2;
            box.y = offsetY - box.height / 2;
            if (com.misalix.common.Utils.isIntersect(target, 0.5f, 0.5f, radius, box, 0.5f, 0.5f, rot)) {
                return names[i];
            }
        }
        return null;
    }

    /**
     * This must run before check, or check reads stale bone data. The actor field has to be
     * assigned beforehand, because its scale is read here.
     */
    void prepareCheck() {
        Bone rootBone = skeleton.getRootBone();
        rootBone.setScale(actor.getScaleX(), actor.getScaleY());
        skeleton.updateWorldTransform();
    }
}
