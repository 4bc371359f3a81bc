/*
 * Constants naming Spine animations to pass when setting an actor's animation; the private
 * constructor prevents instances.
 */
package com.misalix.stickboy.newworld;

public class SpineAnimation {
    private SpineAnimation() {
    }

    public static final String FALL = "fall";
    public static final String SHOOT = "shoot";
    public static final String IDLE = "idle";
    public static final String ATTACK = "attack";
    public static final String MOVE = "move";
    public static final String DIE = "die";
    public static final String HIT = "hited";
}
