/*
 * Runs the player character of a PlaygroundRobot scene: it builds a Spine-skeleton ComponentActor,
 * slides it left while a touch is held, aims a gravity-affected shot, draws the predicted
 * trajectory and spawns bullets. It also subscribes to hub channels 60–63 to take damage, and
 * reports the remaining health fraction on channel 2. The constructor builds the actor. setup(glv,
 * camera) must run before update, drawing or messages, because it creates the Health and finds the
 * emit slot and bones. It also installs the rotation hook. The field gunRotate is shared: aiming
 * writes it, the hook eases it and turns the rotate bone with it, and both the trajectory preview
 * and create_bullet read it.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.hub.Hub;

/**用来玩{@link PlaygroundRobot}*/
public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message>{
    /**
     * Atlas loaded in setup; only its "point" region is used, as the dot drawn along the
     * trajectory.
     */
    TextureAtlas ta;
    Control2 control;
    /**子弹轨迹*/
    Paths.ParaCurve path;
    /**用来绘制子弹轨迹*/
    Actor path_actor;
    /**
     * Created in setup from the "hp" value; update and receiveMessage read it, so they need setup
     * to have run first.
     */
    Health health;
    BulletConfig config;
    DataSource dataSource;
    OrthographicCamera camera;
    /**
     * Level id passed to setup; Levels.isEndlessLv(glv) picks between the help and help2 damage
     * paths.
     */
    int glv;

    public PlayerBehavior(DataSource dataSource){
        super(dataSource.getCharacterData());
        this.dataSource =dataSource;
        init();
    }

    public PlayerBehavior(CharacterData data){
        super(data);
        init();
    }

    /**
     * Attaches this behaviour, both data parts, the skeleton and the hit box to a new actor in
     * that order. getSkeletonComponent(actor) can only find the skeleton after it has been added.
     * It then applies the skin, resets to the setup pose and loops idle on track 0.
     */
    private void init() {
        CharacterData characterData = getCharacterData();
        SpineData spineData = getSpineData();
        ComponentActor actor = new ComponentActor(){
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Ignores x and y and returns the actor whenever it is touchable, so any hit test
                // that reaches this actor selects it, wherever the point lies.
                return getTouchable() == Touchable.enabled ? this : null;
            }
        };
        actor.setTouchable(Touchable.enabled);
        actor.addComponent(this);

        actor.addComponent(new ObjectPart<>(characterData,"char-data"));
        actor.addComponent(new ObjectPart<>(spineData,"spine-data"));
        actor.addComponent(SpineCharacter.buildSkeleton(characterData));
        actor.addComponent(SpineCharacter.buildHitBox(characterData));
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        skeletonComponent.getSkeleton().setSkin(spineData.skinName());
        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.setAnimation(0,spineData.s("idle"),true);
        addHandler();
    }

    /**
     * Fields set by setup from the data source; move_speed is in units per second, as
     * MoveHelper.update multiplies it by dt.
     */
    int move_speed;
    int power;
    int emit_off_x, emit_off_y;
    float bullet_speed;
    /**子弹发射角度*/
    float gunRotate;
    /**移动处理器*/
    MoveHelper moveHelper = new MoveHelper();

    /**MS*/
    final float V_base1=300f;
    /**MS*/
    final float V_base2=600f;

    Slot emit;
    Bone bullet_bone,rotate_bone;
    RegionAttachment weapon_attachment;
    TextureRegion point;
    SkeletonComponent.Hook hook;

    final Vector2 v2 = new Vector2();

    /**
     * Removes whole turns above 360 and clamps the rest to two arcs: above 270 it clamps into
     * 345..360, otherwise into -5..85, then adds back the removed turns. Example: 400 becomes 40
     * plus 360, giving 400; 300 becomes 345; 100 becomes 85; -30 becomes -5.
     */
    public static float wrap_degree(float d){
        float sum = 0;
        while(d>=360){ d-=360; sum+=360; }
        return d>270?MathUtils.clamp(d,345,360)+sum:MathUtils.clamp(d,-5,85)+sum;
    }

    /**
     * The same Control2 instance listens on the player actor and, once the screen exists, on the
     * "moveBack" UI object, so both feed one input state.
     */
    void addHandler(){
        //add handler
        control = new Control2(this);
        getActor().addListener(control);

        getActor().addAction(new Action(){
            // Runs on the first act after being added and returns true, so the lookup and listener
            // hookup happen once. The screen from StickScreen.tryGet() is cast to ScreenRobot.
            @Override
            public boolean act(float delta) {
                ScreenRobot screen = (ScreenRobot) StickScreen.tryGet();
                getPg();
                ScalableAnchorActor moveBack = screen.sui.getObject("moveBack", ScalableAnchorActor.class);
                moveBack.setTouchable(Touchable.enabled);
                moveBack.addListener(control);
                return true;
            }
        });
    }

    /**获取角色的基础攻击力*/
    public int getBasePower(){
        return dataSource.getInt("power",1);
    }

    /**
     * Damage path for endless levels. If Health.addHP(-points) returns false, nothing else
     * happens. Otherwise it plays the given animation once on track 0 and resets the slots. It
     * then passes that animation's duration to the playground's on_failed.
     */
    void help(int points, String anim) {
        if(!health.addHP(-points)){ return; }

        S.play(9);
        StickScreen.tryGet().switch_buf(false);
        SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
        AnimationState as = skeletonComponent.getAnimationState();
        as.setAnimation(0,getSpineData().s(anim),false);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        getPg().on_failed(as.getCurrent(0).getAnimation().getDuration());
    }

    /**
     * Set while a hit animation is running so that later hits are ignored until the delayed action
     * clears it.
     */
    boolean hitPorting =false;
    /**
     * Damage path for other levels. The points argument is not read here. A shield on pg.player
     * only pushes that actor 2 units left. Otherwise it plays the hit animation once, queues idle
     * after it, and calls pg.timer.update(15f).
     */
    void help2(int points, String anim) {
        PlaygroundRobot pg = getPg();
        if(pg==null) return;

        if(pg.player.health.testShield()){
            pg.player.getActor().moveBy(-2,0);
            return;
        }
        if(hitPorting) return;
        hitPorting=true;

        ComponentActor actor = getActor();
        if(actor==null) return;

        SpineData spineData = getSpineData();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        if(skeletonComponent==null) return;

        Skeleton skeleton = skeletonComponent.getSkeleton();
        Animation animation = skeleton.getData().findAnimation(spineData.s(anim));
        if(animation==null) return;

        float dt = animation.getDuration();
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0,animation,false);
        skeletonComponent.getAnimationState().addAnimation(0,spineData.s("idle"),true,0);
        // After the hit animation's duration, the action's first act calls on_buf_portal and the
        // second clears hitPorting. The third returns true and ends the action, so the portal call
        // comes one frame before new hits are accepted.
        pg.addAction(Actions.delay(dt, new Action() {
            int count=0;
            @Override
            public boolean act(float delta) {
                if(count==0){
                    pg.on_buf_portal();
                }else if(count==1){
                    hitPorting=false;
                }
                ++count;return count>2;
            }
        }));

        pg.timer.update(15f);
        S.play(60);
    }

    /**
     * The shield check comes before the level-type branch, so a shielded hit costs nothing on
     * either path.
     */
    void on_body_hurt(MessageChannels.Message msg){
        PlaygroundRobot pg = getPg();
        if(pg==null) return;

        if(pg.player.health.testShield()){
            pg.player.getActor().moveBy(-2,0);
            return;
        }
        if(Levels.isEndlessLv(glv)){
            ComponentActor actor = getActor();
            if(actor==null) return;
            // On endless levels the HP is compared before and after help; if it did not change,
            // the player is pushed 2 units left instead.
            int pre = health.getHp();
            help(msg.i,"die");
            if(pre==health.getHp()){
                actor.moveBy(-2,0);
            }
        }else {
            help2(msg.i,"hitAway");
        }
    }

    void on_fire_player(MessageChannels.Message msg){
        if(Levels.isEndlessLv(glv)){
            help(msg.i,"fired");
        }else {
            help2(msg.i,"hitFire");
        }
    }

    void on_hit_player(MessageChannels.Message msg){
        if(Levels.isEndlessLv(glv)){
            help(msg.i,"die");
        }else {
            help2(msg.i,"hitAway");
        }
    }

    void on_shock_player(MessageChannels.Message msg){
        if(Levels.isEndlessLv(glv)){
            help(msg.i,"die");
        }else {
            help2(msg.i,"hitAway");
        }
    }

    /**
     * Stops input handling through Control2 and loops idle on track 0.
     */
    void on_win_behavior(){
        control.cancel();
        control.enable =false;
        ComponentActor actor = getActor();
        if(actor==null) return;
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        SpineData spineData = getSpineData();
        skeletonComponent.getAnimationState().setAnimation(0,spineData.s("idle"),true);
    }

    /**
     * Tracks the single touch that drives movement; pointer -1 means no touch is held, and
     * showAnimation marks that the walk animation is already running.
     */
    class MoveHelper{
        int pointer= -1;
        float initScreenX;
        boolean showAnimation;

        void cancel(){
            showAnimation =false; pointer= -1;
        }

        /**
         * Refuses a second finger while one is held and returns false, so the caller can route
         * that pointer elsewhere.
         */
        boolean initMove(InputEvent event,int pointer){
            if(this.pointer!=-1) return false;
            this.pointer = pointer;
            showAnimation =false;
            move(event); return true;
        }

        /**
         * Switches to the looping "back" animation only once per gesture; later calls return at
         * once until showAnimation is cleared.
         */
        void move(InputEvent event){
            if(showAnimation) return;
            showAnimation =true;
            SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
            AnimationState as = skeletonComponent.getAnimationState();
            Skeleton skeleton = skeletonComponent.getSkeleton();
            as.setAnimation(0,getSpineData().s("back"),true);
            skeleton.setSlotsToSetupPose();
        }

        /**
         * Keeps the held pointer but clears showAnimation, so the next move call starts the "back"
         * animation again.
         */
        void tmp_stop(){
            showAnimation= false;
            SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
            AnimationState as = skeletonComponent.getAnimationState();
            as.setAnimation(0,getSpineData().s("idle"),true);
        }

        /**
         * Releases the pointer and restores idle. setToSetupPose resets bones as well as slots.
         */
        void up(){
            pointer = -1; showAnimation=false;
            SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
            AnimationState as = skeletonComponent.getAnimationState();
            Skeleton skeleton = skeletonComponent.getSkeleton();
            as.setAnimation(0,getSpineData().s("idle"),true);
            skeleton.setToSetupPose();
        }

        /**
         * Moves only while a pointer is held and the walk animation is on. It always moves left:
         * with move_speed 200 and dt 0.016 the actor shifts 3.2 units, then wrapX clamps it to the
         * camera window.
         */
        void update(float dt){
            if(pointer<0||!showAnimation) return;
            ComponentActor actor = getActor();
            float nx = actor.getX();
            if(!canMove(nx)) return;
            nx -= move_speed *dt;
            actor.setX(wrapX(nx));
        }

        boolean canMove(float x){
            return true;
        }
    }

    /**计算鼠标点在坐标(px,py), 实际上最合适的方向*/
    float calculateAngle2(float px,float py){
        ComponentActor actor = getActor();
        CharacterData characterData = getCharacterData();
        float dx = px-actor.getX();
        float dy = py-(actor.getY()+getHitHeight());
        double radian = Math.atan2(dy,dx);
        return 30+ (float) ( radian*180 /Math.PI);
    }

    /**计算鼠标点在坐标(px,py), 子弹应该的初始速度*/
    float calculateSpeed(float px,float py){
        ComponentActor actor = getActor();
        CharacterData characterData = getCharacterData();
        float dx = px-actor.getX();
        float dy = py-(actor.getY()+getHitHeight()*3/4);
        float dist = (float) Math.sqrt(dx*dx+dy*dy);
        return 1.50f*(MathUtils.clamp(dist/800, 0,1)*V_base1 + V_base1);
    }

    /**
     * Aiming and firing state; pointer is the aiming touch, or -1 when none is held.
     */
    class FireHelper{
        int pointer=-1;
        /**Pixel*/
        final float CX=350;
        /**Pixel*/
        final float CY=0;
        /**
         * Limits firing rate: update_fire shoots only when take() allows it. cc counts the shots
         * still owed.
         */
        EmitterSimulator2 fire_emit = new EmitterSimulator2(0.8f).setEnabled(true);
        float lastAngle;

        /**开始瞄准*/
        void initDownAngle(InputEvent event,float px,float py){
            SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
            Skeleton skeleton = skeletonComponent.getSkeleton();
            AnimationState animationState = skeletonComponent.getAnimationState();
            skeleton.updateWorldTransform();
            gunRotate = emit.getBone().getWorldRotation() + weapon_attachment.getRotation();

            float dx = px-CX;
            float dy = py-CY;
            double radian = Math.atan2(dy,dx);
            lastAngle = (float) ( 180*radian /Math.PI);
            path_actor.setVisible(true);
            animationState.setAnimation(0,getSpineData().s("gather"),false);
            bullet_speed = calculateSpeed(event.getStageX(),event.getStageY());
            gunRotate = calculateAngle2(event.getStageX(),event.getStageY());
        }
        /**瞄准*/
        void calculateAngle(InputEvent event){
           Vector3 camera = getCamera().position;

            float px = event.getStageX()-camera.x+400;
            float py = event.getStageY()-CY;
            float dx = px-CX;
            float dy = py-CY;
            double radian = Math.atan2(dy,dx);
            float degree = (float) ( 180*radian /Math.PI);
            float radian_degree = gunRotate +0.95f*(degree -lastAngle);
            gunRotate = wrap_degree(radian_degree);
            lastAngle = degree;
            bullet_speed = calculateSpeed(event.getStageX(),event.getStageY());
            gunRotate = wrap_degree(calculateAngle2(event.getStageX(),event.getStageY()));
        }

        boolean isHold(){ return pointer>=0;  }

        void cancel(){
            path_actor.setVisible(false);
            pointer=-1;
        }

        int cc= 0;

        /**
         * Hides the trajectory, drops the pointer and queues one shot, which update_fire fires
         * when fire_emit.take() next allows it. cancel drops the pointer without queueing.
         */
        void up_angle(){
            path_actor.setVisible(false);
            pointer=-1;
            cc =1;
        }

        void update_fire(float dt){
            fire_emit.update(dt);
            if(cc>0 && fire_emit.take()){
                fire_action();
                cc--;
            }
        }
    }

    FireHelper fireHelper = new FireHelper();

    /**子弹发射位置的slot,用了获取创建子弹的位置*/
    Slot getEmitterSlot(){ return emit; }
    int getBoxWidth(){ return (int) getHitWidth(); }
    /**子弹的重力加速度*/
    float getGy(){ return -1600f; }

    int getMoveSpeed(){ return move_speed; }

    /**返回角色的碰撞盒*/
    float getHitWidth(){
        ComponentActor actor = getActor();
        CharacterData cd = getCharacterData();
        float collision_width = cd.hit_width;
        return actor!=null? collision_width*actor.getScaleX(): collision_width;
    }

    float getHitHeight(){
        ComponentActor actor = getActor();
        CharacterData cd = getCharacterData();
        float collision_width = cd.hit_height;
        return actor!=null? collision_width*actor.getScaleY(): collision_width;
    }

    float getHitX(){
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        return actor!=null? x*actor.getScaleX(): x;
    }
    float getHitY(){
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        return actor!=null? y*actor.getScaleY(): y;
    }

    /**
     * Poses the player skeleton at the actor's scale and position and applies the rotation hook
     * before sampling the emit point. Without that step the bullet would start from a stale gun
     * pose.
     */
    ComponentActor create_bullet(){
        ComponentActor actor = getActor();
        ComponentActor bullet = new ComponentActor();

        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        //bullet
        {
            PlatformDC.get().csv();
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.getRootBone().setScale(actor.getScaleX(),actor.getScaleY());
            skeleton.setPosition(actor.getX(),actor.getY());
            hook.update(skeleton);
            skeleton.updateWorldTransform();
            RegionAttachment attachment = weapon_attachment;
            Bone bone = emit.getBone();
            // The fixed offset (100, 5) from setup is scaled and rotated by the weapon attachment
            // and moved by its position. It is then taken from bone space to world space and
            // shifted by the actor's position. drawPath uses the same chain, so the preview starts
            // where the bullet does.
            v2.set(emit_off_x,emit_off_y).scl(attachment.getScaleX(),attachment.getScaleY())
                    .rotate(attachment.getRotation())
                    .add(attachment.getX(),attachment.getY());
            bone.localToWorld(v2).add(actor.getX(),actor.getY());
            float x = v2.x;
            float y = v2.y;
            float scaleX = bone.getWorldScaleX()*attachment.getScaleX();
            float scaleY = bone.getWorldScaleY()*attachment.getScaleY();
            float radian = gunRotate;
            float base_speed = getBulletSpeed();
            float gy = getGy();
            DynamicComponent dynamicComponent = Objects.getComponent(DynamicComponent.class);
            // Splits bullet_speed along gunRotate in degrees. Example: speed 675 at 75° gives vx ≈
            // 174.7 and vy ≈ 652.0, and ay is the -1600 from getGy.
            dynamicComponent.vx = base_speed* MathUtils.cosDeg(radian);
            dynamicComponent.vy = base_speed* MathUtils.sinDeg(radian);
            dynamicComponent.ay = gy;
            bullet.addComponent(dynamicComponent);
            BulletBox box = Objects.getComponent(BulletBox.class);
            bullet.addComponent(box);
            box.setType(1);
            box.setPower(power);
            // The box is offset by half the configured width and height so it is centred on the
            // bullet's position.
            box.set(config, -config.getWidth()/2, -config.getHeight()/2);
            SpineData spineData = PlatformDC.get().csv().getSpineData("robotPlayerBullet");
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData,false);
            SkeletonComponent bullet_skeleton = Objects.skeletonDataToComponent(skeletonData);
            bullet_skeleton.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            bullet.addComponent(bullet_skeleton);
            // Turns the bullet skeleton's root bone to the bullet actor's rotation each time the
            // skeleton updates.
            bullet_skeleton.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    skeleton.getRootBone().setRotation(bullet.getRotation());
                }
            });
            bullet_skeleton.getAnimationState().setAnimation(0,spineData.s("animation"),true);
            bullet.setPosition(x, y);
            bullet.setScale(scaleX, scaleY);
        }
        return bullet;
    }

    float getBulletSpeed(){  return bullet_speed;  }

    /**
     * Returns null before the actor exists; otherwise the parent is cast to PlaygroundRobot.
     */
    PlaygroundRobot getPg(){
        Actor actor = getActor();
        return actor==null? null: (PlaygroundRobot)actor.getParent();
    }
    /**
     * Keeps x within a window centred on the camera. Each side is half of 800 minus 20 and the hit
     * width; with a hit width of 60 that is 360, so x stays between camera.x - 360 and camera.x +
     * 360.
     */
    float wrapX(float posX){
        OrthographicCamera camera = getCamera();
        float left = camera.position.x;
        float right = left;
        float safeSpace = (800-(20+getHitWidth()))/2;
        left -=safeSpace; right +=safeSpace;
        return MathUtils.clamp(posX,left, right);
    }

    OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * Plots the same start point, speed, angle and gravity that create_bullet uses. Returns early
     * when the emit slot has no attachment.
     */
    void drawPath(Batch batch){
        ComponentActor player = getActor();
        Skeleton skeleton = getSkeleton(player);
        skeleton.getRootBone().setScale(player.getScaleX(),player.getScaleY());
        hook.update(skeleton);
        skeleton.updateWorldTransform();
        Slot slot = emit;
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
        if(attachment==null) return;
        Bone bone = slot.getBone();
        v2.set(emit_off_x,emit_off_y).scl(attachment.getScaleX(),attachment.getScaleY())
                .rotate(attachment.getRotation())
                .add(attachment.getX(),attachment.getY());
        bone.localToWorld(v2).add(player.getX(),player.getY());
        float X = v2.x;
        float Y = v2.y;
        float gy =getGy();
        float v = getBulletSpeed();
        float radian = gunRotate;
        float v_x = v* MathUtils.cosDeg(radian);
        float v_y = v* MathUtils.sinDeg(radian);

        // Samples start at t = 0.01 and step by 0.03 for up to 20 dots, so the last is at t =
        // 0.58. Each dot is x = X + vx·t and y = Y + vy·t - 800·t²; the loop stops at the first
        // dot with y at or below 120.
        float dt=0.01f;
        int sz = point.getRegionWidth();
        int hz = point.getRegionHeight();
        int base_x = sz/2;
        int base_y = hz/2;
        int count = 20;
        batch.setColor(Color.WHITE);
        // at most 20 points, stop once the trajectory drops to the ground line
        while(dt< 20 && count-- > 0){
            float dx = X +v_x*dt;
            float dy = Y +v_y*dt+0.5f*gy*dt*dt;
            if(dy<=120){ break; }
            // Each dot is shifted by half the region size so it is centred on the sampled point.
            batch.draw(point,dx-base_x,dy-base_y,-base_x,-base_y,sz,hz,1,1,0);
            dt+=0.03f;
        }
    }

    /**
     * Must run after the constructor and before update, since it creates health and finds the slot
     * and bones. It also loads the atlas. init_rotate_bone comes last because it reads emit.
     */
    public void setup(int glv, OrthographicCamera camera){
        this.glv=glv;
        this.camera= camera;
        CSV_center csv = PlatformDC.get().csv();
        ComponentActor player  = getActor();
        Helper.setCharacterScales(this, dataSource);
        Skeleton skeleton = getSkeleton(player);
        int hp =  dataSource.getInt("hp",1);
        health = new Health(hp);
        player.addComponent(health);
        path = new Paths.ParaCurve(0,0,0,0,getGy());
        String bullet_name = dataSource.getString("bullet", "");
        config = csv.getBulletConfig(bullet_name);
        power = getBasePower();
        move_speed =  dataSource.getInt("moveSpeed",1);

        //bullet slot
        emit_off_x =100; emit_off_y =5; String slot_name = dataSource.getString("emitSlot","");
        String bullet_bone_name = dataSource.getString("bulletBone","");
        String rotate_bone_name = dataSource.getString("rotateBone","");
        // The slot and bone names come from the data source; the lookups can yield null if a name
        // does not match the skeleton.
        emit =  skeleton.findSlot(slot_name);
        bullet_bone =  skeleton.findBone(bullet_bone_name);
        rotate_bone =  skeleton.findBone(rotate_bone_name);
        ta  = Utils.load_get("robot.atlas");
        point = ta.findRegion("point");
        // Draws nothing while hidden; FireHelper shows it while aiming and hides it on release or
        // cancel.
        path_actor = new Actor(){
            @Override
            public void draw(Batch batch, float parentAlpha) {
                if(!isVisible()) return;
                drawPath(batch);
            }
        };
        path_actor.setVisible(false);
        // Deferred to the actor's next act, so the actor can have a parent to receive path_actor
        // before the hub subscription is made.
        player.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                getActor().getParent().addActor(path_actor);
                StickScreen.tryGet().getHub().subscribe(PlayerBehavior.this,
                        60,
                        61,
                        62,
                        63
                        );
            }
        }));

        init_rotate_bone(getSkeletonComponent(player));
    }

    @Override
    public boolean receiveMessage(int message, MessageChannels.Message msg) {
        boolean consumed = true;
        if (!health.isAlive()) {
            return consumed;
        }
        switch (message) {
            case 60:
                on_fire_player(msg);
                break;
            case 61:
                on_hit_player(msg);
                break;
            case 62:
                on_shock_player(msg);
                break;
            case 63:
                on_body_hurt(msg);
                break;
            default:
                return false;
        }
        StickScreen screen = StickScreen.tryGet();
        msg.f = (float) health.getHp() / health.getMax();
        screen.getHub().sendMessage(msg, 2);
        return consumed;
    }

    /**
     * Does nothing without an actor. Otherwise it plays "shoot" once, queues idle, builds the
     * bullet with create_bullet and hands it to the playground.
     */
    void fire_action(){
        ComponentActor actor = getActor();
        if(actor!=null){
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState as = skeletonComponent.getAnimationState();
            SpineData spineData = getSpineData();
            String shoot_action = spineData.s("shoot");
            String stand_action = spineData.s("idle");
            skeletonComponent.getSkeleton().setSlotsToSetupPose();
            as.setAnimation(0,shoot_action,false);
            as.addAnimation(0,stand_action,true,0);
            ComponentActor bullet = create_bullet();
            getPg().addBullet(bullet);
            S.play(12);
        }
    }

    /**初始化旋转骨骼的hook*/
    void init_rotate_bone(SkeletonComponent skeletonComponent){
        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        Slot slot = emit;
        String slot_name = slot.getData().getName();
        int index = skeleton.findSlotIndex(slot_name);
        RegionAttachment weapon_attachment = (RegionAttachment) skeleton.getSkin().
                getAttachment(index,slot_name);
        this.weapon_attachment = weapon_attachment;
        gunRotate = slot.getBone().getWorldRotation()+weapon_attachment.getRotation();
        hook = new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                skeleton.updateWorldTransform();
                Slot slot = emit;
                RegionAttachment weapon_attachment = PlayerBehavior.this.weapon_attachment;
                float match = slot.getBone().getWorldRotation()+weapon_attachment.getRotation();
                if(!fireHelper.isHold()){
                    gunRotate = gunRotate *0.95f+0.05f* match;
                }
                float deta = gunRotate - match;
                float dest = rotate_bone.getRotation() +deta;
                rotate_bone.setRotation(dest);
            }
        };
        skeletonComponent.setHook(hook);
    }

    @Override
    public void update(float dt) {
        if(health.isAlive()){
           control.update(dt);
        }
    }

    Actor pathActor(){ return path_actor; }

    public void setCamera(OrthographicCamera camera) {
        this.camera = camera;
    }
}
