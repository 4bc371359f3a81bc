/*
 * A screen that shows five endless-mode level buttons over a layered background, with back and
 * shop buttons and the player's coin total. The constructor reads the settings and loads the
 * atlas. setup() must be called before the screen is shown: it builds the background, creates one
 * Level per entry of order, places them in two rows and adds the buttons, then puts the front
 * group on the stage. Back and shop clicks pass through the shared clicker to on_click by id. A
 * Level click overlays a PrepareLvUI for the endless level of that level's type.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

@Deprecated
public class EndlessLevelEntry extends BaseScreen {

    /**
     * Loaded in the constructor and unloaded in dispose.
     */
    final String atlas="lv2.atlas";
    /**
     * Holds the level buttons, the back and shop buttons and the coin value. It is added to the
     * stage last in setup, so it draws above every background actor.
     */
    final Group front=new Group();
    /**
     * One clicker serves every button built by makeButton and forwards the clickID given there to
     * on_click.
     */
    MyBaseButton.Clicker clicker=new MyBaseButton.Clicker(){
            @Override
            public void click(MyBaseButton self, int clickID){
                on_click(self,clickID);
            }
        };
    /**
     * Passed to setScaleFactor for every button.
     */
    static final float factor=1.1f;

    public EndlessLevelEntry(BaseGame game) {
        super(game);
        
        settings=PlatformDC.get().getSettings();
        textureAtlas=Utils.load_get(atlas);
    }

    /**
     * Actors are added back to front (far background, mid background, two clouds, level
     * background, mask, front), and the stage draws them in that order. The far background and
     * mask are stretched to width 800 and anchored at their top edge at y 480.
     */
    void addBackLayer() {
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
        cloud0.setPosition(100, 398);
        cloud0.setAnchor(0, 0);
        stage.addActor(cloud0);
        ScalableAnchorActor cloud1=new ScalableAnchorActor(textureAtlas.findRegion("cloud1"));
        cloud1.setPosition(500, 388);
        cloud1.setAnchor(0, 0);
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
     * A button showing one level type's icon, with a board image and the high-score text drawn
     * under it.
     */
    static class Level extends MySimpleButton{
        int type;
        FontActor high;
        TextureRegion board;
        long score;
        
        public Level(TextureRegion region){
            super(region);
        }
        
        @Override
        public void act(float delta) {
            super.act(delta);
            
            // Keeps the score label under the icon on every frame: y is the button y minus half
            // the icon height (integer division) minus 2. For example, an icon 100 high at y 330
            // puts the label at 278.
            float x=getX();
            float y=getY();
            y-=region.getRegionHeight()/2;
            y-=2;
            high.setPosition(x,y);
        }

        @Override
        public void onClick(){
            click_lv(type);
        }
        
        /**
         * Maps the type to its endless global level. A value of -1 means there is none and throws;
         * otherwise a PrepareLvUI is added to this button's stage.
         */
        void click_lv(int type){
            Utils.getBaseGame();
            int glv=Levels.getEndlessGLV(type);
            if(glv==-1){
                throw new IllegalArgumentException("no endless lv for type="+type);
            }
            else{
                PrepareLvUI ui=new PrepareLvUI();
                ui.setup(glv);
                getStage().addActor(ui);
            }
        }
        
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            
            // The board is centred on x, and its centre sits half the icon plus half the board
            // below y, raised by 5. For example, an icon 100 high and a board 40 high at y 330
            // give 330 - 70 + 5 = 265.
            float x=getX();
            float y=getY();
            float width=board.getRegionWidth();
            int height=board.getRegionHeight();
            
            x-=width/2.0f;
            y-=(region.getRegionHeight()+height)/2;
            y+=5;
            batch.draw(board, x, y);
            // high is not added to any group here, so it is drawn by hand after the board.
            high.draw(batch, parentAlpha);
        }
        
    }
    
    /**
     * levels[i] gets type order[i], so the upper row shows types 0, 1 and 3 and the lower row
     * shows 4 and 2.
     */
    final byte[] order={0,1,3,4,2};
    
    Settings settings;

    /**
     * Click ids given to makeButton and matched in on_click.
     */
    private static final int BTN_BACK = 1;
    private static final int BTN_SHOP = 2;
    
    /**
     * Draws the coin count once, with thousand separators, at (700,440) using shop.atlas. It is
     * not refreshed afterwards.
     */
    public static TexStringActor addCoinValue(Group parent, long coin){
        TexStringActor value=Helper.addCoinValue(parent,Utils.load_get("shop.atlas"), 700, 440);

        value.setString(Helper.formatNumberThousandSeparator(coin));
        return value;
    }
    
    void addButtons(TextureAtlas s){
        //-----back button
        MyScaleButton btnBack=makeButton(s.findRegion("btnBack"),BTN_BACK);
        //-----shop button
        MyScaleButton btnShop=makeButton(s.findRegion("btnShop"),BTN_SHOP);
        // Repeats the settings that makeButton already applied.
        btnShop.setScaleFactor(factor).setSoundID(4);

        Helper.add(front,btnBack,50,440);
        Helper.add(front,btnShop,750,440);
        addCoinValue(front,settings.getCoin());
    }
    
    TextureAtlas textureAtlas;
    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(atlas);
    }
    
    /**
     * The icon region is "eIcon" plus the type name. The label text is the stored high score at
     * half scale, in a gold colour of (219,176,92)/255.
     */
    Level make(final TextureAtlas s, int type){
        String iconline="eIcon"+Levels.levelTypeToName(type);
        Level l=new Level(s.findRegion(iconline));
        l.type=type;
        l.board=s.findRegion("board");
        l.score=settings.getHighScore(type);
        BitmapFont font=PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor high=new FontActor(font, ""+l.score);
        high.setScale(0.5f);
        high.setColor(219/255.0f, 176/255.0f, 92/255.0f, 1);
        l.high=high;
        l.setSoundID(4);
        return l;
    }
    
    MyScaleButton makeButton(TextureRegion region, int clickID){
        MyScaleButton btn=new MyScaleButton(region);
        btn.setScaleFactor(factor).setSoundID(4);
        btn.setClicker(clicker, clickID);
        return btn;
    }
    
    /**
     * showAnimation is called on the menu after it becomes the current screen.
     */
    void onBack(){
        MainMenuScreen menu=new MainMenuScreen(game);
        game.setScreen(menu);
        menu.showAnimation(false);
    }
    
    /**
     * Ids other than BTN_BACK and BTN_SHOP are ignored.
     */
    void on_click(MyBaseButton src, int clickID){
        switch(clickID){
            case BTN_BACK:{
                onBack();
                break;
            }
            case BTN_SHOP:{
                ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
                break;
            }
        }
    }
    public void setup(){

        //---------back layer
        addBackLayer();
        TextureAtlas s=Utils.load_get(atlas);

        Level[] levels=new Level[5];
        for(int i=0;i<levels.length;i++){
            levels[i]=make(s,order[i]);
        }
        // The first three levels go in the row at y 330 and the last two in the row at y 140, both
        // centred on x 400, which is half the 800-wide background.
        int off=170;
        Helper.addRowCenter(front,400,off,330,levels[0],levels[1],levels[2]);
        Helper.addRowCenter(front,400,off,140,levels[3],levels[4]);
        
        //---------add buttons
        addButtons(s);
        stage.addActor(front);
        
    }

    @Override
    public void show() {
        super.show();
        
        // Each time the screen is shown it also starts background music track 2.
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }
    
}
