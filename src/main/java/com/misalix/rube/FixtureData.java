/*
 * Holds one fixture's settings as read from scene data. Box2dLoader.createFixtures copies the
 * density, sensor flag, friction and restitution into a FixtureDef and builds its shape from
 * shapeData. The filter bits, inertia, name and properties are available through getters.
 */
package com.misalix.rube;

public class FixtureData
{
    float density;
    boolean sensor;
    short filter_categoryBits;
    short filter_groupIndex;
    short filter_maskBits;
    float friction;
    float inertia;
    float restitution;
    String name;

    /**
     * Turned into a Box2D shape by Box2dLoader.makeShape, which accepts circle, polygon and chain
     * data.
     */
    ShapeData shapeData;

    Properties properties;

    public float getDensity()
    {
        return density;
    }

    public short getFilter_categoryBits()
    {
        return filter_categoryBits;
    }

    public short getFilter_groupIndex()
    {
        return filter_groupIndex;
    }

    public short getFilter_maskBits()
    {
        return filter_maskBits;
    }

    public float getFriction()
    {
        return friction;
    }

    public String getName()
    {
        return name;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public float getRestitution()
    {
        return restitution;
    }

    public ShapeData getShapeData()
    {
        return shapeData;
    }

    public boolean isSensor()
    {
        return sensor;
    }
}
