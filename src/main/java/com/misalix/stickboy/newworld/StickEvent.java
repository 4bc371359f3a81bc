/*
 * Integer codes for character events such as death, damage, landing, shooting and healing, kept as
 * constants in a class that cannot be instantiated, so other code can pass them as plain ints.
 */
package com.misalix.stickboy.newworld;

/**
 * 角色的各种事件消息
 */
public class StickEvent {
    /** 角色死亡 */
    public final static int E_on_die = 1;
    /** 角色受伤 */
    public final static int E_on_hurt = 2;
    public final static int E_on_close_tower = 3;
    public final static int E_on_attack = 4;
    public final static int E_on_shoot = 5;
    /** 角色初始化动画 */
    public final static int E_on_init_animation= 6;
    public final static int E_on_ground= 7;
    public final static int E_on_shoot_air = 8;
    public final static int E_on_shoot_ground = 9;
    /** 角色射击发射子弹的动画帧事件 */
    public final static int E_shoot = 10;
    /** 角色回血 */
    public final static int E_on_add_hp = 11;

    private StickEvent() {}
}
