/*
 * Builds StickData presets for a stick figure's body, head, arms and legs: one for the player and
 * two for enemies. Each method fills local values and copies them into StickData fields, often
 * under different names, so the field being set, not the local name, tells what a value means.
 * repeat makes arrays of equal segment values. The first enemy preset differs from the player's
 * only in body and leg angle limits; the second also changes the arm chain.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * 原始数据
 */
public class StickRawData {

    /**
     * Player preset: three body and four leg entries of 1.2, body angle limits of 3, and leg
     * limits of ±10 on the first joint and ±8 after it.
     */
    public static StickData getPlayerData(){
        StickData data = new StickData();

        //===============对称的==========================//
        float[] h_body_angle = repeat(1.2f, 3);
        // Despite the angle names, these arrays go to body_height, arm_width and leg_height, one
        // entry per segment.
        float[] h_hand_angle = repeat(1.2f, 3);
        float[] h_leg_angle = repeat(1.2f, 4);

        // Four arm anchor x offsets and four leg anchor y offsets, all zero.
        float[] hand_anchor_x = new float[]{0, 0, 0, 0};

        float[] leg_anchor_y = new float[]{0, 0, 0, 0};

        //规定宽度
        float upper_body_width = 0.8f;
        // upper_body_width goes to body_width; legs use the same 0.8 width.
        float leg_width = 0.8f;	//0.8-1

        //规定肢体长度系数
        float max_hand_height = 0.8f;		//手长百分比 单位：h

        //主体部分
        float upper_body_radius = 1.4f;
        // upper_body_radius becomes head_radius and max_hand_height becomes arm_height; body_angle
        // becomes body_angle_limit, with two entries.
        float[] body_angle = new float[]{3, 3};

        //固定onBody0
        float head_anchor_y = 1.2f;

        //=============不对称的===========================//
        float[] body_lower_anchor_y = new float[]{0, 0, 0};

        // Paired lower and upper limits: the first arm joint gets ±20 and each later one ±10.
        float[] hand_angle_lower = new float[]{-20, -10, -10, -10};
        float[] hand_angle_upper = new float[]{20, 10, 10, 10};


        // Legs follow the same pattern: ±10 on the first joint, ±8 on the rest.
        float[] leg_angle_lower = new float[]{-10, -8, -8, -8};

        float[] leg_angle_upper = new float[]{10, 8, 8, 8};

        float leg_init_theta = 30;
        // Used for body_anchor_arm0_y; head_anchor_y becomes body_anchor_head_y.
        float body0_lower_y = 0.4f;

        //=============主数据creation===========================//

        data.body_width = upper_body_width;
        data.body_height = h_body_angle;
        data.body_anchorY = body_lower_anchor_y;
        data.body_angle_limit = body_angle;

        data.head_radius = upper_body_radius;

        data.arm_height = max_hand_height;
        data.arm_width = h_hand_angle;
        data.arm_anchorX = hand_anchor_x;
        data.arm_angle_limit_lower = hand_angle_lower;
        data.arm_angle_limit_upper = hand_angle_upper;

        data.leg_init_angle = leg_init_theta;
        data.leg_width = leg_width;
        data.leg_height = h_leg_angle;
        data.leg_anchorY = leg_anchor_y;
        data.leg_angle_limit_lower = leg_angle_lower;
        data.leg_angle_limit_upper = leg_angle_upper;


        data.body_anchor_head_y = head_anchor_y;
        // Arms attach to body0 at (0.4, 0.4) and legs at (0.4, -1.2), with the head at y 1.2.
        data.body_anchor_arm0_x = 0.4f;
        data.body_anchor_arm0_y = body0_lower_y;
        data.body_anchor_leg0_x = 0.4f;
        data.body_anchor_leg0_y = -1.2f;

        return data;
    }


