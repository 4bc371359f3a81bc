/*
 * A screen where the player picks one of six endless levels from a sliding carousel. setup(index)
 * clamps the start page, builds the background, loads the font and creates the pages: unlocked
 * pages show the high score, locked pages show the star requirement. It then adds the back and
 * shop buttons and the coin and star values. A tap on a page that moves less than 8 units reaches
 * on_click with the page index. Tapping the centred page starts the level or plays a locked sound,
 * and tapping any other page slides to it. The coin display eases toward the stored coin count
 * every frame, and going back saves the current page so that setup() can restore it.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.TransmitGame;

public class EndlessLevelEntry2 extends BaseScreen {
    static final float factor=1.1f;
    
    /**
     * The carousel. Each page registers itself here in layout.
     */
    SliderGroup levelGroup=new SliderGroup();
    
    /**
     * Both atlases are unloaded in dispose.
     */
    final String backAtlas="lvBack.atlas";
    final String levelAtlas="endless.atlas";
    final Group front=new Group();
    /**
     * Shared by every button from makeButton and forwards to on_click.
     */
    MyBaseButton.Clicker clicker=new MyBaseButton.Clicker(){
            @Override
            public void click(MyBaseButton self, int clickID){
                on_click(self,clickID);
            }
        };
    
    Settings settings;
    /**
     * Must be set before initLevelPages, because makeFontActor reads it.
     */
    BitmapFont font;
    /**
     * Indexed by carousel position. A page's index doubles as its click id.
     */
    LevelPage[] pages;
    public EndlessLevelEntry2(BaseGame game) {
        super(game);
        
        settings=PlatformDC.get().getSettings();
    }
    
    void addBackLayer() {
        TextureAtlas textureAtlas=Utils.load_get(backAtlas);
        TextureRegion region=Utils.cropX(textureAtlas.findRegion("farBg"),2);
        ScalableAnchorActor background=new ScalableAnchorActor(region);
        background.setWidth(800);
        background.setAnchor(0, 1);
        background.setPosition(0, 480);
        stage.addActor(background);
        
        region=textureAtlas.findRegion("midbg0");
        ScalableAnchorActor midBG=new ScalableAnchorActor(region);
        stage.addActor(midBG);
        midBG.setAnchorX(0);
        midBG.setPosition(-1,200);
        
        ScalableAnchorActor cloud0=new ScalableAnchorActor(textureAtlas.findRegion("cloud0"));
        // Unlike the first layout, both clouds are rotated by -90 and placed lower.
        cloud0.setPosition(130, 288);
        cloud0.setAnchor(0, 0);
        cloud0.setRotation(-90);
        stage.addActor(cloud0);
        ScalableAnchorActor cloud1=new ScalableAnchorActor(textureAtlas.findRegion("cloud1"));
        cloud1.setPosition(500, 258);
        cloud1.setAnchor(0, 0);
        cloud1.setRotation(-90);
        stage.addActor(cloud1);
        ScalableAnchorActor lvbg=new ScalableAnchorActor(textureAtlas.findRegion("lvbg0"));
        lvbg.setAnchor(0, 0);
        stage.addActor(lvbg);
        region=Utils.cropX(textureAtlas.findRegion("maskLayer"),2);
        ScalableAnchorActor mask=new ScalableAnchorActor(region);
        mask.setAnchor(0, 1);
        mask.setPosition(0, 480);
        mask.setWidth(800);
        stage.addActor(mask);
        
        ScalableAnchorActor front=new ScalableAnchorActor(textureAtlas.findRegion("front"));
        stage.addActor(front);
        front.setAnchor(0, 0);
    }

    /**
     * 51 and 52 lie outside the page range 0 to 5, so a button id is never mistaken for a page.
     */
    private static final int BTN_BACK = 51;
    private static final int BTN_SHOP = 52;
    /**
     * The coin count currently shown, which updateCoinValue moves toward the stored count.
     */
    long coin_number;
    TexStringActor coin_actor;
    public TexStringActor addCoinValue(Group parent, long coin){
        TexStringActor value=Helper.addCoinValue(parent,Utils.load_get("shop.atlas"), 700, 440);
        value.setString(Helper.formatNumberThousandSeparator(coin));
        // act returns false, so the action never ends and calls updateCoinValue on every frame.
        value.addAction(new Action(){
                @Override
                public boolean act(float delta) {
                    updateCoinValue();
                    return false;
                }
            });
        return value;
    }
    
    void addButtons(TextureAtlas s){
        //-----back button
        MyScaleButton btnBack=makeButton(s.findRegion("btnBack"),BTN_BACK);
        //-----shop button
        MyScaleButton btnShop=makeButton(s.findRegion("btnShop"),BTN_SHOP);
        btnShop.setScaleFactor(factor).setSoundID(4);

        Helper.add(front,btnBack,50,440);
        Helper.add(front,btnShop,750,440);
        coin_number=settings.getCoin();
        coin_actor=addCoinValue(front,coin_number);
        LevelScreen.addStarValue(front,settings);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(backAtlas);
        Utils.unload(levelAtlas);
    }
    
    class LevelPage extends Group{
        ScalableAnchorActor back;
        AnchorActor topLabel;
        AnchorActor bottomLabel;
        int glv;
        int index;
        boolean locked;
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor ret=null;
            
            if(touchable){
                float width=getWidth()/2;
                float height=getHeight()/2;
                if(x>=-width&&x<=width&&y>=-height&&y<=height){
                    ret=this;
                }
            }
            
            return ret;
        }
        
        /**
         * back, topLabel and bottomLabel must be set first. Children are placed relative to the
         * page centre.
         */
        void layout(){
            setSize(140,230);
            levelGroup.addSlide(this);
            Helper.add(this, back, 0,0);
            Helper.add(this, topLabel, 0,-62);
            Helper.add(this, bottomLabel, 0,-88);
            addHandler();
        }
        void addHandler(){
            addListener(new InputListener(){
                    float initX,initY;
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        initX=event.getStageX();
                        initY=event.getStageY();
                        return true;
                    }
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // Squared distance is compared with 8 squared, which is 64. A move of
                        // (5,5) gives 50 and counts as a tap, while (6,6) gives 72 and is left to
                        // the slider.
                        float dx=event.getStageX()-initX;
                        float dy=event.getStageY()-initY;
                        float dis=dx*dx+dy*dy;
                        final int threshold=8;
                        if(dis-threshold*threshold>0);//moving operation
                        else on_click(null,index);
                    }
                });
        }
    }
    
    void initLevelPages(int index){
        final float lockedFactor=0.618034f;
        // Slides are 140x240, and two scales are passed: 1.25 and the same value times 0.618.
        levelGroup.setSlide(140,240).
        setSlideScale(1.25f,lockedFactor*1.25f);
        
        TextureAtlas s=Utils.load_get(levelAtlas);
        
        // The first unlocks pages are open, and the rest are locked.
        int unlocks=Levels.calcUnlockedEndless(settings);
        final int offset=Levels.level_count();

        pages=new LevelPage[6];
        
        int endlessGLV;
        int type;
        int i=0;
        for(i=0;i<unlocks;i++){
            // Endless levels are numbered after the normal ones. With 60 normal levels, page 0 is
            // global level 61.
            endlessGLV=offset+i+1;
            type=Levels.type(endlessGLV);
            LevelPage page=new LevelPage();
            pages[i]=page;
            // Open pages use "endlessO" plus the type name, and locked ones use "endlessX".
            page.back=new ScalableAnchorActor(s.findRegion("endlessO"+Levels.levelTypeToName(type)));
            page.topLabel=new ScalableAnchorActor(s.findRegion("high"));
            page.topLabel.setAnchorY(.58f);
            page.bottomLabel=makeFontActor(""+settings.getHighScore(type));
            
            page.glv=endlessGLV;
            page.index=i;
            page.locked=false;
        }
        
        for(;i<pages.length;i++){
            endlessGLV=offset+i+1;
            type=Levels.type(endlessGLV);
            LevelPage page=new LevelPage();
            pages[i]=page;
            page.back=new ScalableAnchorActor(s.findRegion("endlessX"+Levels.levelTypeToName(type)));
            // Reads the star requirement for this page position.
            page.topLabel=makeFontActor("GET "+Levels.endless_star[i]+" STARS");
            page.bottomLabel=makeFontActor("TO UNLOCK");
            page.glv=endlessGLV;
            page.index=i;
            page.locked=true;
        }
        
        // Laid out only after every page exists, so slides are added in index order.
        for(i=0;i<pages.length;i++){
            pages[i].layout();
        }
        stage.addActor(levelGroup);
        // Called after the group is on the stage, with the clamped start page.
        levelGroup.setup(index);
    }
    
    MyScaleButton makeButton(TextureRegion region, int clickID){
        MyScaleButton btn=new MyScaleButton(region);
        btn.setScaleFactor(factor).setSoundID(4);
        btn.setClicker(clicker, clickID);
        return btn;
    }
    @Override
    public void render(float delta) {
        super.render(delta);
        // The device back key acts like the back button.
        if(InputUtils.isBackKeyOK()){
            onBack();
        }
    }

    FontActor makeFontActor(String string){
        FontActor actor=new FontActor(font, string);
        actor.setScale(0.52f);
        return actor;
    }
    void onBack(){
        MainMenuScreen menu=new MainMenuScreen(game);
        game.setScreen(menu);
        menu.showAnimation(false);
        
        // Saves the carousel position so that setup() can reopen the screen on this page.
        PlatformDC.get().last_played_endless_index(levelGroup.currentIndex());
    }
    
    void updateCoinValue(){
        long coins=settings.getCoin();
        long dif=coins-coin_number;
        if(dif!=0){
            float r=0.1f;
            // Moves a tenth of the remaining gap each frame. For example, shown 1000 and stored
            // 1100 gives 1010. When truncation stops progress (shown 1095 and stored 1100 gives
            // 1095.5, truncated to 1095), it steps by one toward the target instead, in either
            // direction.
            long mid=(long)(coin_number*(1-r)+coins*r);
            if(coin_number!=mid){
                coin_number=mid;
                coin_actor.setString(Helper.formatNumberThousandSeparator(coin_number));
            }
            else{
                coin_number+=dif/Math.abs(dif);
                coin_actor.setString(Helper.formatNumberThousandSeparator(coin_number));
            }
        }
    }
    /**
     * Returns true only for the back and shop ids, and on_click uses this to decide whether the id
     * is a page.
     */
    boolean click_button(MyBaseButton self, int clickID){
        switch(clickID){
            case BTN_BACK:{
                onBack();
                return true;
            }
            case BTN_SHOP:{
                ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
                return true;
            }
        }
        return false;
    }
    
    void on_click(MyBaseButton self, int clickID){
        if(!click_button(self,clickID)){
            // Ids outside 0 to 5 are logged after adding pages.length and play sound 3.
            if(clickID>=0&&clickID<pages.length){
                openAt(clickID);
            }
            else{
                clickID+=pages.length;
                System.out.printf("click locked index=%d, glv=%d\n",clickID,0);
                S.play(3);
            }
        }
    }
    
    void openAt(int index){
        final LevelPage page=pages[index];
        // toSlide maps the group's x to the index of the centred slide. Only a tap on that page
        // acts: a locked page plays sound 3, and an open one plays sound 10 and starts its global
        // level in TransmitGame. Tapping any other page scrolls the carousel to it instead.
        if(index==levelGroup.toSlide(levelGroup.getX())){
            if(page.locked){
                S.play(3);
            }
            else{
                S.play(10);
                game.setScreen(new TransmitGame(game,page.glv));
            }
        }
        else{
            levelGroup.moveToIndex(index);
        }
    }
    
    public EndlessLevelEntry2 setup(){
        return setup(PlatformDC.get().last_played_endless_index());
    }
    
    public EndlessLevelEntry2 setup(int index){
        // Clamped to 0 to 5, the six page positions, because the stored index may be out of range.
        index=MathUtils.clamp(index, 0, 5);
        addBackLayer();
        font=PlatformDC.get().tryGetBMF("font/font.fnt");
        initLevelPages(index);
        
        //---------add buttons
        addButtons(Utils.load_get(backAtlas));
        // Added after levelGroup, so the buttons draw above the carousel.
        stage.addActor(front);
        
        return this;
    }

    @Override
    public void show() {
        super.show();
        
        // Each show also starts background music track 2.
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }
    
}
