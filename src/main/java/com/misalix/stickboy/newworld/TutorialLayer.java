/*
 * Runs an interactive first-play tutorial as an overlay on top of a game screen, with a different
 * guide script for each level type. setup(lv) stores the level, picks one GuideProtocol
 * implementation from Levels.type and calls its setup and then its show; an unknown type goes
 * straight to the game. Most scripts hide the real player actor and draw their own skeleton copy,
 * then move through numbered steps in a step(int) switch, driven by timed actions, touch listeners
 * or a full-screen tap button that calls earlyClick. The shared fields ta, arrows, skip, bgButton
 * and glv are filled by init and setup and read by every script. Each exit path reaches startGame,
 * which calls the script's end to show the real player again, pops the back-key handler, asks the
 * screen for its warning layer, removes this layer and unloads the guide atlas.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.PathAction;
import com.misalix.common.action.path.Bezier3;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.airplane.PlaygroundAir;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.kongfu.PlayerBehavior;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.ui.GuideLayer;
import com.misalix.stickboy.newworld.ui.ProgressBar;
import com.misalix.stickboy.newworld.ui.UI;

import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Overlay group that hosts one guide script at a time; the enclosing instance supplies the shared
 * sprites, buttons and arrow-animation helpers that the inner script classes use.
 */
public class TutorialLayer extends GuideLayer implements BackKeyObject.BackKeyOp {
    /**
     * Direction codes read only by moveArrows(ScalableAnchorActor[], byte); any other byte value
     * matches no case and leaves the arrows without an animation.
     */
    private static final byte MOVE_DOWN = 4;
    private static final byte MOVE_LEFT = 2;
    private static final byte MOVE_RIGHT = 1;
    private static final byte MOVE_UP = 3;

    /**
     * Script chosen by setup; it stays null when the level type has no case, and startGame then
     * skips the end call.
     */
    GuideProtocol gp;
    /**
     * Screen passed to the constructor; scripts cast it to their game-specific screen class to
     * copy the player and UI objects from it.
     */
    CommonScreen screen;
    MySimpleButton skip;
    TextureAtlas ta;
    /**
     * Atlas name loaded in both init and setup and unloaded in startGame and in the action built
     * by unload.
     */
    final String atlas = "guide.atlas";

    /**
     * Level id written by setup; addHPBar uses it to decide whether the bar is shown, and the
     * enemy counters use it to find the level's order file.
     */
    int glv;

    /**
     * Built with no region in init; only moveArrowV animates it.
     */
    ScalableAnchorActor arrow0;
    /**
     * Frames named arrow0, arrow1 and so on, filled by init in index order; scripts build arrow
     * sprites from arrows.first() and arrows.get(i), so at least one frame must exist.
     */
    final Array<TextureRegion> arrows = new Array<TextureRegion>(3);

    /**
     * Full-screen invisible button that routes a tap to onSkip; it is built disabled and a script
     * enables it only in its closing phase, so early taps fall through to the actors below it.
     */
    MySimpleButton bgButton;

    /**
     * Set on the first click so the fade-out and game start run only once, however many taps
     * arrive.
     */
    boolean pressed;

    /**
     * Registers this layer as the back-key handler before building anything; onBack is empty, so a
     * back press that reaches this handler does nothing while the tutorial is up.
     */
    public TutorialLayer(CommonScreen screen) {
        this.screen = screen;
        BackKeyObject.push(screen, this);

        init();
    }

