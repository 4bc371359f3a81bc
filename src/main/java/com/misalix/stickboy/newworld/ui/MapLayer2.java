/*
 * Builds and scrolls a horizontal level-select map. setup stacks three wrapping parallax Layer
 * actors (clouds, middle scenery, ground) beneath one icon per level, with a clickable LvBtn for
 * each unlocked level and a LockLv for the rest, joined by LinkDots. Scrolling changes only the
 * group's x. Each Layer scales that x by its factor, and level actors draw only near the 800-wide
 * screen, shrinking as they move away from its centre. A drag runs through onTouchDown,
 * onTouchDrag and onTouchUp, and ends in a snap-back or a decelerating fling.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashMap;
import java.util.Map;

/** 地图
 *
 * Layer:
 * 每个Layer代表一个横向滚动层，可以重复使用，不需要覆盖初始给定区域！（否则跳动）
 * x:                x0 <= x1   <= x2
 * drawX = x - MapX: -800 ~ 0   ~ 800
 * */
@Deprecated
public class MapLayer2 extends Group {
    /**
     * Level 1 sits at map x 400, half the 800-wide screen, and all icons share y 240; each
     * following level is 200 further right.
     */
    static final float lv1_x = 400, lv_y = 240;
    static final float lv_dx = 200; // 相邻lv中心x距离
    /**
     * lv_ox and lv_oy are the number's offset from an icon's centre; off_x and off_y trim the
     * region size that drawBg uses to place its pivot.
     */
    static final float lv_ox = 50, lv_oy = -57.2f;
    static final float off_x = 5, off_y = 2;

    /**
     * Map x of a level's centre, e.g. level 3 gives 400 + 2*200 = 800.
     */
    static float xAt(int lv) {
        return lv1_x + (lv - 1) * lv_dx;
    }

    static float yAt(int lv) {
        return lv_y;
    }

    /** 与有效点击相关 */
    private static final int TOUCH_RANGE = 8;

    /**
     * The dot trail after a level starts halfway to the next icon, less 4, e.g. level 1 gives 400
     * + 100 - 4 = 496.
     */
    static float link_x_start(int lv) {
        return xAt(lv) + lv_dx/2 - 4;
    }
    static float link_y_start(int lv) {
        return yAt(lv);
    }

    TextureAtlas ta;
    TextureString ts;
    TexStringActor tsa;
    /**
     * Shared scratch text: init binds tsa to it, so each number draw clears and refills it before
     * drawing.
     */
    final StringBuilder sb = new StringBuilder();
    final TextureString digits = new TextureString();
    TextureRegion mask, lock;
    /**
     * One entry per level, filled by initLevels at index level-1.
     */
    LV[] levels = new LV[Levels.level_count()];
    private static int pageLength() {
        return 1600;
    }

    /**
     * Stores the screen and platform settings, then loads every atlas region through init; setup
     * must still run before the map shows anything.
     */
    MapLayer2(LevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }

    LevelScreen screen;
    Settings settings;
    /** 第一个未解锁的关卡(从1开始) */
    int locked_lv;
    /** 待玩中 */
    int selected_lv;

    /**
     * Scratch vector reused by updateScale on every call.
     */
    final Vector2 v2 = new Vector2();

    /** return actor.scaleX; 越远离中心, 缩放系数越小 */
    float updateScale(Actor actor) {
        // Stage x of the actor's local origin, which moves as the group scrolls.
        actor.localToStageCoordinates(v2.set(0, 0));
        float screenX = v2.x;
        float off_y = Math.abs(screenX - 400);
        // Scale is 1.2 at stage x 400 and falls linearly to 0.8 at 200 or more away; 100 away
        // gives 1.2 - 0.4*0.5 = 1.0. Callers pass the result to setScale.
        float scale = (1.2f - 0.4f * Math.min(1, off_y / 200));
        return scale;
    }

    /**
     * Data holder for the LV drawing path: level number, background region and star region, with
     * position and scale taken from Actor.
     */
    static class LV extends Actor {
        int glv;
        TextureRegion bg;
        TextureRegion star;
    }

    /** 关卡的星数 */
    int getStar(int level) {
        return settings.getLvStar(level);
    }

    int getSelectedLv() {
        return selected_lv;
    }

