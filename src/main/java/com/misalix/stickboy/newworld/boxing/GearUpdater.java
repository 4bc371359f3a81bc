/*
 * Moves a body at constant speed inside a rectangle and bounces it off the edges. Speeds come from
 * the object's speedX and speedY properties (default 0). Bounds come from the world's minX, maxX,
 * minY and maxY properties, read as ints (defaults 0, 200, 0, 140). The constructor starts the
 * motion, and update reverses an axis once the body passes a bound.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;

public class GearUpdater {
    Body body;
    WorldData worldData;
    ObjectData objectData;
    float min_x, max_x,min_y, max_y, speed_x, speed_y;

    GearUpdater(WorldData worldData, ObjectData objectData, Body body) {
        this.worldData = worldData;
        this.objectData = objectData;
        this.body = body;
        Properties properties = objectData.getProperties();
        speed_x = Properties.getFloat(properties, "speedX", 0f);
        speed_y = Properties.getFloat(properties, "speedY", 0f);
        properties = worldData.getProperties();
        min_x = Properties.getInt(properties, "minX", 0);
        max_x = Properties.getInt(properties, "maxX", 200);
        min_y = Properties.getInt(properties, "minY", 0);
        max_y = Properties.getInt(properties, "maxY", 140);
        body.setLinearVelocity(speed_x, speed_y);
    }

    public void update(float dt) {
        Vector2 p = body.getPosition();
        int set = 0;
        if ( p.x < min_x ) {
            // Taking the absolute value points the speed back inside, so frames spent outside the
            // bound keep the same direction instead of flipping it each time.
            speed_x = Math.abs(speed_x);
        } else if ( p.x > max_x ) {
            speed_x = -Math.abs(speed_x);
        } else {
            set++;
        }

        if ( p.y < min_y ) {
            speed_y = Math.abs(speed_y);
        } else if ( p.y > max_y ) {
            speed_y = -Math.abs(speed_y);
        } else {
            set++;
        }
        System.out.printf("(%f, %f), x = %f, speed=%f\n",min_x,max_x,  p.x, speed_x);
        // set counts the axes still in range; velocity is reapplied only when at least one axis
        // was out of bounds.
        if(set != 2) {
            body.setLinearVelocity(speed_x, speed_y);
        }
    }
}
