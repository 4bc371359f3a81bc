/*
 * Builds Box2D bodies, fixtures and joints in a World from loaded scene data. load walks the body
 * list in order: it fills one reused BodyDef, shifts the position by an offset, creates the body,
 * then adds its fixtures through createFixtures. Bodies are kept in list order so that makeJoint
 * can look them up by index afterwards. An optional Hook is called at every stage, and the results
 * stay in the bodies and joints arrays until the next load clears them.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class Box2dLoader implements Disposable
{
    /**
     * Bodies in the same order as the WorldData body list; joint body indices are resolved against
     * this order.
     */
    Array<Body> bodies = new Array<Body>();
    Array<Joint> joints = new Array<Joint>();
    Hook hook;

    /**
     * 0 maps to static, 1 to kinematic and 2 to dynamic; any other value throws
     * IllegalArgumentException and stops the load.
     */
    static BodyDef.BodyType int2type(int type)
    {
        BodyDef.BodyType t;
        switch (type)
        {
            case 0:
                t = BodyDef.BodyType.StaticBody;
                break;
            case 1:
                t = BodyDef.BodyType.KinematicBody;
                break;
            case 2:
                t = BodyDef.BodyType.DynamicBody;
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }
        return t;
    }

    /**
     * Creates a new shape from the matching data subclass, and the caller must dispose it, as
     * createFixtures does. Data of any other subclass throws UnsupportedOperationException.
     */
    public static Shape makeShape(ShapeData data)
    {
        Shape ret;
        if (data instanceof ShapeData.Circle)
        {
            ShapeData.Circle shape = (ShapeData.Circle) data;
            CircleShape s = new CircleShape();
            ret = s;
            s.setRadius(shape.radius);
            s.setPosition(shape.center);
        }
        else if (data instanceof ShapeData.Polygon)
        {
            ShapeData.Polygon shape = (ShapeData.Polygon) data;
            PolygonShape s = new PolygonShape();
            ret = s;
            s.set(merge(shape.getVerticesX(), shape.getVerticesY()));
        }
        else if (data instanceof ShapeData.Chain)
        {
            ShapeData.Chain shape = (ShapeData.Chain) data;
            ChainShape s = new ChainShape();
            ret = s;
            s.createChain(merge(shape.getVerticesX(), shape.getVerticesY()));
            // The neighbour vertices are set only when the data holds them.
            if (shape.hasNextVertex())
            {
                s.setNextVertex(shape.nextVertex);
            }
            if (shape.hasPrevVertex())
            {
                s.setPrevVertex(shape.prevVertex);
            }
        }
        else
        {
            throw new UnsupportedOperationException("no support");
        }
        return ret;
    }

    /**
     * Interleaves the coordinates as x0, y0, x1, y1 and so on: x = {0, 1} and y = {2, 3} give {0,
     * 2, 1, 3}. The loop follows the length of x, so y must be at least as long.
     */
    private static float[] merge(float[] x, float[] y)
    {
        float[] r = new float[x.length + y.length];
        int m = 0;
        for (int i = 0; i < x.length; i++)
        {
            r[m++] = x[i];
            r[m++] = y[i];
        }
        return r;
    }

    public static void createFixtures(Body body, BodyData bd)
    {
        createFixtures(body, bd, null);
    }

    /**
     * One FixtureDef serves every fixture. Density, sensor, friction, restitution and shape are
     * reset on each pass, but any other field a hook changes carries over to later fixtures.
     */
    public static void createFixtures(Body body, BodyData bd, Hook hook)
    {
        Array<FixtureData> fixtures = bd.getFixtures();
        FixtureDef fd = new FixtureDef();
        for (int i = 0; i < fixtures.size; i++)
        {
            FixtureData fixture = fixtures.get(i);
            fd.density = fixture.getDensity();
            fd.isSensor = fixture.isSensor();
            fd.friction = fixture.getFriction();
            fd.restitution = fixture.getRestitution();
            Shape shape = makeShape(fixture.getShapeData());
            fd.shape = shape;
            // The hook can still adjust the definition, including replacing the shape, before the
            // fixture is created from it.
            if (hook != null)
            {
                hook.preLoadFixture(fixture, fd);
            }
            Fixture ft = body.createFixture(fd);
            if (hook != null)
            {
                hook.postLoadFixture(fixture, ft);
            }
            // Box2D copies the shape into the fixture, so the shape is released here; this
            // disposes whatever shape fd holds after the hook ran.
            fd.shape.dispose();
        }
    }

    /**
     * Joint body indices point into bodies, so every body must already be created. Only revolute
     * and distance joints are built; any other type throws RuntimeException and leaves the bodies
     * and joints made so far in the world.
     */
    public static Joint makeJoint(World world, Array<Body> bodies, JointData jd)
    {
        Joint index = null;
        String type = jd.getType();
        if (type.equals("revolute"))
        {
            RevoluteJointDef jdef = new RevoluteJointDef();
            jdef.enableLimit = jd.is("enableLimit");
            jdef.enableMotor = jd.is("enableMotor");
            jdef.collideConnected = jd.is("collideConnected");
            jdef.bodyA = bodies.get(jd.BodyAindex());
            jdef.bodyB = bodies.get(jd.BodyBindex());
            jdef.localAnchorA.set(jd.getAnchorA());
            jdef.localAnchorB.set(jd.getAnchorB());
            // The reference angle is the bodies' current angle difference: with bodyA at 0 and
            // bodyB at 0.5 radians it is 0.5.
            jdef.referenceAngle = jdef.bodyB.getAngle() - jdef.bodyA.getAngle();
            jdef.lowerAngle = jd.getFloat("lowerLimit");
            jdef.upperAngle = jd.getFloat("upperLimit");
            jdef.maxMotorTorque = jd.getFloat("maxMotorTorque");
            jdef.motorSpeed = jd.getFloat("motorSpeed");
            index = world.createJoint(jdef);
        }
        else if (type.equals("distance"))
        {
            DistanceJointDef jdef = new DistanceJointDef();
            jdef.bodyA = bodies.get(jd.BodyAindex());
            jdef.bodyB = bodies.get(jd.BodyBindex());
            jdef.localAnchorA.set(jd.getAnchorA());
            jdef.localAnchorB.set(jd.getAnchorB());
            // Missing distance values fall back to 0.
            jdef.dampingRatio = jd.getFloat("dampingRatio", 0);
            jdef.frequencyHz = jd.getFloat("frequency", 0);
            jdef.length = jd.getFloat("length", 0);
            jdef.collideConnected = jd.is("collideConnected");
            index = world.createJoint(jdef);
        }
        else
        {
            throw new RuntimeException("no support");

        }
        return index;
    }

    @Override
    public void dispose()
    {
    }

    public Array<Body> getBodies()
    {
        return bodies;
    }

    public Hook getHook()
    {
        return hook;
    }

    public Array<Joint> getJoints()
    {
        return joints;
    }

    /**
     * Clears the previous results first; nothing here removes bodies from an earlier load from
     * their world.
     */
    public void load(World world, WorldData wd, Vector2 offset)
    {
        bodies.clear();
        joints.clear();

        Array<BodyData> ab = wd.getBodyList();
        // A single BodyDef serves every body. Each field set below is overwritten per body, but a
        // field changed only in preLoadBody keeps that value for later bodies.
        BodyDef bd = new BodyDef();

        if (hook != null)
        {
            hook.init(wd, world);
        }

        for (int i = 0; i < ab.size; i++)
        {
            BodyData body = ab.get(i);

            bd.type = int2type(body.getType());
            // The stored position is copied into the def before the offset is added, so the data
            // itself is not shifted.
            bd.position.set(body.getPosition()).add(offset);
            bd.angle = body.getAngle();
            bd.awake = body.isAwake();
            bd.bullet = body.isBullet();
            bd.fixedRotation = body.isFixedRotation();
            bd.linearDamping = body.getLinearDamping();
            bd.angularDamping = body.getAngularDamping();
            bd.linearVelocity.set(body.getLinearVelocity());
            bd.angularVelocity = body.getAngularVelocity();
            bd.gravityScale = body.getGravityScale();

            if (hook != null)
            {
                hook.preLoadBody(body, bd);
            }

            Body b = world.createBody(bd);

            createFixtures(b, body, hook);

            if (hook != null)
            {
                hook.postLoadBody(body, b);
            }
            bodies.add(b);
        }

        // Joints are built only after every body exists, since they look bodies up by index.
        final Array<JointData> joint = wd.getJointList();
        for (int i = 0; i < joint.size; i++)
        {
            JointData jd = joint.get(i);
            Joint index = makeJoint(world, bodies, jd);
            joints.add(index);
        }

        // finished receives the loader so the hook can read the bodies and joints arrays.
        if (hook != null)
        {
            hook.finished(wd, world, this);
        }
    }

    /**
     * Returns this for chaining; the hook takes effect on later load calls.
     */
    public Box2dLoader setHook(Hook hook)
    {
        this.hook = hook;
        return this;
    }

    /**
     * Hook with empty callbacks, except that init keeps the data and world in package fields for
     * subclasses.
     */
    public static class HookAdapter implements Hook
    {
        WorldData worldData;
        World world;

        @Override
        public void finished(WorldData data, World world, Box2dLoader loader)
        {
        }

        @Override
        public void init(WorldData data, World world)
        {
            worldData = data;
            this.world = world;
        }

        @Override
        public void postLoadBody(BodyData body, Body b)
        {
        }

        @Override
        public void postLoadFixture(FixtureData fixture, Fixture f)
        {
        }

        @Override
        public void preLoadBody(BodyData body, BodyDef bd)
        {
        }

        @Override
        public void preLoadFixture(FixtureData fixture, FixtureDef fd)
        {
        }
    }

    /**
     * load calls these in order: init; then, for each body, preLoadBody, preLoadFixture and
     * postLoadFixture for each fixture, and postLoadBody; finally finished, once the joints exist.
     */
    public static interface Hook
    {
        void finished(WorldData data, World world, Box2dLoader loader);

        void init(WorldData data, World world);

        void postLoadBody(BodyData body, Body b);

        void postLoadFixture(FixtureData fixture, Fixture f);

        void preLoadBody(BodyData body, BodyDef bd);

        void preLoadFixture(FixtureData fixture, FixtureDef fd);
    }
}
