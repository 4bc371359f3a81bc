/*
 * Builds a stick figure in a Box2D world from a StickData: a vertical chain of torso boxes, a head
 * pinned above the first segment, two arms reaching sideways from it and two tilted legs hanging
 * from the last segment, all linked by limited revolute joints. build places the figure at (x, y),
 * and setup runs the parts in a fixed order because head and arms look up torso key 2 in
 * stickBoy.map and the legs look up the last torso key. Every part reuses one BuilderData's defs
 * and shapes, so each part resets what later parts must not inherit.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class StickBuilder {

    /**
     * One def of each kind plus one polygon and one circle shape, shared by every body, fixture
     * and joint of a single figure, so settings left by one create call carry over into the next.
     */
    private static class BuilderData {
        StickData stickData;
        BodyDef bodyDef;
        FixtureDef fixtureDef;
        RevoluteJointDef jointDef;
        PolygonShape polygonShape;
        CircleShape circleShape;
        short filter_group;

        BuilderData(StickData stickData) {
            this.stickData = stickData;

            this.bodyDef = new BodyDef();
            this.fixtureDef = new FixtureDef();
            this.jointDef = new RevoluteJointDef();
            this.polygonShape = new PolygonShape();
            this.circleShape = new CircleShape();


            // Every segment is dynamic with damping 0.3 and bouncy fixtures (restitution 0.7);
            // later parts change only position, angle, bullet, shape and group index.
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.linearDamping = 0.3f;
            bodyDef.angularDamping = 0.3f;
            fixtureDef.density = 1.0f;
            fixtureDef.restitution = 0.7f;
            fixtureDef.friction = 0.3f;

            // collideConnected false stops each pair of jointed segments from colliding with each
            // other.
            jointDef.collideConnected = false;
            jointDef.motorSpeed = 0.0f;
            jointDef.enableMotor = false;

        }

        /**
         * Box2D shapes hold native memory, so they are released once, after the figure's last
         * fixture is created.
         */
        void dispose() {
            polygonShape.dispose();
            circleShape.dispose();
        }
    }


    /**
     * Counter used by setup so that each built figure gets its own negative group index: the first
     * gets -1, the next -2.
     */
    private static short FILTER_GROUP = -1;

    public static StickBoy build(World world, float x, float y, StickData stickData) {
        StickBoy stickBoy = new StickBoy(world);
        stickBoy.x = x;
        stickBoy.y = y;
        setup(stickBoy, stickData);
        return stickBoy;
    }

    /**
     * For example, 90 degrees gives about 1.5708 radians; all limits and the leg tilt in StickData
     * are given in degrees.
     */
    public static float deg2rad(float deg) {
        return (float)(deg * Math.PI / 180.0f);
    }


    /**
     * Reused as the argument to every circleShape.setPosition call.
     */
    public static final Vector2 v2 = new Vector2();
    static void setup(StickBoy stickBoy, StickData stickData) {
        BuilderData buildData = new BuilderData(stickData);
        // Post-decrement: this figure takes the current value and the next figure gets one less.
        // Fixtures sharing a negative group never collide with each other, while two figures still
        // can.
        buildData.filter_group = FILTER_GROUP--;
        buildData.fixtureDef.filter.groupIndex = buildData.filter_group;


        // The torso must come first: head and arms join key 2, and the legs join the last torso
        // segment.
        setup_body(stickBoy, buildData);

        setup_head(stickBoy, buildData);

        setup_arms(stickBoy, buildData);

        setup_legs(stickBoy, buildData);

        stickBoy.updateMass();

        buildData.dispose();
    }

    /**
     * Builds one arm as a horizontal chain of boxes running outward from the first torso segment;
     * lr is -1 or 1 and mirrors every x offset. arm_anchorX and both limit arrays need at least as
     * many entries as arm_width.
     */
    static void setup_arm(StickBoy stickBoy, BuilderData buildData, int lr) {
        World world = stickBoy.world;

        StickData stickData = buildData.stickData;
        BodyDef bodyDef = buildData.bodyDef;
        FixtureDef fixtureDef = buildData.fixtureDef;
        PolygonShape polygonShape = buildData.polygonShape;
        CircleShape circleShape = buildData.circleShape;
        RevoluteJointDef jointDef = buildData.jointDef;

        Body prev = null;
        Body curr = null;

        float body_anchor_arm0_x = stickData.body_anchor_arm0_x;
        float body_anchor_arm0_y = stickData.body_anchor_arm0_y;
        float arm_height = stickData.arm_height;
        float[] arm_width = stickData.arm_width;
        float[] arm_anchorX = stickData.arm_anchorX;
        float[] arm_angle_limit_lower = stickData.arm_angle_limit_lower;
        float[] arm_angle_limit_upper = stickData.arm_angle_limit_upper;

        Body parent = stickBoy.map.get(2);
        // The arm with lr > 0 takes map keys 15, 16, ... and the other takes 20, 21, ..., one key
        // per segment.
        int centerId = 0;
        if(lr > 0) {
            centerId = 15;
        } else {
            centerId = 20;
        }

        // The centre lies the half width, minus the inset, beyond the shoulder. Example: anchor
        // 0.5, half width 0.4, inset 0.1 gives dx 0.8, and the joint at local -0.3 then lands back
        // at 0.5.
        float dx = body_anchor_arm0_x - arm_anchorX[0] + arm_width[0];
        float dy = body_anchor_arm0_y;
        float px = stickBoy.x + lr * dx;
        float py = stickBoy.y + dy;

        bodyDef.position.set(px, py);
        bodyDef.angle = 0;
        curr = world.createBody(bodyDef);
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 1.0f;
        polygonShape.setAsBox(arm_width[0], arm_height);
        curr.createFixture(fixtureDef);
        prev = curr;
        stickBoy.map.put(centerId, prev);

        jointDef.bodyA = parent;
        jointDef.bodyB = curr;
        // The limits are taken exactly as given for both values of lr; only the anchors are
        // mirrored.
        jointDef.localAnchorA.set(lr * body_anchor_arm0_x, body_anchor_arm0_y);
        jointDef.localAnchorB.set(-(arm_width[0] - arm_anchorX[0]) * lr, 0);
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[0]);
        jointDef.upperAngle = deg2rad(arm_angle_limit_upper[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for (int j = 1; j < arm_width.length; ++j) {
            centerId += 1;
            // The centre advances by the previous box's outer reach plus the new box's inner
            // reach. Example: half widths 0.4 and 0.3 with insets 0.1 and 0.05 move it 0.3 + 0.25
            // = 0.55.
            px += lr * (arm_width[j - 1] + arm_width[j] - (arm_anchorX[j - 1] + arm_anchorX[j]));
            bodyDef.position.set(px, py);
            // Only the last segment is a bullet, which gives the fast-moving end continuous
            // collision detection.
            bodyDef.bullet = (j == arm_width.length - 1);
            curr = world.createBody(bodyDef);
            polygonShape.setAsBox(arm_width[j], arm_height);
            curr.createFixture(fixtureDef);
            stickBoy.map.put(centerId, curr);

            jointDef.bodyA = prev;
            jointDef.bodyB = curr;
            jointDef.localAnchorA.set((arm_width[j - 1] - arm_anchorX[j - 1]) * lr, 0);
            jointDef.localAnchorB.set(-(arm_width[j] - arm_anchorX[j]) * lr, 0);
            jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[j]);
            jointDef.upperAngle = deg2rad(arm_angle_limit_upper[j]);
            world.createJoint(jointDef);

            prev = curr;
        }

        // A circle of radius arm_height centred on the outer edge of the last box forms the fist,
        // added to that body as a second fixture.
        parent = prev;
        fixtureDef.shape = circleShape;
        circleShape.setPosition(v2.set(arm_width[arm_width.length - 1] * lr, 0));
        circleShape.setRadius(arm_height);
        parent.createFixture(fixtureDef);


        // bodyDef is shared, so bullet is cleared before the parts built later.
        bodyDef.bullet = false;
    }

    static void setup_arms(StickBoy stickBoy, BuilderData buildData) {
        setup_arm(stickBoy, buildData, -1);
        setup_arm(stickBoy, buildData, 1);
    }
    
    /**
     * Builds the torso as boxes stacked downward from (x, y), with segment j stored under key 2 +
     * j. body_anchorY needs one entry per segment, and body_angle_limit needs one entry per joint.
     */
    static void setup_body(StickBoy stickBoy, BuilderData buildData) {
        StickData stickData = buildData.stickData;
        BodyDef bodyDef = buildData.bodyDef;
        FixtureDef fixtureDef = buildData.fixtureDef;
        PolygonShape polygonShape = buildData.polygonShape;
        RevoluteJointDef jointDef = buildData.jointDef;

        Body prev = null;
        Body curr = null;

        float body_width = stickData.body_width;
        float[] body_height = stickData.body_height;
        float[] body_angle_limit = stickData.body_angle_limit;
        float[] body_anchorY = stickData.body_anchorY;
        float px = stickBoy.x;
        float py = stickBoy.y;
        World world = stickBoy.world;

        bodyDef.angle = 0;
        bodyDef.position.set(px, py);
        curr = world.createBody(bodyDef);
        fixtureDef.density = 1.0f;
        polygonShape.setAsBox(body_width, body_height[0]);
        fixtureDef.shape = polygonShape;
        curr.createFixture(fixtureDef);
        prev = curr;
        stickBoy.map.put(2, prev);

        jointDef.referenceAngle = 0;
        jointDef.enableMotor = false;
        jointDef.enableLimit = true;
        for (int j = 1; j < body_height.length; ++j) {
            // The centre drops by the previous box's lower reach plus the new box's upper reach.
            // Example: half heights 0.5 and 0.4 with insets 0.1 each drop it 0.4 + 0.3 = 0.7.
            py = py - body_height[j - 1] + body_anchorY[j - 1] + body_anchorY[j] - body_height[j];
            bodyDef.position.set(px, py);
            curr = world.createBody(bodyDef);
            polygonShape.setAsBox(body_width, body_height[j]);
            curr.createFixture(fixtureDef);
            stickBoy.map.put(2 + j, curr);

            jointDef.bodyA = prev;
            jointDef.bodyB = curr;
            jointDef.localAnchorA.set(0, -(body_height[j - 1] - body_anchorY[j - 1]));
            jointDef.localAnchorB.set(0, body_height[j] - body_anchorY[j]);
            float limit = deg2rad(body_angle_limit[j - 1]);
            jointDef.lowerAngle = -limit;
            jointDef.upperAngle = limit;
            world.createJoint(jointDef);

            prev = curr;
        }
    }


    static void setup_head(StickBoy stickBoy, BuilderData buildData) {
        World world = stickBoy.world;

        StickData stickData = buildData.stickData;
        BodyDef bodyDef = buildData.bodyDef;
        FixtureDef fixtureDef = buildData.fixtureDef;
        CircleShape circleShape = buildData.circleShape;
        RevoluteJointDef jointDef = buildData.jointDef;

        Body head = null;
        Body parent = null;

        float head_radius = stickData.head_radius;
        float body_anchor_head_y = stickData.body_anchor_head_y;

        float px = stickBoy.x;
        // The head's centre is one radius above the neck point, so the circle's bottom sits on the
        // joint anchor.
        float py = stickBoy.y + body_anchor_head_y + head_radius;

        bodyDef.angle = 0;
        bodyDef.position.set(px, py);
        bodyDef.bullet = true;
        head = world.createBody(bodyDef);
        // bullet is read when the body is created, so it is cleared at once to keep it off the
        // later parts.
        bodyDef.bullet = false;
        fixtureDef.density = 1.0f;
        circleShape.setPosition(v2.set(0, 0));
        circleShape.setRadius(head_radius);
        fixtureDef.shape = circleShape;
        head.createFixture(fixtureDef);
        stickBoy.map.put(1, head);

        parent = stickBoy.map.get(2);
        jointDef.bodyA = head;
        jointDef.bodyB = parent;
        jointDef.localAnchorA.set(0, -head_radius);
        jointDef.localAnchorB.set(0, body_anchor_head_y);
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        // Equal limits of 0 keep the head from turning relative to the torso.
        jointDef.lowerAngle = 0;
        jointDef.upperAngle = 0;
        jointDef.enableMotor = false;
        world.createJoint(jointDef);
    }


    /**
     * Builds one leg as a chain of boxes tilted by leg_init_angle under the last torso segment; lr
     * mirrors both the x offset and the tilt. leg_anchorY and both limit arrays need as many
     * entries as leg_height.
     */
    static void setup_leg(StickBoy stickBoy, BuilderData buildData, int lr) {
        World world = stickBoy.world;

        StickData stickData = buildData.stickData;
        BodyDef bodyDef = buildData.bodyDef;
        FixtureDef fixtureDef = buildData.fixtureDef;
        PolygonShape polygonShape = buildData.polygonShape;
        CircleShape circleShape = buildData.circleShape;
        RevoluteJointDef jointDef = buildData.jointDef;

        Body prev = null;
        Body curr = null;
        Body parent = null;

        float body_anchor_leg0_x = stickData.body_anchor_leg0_x;
        float body_anchor_leg0_y = stickData.body_anchor_leg0_y;
        float init_angle = stickData.leg_init_angle;
        float leg_width = stickData.leg_width;
        float[] leg_height = stickData.leg_height;
        float[] leg_anchorY = stickData.leg_anchorY;
        float[] leg_angle_limit_lower = stickData.leg_angle_limit_lower;
        float[] leg_angle_limit_upper = stickData.leg_angle_limit_upper;

        // legs hang from the last body segment
        parent = stickBoy.map.get(stickData.body_height.length + 2 - 1);
        // The leg with lr > 0 takes keys 5, 6, ... and the other takes 10, 11, ...; the parent's
        // key is body_height.length + 1.
        int centerId = 0;
        if(lr > 0) {
            centerId = 5;
        } else {
            centerId = 10;
        }

        float raa = deg2rad(init_angle);
        float ca = (float)Math.cos(raa);
        float sa = (float)Math.sin(raa);
        // The centre is the hip anchor plus the tilted offset to the box centre. Example: with a
        // tilt of 0, dx is the anchor x and dy is the anchor y minus (half height - inset).
        float dx = body_anchor_leg0_x + (leg_height[0] - leg_anchorY[0]) * sa;
        float dy = body_anchor_leg0_y - (leg_height[0] - leg_anchorY[0]) * ca;
        float px = parent.getPosition().x + lr * dx;
        float py = parent.getPosition().y + dy;

        bodyDef.position.set(px, py);
        bodyDef.angle = lr * raa;
        curr = world.createBody(bodyDef);
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 1.0f;
        polygonShape.setAsBox(leg_width, leg_height[0]);
        curr.createFixture(fixtureDef);
        prev = curr;
        stickBoy.map.put(centerId, prev);

        jointDef.bodyA = parent;
        jointDef.bodyB = curr;
        jointDef.localAnchorA.set(lr * body_anchor_leg0_x, body_anchor_leg0_y);
        jointDef.localAnchorB.set(0, leg_height[0] - leg_anchorY[0]);
        // Using the starting angle difference as the reference makes the tilted start pose count
        // as zero for the limits. Every leg box shares bodyDef.angle, so from the second joint on
        // the reference is 0.
        jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[0]);
        jointDef.upperAngle = deg2rad(leg_angle_limit_upper[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        // The first leg box keeps the figure's group. The lower boxes and the foot use group 0, so
        // category and mask bits decide their collisions. The group is restored at the end.
        short filter_group = fixtureDef.filter.groupIndex;
        fixtureDef.filter.groupIndex = 0;
        for (int j = 1; j < leg_height.length; ++j) {
            centerId += 1;
            // This is the distance between consecutive centres along the leg, stepped along the
            // tilted axis by its sine and cosine.
            dy = leg_height[j - 1] + leg_height[j] - leg_anchorY[j - 1] - leg_anchorY[j];
            px += lr * (dy * sa);
            py -= (dy * ca);
            bodyDef.position.set(px, py);
            bodyDef.bullet = (j == leg_height.length - 1);
            curr = world.createBody(bodyDef);
            polygonShape.setAsBox(leg_width, leg_height[j]);
            curr.createFixture(fixtureDef);
            stickBoy.map.put(centerId, curr);

            jointDef.bodyA = prev;
            jointDef.bodyB = curr;
            jointDef.localAnchorA.set(0, -(leg_height[j - 1] - leg_anchorY[j - 1]));
            jointDef.localAnchorB.set(0, leg_height[j] - leg_anchorY[j]);
            jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
            jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[j]);
            jointDef.upperAngle = deg2rad(leg_angle_limit_upper[j]);
            world.createJoint(jointDef);
            prev = curr;
        }

        parent = prev;
        fixtureDef.shape = circleShape;
        // The foot is a circle of radius leg_width centred on the bottom edge of the last box.
        circleShape.setPosition(v2.set(0, -leg_height[leg_height.length - 1]));
        circleShape.setRadius(leg_width);
        parent.createFixture(fixtureDef);


        bodyDef.bullet = false;
        fixtureDef.filter.groupIndex = filter_group;
    }

    static void setup_legs(StickBoy stickBoy, BuilderData buildData) {
        setup_leg(stickBoy, buildData, -1);
        setup_leg(stickBoy, buildData, 1);
    }
}
