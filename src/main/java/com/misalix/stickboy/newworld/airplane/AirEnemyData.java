/*
 * Holds the tunable stats of an airborne enemy as plain mutable fields. The constructor calls
 * reset, so a new instance starts with zero hp and power, move speed 20, scale 100 and attack
 * interval 1000.
 */
package com.misalix.stickboy.newworld.airplane;

public class AirEnemyData {

    public int out_power;
    int coin_value;
    public int scale;
    public int power;  //子弹伤害, or 对方碰到后的伤害
    public int attack_interval;
    public int bullet_speed;
    public int shoot_percent;
    public int move_speed;
    public String emit_slot_name;
    public String bullet_resource;
    public int emit_off_y;
    public int emit_off_x;
    public int hp;
    public int s0;

    public AirEnemyData() {
        reset();
    }

    /**
     * Leaves out_power, coin_value, shoot_percent and s0 untouched, so those keep whatever value
     * they last had.
     */
    public void reset() {
        hp = 0;
        power = 0;
        move_speed = 20;
        scale = 100;
        attack_interval = 1000;
        bullet_speed = 0;

        emit_off_x = emit_off_y = 0;
        emit_slot_name = null;
        bullet_resource = null;
    }
}
