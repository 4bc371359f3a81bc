/*
 * Marks an actor as a bullet with a side type and a power value, and tests collisions against the
 * actor's own bounds and rotation. Both isOverlap methods fill two static scratch rectangles and
 * pass them, with anchors and angles, to Utils.isIntersect. Because of this, the methods must not
 * run at the same time from different threads.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class BulletComponent extends PartComponent {


    public float ax, ay;
    public float width, height;
    int type;
    int power;

    public BulletComponent(int type, int power) {
        this.type = type;
        this.power = power;
    }

    public int getPower() {
        return power;
    }

    public int getType() {
        return type;
    }

    public BulletComponent setAnchor(float ax, float ay){
        this.ax = ax;
        this.ay = ay;
        return this;
    }

    public BulletComponent setBoxSize(float w, float h){
        this.width = w;
        this.height = h;
        return this;
    }

    /**
     * These rectangles are shared by every instance as scratch space, and their contents are only
     * valid within one isOverlap call.
     */
    static final Rectangle actorRect = new Rectangle(), otherRect = new Rectangle();
    public boolean isOverlap(float x, float y, float w, float h, float oax, float oay, float angle){
        ComponentActor ca = getActor();
        float actor_angle = ca.getRotation();
        actorRect.set(ca.getX(), ca.getY(), ca.getWidth(), ca.getHeight());
        otherRect.set(x, y, w, h);
        return Utils.isIntersect(actorRect, ax, ay, actor_angle, otherRect, oax, oay, angle);
    }

    public boolean isOverlap(BulletComponent bc){
        // Bullets of the same type are on one side and never collide; the coordinate overload
        // above has no such check.
        if(type == bc.type) // 友军
            return false;
        ComponentActor ca0 = getActor();
        ComponentActor ca1 = bc.getActor();

        actorRect.set(ca0.getX(), ca0.getY(), ca0.getWidth(), ca0.getHeight());
        otherRect.set(ca1.getX(), ca1.getY(), ca1.getWidth(), ca1.getHeight());
        boolean b = Utils.isIntersect(actorRect, ax, ay, ca0.getRotation(),
                otherRect, bc.ax, bc.ay, ca1.getRotation());
        return b;
    }
}
