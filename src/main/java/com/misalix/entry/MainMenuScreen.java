/*
 * Builds and runs the main menu screen: a background, a Spine character and columns of buttons
 * laid out through a UI group, with every button routed by an integer tag into on_click_button.
 * The constructor increments the platform's main-menu count and then reads it, along with the
 * first-open flag, to choose between a one-time welcome flow around a moved Play button and the
 * normal layer, and to decide whether to open the daily bonus. Each time the screen is shown, a
 * timed sale badge is created or removed; it counts down to a wall-clock end time. The back key
 * goes through handleBack, which closes a full-screen ad, defers to the top back handler, or
 * toggles an exit dialog whose layout follows polled ad availability.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.EndlessLevelEntry2;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.misalix.stickboy.newworld.ui.UIEffect;

//主界面
public class MainMenuScreen extends BaseScreen {

    /**
     * Button tags passed to setClicker or makeButton1 and dispatched in on_click_button; each must
     * stay distinct, and since the switch has no default an unknown tag is silently ignored.
     */
    private static final int M_SETTING = 1;
    private static final int M_7_DAYS = 2;
    private static final int M_SHOP = 3;
    private static final int M_PLAY = 4;
    private static final int M_MORE = 5;
    private static final int M_SALE = 6;
    private static final int M_ENDLESS = 7;
    private static final int M_FIRST_PLAY = 8;
    /**
     * Press scale applied to the menu buttons built here.
     */
    static final float scale_factor = 1.05f;
    static final int LOOP_CNT = 5;
    /**
     * Atlas for the menu sprites; init2 loads it, SaleGroup and ExitLayer also read it, and
     * dispose unloads it, so those groups must not outlive the screen.
     */
    static final String atlas = "mainScreen.atlas";
    /**
     * Preference key for the red dot on the More button; it defaults to true, and more() writes
     * false once, so the dot stays gone on later runs.
     */
    private static final String RED_MORE = "RM";

    ExitLayer exit_layer;
    ScalableAnchorActor redhat_more;
    Settings settings;
    TextureRegion redhat;
    MyBaseButton PLAY, endless;
    SpineData spineData;
    ComponentActor actor;
    SaleGroup saleGroup;
    UI ui;
    /**
     * Pairs read by ExitLayer.layout: the first entry is the title y and the second the shared
     * button-row y; ad_yy applies while the exit ad is showing.
     */
    private static final short[] ad_yy = {430, 45};
    private static final short[] yy = {300, 180};

    /**
     * Holds the UI, the sale badge and the sale popup; only the normal path of prepareFirstShow
     * attaches it to the stage, so on the welcome path none of its children are visible.
     */
    Group layer = new LayerGroup();

    /**
     * Shared clicker for buttons built directly with MyScaleButton; it forwards to the same
     * dispatcher as the UI's own buttons.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int id) {
            on_click_button(button, id);
        }
    };

    //退出全屏广告是否可用
    private static boolean isShowAd() {
        return PlatformUtils.query(6).b;
    }

    /**
     * Order matters: incMainCount must run before prepareFirstShow and updateDaily, which both
     * read the count, and init2 must create PLAY before prepareFirstShow can schedule
     * showFirstPlay to move it.
     */
    public MainMenuScreen(BaseGame game) {
        super(game);

        PlatformDC.get().incMainCount();
        settings = PlatformDC.get().getSettings();

        ui = new UI(0) {
            @Override
            protected void on_click(MyBaseButton button, int id) {
                MainMenuScreen.this.on_click_button(button, id);
            }
        };
        layer.addActor(ui);
        init2();

        prepareFirstShow();
        updateDaily();
    }

    /**
     * Back-key precedence, checked in order: a full-screen ad showing while the exit dialog is off
     * the stage gets closed; otherwise the top entry of backOp handles it; otherwise onBack
     * toggles the exit dialog.
     */
    void handleBack() {
        if (PlatformUtils.isShowingFullAd() && (exit_layer == null || exit_layer.getParent() == null)) {
            PlatformUtils.closeFullAd();
        } else if (backOp.size > 0) {
            backOp.peek().onBack(this);
        } else {
            onBack();
        }
    }

    /**
     * Schedules the daily bonus only when the network is open and today's bonus is unclaimed. In a
     * first-open session it fires only at main count 2, with no delay; otherwise only at count 1,
     * after 1.1 seconds. So a returning player's first menu visit opens it 1.1 s later, and later
     * visits do nothing.
     */
    void updateDaily() {
        PlatformDC dc = PlatformDC.get();
        if (!dc.isNetOpen() || DailyBonusLayer.isClaimedToday()) return;

        float dt = 0;
        if (dc.isFirstOpen()) {
            if (dc.getMainCount() != 2) return;
        } else {
            if (dc.getMainCount() != 1) return;
            dt = 1.1f;
        }
        // The action returns true, so it runs once and is removed; openDailyBonus_ rechecks its
        // conditions at that moment.
        stage.addAction(Actions.delay(dt, new Action() {
            @Override
            public boolean act(float delta) {
                openDailyBonus_(false);
                return true;
            }
        }));
    }

    /**
     * With force set, as from the seven-days button, the network and claimed checks are skipped;
     * hasClickDaily is set whenever the layer is shown.
     */
    void openDailyBonus_(boolean force) {
        if (force || PlatformDC.get().isNetOpen() && !DailyBonusLayer.isClaimedToday()) {
            DailyBonusLayer bonus = new DailyBonusLayer();
            bonus.scale_in(0.2f);
            stage.addActor(bonus);
            PlatformDC.get().hasClickDaily = true;
        }
    }

    /**
     * Only the first menu visit of a first-open session takes the welcome path; every other case
     * shows the normal layer at once.
     */
    void prepareFirstShow() {
        PlatformDC dc = PlatformDC.get();
        boolean isFirstOpen = dc.isFirstOpen();
        int mainCount = dc.getMainCount();
        if (isFirstOpen && mainCount == 1) {
            prepareFirstShow_();
        } else {
            stage.addActor(layer);
        }
    }

    void prepareFirstShow_() {
        // Waits 0.8 seconds before the welcome Play button appears.
        stage.addAction(Actions.delay(0.8f, new Action() {
            @Override
            public boolean act(float delta) {
                showFirstPlay();
                return true;
            }
        }));
    }

    /**
     * remove() detaches PLAY from the UI column so it can be re-added to the stage root, which is
     * needed because the layer holding the UI is not on the stage here. Its tag becomes
     * M_FIRST_PLAY, so a tap goes to onFirstPlay instead of the level screen.
     */
    void showFirstPlay() {

        final MyBaseButton play = PLAY;

        play.remove();
        final Group root = stage.getRoot();
        Helper.add(root, play, 400, 170);

        play.setScale(0.5f);
        // After a 0.2 s bounce to full size and a 2 s pause, the button pulses between scale 1.0
        // and 1.1 in 2-second halves forever.
        RepeatAction ra = Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 2), Actions.scaleTo(1.1f, 1.1f, 2)));
        play.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.2f, Interpolation.bounceOut),
                Actions.delay(2),
                ra
        ));

        play.setClicker(clicker, M_FIRST_PLAY);

        TextureAtlas aa = Utils.load_get("hello.atlas");
        ScalableAnchorActor welcome = new ScalableAnchorActor(aa.findRegion("welcome"));
        ScalableAnchorActor msg = new ScalableAnchorActor(aa.findRegion("message"));

        Helper.add(root, welcome, 400, 105);
        Helper.add(root, msg, 400, 50);

        welcome.setScale(0.5f);
        msg.setScale(0.5f);

        welcome.setAlpha(0.2f);
        msg.setAlpha(0.2f);

        // Two separate action instances are needed because an action belongs to only one actor at
        // a time.
        ParallelAction appear1 = Actions.parallel(Actions.alpha(1, 0.2f), Actions.scaleTo(1, 1, 0.2f));
        ParallelAction appear2 = Actions.parallel(Actions.alpha(1, 0.2f), Actions.scaleTo(1, 1, 0.2f));

        welcome.addAction(appear1);
        msg.addAction(appear2);
    }

    /**
     * Marks the first open as handled via tryFirstOpen(true), then switches to TransmitGame with
     * 1.
     */
    void onFirstPlay() {
        settings.tryFirstOpen(true);
        TransmitGame tg = new TransmitGame(game, 1);

        game.setScreen(tg);
        // hello.atlas is unloaded by a one-shot action on the new screen's stage, so the unload
        // happens on that stage's first act, after the switch, and not while this screen may still
        // draw the welcome sprites.
        tg.getStage().addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Utils.unload("hello.atlas");
                return true;
            }
        });
    }

    /**
     * Loads both atlases before any region lookups, then adds the background, the Spine character
     * and two button columns; the order of adds to the root sets drawing order, background first.
     */
    private void init2() {
        Utils.load("bgs/bgMain.atlas", TextureAtlas.class);
        Utils.load(atlas, TextureAtlas.class);

        ScalableAnchorActor bg = UI.makeSprite(Utils.load_get("bgs/bgMain.atlas"), "mainBg");
        bg.setAnchor(0, 0);
        Helper.add(stage.getRoot(), bg, 0, 0);

        //角色
        TextureAtlas aa = Utils.load_get(atlas);

        // The spine data keyed "EEMain" also supplies the animation name that showAnimation reads.
        spineData = PlatformDC.get().csv().getSpineData("EEMain");
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);

        actor = Objects.getCA();
        SkeletonComponent sc = Objects.skeletonDataToComponent(skeletonData);
        sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        actor.addComponent(sc);

        Helper.add(stage.getRoot(), actor, 400, 220);

        redhat = aa.findRegion("redhat");

        MyScaleButton s = ui.makeButton1(MyScaleButton.class, aa, "shezhi", M_SETTING);
        s.setScaleFactor(scale_factor).setSoundID(4);
        MyBaseButton h = new MyScaleButton(aa.findRegion("sevenDays")).setScaleFactor(scale_factor).setClicker(clicker, M_7_DAYS).setSoundID(4);
        MyBaseButton t = new MyScaleButton(aa.findRegion("shop")).setScaleFactor(scale_factor).setClicker(clicker, M_SHOP).setSoundID(4);
        // Column of shop, seven-days and settings buttons, all with sound 4 and the shared press
        // scale.
        ui.addCol(70, 70, 75, t, h, s);

        PLAY = new MyScaleButton(aa.findRegion("play")).setScaleFactor(scale_factor).setClicker(clicker, M_PLAY).setSoundID(4);
        final MyBaseButton moregames = new MyScaleButton(aa.findRegion("moregames")).setScaleFactor(scale_factor).setClicker(clicker, M_MORE).setSoundID(4);
        endless = new MyScaleButton(aa.findRegion("endless")).setScaleFactor(scale_factor).setClicker(clicker, M_ENDLESS).setSoundID(4);
        // Column at x 400 holding more games, endless and Play; endless and PLAY are kept in
        // fields because tryLockEndless and showFirstPlay position things around them.
        ui.addCol(400, 45, 70, moregames, endless, PLAY);

        tryLockEndless(aa);


        //More图标上的小红点
        if (settings.getPreferences().getBoolean(RED_MORE, true)) {
            // The dot copies the More button's scale every frame, so it pulses with that button's
            // press.
            redhat_more = new ScalableAnchorActor(redhat) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    setScale(moregames.getScaleX(), moregames.getScaleY());
                }
            };
            // The dot sits 6 left and 8 below the point half the button's width and height from
            // its position, and its origin is set to the button's position relative to the dot, so
            // both scale about the same point.
            final float xx = moregames.getX() + moregames.getWidth() / 2 - 6;
            final float yy = moregames.getY() + moregames.getHeight() / 2 - 8;
            ui.add(redhat_more, xx, yy);
            redhat_more.setOrigin(moregames.getX() - xx, moregames.getY() - yy);
        }
    }

    @Override
    public void show() {
        // Refreshes the sale badge on every show, so coming back from another screen picks up a
        // sale that started or expired meanwhile.
        super.show();
        PlatformUtils.call0(30);

        //关闭Feature
        PlatformUtils.closeFeatureView();

        updateSaleStatus();
    }

    void tryLockEndless(TextureAtlas aa) {
        // The mask is made touchable so taps land on it and not on the endless button beneath; the
        // lock is centred on the mask, nudged 2 left and 4 down.
        if (isEndlessLocked()) {
            // 加遮罩, 防止点住了
            ScalableAnchorActor mask = new ScalableAnchorActor(aa.findRegion("endlessMask"));
            ScalableAnchorActor lock = new ScalableAnchorActor(aa.findRegion("lock"));
            mask.setTouchable(Touchable.enabled);
            lock.setScale(0.65f);
            ui.add(mask, endless.getX(), endless.getY());
            float x = mask.getX() + mask.getWidth() / 2 - 2;
            float y = mask.getY() + mask.getHeight() / 2 - 4;
            ui.add(lock, x, y);
        }
    }

    /**
     * Returns false, so tryLockEndless adds no mask or lock.
     */
    boolean isEndlessLocked() {
        return false;
    }

    /**
     * When animation is true, plays the intro once. On the first menu visit it also shows a
     * full-screen ad when the animation completes, removing that listener so it fires once, and
     * registers a hook on the animation that calls S.play(56). When false, it jumps to the final
     * pose.
     */
    public void showAnimation(boolean animation) {
        SkeletonComponent sc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        Skeleton s = sc.getSkeleton();
        AnimationState as = sc.getAnimationState();
        s.setSlotsToSetupPose();

        String animName = spineData.s("animation");
        if (animation) {
            as.setAnimation(0, animName, false);
            if (PlatformDC.get().getMainCount() == 1) {
                as.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        PlatformUtils.showFullAd();
                        as.removeListener(this);
                    }
                });
                as.getHook().register(new MyUevent(animName, 0, null) {
                    @Override
                    public boolean invoke(int type, Object userData) {
                        S.play(56);
                        return false;
                    }
                });
            }
        } else {
            // Reaches the last pose by stepping the state 0.4 s at a time until the duration is
            // covered. For a 1.0 s animation the steps run at t = 0, 0.4 and 0.8, 1.2 s in all;
            // the track is non-looping, so it holds its final frame, and updateWorldTransform then
            // applies the pose to the bones.
            final Animation anim = s.getData().findAnimation(animName);
            final float total = anim.getDuration();
            as.setAnimation(0, animName, false);

            // 直接推进到动画结束时的姿态
            float d = 0.4f;
            for (float t = 0; t < total; t += d) {
                as.update(d);
                as.apply(s);
            }

            s.updateWorldTransform();

        }
    }

    /**
     * Countdown badge: a wobbling sale button with an hh:mm:ss label below it, counting toward
     * endTime in wall-clock millis and removing itself when time runs out.
     */
    private class SaleGroup extends Group {
        long endTime;
        long left_seconds;
        MyBaseButton btn;
        TexStringActor time;
        final StringBuilder sb = new StringBuilder();
        int tick;

        SaleGroup(long left_seconds, long endTime) {
            this.endTime = endTime;
            this.left_seconds = left_seconds;
            tick = 0;
            init();
        }

        void init() {
            TextureAtlas aa = Utils.load_get(atlas);
            MyScaleButton bb = new MyScaleButton(aa.findRegion("sale")).setScaleFactor(1.05f);
            bb.setClicker(clicker, M_SALE).setSoundID(4);
            bb.setPosition(760, 475 - 30);
            addActor(bb);

            btn = bb;

            // The label is drawn from atlas glyphs, digits from the "lv" regions plus a colon
            // region, so only digits and ':' can appear.
            TextureString str = new TextureString();
            str.addDigits(aa, "lv");
            str.add(':', aa.findRegion("colon"));
            time = new TexStringActor(str, formatTime(left_seconds));
            time.setPosition(760, 408);
            time.setScale(0.33f);
            addActor(time);

            addAnimation();
        }

        /**
         * Wobble: six swings to +10 and -10 degrees at 0.06 s each, back to 0, then a 3-second
         * rest, repeated without end (count -1).
         */
        void addAnimation() {
            Action a1 = Actions.repeat(6, Actions.sequence(
                    Actions.rotateTo(10, 0.06f),
                    Actions.rotateTo(-10, 0.06f)
            ));
            Action a2 = Actions.sequence(
                    a1,
                    Actions.rotateTo(0, 0.06f),
                    Actions.delay(3)
            );
            RepeatAction run2 = Actions.repeat(-1, a2);
            btn.addAction(run2);
        }


        @Override
        public void act(float delta) {
            super.act(delta);
            // The post-increment against 5 runs the check on every seventh frame: tick climbs from
            // 0 and resets when it reaches 6. Reading real time, not summing delta, keeps the
            // countdown right across pauses.
            if (tick++ > 5) {
                tick = 0;
                final long t = System.currentTimeMillis();
                final long left_seconds2 = (endTime - System.currentTimeMillis()) / 1000;
                // The label changes only when the whole-second value does; left_seconds is clamped
                // at 0, while the raw value is formatted, and a negative value calls onTimeout,
                // which records the end time, counts one showing and removes the group.
                if (left_seconds2 != left_seconds) {
                    left_seconds = Math.max(0, left_seconds2);
                    time.setString(formatTime(left_seconds2));
                    if (left_seconds2 < 0) {
                        onTimeout(t);
                    }
                }
            }
        }

        void onTimeout(long t) {
            Settings set = PlatformDC.get().getSettings();
            LimitSale.setLastEndTime(set, t);
            LimitSale.addShowCount(set);
            remove();
        }

        /**
         * Splits seconds into zero-padded hours, minutes and seconds; 3725 becomes "01:02:05". The
         * same StringBuilder is cleared and returned on each call, so a caller must use the result
         * before calling again.
         */
        StringBuilder formatTime(long sec) {
            final int seconds = (int) (sec % 60);
            final long min = sec / 60;
            final int minutes = (int) (min % 60);
            final int hours = (int) (min / 60);

            sb.setLength(0);
            if (hours < 10) sb.append('0');
            sb.append(hours);
            sb.append(':');
            if (minutes < 10) sb.append('0');
            sb.append(minutes);
            sb.append(':');
            if (seconds < 10) sb.append('0');
            sb.append(seconds);

            return sb;
        }
    }

    /**
     * Detaches the badge but keeps the field, so updateSaleStatus will not rebuild it while the
     * sale is still running.
     */
    public void tryRemoveSale() {
        if (saleGroup != null) {
            saleGroup.remove();
        }
    }

    @Override
    public void render(float delta) {
        // The back key is checked after the frame has been drawn.
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    /**
     * LimitSale supplies the remaining time, and endTime is rebuilt from now: 90 seconds left
     * gives an end 90,000 ms ahead. A group is created only when none exists, and it is removed
     * and nulled once no time is left.
     */
    void updateSaleStatus() {
        final Settings setting = PlatformDC.get().getSettings();
        final long t = System.currentTimeMillis();
        final long left_seconds = LimitSale.getLeftTime(setting, t);
        if (left_seconds > 0) {
            if (saleGroup == null) {
                long endTime = t + left_seconds * 1000;
                saleGroup = createSaleGroup(left_seconds, endTime);

                layer.addActor(saleGroup);
            }
        } else {
            if (saleGroup != null) {
                saleGroup.remove();
                saleGroup = null;
            }
        }
    }

    SaleGroup createSaleGroup(long left_seconds, long endTime) {
        return new SaleGroup(left_seconds, endTime);
    }

    @Override
    public void dispose() {
        // Unloads the two atlases loaded in init2; onFirstPlay unloads hello.atlas separately.
        super.dispose();

        Utils.unload("bgs/bgMain.atlas");
        Utils.unload(atlas);
    }

    /**
     * The red dot is cleared only on the first call and persisted with flush; later calls only
     * make the platform call and send the analytics event.
     */
    void more() {
        PlatformUtils.call0(8);
        PlatformUtils.flurry(FlurryMessage.make2("VIEW", "show_more"));
        if (redhat_more != null) {
            redhat_more.remove();
            redhat_more = null;
            settings.getPreferences().putBoolean(RED_MORE, false);
            settings.flush();
        }
    }

    void stick_fight_demo() {
        //火柴人迷你打斗
        FooScreen f = new FooScreen(game);
        f.setup(1);
        game.setScreen(f);
    }

    void on_click_button(MyBaseButton b, int tag) {
        switch (tag) {
            case M_SETTING:
                stage.addActor(new SettingUI().setup());
                break;
            case M_7_DAYS:
                openDailyBonus_(true);
                break;
            case M_SHOP:
                ShopScreen.pushShop(new ShopScreen(game).setup(true));
                break;
            case M_PLAY:
                // Play opens the level screen at the last played level recorded in PlatformDC.
                game.setScreen(new LevelScreen(game).setup(PlatformDC.get().last_played_glv()));
                break;
            case M_MORE:
                more();
                break;
            case M_SALE:
                onSale();
                break;
            case M_ENDLESS:
                openEndless();
                break;
            case M_FIRST_PLAY:
                onFirstPlay();
        }
    }

    void openEndless() {
        EndlessLevelEntry2 ee = new EndlessLevelEntry2(game);
        ee.setup();
        game.setScreen(ee);
    }

    void onSale() {
        // The popup reads endTime from saleGroup; it is reached only through the sale button
        // inside that group, so the group exists when this runs.
        LimitSale ui = new LimitSale(saleGroup.endTime);
        ui.setup();
        ui.scale_in(0.2f);
        layer.addActor(ui);
    }

    /**
     * Back is ignored during the first visit of a first-open session; otherwise the exit dialog is
     * built lazily once and toggled between shown and hidden.
     */
    void onBack() {
        PlatformDC dc = PlatformDC.get();
        if (dc.isFirstOpen() && dc.getMainCount() == 1) {
            return;
        }

        if (exit_layer == null) exit_layer = new ExitLayer().setup();

        if (exit_layer.getParent() == null) {
            exit_layer.show();
        } else {
            exit_layer.hide();
        }
    }

    /**
     * Exit confirmation with yes, more and no buttons over a dark mask; it polls whether the exit
     * ad is available and moves the title and buttons between two layouts.
     */
    class ExitLayer extends UIEffect {
        ScalableAnchorActor mask, title;
        MyBaseButton yes, more, no;
        private static final int POLL_COUNT = 5;
        int pollCounter = POLL_COUNT;
        boolean showing;
        private static final int TAG_YES = 1;
        private static final int TAG_NO = 2;
        private static final int TAG_MORE = 3;

        ExitLayer setup() {
            TextureAtlas aa = init();
            mask = makeMask(aa, "maskPlane");
            title = makeSprite(aa, "exTitle");

            yes = makeButton1(MyScaleButton.class, aa, "exYes", TAG_YES);
            more = makeButton1(MyScaleButton.class, aa, "exMore", TAG_MORE);
            no = makeButton1(MyScaleButton.class, aa, "exNo", TAG_NO);

            // Black mask at 85% opacity, centred at 400, 240.
            mask.setColor(0, 0, 0, 0.85f);
            add(mask, 400, 240);
            add(title, 400, 0);

            addRowCenter(400, 240, 0, yes, more, no);

            return this;
        }

        TextureAtlas init() {
            return Utils.load_get(atlas);
        }

        /**
         * The poll counter runs from 5 down to -1, triggers and resets, so the check happens every
         * seventh frame; layout runs only on a change, and showing records the last layout
         * applied.
         */
        @Override
        public void act(float delta) {
            super.act(delta);


            //定时轮询退出全屏广告是否显示, 状态变化时重新布局
            if (pollCounter-- < 0) {
                pollCounter = POLL_COUNT;

                final boolean show_ad = isShowAd();
                if (show_ad != showing) {
                    layout(show_ad);
                    showing = show_ad;
                }
            }
        }

        private void show() {
            // The exit ad is requested before availability is read, so the first layout reflects
            // the state right after that request.
            PlatformUtils.showFullExitAd();
            showing = isShowAd();
            layout(showing);
            stage.addActor(this);
            scale_in(0.4f);
        }

        private void layout(boolean showing) {
            short[] yy = showing ? ad_yy : MainMenuScreen.yy;
            title.setY(yy[0]);
            short buttonY = yy[1];
            yes.setY(buttonY);
            more.setY(buttonY);
            no.setY(buttonY);
        }

        private void hide() {
            // Closes any full-screen ad along with the dialog.
            PlatformUtils.closeFullAd();
            remove();
        }

        @Override
        protected void on_click(MyBaseButton button, int id) {
            switch (id) {
                case TAG_YES:
                    //退出游戏
                    Gdx.app.exit();
                    break;
                case TAG_MORE:
                    // More falls through to hide, so it both runs more() and closes the dialog.
                    MainMenuScreen.this.more();
                    //fall...
                case TAG_NO:
                    hide();
                    break;
            }
        }

    }
}
