/*
 * Shows a modal daily-reward panel with seven day icons laid out in a 4-3 grid, backed by a stored
 * claim count and last-claim server time in preferences. init3 loads the daily atlas, derives the
 * current day from the stored count, marks earlier days collected and, if today is unclaimed,
 * makes the current day active with a looping Spine animation that act advances. A claim grants
 * the reward from the parallel types/nums tables, stores the next count and time, blocks further
 * clicks via touch_off, then fades out and closes. close runs once, popping the back-key handler
 * pushed in onEnter, removing the layer and unloading the daily atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class DailyBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    static final String dailyAtlas = "daily.atlas";
    private static final long DAY_SECONDS = 24 * 3600L;
    private static final long DAY_MS = DAY_SECONDS * 1000L;
    /**
     * Preference keys; renaming either loses the stored progress that getLastBonusTime and
     * getBonusCountDay read back.
     */
    public static final String TAG_BONUS_TIME = "bonusTime1";
    public static final String TAG_BONUS_COUNT = "bonusCount";
    private static final int TAG_CLAIM = 1, TAG_CLOSE = 2, TAG_OFFLINE = 3;
    static final float yOff = 0;
    private static final float dy_ = 100;
    private static final float check_off_x = 0, check_off_y = -5;
    private static final int STATE_GOT = 1, STATE_ACTIVE = 2, STATE_INACTIVE = 3;
    private static final float low_ = 400 - 212;

    boolean closing;
    TextureAtlas ta;
    Settings settings;
    TextureRegion maskRegion, dayMask;
    Day[] days;
    TextureRegion check;
    SkeletonRenderer renderer;
    SkeletonActor bonus_day;
    int dayIndex;
    Group offlineG;
    boolean offline, touch_off;

    public DailyBonusLayer() {
        // init3 must run first: it loads the atlas and sets the offline flag that handleOffline
        // reads.
        init3();
        handleOffline();
    }

    void debugLog() {
        long t = PlatformDC.get().getStartServerTime();
        long last = getLastBonusTime(settings);
        boolean claimed = isClaimedToday();
        int day = getDayIndex(settings);
        int c = getBonusCountDay(settings);
        System.out.printf("server time = %d, last time = %d, claimed=%b, bonusCount=%d, index = %d\n",
                t, last, claimed, c, day);
    }

    private void handleOffline() {
        if (offline) {
            showOffline();
        }
    }

    void showOffline() {
        if (offlineG == null) offlineG = initOffline();
        addActor(offlineG);
    }

    /**
     * The dim button is twice the stage size around its centre so it covers the screen even when
     * offset; clicking it sends TAG_OFFLINE, which removes this group, and the label is
     * untouchable so taps on it fall through to the button.
     */
    Group initOffline() {
        MyBaseButton dark = new MySimpleButton(maskRegion);
        Group g = new Group();
        g.setBounds(0, 0, 800, 480);
        dark.setClicker(getClicker(), TAG_OFFLINE);
        dark.setColor(0f, 0f, 0f, 0.35f);
        dark.setAnchor(0.5f, 0.5f);
        dark.setPosition(400, 240);
        dark.setSize(800 * 2, 480 * 2);
        dark.setOrigin(400, 240);
        g.addActor(dark);
        ScalableAnchorActor offlineL = makeSprite(ta, "noConnection");
        offlineL.setPosition(400, 266);
        offlineL.setTouchable(Touchable.disabled);
        g.addActor(offlineL);
        return g;
    }

    public static int getBonusCountDay(Settings settings) {
        return settings.getPreferences().getInteger(TAG_BONUS_COUNT, 0);
    }

    /**
     * The day index is the raw stored count; init3 wraps it into the seven-day period.
     */
    public static int getDayIndex(Settings settings) {
        return getBonusCountDay(settings);
    }

    public static long getLastBonusTime(Settings settings) {
        // Returns -1 when nothing was ever claimed, which isClaimedToday treats as unclaimed.
        return settings.getPreferences().getLong(TAG_BONUS_TIME, -1);
    }

    /**
     * Compares whole-day numbers of the server clock, e.g. start time 180000 and last claim 172800
     * both divide by 86400 to 2, so today counts as claimed; day boundaries fall at multiples of
     * DAY_SECONDS.
     */
    public static boolean isClaimedToday() {
        PlatformDC pc = PlatformDC.get();
        long last = getLastBonusTime(pc.getSettings());
        if (last > 0)
            return pc.getStartServerTime() / DAY_SECONDS == last / DAY_SECONDS;
        else
            return false;
    }

    /**
     * Looks up the reward by index 0..6; index 6 is TYPE_COIN and adds 3000 coins, the others pass
     * their type code to addBuf.
     */
    void addAward(int index) {
        byte type = bonusType(index);
        int n = number(index);
        if (type == TYPE_COIN) {
            settings.addCoin(n);
        } else {
            settings.addBuf(type, n);
        }
    }

    int number(int index) {
        return nums[index];
    }

    byte bonusType(int index) {
        return types[index];
    }


    /**
     * Order matters: updateClaimState uses dayIndex before the pre-increment, and the increment
     * stores the count of claims made, e.g. claiming index 2 gives 5 of TYPE_ICE and stores count
     * 3. touch_off is set before the fade so the claim button cannot fire twice.
     */
    void on_claim() {
        if (isClaimedToday()) close();
        else {
            if (offline) showOffline();
            else {
                addAward(dayIndex);
                days[dayIndex].setTextureRegion(ta.findRegion("dbIconO" + (dayIndex + 1)));
                updateClaimState();
                onClaimDailyBonus(++dayIndex);
                touch_off = true;
                addAction(Actions.sequence(Actions.delay(0.5f),
                        Actions.alpha(0, 0.8f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        })
                ));
                S.play(30);
            }
        }
    }

    void fadeOut() {
        addAction(Actions.delay(0.8f, Actions.sequence(
                Actions.alpha(0, 0.8f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        close();
                        return true;
                    }
                })));
    }

    /**
     * The closing flag makes repeated calls from the close button, back key and the end of the
     * fade no-ops after the first.
     */
    void close() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (!closing) {
            closing = true;
            BackKeyObject.pop(screen, this);
            remove();
            unload();
            S.play(4);
        }
    }

    /**
     * State becomes STATE_GOT before the skeleton and renderer are nulled, because Day.drawMe
     * dereferences both only in STATE_ACTIVE; nulling bonus_day also stops act from updating the
     * animation.
     */
    void updateClaimState() {
        Day day = days[dayIndex];
        days[dayIndex].state = STATE_GOT;
        bonus_day = null;
        renderer = null;
        ScalableAnchorActor checkA = new ScalableAnchorActor(check);
        add(checkA, day.getX() + check_off_x, day.getY() + check_off_y);
        checkA.setColor(1, 1, 1, 0);
        checkA.addAction(Actions.alpha(1, 0.6f));
    }

    void unload() {
        Utils.unload(dailyAtlas);
    }

    /**
     * Four icons form a row centred at x 400 with spacing 117; days 4 and 5 sit dy_ (100) below
     * days 0 and 1, and day 6 is centred under days 2 and 3 on the same row and drawn 4 wider.
     */
    private void layoutDays(AnchorActor[] days, int tight_, int yy) {
        addRowCenter(400, 117, 288 + yy, days[0], days[1], days[2], days[3]);
        add(days[4], days[0].getX(), days[0].getY() - dy_);
        add(days[5], days[1].getX(), days[1].getY() - dy_);
        // centered below days[2] and days[3]
        add(days[6], (days[2].getX()+days[3].getX()) / 2 - 1, days[4].getY());
        days[6].setWidth(days[6].getWidth()+4);
    }

    /**
     * Draws its icon, then an overlay picked by state: the check mark, the dark mask, or the
     * shared Spine skeleton placed at this actor's position.
     */
    class Day extends ScalableAnchorActor {
        int state;
        TextureRegion mask, check;

        public Day(TextureRegion region) {
            super(region);
            setScale(0.90f);
        }

        @Override
        public void drawMe(Batch batch, float parentAlpha) {
            drawRegion(batch, region, 0, 0, getWidth(), getHeight());
            switch (state) {
                case STATE_GOT:
                    drawRegion(batch, check, 0, -5);
                    break;
                case STATE_INACTIVE:
                    drawRegion(batch, mask, 0, 0);
                    break;
                case STATE_ACTIVE:
                    // bonus_day and renderer are non-null here because init3 creates both whenever
                    // it sets a day to STATE_ACTIVE.
                    Skeleton skeleton = bonus_day.getSkeleton();
                    skeleton.setPosition(getX(), getY());
                    skeleton.updateWorldTransform();
                    renderer.draw(batch, skeleton);
                    break;
            }
        }

        void drawRegion(Batch batch, TextureRegion r, float x, float y) {
            drawRegion(batch, r, x, y, r.getRegionWidth(), r.getRegionHeight());
        }

        /**
         * The actor position is treated as the centre: the region is shifted back by half its size
         * and scaled and rotated about its own centre using the actor's scale.
         */
        void drawRegion(Batch batch, TextureRegion r, float x, float y, float w, float h) {
            batch.draw(r, getX() + x - 0.5f * w, getY() + y - 0.5f * h,
                    w / 2, h / 2, w, h, getScaleX(), getScaleY(), getRotation());
        }
    }

    /**
     * Builds a full-stage 800x480 plane tinted black at the given alpha, anchored at the
     * bottom-left corner.
     */
    static ScalableAnchorActor makeMask(TextureRegion region, float alpha) {
        ScalableAnchorActor mask = new ScalableAnchorActor(region);
        mask.setColor(0, 0, 0, alpha);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setOrigin(400, 240);
        mask.setPosition(0, 0);
        return mask;
    }

    void load() {
        Utils.load(dailyAtlas, TextureAtlas.class);
        // Blocks until the atlas is loaded so getTextureAtlas can return it at once.
        Utils.finishLoading();
        ta = Utils.getTextureAtlas(dailyAtlas);
    }

    private static final byte TYPE_BOMB = 0, TYPE_ICE = 1, TYPE_HEAL = 2,
            TYPE_SHIELD = 3, TYPE_STIMULANT = 4, TYPE_PORTAL = 5,
            TYPE_COIN = 10;
    /**
     * Parallel tables indexed by day 0..6: nums[i] is the amount of types[i]; their seven entries
     * match getAwardPeriod.
     */
    private static final byte[] types = {
            TYPE_BOMB, TYPE_PORTAL, TYPE_ICE, TYPE_HEAL, TYPE_SHIELD, TYPE_STIMULANT, TYPE_COIN
    };
    private static final short[] nums = {
            3, 5, 5, 5, 8, 8, (short) 3000
    };

    void init3() {
        load();
        settings = PlatformDC.get().getSettings();
        offline = !PlatformDC.get().isNetOpen();

        maskRegion = ta.findRegion("maskPlane");
        // Narrows the region to one texel at (1,1), so stretching it over the screen gives a flat
        // colour.
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
        check = ta.findRegion("check");
        ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                Group p = getParent();
                if (p != null) {
                    // Counter-scales by the parent's scale so the dim plane stays full size when
                    // the parent group is scaled.
                    setScale(1 / p.getScaleX(), 1 / p.getScaleY());
                    super.draw(batch, parentAlpha);
                }
            }
        };
        mask.setSize(800, 480);
        mask.setColor(Const.mask_color);
        add(mask, 400, 240);
        TextureAtlas ta_ = Utils.load_get("shop.atlas");
        add(makeSprite(ta_, "uiBg2"), 400, 240);
        add(makeSprite(ta, "dailyTitle"), 400, 367);
        add(makeSprite(ta, "line"), 400, 399 - 53);
        add(makeButton1(MyScaleButton.class, ta, "btnClaim", TAG_CLAIM), 400, 110);
        add(makeButton1(MyScaleButton.class, ta, "btnX", TAG_CLOSE), 646, 405);
        days = new Day[7];
        dayMask = ta.findRegion("dayMask");
        for (int i = 0; i < days.length; i++) {
            Day d = new Day(ta.findRegion("dbIconO" + (i + 1)));
            d.state = STATE_INACTIVE;
            d.mask = ta.findRegion("mask" + (i + 1));
            d.check = check;
            days[i] = d;
            System.out.printf("day %d region size = %d x %d\n", i + 1, d.getTextureRegion().getRegionWidth(),
                    d.getTextureRegion().getRegionHeight());
        }
        layoutDays(days, 0, 0);
        dayIndex = getDayIndex(settings);
        final int awardPeriod = getAwardPeriod();
        boolean claimedToday = isClaimedToday();
        // Wraps the count into the period, e.g. count 7 claimed today gives 7 so all seven days
        // show collected; count 7 unclaimed gives 0 for a new cycle; count 9 gives 2.
        if (claimedToday && dayIndex % awardPeriod == 0) {
            dayIndex = awardPeriod;
        } else if (dayIndex >= awardPeriod) {
            dayIndex = dayIndex % awardPeriod;
        }
        for (int i = 0; i < dayIndex; ++i) {
            days[i].state = STATE_GOT;
        }
        // Here dayIndex is below 7: the only case leaving it at 7 requires today to be claimed.
        if (!claimedToday) {
            days[dayIndex].state = STATE_ACTIVE;
            SpineData spineData = PlatformDC.get().csv().getSpineData("Edaily");
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);
            bonus_day = new SkeletonActor(skeletonData);
            // The seventh day (index 6) loops the "animation2" entry, other days the "animation"
            // entry.
            bonus_day.getAnimationState().setAnimation(0, getAnimationName(spineData, dayIndex), true);
            renderer = new SkeletonRenderer();
        }
    }

    String getAnimationName(SpineData data, int index) {
        return index == 6 ? data.s("animation2") : data.s("animation");
    }

    public static int getAwardPeriod() {
        return 7;
    }

    /**
     * The Spine state is advanced and applied here each frame while a day is active; Day.drawMe
     * only positions and renders it.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (bonus_day != null) {
            AnimationState state = bonus_day.getAnimationState();
            state.update(delta);
            state.apply(bonus_day.getSkeleton());
        }
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        // After a claim touch_off ignores every button for the rest of the fade-out.
        if (!touch_off) {
            switch (tag) {
                case TAG_CLAIM:
                    on_claim();
                    break;
                case TAG_CLOSE:
                    close();
                    break;
                case TAG_OFFLINE:
                    if (offlineG != null) offlineG.remove();
                    break;
            }
        }
    }

    @Override
    public void onBack(BaseScreen screen) {
        close();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Registers for the back key; close pops the same entry.
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    /**
     * Stores the server start time and the new count, then flushes so they persist; isClaimedToday
     * compares against this stored time.
     */
    public void onClaimDailyBonus(int index) {
        long t = PlatformDC.get().getStartServerTime();
        settings.getPreferences().putLong(TAG_BONUS_TIME, t);
        settings.getPreferences().putInteger(TAG_BONUS_COUNT, index);
        settings.flush();
        PlatformUtils.call0(21);
        PlatformUtils.flurry(FlurryMessage.make("VIEW", "daily_bonus", "day_" + index));
    }
}
