/*
 * Eases a displayed fraction in [0, 1] toward a target. Each act step moves current_percent a
 * tenth of the remaining gap toward dest_percent and snaps it once the gap is under epsilon. It
 * then marks the bar balanced, so later steps do nothing until set_dest is called again.
 * update_draw is the hook run on every step that changed the value, including the snapping one.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.actor.AnchorActor;

public class Bar extends AnchorActor {

    float dest_percent;
    float current_percent;
    float epsilon = 0.01f;
    boolean balanced_;
    final float alpha = 0.9f;

    public Bar(float percent)
    {
        this.dest_percent = percent;
        this.current_percent = percent;
        this.balanced_ = false;
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        update(deltaTime);
    }

    public float getEpsilon() {
        return epsilon;
    }

    /**
     * 设置一个阀值，当当前值和目标值相差小于阀值的时候，相等。
     * @param epsilon
     */
    public void setEpsilon(float epsilon) {
        this.epsilon = epsilon;
    }

    void set_dest(float percent)
    {
        // The target is clamped to [0, 1], and clearing balanced_ lets update_percent resume
        // easing toward it.
        this.dest_percent = MathUtils.clamp(percent, 0.0f, 1.0f);
        balanced_ = false;
    }

    void set_percent_(float percent) {
        this.current_percent = MathUtils.clamp(percent, 0.0f, 1.0f);
    }

    void update(float deltaTime) {
        if(update_percent(deltaTime)) {
            update_draw();
        }
    }

    /**
     *  @return 更新了percent，返回true
     * @param deltaTime
     */
    boolean update_percent(float deltaTime) {
        boolean r = true;

        if(balanced_) {
            r = false;
        } else if(Math.abs(current_percent - dest_percent) < epsilon) {
            current_percent = dest_percent;
            balanced_ = true;
        } else {
            // 每次更新的时候，中间的某个速度线性插值
            float f = 1 - alpha;
            // Exponential smoothing that ignores deltaTime: going from 0 toward 1 the value reads
            // 0.1, 0.19, 0.271, so the gap shrinks by a factor of 0.9 each frame.
            current_percent = alpha * current_percent + f * dest_percent;
        }

        return r;
    }

    void update_draw() {
        // do nothing
    }
}
