/*
 * Size and joint-limit settings read by StickBuilder; lengths are half extents and angles are in
 * degrees.
 */
package com.misalix.stickboy.newworld.boxing;

public class StickData {

    float head_radius;
    float body_width;
    /**
     * This array's length sets the number of torso segments.
     */
    float[] body_height;
    float[] body_angle_limit;
    float body_anchor_head_y;
    float[] body_anchorY;
    float arm_height;
    float[] arm_width;
    float[] arm_anchorX;
    float[] arm_angle_limit_lower;
    float[] arm_angle_limit_upper;
    float body_anchor_arm0_x;
    float body_anchor_arm0_y;
    float[] leg_height;
    float leg_width;
    float[] leg_angle_limit_lower;
    float[] leg_angle_limit_upper;
    float body_anchor_leg0_x;
    float body_anchor_leg0_y;
    float leg_init_angle;
    float[] leg_anchorY;

}
