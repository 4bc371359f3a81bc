/*
 * Builds the in-level heads-up overlay and keeps it in step with gameplay through the screen's
 * message hub. The constructor loads the atlas and queues on_enter, and setup must then be called
 * with a bundle: it runs init_common (top progress bar, optional flag and pause button) and then
 * one init_scene_* method chosen by Levels.type of the level id. Each scene method adds its own
 * controls, which send input as numeric hub message ids. Each scene method also queues a one-shot
 * action that subscribes this UI to a scene-specific id list. receiveMessage then updates the bar,
 * submarine bullets and score, head value and buff layer, finding scene-specific actors through
 * the shared string-keyed map.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

public class SceneUI extends UI implements Hub.Listener<MessageChannels.Message> {
    /**
     * Shared y coordinate of the top HUD row, used for the pause button, coin value, head value
     * and submarine score.
     */
    public static final int Y0 = 452;
    public static final int PAUSE_X = 772;

    public static final int COIN_X = 600;
    /**
     * Derived offsets: the background sits at 600 + 70 = 670 and the value at 670 + 60 = 730.
     */
    public static final int COIN_BG_X = COIN_X + 70;
    public static final int COIN_VALUE_X = COIN_BG_X + 60;

    /**
     * Set as this actor's name in the constructor.
     */
    public static final String TAG = "scene-ui";
    /**
     * The TAG_* strings below are keys into map; entries are stored by the scene init methods and
     * read back through the typed getObject.
     */
    public static final String TAG_ROBOT = "rh";
    public static final String TAG_SUB_SCORE = "subS";
    public static final String TAG_SUB_BULLETS = "subB";
    public static final String TAG_BOSS_BAR = "bbar";
    public static final String TAG_SUB_BULLETS_RED = "subBr";
    public static final String TAG_HEAD_VALUE = "headValue";


    private static final float scale = 0.75f;
    private static final String font_str = "font/lhf.fnt";


    public static final int BUF_BUTTON_BASE = 100;
    public static final int BTN_PAUSE = 1;
    public static final int BTN_LEFT = 2;
    public static final int BTN_RIGHT = 3;
    public static final int BTN_FIRE = 4;

    Hub.Listener<MessageChannels.Message> L;
    /**
     * Setup parameters passed to setup; every read supplies a default except timerObj.
     */
    Bundle bundle;
    Actor coinIcon;
    TexStringActor coinValue;
    /**
     * Assigned from outside through setBufLayer, so every use in receiveMessage checks it for null
     * first.
     */
    BufLayer bufLayer;

    TextureString tsCoin;
    TextureAtlas atlas;
    /**
     * Created in init_common for every level type; robot and submarine levels drive it from a
     * timer each frame, and the others drive it through message 2.
     */
    ProgressBar bar;
    MyBaseButton pauseButton;

    /**
     * Holds only the actors created by the one init_scene_* method that ran, so lookups for
     * another level type's keys return null.
     */
    Map<String, Object> map = new HashMap<>();

    Settings settings;

    /**
     * Only the atlas is loaded and on_enter queued here; no widgets exist until setup is called.
     */
    public SceneUI(int glv) {
        super(glv);
        setName(TAG);
        init();
        init_enter();
    }

    private void init() {
        atlas = Utils.load_get("sceneui.atlas");
    }

    /**
     * Static so it can be reached without a SceneUI instance; it does nothing when no StickScreen
     * is active or when a CommonScreen has enablePause off. Non-CommonScreen screens may always
     * pause. Order matters: message 150 carries the bundle to listeners, then star data is added
     * to that same bundle, the pause UI is built from it and shown, and message 8 follows, which
     * this class handles by pausing the buff layer.
     */
    public static void on_pause(int glv) {
        StickScreen ss = StickScreen.tryGet();
        if (ss == null) return;
        boolean can_pause = (ss instanceof CommonScreen) ? ((CommonScreen) ss).enablePause : true;
        if (can_pause) {
            PauseUI pauseUI = new PauseUI(glv);
            // send pause message
            Bundle msg = PlatformDC.get().getBundle();
            // The screen's shared message object is reused, so its object field is set just before
            // sending.
            MessageChannels.Message m = ss.getShareMessage();
            m.object = msg;
            ss.getHub().sendMessage(m, 150);
            // feed user data
            BaseScreen screen = Utils.getBaseGame().getBaseScreen();
            if (screen instanceof CommonScreen) {
                msg.putObject("starEvaluator", ((CommonScreen) screen).getStarEvaluateData());
            }
            // show pause
            pauseUI.scale_in();
            ss.getUi_stage().addActor(pauseUI.setup(msg));
            ss.getHub().sendMessage(null, 8);

            // show billboard
            PlatformUtils.showFeatureView();
            PlatformUtils.flurry(FlurryMessage.level("level_pause", glv));
        }
    }

    /**
     * Resets both arrows to scale 1, then enlarges one to 1.1: -1 picks l, 1 picks r, and any
     * other value (0 on release) leaves both at normal size.
     */
    private void select_button(ScalableAnchorActor l, ScalableAnchorActor r, int s) {
        l.setScale(1f);
        r.setScale(1f);
        if (s == -1) {
            l.setScale(1.1f);
        } else if (s == 1) {
            r.setScale(1.1f);
        }
    }

    /**
     * Loads the atlas itself, so it does not depend on the instance field. It returns the same bar
     * so the call can be chained.
     */
    private static ProgressBar set_default_bar(ProgressBar bar) {
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        bar.setBars(Xpatch.create(atlas.findRegion("progressBg"), 18, 18),
                Xpatch.create(atlas.findRegion("progressFg"), 14, 14));
        bar.setOffset(3.7f, 0.1f, -7f);
        return bar;
    }

    static void switch_region(final ScalableAnchorActor t, final TextureRegion r) {
        switch_region(t, r, 0.2f, 0.4f);
    }

    /**
     * Fades the actor to af over half of ad, swaps the region, then fades back to full over the
     * other half; with the two-argument defaults that is alpha 0.2 over 0.2 s each way. A call
     * with the region already shown does nothing, and clearActions cancels any swap still running
     * so fades do not stack.
     */
    static void switch_region(final ScalableAnchorActor a, final TextureRegion region, float af, float ad) {
        if (a.getTextureRegion() != region) {
            a.clearActions();
            a.addAction(Actions.sequence(Actions.alpha(af, ad / 2), new Action() {
                @Override
                public boolean act(float delta) {
                    a.setTextureRegion(region);
                    return true;
                }
            }, Actions.alpha(1f, ad / 2)));
        }
    }

    /**
     * n is capped at the slot count, the first n slots get the full icon and the rest the spent
     * icon. For example, with 3 slots and n = 1, slot 0 is full and slots 1 and 2 are spent. A
     * negative n skips the first loop, so every slot shows spent.
     */
    private void update_bullet_icon(int n) {
        ScalableAnchorActor[] bullets = getObject(TAG_SUB_BULLETS, ScalableAnchorActor[].class);
        if (bullets != null) {
            TextureAtlas atlas = Utils.load_get("submarine.atlas");
            TextureRegion icon = atlas.findRegion("subIcon1");
            TextureRegion dicon = atlas.findRegion("subIcon2");

            if (n > bullets.length) {
                n = bullets.length;
            }
            int i = 0;
            for (; i < n; i++) {
                bullets[i].setTextureRegion(icon);
            }
            for (; i < bullets.length; i++) {
                bullets[i].setTextureRegion(dicon);
            }
        }
    }

    /**
     * The red overlays were positioned over the bullet slots during submarine setup but never
     * added; each call adds them on top and blinks them twice (0.06 s shown, 0.06 s hidden,
     * repeated), so they end hidden.
     */
    void S_addBulletWarning() {
        ScalableAnchorActor[] bullets = getObject(TAG_SUB_BULLETS_RED, ScalableAnchorActor[].class);
        for (int i = 0; i < bullets.length; i++) {
            Action a = Actions.sequence(Actions.visible(true), Actions.delay(0.06f),
                    Actions.visible(false), Actions.delay(0.06f));
            bullets[i].addAction(Actions.repeat(2, a));
            addActor(bullets[i]);
        }
    }

    /**
     * The coin label eases toward the stored coin total instead of jumping. The action returns
     * false, so it runs every frame for as long as this UI lives.
     */
    void addCoinValue() {
        coinValue = Helper.addCoinValueSmall(this, atlas, COIN_VALUE_X, Y0);
        coinValue.setString(Helper.formatNumberThousandSeparator(settings.getCoin()));
        addAction(new Action() {
            // Both start at the current total, so nothing animates until the total changes.
            long oldCoinValue = settings.getCoin();
            double currentCoinValue = settings.getCoin();

            @Override
            public boolean act(float delta) {
                update(delta);
                return false;
            }

            void update(float delta) {
                long newCoinValue = settings.getCoin();
                if (oldCoinValue != newCoinValue) {
                    long oC = oldCoinValue;
                    double k = 0.9f;
                    float a = 0.1f;
                    // Exponential blend: each frame closes 10% of the remaining gap. Going from
                    // 100 to 200, the display reads 110, 119, 127 and so on.
                    currentCoinValue = currentCoinValue * k + newCoinValue * a;
                    oldCoinValue = (long) currentCoinValue;
                    // Once a frame moves the display by 2 or less (a remaining gap of about 20 to
                    // 29), it snaps to the exact total. currentCoinValue is not snapped, so the
                    // next change blends on from its last value.
                    if (Math.abs(oC - oldCoinValue) <= 2) {
                        oldCoinValue = newCoinValue;
                    }
                    coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
                }
            }
        });
    }

    /**
     * Starts at "0" and is stored under TAG_HEAD_VALUE so that message 121 can update it through
     * setHeadValue.
     */
    void addHeadIconValue(float x, float y, float w) {
        TexStringActor csh = Helper.addEnemyValue(this, atlas, x, y, w, 0.72f);
        csh.setString("0");
        map.put(TAG_HEAD_VALUE, csh);
    }

    public BufLayer getBufLayer() {
        return bufLayer;
    }

    public Actor getCoinIcon() {
        return coinIcon;
    }

    public Object getObject(String key) {
        return map.get(key);
    }

    /**
     * Returns null when the key is missing or the stored object is not of the requested type;
     * isAssignableFrom also accepts subclasses. Array keys work the same way, for example
     * ScalableAnchorActor[].class for the bullet slots. The check above makes the unchecked cast
     * succeed.
     */
    public <T> T getObject(String key, Class<T> type) {
        Object obj = getObject(key);
        if (obj == null) {
            return null;
        } else if (!type.isAssignableFrom(obj.getClass())) {
            return null;
        }
        return (T) obj;
    }

    /**
     * Sets up the 300-wide, left-anchored progress bar. For endless levels of type 3 or 4 the bar
     * is not added to the stage but is still created and kept, so later updates to it do nothing
     * visible.
     */
    void init_common() {
        final float width = 300;
        bar = new ProgressBar(width, 1f);
        bar.setAnchorX(0f);
        bar.setCut(true);
        set_default_bar(bar);

        boolean visbar = true;
        {
            int lv = glv();
            if (Levels.isEndlessLv(lv) && (Levels.type(lv) == 3 || Levels.type(lv) == 4)) {
                visbar = false;
            }
        }
        if (visbar) {
            add(bar, 35f, 452f);
        }

        // S is the full-scale value and s0 the starting value. With S = 100 and s0 = 25 the bar
        // starts at 25% with no animation, because s0 is a float and the division is not integer
        // division.
        int S = bundle.get("S", 100);
        float perSValue = 1f / S * bar.getWidth();
        float s0 = bundle.get("s0", 0);
        bar.setDestPercentNow(s0 / S);

        // An optional region name from the bundle; it is drawn at the bar's origin only when the
        // bar itself is shown.
        String flag = bundle.get("flag", null);
        if (flag != null) {
            ScalableAnchorActor flagActor = makeSprite(atlas, flag);
            flagActor.setAnchorX(0.35f);
            if (visbar) {
                add(flagActor, 35f, 452f);
            }
        }
        pauseButton = makeButton1(MyScaleButton.class, atlas, "pause", BTN_PAUSE);
        add(pauseButton, PAUSE_X, Y0);
    }

    /**
     * The one-shot action (it returns true) runs on_enter on the first frame this UI acts, not
     * inside the constructor.
     */
    void init_enter() {
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * Air levels get a vertical slider that sends a height fraction, plus a fire button.
     */
    void init_scene_air() {
        ScalableAnchorActor bgActor = makeSprite(atlas, "controlBg");
        final ScalableAnchorActor fireActor = makeSprite(atlas, "controlFire");
        final ScalableAnchorActor scrollBar = new ScalableAnchorActor(atlas.findRegion("controlBall")) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (!touchable) {
                    return null;
                }

                // Accepts touches within ±120 by ±80 of local coordinates rather than the sprite's
                // own bounds, giving the ball a larger grab area.
                boolean in = (x >= -120.0f && x <= 120.0f && y >= -80.0f && y <= 80.0f);
                if (!in) {
                    return null;
                }
                return this;
            }
        };

        // The ball's travel is computed by treating 240 as the background's vertical center and
        // insetting both ends by half its width plus 5. For a background 80 wide and 300 tall, y0
        // = 240 - 150 + 40 + 5 = 135, y1 = 135 + 300 - 80 + 5 = 360, and the travel length is 225.
        float bgSpan = bgActor.getWidth() / 2;
        float bgHeight = bgActor.getHeight();
        float y0 = 240f - bgHeight / 2 + bgSpan + 5f;
        float y1 = y0 + bgHeight - bgActor.getWidth() + 5f;
        float y_length = y1 - y0;
        scrollBar.addListener(new InputListener() {
            // Remembers the pointer that pressed the ball, so a second finger cannot drag it.
            // touchDown itself does not move the ball.
            int pointer = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int p, int button) {
                pointer = p;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int p) {
                if (pointer != p) {
                    return;
                }
                StickScreen s = StickScreen.tryGet();
                if (s != null) {
                    float clampedY = MathUtils.clamp(event.getStageY(), y0, y1);
                    // a = (y - y0)/y_length;
                    float a = (clampedY - y0) / y_length;
                    scrollBar.setY(clampedY);
                    MessageChannels.Message m = s.getShareMessage();
                    m.f = a;
                    s.getHub().sendMessage(m, 100);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int p, int button) {
                pointer = -1;
            }
        });
        fireActor.addListener(new InputListener() {
            // Stores the mouse or touch button that pressed, so only releasing that same button
            // sends message 11 after press sent 10.
            int btn;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int p, int button) {
                btn = button;
                StickScreen s = StickScreen.tryGet();
                if (s != null) {
                    s.getHub().sendMessage(null, 10);
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int p, int button) {
                if (button == btn) {
                    StickScreen s = StickScreen.tryGet();
                    if (s != null) {
                        s.getHub().sendMessage(null, 11);
                    }
                }
            }
        });
        // The background ignores touches so they reach the ball and fire button.
        bgActor.setTouchable(Touchable.disabled);
        scrollBar.setTouchable(Touchable.enabled);
        fireActor.setTouchable(Touchable.enabled);


        bgActor.setPosition(40, 240f);
        // heightAlpha is stored in thousandths: 500 places the ball halfway along its travel.
        float init_percent = bundle.get("heightAlpha", 0) / 1000f;
        scrollBar.setPosition(40f, init_percent * y_length + y0);

        fireActor.setPosition(650f, 70f);
        addActor(bgActor);
        addActor(scrollBar);
        addActor(fireActor);
        addCoinValue();
        addHeadIconValue(400f, Y0, 200f);

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Subscribing is deferred to the first act and runs once. The id list, like those
                // of the other scene types, decides which receiveMessage cases this scene reacts
                // to.
                registerMessages(2, 160, 8, 9, 1, 131, 120, 121);
                return true;
            }
        });
    }

    /**
     * Only endless box levels get a head value; otherwise message 121 finds nothing under
     * TAG_HEAD_VALUE and setHeadValue does nothing.
     */
    void init_scene_box() {
        addCoinValue();
        if (Levels.isEndlessLv(glv)) {
            addHeadIconValue(400f, Y0, 200f);
        }
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    /**
     * The id list omits 121, so receiveMessage never updates the head value added here.
     */
    void init_scene_kongfu() {
        addCoinValue();
        addHeadIconValue(400f, Y0, 200f);
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    /**
     * Robot levels require a Timer under timerObj in the bundle, because the bar action reads it
     * every frame without a null check.
     */
    void init_scene_robot() {
        ScalableAnchorActor l = new ScalableAnchorActor(atlas.findRegion("moveBack"));
        Helper.add(this, l, 690f, 50f);
        map.put("moveBack", l);

        final Timer timer = bundle.getObject("timerObj", Timer.class);

        // Returns false, so the bar follows the timer's remaining fraction every frame.
        bar.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                bar.setDestPercent(timer.getLeftPercent());
                return false;
            }
        });

        // Endless levels only: the robot counter is stored under TAG_ROBOT.
        if (Levels.isEndlessLv(glv())) {
            TexStringActor rh = Helper.addInfo(this, atlas, "robotIcon",
                    400f, Y0, 220f,
                    0.72f);
            map.put(TAG_ROBOT, rh);
        }
        addCoinValue();

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 3, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    /**
     * Submarine levels: the top bar follows the timer, a second bar background holds the bonus
     * score, bullet slots and hidden red overlays are added, and there are rotate arrows, a fire
     * button and an invisible steering strip.
     */
    void init_scene_submarine() {
        final Timer timer = bundle.getObject("timerObj", Timer.class);
        bar.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                bar.setDestPercent(timer.getLeftPercent());
                return false;
            }
        });
        {
            // Reuses the main bar's background patch, resized to 170 wide, as the frame for the
            // score.
            XpatchActor barBg = new XpatchActor(bar.bg);
            barBg.setSize(170, barBg.getXpatch().getHeight());
            add(barBg, 380, Y0);
            TextureAtlas a = Utils.load_get("submarine.atlas");
            ScalableAnchorActor flag = makeSprite(a, "bonusIcon");
            add(flag, 380, Y0);

            // The bullet count comes from bulletN (default 3). The row sits in the top line for
            // endless levels and 52 lower otherwise.
            ScalableAnchorActor[] bullets = new ScalableAnchorActor[bundle.get("bulletN", 3)];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = makeSprite(a, "subIcon1");
            }
            if (Levels.isEndlessLv(glv())) {
                addRow(30, 24, Y0, bullets);
            } else {
                addRow(30, 24, Y0 - 52, bullets);
            }

            TextureRegion red = a.findRegion("subIconRed");
            // The red copies take the positions of the placed bullets but stay off-stage until
            // S_addBulletWarning adds them.
            ScalableAnchorActor[] bulletReds = new ScalableAnchorActor[bullets.length];
            for (int i = 0; i < bulletReds.length; i++) {
                bulletReds[i] = new ScalableAnchorActor(red);
                bulletReds[i].setPosition(bullets[i].getX(), bullets[i].getY());
            }
            ScalableAnchorActor rotateLeft = makeSprite(a, "dirL");
            ScalableAnchorActor rotateRight = makeSprite(a, "dirR");
            ScalableAnchorActor fire = makeSprite(a, "subFire");
            addRow(60, 150, 50, rotateLeft, rotateRight);
            add(fire, 700f, 70f);

            fire.setTouchable(Touchable.enabled);
            fire.addListener(new InputListener() {
                // -1 means no press is active; while one is held, another press is refused, so 10
                // and 11 always come in pairs.
                int btn = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int p, int button) {
                    if (btn != -1) {
                        return false;
                    }
                    btn = button;
                    sendMessage(10);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int p, int button) {
                    if (button == btn) {
                        sendMessage(11);
                        btn = -1;
                    }
                }
            });

            // Accepts any point whose local x and y do not exceed the layer's width and height, so
            // negative coordinates also hit. This lets a drag that crosses left of the layer still
            // count.
            Actor touchLayer = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    float width = getWidth();
                    float height = getHeight();
                    if (!touchable || x > width || y > height) {
                        return null;
                    }
                    return this;
                }
            };
            addActor(touchLayer);
            final float touchRange = 135f;
            // The layer starts 135 from its parent's left edge, at y 50, and is 135 by 110.
            touchLayer.setBounds(touchRange, 50f, touchRange, 110f);

            touchLayer.setTouchable(Touchable.enabled);
            touchLayer.addListener(new InputListener() {
                int btn = -1;
                int last_message = -1;

                // Local x in (0, 135] sends 13 and highlights the right arrow, and x in [-135, 0)
                // sends 12 and highlights the left one. last_message makes each side send once per
                // entry, and x of exactly 0 or beyond ±135 keeps the current state.
                void sendx(float x) {

                    if (x > 0 && x <= touchRange) {
                        if (last_message != 13) {
                            last_message = 13;
                            sendMessage(13);
                            select_button(rotateLeft, rotateRight, 1);
                        }
                    } else if (x < 0 && x >= -touchRange) {
                        if (last_message != 12) {
                            last_message = 12;
                            sendMessage(12);
                            select_button(rotateLeft, rotateRight, -1);
                        }
                    }

                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int p, int button) {
                    if (btn != -1) {
                        return false;
                    }
                    btn = button;
                    sendx(x);
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int p) {
                    sendx(x);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int p, int button) {
                    // Only the button that started the press ends it: release sends 14, clears the
                    // highlight and resets both trackers, so the next press re-sends its
                    // direction.
                    if (button == btn) {
                        sendMessage(14);
                        select_button(rotateLeft, rotateRight, 0);
                        btn = -1;
                        last_message = -1;
                    }
                }
            });
            SingleTextureNumber score = sub_addScore2(barBg);
            map.put(TAG_SUB_SCORE, score);
            map.put(TAG_SUB_BULLETS, bullets);
            map.put(TAG_SUB_BULLETS_RED, bulletReds);
        }
        addCoinValue();

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // 110, 111 and 4 route bullet count, bullet warning and score updates to this
                // scene's actors.
                registerMessages(2, 160, 110, 111, 4, 8, 9, 131, 120, 1);
                return true;
            }
        });
    }

    void init_scene_tower() {
        addCoinValue();
        addHeadIconValue(400f, Y0, 200f);

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    void onPause() {
        on_pause(glv());
    }

    /**
     * Only BTN_PAUSE is acted on; any other id gets the sound call and nothing more.
     */
    @Override
    protected void on_click(MyBaseButton button, int id) {
        S.play(4);
        switch (id) {
            case BTN_PAUSE: {
                onPause();
                break;
            }
        }
    }

    void on_enter() {
    }

    void on_resume() {
        PlatformUtils.closeFeatureView();
    }

    /**
     * Returns true for handled ids and false for unknown ones. 1 and 120 are accepted without any
     * action. Case 9 resumes the buff layer and closes the feature view, then returns false.
     */
    @Override
    public boolean receiveMessage(int id, MessageChannels.Message msg) {
        switch (id) {
            case 1:
            case 120:
                break;
            case 2: {
                if (bar != null) {
                    bar.setDestPercent(msg.f);
                }
            }
            break;
            case 3: {
                // A local lookup that shadows the field: it updates the boss bar stored in map and
                // does nothing when none exists.
                ProgressBar bar = getObject(TAG_BOSS_BAR, ProgressBar.class);
                if (bar != null) {
                    bar.setDestPercent(msg.f);
                }
            }
            break;
            case 4:
                updateSubScores(msg.i);
                break;
            case 8: {
                if (bufLayer != null) {
                    bufLayer.setPause(true);
                }
            }

            break;
            case 9: {
                if (bufLayer != null) {
                    bufLayer.setPause(false);
                }
                on_resume();
            }
            return false;
            case 110: {//更新潜艇的子弹
                update_bullet_icon(msg.i);
            }
            break;
            case 111: {
                S_addBulletWarning();
            }
            break;
            case 121:
                setHeadValue(msg);
                break;
            case 131: {
                if (bufLayer != null) {
                    // A nonzero i enables the buff layer and unpauses it; zero disables it and
                    // pauses it.
                    bufLayer.setEnable(msg.i != 0);
                    bufLayer.setPause(msg.i == 0);
                }
            }
            break;
            case 160: {
                if (bufLayer != null) {
                    bufLayer.updateBufNumber();
                }
            }
            break;
            default:
                return false;
        }
        return true;
    }

    /**
     * This one listener is subscribed for all the given ids. With no active screen the call
     * subscribes to nothing.
     */
    void registerMessages(int... ids) {
        StickScreen ss = StickScreen.tryGet();
        System.out.println("register scene ui ss = " + ss);
        if (ss != null) {
            ss.getHub().subscribe(this, ids);
        }
    }

    /**
     * Sends the id with a null payload, so receivers can use only the id.
     */
    void sendMessage(int msgid) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().sendMessage(null, msgid);
        }
    }

    public void setBufLayer(BufLayer bufLayer) {
        this.bufLayer = bufLayer;
    }

    /**
     * Prefers a CharSequence in msg.object and falls back to msg.s; with neither, or with no head
     * value actor, nothing changes.
     */
    void setHeadValue(MessageChannels.Message msg) {
        Object obj = getObject(TAG_HEAD_VALUE);
        if (obj instanceof TexStringActor) {
            TexStringActor csh = (TexStringActor) obj;
            if (msg.object instanceof CharSequence) {
                csh.setString((CharSequence) msg.object);
            } else if (msg.s != null) {
                csh.setString(msg.s);
            }
        }
    }

    /**
     * Must be called once, after the constructor: the bundle and settings are stored first because
     * init_common and the scene methods read them. An unknown level type throws. The method
     * returns this so it can be added to a stage in one expression.
     */
    public SceneUI setup(Bundle bundle) {
        this.bundle = bundle;
        settings = PlatformDC.get().getSettings();
        init_common();
        switch (Levels.type(glv)) {
            case 0:
                init_scene_tower();
                break;
            case 1:
                init_scene_air();
                break;
            case 2:
                init_scene_kongfu();
                break;
            case 3:
                init_scene_submarine();
                break;
            case 4:
                init_scene_robot();
                break;
            case 5:
                init_scene_box();
                break;
            default:
                throw new IllegalStateException("unknown type for glv=" + glv);
        }
        return this;
    }

    void updateStar(ScalableAnchorActor[] ss, int s) {
    }

    /**
     * Builds the score as right-anchored digits. With barBg at x 380, width 170 and scale 1, the
     * right edge x is 380 + 170 - 15 = 535.
     */
    SingleTextureNumber sub_addScore2(XpatchActor barBg) {
        int score0 = bundle.get("score0", 0);
        int scoreTarget = bundle.get("scoreTarget", 1);
        TextureString ts = new TextureString();
        ts.addDigits(atlas, "coin");
        ts.add('/', atlas.findRegion("coinSlash"));
        ts.add(',', atlas.findRegion("coinComma"));
        final SingleTextureNumber scoreActor = new SingleTextureNumber(ts, score0, -1);
        scoreActor.setScale(0.75f);
        scoreActor.setColor(Const.coin_color);
        scoreActor.setAnchorX(1f);

        TexStringActor scoreTargetActor = new TexStringActor(ts, "/" + Helper.formatNumberThousandSeparator(scoreTarget));
        scoreTargetActor.setScale(0.75f);
        scoreTargetActor.setAnchorX(1f);
        scoreTargetActor.setColor(Const.coin_color);

        float x = barBg.getX() + barBg.getWidth() * barBg.getScaleX() - 15;
        // In non-endless levels, "/target" is drawn right-aligned at x, and the live score is
        // moved left by the target's scaled width so the two read as "score/target".
        if (!Levels.isEndlessLv(glv())) {
            add(scoreTargetActor, x, Y0);
            x -= scoreTargetActor.getWidth() * scoreTargetActor.getScaleX();
        }
        add(scoreActor, x, Y0);

        map.put("subScoreTarget", scoreTargetActor);

        return scoreActor;
    }

    /**
     * Does nothing for level types that never stored a score actor.
     */
    void updateSubScores(int cx) {
        SingleTextureNumber actor = getObject(TAG_SUB_SCORE, SingleTextureNumber.class);
        if (actor != null) {
            actor.setValue(cx);
        }
    }
}
