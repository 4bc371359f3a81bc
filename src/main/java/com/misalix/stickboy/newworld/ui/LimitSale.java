/*
 * Runs a limited-time sale popup and the schedule that decides when it appears, with the window
 * state kept in preferences. The static methods read and write a start timestamp, an end timestamp
 * and a counter under fixed keys. getLeftTime and shouldShow work out from those values whether a
 * two-day window is open. onSuccess grants the purchased bundle, records the end time and closes
 * any open popup. An instance is built with an end time, then setup() loads the atlas, builds the
 * actors and picks a bundle. act() then ticks the on-screen countdown until close() removes it and
 * unloads the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Date;
import java.util.TimeZone;

public class LimitSale extends UIEffect implements BackKeyObject.BackKeyOp {
    private static final String TAG = "LimitSale";
    /**
     * One day in milliseconds, used to convert between epoch time and whole days.
     */
    public static final long DAY = 1000*60*60*24;
    private static final int HOUR_IN_SECONDS = 3600;
    /**
     * The sale window length in seconds: 3600 * 24 * 2 = 172800.
     */
    public static final int TIME_IN_SECONDS = HOUR_IN_SECONDS * 24 * 2;
    private static final String START_TIME = "lsS";
    private static final String END_TIME = "lsE";
    private static final String BUY_CNT="BuyLimitCount";
    static final String atlas = "sale.atlas";
    /**
     * Two bundles of three buff indices; the selected row index also offsets the goods id by 6
     * when buying.
     */
    private static final int[][] BUF_TYPE = {
            {2, 3, 1}/*鹿蜀、千里瞳、醉竹郎*/,{0,4,5}/*双足蹦蹦跳、湿身护体膏、水中逍遥*/
    };
    private static final short COIN_NUMBER = 5000;
    private static final short BUF_COUNT = 20;
    private static final float yOff = 0;
    public static final int TAG_X = 1;
    public static final int TAG_BUY = 2;
    SpineData spineData;
    TexStringActor time;

    final StringBuilder sb=new StringBuilder(8);
    long endTime;
    /**
     * Seconds remaining shown by the timer, clamped to zero in act().
     */
    long left_sec;
    /**
     * Frame countdown so the timer is recomputed roughly every sixth frame instead of every frame.
     */
    int tickCounter;
    int id;
    Settings settings;
    ComponentActor animation;
    TextureAtlas textureAtlas;
    public LimitSale(long endTime){
        this.endTime = endTime;
        // Integer division truncates to whole seconds; this is negative if endTime has already
        // passed.
        left_sec=(this.endTime-System.currentTimeMillis())/1000;
        this.settings = PlatformDC.get().getSettings();
    }
    /**
     * Increments the counter that getShowCount reads, so the next sale picks the other bundle row.
     */
    public static void addShowCount(Settings settings) {
        if (settings ==null) settings = PlatformDC.get().getSettings();
        int i = settings.getPreferences().getInteger(BUY_CNT, 0);
        settings.getPreferences().putInteger(BUY_CNT, i + 1);
    }

    /**
     * Shifts to local standard time with the raw offset (ignoring daylight saving), counts whole
     * days since the epoch, and adds 4 because day 0 was a Thursday. As a result, 0 is Sunday and
     * 6 is Saturday; for example, time 0 in UTC gives (0+4)%7 = 4, Thursday.
     */
    public static int dayOfWeak(long curTime) {
        long x = curTime + TimeZone.getDefault().getRawOffset();
        int d = (int)(((x/DAY)+4)%7);
        return d;
    }

    public static long getLastEndTime(Settings settings) {
        if (settings == null) settings = PlatformDC.get().getSettings();
        return settings.getPreferences().getLong(END_TIME, -1);
    }

    public static long getLastStartTime(Settings settings) {
        if (settings==null) settings = PlatformDC.get().getSettings();
        long s = settings.getPreferences().getLong(START_TIME, -1);
        return s;
    }

    /**
     * 获取剩余显示秒数
     * */
    public static long getLeftTime(Settings settings, long curTime) {
        long s = getLastStartTime(settings);
        long e = getLastEndTime(settings);
        final long day2 = DAY * 2;
        if (s <= 0) {
            // First run: setting end one millisecond before start keeps e < s, which marks the
            // window as open and not bought.
            setLastStartTime(settings, curTime);
            setLastEndTime(settings, curTime-1);
            settings.flush();
            logShow();
            return LimitSale.TIME_IN_SECONDS;
        } else if (curTime <= s) {
            // Time error
            return -1;
        } else {
            if (curTime < s + day2) {
                // Inside the two days after start, seconds remain only if nothing was bought since
                // start, because onSuccess sets e to the purchase time.
                return (e < s)? (s + day2 - curTime) / 1000 : -1;
            } else {
                if (curTime < e) {
                    // Time error
                    return -1;
                }
                // A new window may only open on Saturday (6) or Sunday (0), and only at least
                // three whole days after the last end time.
                int i = dayOfWeak(curTime);
                if (i != 0 && i != 6)
                    return -1;
                if ((curTime - e) / DAY < 3) { // 3天内
                    return -1;
                }
                Date nowTime = new Date(curTime);
                // Seconds since local midnight. On Sunday a full day is added so the window is
                // anchored to Saturday's midnight; for example, Sunday 10:00 gives 36000 + 86400 =
                // 122400, start becomes Saturday 00:00, and the result is 172800 - 122400 = 50400
                // seconds.
                long todayPassed = nowTime.getHours()*3600 + nowTime.getMinutes()*60 + nowTime.getSeconds();
                if (i==0) todayPassed += 3600 * 24;
                s = curTime - todayPassed * 1000;
                setLastStartTime(settings, s);
                logShow();

                return (TIME_IN_SECONDS-todayPassed);
            }
        }
    }

    public static int getShowCount(Settings settings) {
        // With no stored value, a random 0 or 1 is stored so the bundle choice stays the same
        // across later calls.
        int x = settings.getPreferences().getInteger(BUY_CNT, -1);
        if (x < 0) {
            x = MathUtils.random(0, 1);
            settings.getPreferences().putInteger(BUY_CNT, x);
        }
        return x;
    }

    private static void logShow() {
        PlatformUtils.flurry(FlurryMessage.make2("LTO", "lto_show"));
    }

    /**
     * idx must be 0 or 1 to index BUF_TYPE; GOODS_ID[idx+6] matches the goods id that buy()
     * passes.
     */
    public static void onSuccess(int idx) {
        Settings settings = PlatformDC.get().getSettings();
        settings.addCoin(COIN_NUMBER);
        if (!settings.isAdFree()) {
            PlatformUtils.forceCloseAd();
            settings.adFree();
        }
        final int buf[] = BUF_TYPE[idx];
        for (int i : buf) {
            settings.addBuf(i, BUF_COUNT);
        }
        addShowCount(settings);
        // Writing the purchase time as the end time makes e >= s, so both getLeftTime and
        // shouldShow close the current window.
        setLastEndTime(settings, System.currentTimeMillis());
        settings.flush();

        FlurryMessage fm = FlurryMessage.make("LTO", "lto_buy_ok", ShopScreen.GOODS_ID[idx+6]);
        PlatformUtils.flurry(fm);
        fm.key = "lto_lv";
        fm.val = "lv_" + Math.min(Levels.level_count(), settings.getLockedLv()-1);
        PlatformUtils.flurry(fm);

        final BaseScreen baseScreen = Utils.getBaseGame().getBaseScreen();
        // Finds the open popup through the name assigned in setup().
        final Actor actor = baseScreen.getStage().getRoot().findActor("LimitSale");
        if (actor!=null) ((LimitSale) actor).close();
        if (baseScreen instanceof MainMenuScreen) {
            ((MainMenuScreen)baseScreen).tryRemoveSale();
        }
    }

    public static void setLastEndTime(Settings settings, long v) {
        if (settings==null) settings = PlatformDC.get().getSettings();
        settings.getPreferences().putLong(END_TIME, v);
    }

    public static void setLastStartTime(Settings settings, long v) {
        if (settings==null) settings = PlatformDC.get().getSettings();
        settings.getPreferences().putLong(START_TIME, v);
    }

    /**
     * True when no start is stored. It is false before the start time, and false inside the
     * two-day window after a purchase. After the window it is true only on weekday values 0 or 1.
     */
    public static boolean shouldShow(Settings settings, long curTime) {
        final long s = getLastStartTime(settings);
        final long e = getLastEndTime(settings);
        final long day2 = DAY * 2;
        boolean show = true;
        if (s > 0) {
            if (curTime <= s) {
                show = false;
            } else if (curTime < s + day2) {
                if (e >= s)
                    show = false;
            } else {
                show = dayOfWeak(curTime) <= 1;
            }
        }
        return show;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Post-decrement means the check runs when the counter drops below zero, then the counter
        // resets to 5.
        if ((tickCounter--) < 0) {
            tickCounter = 5;
            long now = (endTime - System.currentTimeMillis())/1000;
            if (now != left_sec) {
                // left_sec is set before formatTime because formatTime reads the field, not a
                // parameter.
                left_sec = Math.max(0,now);
                time.setString(formatTime(sb));
            }
            if (now < 0) {
                // Once the deadline passes the counter is pushed so high that further updates
                // effectively stop.
                tickCounter = 1000000;
            }
        }
    }

    void addEffect(TextureAtlas ta, int i) {
        PlatformDC dc = PlatformDC.get();
        // Animation names come from the "Lsale" spine data entries "ani<i>0" and "ani<i>1"; for
        // example, bundle 1 uses ani10 and ani11.
        SpineData spineData = dc.csv().getSpineData("Lsale");
        ComponentActor a = new ComponentActor();
        final SkeletonComponent skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(dc.getSkeletonData(spineData, true));
        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        a.addComponent(skeletonComponent);
        add(a, 280, 100);
        final AnimationState as = skeletonComponent.getAnimationState();
        final String aniN0=spineData.s("ani" + i + "0");
        final String aniN1=spineData.s("ani" + i + "1");
        // Loops forever: the first animation plays for 4 seconds, then the second for 2 seconds.
        a.addAction(Actions.repeat(-1, Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {as.setAnimation(0, aniN0, true);}
                }), Actions.delay(4),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {as.setAnimation(0, aniN1, true);}
                }),
                Actions.delay(2)
        )));
        this.animation = a;
        this.spineData = spineData;
    }

    void addM(TextureAtlas ta) {
        ScalableAnchorActor light = makeSprite(ta, "light");
        add(light, 280, 170);
        ScalableAnchorActor baoxiang = makeSprite(ta, "baoxiang");
        add(baoxiang, 340, 250);
        // The light sprite spins a full turn every 8 seconds, indefinitely.
        light.addAction(Actions.repeat(-1, Actions.rotateBy(360, 8)));
    }

    void buy() {
        // The goods id is the bundle row plus 6, matching the offset used in onSuccess.
        PlatformUtils.buyGoods(id + 6);
        PlatformUtils.flurry(FlurryMessage.make("LTO", "lto_buy_click", "lv_"
                + Math.min(Levels.level_count(), settings.getLockedLv() - 1)));
    }

    void close() {
        // Pops the back-key handler pushed in onEnter before the actor is removed and its atlas
        // unloaded.
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
        remove();
        Utils.unload(atlas);
    }

    /**
     * Formats as hh:mm:ss with zero padding; for example, 50400 seconds gives "14:00:00". Hours
     * above 99 print with more digits.
     */
    StringBuilder formatTime(StringBuilder sb) {
        long sec = left_sec;
        long ss = sec%60, mm = sec/60;
        long mi = mm%60, hh = mm/60;
        sb.setLength(0);
        if (hh < 10) {
            sb.append('0');
        }
        sb.append(hh).append(':');
        if (mi < 10) {
            sb.append('0');
        }
        sb.append(mi).append(':');
        if (ss < 10) {
            sb.append('0');
        }
        sb.append(ss);
        return sb;
    }

    TextureAtlas init() {
        return Utils.load_get(atlas);
    }

    void layoutIcons(ScalableAnchorActor[] icons) {
        // These are fixed positions for up to four icons; an array longer than four would index
        // past these tables.
        final float pos_y[] = {292.5f, 295f, 234.5f, 188.5f};
        final float pos_x[] = {225, 333, 268, 306.5f};
        for (int i=0;i<icons.length;i++) {
            icons[i].setPosition(pos_x[i], pos_y[i]+yOff);
        }
    }
    void layoutNumbers(ScalableAnchorActor[] numbers) {
        final float posX[] = {270, 384, 310, 350};
        final float posY[] = {275, 275, 220, 176};
        for (int i=0;i<numbers.length;i++) {
            numbers[i].setPosition(posX[i], posY[i]+yOff);
        }
    }

    @Override
    public void onBack(BaseScreen screen) {
        close();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Registers for the back key so onBack closes the popup; close() pops this registration.
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_X: {
                close();
                break;
            }
            case TAG_BUY: {
                buy();
                break;
            }
        }
    }

    public void setup() {
        // The name must be set so onSuccess can find this actor in the stage.
        setName(TAG);
        // id must be set before addEffect and setupItems, which both use it to choose the art.
        id = getShowCount(settings) % BUF_TYPE.length;
        TextureAtlas ta = init();
        add(makeMask(ta,"maskPlane"), 400, 240);
        ScalableAnchorActor bg = makeSprite(ta, "saleBg");
        add(bg, 400, 240);
        addEffect(ta, id);
        add(makeSprite(ta,"saleTitle"), 400, 365);
        add(makeSprite(ta, "line"), 400, 338);

        add(makeSprite(ta,"adfree"), 592, 366);
        add(makeSprite(ta,"off"), 530, 280);
        add(makeSprite(ta,"timerIcon"), 475, 205);
        add(makeSprite(ta,"timeBg"), 545, 205);

        MyBaseButton button = makeButton1(MySimpleButton.class, ta, "btnX", TAG_X);
        button.setSoundID(4);
        add(button, 646, 405);

        button = makeButton1(MyScaleButton.class, ta, "buy", TAG_BUY);
        button.setSoundID(4);
        add(button, 530, 130);

        setupItems(ta);

        TextureString ts=new TextureString();
        ts.addDigits(ta, "ls");
        ts.add(':', ta.findRegion("lsColon"));
        // Builds the digit string from regions "ls0" and onward plus a colon region. It must exist
        // before act() first runs, since act writes to it.
        time = new TexStringActor(ts, formatTime(sb));
        time.setScale(0.5f);
        add(time, 545, 205);

    }

    void setupItems(TextureAtlas ta) {
        // One array is reused: first for the bundle-specific icons "saleIcon<id><i>", then for the
        // shared "number0" to "number3" labels.
        ScalableAnchorActor[] act = new ScalableAnchorActor[4];
        final String pre = "saleIcon"+id;
        for (int i=0;i<act.length;i++) {
            act[i] = makeSprite(ta, pre+i);
            addActor(act[i]);
        }
        layoutIcons(act);

        for (int i=0;i<act.length;i++) {
            act[i] = makeSprite(ta, "number"+i);
            addActor(act[i]);
        }
        layoutNumbers(act);
    }
}
