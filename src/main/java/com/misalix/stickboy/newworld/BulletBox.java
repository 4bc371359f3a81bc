/*
 * Gives a bullet an axis-aligned hit rectangle placed relative to its actor's position, and runs
 * its crash sequence. The rectangle comes from a BulletConfig's width and height plus an unscaled
 * offset. Every size and offset getter multiplies by scale, so contains and both isOverlap methods
 * measure the scaled box. On impact, start_crash strips the DynamicComponent and may play the
 * configured Spine effect, then clean_crash fades the actor out and hands it back to the Objects
 * pool.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

/** 子弹碰撞盒, 基本上是一个矩形, 可以添加爆炸效果
 */
public class BulletBox extends HitComponent {

    /**
     * Offset of the box's lower-left corner from the actor position, before scaling; set(data)
     * centres the box on the actor.
     */
    float off_x;
    float off_y;
    /**
     * Scales offsets and size together, so width 40 with off_x -20 at scale 1.5 gives a 60-wide
     * box starting 30 left of the actor.
     */
    float scale = 1.0F;
    int power;
    int type_;
    String effect_name;

    /**
     * Null after reset, so set must run before getWidth or getHeight is used.
     */
    BulletConfig data;

    public void clean_crash(){
        final ComponentActor ca = getActor();
        if(ca != null){
            remove_dc();
            // The DynamicComponent is removed first so the bullet stops moving during the 0.05
            // second fade, after which the anonymous action destroys the actor.
            ca.addAction(Actions.sequence(
                    Actions.alpha(0.0F, 0.05F),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            BulletBox.this.clean_crash_(ca);
                            // Returning true tells scene2d this action is finished, so the cleanup
                            // runs once.
                            return true;
                        }
                    }
            ));
        }
    }

    void clean_crash_(ComponentActor ca){
        ca.destroy();
        ca.remove();
        Objects.putCA(ca);
    }

    public boolean contains(float x, float y){
        boolean b = false;
        ComponentActor ca = getActor();
        if(ca != null){
            float left = ca.getX() + getOffX();
            float bottom = ca.getY() + getOffY();
            float right = left + getWidth();
            float top = bottom + getHeight();
            // Edges count as inside, unlike isOverlap(BulletBox), whose strict comparisons treat
            // boxes that only touch as apart.
            b = (left <= x && x <= right
                    && bottom <= y && y <= top);
        }
        return b;
    }

    public String getEffectName() {
        return effect_name;
    }

    public float getHeight() {
        return data.getHeight() * scale;
    }

    public float getOffX(){
        return off_x * scale;
    }

    public float getOffY(){
        return off_y * scale;
    }

    public int getPower() {
        return power;
    }

    public float getScale() {
        return scale;
    }

    public int getType() {
        return type_;
    }

    public float getWidth(){
        return data.getWidth() * scale;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Returning null keeps this component out of scene2d touch hit detection; collisions go
        // through contains and isOverlap instead.
        return null;
    }

    public boolean isOverlap(Rectangle rect){
        ComponentActor ca = getActor();
        if(ca == null)
            return false;
        float x = ca.getX() + getOffX();
        float y = ca.getY() + getOffY();
        float w = getWidth();
        float h = getHeight();
        // Builds the box in libGDX's shared Rectangle.tmp, which every call overwrites.
        return Rectangle.tmp.set(x, y, w, h).overlaps(rect);
    }

    public boolean isOverlap(BulletBox other){
        boolean b = false;
        ComponentActor ca1 = getActor();
        ComponentActor ca2 = other.getActor();
        if(ca1 != null && ca2 != null){
            float x1 = getOffX() + ca1.getX();
            float y1 = getOffY() + ca1.getY();
            float x2 = other.getOffX() + ca2.getX();
            float y2 = other.getOffY() + ca2.getY();
            // With x1 0, width 10 and x2 10, the test 10 < 10 is false, so boxes that only touch
            // edges do not overlap.
            b = (x1 < x2 + other.getWidth()
                    && x2 < x1 + getWidth()
                    && y1 < y2 + other.getHeight()
                    && y2 < y1 + getHeight());
        }
        return b;
    }

    void remove_dc(){
        ComponentActor ca = getActor();
        if(ca != null){
            DynamicComponent dc = ca.getComponentByType(DynamicComponent.class);
            if(dc != null)
                ca.removeComponent(dc);
        }
    }

    @Override
    public void reset() {
        // Clears pooled state so a reused box keeps no size, power, effect or type from its
        // previous bullet.
        super.reset();

        off_x = off_y = 0.0F;
        scale = 1.0F;
        data = null;
        power = 0;
        effect_name = null;
        type_ = 0;
    }

    public BulletBox set(BulletConfig data){
        // Centres the box using integer halves, so width 30 and height 21 give offsets -15 and
        // -10.
        return set(data, -data.getWidth() / 2, -data.getHeight() / 2);
    }

    public BulletBox set(BulletConfig data, int off_x, int off_y){
        this.data = data;
        this.off_x = off_x;
        this.off_y = off_y;
        return this;
    }

    public void setEffectName(String effect_name) {
        this.effect_name = effect_name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setType(int type_) {
        this.type_ = type_;
    }

    /**
     * Stops movement and, if the config names a Spine effect "file:anim", plays that animation once
     * and cleans up when it completes. Otherwise it cleans up at once.
     */
    public void start_crash(){
        final ComponentActor ca = getActor();
        if(ca != null){
            DynamicComponent dc = ca.getComponentByType(DynamicComponent.class);
            if(dc != null)
                ca.removeComponent(dc);
            if(data != null){
                String eff = data.getEffectName();
                // A missing effect name or an Image effect type falls through to immediate
                // cleanup.
                if(eff != null && data.getEffect_type() == BulletConfig.BulletType.Spine){
                    SkeletonComponent sc = data.buildSkeleton(eff);
                    ca.addComponent(sc);
                    AnimationState as = sc.getAnimationState();
                    // The first part of the name selects the spine data and the second part
                    // selects the animation, so a name without ':' fails on strs[1].
                    String[] strs = eff.split(":");
                    SpineData isd = PlatformDC.get().csv().getSpineData(strs[0]);
                    as.setAnimation(0, isd.s(strs[1]), false);
                    as.addListener(new AnimationState.AnimationStateAdapter(){
                        @Override
                        public void complete(int trackIndex, int loopCount) {
                            clean_crash();
                        }
                    });
                    return;
                }
            }
            clean_crash();
        }
    }
}
