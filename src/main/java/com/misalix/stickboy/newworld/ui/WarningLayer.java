/*
 * Shows an 800x480 warning overlay. It plays a "warning" Spine animation, first "start" and then
 * "running" on a loop, and stops the music. For levels that are not endless, it also slides in one
 * row per star evaluator, each showing that evaluator's checkout message. A tap on a full-size
 * button, or a timer of `time` seconds, calls disappear: the rows slide out, then the "end"
 * animation plays. Each finished exit step calls wait_remove, which counts down cc. When cc
 * reaches zero, or when there are no rows, it restarts background music, runs the base back
 * action, sends message 9 to the screen hub, removes the layer and unloads the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class WarningLayer extends BackKeyObject.BackKeyLayer {
    /**
     * init0 loads the font and the atlas regions here, before setup, because StarItem reads
     * bgPatch, starO, light and fnt.
     */
    public WarningLayer(int glv) {
        this.glv = glv;
        setTransform(false);
        init0();
    }
    
    /**
     * Call once, right after construction. initAnimation must run before initStarItems, because
     * the endless branch moves warningAnimationActor.
     */
    public WarningLayer setup(StarEvaluateData data) {
        starEvaluateData = data;

        initAnimation();
        initStarItems();
        addTimer();
        
        return this;
    }
    
    /**
     * The button covers the whole layer from its bottom-left corner. It is added last, so it sits
     * above the animation and the rows and catches every tap.
     */
    void addTouchLayer() {
        MySimpleButton touchButton = new MySimpleButton(null) {

            @Override
            public void onClick() {
                disappear();
            }
        };
        touchButton.setAnchor(0f, 0f);
        touchButton.setSize(800f, 480f);
        
        addActor(touchButton);
    }
    
    /**
     * Auto-dismisses after `time` seconds. If a tap already started the exit, the disappearing
     * flag turns this call into a no-op.
     */
    void addTimer() {
        addAction(Actions.delay(time, new Action() {

            @Override
            public boolean act(float delta) {
                disappear();
                return true;
            }
        }));
    }

    /**
     * Back key presses are ignored while the layer is up; the base onBack runs only from
     * wait_remove.
     */
    @Override
    public void onBack(BaseScreen preScreen) {
    }

    /**
     * The first call wins: later taps, or the timer firing, return at once, so the exit sequence
     * and wait_remove counts are not started twice.
     */
    public void disappear() {
        if(disappearing)
            return;
        
        disappearing = true;

        disappearStarItem();
        // The end animation starts 0.3s after the rows begin leaving, so it overlaps their
        // slide-out.
        addAction(Actions.delay(0.3f, new Action() {

            @Override
            public boolean act(float delta) {
                disappearWarning();
                return true;
            }
        }));
    }
    
    /**
     * Row index i waits 0.2*i seconds, then moves 800 left in 0.4s, e.g. from x 420 to -380. Only
     * after that does it count down once through wait_remove.
     */
    void disappear(StarItem item, int index) {
        MoveByAction moveBy = Actions.moveBy(-800f, 0, 0.4f, Interpolation.bounce);
        Action action = new Action() {

            @Override
            public boolean act(float delta) {
                wait_remove();
                return true;
            }
        };

        item.addAction(Actions.sequence(Actions.delay(0.2f * index), moveBy, action));
    }

    void disappearStarItem() {
        if(starItems != null) {
            for(int i = 0; i < starItems.length; i ++) {
                StarItem starItem = starItems[i];
                
                disappear(starItem, i);
            }
        }
    }

    /**
     * Breaks the looping "running" track and replaces it with a single "end" play. That completion
     * adds the final count to wait_remove.
     */
    void disappearWarning() {
        final AnimationState state = skeletonComponent.getAnimationState();
        AnimationState.TrackEntry track = state.getCurrent(0);
        if(track != null) {
            track.setLoop(false);
        }
        state.setAnimation(0, spineData.s("end"), false);
        state.addListener(new AnimationState.AnimationStateAdapter() {
            
            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry current = state.getCurrent(trackIndex);
                String now = current.getAnimation().getName();
                // Completions of other animations on the track are ignored; only the end of "end"
                // counts.
                if(now.equals(spineData.s("end"))) {
                    wait_remove();
                }
            }
        });
        // Resets slot attachments and colours to the skeleton's setup values so the "end"
        // animation starts from a known state.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    void init0() {
        fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        TextureAtlas atlas = Utils.load_get(this.atlas);
        TextureAtlas.AtlasRegion bg = atlas.findRegion("starBg");
        starO = atlas.findRegion("starO");
        starX = atlas.findRegion("starX");
        light = atlas.findRegion("light");
        bgPatch = Xpatch.create(bg, 110, 110);
        
        setTouchable(Touchable.enabled);
        // Same area as the touch button; the animation is centred at (400, 240).
        setSize(800f, 480f);
    }

    void initAnimation() {
        final PlatformDC dc = PlatformDC.get();
        spineData = dc.csv().getSpineData("warning");
        SkeletonData skeletonData = dc.getSkeletonData(spineData, true);
        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        warningAnimationActor = new ComponentActor();
        warningAnimationActor.addComponent(skeletonComponent);
        addActor(warningAnimationActor);
        warningAnimationActor.setPosition(400f, 240f);
        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("start"), false);
        // Queued with zero delay, so "running" loops as soon as "start" ends.
        skeletonComponent.getAnimationState().addAnimation(0, spineData.s("running"), true, 0f);
        PlatformDC.get().getPlayer().stopMusic();
        // A hook tied to the "running" animation at time 0 plays sound 59 through S.play.
        MyUevent ue = new MyUevent(spineData.s("running"), 0f, null) {
            
            @Override
            public boolean invoke(int trackIndex, Object ud) {
                S.play(59);
                return false;
            }
        };
        skeletonComponent.getAnimationState().getHook().register(ue);
    }
    
    void initStarItems() {
        // Endless levels get no star rows, so starItems stays null and the first wait_remove call
        // removes the layer. The animation is moved down to y 200.
        if(Levels.isEndlessLv(glv)) {
            warningAnimationActor.setY(200f);

            addAction(Actions.delay(0.2f, new Action() {

                @Override
                public boolean act(float delta) {
                    addTouchLayer();
                    return true;
                }
            }));
        } else {
            // One row per evaluator. starItems is sized to match, so disappearStarItem reaches
            // each row.
            int number = starEvaluateData.getEvaluatorNumber();
            starItems = new StarItem[number];
            
            for(int i = 0; i < number; i ++) {
                StarEvaluateData.CalculateStar star = starEvaluateData.getEvaluatorAt(i);
                StarItem starItem = new StarItem(star);
                addActor(starItem);

                showStarItem(starItem, i);
                starItems[i] = starItem;
            }
            
            addAction(Actions.delay(0.3f, new Action() {

                @Override
                public boolean act(float delta) {
                    addTouchLayer();
                    return true;
                }
            }));
        }
    }
    
    /**
     * StickScreen.tryGet can return null, in which case no start message is sent.
     */
    void notifyGameStart() {
        StickScreen screen = StickScreen.tryGet();
        if(screen != null) {
            screen.getHub().sendMessage(null, 9);
        }
    }

    void showStarItem(StarItem starItem, int index) {
        // Rows stack downward 65 apart: index 0 at y 200, index 1 at 135, index 2 at 70. Each
        // starts off-screen at x -400 and bounces in to x 420, the row at index i starting after
        // i*0.3s.
        float sy = 200 - (index * 65);
        starItem.setPosition(-400, sy);

        MoveToAction moveToAction = Actions.moveTo(420, sy, 0.3f, Interpolation.bounce);
        SequenceAction sequenceAction = Actions.sequence(Actions.delay(index * 0.3f), moveToAction);

        starItem.addAction(sequenceAction);
    }

    /**
     * Example: with three rows, the three slide-outs plus the "end" completion take cc from 4 to
     * 0, and only the fourth call tears the layer down.
     */
    synchronized void wait_remove() {
        cc --;
        
        if(cc <= 0 || starItems == null) {
            PlatformDC.get().getPlayer().playBGM(0);
            super.onBack(Utils.getBaseGame().getBaseScreen());

            notifyGameStart();

            remove();
            Utils.unload(atlas);
        }
    }

    class StarItem extends Group {
        public StarItem(StarEvaluateData.CalculateStar star) {
            // The 500-wide background is centred on the row's origin, and the light, star and text
            // are placed to its left side.
            starBg = new XpatchActor(bgPatch);
            starBg.setWidth(500);
            starBg.setAnchorX(0.5f);

            star.isComplete(starEvaluateData);
            starA = new ScalableAnchorActor(starO);
            String text = star.getCheckoutMessage();
            this.text = new FontActor(fnt, text);
            this.text.setAnchorX(0f);

            addActor(starBg);
            ScalableAnchorActor sa = new ScalableAnchorActor(light);
            Helper.add(this, sa, -180, 2);
            sa.setAnchorX(0);
            Helper.add(this, starA, -180, 6);
            Helper.add(this, this.text, -140, 6);
        }

        XpatchActor starBg;
        ScalableAnchorActor starA;
        FontActor text;
    }
    
    StarEvaluateData starEvaluateData;
    ComponentActor warningAnimationActor;
    SpineData spineData;
    int glv;
    SkeletonComponent skeletonComponent;
    BitmapFont fnt;
    

    /**
     * Seconds before the layer dismisses itself when nobody taps.
     */
    float time = 4;
    StarItem[] starItems;
    
    /**
     * The same path is loaded in init0 and unloaded in wait_remove.
     */
    final String atlas = "warning.atlas";
    TextureRegion starO, starX, light;
    Xpatch bgPatch;
    ScalableAnchorActor mask;
    
    /**
     * Countdown of exit steps for wait_remove: one per row slide-out plus one for the "end"
     * animation.
     */
    int cc = 4;
    boolean disappearing;
}
