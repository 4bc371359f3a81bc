/*
 * A horizontally scrolling level-select map: the group's own x is the scroll position, and moving
 * it moves everything drawn inside. The constructor loads the atlas regions, and setup, which must
 * come after it, stacks three parallax Layers (cloud, middle, ground) and then one LevelGroup per
 * level, spaced 200 px apart. Each Layer offsets its regions by the parent x times its factor and
 * wraps them modulo its width, so slower layers seem farther away. A capture listener drags the
 * map with rubber-band limits, flings it from sampled touch positions and snaps it to a level
 * slot, while a tap on a level opens it or scrolls to it.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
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
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@Deprecated
public class MapLayer3 extends Group {
    Settings settings;
    TextureAtlas ta;

    /**
     * Stored by setup; the code here never reads it again.
     */
    int selected_lv;
    /**
     * Stored by setup, capped at one past the last level; init3 reads the locked level from
     * settings instead.
     */
    int locked_lv;

    /**
     * Buffer handed to tsa as its text, so writing into it changes what tsa shows.
     */
    final StringBuilder sb = new StringBuilder();
    final TextureString digits = new TextureString();
    TextureRegion[] stars;
    Map<Integer, TextureRegion> lvIcons;
    Map<Integer,TextureRegion> darkIcons;
    TextureRegion mask, lock;

    TextureString ts;
    TexStringActor tsa;
    /**
     * Slide index under the map when the current touch began, set in down and returned by
     * slideToIndex for short drags.
     */
    int Cid;

    Array<LvItem> drawOrder = new Array<LvItem>(8);

    static final float lv1_x = 400;
    static final float lv_dx = 200;
    static final float lv_y = 240;
    /**
     * Touch-start state for the addSlide handlers; handleSlide uses initX and oldx instead.
     */
    float oldStageX, oldX;
    long startTime;
    /**
     * Linear shrink from scale 1 at t=0 to 0.618034 at t=1; LevelGroup feeds it the eased distance
     * from calculateFactor.
     */
    static float calculateScaleFactor(float t) {
        float p = 1+ -0.381966f*t;
        return  p;
    }
    /**
     * Cosine ease from 0 to 1: t=0 gives (cos180+1)/2=0, t=0.5 gives 0.5, t=1 gives 1.
     */
    static float interp(float t) {
        return (MathUtils.cosDeg(180*(1-t)) + 1) / 2;
    }
    /**
     * Local x of a 1-based level: level 1 sits at 400 and level 3 at 400+2*200=800.
     */
    static float xAt(int index) {
        return lv1_x + (index-1)*lv_dx;
    }
    static float yAt(int index) {
        return lv_y;
    }

    /**
     * Converts a map x into the 0-based slot at the focus point, e.g. x=-330 gives round(1.65)=2,
     * clamped to the level range.
     */
    int toSlide(float x) {
        return MathUtils.clamp(Math.round(-x / lv_dx), 0, Levels.level_count()-1);
    }
    float getSlideLength() {
        return 80;
    }
    /**
     * Last level's x plus one 800-px screen, less the first level's offset; with 10 levels that is
     * 2200+800-400=2600.
     */
    float getMapLength() {
        final float mapWidth = xAt(Levels.level_count()) + 800 - lv1_x;
        return mapWidth;
    }
    //sideGroup左变化的最小值
    float getMinMapX() {
        // Farthest-left x the glide may reach: with a 2600-px map, -(2600-800+80)=-1880, i.e. 80
        // px of overscroll past the right end.
        return  -(getMapLength() - 800 + getSlideLength());
    }
    /**
     * Drag range for addSlide: the full map plus an 80-px overscroll on either side, e.g. [-1880,
     * 80] for a 2600-px map.
     */
    float clampSlideX(float x) {
        final float sideLen = getSlideLength();
        return MathUtils.clamp(x, -(getMapLength() + sideLen - 800), sideLen);
    }
    /**
     * Resting range, with no overscroll: the right edge of the map may not come left of screen x
     * 800, and the left edge may not pass 0.
     */
    float getClampedGroupX(float x) {
        return MathUtils.clamp(x, -(getMapLength() - 800), 0);
    }
    MapLayer3(LevelScreen s) {
        screen = s;
        settings = PlatformDC.get().getSettings();
        init();
    }
    int getSlideIndex() {
        return toSlide(getX());
    }

    /**
     * Actors are added in back-to-front order (clouds, middle, ground, then levels), because a
     * Group draws its children in the order they were added.
     */
    void setup(int locked_lv, int selected_lv) {
        this.locked_lv = Math.min(locked_lv, Levels.level_count() + 1);
        this.selected_lv = selected_lv;
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        setSize(getMapLength(), 480);
    }

    LvItem makeLvItem(int glv, boolean active) {
        LvItem lvItem = new LvItem();
        int T = Levels.type(glv);
        int star = settings.getLvStar(glv);
        lvItem.glv = glv;
        // Inactive items get the dark icon and no star; for active ones the saved star count (0-3)
        // indexes stars.
        lvItem.icon = active ? lvIcons.get(T) : darkIcons.get(T);
        // star : 0 - 3
        lvItem.star = active ? stars[star] : null;
        lvItem.active = active;
        return lvItem;
    }


    /**
     * Cuts one pixel column off each side of both ground regions and places them side by side at
     * y=50, so the Layer's wrap width is their combined width.
     */
    void addBG() {
        TextureRegion bg0 = ta.findRegion("lvbg0");
        TextureRegion bg1 = ta.findRegion("lvbg1");
        final int inset = 1;
        TextureRegion body0 = new TextureRegion(bg0, inset, 0, bg0.getRegionWidth() - 2 * inset, bg0.getRegionHeight());
        TextureRegion body1 = new TextureRegion(bg1, inset,0, bg1.getRegionWidth() - 2 * inset, bg1.getRegionHeight());


        Layer layer = new Layer(1);
        layer.addRegionObject(body0, 0, 50);
        layer.addRegionObject(body1, body0.getRegionWidth(), 50);
        layer.setWidth(body0.getRegionWidth() + body1.getRegionWidth());
        //line
        TextureRegion line0 = new TextureRegion(body0, 0, body0.getRegionHeight() - 2 - 1 , body0.getRegionWidth(), 2);
        // Each strip is the 2-pixel row three pixels above the body's bottom edge, stretched
        // through RegionObject2 to fill the 50-px band under the body.
        TextureRegion line1 = new TextureRegion(body1, 0, body1.getRegionHeight() - 2 - 1, body1.getRegionWidth(), 2);
        layer.addRegionObject(line0, 0, 0, 50);
        layer.addRegionObject(line1, line0.getRegionWidth(), 0, 50);

        addActor(layer);
    }
    void addCloudLayer() {
        // Factor 0.2 scrolls the clouds at a fifth of the map's speed, and its 800-px width makes
        // them repeat every screen.
        Layer cloudLayer = new Layer(0.2f);
        cloudLayer.setWidth(800);
        cloudLayer.addRegionObject(ta.findRegion("cloud0"), 100, 398);
        cloudLayer.addRegionObject(ta.findRegion("cloud1"), 500, 388);
        addActor(cloudLayer);
    }
    void addMidLayer() {
        Layer layer = new Layer(0.6f);
        //upper bg
        TextureRegion mid0 = ta.findRegion("midbg0");
        TextureRegion mid1 = ta.findRegion("midbg1");
        final int inset = 1;
        // Same one-pixel side trim as the ground, then both tiles at y=105 moving at 0.6 of the
        // map's speed.
        mid0 = new TextureRegion(mid0, inset, 0, mid0.getRegionWidth() - 2 * inset, mid0.getRegionHeight());
        mid1 = new TextureRegion(mid1, inset, 0, mid1.getRegionWidth() - 2 * inset, mid1.getRegionHeight());
        final int w1 = mid0.getRegionWidth();
        final int w2 = mid1.getRegionWidth();

        layer.addRegionObject(mid0, 0, 105);
        layer.addRegionObject(mid1, w1, 105);

        layer.setWidth(w1 + w2);

        addActor(layer);
    }
    void addLevels() {
        init3();
    }
    /**
     * Alternative drag handling with a free glide and clamping; it uses its own fields and does
     * not snap to level slots.
     */
    void addSlide() {
        addListener(new InputListener() {
            @Override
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
        setSize(getMapLength(), 480);
    }

    void onTouchDown(InputEvent event) {
        clearActions();
        // Velocity on release is measured from this time and this stage x.
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }
    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        setX(clampSlideX(oldX + dx));
    }
    void onTouchUp(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        // Pixels per second over the whole touch, with 150 ms added to the elapsed time: 300 px in
        // 150 ms gives 1000*300/300=1000; only the upper bound is capped at 3000.
        final float v = Math.min(3000, 1000 * dx / (150L + (System.currentTimeMillis() - startTime)));
        float x = oldX + dx;
        float clampedX = getClampedGroupX(x);
        // A release outside the resting range springs back instead of gliding.
        if (clampedX != x) {
            addAction(Actions.moveTo(clampedX, getY(), 0.5f, Interpolation.exp10Out));
        } else {
            // glide with constant deceleration until the speed reaches zero or an edge is hit
            addAction(new OnceAction() {
                // ox is the start x, vv the launch speed, Acc the deceleration (its sign is set
                // against vv), time the stop time and tc the elapsed time.
                private float ox;
                private float time;
                private float vv;
                private float Acc = -1200;
                private float tc = 0;

                @Override
                protected void begin() {
                    vv = v;
                    ox = MapLayer3.this.getX();
                    if (vv < 0) {
                        Acc = 1200;
                    }
                    // Time until the speed reaches zero: v=1000 gives 0.833 s, travelling
                    // v²/(2*1200)=417 px.
                    time = Math.abs(vv / Acc);
                }

                // Setting the stop time to 0 makes isComplete true once any time has passed,
                // ending the glide after this frame.
                void earlyComplete() {
                    time = 0;
                }

                // A glide can stop in the overscroll margin, so this springs the map back into the
                // resting range over 0.8 s.
                @Override
                protected void end() {
                    float clamped = MapLayer3.this.getClampedGroupX(MapLayer3.this.getX());
                    if (clamped != MapLayer3.this.getX()) {
                        MapLayer3.this.addAction(Actions.moveTo(clamped, MapLayer3.this.getY(), 0.8f, Interpolation.exp10Out));
                    }
                }

                @Override
                protected boolean isComplete() {
                    return tc > time;
                }

                @Override
                protected void update(float delta) {
                    tc += delta;
                    if (tc > time) {
                        earlyComplete();
                    } else {
                        // Constant-acceleration position, so the speed falls linearly to zero at
                        // time.
                        float displacement = vv * tc + Acc * tc * tc / 2;
                        float nx = ox + displacement;
                        float minMapX = MapLayer3.this.getMinMapX();
                        if (nx < minMapX) {
                            nx = minMapX;
                            earlyComplete();
                        } else if (nx > MapLayer3.this.getSlideLength()) {
                            nx = MapLayer3.this.getSlideLength();
                            earlyComplete();
                        }
                        MapLayer3.this.setX(nx);
                    }
                }
            });
        }
    }

    /**
     * A region with its placement inside a Layer, drawn at the region's own pixel size.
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
     * Draws at a fixed height h instead of the region's height, which stretches a region
     * vertically; it reads its own h field, not the parent's.
     */
    static class RegionObject2 extends RegionObject{
        float h;
        @Override
        float height() {
            return h;
        }
    }

    /**
     * A parallax strip whose x offset is the parent's x scaled by factor and wrapped modulo the
     * Layer width, so its content repeats horizontally.
     */
    static class Layer extends Actor {
        //视差因子
        float factor = 1;
        Layer(float factor) {
            this.factor = factor;
            setWidth(800);
        }

        final Array<RegionObject> regions = new Array<RegionObject>();
        Layer addRegionObject(TextureRegion r, float x, float y) {
            RegionObject obj = new RegionObject();
            obj.region  = r;
            obj.x = x;
            obj.y = y;
            return addRegionObject(obj);
        }
        Layer addRegionObject(TextureRegion r, float x, float y, float h) {
            if(r.getRegionHeight() == h) {
                return addRegionObject(r, x, y);
            }else {
                RegionObject2 obj = new RegionObject2();
                obj.region = r;
                obj.x = x;
                obj.y = y;
                obj.h = h;
                return addRegionObject(obj);
            }
        }
        Layer addRegionObject(RegionObject obj) {
            regions.add(obj);
            return this;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());
            // The parent group's transform has already shifted drawing by gx, so drawObject
            // subtracts gx again to place regions by their parallax position alone.
            final float gx = getParent().getX();
            float ux = gx * factor;
            //绘制正好的，一半，和另一半
            //x:0-800  0,-800
            //-800,-1600;  -1600, -2400
            for(RegionObject rr : regions) {
                drawObject(batch, gx, ux, rr);
            }
        }
        /**
         * Wraps the region's parallax x into [0, width) and draws it there, plus a second copy one
         * width to the left when it crosses the wrap seam. Example: factor 0.2, parent x -1000,
         * obj.x 500: ux=-200, x1=300, localX1=1300, so it appears at screen x 300.
         */
        void drawObject(Batch batch, float gx, float ux, RegionObject obj) {
            float x1 = ux + obj.x;
            float width = getWidth();
            // The int cast truncates toward zero, so a negative x1 can stay negative here; the
            // next check lifts it into range, e.g. -700 becomes 100.
            int times = (int) (x1/width);
            x1 = x1 - times * width;

            if(x1 < 0)
                x1 += width;
            TextureRegion region = obj.region;
            float localX1 = x1 - gx;

            final float aw = obj.width();
            final float ah = obj.height();

            // 800 is the screen width; a copy starting further right would be off screen.
            if(x1 < 800 ) {
                batch.draw(region, localX1, obj.y, aw, ah );
            }

            // A positive x2 means the region runs past the wrap seam at width, so its left-shifted
            // copy is still visible.
            float x2 = x1 - width + region.getRegionWidth();
            if(x2 > 0) {
                localX1 -= width;
                batch.draw(region, localX1, obj.y, aw, ah);
            }
        }
    }


    /**
     * One level slot; its scale follows the slot's screen distance from the focus point.
     */
    class LevelGroup extends Group {
        float oldx, oldy; int glv;
        LevelGroup(int glv) {
            this.glv = glv;
            setSize(180, 308);
            // With touches disabled, super.hit finds nothing, so the hit override below decides
            // the hits itself.
            setTouchable(Touchable.disabled);
            handleClick();
        }
        void beforeDraw() {
            final float x = getX();
            // Example: slot at local x 600 with the map at -100 is 100 px from 400, so t=0.5, ease
            // 0.5, scale 1-0.191=0.809.
            float factor = calculateFactor(x);
            float scale = calculateScaleFactor(factor);
            setScale(scale);
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            beforeDraw();
            super.draw(batch, parentAlpha);
        }

        void handleClick() {
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    oldx = event.getStageX();
                    oldy = event.getStageY();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float x1 = event.getStageX();
                    float y1 = event.getStageY();
                    float dx = x1 - oldx;
                    float dy = y1 - oldy;
                    // A tap is any release within 8 px (64 squared) of the press; anything longer
                    // is taken as a drag.
                    if(dx*dx + dy*dy < 8*8) {
                        // attach to parent's
                        onClickSlide(glv);
                    }
                }
            });
        }
        /**
         * Accepts a box the size of the group centred on its origin: with w=180, local x=-50 gives
         * xx=40 and counts as a hit.
         */
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor hit = super.hit(x, y, touchable);
            if(hit == null) {
                final float w = getWidth();
                final float h = getHeight();
                float xx = x + w/2;
                float yy = y + h/2;
                if(touchable && xx>=0 && xx<=w && yy >=0 && yy <=h) {
                    hit = this;
                }
            }
            return hit;
        }
    }


    static class CoinBox extends Actor {

    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (!touchable)
            return null;
        Actor hit = super.hit(x, y, touchable);
        if (hit != null)
            return hit;
        // empty parts of the map between the bottom strip and the top edge still catch touches
        return (y > 20 && y < 480) ? this : null;
    }

    /**
     * A capture listener receives each touch before listeners on the touched child, so the map can
     * drag even when a LevelGroup is the target.
     */
    void handleSlide() {
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return down(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                move(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                up(event, x, y);
            }
        });
    }

    boolean down(InputEvent event, float x, float y) {
        // x and y arrive in the map's local coordinates, so the map's own hit test decides whether
        // a slide starts.
        Actor actor = hit(x, y, getTouchable() == Touchable.enabled);
        if (actor != null) {
            initX = getX();
            Cid = toSlide(initX);
            oldx = event.getStageX();
            // Stops any fling or snap in progress so it does not fight the new drag.
            clearActions();
            queue.clear();
            try {
                long ttt = System.currentTimeMillis();
                // Seeds 30 identical (time, x) pairs, so until 30 moves have happened the fling
                // speed is measured from the touch-down.
                for (int i = 0; i < 30; i++) {
                    queue.add(ttt);
                    queue.add((long) oldx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else
            return false;
    }

    /**
     * Adds the map's x to turn a child's local x into screen x, then maps its distance from 400,
     * capped at 200, through the ease: 0 at the focus point, 1 at 200 px or more.
     */
    float calculateFactor(float x) {
        x = x + getX();
        final float dx = Math.abs(x - lv1_x);
        final float factor = Math.min(lv_dx, dx) / lv_dx;
        return interp(factor);
    }
    /**
     * Rubber-band limits: past either end only 70% of the overshoot applies, capped at 100 px,
     * e.g. x=50 becomes 35 and x=200 becomes 100.
     */
    float adjustMove(float x) {
        float min_x = - ((Levels.level_count() - 1) * lv_dx);

        if(x > 0) {
            x = Math.min(100, x*0.7f);
        }else if(x<min_x) {
            x = Math.max(min_x-100, min_x + (x - min_x)*0.7f);
        }
        return x;
    }

    /**
     * Alternating time and stage-x values; each move drops the oldest pair and appends one, so it
     * holds the last 30 samples.
     */
    LinkedList<Long> queue = new LinkedList<Long>();
    float initX;
    float oldx;
    void move(InputEvent event, float x, float y) {
        float ttt = event.getStageX();
        setX(adjustMove(initX + (ttt - oldx)));
        try {
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            queue.add((long) ttt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Records the release point as a final move before computing the fling from the sample window.
     */
    void up(InputEvent event, float x, float y) {
        move(event, x, y);
        handleSlideMove();
        //快速缓动到指定目标
    }

    void handleSlideMove() {
        try {
            final int size = queue.size();
            Long[] ll = new Long[size];
            queue.toArray(ll);
            // Even indexes hold times and odd ones positions, so these are the distance and the
            // milliseconds between the oldest and newest samples.
            float dd = ll[size - 1] - ll[1];
            float ttt = ll[size - 2] - ll[0];
            if(ttt == 0 || Math.abs(dd) <= 8) {
                // A drag of 8 px or less, or one with no elapsed time, snaps without a fling.
                adjustFinal();
                return;
            }
            float t = ttt / 1000.0f;
            float speed = dd / t;
            float duration = 0.4f;
            // Projects the current speed over 0.4 s: 300 px in 250 ms gives 1200 px/s and a 480-px
            // throw, limited by adjustMove.
            float displacement = speed * duration;
            float xx = adjustMove(getX() + displacement);

            // Duration is 2.5 ms per pixel held between 0.2 s and 3 s, e.g. 400 px gives 1 s; the
            // trailing action runs adjustFinal once and finishes at once.
            Action act = Actions.sequence(Actions.moveTo(xx, getY(), MathUtils.clamp(Math.abs(xx - getX())*0.0025f, 0.2f, 3f), Interpolation.exp5Out), new Action() {
                @Override
                public boolean act(float delta) {
                    adjustFinal();
                    return true;
                }
            });
            addAction(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void adjustFinal() {
        int gid = slideToIndex();
        moveToIndex(gid);
    }
    void moveToIndex(int gid) {
        // Slot gid rests at -gid*200, which puts level gid+1 at screen x 400.
        float x = -gid * lv_dx;
        // 2.5 ms per pixel, e.g. 150 px gives 0.375 s; with no distance left the duration is zero.
        float duration = Math.abs(x - getX()) * 0.0025f;
        addAction(Actions.moveTo(x, getY(), duration, Interpolation.sine));
    }
    int slideToIndex() {
        // A drag shorter than 100 px goes back to the slot where the touch began, whatever the
        // speed.
        if(Math.abs(getX() - initX) < 100)
            return Cid;
        int gid = MathUtils.clamp(Math.round(-getX() / lv_dx), 0, Levels.level_count()-1);
        return gid;
    }
    void onClickSlide(int glv) {
        //click and jump
        int smallLevel = toSlide(getX());
        // Opens the level only if it is already the focused slot and within 60 px of rest: level 3
        // with map x -390 gives slot 2 and an offset of 10, so it opens.
        if(smallLevel == glv - 1 && Math.abs((glv - 1)*lv_dx + getX()) < 60)
            openSlide(glv);
        else
            moveToIndex(glv - 1);
    }
    void openSlide(int glv) {
        System.out.printf("open level = %d\n", glv);
    }
    /**
     * Jumps straight to slot smallLevel with no animation.
     */
    void setSlideIndex(int smallLevel) {
        setX(-smallLevel * lv_dx );
    }
    /**
     * Builds the slide listener and one LevelGroup per level; levels below the saved locked level
     * get bright icons and the rest get dark ones.
     */
    void init3() {
        handleSlide();
        int locked_lv = settings.getLockedLv();
        TextureAtlas ta = this.ta;
        for(int i=0;i<Levels.level_count();i++ ) {
            int glv = i + 1;
            LevelGroup lv = new LevelGroup(glv);
            ScalableAnchorActor si = new ScalableAnchorActor(null);
            if(glv < locked_lv) {
                si.setTextureRegion(lvIcons.get(Levels.type(glv)));
            }else {
                si.setTextureRegion(darkIcons.get(Levels.type(glv)));
            }
            Helper.add(lv, si, 0, 0);
            Helper.add(this, lv, xAt(glv), yAt(glv));
        }
    }

    /**
     * Loads the atlas and the regions that makeLvItem and init3 look up; stars is indexed by star
     * count 0-3 and both icon maps by level type 0-4.
     */
    void init() {
        ta = Utils.load_get("illegal");
        ts = new TextureString();
        ts.addDigits(ta, "lv");
        tsa = new TexStringActor(ts);
        tsa.setString(sb);

        stars = new TextureRegion[4];
        for(int i=0;i<stars.length;i++) {
            stars[i] = ta.findRegion("lvStar" + i);
        }
        Map<Integer, TextureRegion> icons = new HashMap<Integer, TextureRegion>(5);
        icons.put(0, ta.findRegion("lvIconT"));
        icons.put(1, ta.findRegion("lvIconA"));
        icons.put(3, ta.findRegion("lvIconS"));
        icons.put(4, ta.findRegion("lvIconR"));
        icons.put(2, ta.findRegion("lvIconK"));
        lvIcons = icons;

        Map<Integer, TextureRegion> dark = new HashMap<>(5);
        dark.put(0, ta.findRegion("lvIconXT"));
        dark.put(1, ta.findRegion("lvIconXA"));
        dark.put(3, ta.findRegion("lvIconXS"));
        dark.put(4, ta.findRegion("lvIconXR"));
        dark.put(2, ta.findRegion("lvIconXK"));
        darkIcons = dark;

        mask = ta.findRegion("lvMask");
        lock = ta.findRegion("lvLock");
    }

    LevelScreen screen;


    /**
     * Data for one level: its number, whether it is active, and its icon and star regions; its
     * draw only calls Actor's.
     */
    static class LvItem extends Actor {
        int glv;
        float z;
        boolean active;
        TextureRegion icon, star;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Keeps the 800x480 rectangle over the visible window in the map's local coordinates: at
        // map x -600 it starts at 600.
        cull.x = -getX();
        super.draw(batch, parentAlpha);
    }
    Rectangle cull = new Rectangle(0, 0, 800, 480);
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // Draws the children in the order they were added, so the layers behind go first.
        super.drawChildren(batch, parentAlpha);
    }
}
