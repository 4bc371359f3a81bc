/*
 * Loads a world description into a Box2D world through Box2dLoader and keeps what the load
 * produced together with the source data.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.WorldData;

public class StickContainer {

    Array<Body> bodies;
    Array<Joint> joints;
    Array<BodyData> bodyDataList;
    WorldData worldData;

    /**
     * offset goes straight to the loader, and the stored bodies and joints are whatever the loader
     * reports afterwards.
     */
    public static StickContainer create(World world,  WorldData data, Vector2 offset) {
        Box2dLoader loader = new Box2dLoader();
        loader.load(world, data, offset);

        StickContainer sc = new StickContainer();
        sc.bodies = loader.getBodies();
        sc.joints = loader.getJoints();
        sc.worldData = data;
        sc.bodyDataList = data.getBodyList();
        return sc;
    }
}