    /**
     * 推荐用于敌人
     */
    public static StickData getPlayerEnemy(){
        // Same as getPlayerData except body_angle_limit of 5 and leg limits of ±15 on the first
        // joint and ±20 after it.
        StickData data = new StickData();

        //===============对称的==========================//
        float[] h_body_angle = repeat(1.2f, 3);
        float[] h_hand_angle = repeat(1.2f, 3);
        float[] h_leg_angle = repeat(1.2f, 4);

        float[] hand_anchor_x = new float[]{0, 0, 0, 0};

        float[] leg_anchor_y = new float[]{0, 0, 0, 0};

        //规定宽度
        float upper_body_width = 0.8f;
        float leg_width = 0.8f;	//0.8-1

        //规定肢体长度系数
        float max_hand_height = 0.8f;		//手长百分比 单位：h

        //主体部分
        float upper_body_radius = 1.4f;
        float[] body_angle = new float[]{5, 5};

        //固定onBody0
        float head_anchor_y = 1.2f;

        //=============不对称的===========================//
        float[] body_lower_anchor_y = new float[]{0, 0, 0};

        float[] hand_angle_lower = new float[]{-20, -10, -10, -10};
        float[] hand_angle_upper = new float[]{20, 10, 10, 10};


        // A wider leg range than the player's ±10 and ±8.
        float[] leg_angle_lower = new float[]{-15, -20, -20, -20};

        float[] leg_angle_upper = new float[]{15, 20, 20, 20};

        float leg_init_theta = 30;
        float body0_lower_y = 0.4f;

        //=============主数据creation===========================//

        data.body_width = upper_body_width;
        data.body_height = h_body_angle;
        data.body_anchorY = body_lower_anchor_y;
        data.body_angle_limit = body_angle;

        data.head_radius = upper_body_radius;

        data.arm_height = max_hand_height;
        data.arm_width = h_hand_angle;
        data.arm_anchorX = hand_anchor_x;
        data.arm_angle_limit_lower = hand_angle_lower;
        data.arm_angle_limit_upper = hand_angle_upper;

        data.leg_init_angle = leg_init_theta;
        data.leg_width = leg_width;
        data.leg_height = h_leg_angle;
        data.leg_anchorY = leg_anchor_y;
        data.leg_angle_limit_lower = leg_angle_lower;
        data.leg_angle_limit_upper = leg_angle_upper;


        data.body_anchor_head_y = head_anchor_y;
        data.body_anchor_arm0_x = 0.4f;
        data.body_anchor_arm0_y = body0_lower_y;
        data.body_anchor_leg0_x = 0.4f;
        data.body_anchor_leg0_y = -1.2f;


        return data;
    }



    public static StickData getPlayerEnemy2(){
        // Same as getPlayerEnemy except the arm chain: two arm_width entries of 1.6 rather than
        // three of 1.2.
        StickData data = new StickData();

        //===============对称的==========================//
        float[] h_body_angle = repeat(1.2f, 3);
        float[] h_hand_angle = repeat(1.6f, 2);
        float[] h_leg_angle = repeat(1.2f, 4);

        // Arm anchors and limit pairs have three entries here, one more than arm_width, just as
        // the other presets pair four with three.
        float[] hand_anchor_x = new float[]{0, 0, 0};

        float[] leg_anchor_y = new float[]{0, 0, 0, 0};

        //规定宽度
        float upper_body_width = 0.8f;
        float leg_width = 0.8f;	//0.8-1

        //规定肢体长度系数
        float max_hand_height = 0.8f;		//手长百分比 单位：h

        //主体部分
        float upper_body_radius = 1.4f;
        float[] body_angle = new float[]{5, 5};

        //固定onBody0
        float head_anchor_y = 1.2f;

        //=============不对称的===========================//
        float[] body_lower_anchor_y = new float[]{0, 0, 0};

        float[] hand_angle_lower = new float[]{-20, -10, -10};
        float[] hand_angle_upper = new float[]{20, 10, 10};


        float[] leg_angle_lower = new float[]{-15, -20, -20, -20};

        float[] leg_angle_upper = new float[]{15, 20, 20, 20};

        float leg_init_theta = 30;
        float body0_lower_y = 0.4f;

        //=============主数据creation===========================//

        data.body_width = upper_body_width;
        data.body_height = h_body_angle;
        data.body_anchorY = body_lower_anchor_y;
        data.body_angle_limit = body_angle;

        data.head_radius = upper_body_radius;

        data.arm_height = max_hand_height;
        data.arm_width = h_hand_angle;
        data.arm_anchorX = hand_anchor_x;
        data.arm_angle_limit_lower = hand_angle_lower;
        data.arm_angle_limit_upper = hand_angle_upper;

        data.leg_init_angle = leg_init_theta;
        data.leg_width = leg_width;
        data.leg_height = h_leg_angle;
        data.leg_anchorY = leg_anchor_y;
        data.leg_angle_limit_lower = leg_angle_lower;
        data.leg_angle_limit_upper = leg_angle_upper;


        data.body_anchor_head_y = head_anchor_y;
        data.body_anchor_arm0_x = 0.4f;
        data.body_anchor_arm0_y = body0_lower_y;
        data.body_anchor_leg0_x = 0.4f;
        data.body_anchor_leg0_y = -1.2f;


        return data;
    }

    /**
     * Returns a new array of n copies of v, e.g. repeat(1.2f, 3) gives {1.2, 1.2, 1.2}; n = 0
     * gives an empty array, and a negative n throws NegativeArraySizeException.
     */
    public static float[] repeat(float v, int n){
        float[] out = new float[n];
        for(int i = 0; i < out.length; ++i){
            out[i] = v;
        }
        return out;
    }

}
