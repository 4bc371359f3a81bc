/*
 * Builds a stick figure in a Box2D world from boxes and one circle, linked by revolute joints with
 * angle limits. setup stores the center of the upper torso, then builds the torso, head, arms and
 * legs in that order, because the head and arms attach to BODY0 and the legs to BODY2, both read
 * back from map. One BodyDef, FixtureDef and RevoluteJointDef are shared by all parts, so each
 * builder resets the fields it relies on. Each created body is stored in map under its part
 * constant.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 搏击世界的火柴人模型
 */
public class Stickman {

    /**
     * Part ids are consecutive because the arm and leg builders store segment i under the chain's
     * first id plus i.
     */
    public final static int HEAD = 1;
    public final static int BODY0 = 2; // 上半身
    public final static int BODY1 = 3; // 腰
    public final static int BODY2 = 4; // 胯
    public final static int LEG_L0 = 5; // 左大腿
    public final static int LEG_L1 = 6; // 左小腿
    public final static int LEG_L2 = 7; // 左脚
    public final static int LEG_L3 = 8; // 左脚
    public final static int LEG_L4 = 9; // 左脚
    public final static int LEG_R0 = 10; // 右大腿
    public final static int LEG_R1 = 11; // 右小腿
    public final static int LEG_R2 = 12; // 右脚
    public final static int LEG_R3 = 13; // 右脚
    public final static int LEG_R4 = 14; // 右脚
    public final static int ARM_L0 = 15; // 左大手臂
    public final static int ARM_L1 = 16; // 左小手臂
    public final static int ARM_L2 = 17; // 左手
    public final static int ARM_L3 = 18; // 左手
    public final static int ARM_L4 = 19; // 左手
    public final static int ARM_R0 = 20; // 右大手臂
    public final static int ARM_R1 = 21; // 右小手臂
    public final static int ARM_R2 = 22; // 右手
    public final static int ARM_R3 = 23; // 右手
    public final static int ARM_R4 = 24; // 右手

    World world;
    /**
     * Part id to created body. Each arm fills three ids and each leg four.
     */
    Map<Integer, Body> map = new HashMap<Integer, Body>();
    public Stickman(World w){
        world = w;
    }

    // center of BODY0
    float x, y;

    /**
     * x and y must be set before the builders run, since each places its bodies relative to them.
     */
    void setup(float x, float y){
        this.x = x;
        this.y = y;

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        RevoluteJointDef jointDef = new RevoluteJointDef();
        // Every part is dynamic; collideConnected false stops each jointed pair of bodies from
        // colliding with each other.
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        jointDef.collideConnected = false;

        setup_body(bodyDef, fixtureDef, jointDef);
        setup_head(bodyDef, fixtureDef, jointDef);
        setup_arms(bodyDef, fixtureDef, jointDef);
        setup_legs(bodyDef, fixtureDef, jointDef);

    }

    private final Vector2 scratchVector = new Vector2();