    /**
     * Levels.type picks each background. Levels below the locked one get a star from their saved
     * count, and the rest get none. Types must stay within 0..5 and star counts within 0..3, or
     * the array lookups throw.
     */
    void initLevels(TextureAtlas atlas) {
        TextureRegion[] bgs = new TextureRegion[6];
        for (int i = 0; i < bgs.length; i++) {
            bgs[i] = atlas.findRegion("lvIcon" + i);
        }
        TextureRegion[] starIcons = new TextureRegion[4];
        for (int i = 0; i < starIcons.length; i++) {
            starIcons[i] = atlas.findRegion("lvStar" + i);
        }
        int lockedLv = settings.getLockedLv();
        int i;
        // The first loop stops at the locked level or the array end; the second loop continues
        // from the same i.
        for (i = 1; i <= levels.length && i < lockedLv; i++) {
            LV lv = new LV();
            lv.glv = i;
            lv.bg = bgs[Levels.type(i)];
            lv.star = starIcons[settings.getLvStar(i)];
            levels[i-1] = lv;
        }
        for (; i <= levels.length; i++) {
            LV lv = new LV();
            lv.glv = i;
            lv.bg = bgs[Levels.type(i)];
            lv.star = null;
            levels[i-1] = lv;
        }
    }

    /**
     * Places each LV 150 apart, starting at x 10, at y 240 through Helper.add.
     */
    void layoutLevels() {
        float previous_x = 10;
        for (int i = 0; i < levels.length; i++) {
            Helper.add(this, levels[i], previous_x, 240);
            previous_x += 150;
        }
    }

    void drawLevels() {}

    /**
     * Looser than getClampedGroupX, so a drag can overshoot both ends by getSlideLength (80). With
     * a map length of 2600, x is held in [-1880, 80].
     */
    float clampSlideX(float x) {
        float xmin = -getSlideLength();
        float xmax = getMapLength()-xmin-800;
        return MathUtils.clamp(x, -xmax, -xmin);
    }

    /**
     * tsa reads sb, so the number written here is what drawMe renders at (x, y), using tsa's
     * current scale.
     */
    void drawLv(Batch batch, float x, float y, int lv) {
        sb.setLength(0);
        sb.append(lv);
        tsa.setPosition(x, y);
        tsa.drawMe(batch, 1);
    }
    void drawLv(Batch batch, int lv) {
        // Places the number at the level's fixed map position plus the (lv_ox, lv_oy) offset.
        drawLv(batch, lv_ox + xAt(lv), lv_oy + yAt(lv), lv);
    }

