/*
 * Numbers the ragdoll's body parts 1–24 in contiguous groups, and toName turns a number back into
 * a label. map links part numbers to bodies, and updateMass sums their masses. stick_type
 * separates an enemy (1) from a player (2).
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//name the debug body
public class StickBoy {
    /**
     * Each group starts at its *0 constant and holds *_N parts; BODY_N is 3, LEG_N and ARM_N are
     * 5.
     */
    public static final int HEAD=1, BODY0=2, BODY1=3, BODY2=4, BODY_N=3,
    LEG_L0=5, LEG_L1=6,LEG_L2=7,LEG_L3=8,LEG_L4=9, LEG_N=5,
    LEG_R0=10, LEG_R1=11,LEG_R2=12,LEG_R3=13, LEG_R4=14,
    ARM_L0=15, ARM_L1=16,ARM_L2=17,ARM_L3=18, ARM_L4=19, ARM_N=5,
    ARM_R0=20, ARM_R1=21, ARM_R2=22, ARM_R3=23,ARM_R4=24;

    //info
    private short stick_type;
    /**
     * Subtracts the group's base from the number, so 12 gives "LEG_R2"; 0 or 25 gives "UNKNOWN".
     */
    public static String toName(int type) {
        if (type==HEAD) {
            return "HEAD";
        } else if (type >=BODY0 && type < (BODY0 + BODY_N)) {
            return "BODY" + (type - BODY0);
        } else if (type >=LEG_L0 && type < (LEG_L0 + LEG_N)) {
            return "LEG_L" + (type - LEG_L0);
        } else if (type >=LEG_R0 && type < (LEG_R0 + LEG_N)) {
            return "LEG_R" + (type - LEG_R0);
        } else if (type >=ARM_L0 && type < (ARM_L0 + ARM_N)) {
            return "ARM_L" + (type - ARM_L0);
        } else if (type >=ARM_R0 && type < (ARM_R0 + ARM_N)) {
            return "ARM_R" + (type - ARM_R0);
        } else return "UNKNOWN";
    }
    float mass;//for calc force. too heavy
    final Map<Integer, Body> map = new HashMap<Integer, Body>();

    World world;
    float x, y;//set it before creat

    public StickBoy(World world) {
        // HEAD equals 1, so a new instance counts as an enemy until initPlayer sets 2.
        stick_type = StickBoy.HEAD;
        this.world = world;
        mass = 0;
    }

    public float getMass() {
        return mass;
    }

    public void initPlayer() {
        stick_type = 2;
    }

    public boolean isEnemy() {
        return stick_type == 1;
    }

    public boolean isPlayer() {
        // Any type other than 1 counts as a player.
        return !isEnemy();
    }

    public void updateMass() {
        // Reset first so repeated calls don't add up; with an empty map the mass is 0, so call
        // this after the bodies are added.
        mass = 0;
        Collection<Body> values = map.values();
        Iterator<Body> bodyIterator = values.iterator();
        while (bodyIterator.hasNext()) {
            mass += bodyIterator.next().getMass();
        }
    }
}
