/*
 * Holds one body's settings as read from scene data: type, motion, damping, flags, fixtures and
 * custom properties. Box2dLoader.load copies these into a BodyDef and then builds fixtures from
 * the fixture list. The fields are package-private so code in this package fills them, and the
 * getters expose them.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BodyData
{
    /**
     * Numeric body type that Box2dLoader.int2type maps: 0 static, 1 kinematic, 2 dynamic; any
     * other value is rejected.
     */
    int type;
    /**
     * The getters return these same vector instances, so changing a returned vector changes this
     * data.
     */
    final Vector2 linearVelocity = new Vector2();
    final Vector2 position = new Vector2();
    float angularVelocity;
    float angle;
    float angularDamping;
    float massDataI;
    float linearDamping;
    float gravityScale;
    boolean awake;
    boolean bullet;
    boolean fixedRotation;
    Array<FixtureData> fixtures = new Array<FixtureData>();

    /*
    * Custom data.*/
    Properties properties = null;
    String path;
    String name;

    void appendFixture(FixtureData fixtureData)
    {
        this.fixtures.add(fixtureData);
    }

    public float getAngle()
    {
        return angle;
    }

    public float getAngularDamping()
    {
        return angularDamping;
    }

    public float getAngularVelocity()
    {
        return angularVelocity;
    }

    public Array<FixtureData> getFixtures()
    {
        return fixtures;
    }

    public float getGravityScale()
    {
        return gravityScale;
    }

    public float getLinearDamping()
    {
        return linearDamping;
    }

    public Vector2 getLinearVelocity()
    {
        return linearVelocity;
    }

    public float getMassDataI()
    {
        return massDataI;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public Vector2 getPosition()
    {
        return position;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public int getType()
    {
        return type;
    }

    public boolean isAwake()
    {
        return awake;
    }

    public boolean isBullet()
    {
        return bullet;
    }

    public boolean isFixedRotation()
    {
        return fixedRotation;
    }
}
