/*
 * A horizontally scrolling level-select map, made of parallax background layers plus one
 * LevelGroup per level, spaced 140 units apart. The constructor loads atlases, icon maps and spine
 * data through init. setup must then be called once to add the three layers back to front, add the
 * level groups, and scroll so the selected level is centered. Dragging runs through a capture
 * listener into down, move and up, which shift the group's own x with rubber-band limits and then
 * fling or snap to the nearest level. Drawing paints the layers first, then a cached, scale-sorted
 * subset of levels.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MapLayer4 extends Group{
    
    final StringBuilder sb = new StringBuilder();
    
    Settings settings;
    LevelScreen screen;
    TextureRegion [] stars;
    /**
     * Drawn in insertion order by drawLayers, so the first layer added (clouds) is painted
     * furthest back.
     */
    final Array<Layer> layers = new Array<Layer>();
    /**
     * Keyed by Levels.type of a level and used for unlocked levels; darkIcons holds the same keys
     * for locked ones.
     */
    Map<Integer, TextureRegion> lvIcons;
    Map<Integer, TextureRegion> darkIcons;
    
    SkeletonData lvCoinBoxSkeletonData;
    SpineData lvCoinBoxSpineData;
    
    /**
     * A level is treated as unlocked only when its number is below this value.
     */
    int locked_lv;
    int selected_lv;// 选中关卡
    
    /**
     * Cosine ease-in-out from 0..1 onto 0..1. va=0 gives (cos180+1)/2=0, va=0.5 gives
     * (cos90+1)/2=0.5, va=1 gives 1.
     */
    static float interp(float va){
        va = (MathUtils.cosDeg(180*(1-va))+1)/2.0f;
        return va;
    }
    
    MapLayer4(LevelScreen screen){
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }
    
    /**
     * Layers are drawn in the order they are added here, so clouds come first. The final setX
     * scrolls so the selected level is at screen x 400: selected_lv=3 gives x=-280, and xAt(3)=680
     * minus 280 is 400.
     */
    void setup(int locked_lv, int selected_lv){
        this.locked_lv = Math.min(locked_lv, Levels.level_count()+1);
        this.selected_lv = selected_lv;
        
        addCloudLayer();
        addMidLayer();
        addBG();
        
        addLevels();
        
        setX(-MapLayer4.lv_dx*(selected_lv-1));
    }
    
    void init(){
        TextureAtlas atlas = Utils.load_get("lvNormal.atlas");
        lvCoinBoxSpineData = PlatformDC.get().csv().getSpineData("lvCoinBox");
        lvCoinBoxSkeletonData = PlatformDC.get().getSkeletonData(lvCoinBoxSpineData, true);
        ts_active.addDigits(atlas, "lv");
        ts_inactive.addDigits(atlas, "lock");
        // The star image is picked by settings.getLvStar(level), so that value must be 0 to 3.
        stars = new TextureRegion[4];
        for (int i=0;i<stars.length;++i) {
            stars[i] = atlas.findRegion("lvStar"+i);
        }
        {
            Map<Integer, TextureRegion> m = new HashMap<Integer, TextureRegion>(6);
            m.put(0, atlas.findRegion("lvIconOT"));
            m.put(1, atlas.findRegion("lvIconOA"));
            m.put(3, atlas.findRegion("lvIconOS"));
            m.put(4, atlas.findRegion("lvIconOR"));
            m.put(2, atlas.findRegion("lvIconOK"));
            m.put(5, atlas.findRegion("lvIconOB"));
            lvIcons = m;
        }{
            Map<Integer, TextureRegion> m = new HashMap<Integer, TextureRegion>(5);
            m.put(0, atlas.findRegion("lvIconXT"));
            m.put(1, atlas.findRegion("lvIconXA"));
            m.put(3, atlas.findRegion("lvIconXS"));
            m.put(4, atlas.findRegion("lvIconXR"));
            m.put(2, atlas.findRegion("lvIconXK"));
            m.put(5, atlas.findRegion("lvIconXB"));
            darkIcons = m;
        }
    }
    
    /** 添加云背景 */
    void addCloudLayer(){
        TextureAtlas atlas = Utils.load_get("lvNormal.atlas");
        // Factor 0.2 makes clouds scroll at a fifth of the map's speed, and the width of 800 is
        // the period at which they wrap around.
        Layer layer = new Layer(0.2f);
        layer.setWidth(800);
        for (int i = 0; i < 2; i++) {
            TextureRegion r = atlas.findRegion("cloud" + i);
            // Places cloud0 at (100, 398) and cloud1 at (500, 388).
            layer.addRegionObject(r, 100+i*400, 400-2-i*10);
        }
        layers.add(layer);
    }
    
    /** 添加中部背景 */
    void addMidLayer(){
        TextureAtlas atlas = Utils.load_get("lvBack.atlas");
        Layer layer = new Layer(0.6f);
        TextureRegion r0 = atlas.findRegion("midbg"+0);
        TextureRegion r1 = atlas.findRegion("midbg"+1);
        // Cuts one pixel column off each side, and the trimmed widths are then used to butt the
        // two halves edge to edge and to set the wrap width.
        r0 = new TextureRegion(r0,1,0,r0.getRegionWidth()-2,r0.getRegionHeight());
        r1 = new TextureRegion(r1,1,0,r1.getRegionWidth()-2,r1.getRegionHeight());
        int w0 = r0.getRegionWidth(), w1 = r1.getRegionWidth();
        layer.addRegionObject(r0, 0, 105);
        layer.addRegionObject(r1, w0, 105);
        layer.setWidth(w0+w1);
        layers.add(layer);
    }
    
    void addBG(){
        TextureAtlas atlas = Utils.load_get("lvBack.atlas");
        TextureRegion r0 = atlas.findRegion("lvbg0");
        TextureRegion r1 = atlas.findRegion("lvbg1");
        r0 = new TextureRegion(r0,1,0,r0.getRegionWidth()-2,r0.getRegionHeight());
        r1 = new TextureRegion(r1,1,0,r1.getRegionWidth()-2,r1.getRegionHeight());
        
        // Factor 1.0 scrolls in step with the levels. The two halves sit at y=50, and their summed
        // width is the wrap period.
        Layer layer = new Layer(1.0f);
        layer.addRegionObject(r0, 0, 50);
        layer.addRegionObject(r1, r0.getRegionWidth(), 50);
        layer.setWidth(r0.getRegionWidth()+r1.getRegionWidth());
        
        // Takes a 2-pixel strip starting 3 pixels above the bottom edge of each half and stretches
        // it to height 50 at y=0, filling the band below the background.
        r0 = new TextureRegion(r0,0,r0.getRegionHeight()-2-1,r0.getRegionWidth(),2);
        r1 = new TextureRegion(r1,0,r1.getRegionHeight()-2-1,r1.getRegionWidth(),2);
        layer.addRegionObject(r0, 0, 0, 50);
        layer.addRegionObject(r1, r0.getRegionWidth(), 0, 50);
        layers.add(layer);
    }
    
    /**
     * Level 1 sits at x 400, the middle of the 800-wide view that the cull rectangle uses.
     */
    static final float lv1_x = 400;
    static final float lv_y = 240;
    
    static final float lv_dx = 140;
    
    final TextureString ts_active = new TextureString();
    final TextureString ts_inactive = new TextureString();
    
    /**
     * Level positions are linear: xAt(1)=400 and xAt(5)=960, so scrolling by -140 centers the next
     * level.
     */
    static float xAt(int lv){
        return lv1_x+(lv-1)*lv_dx;
    }
    static float yAt(int lv){
        return lv_y;
    }
    
    /**
     * One selectable level: icon, stars, number and an optional coin box. Its scale is recomputed
     * every frame from its distance to the screen center.
     */
    class LevelGroup extends Group{
        int glv;
        float oldx, oldy;
        LevelGroup(int lv){
            this.glv = lv;
            setSize(180, 308);
            handleClick();
            init_lv();
        }
        
        /**
         * Unlocked levels show the bright icon, a star image and the number. Locked levels show
         * only the dark icon and the number.
         */
        void init_lv(){
            ScalableAnchorActor bg = new ScalableAnchorActor(null);
            int type = Levels.type(glv);
            boolean hasBox = isLvHasCoinBox(glv);

            TexStringActor tsa;
            if(glv<locked_lv){
                bg.setTextureRegion(lvIcons.get(type));
                Helper.add(this, bg, 0, 0);
                int star = settings.getLvStar(glv);
                ScalableAnchorActor sa = new ScalableAnchorActor(stars[star]);
                Helper.add(this, sa, 0, -155);
                tsa = new TexStringActor(ts_active, glv+"");
            }else{
                bg.setTextureRegion(darkIcons.get(type));
                Helper.add(this, bg, 0, 0);
                tsa = new TexStringActor(ts_active, glv+"");
            }
            tsa.setScale(0.85f);
            Helper.add(this, tsa, 67, 98);
            
            initCoinBox(hasBox, glv<locked_lv);
        }
        
        /**
         * Three box states: locked level shows a closed image, an already collected box shows an
         * opened image, and otherwise an animated box waits to be tapped.
         */
        void initCoinBox(boolean hasBox, boolean isUnlocked){
            if(!hasBox){
                return;
            }
            int value = getCoinBoxValue(glv);
            if(!isUnlocked){
                addClosedBox(value);
            }else if(settings.isCoinBoxOpen(glv)){
                addOpened(value);
            }else{
                addOpeningBox(value);
            }
        }
        
        void addClosedBox(int value) {
            addImageBox(value, "xbx1");
        }
        
        void addOpened(int value){
            addImageBox(value, "xbx3");
        }
        
        /**
         * Builds a spine actor looping "waiting" and stores it in coinBox so openCoinBox can
         * switch its animation. An invisible 92x83 button is placed over it at the actor's
         * position.
         */
        void addOpeningBox(final int value){
            coinBox = new CoinBox();
            coinBox.value = value;
            SkeletonComponent sc = new SkeletonComponent();
            sc.setup(lvCoinBoxSkeletonData);
            sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            coinBox.skeletonComponent = sc;
            ComponentActor ca = new ComponentActor();
            ca.addComponent(sc);
            sc.getSkeleton().setToSetupPose();
            sc.getAnimationState().setAnimation(0, lvCoinBoxSpineData.s("waiting"), true);
            
            coinBox.actor = ca;
            Helper.add(this, ca, getWidth()/2-30, -getHeight()/2+17);
            
            MyBaseButton btn = new MySimpleButton(null) {
                @Override
                public void onClick() {
                    // The button removes itself after opening, so the box can be opened only once
                    // from this group.
                    openCoinBox();
                    remove();
                }
            };
            btn.setActive(true);
            btn.setSize(92, 83);
            btn.setAnchor(0.5f, 0);
            Helper.add(this, btn, ca.getX(), ca.getY());
        }
        
        void addImageBox(int value, String ui_name){
            TextureAtlas atlas = Utils.load_get("lvNormal.atlas");
            ScalableAnchorActor ia = new ScalableAnchorActor(atlas.findRegion(ui_name));
            ia.setAnchor(1.0f, 0);
            Helper.add(this, ia, 93, -137);
        }
        
        /**
         * Must run after addOpeningBox has set coinBox. The hub message carries the coin total
         * before and after the reward, and the reward is saved through settings before the message
         * is sent.
         */
        void openCoinBox(){
            CoinBox coinBox = this.coinBox;
            SkeletonComponent sc = coinBox.skeletonComponent;
            sc.getAnimationState().setAnimation(0, lvCoinBoxSpineData.s("open"), false);
            
            MessageChannels.Message msg = new MessageChannels.Message();
            msg.i = (int) settings.getCoin();
            msg.i2 = msg.i+coinBox.value;
            
            settings.addCoin(coinBox.value);
            settings.setOpened(glv);
            StickScreen ss = StickScreen.tryGet();
            if(ss!=null)ss.getHub().sendMessage(msg, 1);
            // Final copy, so the delayed action can reuse the same spot 80 units above the box for
            // a second coin burst 0.8 seconds later.
            final Vector2 pos = new Vector2(coinBox.actor.getX(), coinBox.actor.getY());
            pos.y += 80;
            playCoinAnimation(pos.x, pos.y);
            addAction(Actions.delay(0.8f, new Action(){
                @Override
                public boolean act(float delta) {
                    playCoinAnimation(pos.x, pos.y);
                    return true;
                }
            }));
        }
        
        /**
         * Each burst registers two hook events on the "animation3" track, at 0.01 and 0.25, and
         * each plays sound 7. The animation name is looked up once and cached in the outer
         * coinAnimation field.
         */
        void playCoinAnimation(float x, float y){
            ComponentActor ca = EffectUtils.play("Ejinbi", "animation3");
            ca.setPosition(x,y);
            addActor(ca);
            AnimationState as = ((SkeletonComponent) ca.getComponent(Subsystem.RENDER)).getAnimationState();
            if(coinAnimation==null){
                SpineData sd = PlatformDC.get().csv().getSpineData("Ejinbi");
                coinAnimation = sd.s("animation3");
            }
            as.getHook().register(new MyUevent(coinAnimation, 0.01f, null) {
                @Override
                public boolean invoke(int trackIndex, Object userData) {
                    S.play(7);
                    return true;
                }
            });
            as.getHook().register(new MyUevent(coinAnimation, 0.25f, null) {
                @Override
                public boolean invoke(int trackIndex, Object userData) {
                    S.play(7);
                    return true;
                }
            });
        }
        CoinBox coinBox;
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = super.hit(x, y, touchable);
            if(a==null){
                float w = getWidth();
                float h = getHeight();
                x += w/2;
                y += h/2;
                a = touchable && x>=0 && x<=w && y>=0 && y<=h ? this : null;
            }
            return a;
        }
        
        @Override
        public void act(float delta) {
            super.act(delta);
            float x = getX();
            float scale = calculateScaleFactor(calculateFactor(x));
            if(scale!=getScaleX()){
                dirty_draw = true;
            }
            setScale(scale);
        }
        void beforeDraw(){
            float x = getX();
            float scale = calculateScaleFactor(calculateFactor(x));
            setScale(scale);
        }
        
        /**
         * A press counts as a tap only if the stage position moved less than 8 units between down
         * and up (64 is 8 squared).
         */
        void handleClick(){
            addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    oldx = event.getStageX();
                    oldy = event.getStageY();
                    return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dx = event.getStageX()-oldx;
                    float dy = event.getStageY()-oldy;
                    if(dx*dx+dy*dy<64)onClickSlide(glv);
                }
            });
        }
    }
    
    static class CoinBox{
        SkeletonComponent skeletonComponent;
        ComponentActor actor;
        int value;
    }
    
    /**
     * Every fifth level (5, 10, 15 and so on) has a coin box.
     */
    boolean isLvHasCoinBox(int lv){
        return lv%5==0;
    }
    
    int getCoinBoxValue(int lv){
        return 500;
    }
    
    /**
     * x is the group's x in map space, and adding the map's x gives its screen x. The distance
     * from 400 is capped at 168 and eased. Example: level 2 with the map at 0 is 140 away, 140/168
     * is 0.833, and interp gives (cos30+1)/2, about 0.933.
     */
    float calculateFactor(float x){
        float factor = Math.min(168, Math.abs((x+getX()) - 400));
        factor /= 168;
        return interp(factor);
    }

    /**
     * Scale runs from 1 at the center down to about 0.618 at 168 units or more away. With the
     * 0.933 example it is about 0.644.
     */
    static float calculateScaleFactor(float va){
        return 1-0.381966f*va;
    }

    void addLevels(){
        init3();
    }
    
    /**
     * Level groups are the only children, added in level order, so child i-1 is level i. prepare
     * relies on that indexing.
     */
    void init3(){
        setCullingArea(cull);
        handleSlide();
        settings.getLockedLv();
        for (int i = 0; i < Levels.level_count(); i++) {
            int lv = i+1;
            Helper.add(this, new LevelGroup(lv), xAt(lv), yAt(lv));
        }
    }
    
    boolean dirty_draw = true;
    
    /** 重新收集可见关卡并按缩放排序 */
    void prepare(){
        if(!dirty_draw)return;
        cacheLv.clear();
        int slide = (int) (-getX()/lv_dx);
        Array<Actor> children = getChildren();
        int count = Levels.level_count();
        if(slide<=0){
            // 开始
            for(int i=1;i<4+1;i++)cacheLv.add(children.get(i-1));
        }else if(slide>=Levels.level_count()){
            // 结束
            for(int i=Levels.level_count();i>=1;i--)cacheLv.add(children.get(i-1));
        }else{
            cacheLv.add(children.get(slide-1));
            int left = slide-1;
            for(int i=0;i<2;i++){
                if(left<1)break;
                cacheLv.add(children.get(left-1));
                --left;
            }
            int right = slide+1;
            for(int i=0;i<5;i++){
                if(right>count)break;
                cacheLv.add(children.get(right-1));
                ++right;
            }
        }
        // Sorting puts the smallest scale first, so the centered, largest level is painted last
        // and overlaps its neighbours.
        cacheLv.sort(cmp);
        dirty_draw = false;
    }
    
    final Array<Actor> cacheLv = new Array<Actor>(5);
    
    // 根据 z order 排序 (大的在前面)
    final Comparator<Actor> cmp = new Comparator<Actor>() {
        @Override
            public int compare(Actor o1, Actor o2) {
            float a = o1.getScaleX();
            float b = o2.getScaleX();
            float d = a-b;
            return d>0?1:d<0?-1:0;
        }
    };
    
    int C_index;
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        drawLayers(batch, parentAlpha);
        prepare();
        for (Actor lv : cacheLv) {
            lv.draw(batch, parentAlpha);
        }
    }

    void drawLayers(Batch batch, float parentAlpha) {
        for (Layer layer : layers) {
            layer.draw(batch, parentAlpha);
        }
    }

    /**
     * 800x480 view window; draw moves its x to -getX() so it follows the current scroll.
     */
    Rectangle cull = new Rectangle(0,0,800,480);
    @Override
    public void draw(Batch batch, float parentAlpha) {
        cull.x = -getX();
        super.draw(batch, parentAlpha);
    }
    
    /**
     * Parallax strip drawn by hand, not as a child. factor scales the map's scroll, and the layer
     * width is the period at which its pieces repeat.
     */
    class Layer extends Actor{
        float factor = 1.0f;
        final Array<RegionObject> regions = new Array<RegionObject>();
        
        Layer(float factor){
            this.factor = factor;
            setWidth(800);
        }
        
        Layer addRegionObject(TextureRegion region, float x, float y){
            RegionObject ro = new RegionObject();
            ro.region = region;
            ro.x = x;
            ro.y = y;
            return addRegionObject(ro);
        }
        
        /**
         * Creates the stretching variant only when h differs from the region's height.
         */
        Layer addRegionObject(TextureRegion region, float x, float y, float h){
            if(region.getRegionHeight()==h){
                return addRegionObject(region, x, y);
            }
            RegionObject2 ro = new RegionObject2();
            ro.region = region;
            ro.x = x;
            ro.y = y;
            ro.h = h;
            return addRegionObject(ro);
        }
        
        Layer addRegionObject(RegionObject ro){
            regions.add(ro);
            return this;
        }
        
        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());
            float x = MapLayer4.this.getX();
            float x0 = x*factor;
            for (RegionObject ro: regions) {
                drawObject(batch, x, x0, ro);
            }
        }

        /**
         * Wraps each piece's scrolled x into [0, layer width), then draws at px, which cancels the
         * map's own x so ax is a screen position. Example: clouds at map x=-1000 give x0=-200;
         * cloud0 at 100 gives ax=-100, which wraps to 700, so it is drawn at screen 700. If it
         * extends past 800, a second copy is drawn one width to the left.
         */
        void drawObject(Batch batch, float x, float x0, RegionObject ro){
            float dx = ro.x;
            float ax = x0+dx;
            float layerw = getWidth();
            float n = (int) (ax/layerw);
            ax = ax - n*layerw;
            
            if(ax<0)ax += layerw;
            TextureRegion r = ro.region;
            
            float px = -x+ax;
            float pw = ro.width();
            float ph = ro.height();
            if(ax<800){
                batch.draw(r, px, ro.y, pw, ph);
            }
            float endx = ax-layerw+r.getRegionWidth();
            if(endx>0){
                batch.draw(r, px-layerw, ro.y, pw, ph);
            }
        }
    }
    
    /**
     * One positioned region inside a Layer. width and height give the drawn size.
     */
    static class RegionObject{
        TextureRegion region;
        float x,y,h;
        float width(){ return region.getRegionWidth();}
        float height(){ return region.getRegionHeight();}
    }
    
    /**
     * Stretches its region to the stored height h instead of the region's own height.
     */
    static class RegionObject2 extends RegionObject{
        @Override
        float height() {
            return h;
        }
    }
    
    /**
     * Stops any fling or snap in progress, remembers the start x and its level index, and seeds
     * the queue with 30 identical (time, stageX) pairs so velocity can be read even after a short
     * drag.
     */
    boolean down(InputEvent e, float x, float y){
        Actor a = hit(x, y, this.getTouchable()==Touchable.enabled);
        if(a!=null){
            initX = getX();
            C_index = toSlide(initX);
            oldx = e.getStageX();
            clearActions();
            queue.clear();
            try {
                long ctime = System.currentTimeMillis();
                for (int i=0;i<30;i++) {
                    queue.add(ctime);
                    queue.add((long) oldx);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Follows the finger from the start x with rubber-banding, then drops the oldest (time, x)
     * pair and appends the newest, keeping a window of 30 samples.
     */
    void move(InputEvent e, float x, float y){
        float stageX = e.getStageX();
        float dx = stageX-oldx;
        setX(adjustMove(initX+dx));
        try {
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            queue.add((long) stageX);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    float initX;
    float oldx;
    
    /**
     * Alternating time in milliseconds and stage x, oldest first, always 60 entries after down.
     */
    LinkedList<Long> queue = new LinkedList<Long>();
    
    /**
     * Calls move first so the release point is in the sample window before velocity is measured.
     */
    void up(InputEvent e, float x, float y){
        move(e, x, y);
        handleSlideMove();
    }
    
    /**
     * Velocity comes from the oldest and newest samples: dx is newest x minus oldest x, and dt is
     * the matching time span. Example: 300 units in 150 ms is 2000 per second, times 0.4 gives an
     * 800-unit fling lasting 800*0.0025=2 s (kept between 0.2 and 3 s), followed by a snap. A
     * still or tiny drag snaps at once.
     */
    void handleSlideMove(){
        try {
            int size = queue.size();
            Long[] array = new Long[size];
            queue.toArray(array);
            float dx = array[size-1]-array[1];
            long dt = array[size-2]-array[0];

            if (dt==0 || Math.abs(dx)<=8) {
                adjustFinal();
            }else{
                float t = dx/ (dt/1000f);
                t = t*0.4f;
                float targetX = t;
                targetX = adjustMove(MapLayer4.this.getX()+targetX);
                float duration = Math.abs(targetX-MapLayer4.this.getX())*0.0025f;
                duration = MathUtils.clamp(duration, 0.2f, 3.0f);
                Action a1 = Actions.moveTo(targetX, getY(), duration, Interpolation.exp5Out);
                Action a2 = new Action() {
                    @Override
                    public boolean act(float delta) {
                        adjustFinal();
                        return true;
                    }
                };
                addAction(Actions.sequence(a1, a2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    String coinAnimation = null;
    
    @Override
    public Actor hit(float x, float y, boolean touchable){
        if(touchable){
            Actor a = super.hit(x, y, touchable);
            if(a!=null)return a;
            return y>20 && y<480?this:null;
        }
        return null;
    }
    
    /**
     * A drag shorter than 70 units (half the spacing) returns to the level centered at touch
     * start. Otherwise the nearest level index is used, clamped to the valid range.
     */
    int slideToIndex(){
        if(Math.abs(getX() - initX) < 70){
            return C_index;
        }
        return MathUtils.clamp(Math.round(-getX()/lv_dx), 0, Levels.level_count()-1);
    }
    
    /**
     * Rubber band beyond the ends. Past the right end, x=50 becomes 35 and x=200 is capped at 100.
     * Past the left bound, -140*(count-1), the overshoot is scaled by 0.7 and capped at 100.
     */
    float adjustMove(float x){
        float left = -(lv_dx*(Levels.level_count()-1));
        if(x>0){
            x = Math.min(100, x*0.7f);
        }else if(x<left){
            x = Math.max(left-100, (x-left)*0.7f + left);
        }
        return x;
    }
    
    void adjustFinal(){
        int index = slideToIndex();
        moveToIndex(index);
    }
    
    /**
     * Index of the level nearest the center, zero-based: x=-300 gives round(2.14)=2, which is
     * level 3.
     */
    int toSlide(float x){
        return MathUtils.clamp(Math.round(-x/lv_dx), 0, Levels.level_count()-1);
    }
    
    /**
     * Duration is 0.0025 s per unit, so one level step of 140 takes 0.35 s.
     */
    void moveToIndex(int index){
        float x = -index*lv_dx;
        float duration = Math.abs(x - getX())*0.0025f;
        addAction(Actions.moveTo(x, getY(), duration, Interpolation.sine));
    }
    
    /**
     * Opens the level only when it is already the centered index and within 60 units of exact
     * center. A locked level plays sound 3 instead. Any other tapped level is scrolled to the
     * center.
     */
    void onClickSlide(int glv){
        int slide = toSlide(getX());
        int index = glv-1;
        if(slide==index && Math.abs(index*lv_dx+getX())<60){
            if (glv<locked_lv) {
                openSlide(glv);
            }else{
                S.play(3);
            }
        }else{
            moveToIndex(index);
        }
    }
    
    void openSlide(int lv){
        BaseGame game = Utils.getBaseGame();
        game.setScreen(new TransmitGame(game, lv));
    }
    
    /**
     * A capture listener sees touches before the level groups do. Returning true from down keeps
     * drag and up events coming to it, while the groups' own listeners still detect taps.
     */
    void handleSlide(){
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {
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
}
