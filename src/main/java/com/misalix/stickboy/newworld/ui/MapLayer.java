/*
 * Builds and drives a horizontally scrolling level-selection map inside a scene2d Group. setup
 * adds three parallax background layers, then one marker set per level, then a drag listener, so
 * later actors draw over earlier ones. Every level position comes from xAt and yAt, which lay ten
 * levels per 1600-pixel page. The group's own x is the scroll offset, and the Layer actors read it
 * back to compute their parallax. Levels below locked_lv get a clickable button; a click moves the
 * bouncing focus between Floater actors and reports the choice to the screen. Dragging allows up
 * to 80 pixels of overscroll, and on release the map either springs back into range or coasts to a
 * stop.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

public class MapLayer extends Group {

    private static final int TOUCH_RANGE = 8;

    //------------------ 格子的位置

    private static final int base_off_x = 0;
    private static final int base_off_y = 0;

    /**
     * Each decoration is placed at its level's point from xAt/yAt plus its own offset pair, so the
     * number sits 9 below the base and the floater 40 above it.
     */
    private static final int num_off_x = 0;
    private static final int num_off_y = -9;

    private static final int floater_off_x = 0;
    private static final int floater_off_y = 40;

    private static final int star_off_x = 0;
    private static final int star_off_y = -30;

    private static final int lock_off_x = 35;
    private static final int lock_off_y = -5;

    //------------------ 数据
    // 每页10关
    // 关卡的xy
    private static final short x_[] = {22, 177, 336, 487, 654, 820, 992, 1144, 1302, 1460};
    // 关卡的高度
    private static final short y_high_ = 286;
    private static final short y_low_ = 220;


    /**
     * One image in a tiled Layer strip, with x as its position along the strip's repeat width and
     * y as its fixed height on screen; it is drawn at the region's pixel size.
     */
    static class RegionObject {

        float h;
        TextureRegion region;
        float x, y;

        float width() {
            return region.getRegionWidth();
        }

        float height() {
            return region.getRegionHeight();
        }
    }

    /**
     * Reports h as its height, so drawObject stretches the region vertically to h while keeping
     * its pixel width.
     */
    static class RegionObject2 extends RegionObject {
        float h;

        float height() {
            return h;
        }
    }

    /**
     * 跟随浮动对象
     */
    static class Floater extends ScalableAnchorActor {
        TextureRegion icon;

        Floater(TextureRegion region, TextureRegion icon) {
            super(region);
            this.icon = icon;
        }

        /**
         * The background is drawn around the anchor point at the actor's size. The icon is centred
         * on the same anchor at its own pixel size, with its origin at its centre, so scale and
         * rotation from the focus action apply to both.
         */
        @Override
        public void drawMe(Batch batch, float parentAlpha) {
            if (region != null) {
                final float ax = getAnchorX();
                final float ay = getAnchorY();
                final float ww = getWidth();
                final float hh = getHeight();
                final float posx = getX() - ax*ww;
                final float posy = getY() - ay*hh;
                batch.draw(region, posx, posy, getOriginX(), getOriginY(), ww, hh, getScaleX(), getScaleY(), getRotation());

                final float icon_ww = icon.getRegionWidth();
                final float icon_hh = icon.getRegionHeight();
                final float icon_posx = getX() - ax*icon_ww;
                final float icon_posy = getY() - ay*icon_hh;
                batch.draw(icon, icon_posx, icon_posy, icon_ww/2, icon_hh/2, icon_ww, icon_hh, getScaleX(), getScaleY(), getRotation());
            }
        }
    }

    /**
     * 移动层，画背景，按父节点的x以factor视差滚动并循环平铺
     */
    static class Layer extends Actor {

        /**
         * Parallax multiplier applied to the parent group's x; 1 scrolls with the map, and 0.2
         * moves at a fifth of the speed.
         */
        float factor = 1f;

        /**
         * Drawn in insertion order, so later objects cover earlier ones within this layer.
         */
        final Array<RegionObject> regions = new Array<>();

        /**
         * The width is the period of the horizontal tiling; 800 matches the screen width used
         * elsewhere, and callers widen it to the total width of their strip.
         */
        Layer(float factor) {
            super();
            this.factor = factor;
            setWidth(800f);
        }

        /**
         * Returns this so calls can be chained.
         */
        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject obj = new RegionObject();
            obj.region = region;
            obj.x = x;
            obj.y = y;
            return addRegionObject(obj);
        }

        // 高度与Region不一致时用RegionObject2
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {
            // Equal heights need no stretching, so the plain RegionObject is used instead.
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

        /**
         * Rereads the parent's x on every frame, so scrolling the MapLayer group is all it takes
         * to move each layer at its own rate.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());

            // 虚拟画布的X
            float deltaX = getParent().getX();
            // 背景层的X（关背景一层，云一层，树木一层）
            float x = deltaX*factor;
            for (RegionObject obj : regions) {
                drawObject(batch, deltaX, x, obj);
            }
        }

        /**
         * Wraps the object's shifted x into [0, ww) and draws it at px - deltaX, which cancels the
         * parent's own translation so px is the on-screen x.
         */
        void drawObject(Batch batch, float deltaX, float x, RegionObject obj) {
            // 层产生的X轴偏移量
            final float deltaLayerX = obj.x + x;
            final float ww = getWidth();
            // The cast truncates toward zero, so a negative input leaves a negative remainder that
            // the next step lifts by ww. Example: ww 800, obj.x 100, factor 0.2, parent x -1000
            // gives -100, so px becomes 700.
            final float delta = deltaLayerX - ((int) (deltaLayerX/ww))*ww;
            float px = delta;
            if (px < 0) {
                px += ww;
            }
            TextureRegion region = obj.region;
            float px_screen =  px - deltaX;

            final float ww0 = obj.width();
            final float hh0 = obj.height();

            // The first copy is drawn only when it starts inside the 800-wide screen.
            if (px < 800) {
                batch.draw(region, px_screen, obj.y, ww0, hh0);
            }
            // The second copy, one period to the left, covers the part that wraps around. With px
            // 700 and ww 800, any region wider than 100 also shows at -100.
            if (px - ww + region.getRegionWidth() > 0) {
                batch.draw(region, px_screen - ww, obj.y, ww0, hh0);
            }
        }

    }

    /////////////////// 变量

    SelectLevelScreen screen; // 回调
    /**
     * Source of the saved star counts that getStar returns.
     */
    Settings settings;

    TextureAtlas ta;    // 资源in (atlas)
    /**
     * Holds digits 0-9 and an optional comma, built in init and used by addLv to render level
     * numbers.
     */
    TextureString ts;   // 资源out  字

    TextureRegion base; // 资源out  图
    /**
     * Indexed directly by the star count, lvStar0 to lvStar3, so getStar must return 0 to 3.
     */
    TextureRegion[] stars;
    /**
     * Keyed by Levels.type cast to byte; only types 0 to 4 have an entry.
     */
    Map<Byte, TextureRegion> lvIcons;

    /**
     * Holds only the floaters of unlocked levels, in level order, so level lv is at index lv - 1.
     */
    Array<Floater> floaters;

    InputListener touch;

    /** 第一个未解锁的关卡 */
    int locked_lv;
    /** 当前选择的关卡, 1起 */
    int selected_lv;

    /////////////////// 函数

    MapLayer(SelectLevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        // init only loads regions; nothing is added to the group until setup runs.
        init();
    }

    ////////////////////// 属性

    private static int pageLength() {
        // Width of one page of ten levels, in map pixels.
        return 1600;
    }
    private static int glvToPage(int glv) {
        return glv / 10;
    }
    private static int glvToOffset(int glv) {
        return glv % 10;
    }
    /**
     * Example: level 23 is page 2, slot 3, so x = 2*1600 + 487 = 3687.
     */
    static float xAt(int glv) {
        int page = glvToPage(glv);
        int ccc = glvToOffset(glv);
        return page*pageLength() + x_[ccc];
    }
    /**
     * Slots with an even remainder (0, 2, 4...) sit at 286 and odd ones at 220, giving the zig-zag
     * path. Level 23 is slot 3, so it sits at 220.
     */
    static float yAt(int glv) {
        int ccc = glvToOffset(glv);
        boolean odd = (ccc&0x01)==0;
        return odd ? y_high_ : y_low_;
    }

    /**
     * Adds 90 past the last level's x; with 30 levels that would be 3*1600 + 22 + 90 = 4912.
     */
    float getMapLength() {
        // 最后一个关卡
        return xAt(Levels.level_count()) + 90;
    }

    /**
     * Lowest x a drag may reach: the normal left limit minus the 80-pixel overscroll.
     */
    float getMinMapX() {
        return -(getMapLength() - 800 + getSlideLength());
    }

    // 地图的越界量
    // slide的范围就是这么大
    float getSlideLength() {
        // Overscroll allowed past either end while dragging or coasting, before the map springs
        // back.
        return 80f;
    }

    /** 使该关卡居中的x */
    float getDestGroupX(int lv) {
        // Shifts the map so the level lands at screen x 400. Level 5 at 820 gives -420.
        return -(xAt(lv) - 800/2);
    }

    /**
     * The normal resting range runs from 0, the start of the map, to -(length - 800), where the
     * map's end meets the right edge of the screen.
     */
    float getClampedGroupX(float x) {
        return MathUtils.clamp(x, -(getMapLength() - 800), 0);
    }

    int getStar(int glv) {
        return settings.getLvStar(glv);
    }

    ///////////////// 动作

    void init() {
        // The atlas must be loaded before any region lookup below.
        ta = Utils.load_get("lv.atlas");
        // 数字的TextureString
        ts = new TextureString();
        for (int i = 0; i < 10; ++i) {
            TextureAtlas.AtlasRegion atlasRegion = ta.findRegion("d"+i);
            ts.add((char)('0'+i), atlasRegion);
        }
        // , 号
        TextureAtlas.AtlasRegion dComma = ta.findRegion("dComma");
        // The comma glyph is optional; without it, ts only knows digits.
        if (dComma != null) {
            ts.add(',', dComma);
        }

        base = ta.findRegion("lvBase");

        stars = new TextureRegion[4];
        for (int i = 0, num = stars.length; i < num; ++i) {
            stars[i] = ta.findRegion("lvStar"+i);
        }

        // Each level type maps to the icon drawn on its floater.
        Map<Byte, TextureRegion> lvIcons = new HashMap<>(5);
        lvIcons.put((byte) 0, ta.findRegion("iconTower"));
        lvIcons.put((byte) 1, ta.findRegion("iconAir"));
        lvIcons.put((byte) 3, ta.findRegion("iconSub"));
        lvIcons.put((byte) 4, ta.findRegion("iconRobot"));
        lvIcons.put((byte) 2, ta.findRegion("iconKongfu"));
        this.lvIcons = lvIcons;
    }

    /**
     * unlocked is the first locked level; selected_lv is 1-based.
     */
    void setup(int unlocked, int selected_lv) {
        // Capped at count + 1, so "all unlocked" never points past the last level.
        locked_lv = Math.min(unlocked, Levels.level_count() + 1);
        this.selected_lv = selected_lv;
        // The order sets the drawing depth: clouds, then the middle layer, then the ground, then
        // level markers on top. addSlide comes last because it sizes the group to the whole map.
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }

    /**
     * Builds three groups of markers: playable levels 1 to locked-1, the single next level with a
     * lock icon, and the remaining levels with no lock.
     */
    void addLevels() {
        final int locked = locked_lv;
        final int n = Levels.level_count();
        // Sized by locked, which is one more than the number of floaters it will hold.
        this.floaters = new Array<>(locked);

        System.out.printf("locked = %d, n=%d\n", locked, n);

        // 小的
        final SelectLevelScreen screen = this.screen;
        final TextureAtlas ta = this.ta;
        final TextureRegion base = this.base;
        final TextureRegion[] stars = this.stars;
        final Map<Byte, TextureRegion> lvIcons = this.lvIcons;
        final TextureAtlas.AtlasRegion undock_floater = ta.findRegion("lvFloater1");
        // i is shared across the three loops, so each one starts where the previous stopped.
        int i = 1;
        // Only these levels get a clickable button, a star badge and a floater kept in floaters,
        // matching the clickLv guard.
        for (; i < locked; ++i) {
            float xx = xAt(i);
            float yy = yAt(i);
            addLvBtn(i, base, xx, yy);
            addRegion(stars[getStar(i)], xx, yy, star_off_x, star_off_y);
            addLv(ta, i, xx, yy);
            Floater floater = addFloater(lvIcons.get((byte)Levels.type(i)), undock_floater, xx, yy);
            floaters.add(floater);
        }
        final TextureAtlas.AtlasRegion dock_floater = ta.findRegion("lvFloater0");
        // Skipped when every level is unlocked, since locked then equals n + 1.
        if (i <= n) {
            float xx = xAt(i);
            float yy = yAt(i);
            addRegion(base, xx, yy, base_off_x, base_off_y);
            addLv(ta, i, xx, yy);
            addFloater(lvIcons.get((byte)Levels.type(i)), dock_floater, xx, yy);
            addRegion(ta.findRegion("lvLocked"), xx, yy, lock_off_x, lock_off_y);
            i++;
        }
        // 未解锁的关卡
        for (; i <= n; ++i) {
            float xx = xAt(i);
            float yy = yAt(i);
            addRegion(base, xx, yy, base_off_x, base_off_y);
            addLv(ta, i, xx, yy);
            addFloater(lvIcons.get((byte)Levels.type(i)), dock_floater, xx, yy);
        }
        // 尝试添加焦点
        if (selected_lv <= floaters.size) {
            focus(-1, selected_lv);
        }

        // 定位选择的关卡
        locate(selected_lv);
    }

    /**
     * The number is not touchable, so taps fall through to the button under it.
     */
    void addLv(TextureAtlas ta, int lv, float x, float y) {
        TexStringActor td = new TexStringActor(ts, ""+lv);
        td.setPosition(x + num_off_x, y + num_off_y);
        addActor(td);
        td.setTouchable(Touchable.disabled);
    }

    /**
     * 添加floater
     *
     * @param icon 图标
     * @param bg 背景
     * @return 图标对象
     */
    Floater addFloater(TextureRegion icon, TextureRegion bg, float x, float y) {
        // Returned so addLevels can keep the floaters of unlocked levels for focus.
        Floater actor = new Floater(bg, icon);
        actor.setPosition(x + floater_off_x, y + floater_off_y);
        addActor(actor);
        return actor;
    }

    /**
     * Scrolls at 0.6 of the map's rate, between the clouds and the ground.
     */
    void addMidLayer() {
        Layer mid = new Layer(0.6f);
        TextureRegion _mid = ta.findRegion("midbg0");
        TextureRegion _mid1 = ta.findRegion("midbg1");
        // Drops one pixel column from each side of both images; the second is placed at the
        // trimmed width w0, so the two abut.
        TextureRegion mid0 = new TextureRegion(_mid, 1, 0, _mid.getRegionWidth() - 2, _mid.getRegionHeight());
        TextureRegion mid1 = new TextureRegion(_mid1, 1, 0, _mid1.getRegionWidth() - 2, _mid1.getRegionHeight());
        int w0 = mid0.getRegionWidth();
        int w1 = mid1.getRegionWidth();
        mid.addRegionObject(mid0, 0, 0 + 271);
        mid.addRegionObject(mid1, w0, 0 + 271);
        // The tiling period is the pair's combined width, so the two images repeat as one strip.
        mid.setWidth(w0 + w1);

        addActor(mid);
    }

    /**
     * Scrolls with the map (factor 1) and is raised 50 pixels to leave room for a stretched edge
     * strip below it.
     */
    void addBG() {
        TextureRegion back0 = ta.findRegion("lvbg0");
        TextureRegion back1 = ta.findRegion("lvbg1");
        int left0 = 1;
        int right0 = 1;
        int w0 = back0.getRegionWidth() - left0 - right0;
        // Trims one pixel column from each side, as in addMidLayer.
        TextureRegion back0t = new TextureRegion(back0, left0, 0, w0, back0.getRegionHeight());
        TextureRegion back1t = new TextureRegion(back1, 1, 0, back1.getRegionWidth() - 2, back1.getRegionHeight());
        final float y_off = 50f;
        Layer bg = new Layer(1f);
        bg.addRegionObject(back0t, 0, 0 + y_off);
        bg.addRegionObject(back1t, back0t.getRegionWidth(), 0 + y_off);
        // The tiling period is both backgrounds together.
        bg.setWidth(back0t.getRegionWidth() + back1t.getRegionWidth());

        // 边缘
        TextureRegion e0 = new TextureRegion(back0t, 0, back0t.getRegionHeight() - 2 - 1, back0t.getRegionWidth(), 2);
        // Each strip is a 2-pixel-high row taken 3 rows above the bottom of its trimmed image.
        TextureRegion e1 = new TextureRegion(back1t, 0, back1t.getRegionHeight() - 2 - 1, back1t.getRegionWidth(), 2);
        // Stretched from 2 to 50 pixels tall at y 0, each strip fills the band beneath its
        // background, which starts at y_off.
        bg.addRegionObject(e0, 0, 0, y_off);
        bg.addRegionObject(e1, e0.getRegionWidth(), 0, y_off);

        addActor(bg);
    }

    /**
     * The slowest layer at 0.2, one cloud image repeating every 800 pixels.
     */
    void addCloudLayer() {
        Layer cloud = new Layer(0.2f);
        cloud.setWidth(800f);
        cloud.addRegionObject(ta.findRegion("cloudLayer"), 100f, 398f);
        addActor(cloud);
    }

    /**
     * 添加关按钮
     */
    void addLvBtn(final int _glv, TextureRegion base, float x, float y) {
        // Captures the level number so each button's click reports its own level.
        MySimpleButton button = new MySimpleButton(base) {

            final int glv = _glv;

            // Accepts points in a box around the local origin, widened by 4 on every side and by
            // 24 more above.
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // 扩大点击范围，上方多留一些
                if (touchable) {
                    final float w = getWidth() / 2;
                    final float h = getHeight() / 2;
                    float range = 4f;
                    final float sopTop = 24f;
                    final float minx = -w - range;
                    final float maxx = w + range;
                    final float miny = -h - range;
                    final float maxy = h + range + sopTop;
                    // For a 60x40 base, x must be within -34..34 and y within -24..48.
                    if (x >= minx && x <= maxx && y >= miny && y <= maxy) {
                        return this;
                    }
                    return null;
                }
                return null;
            }

            @Override
            public void onClick() {
                clickLv(glv);
            }
        };
        button.setBubble(true);

        button.setPosition(x + base_off_x, y + base_off_y);
        addActor(button);
    }

    /**
     * Adds a non-touchable image at the level point plus an offset and returns it.
     */
    ScalableAnchorActor addRegion(TextureRegion region, float x, float y, float off_x, float off_y) {
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        actor.setPosition(x + off_x, y + off_y);
        addActor(actor);
        actor.setTouchable(Touchable.disabled);
        return actor;
    }

    /**
     * Ignores levels at or beyond locked_lv; such clicks are only logged.
     */
    void clickLv(int glv) {
        if (glv >= locked_lv) {
            System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, glv);
            return;
        }
        // Clicking the already selected level changes nothing and sends no callback.
        if (selected_lv != glv) {
            // focus runs before selected_lv is updated, because it needs the old value to reset
            // that floater.
            focus(selected_lv, glv);
            selected_lv = glv;
            // 回调，选择的关卡
            screen.on_map_select(glv);
        }
    }

    /**
     * Moves the bounce animation from one floater to another; oldSelected may be -1 or 0 on the
     * first call.
     */
    void focus(int oldSelected, int newSelected) {
        if (oldSelected == newSelected) {
            return;
        }
        final Array<Floater> floaters = this.floaters;
        // Returns the old floater to where addFloater placed it, since clearing its actions can
        // stop it mid-bounce.
        if (oldSelected > 0 && oldSelected <= floaters.size) {
            // 重置上一个
            Floater old = floaters.get(oldSelected - 1);
            old.clearActions();
            old.setPosition(xAt(oldSelected) + 0, yAt(oldSelected) + floater_off_y);
        }

        // newSelected must be between 1 and floaters.size, because the list holds only floaters of
        // unlocked levels.
        Floater selected = floaters.get(newSelected - 1);

        selected.clearActions();
        selected.addAction(createFocusAction());
    }

    /**
     * 1-based, the value last passed to on_map_select or set in setup.
     */
    int getSelectedLv() {
        return selected_lv;
    }

    /**
     * 定位到glv，返回新的x
     */
    float locate(int glv) {
        // Centres the level and then clamps, so levels near either end sit off-centre rather than
        // showing empty space.
        float px = getDestGroupX(glv);
        float dest = getClampedGroupX(px);
        setX(dest);
        return dest;
    }

    /**
     * Each 2.2-second cycle rises 50 pixels while growing to 1.1 over 0.6 s, springs back over 0.6
     * s, and pauses 1 s. A repeat count of -1 repeats it forever.
     */
    Action createFocusAction() {
        MoveByAction move = Actions.moveBy(0, 50, 0.6f, Interpolation.exp10Out);
        MoveByAction moveBack = Actions.moveBy(0, -50, 0.6f, Interpolation.elasticOut);

        ScaleToAction scaleTo = Actions.scaleTo(1.1f, 1.1f, 0.6f, Interpolation.exp10Out);
        ScaleToAction scaleToBack = Actions.scaleTo(1f, 1f, 0.6f, Interpolation.elasticOut);

        return Actions.repeat(-1, Actions.sequence(
                Actions.parallel(move, scaleTo), Actions.parallel(moveBack, scaleToBack), Actions.delay(1)));
    }
    Action createFocusAction0() {
        ScaleToAction scale = Actions.scaleTo(1, 0.9f, 0.3f);
        ScaleToAction scaleBack = Actions.scaleTo(1, 1f, 0.3f);
        ScaleToAction scale_y = Actions.scaleTo(1, 0.9f, 0.3f);
        ScaleToAction scaleBack_y = Actions.scaleTo(1f, 1f, 0.3f);

        MoveByAction move = Actions.moveBy(0, 70, 0.3f, Interpolation.exp5Out);
        MoveByAction moveBack = Actions.moveBy(0, -70, 0.5f, Interpolation.elasticOut);
        return Actions.repeat(-1, Actions.sequence(
                Actions.sequence(scale,
                        Actions.parallel(move, scaleBack),
                        Actions.delay(0.1f),
                        Actions.parallel(moveBack, Actions.sequence(scale_y, scaleBack_y))),
                Actions.delay(1.4f)));
    }

    void addMoveListener() {
        touch = new InputListener() {
            float old_group_x;
            float old_x;
            float old_y;
            int ptr = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // 只跟踪一个指针
                if (ptr != -1) {
                    return false;
                }
                old_x = event.getStageX();
                old_y = event.getStageY();
                old_group_x = getX();
                ptr = pointer;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (ptr == pointer) {
                    float dx = event.getStageX() - old_x;
                    setX(getClampedGroupX(old_group_x + dx));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr == pointer) {
                    ptr = -1;
                    float dx = event.getStageX() - old_x;
                    setX(getClampedGroupX(old_group_x + dx));
                }
            }
        };
        addListener(touch);
        setSize(getMapLength(), 480);
    }

    /**
     * Drives the map's scrolling: touch down records the start, drag follows the finger, and
     * release adds inertia.
     */
    void addSlide() {
        addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onTouchDown(event);
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouchDrag(event);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp(event);
            }
        });
        // Sizes the group to the whole map so touches anywhere on it reach these listeners.
        setSize(getMapLength(), 480);
    }

    /**
     * Start time and positions captured on touch down, shared by the drag and release handlers.
     */
    long startTime;
    float oldX, oldStageX;


    void onTouchDown(InputEvent event) {
        // Stops any running coast or spring-back, so the new drag starts from the current x.
        clearActions();
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }

    /**
     * Follows the finger from the touch-down x, allowing the 80-pixel overscroll at both ends.
     */
    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        setX(clampSlideX(oldX + dx));
    }

    /**
     * Finishes a drag either by springing back into the resting range or by coasting with constant
     * deceleration.
     */
    void onTouchUp(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        final long stime = 150;
        // Adding 150 ms keeps the divisor above zero and softens very fast flicks. A 200-pixel
        // drag over 100 ms gives 200*1000/250 = 800 px/s.
        long time = stime + (System.currentTimeMillis() - startTime);
        float velocity = Math.min(1000 * 3, dx * 1000 / time);
        float destX = oldX + dx;

        // A release outside the resting range springs back over 0.5 s without coasting.
        float destGroupX = getClampedGroupX(destX);
        if (destGroupX != destX) {
            addAction(Actions.moveTo(destGroupX, getY(), 0.5f, Interpolation.exp10Out));
        } else {
            addAction(new OnceAction() {
                private float ox;
                private float vv;
                // The deceleration is 1200 px/s²; begin flips its sign to oppose leftward motion.
                private float Acc = -800*1.5f;
                private float time;
                private float tc = 0;

                @Override
                protected void begin() {
                    vv = velocity;
                    ox = getX();   // 起始x，之后按初速度减速滑动
                    if (vv < 0) {
                        Acc = 800*1.5f;
                    }
                    // Time to stop is |v|/1200; at 800 px/s that is about 0.67 s, covering
                    // 800²/2400, or about 267 pixels.
                    time = Math.abs(vv / Acc);
                }

                /**
                 * 提早结束
                 */
                void earlyComplete() {
                    time = 0;
                }

                // Finishes once the elapsed time passes the stop time; earlyComplete forces this
                // by zeroing time.
                @Override
                protected boolean isComplete() {
                    return tc > time;
                }

                // 移动过程中越界时提前完成
                @Override
                protected void update(float deltaTime) {
                    // Position follows x = ox + v·t + a·t²/2 from the release point and is cut off
                    // at either overscroll limit.
                    tc += deltaTime;
                    if (tc > time) {
                        earlyComplete();
                        return;
                    }
                    //@formatter:off
                    // d = vt + 1/2*att
                    float x_movement_delta = vv * tc + 1/2f*Acc*tc*tc;  // 最终在X轴的偏移量
                    float new_x = ox + x_movement_delta;
                    // Reaching a limit pins x there and ends the coast at once.
                    float min = getMinMapX();
                    if (new_x < min) { // 滑动超出左边界
                        new_x = min;
                        earlyComplete();
                    } else if (new_x > getSlideLength()) { // 超出右边界
                        new_x = getSlideLength();
                        earlyComplete();
                    }
                    setX(new_x);
                    //@formatter:on
                }

                @Override
                protected void end() {
                    // A coast that ended in the overscroll zone eases back into the resting range
                    // over 0.8 s.
                    float clampdx = getClampedGroupX(getX());
                    if (clampdx != getX()) {
                        addAction(Actions.moveTo(clampdx, getY(), 0.8f, Interpolation.exp10Out));
                    }
                }
            });

        }
    }

    /**
     * Same bounds as getMinMapX and getSlideLength, the resting range widened by 80 at each end.
     */
    float clampSlideX(float x) {
        final float extra = getSlideLength();
        return MathUtils.clamp(x, -(getMapLength() + extra - 800), extra);
    }
}
