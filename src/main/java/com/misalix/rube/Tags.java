/*
 * Defines string constants naming joint settings such as frequency, damping ratio, limits, motor
 * and length, together with the two joint type names revolute and distance, so lookups share one
 * spelling.
 */
package com.misalix.rube;

/**
 * Tag names.
 */
public class Tags {
    public static final String FREQUENCY = "frequency";
    public static final String DAMPING_RATIO = "dampingRatio";
    public static final String COLLIDE_CONNECTED = "collideConnected";
    public static final String MAX_FORCE = "maxForce";

    public static final String JOINT_TYPE_REVOLUTE = "revolute";
    public static final String JOINT_TYPE_DISTANCE = "distance";

    public static final String ENABLE_LIMIT = "enableLimit";
    public static final String LOWER_LIMIT = "lowerLimit";
    public static final String UPPER_LIMIT = "upperLimit";
    public static final String MAX_TORCH = "maxTorch";

    public static final String ENABLE_MOTOR = "enableMotor";

    public static final String LENGTH = "length";
}