    /**
     * Builds one arm as a horizontal chain of boxes running outward from BODY0: toward +x with
     * ARM_L ids for sign 1, toward -x with ARM_R ids for sign -1. hs holds half-lengths and joints
     * holds joint insets from the segment ends, all zero here. With sign 1, the first segment
     * centers at (x + 0.1 + 0.3, y + 0.1) = (x + 0.4, y + 0.1), so its inner end meets anchor
     * (0.1, 0.1) on BODY0; the next two centers are x + 1.0 and x + 1.6.
     */
    void setup_arm(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef, int sign){
        // size
        float[] hs = { 0.3f, 0.30f, 0.3f };
        // joint offset
        float[] joints = { 0.0f, 0.00f, 0.00f, 0.0f };
        // Limits in degrees: ±20 at the shoulder, ±10 further out. Only the first hs.length
        // entries are read.
        float[] angle_min = { -20f, -10, -10, -10};
        float[] angle_max = {  20f,  10,  10,  10};
        // join to BODY0
        Body parentBody = map.get(BODY0);

        // start point
        int id0 = sign > 0 ? ARM_L0 : ARM_R0;
        float startx = x + (0.1f - joints[0] + hs[0]) * sign, starty = y + 0.1f;
        bodyDef.position.set(startx, starty);
        // Reset because the shared bodyDef may still carry another part's angle.
        bodyDef.angle = 0f;
        Body lastBody = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        // Box2D copies the shape into each fixture, so this one shape is resized for every
        // segment.
        shape.setAsBox(hs[0], 0.20f);
        lastBody.createFixture(fixtureDef);
        map.put(id0, lastBody);

        jointDef.bodyA = parentBody;
        jointDef.bodyB = lastBody;
        jointDef.localAnchorA.set(0.1f * sign, 0.10f);
        jointDef.localAnchorB.set(-(hs[0] - joints[0])*sign, 0f);
        // Zero because every arm body starts at angle 0, so limits are measured from the straight
        // horizontal pose.
        jointDef.referenceAngle = 0;

        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(angle_min[0]);
        jointDef.upperAngle = deg2rad(angle_max[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for(int i=1; i < hs.length; i++){
            // Steps by the previous half-length plus this one, minus both insets: 0.3 + 0.3 = 0.6
            // per segment, mirrored by sign.
            startx += sign*(hs[i-1] +hs[i] - (joints[i-1]+joints[i]));
            bodyDef.position.set(startx, starty);
            // Only the last segment is a bullet, which turns on Box2D continuous collision for it.
            bodyDef.bullet = i == hs.length-1;
            Body body = world.createBody(bodyDef);
            shape.setAsBox(hs[i], 0.20f);
            body.createFixture(fixtureDef);
            map.put(id0+i, body);


            jointDef.bodyA = lastBody;
            jointDef.bodyB = body;
            // Joins the outer end of the previous segment to the inner end of this one.
            // referenceAngle, limit and motor settings carry over from the shoulder joint; only
            // the range changes.
            jointDef.localAnchorA.set((hs[i-1] -joints[i-1])*sign, 0f);
            jointDef.localAnchorB.set(-(hs[i] -joints[i])*sign, 0f);
            jointDef.lowerAngle = deg2rad(angle_min[i]);
            jointDef.upperAngle = deg2rad(angle_max[i]);
            world.createJoint(jointDef);
            lastBody = body;
        }
        // Cleared so bodies built later from the shared bodyDef are not bullets.
        bodyDef.bullet = false;
        // fixtureDef.shape still refers to this disposed shape until the next builder assigns a
        // new one.
        shape.dispose();
    }

    void setup_arms(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef){
        setup_arm(bodyDef, fixtureDef, jointDef, 1);
        setup_arm(bodyDef, fixtureDef, jointDef, -1);
    }

    /**
     * Stacks three boxes downward from (x, y): BODY0, BODY1 and BODY2, each 0.4 wide and 0.6 tall.
     * Each center sits 0.6 below the last, so BODY1 is at y - 0.6 and BODY2 at y - 1.2. Each joint
     * links the bottom middle of one box to the top middle of the next.
     */
    void setup_body(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef){
        // size
        float[] hs = { 0.3f, 0.30f, 0.3f };
        // Limits in degrees, ± this value, for the BODY0–BODY1 and BODY1–BODY2 joints.
        float[] angles = { 5f, 5f };
        // joint offset
        float[] joints = { 0.0f, 0.00f, 0.00f };

        // bodys
        bodyDef.angle = 0f;
        bodyDef.position.set(x, y);
        Body lastBody = world.createBody(bodyDef);
        fixtureDef.density = 1f;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.20f, hs[0]);
        fixtureDef.shape = shape;
        lastBody.createFixture(fixtureDef);
        map.put(BODY0, lastBody);

        float starty = y;
        // Set once here; the loop changes only bodies, anchors and the range.
        jointDef.referenceAngle = 0;
        jointDef.enableMotor = false;
        jointDef.enableLimit = true;
        for(int i=1; i < hs.length; i++){
            starty = starty - hs[i-1] + joints[i-1] + joints[i] - hs[i];
            bodyDef.position.set(x, starty);
            Body body = world.createBody(bodyDef);
            shape.setAsBox(0.20f, hs[i]);
            body.createFixture(fixtureDef);
            map.put(BODY0+i, body);

            jointDef.bodyA = lastBody;
            jointDef.bodyB = body;
            jointDef.localAnchorA.set(0f, -(hs[i-1]-joints[i-1]));
            jointDef.localAnchorB.set(0f, hs[i] - joints[i]);

            float angle = deg2rad(angles[i-1]);
            jointDef.lowerAngle = -angle;
            jointDef.upperAngle = angle;
            world.createJoint(jointDef);
            lastBody = body;
        }

        shape.dispose();
    }

    /**
     * Places a circle of radius 0.35 just above BODY0. Its joint has a zero-width limit, so the
     * head cannot turn relative to the torso. BODY0 must already be in map.
     */
    void setup_head(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef){
        float r = 0.35f;
        // y + half height of BODY0 + radius
        float y2 = y + 0.3f + 0.35f;
        bodyDef.angle = 0f;
        bodyDef.position.set(x, y2);
        Body body = world.createBody(bodyDef);
        fixtureDef.density = 1f;
        CircleShape shape = new CircleShape();
        shape.setPosition(scratchVector.set(0, 0));
        shape.setRadius(r);
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        map.put(HEAD, body);

        jointDef.bodyA = body;
        jointDef.bodyB = map.get(BODY0);
        // The bottom of the head meets the top of BODY0, whose half height is 0.30.
        jointDef.localAnchorA.set(0, -r);
        jointDef.localAnchorB.set(0, 0.30f);
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        jointDef.lowerAngle = 0;
        jointDef.upperAngle = 0;
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        shape.dispose();
    }

    /**
     * Builds one leg as four boxes running down and outward from BODY2 at 45° from vertical:
     * toward +x with LEG_L ids for sign 1, toward -x with LEG_R ids for sign -1. Every segment is
     * rotated by sign·45° so its long axis follows the leg. For sign 1, with BODY2 at (x, y - 1.2)
     * and sin = cos ≈ 0.707, the thigh centers at (x + 0.312, y - 1.712). Rotated, its top end
     * lands on the hip anchor (0.1, -0.3) of BODY2.
     */
    void setup_leg(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef, int sign){
        // size
        float[] hs = { 0.3f, 0.30f, 0.3f, 0.3f };
        // joint offset
        float[] joints = { 0.0f, 0.00f, 0.00f, 0.0f };
        // Limits in degrees: ±15 at the hip, ±20 below.
        float[] angle_min = { -15f, -20, -20, -20};
        float[] angle_max = {  15f,  20,  20,  20};
        // join to BODY2
        Body bodyCenter = map.get(BODY2);

        // angle 45
        int id0 = sign > 0 ? LEG_L0 : LEG_R0;
        float angle = deg2rad(45f);
        float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
        // compute start point for leg0
        float startx = 0.1f + (hs[0]-joints[0])*sin, starty = -0.3f - (hs[0] - joints[0])*cos;
        startx = bodyCenter.getPosition().x + startx * sign;
        starty = bodyCenter.getPosition().y + starty;

        bodyDef.position.set(startx, starty);
        bodyDef.angle = sign * angle;
        Body lastBody = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        shape.setAsBox(0.20f, hs[0]);
        lastBody.createFixture(fixtureDef);
        map.put(id0, lastBody);

        jointDef.bodyA = bodyCenter;
        jointDef.bodyB = lastBody;
        jointDef.localAnchorA.set(0.1f * sign, -0.30f);
        jointDef.localAnchorB.set(0, hs[0]-joints[0]);
        // Taken from the created bodies: sign·45° at the hip, since BODY2 has angle 0, and 0
        // between leg segments. This makes the limits count from the splayed starting pose.
        jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();

        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(angle_min[0]);
        jointDef.upperAngle = deg2rad(angle_max[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for(int i=1; i < hs.length; i++){
            // Center-to-center distance along the leg, 0.6 here, split into x and y by the 45°
            // direction.
            float step = hs[i-1] + hs[i] - joints[i-1] - joints[i];
            startx += sign * (step * sin);
            starty -= step * cos;
            bodyDef.position.set(startx, starty);
            bodyDef.bullet = i == hs.length-1;
            Body body = world.createBody(bodyDef);
            shape.setAsBox(0.20f, hs[i]);
            body.createFixture(fixtureDef);
            map.put(id0+i, body);

            jointDef.bodyA = lastBody;
            jointDef.bodyB = body;
            jointDef.localAnchorA.set(0f, -(hs[i-1] -joints[i-1]));
            jointDef.localAnchorB.set(0, (hs[i] -joints[i]));
            jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();

            jointDef.lowerAngle = deg2rad(angle_min[i]);
            jointDef.upperAngle = deg2rad(angle_max[i]);
            world.createJoint(jointDef);
            lastBody = body;
        }
        // bodyDef.angle keeps the leg angle after this returns.
        bodyDef.bullet = false;
        shape.dispose();
    }

    /**
     * Builds the right leg (sign -1) before the left; both only read BODY2 from map.
     */
    void setup_legs(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef){
        setup_leg(bodyDef, fixtureDef, jointDef, -1);
        setup_leg(bodyDef, fixtureDef, jointDef, 1);
    }

    /**
     * 角度转换为弧度，依据公式pi = 180
     * PI = M_PI * degree / 180.
     */
    public static float deg2rad(float degree) {
        // For example, 45 gives about 0.7854. The double result is narrowed to float.
        return (float) (degree * Math.PI / 180);
    }


}