    /** lv_ox, lv_oy 为数字相对于关卡图标中心的偏移, 数字随lv一起缩放 */
    void drawLv(LV lv, SpriteBatch batch) {
        sb.setLength(0);
        sb.append(lv.glv);
        float pivot_x = lv.getX();
        float pivot_y = lv.getY();
        float x0 = (pivot_x - lv_ox), y0 = (pivot_y - lv_oy);
        float w = digits.getWidth(sb);
        float h = digits.getHeight();
        float drawX = x0 - w/2;
        y0 = y0 - h/2;
        // originX starts at w/2 + lv_ox and drops by each glyph's width as drawX advances. Every
        // glyph's scale origin therefore lands on pivot_x, and the whole number scales about the
        // icon centre.
        float originX = w/2 + lv_ox;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            TextureRegion tex = digits.getTex(ch);
            // For characters without a glyph, a space adds the space width and anything else is
            // logged.
            if (tex == null) {
                if (ch == ' ') {
                    x0 += digits.getSpaceWidth();
                }
                else Gdx.app.log("BUG", "invalid char in TexStringActor::draw = " + ch);
            }
            else {
                float w1 = tex.getRegionWidth();
                float h1 = tex.getRegionHeight();
                batch.draw(tex, drawX, y0,
                        originX, lv_oy - h1/2,
                        w1, h1,
                        lv.getScaleX(), lv.getScaleY(), 0);
                drawX = drawX + w1;
                originX -= w1;
            }
        }

    }
    void drawMask(LV lv, SpriteBatch batch) {
        // The mask uses the same placement and scale as the level background, so it covers it.
        drawBg(lv, batch, mask);
    }
    void drawLock(LV lv, SpriteBatch batch) {
        float w = lock.getRegionWidth();
        float h = lock.getRegionHeight();
        // Centred on the level's position and scaled about its own centre.
        float originX = w/2;
        float originY = h/2;
        batch.draw(lock, lv.getX()-originX, lv.getY()-originY,
                originX, originY, w, h, lv.getScaleX(), lv.getScaleY(), 0);
    }
    void drawBg2(LV lv, SpriteBatch batch) {
        TextureRegion bg = lv.bg;
        drawBg(lv, batch, bg);
    }
    void drawBg(LV lv, SpriteBatch batch, TextureRegion bg) {
        float pivot_x = lv.getX();
        float pivot_y = lv.getY();
        float x0 = pivot_x;
        float y0 = pivot_y;
        // The pivot inside the region is (w/2, h/2 + off_y), with w and h cut by off_x and off_y.
        // A 100x80 region gets origin (47.5, 41), is drawn at the level position minus that, and
        // scales about the level position.
        float w = bg.getRegionWidth()-off_x;
        float h = bg.getRegionHeight()-off_y;
        float originX = w/2;
        float originY = h/2+off_y;
        batch.draw(bg, x0 - originX, y0 - originY,
                originX, originY, bg.getRegionWidth(), bg.getRegionHeight(),
                lv.getScaleX(), lv.getScaleY(), 0);
    }
    void drawStar(Batch batch, TextureRegion starTr, float x, float y) {
        // A null region, as for locked levels, draws nothing; otherwise the region is centred on
        // (x, y).
        if (starTr != null) {
            batch.draw(starTr, x - starTr.getRegionWidth()/2f, y - starTr.getRegionHeight()/2f);
        }
    }
    void drawStar(SpriteBatch batch, TextureRegion starTr, int lv) {
        if (starTr != null) {
            // Centred 90 below the level's map position, unscaled.
            drawStar(batch, starTr, xAt(lv), yAt(lv) - 90);
        }
    }
    void drawStar(LV lv, SpriteBatch batch) {
        TextureRegion starTr = lv.star;
        if (starTr == null) return;
        float star_w = starTr.getRegionWidth();
        float star_h = starTr.getRegionHeight();
        float pivot_x = lv.getX();
        float star_y = lv.getY();
        float originX = star_w/2;
        // The origin is the level's pivot measured from the star's bottom-left. The star's top
        // hangs 80 below the pivot and moves toward it as the level shrinks.
        float originY = 80 + star_h;
        batch.draw(starTr, pivot_x-originX, star_y-originY,
                originX, originY, star_w, star_h,
                lv.getScaleX(), lv.getScaleY(), 0);
    }

    /**
     * Ground layer at factor 1, so it moves with the group. The two backgrounds sit side by side
     * at y 50, each with one pixel column cut from both sides. The layer width is their combined
     * width, so the pair repeats.
     */
    void addBG() {
        String bg0 = "lvbg0";
        String bg1 = "lvbg1";
        TextureRegion _r0 = ta.findRegion(bg0);
        TextureRegion _r1 = ta.findRegion(bg1);
        TextureRegion bgA = new TextureRegion(_r0, 1, 0, _r0.getRegionWidth()-2, _r0.getRegionHeight());
        TextureRegion bgB = new TextureRegion(_r1, 1, 0, _r1.getRegionWidth()-2, _r1.getRegionHeight());
        float H = 50;
        MapLayer2.Layer layer = new MapLayer2.Layer(1);
        layer.addRegionObject(bgA, 0, H);
        layer.addRegionObject(bgB, bgA.getRegionWidth(), H);
        layer.setWidth(bgA.getRegionWidth() + bgB.getRegionWidth());

        // A 2-pixel-high strip taken from just above each background's bottom row and stretched to
        // height H to fill y 0..50 below it. Because the height differs, addRegionObject stores a
        // RegionObject2.
        _r0 = new TextureRegion(bgA, 0, bgA.getRegionHeight()-2-1, bgA.getRegionWidth(), 2); // 对齐
        _r1 = new TextureRegion(bgB, 0, bgB.getRegionHeight()-2-1, bgB.getRegionWidth(), 2);

        layer.addRegionObject(_r0, 0, 0, H);
        layer.addRegionObject(_r1, _r0.getRegionWidth(), 0, H);
        addActor(layer);
    }
    void addMidLayer() {
        // Factor 0.6 moves this layer at 60% of the group's speed; a group shift of -100 moves it
        // by -60.
        float factor = 0.6f;
        MapLayer2.Layer layer = new MapLayer2.Layer(factor);
        TextureRegion bg = ta.findRegion("midbg0");
        TextureRegion bgB = ta.findRegion("midbg1");
        TextureRegion _r0 = new TextureRegion(bg, 1, 0, bg.getRegionWidth()-2, bg.getRegionHeight()); // 对齐
        TextureRegion _r1 = new TextureRegion(bgB, 1, 0, bgB.getRegionWidth()-2, bgB.getRegionHeight());
        int x = 0;
        layer.addRegionObject(_r0, x, 105);
        x += _r0.getRegionWidth();
        layer.addRegionObject(_r1, x, 105);
        x += _r1.getRegionWidth();
        layer.setWidth(x);
        addActor(layer);
    }
    void addCloudLayer() {
        // Clouds move at a fifth of the group's speed and repeat every 800, one screen width, with
        // clouds at x 100 and 500.
        float factor = 0.2f;
        MapLayer2.Layer layer = new MapLayer2.Layer(factor);
        layer.setWidth(800);
        int x = 100;
        TextureRegion _r0 = ta.findRegion("cloud0");
        layer.addRegionObject(_r0, x, 398);

        x = 500;
        TextureRegion _r1 = ta.findRegion("cloud1");
        layer.addRegionObject(_r1, x, 388);

        addActor(layer);
    }
    /**
     * Places a non-touchable region actor at (x + offset_x, y + offset_y) and returns it.
     */
    ScalableAnchorActor addRegion(TextureRegion region, float x, float y,
            float offset_x, float offset_y) {
        ScalableAnchorActor previous;
        previous = new ScalableAnchorActor(region);
        previous.setPosition(x + offset_x, y + offset_y);
        addActor(previous);

        previous.setTouchable(Touchable.disabled);
        return previous;
    }
    /**
     * Needs locked_lv and selected_lv from setup. Levels 1..locked_lv-1 become LvBtn and
     * locked_lv..n become LockLv. n-1 dot trails link neighbours, with odd i using dots2 and even
     * i using dots1. Finally the map scrolls to selected_lv.
     */
    void addLevels() {
        int locked = locked_lv;
        int n = Levels.level_count();
        System.out.printf("locked = %d, n=%d\n", locked, n);
        int i = 1;
        for (; i < locked; i++) {
            LvBtn lv = new LvBtn(i);
            Helper.add(this, lv, xAt(i), yAt(i));
        }
        for (; i <= n; i++) {
            LockLv lvLock = new LockLv(i);
            Helper.add(this, lvLock, xAt(i), yAt(i));
        }
        int m = 2;
        TextureRegion[] dotIcons = {ta.findRegion("dots1"), ta.findRegion("dots2")};
        for (i = 1; i < n; i++) {
            LinkDots linkDots = new LinkDots(dotIcons[i%m]);
            Helper.add(this, linkDots, link_x_start(i), link_y_start(i));
        }
        locate(selected_lv);
    }
    /**
     * Dot trail that draws only near the screen and rescales every frame by its distance from the
     * screen centre.
     */
    class LinkDots extends ScalableAnchorActor {
        public LinkDots(TextureRegion region) {
            super(region);
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (shouldDraw(getX())) {
                setScale(updateScale(this));
                super.draw(batch, parentAlpha);
            }
        }
    }

    /** return: 定位到lv后的group x */
    float locate(int lv) {
        // Scrolls so the level sits at stage x 400, clamped to the map ends. With 10 levels, level
        // 1 gives 0, level 5 gives -800, and level 10 gives -1800, which is also the clamp limit.
        float x = getClampedGroupX(getDestGroupX(lv));
        setX(x);
        return x;
    }

    void clickLv(int lv) {
        // LvBtn is created only below locked_lv, so its clicks pass this check and open a
        // PrepareLvUI on the stage.
        if (lv < locked_lv) {
            S.play(35);
            PrepareLvUI prepareLv = new PrepareLvUI();
            prepareLv.setup(lv);
            getStage().addActor(prepareLv);
        }
        else {
            System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, lv);
        }
    }
    /**
     * Locked level: draws the type icon, its number, a mask over it and the lock, all only while
     * near the screen.
     */
    class LockLv extends ScalableAnchorActor {
        int lv;
        public LockLv(int lv) {
            super(lvToRegion(lv));
            this.lv = lv;
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (shouldDraw(getX())) {
                setScale(updateScale(this));
                Color color = getColor();
                // The tint, with parentAlpha folded in, stays on the batch for every later draw in
                // this method.
                batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);

                float w = getWidth();
                float h = getHeight();
                float x0 = getX() - getAnchorX()*w; // 当前x为锚点位置，绘制时换算为左下点
                float y0 = getY() - getAnchorY()*h;

                batch.draw(region, x0, y0,
                        getOriginX(), getOriginY(),
                        w, h,
                        getScaleX(), getScaleY(), getRotation());
                drawLv(batch, lv);
                // The mask shares the icon's bounds, origin, scale and rotation, so it covers the
                // icon exactly; the lock after it is drawn unscaled at the bottom-left.
                batch.draw(mask, x0, y0,
                        getOriginX(), getOriginY(),
                        w, h,
                        getScaleX(), getScaleY(), getRotation());
                batch.draw(lock, x0, y0);
            }
        }
    }
    class LvBtn extends MySimpleButton {
        boolean enable;
        int lv;
        TextureRegion star;
        public LvBtn(int lv) {
            super(lvToRegion(lv));
            this.lv = lv;
            // The saved star count indexes stars, so it must lie within 0..3.
            int s = settings.getLvStar(lv);
            star = stars[s];
            setBubble(true);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (shouldDraw(getX())) {
                // Rescales before drawing, so the icon, star and number all use this frame's
                // scale.
                setScale(updateScale(this));
                super.draw(batch, parentAlpha);
                drawStar(batch);
                drawLv(batch);
            }
        }
        /**
         * The star's bottom sits 100 below the icon row. Its origin is getY() - y + star_h/2 above
         * that, around the icon's own y, so scaling pulls the star toward the icon rather than
         * about the star's centre.
         */
        void drawStar(Batch batch) {
            float star_w = star.getRegionWidth();
            float star_h = star.getRegionHeight();
            float x = getX() - star_w/2;
            float y = yAt(lv)-100;
            batch.draw(star, x, y,
                    star_w/2, getY()-y + star_h/2, star_w, star_h, getScaleX(), getScaleY(), 0);
        }
        void drawLv(Batch batch) {
            sb.setLength(0);
            sb.append(lv);
            float x = getX();
            float y = getY();
            // dx and dy are the number's offset from the button in map units, equal to lv_ox and
            // lv_oy when the button sits at its xAt/yAt spot. Multiplying by scale keeps the
            // number attached; scale 0.8 places it 40 right and 45.76 below. tsa keeps the scale
            // set here.
            float dx = xAt(lv) + lv_ox - x;
            float dy = yAt(lv) + lv_oy - y;
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            tsa.setPosition(x + dx*scaleX, y + dy*scaleY);
            tsa.setScale(scaleX, scaleY);
            tsa.drawMe(batch, 1);
        }
        @Override
        public void onClick() {
            clickLv(lv);
        }

        /** 滑动时无效 */
        float downStageX;

        @Override
        protected boolean onTouchDown(InputEvent event, float x, float y) {
            // Records where the press began; NaN later marks the touch as a slide.
            downStageX = event.getStageX();
            return super.onTouchDown(event, x, y);
        }

        @Override
        protected void onTouchMove(InputEvent event, float x, float y) {
            if (!Float.isNaN(downStageX)) {
                // Moving more than 24 (three times TOUCH_RANGE) marks this press as a slide for
                // the rest of the touch, even if the finger returns.
                if (Math.abs(event.getStageX() - downStageX) > TOUCH_RANGE*3) {
                    downStageX = Float.NaN;
                }
            }
        }

        @Override
        protected boolean onTouchUp(InputEvent event, float x, float y) {
            // True only if the press was never marked a slide and ends less than 8 from where it
            // began.
            return !Float.isNaN(downStageX) && Math.abs(event.getStageX()-downStageX) < TOUCH_RANGE;
        }
    }
    /** 按关卡类型取图标 */
    TextureRegion lvToRegion(int lv) {
        // The type is a byte key into lvIcons, which init fills for types 0 to 4; any other type
        // returns null.
        int type = Levels.type(lv);
        return lvIcons.get((byte) type);
    }

    /**
     * Region placed at (x, y) in a Layer's repeating strip and drawn at its native size.
     */
    static class RegionObject {
        float h;
        TextureRegion region;
        /**  position of region*/
        float x, y;
        float width() {
            return region.getRegionWidth();
        }
        float height() {
            return region.getRegionHeight();
        }
    }
    /**
     * Variant drawn at the fixed height h, which stretches the region vertically.
     */
    static class RegionObject2 extends RegionObject {
        float h;
        @Override float height() {
            return h;
        }
    }
    /**
     * Repeating parallax strip. Its objects scroll at factor times the parent group's x and wrap
     * every getWidth(), which defaults to 800.
     */
    static class Layer extends Actor {
        /** >= 0, this layer position = (layer.x + factor*regionObject.x) % width() */
        float factor = 1.0f;
        final Array<RegionObject> regions = new Array<RegionObject>();

        Layer(float factor) {
            this.factor = factor;
            setWidth(800);
        }
        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject obj = new RegionObject();
            obj.region = region;
            obj.x = x;
            obj.y = y;
            return addRegionObject(obj);
        }
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {
            // If the heights match, no stretching is needed, so a plain object is stored.
            if (region.getRegionHeight() == h) {
                return addRegionObject(region, x, y);
            }
            RegionObject2 obj = new RegionObject2();
            obj.region = region;
            obj.x = x;
            obj.y = y;
            obj.h = h;
            return addRegionObject(obj);
        }
        Layer addRegionObject(RegionObject obj) {
            regions.add(obj);
            return this;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());
            float group_offset = this.getParent().getX();
            // Parallax offset: group x -1000 with factor 0.2 shifts the layer by -200.
            float startX = group_offset * factor;
            for (RegionObject obj: regions) {
                drawObject(batch, group_offset, startX, obj);
            }
        }

        /**
         * @param batch
         * @param drawX 所在group的x, 用于换算到本层的绘制位置
         * @param wholeX 按factor缩放后的本层偏移
         * @param obj
         */
        void drawObject(Batch batch, float drawX, float wholeX, RegionObject obj) {
            float x = wholeX + obj.x;
            float w = getWidth();

            // x becomes the object's screen x wrapped into [0, w). The cast truncates toward zero,
            // so negative values land in (-w, 0] and need the add below. With w 800, startX -200
            // and obj.x 100, x goes from -100 to 700.
            x = x - (int)(x/w) * w; // 折回到 (0 <= x < w)
            if (x < 0) {
                x += w;
            }
            TextureRegion region = obj.region;
            // Subtracting the group x cancels the group's own offset, so the object appears at
            // screen x.
            drawX = x-drawX;
            float draw_w = obj.width();
            float draw_h = obj.height();
            // Drawn only if it starts inside the 800-wide screen.
            if (x < 800) {
                batch.draw(region, drawX, obj.y, draw_w, draw_h);
            }
            if (x-w+region.getRegionWidth() > 0) { // 左-left边是否与x=0接触
                // A second copy one width to the left covers the part that wraps past the left
                // edge. In the example above, a region wider than 100 is also drawn at screen x
                // -100.
                drawX -= w;
                batch.draw(region, drawX, obj.y, draw_w, draw_h);
            }
        }

    }

    // ========================== slide layer ===============
    float oldStageX;
    float oldX;
    long startTime;
    void onTouchDown(InputEvent event) {
        // Stops any running fling or snap-back. The time and positions stored next are the
        // baseline for onTouchDrag and onTouchUp.
        clearActions();
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }
    void onTouchDrag(InputEvent event) {
        float w = event.getStageX(); // stageX
        // Follows the finger from the press position, allowing the 80 overshoot of clampSlideX.
        setX(clampSlideX(oldX + (w - oldStageX)));
    }
    void onTouchUp(InputEvent event) {
        float w = event.getStageX(); // stageX
        float v;
        // Release speed in px/s is drag distance over elapsed ms plus 150, which damps short
        // flicks. 300 px in 150 ms gives 1000*300/300 = 1000; rightward speed is capped at 3000.
        v = Math.min(3000, 1000*(w-oldStageX) / (150 + (System.currentTimeMillis()-startTime)));
        final float vel = v;
        float x = oldX + (w - oldStageX);
        float x1 = getClampedGroupX(x);
        // Outside the hard bounds the map eases back over 0.5 s; inside them it flings.
        if (x1 != x) {
            addAction(Actions.moveTo(x1, getY(), 0.5f, Interpolation.exp10Out));
        } else {
            addAction(new OnceAction() {
                private float ox;
                private float time, tc = 0;
                // Deceleration opposes the speed; begin flips its sign for leftward flings.
                private float vv, Acc = -1200; // 加速度
                @Override
                protected void begin() {
                    vv = vel;
                    ox = getX();
                    if (vv < 0) {
                        Acc = 1200;
                    }
                    // Time until the speed reaches zero. 1000 px/s stops after 1000/1200 ≈ 0.83 s,
                    // having travelled 1000²/(2*1200) ≈ 417.
                    time = Math.abs(vv/Acc);
                }
                void earlyComplete() {
                    time = 0;
                }
                @Override
                protected void end() {
                    // If the fling ended in the overshoot zone, eases back inside the hard bounds
                    // over 0.8 s.
                    float x = getClampedGroupX(getX());
                    if (x != getX()) {
                        addAction(Actions.moveTo(x, getY(), 0.8f, Interpolation.exp10Out));
                    }
                }
                @Override
                protected boolean isComplete() {
                    return tc > time;
                }
                @Override protected void update(float dt) {
                    tc += dt;
                    if (tc > time) {
                        earlyComplete();
                        return;
                    }
                    // S = v*t + a*t^2/2
                    float x = vv*tc + Acc * tc*tc/2;
                    x += ox;
                    // Stops early at the overshoot limits, 80 beyond each hard bound.
                    float min_x = getMinMapX();
                    if (x < min_x) {
                        x = min_x;
                        earlyComplete();
                    } else if (x > getSlideLength()) {
                        x = getSlideLength();
                        earlyComplete();
                    }
                    setX(x);
                }
            });
        }

    }
    void addSlide() {
        // Routes the group's own touches to the slide handlers; returning true from touchDown
        // makes drag and up events follow. setSize gives the group bounds covering the whole map,
        // so empty areas also take touches.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onTouchDown(event);
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x1, float y1, int pointer) {
                onTouchDrag(event);

            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp(event);
            }
        });
        setSize(getMapLength(), 480);
    }

    // ================================ move layer ========================
    /**
     * 滑动时允许越过边界的距离
     */
    float getSlideLength() {
        // 80 units of overshoot, used by clampSlideX, the fling and getMinMapX.
        return 40+20+20;
    }
    float getMinMapX() {
        // Left overshoot limit, e.g. a map length of 2600 gives -1880.
        return -(getMapLength()-800+getSlideLength());
    }
    void addMoveListener() {
        // Alternative drag handler with no overshoot or fling. It tracks one pointer (ptr -1 when
        // free), refuses others, and keeps x within getClampedGroupX.
        touch = new InputListener() {
            // return touchDown(event) == true -> touchUp(event) will call

            int ptr = -1;
            float old_x, old_y, old_group_x; // when touch down

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr == -1) {
                    old_x = event.getStageX();
                    old_y = event.getStageY();
                    old_group_x = getX();
                    ptr = pointer;
                    return true;
                }
                return false;
            }
            @Override
            public void touchDragged(InputEvent event, float x1, float y1, int pointer) {
                if (ptr == pointer) {
                    float new_x = event.getStageX();
                    float new_y = event.getStageY();
                    setX(getClampedGroupX(old_group_x + (new_x - old_x)));
                }
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr == pointer) {
                    ptr = -1;
                    float new_x = event.getStageX();
                    float new_y = event.getStageY();
                    setX(getClampedGroupX(old_group_x + (new_x - old_x)));
                }
            }
        };
        addListener(touch);
        setSize(getMapLength(), 480);
    }
    InputListener touch;
    /** 地图总宽度 */
    float getMapLength() {
        // The last level's x plus 400, so the last icon can be centred; 10 levels give 2200 + 400
        // = 2600.
        return xAt(Levels.level_count())+lv1_x;
    }
    Map<Byte, TextureRegion> lvIcons;

    boolean shouldDraw(float x) {
        // Adds the group offset to get screen x. The actor is visible within 80 of either side of
        // the 800-wide screen; actor x 1200 at group x -800 sits at 400.
        x += (getX());
        return -80 < x && x < 800+80;
    }

    float getDestGroupX(int lv) {
        // Group x that brings the level to stage x 400, e.g. level 3 gives -400.
        return -(xAt(lv)-lv1_x);
    }
    float getClampedGroupX(float x) {
        float xmin = -(getMapLength() - 800);
        float xmax = 0;
        return MathUtils.clamp(x, xmin, xmax);
    }
    float getDestX(float x1) {
        // Maps a group x to a level and returns a value from that level's x. x1 -1000 gives
        // (1000-400)/200 = 3, which is clamped to 0..count-1 and raised by 1 to level 4, returning
        // -(1000 + 400) = -1400.
        int lv = (int) ((-x1 - lv1_x)/lv_dx);
        lv = MathUtils.clamp(lv, 0, Levels.level_count()-1);
        lv += 1;
        System.out.printf("x = %f, select = %d\n", x1, lv);
        return -(xAt(lv)+lv1_x);
    }

    void init() {
        // Every region below comes from this atlas, loaded through Utils.load_get.
        ta = Utils.load_get("illegal");
        ts = new TextureString();
        ts.addDigits(ta, "lv");
        tsa = new TexStringActor(ts);
        // From here on, tsa renders whatever sb holds, using the digit glyphs in ts.
        tsa.setString(sb);
        stars = new TextureRegion[4];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = ta.findRegion("lvStar" + i);
        }
        // Icons keyed by level type as bytes, matching the lookup in lvToRegion.
        Map<Byte, TextureRegion> lvIcons = new HashMap<Byte, TextureRegion>(5);
        lvIcons.put((byte) 0, ta.findRegion("lvIconT"));
        lvIcons.put((byte) 1, ta.findRegion("lvIconA"));
        lvIcons.put((byte) 3, ta.findRegion("lvIconS"));
        lvIcons.put((byte) 4, ta.findRegion("lvIconR"));
        lvIcons.put((byte) 2, ta.findRegion("lvIconK"));
        this.lvIcons = lvIcons;
        mask = ta.findRegion("lvMask");
        lock = ta.findRegion("lvLock");

    }
    void setup(int locked_level, int selected_lv) {
        // Caps locked_lv at count+1, meaning every level is unlocked. Actors added first draw
        // behind, so the order is clouds, middle, ground, then levels; addLevels also needs both
        // fields set first.
        this.locked_lv = Math.min(locked_level, Levels.level_count()+1);
        this.selected_lv = selected_lv;
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }
    /**
     * Copies the region's pixels out of its texture's pixmap and returns a new grayscale Texture
     * of the region's size, keeping alpha. The caller owns the returned Texture and must dispose
     * it.
     */
    Texture test(TextureRegion region) {
        Texture texture0 = region.getTexture();
        int w = region.getRegionWidth();
        int h = region.getRegionHeight();
        Pixmap pixmap = new Pixmap(region.getRegionWidth(), region.getRegionHeight(), Pixmap.Format.RGBA8888);
        // The region's pixel position in the texture, taken from its u and v coordinates.
        int x = Math.round(region.getU() * texture0.getWidth());
        int y = Math.round(region.getV() * texture0.getHeight());
        System.out.printf("texture size = %dx%d, region size=%dx%d, xy=(%d, %d)\n"
                ,texture0.getWidth(), texture0.getHeight(),
                region.getRegionWidth(), region.getRegionHeight(), x, y);
        TextureData data = texture0.getTextureData();
        if (!data.isPrepared()) data.prepare();
        Pixmap src = data.consumePixmap();
        pixmap.drawPixmap(src, 0, 0, x, y, w, h);
        // disposePixmap reports whether the consumed pixmap must be freed here.
        if (data.disposePixmap()) src.dispose();
        {
            Color color0 = new Color();
            Color color = new Color();
            for (int ix = 0; ix < w; ix++) {
                for (int iy = 0; iy < h; iy++) {
                    int pixel = pixmap.getPixel(ix, iy);
                    Color.rgba8888ToColor(color0, pixel);
                    // 灰度: 0.299*r + 0.587*g + 0.114*b
                    color.r = color.g = color.b = 0.299f*color0.r + 0.587f*color0.g + 0.114f*color0.b;
                    color.a = color0.a;
                    pixmap.drawPixel(ix, iy, color.toIntBits());
                }
            }
        }
        return new Texture(pixmap);
    }
    /** 星级图片 */
    TextureRegion[] stars;
}