    /**
     * Gives the bar its background and foreground from the progressBg and progressFg regions of
     * the scene UI atlas, with fixed insets and an offset, then returns the same bar so callers
     * can chain the call.
     */
    private static ProgressBar set_default_bar(ProgressBar bar) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        bar.setBars(Xpatch.create(ta.findRegion("progressBg"), 18, 18),
                Xpatch.create(ta.findRegion("progressFg"), 14, 14));
        bar.setOffset(3.7f, 0.1f, -7f);
        return bar;
    }

    /**
     * Puts the enemy-count display at (400, 452) using the scene UI atlas; callers set its text
     * from the level's enemy order.
     */
    TexStringActor addEnemyLeft(Group parent) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        return Helper.addEnemyValue(parent, ta, 400, 452, 200, 0.72f);
    }

    /**
     * Builds a 300-wide bar anchored on its left edge and filled at once; the bar is always
     * returned, even when it is not added to the parent, because callers such as TutorialS read
     * its background patch.
     */
    ProgressBar addHPBar(Group parent, String iconName) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        ProgressBar bar = new ProgressBar(300, 1);
        bar.setAnchorX(0);
        bar.setCut(true);
        set_default_bar(bar);

        // Endless levels of type 3 or 4 hide both the bar and its icon; every other level shows
        // both at (35, 452).
        boolean showBar = true;
        if (Levels.isEndlessLv(glv)) {
            if (Levels.type(glv) == 3
                    || Levels.type(glv) == 4)
                showBar = false;
        }

        if (showBar)
            Helper.add(parent, bar, 35, 452);
        // Sets the bar to full at once, so it does not grow from empty while the tutorial is
        // shown.
        bar.setDestPercentNow(1);

        // A null icon name adds no icon; the icon sits at the same point as the bar, with its
        // anchor 35% into its width.
        if (iconName != null) {
            ScalableAnchorActor icon = UI.makeSprite(ta, iconName);
            icon.setAnchorX(0.35f);
            if (showBar)
                Helper.add(parent, icon, 35, 452);
        }

        return bar;
    }

    /**
     * Fades the whole layer to transparent over half a second, then runs the unload action, which
     * unloads the atlas and starts the game.
     */
    void click() {
        if (pressed) return;
        pressed = true;
        addAction(sequence(alpha(0, 0.5f), unload()));
    }

    /**
     * Builds the level's order file path from its global level object: "cs/lv", then the name for
     * the level's type, then its local level number, then ".csv"; with a type name N and local
     * level 3 this gives cs/lvN3.csv.
     */
    List<EnemyOrderItem> getEnemyOrder(int lv) {
        GlvObj o = PlatformDC.get().csv().getGlvObj(lv);
        String name = "cs/lv" + Levels.levelTypeToName(o.getType().getType()) + o.getLlv() + ".csv";
        return Helper.loadCSV(EnemyOrderItem.class, name);
    }

    /**
     * Called once from the constructor, before setup picks a script, so skip, arrows, bgButton and
     * arrow0 exist for every script.
     */
    void init() {
        ta = Utils.load_get(atlas);

        skip = new MySimpleButton(ta.findRegion("skip")) {
            @Override
            public void onClick() {
                onSkip();
            }
        };
        // Collects arrow frames in order until the first missing index; with arrow0 to arrow2 in
        // the atlas the loop stops at i = 3 and leaves three frames. A gap means any later frames
        // are never loaded.
        for (int i = 0; ; i++) {
            TextureRegion r = ta.findRegion("arrow" + i);
            if (r != null)
                arrows.add(r);
            else
                break;
        }
        // Top-right corner of the 800 x 480 layout used throughout this class.
        skip.setPosition(730, 400);

        initBgButton();

        arrow0 = new ScalableAnchorActor(null);
    }

    /**
     * Sizes the background button to the full 800 x 480 layout, anchored at its lower-left corner,
     * so it covers the screen once it is enabled.
     */
    void initBgButton() {
        bgButton = new MySimpleButton(null) {
            @Override
            public void onClick() {
                onClickBgButton();
            }
        };
        bgButton.setTouchable(Touchable.disabled);
        bgButton.setSize(800, 480);
        bgButton.setAnchor(0, 0);
    }

    /**
     * Jumps to the start point, then glides to the end point over duration; the returned action is
     * not attached to any actor.
     */
    Action move(float x0, float y0, float x1, float y1, float duration) {
        return sequence(moveTo(x0, y0), moveTo(x1, y1, duration));
    }

    /**
     * Loops forever: over duration the actor moves by (dx, dy), shrinks to endScale and fades to
     * 0.7, then snaps back to where it started at scale 1 and full alpha. The start is read at
     * call time, so the actor must be placed first.
     */
    void moveArrow(Actor a, float dx, float dy, float duration, float endScale) {
        float px = a.getX();
        float py = a.getY();

        // repeat(-1, ...) keeps the loop going until the actor's actions are cleared.
        a.addAction(repeat(-1, sequence(
                parallel(moveTo(px + dx, py + dy, duration), scaleTo(endScale, endScale, duration),alpha(0.7f,duration)),
                parallel(moveTo(px, py), scaleTo(1, 1),alpha(1))
        )));
    }

    /**
     * Same loop as moveArrow but with no fade while moving; it repeats forever.
     */
    void moveArrow2(Actor a, float dx, float dy, float duration, float endScale) {
        moveArrow2(a,dx,dy,duration,endScale, -1);
    }
    /**
     * n is the repeat count; -1 repeats until the actions are cleared. Each pass moves by (dx, dy)
     * while shrinking to endScale, then snaps back to the start point at scale 1 and full alpha.
     */
    void moveArrow2(Actor a, float dx, float dy, float duration, float endScale,int n) {
        float px = a.getX();
        float py = a.getY();

        a.addAction(repeat(n, sequence(
                parallel(moveTo(px + dx, py + dy, duration), scaleTo(endScale, endScale, duration)),
                parallel(moveTo(px, py), scaleTo(1, 1), alpha(1))
        )));
    }

    /**
     * Standard bobbing hint: 20 px up over one second while shrinking to 0.6, forever.
     */
    void moveArrowUpHelper(Actor a) {
        moveArrow2(a, 0, 20, 1, 0.6f);
    }

    /**
     * Plays one pass on arrow0: it rises by dy while AnimateAction steps through the arrow frames
     * and the alpha drops to 0.6, then it snaps back to its start at scale 1 and full alpha.
     */
    void moveArrowV(float dy, float duration) {
        Actor a = arrow0;
        float x = a.getX();
        float y = a.getY();
        a.addAction(sequence(
                parallel(moveTo(x, y + dy, duration), new AnimateAction(duration, arrows),alpha(0.6f,duration)),
                parallel(moveTo(x, y), scaleTo(1, 1),alpha(1))
        ));
    }

    /**
     * Forever variant of the single-actor moveArrows.
     */
    void moveArrows(ScalableAnchorActor a, float dx, float dy, final float startScale, final float endScale, float duration) {
        moveArrows(a,dx,dy,startScale,endScale,duration,-1);
    }

    /**
     * Each pass first snaps the actor to its start point and startScale, then tweens position and
     * scale together over duration; the two sequences run in parallel, so one pass lasts duration.
     */
    void moveArrows(ScalableAnchorActor a, float dx, float dy, final float startScale, final float endScale, float duration, int repeat) {
        float x = a.getX();
        float y = a.getY();

        a.addAction(repeat(repeat,parallel(
                sequence(moveTo(x, y), moveTo(x + dx, y + dy, duration)),
                sequence(scaleTo(startScale, startScale), scaleTo(endScale, endScale, duration))
        )));
    }

    /**
     * Each case moves 10 px in the named direction over 1.2 s, shrinking from 1 to 0.8, forever.
     */
    void moveArrows(ScalableAnchorActor[] as, byte direction) {
        switch (direction) {
            case MOVE_RIGHT:
                moveArrows(as, 10, 0, 1, 0.8f, 1.2f);
                break;
            case MOVE_LEFT:
                moveArrows(as, -10, 0, 1, 0.8f, 1.2f);
                break;
            case MOVE_UP:
                moveArrows(as, 0, 10, 1, 0.8f, 1.2f);
                break;
            case MOVE_DOWN:
                moveArrows(as, 0, -10, 1, 0.8f, 1.2f);
                break;
        }
    }

    /**
     * Applies the same forever loop to every actor in the array, each from its own current
     * position.
     */
    void moveArrows(ScalableAnchorActor[] as, float dx, float dy, final float startScale, final float endScale, float duration) {
        for (ScalableAnchorActor a : as) {
            moveArrows(a, dx, dy, startScale, endScale, duration);
        }
    }
    /**
     * Counted variant for every actor in the array; repeat is passed through as the RepeatAction
     * count.
     */
    void moveArrows(ScalableAnchorActor[] as, float dx, float dy, final float startScale, final float endScale, float duration, int repeat) {
        for (ScalableAnchorActor a : as) {
            moveArrows(a, dx, dy, startScale, endScale, duration,repeat);
        }
    }
    /**
     * Once the scripts enable bgButton, any tap on the screen skips the rest of the tutorial.
     */
    void onClickBgButton() {
        onSkip();
    }

    /**
     * Sends message 8 with a null sender to the StickScreen hub when a StickScreen is current, and
     * does nothing when tryGet returns null.
     */
    void onEnter() {
        StickScreen sc = StickScreen.tryGet();
        if (sc != null) {
            sc.getHub().sendMessage(null, 8);
        }
    }

    void onSkip() {
        startGame();
    }

    /**
     * Scripts call this at the start of many steps; after the base preparation it adds bgButton
     * and then skip, so skip is added after the background button.
     */
    @Override
    public void prepare() {
        super.prepare();
        addActor(bgButton);
        addActor(skip);
        // Keeps the mask's RGB and sets only its alpha to 0.4, so the game stays visible behind
        // the tutorial.
        Color c = getMask().getColor();
        c.set(c.r, c.g, c.b, 0.4f);
    }

    /**
     * Entry point after construction: stores the level, picks the script for the level's type and
     * runs its setup and show in that order. Returns this so callers can chain it.
     */
    public TutorialLayer setup(int lv) {
        glv = lv;

        ta = Utils.load_get(atlas);

        int type = Levels.type(lv);

        // Types 0 to 5 each have their own script; any other type leaves gp null and the layer
        // skips straight to the game.
        switch (type) {
            case 0:
                gp = new TutorialT();
                break;
            case 1:
                gp = new TutorialA();
                break;
            case 2:
                gp = new TutorialK();
                break;
            case 3:
                gp = new TutorialS();
                break;
            case 4:
                gp = new TutorialR();
                break;
            case 5:
                gp = new TutorialB();
                break;
        }
        if (gp != null) {
            gp.setup();
            gp.show();
        } else {
            onSkip();
        }
        return this;
    }

    /**
     * Every path out of the tutorial ends here. end runs first so the hidden game player is shown
     * again before the layer goes away. It uses the screen found by CommonScreen.tryGet rather
     * than the field, so a CommonScreen must be current when this runs.
     */
    void startGame() {
        if (gp != null)
            gp.end();
        CommonScreen sc = (CommonScreen) CommonScreen.tryGet();
        BackKeyObject.pop(sc, this);
        // Asks the screen to add its warning layer before this overlay is removed.
        sc.tryAddWarningLayer();
        remove();
        Utils.unload(atlas);
    }

    /**
     * Moves to (x1, y1) over duration and back to (x0, y0) over the same time; it does not jump to
     * (x0, y0) first.
     */
    Action swipe(float x0, float y0, float x1, float y1, float duration) {
        return sequence(moveTo(x1, y1, duration), moveTo(x0, y0, duration));
    }

    /**
     * One-shot action used at the end of click's fade: it unloads the atlas and starts the game,
     * and returns true so it runs only once.
     */
    Action unload() {
        return new Action() {
            @Override
            public boolean act(float delta) {
                Utils.unload(atlas);
                startGame();
                return true;
            }
        };
    }

    /**
     * Left empty; a back press that reaches this handler does nothing while the tutorial is up.
     */
    @Override
    public void onBack(BaseScreen screen) {

    }

    /**
     * Contract for each script: setup builds its actors, show starts the first step, and end,
     * called from startGame, undoes any change made to the game screen.
     */
    static interface GuideProtocol {
        void end();

        void setup();

        void show();
    }

    /**
     * Script for the ScreenSubmarine screen. Step 0 marks the target and the score for 3 s, step 1
     * shows a finger sliding between the left and right controls while the player copy moves, and
     * the user may drag to move it. Step 2 points at the fire button for 2 s, step 3 enables
     * tap-to-skip and waits half a second, and step 4 starts the game.
     */
    class TutorialS implements GuideProtocol {
        ComponentActor player;
        SkeletonComponent skeletonComponent;
        SpineData spineData;
        ComponentActor old;

        /**
         * Chains of arrow frames beside the two direction controls, rotated 90 and -90 degrees so
         * they point outward.
         */
        ScalableAnchorActor[] arrowLeft;
        ScalableAnchorActor[] arrowRight;
        /**
         * Two bobbing arrows used in step 0, one over the target label and one over the score
         * text.
         */
        ScalableAnchorActor[] arrow;
        ScalableAnchorActor target;

        /**
         * Step currently on screen; earlyClick uses it to choose what to tear down before it
         * advances.
         */
        int step_id;
        /**
         * Stage positions of the copied left and right controls and the fire button, captured by
         * addUI after placement.
         */
        float controlX1, controlX2, controlY;
        float fireX, fireY;

        /**
         * Player move speed and hit width, copied from the game's player behavior so the copy
         * moves and clamps the same way.
         */
        float speed;
        float clampWidth;

        /**
         * Full-screen button that step re-adds each time; a tap jumps to the next step through
         * earlyClick. setup gives it its 800 x 480 size.
         */
        MyBaseButton touch_next = new MySimpleButton(null) {

            @Override
            public void onClick() {
                earlyClick();
            }
        };

        /**
         * Adds both arrow chains to the layer; their positions and actions must be set first by
         * startArrowsAnimation.
         */
        void addArrows() {

            for (ScalableAnchorActor a : arrowLeft) {
                addActor(a);
            }
            for (ScalableAnchorActor a : arrowRight) {
                addActor(a);
            }
        }

        /**
         * Rebuilds the game HUD on the overlay: the HP bar with a timer icon, a 170-wide bonus
         * panel made from the bar's background patch, the left and right direction sprites laid
         * out as a row, and the fire sprite at (700, 70).
         */
        void addUI() {
            Group parent = TutorialLayer.this;
            ProgressBar hp = addHPBar(parent, "timerIcon");
            Xpatch xp = hp.getBg();
            XpatchActor xa = new XpatchActor(xp);
            xa.setSize(170, xa.getXpatch().getHeight());

            Helper.add(parent, xa, 380, 452);

            TextureAtlas ta = Utils.load_get("submarine.atlas");
            Helper.add(parent, UI.makeSprite(ta, "bonusIcon"), 380, 452);
            ScalableAnchorActor left = UI.makeSprite(ta, "dirL"), right = UI.makeSprite(ta, "dirR");
            ScalableAnchorActor fire = UI.makeSprite(ta, "subFire");
            Helper.addRow(parent, 60, 150, 50, left, right);
            Helper.add(parent, fire, 700, 70);
            // Positions are read after Helper has placed the sprites; show1, setArrowsPosition and
            // the moveProxy placement in setup all depend on them.
            controlX1 = left.getX();
            controlX2 = right.getX();
            controlY = left.getY();
            fireX = fire.getX();
            fireY = fire.getY();

            ScreenSubmarine sc = (ScreenSubmarine) screen;
            // Copies the screen's score-target text and resets it to zero out of the level's
            // target value, which defaults to 0 when the level has none.
            TexStringActor p = cloneActor(sc.getUi().getObject("subScoreTarget", TexStringActor.class));
            p.setString("0/" + Helper.formatNumberThousandSeparator(sc.lvObj.getInt("target", 0)));
            addActor(p);
        }

        /**
         * Keeps the player's centre at least half the clamp width from both edges of the 800-wide
         * layout; with clampWidth 100 the result stays between 50 and 750.
         */
        float clampX(float x) {
            float wHalf = clampWidth / 2;
            return MathUtils.clamp(x, wHalf, 800 - wHalf);
        }

        /**
         * Tears down whatever the current step started so its timer or listener cannot also
         * advance, then moves to the next step.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    // Step 0 advances through a delayed action on the layer itself, so clearing
                    // the layer's actions cancels that pending step change.
                    clearActions();
                    break;

                // Case 1 has no break: after removing the step 0 sprites and stopping the player's
                // scripted motion it also runs case 2's finger removal.
                case 1:
                    arrow[0].remove();
                    arrow[1].remove();
                    target.remove();
                    player.clearActions();
                case 2:
                    ComponentActor f = getFinger();
                    f.clearActions();
                    f.remove();
                    break;
            }

            step(step_id + 1);
        }

        /**
         * Shows the real game player again; initPlayer hid it.
         */
        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * Movement direction applied each frame: -1 left, 0 still, 1 right.
         */
        int moveState = 0;
        /**
         * Invisible actor that moves the player copy and takes the drag input. act moves the
         * player by moveState * delta * speed and then clamps; with speed 300 and a 1/60 s frame
         * one step is 5 px.
         */
        Actor moveProxy = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                // move
                float x = moveState * delta * speed;
                x += player.getX();
                x = clampX(x);
                player.setX(x);
            }

            // Hit test that uses the actor's own position as half-extents: a local point is
            // accepted when |x| <= getX() and |y| <= getY(). With the actor at (110, 150) it
            // accepts stage x from 0 to 220 and y from 0 to 300.
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                float anchorX = getX(), anchorY = getY();
                return touchable && Math.abs(x) <= anchorX
                        && Math.abs(y) <= anchorY ? this : null;
            }
        };

        /**
         * Attaches the drag handler to moveProxy. The first touch claims the listener, removes the
         * finger hint and sets the direction; drags update it, and release stops the player and
         * moves to step 2.
         */
        void handleMove() {
            moveProxy.addListener(new InputListener() {
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean rc = false;
                    // -1 means no touch owns the listener; later touches are refused until touchUp
                    // resets it.
                    if (this.button == -1) {
                        this.button = button;

                        updateMoveState(event);

                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();
                        rc = true;
                    }
                    return rc;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    updateMoveState(event);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Release always moves to step 2 and removes moveProxy, so the user can steer
                    // only once.
                    moveState = 0;
                    this.button = -1;

                    step(2);
                    moveProxy.remove();
                }

                // A touch left of the proxy centre moves left and anything else moves right; a
                // touch higher than twice controlY stops the player. With controlY 150, touches
                // above y = 300 stop it.
                void updateMoveState(InputEvent event) {
                    moveState = event.getStageX() < moveProxy.getX() ? -1 : 1;
                    if (event.getStageY() > controlY * 2)
                        moveState = 0;
                }
            });
        }

        /**
         * Enables the full-screen skip button, removes the finger and moves to next after duration
         * seconds through a delayed action on the layer.
         */
        void have_a_rest(final int next, float duration) {
            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);
            getFinger().clearActions();
            getFinger().remove();
            addAction(delay(duration, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));

        }

        /**
         * Builds a fresh skeleton actor from the game player's spine data, loops its idle
         * animation and places it at the real player's position and scale; the real player is
         * hidden until end.
         */
        void initPlayer() {
            ScreenSubmarine sc = (ScreenSubmarine) screen;
            com.misalix.stickboy.newworld.submarine.PlayerBehavior pb = sc.getPg().getPlayerBehavior();

            old = pb.getActor();
            player = new ComponentActor();
            spineData = pb.getSpineData();
            SkeletonData sd = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(sd);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();

            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            player.setPosition(old.getX(), old.getY());
            old.setVisible(false);

            addActor(player);

            player.setScale(old.getScaleX());

            speed = pb.getMoveSpeed();
            clampWidth = pb.getHitWidth();

            // Prints the copied speed and clamp width to standard output.
            System.out.printf("move speed = %f, clampWidth=%f\n", speed, clampWidth);
        }

        /**
         * Lays the arrow chains out beside the controls at control height, stepping inward: the
         * left chain starts 52 px left of the left control and each next frame sits 16 px closer
         * to it, and the right chain mirrors this.
         */
        void setArrowsPosition() {
            setArrowsPosition(arrowLeft, controlX1 - 52, 16, controlY);
            setArrowsPosition(arrowRight, controlX2 + 52, -16, controlY);
        }

        /**
         * Places the i-th actor at x + i * dx, all at the same y.
         */
        void setArrowsPosition(ScalableAnchorActor[] as, float x, float dx, float y) {
            for (int i = 0; i < as.length; i++) {
                as[i].setPosition(x, y);
                x += dx;
            }
        }

        /**
         * Order matters: addUI must run before the control positions are read, initPlayer before
         * the player is used, and moveProxy can only be centred once the control coordinates
         * exist.
         */
        @Override
        public void setup() {
            prepare();
            addUI();

            initPlayer();
            // Both step 0 arrows and every chain frame need at least one loaded arrow frame; the
            // chains get one actor per loaded frame.
            arrow = new ScalableAnchorActor[2];
            arrow[0] = new ScalableAnchorActor(arrows.first());
            arrow[1] = new ScalableAnchorActor(arrows.first());
            arrowLeft = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowLeft.length; i++) {
                arrowLeft[i] = new ScalableAnchorActor(arrows.get(i));
                arrowLeft[i].setRotation(90);
            }
            arrowRight = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowRight.length; i++) {
                arrowRight[i] = new ScalableAnchorActor(arrows.get(i));
                arrowRight[i].setRotation(-90);
            }
            target = new ScalableAnchorActor(ta.findRegion("subTarget"));

            // The skip-on-tap background stays disabled until have_a_rest enables it.
            TutorialLayer.this.bgButton.setTouchable(Touchable.disabled);
            touch_next.setSize(800, 480);
            touch_next.setAnchor(0, 0);

            // Centres the drag area between the two direction controls; moveProxy.hit uses this
            // position as the extent of the touch area.
            moveProxy.setPosition((controlX1 + controlX2) / 2, controlY);
            handleMove();
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * Removes any finger, shows the target label and two bobbing arrows, and after 3 s calls
         * step(next) through a layer action that earlyClick can cancel.
         */
        void show0(final int next) {

            Group parent = TutorialLayer.this;
            ComponentActor finger = getFinger();
            finger.remove();

            Helper.add(parent, target, 260, 380);

            Helper.add(parent, arrow[0], 120, 400);
            Helper.add(parent, arrow[1], 420, 400);

            // Clears old actions first so that showing this step again does not stack a second
            // bobbing loop.
            arrow[0].clearActions();
            arrow[1].clearActions();
            moveArrow2(arrow[0], 0, 20, 1, 0.6f);
            moveArrow2(arrow[1], 0, 20, 1, 0.6f);

            addAction(delay(3 * 1, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * Clears the step 0 hints and starts the control arrows. The finger slides right, left and
         * right over the controls, one second each, then calls step(next), while the player copy
         * moves the same way so the two stay in step.
         */
        void show1(final int next) {
            arrow[0].remove();
            arrow[1].remove();
            target.remove();

            startArrowsAnimation();

            holdFinger();
            ComponentActor finger = getFinger();
            finger.setPosition(controlX1, controlY);
            addActor(finger);

            Action moveDone = new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            };

            finger.addAction(sequence(
                    moveTo(controlX2, controlY, 1),
                    moveTo(controlX1, controlY, 1),
                    moveTo(controlX2, controlY, 1),
                    moveDone
            ));

            // 60 * 7 / 3 gives 140 px for each one-second move, right, left and right, ending 140
            // px right of the start.
            player.addAction(sequence(Actions.moveBy(60 * 7 / 3f, 0, 1), Actions.moveBy(-60 * 7 / 3f, 0, 1), Actions.moveBy(60 * 7 / 3f, 0, 1)));
        }

        /**
         * Stops the scripted player motion and the arrow loops, points at the fire button, and
         * after 2 s advances through an action on the finger; earlyClick case 2 clears the
         * finger's actions, so the timer cannot advance a second time.
         */
        void show2(final int next) {

            player.clearActions();
            for (ScalableAnchorActor a : arrowLeft) {
                a.clearActions();
                a.remove();
            }
            for (ScalableAnchorActor a : arrowRight) {
                a.clearActions();
                a.remove();
            }
            ComponentActor finger = getFinger();
            hintTapPoint(fireX, fireY);
            finger.addAction(delay(2, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * Positions must be set before moveArrows, because those loops read each actor's position
         * when they are attached.
         */
        void startArrowsAnimation() {
            setArrowsPosition();
            moveArrows(arrowLeft, MOVE_LEFT);
            moveArrows(arrowRight, MOVE_RIGHT);
            addArrows();
        }

        /**
         * Runs the show method for the step, then records step_id and restacks the touch targets:
         * touch_next, then bgButton, then moveProxy during step 1 only, with skip brought to the
         * front last.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    show1(2);
                    break;
                case 2:
                    show2(3);
                    break;
                case 3:
                    have_a_rest(4, 0.5f);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            // step_id is written after the show method returns, so earlyClick sees the step that
            // is now on screen.
            step_id = id;
            addActor(touch_next);
            addActor(bgButton);
            if (id == 1)
                addActor(moveProxy);
            skip.toFront();
        }
    }

    /**
     * Hint-only script: it shows labels for enemies left, attack and HP with bobbing arrows and a
     * finger tapping two points in a loop; after 0.2 s any tap on the background starts the game.
     */
    class TutorialT implements GuideProtocol {

        ScalableAnchorActor arrow;
        ScalableAnchorActor hpArrow;

        @Override
        public void setup() {
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, UI.makeSprite(ta, "enemyLeft"), 400, 375);
            Helper.add(parent, UI.makeSprite(ta, "tAttack"), 400, 200);
            Helper.add(parent, UI.makeSprite(ta, "hp"), 45, 380);

            // The enemy count shown is the number of rows in the level's order list minus one; a
            // list with 11 rows shows 10.
            addEnemyLeft(parent).setString("" + (getEnemyOrder(glv).size() - 1));
            addHPBar(parent, "hpIcon");

            arrow = new ScalableAnchorActor(arrows.first());
            hpArrow = new ScalableAnchorActor(arrows.first());
            Helper.add(parent, arrow, 400, 400);
            Helper.add(parent, hpArrow, 40, 405);
        }

        @Override
        public void show() {
            moveArrowUpHelper(arrow);
            moveArrowUpHelper(hpArrow);

            tapFinger2();

            addActor(bgButton);
        }

        /**
         * Jumps to (x0, y0), moves by (dx, dy) over duration, then plays the tap gesture from
         * GuideLayer for 0.4 s.
         */
        Action tapFinger(float x0, float y0, float dx, float dy, float duration) {
            return sequence(
                    moveTo(x0, y0),
                    Actions.moveBy(dx, dy, duration),
                    tapAction(0.4f));
        }

        /**
         * Loops the finger along a cubic curve from (182, 166) to (304, 287) with control point
         * (203, 256), two seconds per pass.
         */
        void tapFinger() {
            Bezier3 b = new Bezier3();
            b.setStart(182, 166).setEnd(304, 287).setControl(203, 256);

            Actor finger = getFinger();
            addActor(finger);
            finger.addAction(
                    repeat(-1, new PathAction(b, 2))
            );
        }

        /**
         * Taps twice at (280, 120) and pauses 1 s, then taps twice at (560, 120) and pauses 2 s,
         * repeated forever; each tap presses 20 px down over 0.3 s.
         */
        void tapFinger2() {
            Action f0 = tapFinger(280, 120, 0, -20, 0.3f);
            Action f1 = tapFinger(280 * 2, 120, 0, -20, 0.3f);

            Action hint = new Action() {
                @Override
                public boolean act(float delta) {
                    onComplete();
                    return true;
                }
            };

            Action seq = sequence(repeat(2, f0), delay(1), repeat(2, f1), delay(2));
            Actor finger = getFinger();
            finger.addAction(repeat(-1, seq));
            // A separate action on the finger enables the skip button after 0.2 s while the tap
            // loop keeps running.
            finger.addAction(delay(0.2f, hint));
            addActor(finger);
        }

        void onComplete() {
            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);
        }

        /**
         * Nothing to restore; this script never hides the game player.
         */
        @Override
        public void end() {
        }
    }

    /**
     * Script for the ScreenAir screen. Step 0 demonstrates the vertical slider with a finger, the
     * control ball and the player copy moving together, and the user may drag the slider. Step 1
     * points at the fire button for 2 s, step 2 enables tap-to-skip and waits half a second, and
     * step 3 starts the game.
     */
    class TutorialA implements GuideProtocol {

        /**
         * Holds the copied controls, the player copy and the tap button; prepare inserts it just
         * below skip.
         */
        Group layer = new LayerGroup();

        int step_id;
        ComponentActor player;
        ScalableAnchorActor fireButton;
        SkeletonComponent skeletonComponent;
        SpineData spineData;
        ScalableAnchorActor scrollBar;
        ScalableAnchorActor enemyLeft;
        ScalableAnchorActor[] arrowsUp;
        ScalableAnchorActor[] arrowsDown;
        ScalableAnchorActor arrow;
        ScalableAnchorActor hold;
        ScalableAnchorActor slide;
        /**
         * barX and barY are the control ball's rest position, and barY2 is 177 px above it, the
         * top of its travel.
         */
        float barX, barY, barY2;
        ComponentActor old;
        /**
         * Player y at height alpha 0 and 1; hitScroll sizes the touch area from their gap.
         */
        float y0, y1;

        /**
         * Invisible drag area placed on the control background; its bounds come from hitScroll,
         * not from its size.
         */
        Actor scrollProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitScroll(x, y, touchable);
            }
        };

        /**
         * Shared by the scroll listener: -1 means no touch owns the slider.
         */
        int button = -1;

        /**
         * Full-screen button in the layer group; a tap moves to the next step through earlyClick.
         */
        MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        void addArrows() {
            for (ScalableAnchorActor a : arrowsUp) {
                addActor(a);
            }
            for (ScalableAnchorActor a : arrowsDown) {
                addActor(a);
            }
        }

        /**
         * Maps a stage y onto the ball's travel and clamps it to 0 to 1; with barY 100 and barY2
         * 277, y = 188.5 gives 0.5.
         */
        float calHeightPercent(float y) {
            return MathUtils.clamp((y - barY) / (barY2 - barY), 0, 1);
        }

        /**
         * Rebuilds the joystick and fire controls in the layer group and records the ball's rest
         * position and travel. The ball rests half the background width plus 5 px above the
         * background's bottom edge; a 100 x 300 background gives 90 + 55 = 145.
         */
        void copy() {
            Group parent = layer;
            TextureAtlas ta = Utils.load_get("sceneui.atlas");
            ScalableAnchorActor bg = UI.makeSprite(ta, "controlBg");
            ScalableAnchorActor ball = UI.makeSprite(ta, "controlBall");

            ScalableAnchorActor fire = UI.makeSprite(ta, "controlFire");

            float bgW = bg.getWidth();
            float bgH = bg.getHeight();
            float r = bgW / 2;
            float bgY0 = 240 - bgH / 2;
            float offsetY = r + 5;
            float py = bgY0 + offsetY;

            bg.setPosition(40, 240);
            ball.setPosition(40, py);
            fire.setPosition(650, 70);

            parent.addActor(bg);
            parent.addActor(ball);
            parent.addActor(fire);

            // Also adds the enemies-left counter to this group, showing the order list length
            // minus one.
            TexStringActor p = Helper.addEnemyValue(parent, ta, 400, 452, 200, 0.72f);
            p.setString("" + (getEnemyOrder(glv).size() - 1));
            fireButton = fire;
            scrollBar = ball;
            this.barX = scrollBar.getX();
            this.barY = scrollBar.getY();
            this.barY2 = barY + 177;

            // The drag area sits on the background's position; hitScroll measures touches from
            // this point.
            scrollProxy.setPosition(bg.getX(), bg.getY());
        }

        /**
         * In step 0 it stops the ball and finger loops; the finger's loop ends in toStep, so
         * clearing it stops that action from also advancing. Every step then moves on by one.
         */
        void earlyClick() {

            ComponentActor finger = getFinger();
            switch (step_id) {
                case 0:
                    scrollBar.clearActions();
                    finger.clearActions();
                    finger.remove();
                    break;
            }
            step(step_id + 1);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * The first touch claims the slider, stops every demo animation, removes the enemy-left
         * and arrow hints and moves the ball and player to the touch height; drags keep following,
         * and release applies the final height and moves to step 1.
         */
        void handleScroll() {
            scrollProxy.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                    boolean rc = false;
                    if (button == -1) {
                        button = b;
                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();
                        scrollBar.clearActions();
                        player.clearActions();

                        enemyLeft.clearActions();
                        enemyLeft.remove();
                        arrow.clearActions();
                        arrow.remove();

                        update(event.getStageY());

                        rc = true;
                    }
                    return rc;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    update(event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    update(event.getStageY());

                    button = -1;

                    // Release always jumps to step 1, so the slider can be tried once.
                    step(1);
                }

                void update(float y) {
                    float percent = calHeightPercent(y);
                    updatePositionByPercent(percent);
                }
            });
        }

        /**
         * Enables tap-to-skip, removes the hint sprites and stops the arrow loops, then clears the
         * finger 0.2 s later if it is attached and moves to next after 0.5 s.
         */
        void have_a_rest(final int next) {
            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);

            hold.remove();
            enemyLeft.remove();
            arrow.remove();
            arrow.clearActions();
            for (ScalableAnchorActor a : arrowsUp) {
                a.clearActions();
            }
            for (ScalableAnchorActor a : arrowsDown) {
                a.clearActions();
            }

            setSlideFinger();
            ComponentActor f = getFinger();
            if (f.getParent() != null)
                f.addAction(delay(0.2f, Actions.removeActor()));

            addAction(delay(0.5f, toStep(next)));
        }

        /**
         * Accepts local points within 120 px sideways and within half the player's height range
         * plus 60 px vertically; with y0 80 and y1 400, h is 220, so local y from -220 to 220
         * hits.
         */
        Actor hitScroll(float x, float y, boolean touchable) {
            float h = (y1 - y0) / 2 + 60;
            return x >= -120 && x <= 120 && y >= -h && y <= h && touchable ? scrollProxy : null;
        }

        /**
         * Builds a flipped skeleton copy from the pAirPlayer spine data at the real player's
         * position and scale, hides the real player, and records the y values for the bottom and
         * top of the height range.
         */
        void initPlayer() {
            ScreenAir sc = (ScreenAir) screen;
            old = sc.getPg().getPlayer();
            spineData = PlatformDC.get().csv().getSpineData("pAirPlayer");
            SkeletonData sd = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(sd);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player = new ComponentActor();
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();

            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            skeletonComponent.getSkeleton().setFlipX(true);
            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);
            layer.addActor(player);
            y0 = PlaygroundAir.heightAlphaToY(0);
            y1 = PlaygroundAir.heightAlphaToY(1);
        }

        /**
         * Runs the layer's prepare, then inserts the layer group just below the skip button so
         * skip stays on top of the copied controls.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActorBefore(skip, layer);
        }

        /**
         * Builds the hint sprites and arrow chains, with the down chain flipped vertically. copy
         * must run before handleScroll because the listener relies on the ball and bar positions
         * it sets.
         */
        @Override
        public void setup() {
            slide = UI.makeSprite(ta, "tSlide");
            hold = UI.makeSprite(ta, "tFire");
            enemyLeft = UI.makeSprite(ta, "enemyLeft");

            arrow = new ScalableAnchorActor(arrows.first());

            arrowsUp = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowsUp.length; i++) {
                arrowsUp[i] = new ScalableAnchorActor(arrows.get(i));
            }
            arrowsDown = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowsDown.length; i++) {
                arrowsDown[i] = new ScalableAnchorActor(arrows.get(i));
                arrowsDown[i].setFlipY(true);
            }

            copy();
            initPlayer();

            touch.setSize(800, 480);
            touch.setAnchor(0, 0);

            handleScroll();
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * Places the i-th actor at y + i * dy, all at the same x.
         */
        void setArrowPosition(ScalableAnchorActor[] as, float x, float y, float dy) {
            for (int i = 0; i < as.length; i++) {
                as[i].setPosition(x, y);
                y += dy;
            }
        }

        /**
         * Stacks both chains on the ball's x: the up chain starts at y = 375 and steps 16 px down,
         * and the down chain starts at y = 100 and steps 16 px up.
         */
        void setArrowPostion() {
            float w = barX;
            setArrowPosition(arrowsUp, w, 240 + 60 + 75, -16);
            setArrowPosition(arrowsDown, w, 100, 16);
        }

        /**
         * Demonstrates the slider twice: the finger moves between y = 145 and 335 in 0.8 s moves
         * with 0.4 s pauses and then calls step(next). The ball and the player copy use the same
         * timing, so all three move together.
         */
        void show0(final int next) {
            prepare();

            setSlideFinger();
            Group parent = TutorialLayer.this;
            Helper.add(parent, slide, 150, 240);
            startArrowAnimations();

            Helper.add(parent, arrow, 400, 360 + 45);
            moveArrowUpHelper(arrow);

            Helper.add(parent, enemyLeft, 400, 455 - 75);

            ComponentActor finger = getFinger();
            Helper.add(parent, finger, 240 - 200, 240 - 95);

            finger.addAction(sequence(repeat(2, sequence(
                    moveTo(240 - 200, 240 + 95, 0.8f), delay(0.4f),
                    moveTo(240 - 200, 240 - 95, 0.8f), delay(0.4f))), toStep(next)));
            // Resets the ball to its rest position so each demo starts from the bottom of its
            // travel.
            scrollBar.setPosition(barX, barY);
            float x = barX;
            SequenceAction seq = sequence(moveTo(x, barY2, 0.8f), delay(0.4f),
                    moveTo(x, barY, 0.8f), delay(0.4f));
            scrollBar.addAction(
                    sequence(repeat(2, seq))
            );

            // The player copy moves between 335 and 145 on its own x, not through heightAlphaToY.
            x = player.getX();
            seq = sequence(moveTo(x, 240 + 95, 0.8f), delay(0.4f),
                    moveTo(x, 240 - 95, 0.8f), delay(0.4f));
            player.addAction(
                    sequence(repeat(2, seq))
            );
        }

        /**
         * Shows the fire label, points at the copied fire button, and moves to next after 2 s
         * through an action on the finger.
         */
        void showFire(final int next) {
            prepare();
            Helper.add(TutorialLayer.this, hold, 615, 155);
            hintTapPoint(fireButton.getX(), fireButton.getY());
            ComponentActor finger = getFinger();
            finger.addAction(delay(2, toStep(next)));
        }

        void startArrowAnimations() {
            setArrowPostion();
            moveArrows(arrowsUp, MOVE_UP);
            moveArrows(arrowsDown, MOVE_DOWN);
            addArrows();
        }

        /**
         * After the show method runs it records the step and re-adds the tap button inside the
         * layer group. The drag area is added only in step 0, and skip goes to the front last.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showFire(2);
                    break;
                case 2:
                    have_a_rest(3);
                    break;
                case 3:
                    onSkip();
                    break;
            }

            step_id = id;
            layer.addActor(touch);

            if (step_id == 0) {
                addActor(scrollProxy);
            }

            skip.toFront();
        }

        /**
         * Interpolates the ball between its rest and top positions and moves the player to the
         * matching height; with barY 100, barY2 277 and percent 0.25 the ball goes to 144.25.
         */
        void updatePositionByPercent(float percent) {
            float y = barY * (1 - percent) + barY2 * percent;
            scrollBar.setY(y);

            player.setY(PlaygroundAir.heightAlphaToY(percent));
        }

        /**
         * Wraps a step change as an action so it can end a sequence or follow a delay.
         */
        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }
    }

    /**
     * Script for the ScreenKongFu screen, driven by gestures on a full-screen proxy. Steps 0 and 1
     * ask for a tap on the left and then the right half, steps 2 and 3 ask for an upward and then
     * a downward swipe, step 4 enables tap-to-skip and waits half a second, and step 5 starts the
     * game.
     */
    class TutorialK implements GuideProtocol {

        ScalableAnchorActor down;
        ScalableAnchorActor up;
        ScalableAnchorActor attack1;
        ScalableAnchorActor attack2;
        ScalableAnchorActor arrowUp;
        ScalableAnchorActor arrowDown;

        SpineData pSpineData;
        int step_id;
        ComponentActor player = new ComponentActor();
        SkeletonComponent skeletonComponent;

        ComponentActor old;

        /**
         * Full-screen input target sized 800 x 480 in setup; hit uses the default bounds test.
         */
        Actor touchProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return super.hit(x, y, touchable);
            }
        };

        /**
         * Replaces all proxy listeners with a swipe-down detector. A release less than 30 px below
         * the press shows this step again; otherwise the copy turns to the touched side and plays
         * the down animation once, and when that animation completes it moves to next.
         */
        void handleDown(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {
                int btn = -1;
                float initX, initY;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                    boolean rc = false;
                    if (this.btn == -1) {
                        this.btn = b;
                        initX = event.getStageX();
                        initY = event.getStageY();
                        rc = true;
                    }
                    return rc;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dy = event.getStageY() - initY;

                    touchProxy.removeListener(this);

                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();

                    System.out.printf("down dy = %f\n", dy);
                    // Example: pressed at y = 300 and released at y = 250 gives dy = -50, which
                    // counts as a swipe; a release at y = 280 gives -20 and shows the step again.
                    if (dy > -30) {
                        btn = -1;
                        step(step_id);
                    } else {
                        Skeleton skeleton = skeletonComponent.getSkeleton();
                        // Faces left when the swipe began on the left half of the 800-wide layout.
                        skeleton.setFlipX(initX < 400);
                        skeleton.setToSetupPose();
                        final String name = pSpineData.s("down");
                        final AnimationState state = skeletonComponent.getAnimationState();
                        state.setAnimation(0, name, false);
                        state.addListener(new AnimationState.AnimationStateAdapter() {
                            @Override
                            public void complete(int trackIndex, int loopCount) {
                                // Reacts only to the completion of the down animation, so other
                                // animations on the track do not advance.
                                if (state.getCurrent(trackIndex).getAnimation().getName().equals(name)) {
                                    touchProxy.clearListeners();
                                    step(next);
                                    // Clears the animation state's listeners from a layer action
                                    // on the next act instead of inside this callback.
                                    addAction(new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            skeletonComponent.getAnimationState().clearListeners();
                                            return true;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Upward counterpart of handleDown. A rise of less than 30 px shows the step again;
         * otherwise the copy plays the jump once with idle queued after it, and a MyUevent
         * registered for the jump calls invoke, which clears the listeners and moves to next.
         */
        void handleUp(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {
                int btn = -1;
                float initX, initY;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                    boolean rc = false;
                    if (this.btn == -1) {
                        this.btn = b;
                        initX = event.getStageX();
                        initY = event.getStageY();
                        rc = true;
                    }
                    return rc;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    float dy = event.getStageY() - initY;

                    touchProxy.removeListener(this);

                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();

                    if (dy < 30) {
                        btn = -1;
                        step(step_id);
                    } else {
                        Skeleton skeleton = skeletonComponent.getSkeleton();
                        skeleton.setFlipX(initX < 400);
                        skeleton.setToSetupPose();
                        final String jumpName = pSpineData.s("jump");

                        skeletonComponent.getAnimationState().setAnimation(0, jumpName, false);
                        skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);

                        skeletonComponent.getAnimationState().getHook().register(
                                new MyUevent(jumpName, 0.95f, null) {
                                    @Override
                                    public boolean invoke(int t, Object o) {
                                        touchProxy.clearListeners();
                                        step(next);
                                        return true;
                                    }
                                });
                    }
                }
            });
        }

        /**
         * Stops the pulsing attack labels, resets the layer and puts the player copy back, removes
         * the finger, enables tap-to-skip and moves to next after 0.5 s.
         */
        void have_a_rest(final int next) {
            attack1.clearActions();
            attack2.clearActions();
            prepare();
            getFinger().remove();

            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);
            addAction(delay(0.5f, toStep(next)));
        }

        /**
         * Builds a skeleton copy of the game player and places it at (400, 120) rather than at the
         * real player's position, copying only its scale; the real player is hidden until end.
         */
        void initPlayer() {
            ScreenKongFu sc = (ScreenKongFu) screen;
            PlayerBehavior pb = sc.getPg().getPlayerBehavior();

            old = pb.getActor();
            pSpineData = pb.getSpineData();
            SkeletonData sd = PlatformDC.get().getSkeletonData(pSpineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(sd);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();

            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("idle"), true);
            player.setPosition(400, 400 - 280);

            player.setScale(old.getScaleX());
            old.setVisible(false);
        }

        /**
         * Runs the layer's prepare and puts the player copy back; step brings skip to the front
         * afterwards.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(player);
        }

        /**
         * Builds the labels and arrow sprites, flipping the down arrow, then the player copy, and
         * places the full-screen proxy at the origin ready for input.
         */
        @Override
        public void setup() {
            up = UI.makeSprite(ta, "tJump");
            down = UI.makeSprite(ta, "tDown");
            attack1 = UI.makeSprite(ta, "tAttack");
            attack2 = UI.makeSprite(ta, "tAttack");
            arrowUp = UI.makeSprite(ta, "arrowB");
            arrowDown = UI.makeSprite(ta, "arrowB");
            arrowDown.setFlipY(true);

            initPlayer();

            touchProxy.setSize(800, 480);
            addActor(touchProxy);
            touchProxy.setPosition(0, 0);
            touchProxy.setTouchable(Touchable.enabled);
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * Pulses the given attack label between scales 0.8 and 1.2, 0.4 s each way, points at (x,
         * 160), and plays one punch followed by looping idle as a demo.
         */
        void showTap(final int next, float x, final ScalableAnchorActor attack) {
            prepare();
            Helper.add(TutorialLayer.this, attack, x, 240);
            attack.clearActions();
            attack.setScale(0.8f);
            attack.addAction(repeat(-1, sequence(scaleTo(1.2f, 1.2f, 0.4f), scaleTo(0.8f, 0.8f, 0.4f))));
            getFinger();

            TutorialLayer.this.hintTapPoint(x, 160);

            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("punch1"), false);
            skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);
            skeletonComponent.getSkeleton().setSlotsToSetupPose();
        }

        /**
         * Shows the tap demo on the chosen side and adds a listener that accepts only touches on
         * that half: a left step needs stage x < 400 and a right step needs x >= 400. A touch at x
         * = 300 during the left step is accepted, and at x = 500 it is refused.
         */
        void showTap(final int next, final boolean left) {

            if (left) {
                skeletonComponent.getSkeleton().setFlipX(true);
                showTap(next, 250, attack1);
            } else {
                skeletonComponent.getSkeleton().setFlipX(false);
                showTap(next, 550, attack2);
            }
            // This adds to the existing proxy listeners; the hook below clears them before the
            // next step adds its own.
            touchProxy.addListener(new InputListener() {
                int button = -1;
                float xx, yy;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                    boolean rc = false;
                    if (button == -1) {
                        xx = event.getStageX();
                        yy = event.getStageY();
                        rc = left == (xx < 400);
                    }
                    return rc;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    if (left) {
                        attack1.remove();
                    } else {
                        attack2.remove();
                    }

                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(left);
                    skeleton.setToSetupPose();
                    final String punchName = pSpineData.s("punch1");
                    skeletonComponent.getAnimationState().setAnimation(0, punchName, false);

                    skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);

                    skeletonComponent.getAnimationState().getHook().register(
                            new MyUevent(punchName, 0.95f, null) {
                                @Override
                                public boolean invoke(int t, Object o) {
                                    touchProxy.clearListeners();
                                    step(next);
                                    System.out.println("run hook alpha=1");
                                    return true;
                                }
                            });

                }
            });
        }

        /**
         * Shows the down arrow and label, then loops the finger: jump to (500, 300), make the copy
         * play down facing right, slide to (500, 100) in 0.4 s and wait 1 s. handleDown sets up
         * the real check.
         */
        void show_down(final int next) {
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, arrowDown, 500, 240 - 60);
            Helper.add(parent, down, 400, 240 + 100);
            ComponentActor finger = getFinger();
            Helper.add(parent, finger, 500, 300);

            setSlideFinger();
            Action capture = new Action() {
                @Override
                public boolean act(float delta) {
                    skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("down"), false);
                    Skeleton sk = skeletonComponent.getSkeleton();
                    sk.setToSetupPose();
                    sk.setFlipX(false);
                    return true;
                }
            };
            finger.addAction(sequence(repeat(-1, sequence(
                    moveTo(500, 300),
                    capture,
                    moveTo(500, 100, 0.4f),
                    delay(1)))));
            handleDown(next);
        }

        /**
         * Shows the up arrow and label, then loops the finger from (300, 100) to (300, 300) in 0.5
         * s with a 1.5 s pause, playing jump and then idle on the copy at the start of each pass.
         * handleUp sets up the real check.
         */
        void show_up(final int next) {
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, arrowUp, 300, 240);
            Helper.add(parent, up, 400, 240 + 100);
            ComponentActor finger = getFinger();
            Helper.add(parent, finger, 300, 100);

            setSlideFinger();

            Action capture = new Action() {
                @Override
                public boolean act(float delta) {
                    AnimationState aniState = skeletonComponent.getAnimationState();
                    Skeleton sk = skeletonComponent.getSkeleton();
                    aniState.setAnimation(0, pSpineData.s("jump"), false);
                    aniState.addAnimation(0, pSpineData.s("idle"), true, 0);

                    sk.setFlipX(true);
                    sk.setToSetupPose();

                    return true;
                }
            };
            finger.addAction(sequence(repeat(-1, sequence(
                    moveTo(300, 100),
                    capture,
                    moveTo(300, 300, 0.5f),
                    delay(1.5f)))));

            handleUp(next);
        }

        /**
         * Runs the show method for the step, records it, re-adds the proxy and brings skip to the
         * front last.
         */
        void step(int id) {

            switch (id) {
                case 0:
                    showTap(1, true);
                    break;
                case 1:
                    showTap(2, false);
                    break;
                case 2:
                    show_up(3);
                    break;
                case 3:
                    show_down(4);
                    break;
                case 4:
                    have_a_rest(5);
                    break;
                case 5:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touchProxy);
            skip.toFront();
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }
    }

    /**
     * Actor that draws the predicted shot path; each act recomputes the launch speed from the
     * tutorial's touch point, and draw hands off to drawPath. tutorial must be set before the
     * actor acts.
     */
    class ShootingLine extends Actor {
        TutorialR tutorial;
        float speed;

        @Override
        public void act(float delta) {
            super.act(delta);
            speed = tutorial.calculateSpeed();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (!isVisible()) {
                return;
            }

            tutorial.drawPath(batch, tutorial.point, speed);
        }
    }

    /**
     * Script for the ScreenRobot screen. Step 0 marks the target and the headshot area for 2 s,
     * and step 1 asks the user to hold the copied move-back control. Step 2 shows a finger
     * dragging back from the player while a dotted trajectory follows it, and the user may drag to
     * aim; step 3 enables tap-to-skip and waits half a second, and step 4 starts the game.
     */
    class TutorialR implements GuideProtocol {
        /**
         * The player's x when the copy was built, used by calculateSpeed as the drag origin.
         */
        float initScreenX;
        /**
         * Eight tenths of the player's scaled hit height; show1 starts the finger this far above
         * the player's feet.
         */
        float h;
        Slot emit;
        TextureRegion point;
        com.misalix.stickboy.newworld.robot.PlayerBehavior pb;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        SkeletonComponent.Hook hook;
        ComponentActor player;
        Actor fire;
        ComponentActor old;

        ScalableAnchorActor arrow;
        ScalableAnchorActor tTarget;
        ScalableAnchorActor tSlide;
        ScalableAnchorActor tHeadshot;
        ScalableAnchorActor headshot_arrow;
        ScalableAnchorActor moveBack;
        ScalableAnchorActor tBack;

        /**
         * Trajectory actor, created in initPlayer; it is hidden by prepare and shown only in
         * show1.
         */
        ShootingLine path;
        /**
         * Reused for launch-point maths on every draw.
         */
        final Vector2 scratchVec = new Vector2();
        /**
         * Aim point in stage coordinates, fed each frame by the demo finger in show1 and by the
         * user's drag once they touch the player.
         */
        final Vector2 touchPoint = new Vector2();
        Group layer = new LayerGroup();
        int step_id;

        /**
         * Input target on the player; its bounds come from hitPlayer.
         */
        Actor touchProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitPlayer(x, y, touchable);
            }
        };

        /**
         * Adds the HP bar and a copy of the screen's moveBack control to the layer group; fire
         * refers to that same copy.
         */
        void copy() {
            addHPBar(layer, "timerIcon");

            ScreenRobot sc = (ScreenRobot) screen;
            moveBack = cloneActor(sc.getUi().getObject("moveBack", ScalableAnchorActor.class));
            layer.addActor(moveBack);
            fire = moveBack;
        }

        // draws the predicted projectile trajectory from the emit slot
        void drawPath(Batch batch, TextureRegion point, float speed) {
            // Copies the actor's scale onto the root bone and updates world transforms so the emit
            // slot's world position matches what is drawn.
            ComponentActor target = player;
            Skeleton s = skeletonComponent.getSkeleton();
            s.getRootBone().setScale(target.getScaleX(), target.getScaleY());
            s.updateWorldTransform();

            Slot emit = this.emit;
            RegionAttachment aEmit = (RegionAttachment) emit.getAttachment();
            // With no attachment on the emit slot nothing is drawn.
            if (aEmit != null) {
                Bone boneEmit = emit.getBone();

                // The launch point is (100, 5) in attachment space, scaled, rotated and offset by
                // the attachment, moved to skeleton space by the slot's bone, then offset by the
                // actor position into stage space.
                Vector2 v = scratchVec.set(100, 5);
                Vector2 p = v.scl(aEmit.getScaleX(), aEmit.getScaleY()).rotate(aEmit.getRotation()).
                        add(aEmit.getX(), aEmit.getY());
                boneEmit.localToWorld(p);
                p.add(target.getX(), target.getY());

                float x = p.x, y = p.y;
                float gy = getGy();
                // Launch direction is the attachment rotation plus the bone's world rotation;
                // speed is split into x and y parts along it.
                float speedAngle = aEmit.getRotation() + boneEmit.getWorldRotation();
                float speedX = speed * MathUtils.cosDeg(speedAngle);
                float speedY = speed * MathUtils.sinDeg(speedAngle);
                int w = point.getRegionWidth(), h = point.getRegionHeight();
                int hw = w / 2, hh = h / 2;
                batch.setColor(Color.WHITE);

                // Draws at most 20 dots at t = 0.01, 0.03 and so on, following x + vx*t and y +
                // vy*t + gy*t*t/2. Example: speed 200 straight up with gy = -1600 gives a rise of
                // 42 - 35.28 = 6.72 px at t = 0.21.
                for (float t = 0.01f, i = 20; t < 2000 / 100; t += 0.02f, --i) {
                    if (i <= 0) break;
                    float px = x + speedX * t;
                    float py = y + speedY * t + 0.5f * gy * t * t;
                    // Stops once a dot would sit at or below y = 120.
                    if (py <= 120) break;
                    // Offsets by half the region size so each dot is centred on its point.
                    batch.draw(point, px - hw, py - hh, -hw, -hh, w, h, 1, 1, 0);
                }
            }
        }

        /**
         * Speed for the current aim point.
         */
        float calculateSpeed() {
            return calculateSpeed(touchPoint.x, touchPoint.y);
        }

        /**
         * Distance from the drag origin, 50 px above the player's feet at its initial x, scaled to
         * 0 to 1 over 100 px and mapped linearly onto 200 to 1100. A 50 px drag gives 650, and 100
         * px or more gives 1100. It returns 0 before the player exists.
         */
        float calculateSpeed(float x, float y) {
            if (player == null) return 0;
            float x0 = initScreenX, y0 = player.getY() + 50;
            float dx = x - x0;
            float dy = y - y0;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            float maxLen2 = 1;
            float maxLen = 100 * maxLen2;
            float a = Math.min(len / maxLen, 1);
            float min = 200, max = 1100f;
            return min + (max - min) * a;
        }

        /**
         * Angle from the touch point back toward the player's mid-height, plus 10 degrees, wrapped
         * by wrap_degree. A touch straight left of the player gives atan2(0, positive) = 0, so 10,
         * which aims to the right.
         */
        float calculateAngle(float x, float y) {
            CharacterData data = this.pb.getCharacterData();
            float tx = x;
            float ty = y;

            float fromX = player.getX();
            float fromY = player.getY() + data.hit_height * player.getScaleY() / 2;
            float dx = tx - fromX;
            float dy = ty - fromY;
            float angle = (float) (Math.atan2(-dy, -dx) * 180 / Math.PI);
            angle = com.misalix.stickboy.newworld.robot.PlayerBehavior.wrap_degree(angle + 10);

            return angle;
        }

        /**
         * Only step 0 can be cut short by a tap; clearing the arrow's actions cancels its delayed
         * toStep before advancing.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    arrow.clearActions();
                    step(step_id + 1);
                    break;
            }
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * Gravity for the trajectory: -1200 * 4 / 3 = -1600.
         */
        float getGy() {
            return -1200 * 4 / 3f;
        }

        /**
         * The first touch on the player removes the finger hint and starts tracking the aim point;
         * drags update it, and release moves to step 3.
         */
        void handleTouchPlayer() {
            touchProxy.addListener(new InputListener() {
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                    boolean rc = false;
                    if (button == -1) {
                        button = b;
                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();

                        touchPoint.set(event.getStageX(), event.getStageY());
                        rc = true;
                    }
                    return rc;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                    touchPoint.set(event.getStageX(), event.getStageY());

                    button = -1;
                    step(3);
                }
            });
        }

        /**
         * Enables tap-to-skip, resets the layer, stops the arrow and moves to next after 0.5 s.
         */
        void have_a_rest(final int next) {

            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);
            prepare();
            arrow.clearActions();
            addAction(delay(0.5f, toStep(next)));
        }

        /**
         * Shows the headshot label and nudges the headshot arrow 20 px back along its pointing
         * direction four times, then moves to next. With rotation 55 the direction is 145 degrees,
         * so the arrow dips to about (616.4, 328.5).
         */
        void hintHeadShot(final int next) {
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, tHeadshot, 400 + 50, 240 + 160);
            float angle = headshot_arrow.getRotation() + 90;
            float dx = MathUtils.cosDeg(angle), dy = MathUtils.sinDeg(angle);
            Helper.add(parent, headshot_arrow, 600, 340);

            Action a = repeat(4,
                    sequence(moveTo(600 - 20 * dx, 340 - 20 * dy, 0.5f),
                            moveTo(600, 340)));
            headshot_arrow.addAction(sequence(a, toStep(next)));
        }

        /**
         * Local box 160 px wide centred on the proxy, from the proxy's y up to the unscaled hit
         * height.
         */
        Actor hitPlayer(float x, float y, boolean touchable) {
            CharacterData c = this.pb.getCharacterData();
            boolean rc = Math.abs(x) <= 80 && y >= 0 && y <= c.hit_height;
            return rc && touchable ? touchProxy : null;
        }

        /**
         * Builds the player copy, hides the real one, and records the drag origin, the finger
         * height, and the emit slot and rotate bone named in the character data; both names
         * default to an empty string.
         */
        void initPlayer() {
            ScreenRobot sc = (ScreenRobot) screen;
            pb = sc.getPg().getPlayer();
            old = pb.getActor();
            player = new ComponentActor();
            spineData = pb.getSpineData();
            SkeletonData sd = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(sd);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            Skeleton s = skeletonComponent.getSkeleton();
            s.setToSetupPose();

            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);

            layer.addActor(player);

            initScreenX = player.getX();

            h = pb.getCharacterData().hit_height * old.getScaleY() * 0.8f;

            String emitSlotName = pb.getCharacterData().getString("emitSlot", "");
            Slot emit = skeletonComponent.getSkeleton().findSlot(emitSlotName);
            this.emit = emit;
            Bone rotate_bone = s.findBone(pb.getCharacterData().getString("rotateBone", ""));

            // While the trajectory is visible, each skeleton update turns the rotate bone by the
            // gap between the wanted aim angle and the emit slot's current direction, so the shown
            // launch direction follows the aim point.
            hook = new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton sk) {
                    if (!path.isVisible()) return;
                    sk.updateWorldTransform();

                    if (emit != null && emit.getBone() != null && (emit.getAttachment() instanceof RegionAttachment)) {
                        RegionAttachment aEmit = (RegionAttachment) emit.getAttachment();
                        float finalBoneAngle = emit.getBone().getWorldRotation() + aEmit.getRotation();
                        float boneAngleDest = calculateAngle(touchPoint.x, touchPoint.y);
                        float dt = boneAngleDest - finalBoneAngle;
                        float worldRotation = rotate_bone.getRotation();
                        rotate_bone.setRotation(worldRotation + dt);
                    }
                }
            };
            skeletonComponent.setHook(hook);

            path = new ShootingLine();
            path.tutorial = this;
            layer.addActor(path);
            // Hidden at first; show1 makes it visible, and prepare hides it again at every other
            // step.
            path.setVisible(false);

            // Dot texture for the trajectory, taken from the robot atlas.
            point = Utils.load_get("robot.atlas").findRegion("point");
        }

        /**
         * Runs the layer's prepare, adds the layer group, and hides the trajectory until a step
         * shows it.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(layer);
            path.setVisible(false);
        }

        /**
         * Builds the hint sprites; the headshot arrow is flipped and turned 55 degrees. copy and
         * initPlayer must run before the touch proxy is placed at the player's feet and its
         * listener is attached.
         */
        @Override
        public void setup() {
            arrow = UI.makeSprite(ta, "arrow0");
            tTarget = UI.makeSprite(ta, "tRobotTarget");
            tSlide = UI.makeSprite(ta, "tSlideShoot");
            tBack = UI.makeSprite(ta, "tBack");
            tHeadshot = UI.makeSprite(ta, "tHheadshot");
            headshot_arrow = UI.makeSprite(ta, "arrowB");
            headshot_arrow.setFlipY(true);
            headshot_arrow.setRotation(55);

            copy();
            initPlayer();

            touch.setSize(800, 480);
            touch.setAnchor(0, 0);
            touchProxy.setPosition(player.getX(), player.getY());
            touchProxy.setTouchable(Touchable.enabled);

            handleTouchPlayer();
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * Shows the target label and a bobbing arrow whose delayed toStep advances after 2 s. The
         * headshot hint nudges four times here without advancing.
         */
        void show0(final int next) {
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, tTarget, 200, 240 + 125);

            Helper.add(parent, arrow, 0 + 40, 400);
            moveArrow2(arrow, 0, 35, 1, 0.6f);
            arrow.addAction(delay(2 * 1, toStep(next)));

            Helper.add(parent, tHeadshot, 400 + 50, 240 + 160);
            float angle = headshot_arrow.getRotation() + 90;
            float dx = MathUtils.cosDeg(angle), dy = MathUtils.sinDeg(angle);
            Helper.add(parent, headshot_arrow, 600, 340);
            Action a = repeat(4,
                    sequence(moveTo(600 - 20 * dx, 340 - 20 * dy, 0.5f),
                            moveTo(600, 340)));
            headshot_arrow.addAction(a);
        }

        /**
         * Shows the trajectory and a finger that drags from h above the player down-left by (90,
         * 120) over 3 s and then to (x - 70, y) over 3 s, twice, then advances.
         */
        void show1(final int next) {
            prepare();
            path.setVisible(true);
            ComponentActor finger = getFinger();
            float x = player.getX(), y = player.getY() + h;

            Helper.add(layer, finger, x, y);
            holdFinger();

            finger.addAction(sequence(
                    repeat(2,
                            sequence(moveTo(x, y), moveTo(x - 90, y - 120, 3), moveTo(x - 90 + 20, y, 3))
                    ),
                    toStep(next)
            ));
            // Copies the finger's position into the aim point every frame and never finishes; the
            // user's touchDown clears the finger's actions, so the user's drag then takes over the
            // aim.
            finger.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    touchPoint.set(actor.getX(), actor.getY());
                    return false;
                }
            });

            addActor(touchProxy);
        }

        /**
         * Removes the player touch target, shows the back label and the copied move-back control,
         * and advances after 2 s unless the user acts first. An invisible 100 x 100 target on the
         * control plays the looping back animation while held and returns to idle and step 2 on
         * release.
         */
        void showBack(final int next) {

            touchProxy.clearActions();
            touchProxy.remove();
            prepare();
            Group parent = TutorialLayer.this;
            Helper.add(parent, tBack, 700, 110);
            Helper.add(parent, fire, fire.getX(), fire.getY());
            holdFinger();
            ComponentActor finger = getFinger();
            Helper.add(parent, finger, fire.getX(), fire.getY());
            finger.addAction(delay(2, toStep(next)));
            final Actor a = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    float w = 50, h = 50;
                    boolean rc = touchable && Math.abs(x) <= w && Math.abs(y) <= h;
                    return rc ? this : null;
                }
            };
            a.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("back"), true);
                    finger.clearActions();
                    finger.remove();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    skeletonComponent.getAnimationState().clearTracks();
                    skeletonComponent.getSkeleton().setToSetupPose();
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                    step(2);
                }
            });
            // step adds touch after this method returns; raising the hit target on the next act
            // puts it above that button.
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    a.toFront();
                    return true;
                }
            });
            Helper.add(parent, a, moveBack.getX(), moveBack.getY());
        }

        /**
         * Runs the show method, records the step, re-adds the tap button, raises the player touch
         * target during step 2, and brings skip to the front last.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showBack(2);
                    break;
                case 2:
                    show1(3);
                    break;
                case 3:
                    have_a_rest(4);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touch);
            if (step_id == 2)
                touchProxy.toFront();
            skip.toFront();
        }

        /**
         * Full-screen tap button added by each step; it calls earlyClick.
         */
        MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }
    }

    /**
     * Hint-only script: a gently pulsing label and a finger circling the ball control, with
     * tap-to-skip enabled after 0.2 s. setup does all the work, so show and end are empty and
     * nothing on the game screen is hidden.
     */
    class TutorialB implements GuideProtocol {

        ScalableAnchorActor text;
        ScalableAnchorActor ballBg;

        @Override
        public void setup() {
            prepare();
            Group p = TutorialLayer.this;
            text = UI.makeSprite(ta, "tBoxing");
            Helper.add(p, text, 400 + 35, 55);
            // Scales the label between 1.02 and 0.98, one second each way, forever.
            RepeatAction sq = repeat(-1, sequence(scaleTo(1.02f, 1.02f, 1), scaleTo(0.98f, 0.98f, 1)));
            text.addAction(sq);

            TextureAtlas ta = Utils.load_get("sceneui.atlas");
            ballBg = UI.makeSprite(ta, "ballBg");
            Helper.add(p, ballBg, 400 + 300, 80);
            // The finger is placed on the ball background before circle() starts its motion.
            ComponentActor finger = getFinger();
            finger.setPosition(ballBg.getX(), ballBg.getY());
            circle();
            p.addActor(finger);
            p.addAction(delay(0.2f, new Action() {
                @Override
                public boolean act(float delta) {
                    onComplete();
                    return true;
                }
            }));
        }

        @Override
        public void show() {

        }

        @Override
        public void end() {

        }

        void onComplete() {
            TutorialLayer.this.bgButton.setTouchable(Touchable.enabled);
        }
    }
}
