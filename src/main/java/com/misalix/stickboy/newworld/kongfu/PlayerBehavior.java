/*
 * Drives the player character of a touch-controlled fighting mode, turning stage touches into
 * attack, jump and down actions that play as Spine animations on the player's skeleton.
 * InputHandler keeps one PointerHandler per active pointer. A tap gives an attack toward the half
 * of the screen first touched, and a vertical drag gives a jump or a down. When the running action
 * cannot be interrupted, the new one is queued as pending, and the animation hooks and listeners
 * set up in register_hook later start it or drop it. setup must run before any input, since it
 * builds the input handler, health, cached animation names and hooks, and defers on_enter until
 * the actor's next update. The class also holds the attack powers and tests incoming hit boxes
 * against the head slot and then the body bone.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.Chooser;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {

    private boolean shield;

    /**
     * Last facing applied through flipX(boolean), seeded from the skeleton in setup; take_action
     * flips the skeleton directly without touching this field.
     */
    private boolean flipX;

    /**
     * Animation names resolved through SpineData in cache_names; register_hook and the action_*
     * methods read them, so cache_names must run first.
     */
    String cache_idle, cache_jump, cache_down,
            cache_attack_w,
            cache_throw
    ;

    /**
     * Level given to setup; it selects the stimulant coefficients in addPowerByStimulant.
     */
    int glv;

    /**
     * Tracks each pointer's gesture and decides whether a new action starts now or waits as
     * pending; current_action and pending_action hold action codes, and any non-positive value
     * (the initial 0 or -1 after reset) means none.
     */
    class InputHandler
    {
        Map<Integer, PointerHandler> handlerMap = new HashMap<Integer, PointerHandler>();
        Array<PointerHandler> pool = new Array<PointerHandler>(8);

        /**
         * timestamp is the wall-clock time in ms when pending_action was last queued or refreshed;
         * execute_pending_action drops a pending action older than 300 ms.
         */
        int current_action, pending_action;
        long timestamp;

        /**
         * PointerHandler.down always returns true, so every touch is recorded; the true result
         * also makes the stage send this pointer's drag and up events to the listener.
         */
        boolean down(InputEvent event, int pointer)
        {
            PointerHandler handler = getPointerHandler();

            boolean handled = handler.down(event, pointer);
            if (handled) {
                handlerMap.put(pointer, handler);
            }
            return handled;
        }

        /**
         * Once a drag crosses the vertical threshold, the gesture fires and the handler is
         * removed, so the later up for the same pointer finds nothing and no attack follows the
         * jump or down.
         */
        PointerHandler drag(InputEvent event, int pointer)
        {
            PointerHandler handler = handlerMap.get(pointer);
            if (handler != null) {
                int action = handler.check(event);
                if (action > 0) {
                    updatePendingAction(action);

                    handlerMap.remove(pointer);
                    putPointerHandler(handler);
                }
            }
            return handler;
        }

        PointerHandler getPointerHandler()
        {
            if (pool.size != 0) {
                return pool.pop();
            }
            else return new PointerHandler();
        }
        void putPointerHandler(PointerHandler handler)
        {
            pool.add(handler);
        }

        /**
         * Handlers still in the map are dropped rather than returned to the pool; timestamp is
         * left as is.
         */
        void reset()
        {
            current_action = pending_action = -1;
            handlerMap.clear();
        }

        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("InputHandler: [ ")
                    .append("current_action=").append(current_action)
                    .append(", ").append("pending_action=").append(pending_action)
                    .append(", ").append("timestamp=").append(timestamp)
                    .append(", ").append("pointerMap size=").append(handlerMap.size())
                    .append(", ").append("pool size=").append(pool.size)
                    .append(" ]");
            return builder.toString();
        }

        /**
         * A pointer that is still mapped never fired a swipe, so its release is a tap and becomes
         * an attack; facing turns at once, even when the attack itself only gets queued.
         */
        void up(InputEvent event, int pointer)
        {
            PointerHandler handler = handlerMap.get(pointer);
            if (handler != null)
            {
                int action = handler.up(event);
                if (action > 0) {
                    if (action == ATTACK_LEFT || action == ATTACK_RIGHT) {
                        flipX(action == ATTACK_LEFT);
                    }

                    updatePendingAction(action);
                }

                handlerMap.remove(pointer);
                putPointerHandler(handler);
            }
        }

        /**
         * Reads the outer inputHandler field, which is this same instance. Example: while
         * ATTACK_RIGHT runs, a JUMP_LEFT may interrupt and starts now, but an ATTACK_LEFT is
         * queued with a fresh timestamp and replaces any earlier pending action.
         */
        void updatePendingAction(int action)
        {
            int ca = inputHandler.current_action;

            if (ca > 0 && !may_interrupt(ca, action)) {
                pending_action = decide_pending_action(pending_action, action);
                timestamp = System.currentTimeMillis();
            }
            else {
                inputHandler.current_action = action;
                take_action(action);
            }
        }

        /**
         * Returns the queued action without checking its age; expiry is applied only in
         * execute_pending_action.
         */
        int validPendingAction()
        {
            int act = pending_action;

            return act;
        }
    }

    /**
     * Records where a touch began, in stage coordinates; the 400 split and the 30-unit threshold
     * are measured in those coordinates.
     */
    static class PointerHandler
    {
        float x0, y0;
        int pointer;

        /**
         * dy is the current Y minus the starting Y. Example: y0=100, now 140 gives dy=40, a jump
         * whose direction comes from the current X; now 60 gives dy=-40, DOWN; anything within ±30
         * returns -1 and tracking goes on.
         */
        int check(InputEvent event)
        {
            float dy = event.getStageY() - y0;
            if (dy > 30) {
                if (event.getStageX() > 400) {
                    return JUMP_RIGHT;
                }
                else return JUMP_LEFT;
            }
            else if (dy < -30) {
                return DOWN;
            }

            return -1;
        }

        boolean down(InputEvent event, int pointer)
        {
            this.pointer = pointer;
            x0 = event.getStageX();
            y0 = event.getStageY();
            return true;
        }

        /**
         * Direction comes from the starting X, not the release point: x0=500 gives ATTACK_RIGHT,
         * and x0=400 exactly gives ATTACK_LEFT.
         */
        int up(InputEvent event)
        {
            if (x0 > 400) {
                return ATTACK_RIGHT;
            }
            else {
                return ATTACK_LEFT;
            }
        }
    }

    /**
     * All codes are positive, so the many "> 0" tests tell a real action from the -1 or 0 that
     * means none.
     */
    static final int ATTACK_LEFT = 0x8001, ATTACK_RIGHT = 0x8002,
        JUMP_LEFT = 0x8201, JUMP_RIGHT = 0x8302,
        DOWN = 0x8140
    ;

    /**
     * Debug label only; both jump codes print "JUMP", and -1 prints as "-1".
     */
    static String action_to_str(int  action)
    {
        String str;
        switch (action)
        {
            case -1 : str = "-1";  break;
            case ATTACK_LEFT : str = "ATTACK_LEFT";  break;
            case ATTACK_RIGHT: str = "ATTACK_RIGHT";  break;
            case DOWN:  str = "DOWN"; break;
            case JUMP_LEFT:  str = "JUMP"; break;
            case JUMP_RIGHT:  str = "JUMP"; break;

            default:   str = "unknown";
                break;
        }
        return str;
    }

    /**
     * True only when both codes are attacks, in either direction; any other current action gives
     * false.
     */
    static boolean isPairOrEq(int ca, int action)
    {
        boolean r = false;
        switch (ca) {
            case ATTACK_LEFT:
            case ATTACK_RIGHT:
                r = (action == ATTACK_LEFT) || (action == ATTACK_RIGHT);
                break;
        }
        return r;
    }
    /**
     * Non-positive input never interrupts, and anything starts when nothing runs. A running attack
     * yields only to a jump or a down. A jump, a down, or an attack followed by another attack is
     * never interrupted, so the new action is queued.
     */
    static boolean may_interrupt(int ca, int action)
    {
        if (action <= 0) {
            return false;
        }
        if (ca <= 0) {
            return true;
        }
        switch (ca)
        {
            case ATTACK_LEFT:
            case ATTACK_RIGHT:
            {
                if (action == JUMP_LEFT || action == JUMP_RIGHT || action == DOWN)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every branch returns the new action, so the newest input always replaces whatever was
     * queued; ca here receives the old pending action from the caller.
     */
    static int decide_pending_action(int ca, int action)
    {
        switch (ca)
        {
            case DOWN:
            case JUMP_LEFT: case JUMP_RIGHT:
                return action;
        }

        return action;
    }

    InputHandler inputHandler;

    /**
     * Only hub code 5 is handled and reported as consumed; the other codes subscribed in on_enter
     * return false.
     */
    @Override
    public boolean receiveMessage(int code, MessageChannels.Message msg)
    {
        boolean handled = false;
        switch (code)
        {
            case 5:
                handled = true;
                receive_buf(msg);
                break;
        }
        return handled;
    }

    /**
     * The BufList component is created on first use. msg.i 2 adds BufHP(50) and 3 adds
     * Defence(100f, 10); any other value adds nothing, but the list is still created.
     */
    void receive_buf(MessageChannels.Message msg)
    {
        ComponentActor actor = getActor();
        BufList bufs = actor.getComponentByType(BufList.class);
        if (bufs == null) {
            bufs = new BufList();
            actor.addComponent(bufs);
        }
        switch (msg.i)
        {
            case 2:
                bufs.addBuf(new Buf.BufHP(50));
                break;
            case 3:
                bufs.addBuf(new Buf.Defence(100f, 10));
                break;
        }
    }

    DataSource dataSource;
    Bone bone_body;

    /**
     * The constructor only builds the actor through init; setup(glv) must be called afterwards
     * before the player can act.
     */
    public PlayerBehavior(DataSource dataSource)
    {
        super(dataSource.getCharacterData());

        this.dataSource = dataSource;
        init();
    }

    /**
     * The actor is not touchable because input arrives through the stage-level listener added in
     * on_enter, not through the actor's own hit area.
     */
    void init()
    {
        ComponentActor actor = init_character();
        actor.setTouchable(Touchable.disabled);
        actor.addComponent(new ObjectPart<SpineData>(getSpineData(), "spine-data"));

        HitBoxComponent hc = actor.getComponentByType(HitBoxComponent.class);
    }

    public boolean isShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    WeaponState weaponState = new WeaponState();

    /**
     * When the actor sits inside a PolyGroup, the playground is that group's parent; otherwise it
     * is the direct parent. Either way the group found must be a PlaygroundKongfu, and null comes
     * back only when the actor or that parent is missing.
     */
    PlaygroundKongfu getPg()
    {
        PlaygroundKongfu pg = null;
        ComponentActor cc = getActor();

        if (cc != null) {
            Group parent = cc.getParent();
            if (parent instanceof PolyGroup) {
                parent = parent.getParent();
            }

            pg = (parent != null) ? (PlaygroundKongfu)parent : null;
        }

        return pg;
    }
    /**
     * 注册到对应的stage之后再调用，因为此时可以获取到对应
     * 的PlaygroundKongfu，否则没法得到Stage对象
     */
    void on_enter()
    {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            Hub hub = ss.getHub();
            // Subscribes this behavior to hub codes 12, 15, 13, 16 and 5; receiveMessage acts on 5
            // only.
            hub.subscribe(this, 12, 15, 13, 16, 5);
        }

        // The listener is kept in a field. Each callback forwards only while the player is alive
        // and the playground's state is 1, and touchDown returns false otherwise, so a touch begun
        // outside those conditions gets no drag or up handling.
        getActor().getStage().addListener(listener=new InputListener()
        {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean handled = false;
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == 1)
                    {
                        handled = inputHandler.down(event, pointer);
                    }
                }
                return handled;
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == 1) {
                        inputHandler.drag(event, pointer);
                    }
                }
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == 1) {
                        inputHandler.up(event, pointer);
                    }
                }
            }
        });
    }

    /**
     * Turns off the screen's buffs, drops any weapon skin back to the default skin, plays "die"
     * once, clears queued input and weapon counts, and ends the active buffs.
     */
    void on_die(SkeletonComponent skelC)
    {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.switch_buf(false);
        }

        ComponentActor actor = getActor();
        Skeleton skeleton = skelC.getSkeleton();
        if (skeleton.getSkin() != skeleton.getData().getDefaultSkin()) {
            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();
        }
        skelC.getAnimationState().setAnimation(0, getSpineData().s("die"), false);
        inputHandler.reset();
        weaponState.clear();

        BufList bufs = actor.getComponentByType(BufList.class);
        if (bufs != null) {
            bufs.end();
        }
    }

    /**
     * Every 5.5 s, plays a randomly chosen punch followed by a looping idle; punch_chooser must
     * already exist, so this only works after setup.
     */
    void debug_animation()
    {
        ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        SkeletonComponent skc = getSkeletonComponent(actor);
        final Skeleton skeleton =  skc.getSkeleton();
        final AnimationState state = skc.getAnimationState();
        actor.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    String key = randomAttackKey();
                    String action = spineData.s(key);
                    state.setAnimation(0, action, false);
                    state.addAnimation(0, spineData.s("idle"), true, 0);
                    skeleton.setSlotsToSetupPose();
                }
            }),
            Actions.delay(5.5f)
        )));
    }

    String randomAttackKey()
    {
        return punch_chooser.choose();
    }
    /**
     * Built in setup over the three punch keys; null before that.
     */
    Chooser<String> punch_chooser;
    final String[] punches = {"punch1", "punch2", "punch3"};

    void cache_names(SpineData data)
    {
        cache_idle = data.s("idle");
        cache_jump = data.s("jump");
        cache_down = data.s("down");
        cache_attack_w = data.s("attackW");
        cache_throw = data.s("throw");
    }

    /**
     * Hit points are registered as frame/fps times. Example for punch1 at 55 fps: 7, 18, 30 and 45
     * give about 0.127, 0.327, 0.545 and 0.818 s; the third argument is true only for the last
     * point, and handleAttackPoint reads it back as the last-hit flag.
     */
    void register_hook()
    {
        ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        SkeletonComponent skc = getSkeletonComponent(actor);
        final Skeleton skeleton =  skc.getSkeleton();
        final AnimationState state = skc.getAnimationState();
        // 默认待机动作
        state.setAnimation(0, cache_idle, true);

        float fps_a = 55f;
        String name = spineData.s(punches[0]);
        int[] times = { 7, 18, 30, 45 };
        for (int ii=0; ii<times.length; ++ii) {
            state.getHook().register(
                new MyUevent(name, times[ii]/fps_a, (ii + 1 == times.length)) {
                    public boolean invoke(int index, Object obj)
                    {
                        handleAttackPoint(this);
                        return false;
                    }
                }
            );
        }

        name = spineData.s(punches[1]);
        // Punch2 hit points at 55 fps: about 0.127, 0.291, 0.473 and 0.818 s.
        int[] times2 = { 7, 16, 26, 45 };
        for (int ii=0; ii<times2.length; ++ii) {
            state.getHook().register(
                    new MyUevent(name, times2[ii]/fps_a, (ii + 1 == times2.length)) {
                        public boolean invoke(int index, Object obj)
                        {
                            handleAttackPoint(this);
                            return false;
                        }
                    }
            );
        }

        name = spineData.s(punches[2]);
        int[] times3 = { 6, 16, 25, 40 };
        // Punch3 uses 53 fps: 6, 16, 25 and 40 give about 0.113, 0.302, 0.472 and 0.755 s.
        float fps_a3 = 53f;
        for (int ii=0; ii<times3.length; ++ii) {
            state.getHook().register(
                    new MyUevent(name, times3[ii]/fps_a3, (ii + 1 == times3.length)) {
                        public boolean invoke(int index, Object obj)
                        {
                            handleAttackPoint(this);
                            return false;
                        }
                    }
            );
        }

        final String name_attack_w = cache_attack_w;
        // The weapon attack lands 0.5 s into its animation.
        state.getHook().register(
            new MyUevent(name_attack_w, 0.5f, PlayerBehavior.this) {
                public boolean invoke(int index, Object obj)
                {
                    handleAttackW();
                    return false;
                }
            }
        );

        final String name_throw = cache_throw;
        // The weapon leaves the hand 0.48 s into the throw animation.
        state.getHook().register(
            new MyUevent(name_throw, 0.48f, PlayerBehavior.this){
                public boolean invoke(int index, Object obj)
                {
                    handleThrowWeapon();
                    return false;
                }
            }
        );
        // On every animation completion, any queued action is resolved through the complete path.
        // If a throw is the current animation, slots are reset so the weapon attachment the
        // animation showed does not stay visible.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                execute_pending_action(true);

                AnimationState.TrackEntry cur = state.getCurrent(0);
                if (cur != null) {
                    if (name_throw.equals(cur.getAnimation().getName())) {
                        skeleton.setSlotsToSetupPose();
                    }
                }
            }
        });

        String key = (cache_jump);
        // The jump attack hit check runs at frame 7 of a 30 fps timeline, about 0.233 s in.
        state.getHook().register(
            new MyUevent(key, 7/30f, PlayerBehavior.this) {
                public boolean invoke(int index, Object obj)
                {
                    handleAttackJ();
                    return false;
                }
            }
        );

        state.getData();
        // Plays a sound whenever an animation emits the event named "playerFall".
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(int trackIndex, Event event) {
                if (event.getData().getName().equals("playerFall")) {
                    S.play(22);
                }
            }
        });
    }

    /**
     * Built in setup from the comma-separated "slots" value of the data source.
     */
    PlayerBody body;

    /**
     * Found by name in setup: slot_wuqi is what try_get_weapon_slot returns, and slot_head is the
     * first region that is_hit_skeleton tests.
     */
    Slot slot_wuqi, slot_head;

    /** 某个动作执行完毕之后检查是否有其他动作需要执
     *  行
     */
    void execute_pending_action(boolean complete)
    {
        InputHandler ih = inputHandler;

        // Example: an action queued at t=1000 ms and checked at t=1350 ms is 350 ms old and is
        // dropped.
        if (ih.pending_action > 0 && (System.currentTimeMillis() - ih.timestamp) > 300)
        {
            ih.pending_action = -1;     // 过期了就丢弃
        }

        int ca = ih.current_action, pending = ih.pending_action;
        // Completion path: with something queued, or after a jump or an attack,
        // take_action(pending) runs, and a pending of -1 falls to the idle branch. A finished DOWN
        // with nothing queued starts nothing.
        if (complete)
        {
            if (pending > 0
                // 动作连续性
                || (ca == JUMP_LEFT || ca == JUMP_RIGHT
                    || ca == ATTACK_LEFT || ca == ATTACK_RIGHT
                ))
            {
                take_action(pending);
            }
        }
        else {
            // Hit-point path: with nothing queued, the player is switched to idle unless
            // crouching, so a punch stops at the first hit point it reaches unless a newer tap is
            // waiting.
            if (pending < 0) {
                if (ca != DOWN) {
                    take_action(-1);
                }
            }
            else {
                // A queued attack in either direction during an attack is not restarted here; it
                // stays queued and starts when the animation completes.
                if (!isPairOrEq(ca, pending))
                {
                    // A queued jump or down, or anything queued while a non-attack runs, starts
                    // right away.
                    take_action(pending);
                }
                else {
                    // Refreshing the time keeps the queued attack from expiring before the next
                    // hit point or the completion; current and pending stay unchanged.
                    ih.timestamp = System.currentTimeMillis();
                    return;
                }
            }
        }
        // Otherwise the pending action becomes the current one, so after an idle fallback
        // current_action is -1 and the next input is taken at once.
        ih.current_action = pending;
        ih.pending_action = -1;
    }

    InputListener listener;

    /**
     * Returns the same speed whatever the skeleton.
     */
    int getWeaponRotateSpeed(Skeleton skeleton)
    {
        return 500;
    }

    /**
     * 武器攻击力
     */
    int getWeaponPower(String slot_wuqi_on)
    {
        return getWeaponPower();
    }

    /**
     * Sets the skin named by slot_wuqi and resets bones and slots, so the new weapon starts with a
     * cleared attack count.
     */
    void action_take_weapon(Skeleton skeleton, String slot_wuqi)
    {
        skeleton.setSkin(slot_wuqi);
        skeleton.setToSetupPose();
        weaponState.clear();
    }

    /**
     * The track is cleared first so the new attack replaces the current one at once; weaponState
     * picks the animation name, and looping idle follows it.
     */
    void action_attack(SkeletonComponent skelC, SpineData spineData, int action)
    {
        AnimationState state = skelC.getAnimationState();
        state.clearTrack(0);
        String name = weaponState.decide_attack_action(getPg(), skelC);

        state.setAnimation(0, name, false);
        state.addAnimation(0, cache_idle, true, 0);
    }

    void action_jump(SkeletonComponent skelC, SpineData spineData)
    {
        AnimationState state = skelC.getAnimationState();
        state.setAnimation(0, cache_jump, false);
        state.addAnimation(0, cache_idle, true, 0);
    }

    /**
     * No idle is queued after DOWN, so the crouch holds until another action replaces it.
     */
    void action_down(SkeletonComponent skelC, SpineData spineData)
    {
        AnimationState state = skelC.getAnimationState();
        state.setAnimation(0, cache_down, false);
    }

    /**
     * The change is deferred as an actor Action that returns true, so it runs once on the actor's
     * next update, and calls made in a hook take effect only after the hook returns. Any code
     * other than the five actions, including -1, plays looping idle. The closing setToSetupPose
     * resets bones and slots.
     */
    void take_action(final int action)
    {
        final ComponentActor c_actor = getActor();
        if (c_actor != null) {

            c_actor.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    SkeletonComponent skelC = getSkeletonComponent(c_actor);
                    AnimationState state = skelC.getAnimationState();

                    Skeleton skeleton = skelC.getSkeleton();

                    SpineData spineData = getSpineData();

                    switch (action)
                    {
                        case ATTACK_LEFT:
                        case ATTACK_RIGHT:
                        {
                            skeleton.setFlipX(action == ATTACK_LEFT);
                            action_attack(skelC, spineData, action);
                        }
                            break;

                        case JUMP_LEFT:
                        case JUMP_RIGHT:
                        {
                            skeleton.setFlipX(action == JUMP_LEFT);
                            action_jump(skelC, spineData);
                            break;
                        }

                        case DOWN:
                            action_down(skelC, spineData);
                            break;

                        default:
                            state.setAnimation(0, spineData.s("idle"), true);
                            break;
                    }

                    skeleton.setToSetupPose();

                    return true;
                }
            });
        }
    }

    /**
     * The skeleton is touched only when the requested facing differs from the cached one; with no
     * actor the field stays unchanged, so a later call retries.
     */
    void flipX(boolean flipX)
    {
        if (flipX != this.flipX)
        {
            // 需要做镜像则改变
            ComponentActor ca = getActor();
            if (ca != null) {
                Skeleton skeleton = getSkeletonComponent(ca).getSkeleton();
                skeleton.setFlipX(flipX);

                this.flipX = flipX;
            }
        }
    }

    /**
     * The hit box is fixed in stage coordinates, not placed from the player's position. Facing
     * left, x = 400 - (140 - 20) = 280, covering 280 to 420; facing right, x = 380, covering 380
     * to 520.
     */
    void handleAttackJ()
    {
        PlaygroundKongfu pg = getPg();
        if (pg != null && health.isAlive()) {
            ComponentActor player = getActor();
            Skeleton skeleton = getSkeleton(player);
            Rectangle hit = new Rectangle();
            hit.setSize(140, 180);
            hit.setPosition(400, 240);
            if (skeleton.getFlipX()) {
                hit.x -= (hit.width + -20);
            }
            else {
                hit.x += -20;
            }
            pg.on_player_attack_enemy_jump(hit);
        }
    }

    void handleAttackPoint(MyUevent uevent)
    {
        // The flag comes from the hook's user data and is true only on a punch's last hit point.
        boolean is_last = (Boolean)uevent.getUserData() == Boolean.TRUE;
        if (is_last) {
            S.play(23);
        }
        else {
            S.play(24);
        }

        ComponentActor player = getActor();

        SkeletonComponent skelC = getSkeletonComponent(player);
        Skeleton skeleton = skelC.getSkeleton();

        float px = player.getX();
        float py = player.getY() + 70;

        // The effect point sits 40 units ahead of the player, plus 15 on the last hit. Example:
        // facing right at x=100 it lands at 155, and its y is the player's y + 70.
        px = skeleton.getFlipX() ? px - 40 : px + 40;

        if (is_last) {
            px += skeleton.getFlipX() ? -15 : 15;
            Actor effect = EffectUtils.play("Ekongfu", "animation2");
            effect.setPosition(px, py);

            player.getStage().addActor(effect);
        }

        // Queued input is resolved before damage is checked; any resulting take_action only runs
        // on the next update, so this hit still uses the current pose.
        execute_pending_action(false);

        handleAttackCheckout(skelC, is_last);

        PlaygroundKongfu pg = getPg();
        if (pg != null) {
            pg.check_and_equip();
        }
    }

    /**
     * Applies punch damage through the playground, if one is found.
     */
    void handleAttackCheckout(SkeletonComponent skelC, boolean is_last)
    {
        PlaygroundKongfu pg = getPg();
        if (pg != null) {
            pg.on_player_attack_enemies(skelC, is_last);
        }
    }

    /**
     * True when the weapon slot exists and currently shows an attachment.
     */
    boolean isHoldWeapon()
    {
        Skeleton skeleton = getSkeleton(getActor());
        Slot slot = try_get_weapon_slot();
        return (slot != null) && slot.getAttachment() != null;
    }

    Slot try_get_weapon_slot()
    {
        return slot_wuqi;
    }

    /**
     * The weapon attack count grows when no playground is found or the playground reports a hit;
     * the sound plays either way.
     */
    void handleAttackW()
    {
        SkeletonComponent skelC = getSkeletonComponent(getActor());

        execute_pending_action(false);
        PlaygroundKongfu pg = getPg();
        if ((pg == null) || (pg.on_player_attack_enemies_weapon(skelC)))
        {
            weaponState.addAttackCount();
        }

        S.play(25);
    }

    /**
     * Needs a playground and a non-null skin. The thrown weapon takes the actor's X scale,
     * weaponPower_, a horizontal speed of ±700 by facing, and destY 220. Only when a weapon is
     * created does the player fall back to the default skin and clear weaponState; the sound plays
     * either way.
     */
    void handleThrowWeapon()
    {
        PlaygroundKongfu pg = getPg();
        if (pg == null) {
            return;
        }

        ComponentActor player = getActor();
        SkeletonComponent skelC =  getSkeletonComponent(player);
        Skeleton skeleton = skelC.getSkeleton();

        if (skeleton.getSkin() == null) return;

        Slot weapon_slot = try_get_weapon_slot();
        S.play(54);
        WeaponBehavior weapon = Utils.createWeapon(weapon_slot, player.getScaleX());
        if (weapon != null) {
            ComponentActor weapon2 = weapon.getActor();
            weapon.destY = 220;
            weapon.setType(1);
            weapon.setPower(getWeaponPower());
            weapon.setRotateSpeed(getWeaponRotateSpeed(skeleton));
            weapon.make_speed_x(skeleton.getFlipX() ? -700.f : 700.f);
            pg.addPlayerWeapon(weapon2);
            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();

            weaponState.clear();
        }
    }

    /**
     * Order matters: cache_names must come before register_hook, which reads the cached names.
     * on_enter is deferred to the actor's next update because it needs the stage. inputHandler is
     * created before that deferred action can run, so the listener never sees it null.
     */
    public void setup(int glv)
    {
        this.glv = glv;

        PlatformDC.get().csv();

        CharacterData data = getCharacterData();
        ComponentActor actor = getActor();
        Helper.setCharacterScales(this, dataSource);
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setToSetupPose();

        punch_chooser = new Chooser<String>(punches, punches.length);
        // Seeds the cached facing from the skeleton so the first flipX call compares against its
        // real state.
        flipX = skeleton.getFlipX();
        slot_wuqi = skeleton.findSlot("wuqi");
        slot_head = skeleton.findSlot("roletou");
        bone_body = skeleton.findBone("bone");

        resetPowers(data);

        String[] slot_names = dataSource.getString("slots", "").split(",");
        body = new PlayerBody(skeleton, slot_names);
        body.actor = actor;

        int hp = dataSource.getInt("hp", 1);
        health = new Health(hp);
        actor.addComponent(health);

        cache_names(getSpineData());
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });

        inputHandler = new InputHandler();
        register_hook();

    }

    /**
     * A missing or zero specific power falls back to "power", which itself defaults to 1. Example:
     * power=12 with no lightPower gives a light power of 12.
     */
    void resetPowers(CharacterData data)
    {
        int defaultPower = dataSource.getInt("power", 1);

        lightPower_ = dataSource.getInt("lightPower", 0);
        heavyPower_ = dataSource.getInt("heavyPower", 0);
        jumpPower_ = dataSource.getInt("jumpPower", 0);
        weaponPower_ = dataSource.getInt("weaponPower", 0);


        if (lightPower_ == 0) {
            lightPower_ = defaultPower;
        }
        if (heavyPower_ == 0) {
            heavyPower_ = defaultPower;
        }
        if (jumpPower_ == 0) {
            jumpPower_ = defaultPower;
        }
        if (weaponPower_ == 0) {
            weaponPower_ = defaultPower;
        }
    }

    // bufs
    void addPowerAbs(int n)
    {
        lightPower_ += n;
        heavyPower_ += n;
        jumpPower_ += n;
        weaponPower_ += n;
    }

    /**
     * Applies p = (int)(p*k + b) to each power, truncating toward zero. Example: k=1.5, b=3 turns
     * 10 into 18; calling it again compounds, since it reads the current values.
     */
    void addPowerByStimulant()
    {
        float k = Const.getStimulantPowerK(glv);
        int b = Const.getStimulantPowerB(glv);

        lightPower_ = (int)(lightPower_ * k + b);
        heavyPower_ = (int)(heavyPower_ * k + b);
        jumpPower_ = (int)(jumpPower_ * k + b);
        weaponPower_ = (int)(weaponPower_ * k + b);
    }

    /**
     * Hit sizes from the character data are scaled by the actor's scale, or left unscaled when
     * there is no actor.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        return actor != null ? w * actor.getScaleX() : w;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        return actor != null ? h * actor.getScaleY() : h;
    }

    /**
     * Scratch vector used by is_hit_skeleton, so concurrent or nested calls would overwrite each
     * other's point.
     */
    final Vector2 v = new Vector2();
    float getHitX()
    {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        return actor != null ? x * actor.getScaleX() : x;
    }
    float getHitY()
    {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        return actor != null ? y * actor.getScaleY() : y;
    }

    private int lightPower_;
    private int heavyPower_;
    private int jumpPower_;
    private int weaponPower_;

    int  getLightPower()
    {
        return lightPower_;
    }
    int  getHeavyPower()
    {
        return heavyPower_;
    }
    int  getJumpAttackPower()
    {
        return jumpPower_;
    }
    int  getWeaponPower()
    {
        return weaponPower_;
    }

    Health health;

    /** 
     *
     *  @param skeletonC_param 如果null, 则根据骨骼取算 ,否则取传入值
     */
    boolean is_hit_skeleton(Rectangle hitBox, float x, float y, float hitBoxTurn, Rectangle out, SkeletonComponent skeletonC_param)
    {
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = skeletonC_param == null
                ? getSkeletonComponent(actor) : skeletonC_param;
        float px = actor.getX(), py = actor.getY();

        Skeleton skeleton = skeletonComponent.getSkeleton();
        // World transforms are refreshed first so bone positions reflect the pose of this frame.
        skeleton.updateWorldTransform();

        boolean hit = false;

        Rectangle otherBox = out;

        // sl为头的slot
        Slot  sl = slot_head;
        Bone bone = sl.getBone();
        // The head slot must currently hold a RegionAttachment; the cast and the reads below
        // depend on it.
        RegionAttachment attachment = (RegionAttachment)sl.getAttachment();

        v.set(attachment.getX(), attachment.getY())
        ;

        // The attachment offset is carried from bone space into world space, then moved by the
        // actor position, giving the centre of the head box.
        bone.localToWorld(v).add(px, py);

        float sx = attachment.getScaleX() * bone.getWorldScaleX();
        float sy = attachment.getScaleY() * bone.getWorldScaleY();
        // Rotation is the attachment's own rotation plus the bone's world rotation, and it is
        // passed separately to the intersection test.
        float r = attachment.getRotation() + bone.getWorldRotation();

        otherBox.width = attachment.getWidth() *sx;
        otherBox.height = attachment.getHeight() *sy;
        otherBox.x = v.x - otherBox.width /2f;
        otherBox.y = v.y - otherBox.height /2f;


        hit = com.misalix.common.Utils.isIntersect(hitBox, 0, 0, 0, otherBox, 0.5f, 0.5f, r);
        // Only when the head misses is an 80 x 40 box, scaled by the bone and centred on the body
        // bone's origin, tested; out ends up holding whichever box was tested last.
        if (!hit) {
            Bone bodyBone = this.bone_body;
            v.set(0.f, 0.f);
            bodyBone.localToWorld(v).add(px, py);

            r = bodyBone.getWorldRotation();
            otherBox.width = 80.f * bodyBone.getWorldScaleX();
            otherBox.height = 40.f * bodyBone.getWorldScaleY();

            otherBox.x = v.x - otherBox.width /2f;
            otherBox.y = v.y - otherBox.height/2f;

            hit = com.misalix.common.Utils.isIntersect(
                    hitBox, x, y, hitBoxTurn, otherBox, 0.5f, 0.5f, r
            );
        }

        return hit;
    }

    /**
     * Same test with no offset and no turn applied to the incoming hit box.
     */
    boolean is_hit_skeleton(Rectangle hitBox, Rectangle out, SkeletonComponent skeletonC_param)
    {
        return is_hit_skeleton(hitBox, 0, 0, 0, out, skeletonC_param);
    }
}
