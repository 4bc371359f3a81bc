package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

/**
 * 描述Path的位置的数据.
 * Note, it doesn't know its time, it's just x(t) and y(t)
 * 如果要实现时间的变化, 需要额外实现类似timer机制
 */
public interface Path {
    /**
     * 返回指定时刻的位置
     * @param t 时刻
     */
    Vector3 at(float t, Vector3 outPos);
}
