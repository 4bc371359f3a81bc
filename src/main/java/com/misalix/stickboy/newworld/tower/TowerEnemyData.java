/*
 * Holds one enemy's tuning values for tower mode. The constructor calls reset, so a new instance
 * starts with the defaults set there rather than Java's zeroes for move_speed, scale,
 * attack_radius and attack_interval.
 */
package com.misalix.stickboy.newworld.tower;

/** 敌人对应的数据 */
public class TowerEnemyData {
    public int hp;
    public int power;
    public int move_speed;
    public int scale;
    public int attack_radius;
    public int attack_interval;
    public int bullet_speed;
    public int emit_off_y;
    public int emit_off_x;
    public int coin_value;
    public String emit_slot_name;
    public String bullet_resource;
    boolean blood;

    public TowerEnemyData() {
        reset();
    }

    /**
     * Restores every field, including the package-private blood, so a reused instance carries
     * nothing over from its previous values.
     */
    public void reset() {
        hp = 0;
        power = 0;
        move_speed = 20;
        scale = 100;
        attack_radius = 10;
        attack_interval = 1000;

        bullet_speed = 0;
        emit_off_y = 0;
        emit_off_x = 0;
        coin_value = 0;
        emit_slot_name = null;

        bullet_resource = null;
        blood = false;
    }
}
