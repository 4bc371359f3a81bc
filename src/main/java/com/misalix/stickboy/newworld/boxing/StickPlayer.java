/*
 * Player-controlled stick figure whose parts are Box2D bodies. Each act call first applies
 * control: with no control held it runs makeBalance2, and while held it pushes hitBody toward
 * last_control_point with a smoothed force. begin, drag and end change that control state between
 * frames. reborn destroys and reloads every body and joint at a new position, then rebinds
 * hitBody, head and centerBody by name. A key listener attached on the first action step routes A
 * and D to debug rotations of the whole body.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.rube.Box2dLoader;

/**
 * main stick
 */
public class StickPlayer extends StickHuman{

    /**
     * Passed to setupFixtures at the end of the class when this figure's fixtures are set up.
     */
    public final static short PLAYER_GROUP_INDEX = -2;

    /**
     * imH times the mass is the size of the angular impulse that debugHandL0 and debugHandR0 give
     * each arm body, with a random sign.
     */
    float imH = 20;
    float imL = 20;

    /**
     * Angular frequency of makeFloat's sine in radians per second, so one full swing takes 2π/6,
     * about 1.05 s; elapseFoot accumulates the time it is evaluated at.
     */
    float wFoot = 6;
    float elapseFoot = 0;

    public StickPlayer(){
        firstType = 2;
        V = 40;

        // Returning true marks this action finished, so onEnter runs once, on the first act call;
        // the actor must be on a stage by then, because debugListener calls getStage().
        addAction(new Action(){
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    /**
     * Example: 90 gives π/2, about 1.5708.
     */
    static float deg2rad(float deg){
        return (float)(deg * Math.PI / 180);
    }

    void postSetup() {
        setDefaultHitBody();
    }

    @Override
    void setDefaultHitBody(){
        // Parts are found by name through index; reborn calls this again so these fields point at
        // the freshly loaded bodies.
        hitBody = bodies.get(index.get("body0"));
        head = bodies.get(index.get("head"));
        centerBody = getCenterBody();
    }

    /**
     * reset joints only.
     */
    private void resetJoints_(Vector2 position){
        //remove old bodies;
        for(Body b : bodies){
            // Destroying a Box2D body also destroys the joints attached to it, so the joint list
            // only needs clearing.
            world.destroyBody(b);
        }
        if(bodies != null)
            bodies.clear();
        if(joints != null)
            joints.clear();

        //create new bodies and joints
        Box2dLoader loader = new Box2dLoader();
        // The loader rebuilds the whole figure from worldData at position, and its lists replace
        // the old ones.
        loader.load(world, worldData, position);
        bodies = loader.getBodies();
        joints = loader.getJoints();
        bodyDataList = worldData.getBodyList();
        setupAttachment();

        hurtRecord.clear();
        // Hit records from the previous life are cleared, and the drawer is rebound to the new
        // bodies.
        drawer.setup(worldData.getImageList(), bodies, mapper);
    }

    public void reborn(Vector2 position) {
        // Order matters: postSetup must read the body list that resetJoints_ has just rebuilt.
        resetJoints_(position);
        postSetup();
    }


    public static void main(String[] as){

    }

    /**
     * 头部
     */
    Body head;

    @Override
    public void act(float delta) {
        // Control forces are set before the superclass act for this frame.
        applyControl(delta);
        super.act(delta);
    }

    /**
     * 未控制时保持平衡，控制时沿控制点方向施力
     */
    void applyControl(float delta){
        // Without a held control only makeBalance2 runs; force keeps its last value until begin
        // resets it.
        if(!pressControl){
            makeBalance2(delta);
        }else{
            // The control point itself serves as the direction vector; a zero point leaves v_norm
            // zero, because libGDX nor skips zero length, and the target is then only the
            // velocity-cancelling term.
            v_norm.set(last_control_point).nor();

            Vector2 v = head.getLinearVelocity();

            // len is the head's speed along v_norm; vvx and vvy are minus the sideways remainder,
            // so that part of the push opposes drift off the control direction.
            float len = v.dot(v_norm);
            float vvx = - (v.x - v_norm.x * len);	//速度抵抗向量
            float vvy = - (v.y - v_norm.y * len);

            // The push fades as speed along the direction nears the design speed: at half of it s
            // = 0.5 and f = 0.5 * maxForce, at or beyond it f = 0, and moving backwards clamps s
            // to 0 for full force.
            float s = MathUtils.clamp(len / getDesignV(), 0, 1);
            float f = (1 - s) * maxForce();

            tmp.set(v_norm).scl(f).add(vvx, vvy);

            // Smoothing with alpha 0.6 keeps 40% of the old force and takes 60% of the target, so
            // after begin zeroes force, the first frame applies 0.6 of the target.
            force.x = (1 - alpha) * force.x + alpha * tmp.x;
            force.y = (1 - alpha) * force.y + alpha * tmp.y;
            hitBody.applyForceToCenter(force, true);
        }
    }

    void applyControl2(float delta){
    }

    void applyForce(float delta){
        // If updateForce(x, y) has just computed the force, this call uses it as is and clears the
        // flag; otherwise updateForce2 recomputes it from the current velocity.
        if(pressControl){
            if(updateForce)
                updateForce = false;
            else
                updateForce2();

            hitBody.applyForceToCenter(force.x, force.y, true);
        }
    }

    //控制点阻尼系数，越小越没有反应
    float alpha = 0.6f;

    //x/y对控制点
    final Vector2 last_control_point = new Vector2();
    //相应推力
    final Vector2 force = new Vector2();
    //临时
    final Vector2 tmp = new Vector2();
    //控制点的方向（从角色中心指向控制点）
    final Vector2 v_norm = new Vector2();
    //允许前后2告诉更改力以题高响应速度
    boolean updateForce;
    //是否正在控制
    boolean pressControl;
    double theta;

    /**
     * 该值与角色有关，代表最大力大小
     */
    float maxForce(){
        // Example: mass 2 and design speed 40 give 2 * 40 * 10 = 800.
        return getMass()*getDesignV() * 10;
    }

    /**
     * 鼠标事件，按下，开始控制
     */
    void begin(float x, float y){
        last_control_point.set(x, y);
        // Zeroing force makes the smoothing start fresh on each new press.
        force.set(0, 0);
        pressControl = true;
    }

    void check(){
        for(Contact c : world.getContactList()){
        }
    }

    /**
     * 鼠标(或拖动)事件，拖动更新力的大小,方向
     */
    void drag(float x, float y){
        // dx and dy are the movement since the previous point, read before that point is
        // overwritten.
        final float dx = x - last_control_point.x;
        final float dy = y - last_control_point.y;
        last_control_point.set(x, y);

        // Only when this value from Utils.cross exceeds 2 in size is centerBody spun, with an
        // impulse of that value times half the mass.
        final float torque = Utils.cross(x, y, dx, dy);
        if (Math.abs(torque) > 2) {
            centerBody.applyAngularImpulse(torque * (getMass() / 2), true);
        }
    }

    void end(float x, float y){
        // Only the flag is cleared; force keeps its value until the next begin.
        pressControl = false;
    }

    /**
     * 根据当前点更新点力大小，方向
     */
    void updateForce(float x, float y){
        // Same computation as applyControl, but using hitBody's velocity and storing the new
        // direction; the flag tells applyForce to skip one recompute.
        v_norm.set(x, y);
        v_norm.nor();

        //控制力的方向是在必须在当前投影方向上
        Vector2 v = hitBody.getLinearVelocity();

        float len = v.dot(v_norm);
        float vvx = - (v.x - v_norm.x * len);	//速度抵抗向量
        float vvy = - (v.y - v_norm.y * len);

        float s = MathUtils.clamp(len / getDesignV(), 0, 1);
        float f = (1 - s) * maxForce();

        tmp.set(v_norm).scl(f).add(vvx, vvy);

        force.x = (1 - alpha) * force.x + alpha * tmp.x;
        force.y = (1 - alpha) * force.y + alpha * tmp.y;
        updateForce = true;
    }

    void updateForce2(){
        // Reuses the direction already in v_norm, so updateForce or applyControl must have set it
        // first.
        Vector2 v = hitBody.getLinearVelocity();

        float len = v.dot(v_norm);
        float vvx = - (v.x - v_norm.x * len);	//速度抵抗向量
        float vvy = - (v.y - v_norm.y * len);

        float s = MathUtils.clamp(len / getDesignV(), 0, 1);
        float f = (1 - s) * maxForce();

        tmp.set(v_norm).scl(f).add(vvx, vvy);

        force.x = (1 - alpha) * force.x + alpha * tmp.x;
        force.y = (1 - alpha) * force.y + alpha * tmp.y;

    }

    /**
     * 旋转身体
     * 用于调试
     */
    void debugHandL(){
        // A positive Box2D angular impulse turns counterclockwise; debugHandR passes the negative
        // for clockwise.
        debugRotate(getMass() * 20);
    }

    void debugHandR(){
        debugRotate(-getMass() * 20);
    }

    void debugHandL0(){
        System.out.println("debug Hand L");
        float im = (MathUtils.randomBoolean() ? imH : -imH) * getMass();
        Array<Body> hs = getHandsL();
        // Index 0 of the arm chain is skipped; each later body gets the same randomly signed
        // impulse.
        for(int i = 1; i < hs.size; ++i){
            Body b = hs.get(i);
            b.applyAngularImpulse(im, true);
        }
    }


    void debugHandR0(){
        System.out.println("debug Hand R");
        float im = (MathUtils.randomBoolean() ? imH : -imH) * getMass();
        Array<Body> hs = getHandsR();
        for(int i = 1; i < hs.size; ++i){
            Body b = hs.get(i);
            b.applyAngularImpulse(im, true);
        }
    }

    void debugLegL(){
    }

    void debugLegR(){
    }

    void debugRotate(float r){
        hitBody.applyAngularImpulse(r, true);
    }

    /**
     * 模仿漂浮状态的肢体扭动
     */
    void makeFloat(float delta){
        elapseFoot = elapseFoot + delta;
        // Torque follows 50 * sin(6t) times the mass: at t = π/12 s the sine is 1, giving 50 *
        // mass.
        float torque = (float)(50 * Math.sin(wFoot * elapseFoot)) * getMass(); //和角色质量相关

        Array<Body> hs1 = getHandsL();
        Array<Body> hs2 = getHandsR();
        Array<Body> fs1 = getLegsL();
        Array<Body> fs2 = getLegsR();

        // Arms start at index 2 and legs at index 1; left and right get opposite signs, and legs
        // get 60% of the arm torque.
        for(int i = 2; i < hs1.size; ++i){
            Body b = hs1.get(i);
            b.applyTorque(torque, true);
        }

        for(int i = 2; i < hs2.size; ++i){
            Body b = hs2.get(i);
            b.applyTorque(-torque, true);
        }

        float t2 = 0.6f * torque;
        for(int i = 1; i < fs1.size; ++i){
            Body b = fs1.get(i);
            b.applyTorque(t2, true);
        }
        for(int i = 1; i < fs2.size; ++i){
            Body b = fs2.get(i);
            b.applyTorque(-t2, true);
        }
    }


    /**
     * 使身体保持直立
     */
    void makeBalance(float delta){
        double ah = hitBody.getAngle();

        //首先转换到[0, ALL] -》 往上为0度
        ah -= Math.PI/2;
        // After the π/2 shift these loops step by π until ah lies within [-π, π].
        while(ah > Math.PI){
            ah -= Math.PI;
        }
        while(ah < -Math.PI){
            ah += Math.PI;
        }
        double abs = Math.abs(ah);
        double dis = abs - Math.PI/2;
        double off = Math.abs(dis);

        if(!(abs >= Math.PI)){
            float m = hitBody.getInertia();	//和角色质量等有关
            // The impulse is ah times inertia over the frame time taken from Gdx rather than the
            // delta parameter, applied against ah.
            float f = (float)(ah * m / Gdx.graphics.getDeltaTime());
            hitBody.applyAngularImpulse(-f, true);
            System.out.printf("angle = %f, angle impulse = %f\n", ah, -f);
        }
    }

    void makeBalance2(float delta){
        Vector2 vh = head.getPosition();
        Vector2 vm = hitBody.getPosition();

        // Angle of the line from hitBody to the head; after subtracting π/2, a head straight above
        // the body gives 0.
        double ah = Math.atan2(vh.y - vm.y, vh.x - vm.x);

        //首先转换到[0, ALL] -》 往上为0度
        ah -= Math.PI/2;
        while(ah > Math.PI){
            ah -= Math.PI;
        }
        while(ah < -Math.PI){
            ah += Math.PI;
        }

        float fat = (float)ah;
        float av = Math.max(head.getAngularVelocity(), hitBody.getAngularVelocity());

        float v1 = 10 * fat * head.getInertia() * delta;
    }

    void makeBalance3(float delta){
    }

    public void onEnter(){
        debugListener();
    }

    /**
     * 用于调试控制的listener
     */
    void debugListener(){
        // Scene2d key events bubble up to the root, so this sees keys not stopped lower down;
        // returning true marks them handled.
        getStage().getRoot().addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                switch (keycode){
                    case Keys.A:
                        debugHandL();
                        break;
                    case Keys.D:
                        debugHandR();
                        break;

                    case Keys.S:
                        debugLegR();
                        break;

                    case Keys.W:
                        debugLegL();
                        break;

                    default:
                        break;
                }
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return super.keyUp(event, keycode);
            }
        });
    }

    @Override
    void setupFixtures() {
        setupFixtures(StickPlayer.PLAYER_GROUP_INDEX);
    }


    /**
     * Scale returned by getPowerFactor; 1 is the value that resetPowerFactor restores.
     */
    private float powerFactor = 1f;
    void resetPowerFactor(){
        powerFactor = 1f;
    }

    void setPowerFactor(float factor) {
        this.powerFactor = factor;
    }


    @Override
    public float getPowerFactor() {
        return powerFactor;
    }
}
