package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * 描述一条路径.
 * 此类定义了方便编程的 接口
 */
public abstract class PathHelper implements Path {

    /**
     * Time accumulated through update(); resetTimer() sets it back to 0.
     */
    private float elapsed;

    public float getElapsed() {
        return elapsed;
    }

    /**
     * 修改当前的位置, 不影响时间的相位
     */
    public abstract void resetOrigin(float x, float y);

    /** 重置时间轴, 用来重复播放路径(used for loop play), 默认是0 */
    public void resetTimer() {
        elapsed = 0f;
    }

    /**
     * 根据时间, 更新自身. 每次调用都会影响到内部的演变数据(通常就是运行时间)
     * @param deltaTime 如果没有特殊要求, 就传0
     * @param outPos out position, return for convenience
     */
    public Vector3 update(final float deltaTime, Vector3 outPos) {
        Vector3 v = at(elapsed, outPos);
        elapsed += deltaTime;
        return v;
    }

    /**
     * 返回指定时刻的坐标 (x,y).
     * @param outPos out position, return for convenience
     */
    public Vector2 xy(float t, Vector2 outPos) {
        // Uses a shared temporary from Paths, so only the copied x and y are kept.
        Vector3 p3 = at(t, Paths.v3());
        return outPos.set(p3.x, p3.y);
    }

    /** 仅仅调用update(0f, Vector3). 用于不想影响时间, 但是需要获得当前位置 */
    public Vector3 xyr0(Vector3 outPos) {
        return update(0f, outPos);
    }
}
