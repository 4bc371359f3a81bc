/*
 * Steers its owner toward a target by pushing the owner's hitBody and head with a force
 * proportional to the distance. The constructor caches the owner's extremities, taking the last
 * body of each limb list. setGroup must run before update to supply Gy, and a target must be set
 * before move. applyLeg sets chain velocities to swing a limb around its first body.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

//small animal brain
public class StickAi {
    FooGroup group;
    StickHuman target;
    StickHuman owner;
    Body hitBody, head, handR, handL, footR, footL;//cache itself
    float Gy;
    World world;

    float rangeX, rangeY;//movement

    float forceX, forceY;

    StickAi(StickHuman player) {
        owner = player;
        rangeX = 1;
        rangeY = 1;
        setBodies();
    }

    private void setBodies() {
        hitBody = owner.hitBody;
        Array<Body> bList = owner.getHandsL();
        // Taking the last element as the hand or foot requires a non-empty list.
        handL = bList.get(bList.size-1);

        bList = owner.getHandsR();
        handR = bList.get(bList.size-1);

        bList = owner.getLegsL();
        footL = bList.get(bList.size-1);
        bList = owner.getLegsR();
        footR = bList.get(bList.size-1);

        head = owner.getBody("head");
    }

    public StickHuman getTarget() {
        return target;
    }

    public void setTarget(StickHuman target) {
        this.target = target;
    }

    StickPlayer getPlayer() {
        return group.getPlayer();
    }

    void update(float dt) {
        move(dt);
    }

    void move(float dt) {
        float charForce = 2.0f;
        Body player = owner.hitBody;

        Vector2 dest = target.hitBody.getPosition();
        Vector2 pos = player.getPosition();
        // 0.3 aims slightly above the target; dx is clamped to ±12 to cap the horizontal force.
        float dx = (dest.x - pos.x), dy = (dest.y - pos.y + 0.3f);
        dx = MathUtils.clamp(dx, -12, 12);
        charForce = owner.getMass() * charForce;
        forceX = dx * charForce;
        // Subtracting a third of gravity adds lift. For mass 5 (charForce 10), dy 1 and Gy -9.8,
        // forceY = (1+3.27)*10 ≈ 42.7.
        forceY = (dy - Gy/3) * charForce;

        player.applyForceToCenter(forceX, forceY, true);
        // The head gets the same force, so it moves together with the hitBody.
        head.applyForceToCenter(forceX, forceY, true);
    }


    void setGroup(FooGroup group) {
        this.group = group;
        this.world = group.world;
        Gy = group.world.getGravity().y;
    }

    /**
     * For each body after the first, a target velocity is built from its offset to the first body,
     * scaled by force times that distance. The impulse mass*(target-v) sets that velocity in one
     * step.
     */
    void applyLeg(Array<Body> legs, float force) {
        Vector2 offset;
        Body fist = legs.first();
        Vector2 pos = fist.getPosition();
        for(int i=1;i<legs.size;++i) {
            Body one = legs.get(i);
            offset = one.getPosition();
            offset.sub(pos);
            float len = offset.len();
            Utils.cross(1, offset);
            Vector2 dest = offset.nor().scl(force * len);
            Vector2 v = one.getLinearVelocity();
            float a = dest.x - v.x, b = dest.y - v.y;
            float m = one.getMass();
            Vector2 center = one.getWorldCenter();
            one.applyLinearImpulse(a * m, b*m, center.x, center.y, true);
        }
    }
}
