/*
 * Builds and runs the in-game shop as an overlay drawn on top of the previous screen. It has a
 * coin tab that starts store purchases and an item tab that spends coins on buffs. setup loads the
 * atlases, builds both tabs into group, drops group in from the top of the screen, and moves the
 * back button and coin counter from front into group once the drop ends. Every button reports
 * through one clicker whose integer tag onclick dispatches on. The static onSuccess receives
 * purchase results, credits coins or hands off to LimitSale, and retargets the animated coin
 * counter when the shop is on screen.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

public class ShopScreen extends com.misalix.common.ShopScreen {

    /**
     * Tab currently attached to group. It is null until setup calls show_tab.
     */
    Tab current;
    /**
     * Holds the back button and coin counter above group while group drops in; moveActors later
     * moves its children into group.
     */
    final Group front = new Group();
    GuideLayer guideLayer;

    TexStringActor coinValue;
    MyBaseButton back;

    /**
     * Main panel holding frameBg, both invisible tab-title buttons, the visible tab and, after
     * moveActors, the former front actors. setup animates it from y 480 down to 0.
     */
    final Group group = new Group();
    MyBaseButton.Clicker guide_clicker;
    /**
     * Item slot that the purchase guide is walking through; guideStep1 reads it.
     */
    int guide_index;

    /**
     * Dimming layer shown behind an info panel. toggle_info adds it to the item tab and the
     * panel's click listener removes it.
     */
    ScalableAnchorActor maskLayer;

    TextureRegion maskRegion;

    /**
     * Full-screen info panel container; being touchable and 800x480, it catches a tap anywhere and
     * closes itself.
     */
    final Group infoG = new Group();

    /**
     * Keyed by TAG_TAB_COIN and TAG_TAB_ITEM, so a tab button's tag doubles as the lookup key in
     * show_tab.
     */
    Map<Integer, Tab> tabs = new HashMap<Integer, Tab>();
    static class Tab extends LayerGroup{}
    ScalableAnchorActor frameBg;

    /**
     * Per item slot, indexed by display slot rather than buff id; filled by initItemTab and cloned
     * by the guide and raised by toggle_info.
     */
    ScalableAnchorActor[] icons = new ScalableAnchorActor[6];
    ScalableAnchorActor[] valueBgs = new ScalableAnchorActor[6];

    MyBaseButton[] infos = new MyBaseButton[6];
    TexStringActor[] buf_num = new TexStringActor[6];

    Runnable postHandler;

    Settings settings = PlatformDC.get().getSettings();

    private static final String bg_shop = "bgShop.atlas";

    /**
     * No-op here; addShopTitle calls it once the title animation has completed.
     */
    void onStable(){}

    public ShopScreen(BaseGame game) {
        super(game);
    }

    TextureAtlas[] atlases;

    /**
     * Index 0 is the background atlas and index 1 the shop atlas; findRegion searches both, and
     * the digit glyphs and coin counter come from index 1.
     */
    void initAtlas(){
        atlases = new TextureAtlas[2];
        atlases[0] = Utils.load_get(bg_shop);
        atlases[1] = Utils.load_get("shop.atlas");
    }

    ScalableAnchorActor makeSprite(String regName) {
        return new ScalableAnchorActor(findRegion(regName));
    }

    /**
     * Stretches the single-pixel maskRegion over the whole 800x480 screen, tinted black at 65%
     * opacity, so setup must set maskRegion before calling this.
     */
    ScalableAnchorActor makeMask(){
        ScalableAnchorActor maskL = new ScalableAnchorActor(maskRegion);
        maskL.setSize(800, 480);
        maskL.setAnchor(0, 0);
        maskL.setColor(0, 0, 0, 0.65f);
        return maskL;
    }

    /**
     * Shared by every shop button; the tag passed to setClicker is what onclick switches on.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {

        @Override
        public void click(MyBaseButton btn, int btn_idx) {
             onclick(btn, btn_idx);
        }
    };

    /**
     * Tag ranges: 1 to 3 for tabs and back, 100 to 105 for coin packs, 150 to 155 for buff
     * purchases, 200 to 205 for info buttons. Handlers recover the slot by subtracting the range
     * base.
     */
    private static final int TAG_TAB_COIN = 1;
    private static final int TAG_TAB_ITEM = 2;
    private static final int TAG_BACK = 3;

    private static final int TAG_BUY_0 = 100;
    private static final int TAG_BUY_1 = 101;
    private static final int TAG_BUY_2 = 102;
    private static final int TAG_BUY_3 = 103;
    private static final int TAG_BUY_4 = 104;
    private static final int TAG_BUY_5 = 105;

    private static final int TAG_INFO_0 = 200;
    private static final int TAG_INFO_1 = 201;
    private static final int TAG_INFO_2 = 202;
    private static final int TAG_INFO_3 = 203;
    private static final int TAG_INFO_4 = 204;
    private static final int TAG_INFO_5 = 205;

    /**
     * Tag 103 gives idx 3, which starts store goods 3 and logs GOODS_ID[3]. Coins are only
     * credited later, through onSuccess.
     */
    void on_buy(int tag) {
        int idx = tag - TAG_BUY_0;
        PlatformUtils.buyGoods(idx);
        PlatformUtils.flurry(FlurryMessage.charge("charge_click", GOODS_ID[idx]));
    }

    /**
     * Returns to the screen that opened the shop, or builds a main menu when there is none, and
     * then runs postHandler in either case.
     */
    void on_back(){
        BaseScreen old = getOldScreen();
        if (old == null) {
            MainMenuScreen screen = new MainMenuScreen(game);
            game.setScreen(screen);
            screen.showAnimation(false);
        }
        else {
            game.setScreen(old);
        }
        if (postHandler != null) postHandler.run();
    }

    /**
     * Does nothing unless a guide is active; otherwise it tears the guide layer down and leaves
     * the shop like the back button does.
     */
    void exitGuide() {
        if (guideLayer != null) {
            guideLayer.clear();
            guideLayer.remove();
            guideLayer.dispose();
            guideLayer = null;
            on_back();
        }
    }

    private static final int TAG_BUY_BUF_0 = 150;
    private static final int TAG_BUY_BUF_1 = 151;
    private static final int TAG_BUY_BUF_2 = 152;
    private static final int TAG_BUY_BUF_3 = 153;
    private static final int TAG_BUY_BUF_4 = 154;
    private static final int TAG_BUY_BUF_5 = 155;

    TextureRegion findRegion(String res) {
        return Utils.findRegion(res, atlases);
    }

    /**
     * Trims the bottom pixel row, so a 200x50 region becomes 200x49; a null region stays null.
     */
    static TextureRegion crop(TextureRegion tex) {
        return tex == null ? null : new TextureRegion(tex, 0, 0, tex.getRegionWidth(), tex.getRegionHeight()-1);
    }

    static void cropTitle(ScalableAnchorActor actor){
        actor.setTextureRegion(crop(actor.getTextureRegion()));
    }

    /**
     * holder and buy_btns are scratch arrays reused for each row of widgets; every actor is
     * already attached to the tab before its slot is overwritten.
     */
    Tab initCoinTab(AnchorActor[] holder, MyScaleButton[] buy_btns) {
        final Group g = group;
        //title
        final Tab t = new Tab();

        ScalableAnchorActor a;
        float title_y = 401;
        a = makeSprite("titleCoin");
        cropTitle(a);
        Helper.add(t, a, 153, title_y);
        // The clickable tab title is an invisible button in group rather than in the tab, so it
        // stays clickable while the other tab is shown.
        MyBaseButton tbtn = new MySimpleButton(null);
        tbtn.setClicker(clicker, TAG_TAB_COIN).setSoundID(4);
        tbtn.setSize(a.getWidth(), a.getHeight());
        Helper.add(g, tbtn, 153, title_y);

        for(int i=0; i<6; i++) {
            holder[i] = makeSprite("iconCoin" + i);
        }
        // The first three slots form the upper row, passed a y raised by dy_ (167), and the last
        // three the lower row.
        Helper.addRowCenter(t, goods_number_off_x + 400, dx_,  y_low_icon_coin_ + dy_, holder[0], holder[1], holder[2]);
        Helper.addRowCenter(t, goods_number_off_x + 400, dx_,  y_low_icon_coin_, holder[3], holder[4], holder[5]);

        MyScaleButton b;
        for (int i=0; i<6; i++) {
            b = new MyScaleButton(findRegion("btnBuyCoin"+i));
            b.setClicker(clicker, TAG_BUY_0 + i).setSoundID(4);
            b.setScaleFactor(ShopScreen.scale_factor);
            buy_btns[i] = b;
        }
        Helper.addRowCenter(t, 400, dx_, y_low_btn_ + dy_, buy_btns[0], buy_btns[1], buy_btns[2]);
        Helper.addRowCenter(t, 400, dx_, y_low_btn_, buy_btns[3], buy_btns[4], buy_btns[5]);

        for(int i=0; i<6; i++) {
            holder[i] = makeSprite("coinV" + i);
        }
        // Both constants are 55, so the offset is 0 and the coin amounts sit at y 90 and 257.
        float value_dy = item_price_y_low - y_low_btn_;
        Helper.addRowCenter(t, goods_number_off_x + 400, dx_,  goods_number_y_low + value_dy + dy_, holder[0], holder[1], holder[2]);
        Helper.addRowCenter(t, goods_number_off_x + 400, dx_,  goods_number_y_low + value_dy, holder[3], holder[4], holder[5]);


        float af_dx = 66, af_dy = 155;
        final TextureRegion adfreeLabel = findRegion("adfreeLabel");
        // Only packs 1 to 5 get an ad-free label, matching onSuccess_coin, which grants ad-free
        // only for goodsIdx above 0; slot 0 is passed as null.
        for(int i=1; i<6; i++) {
            holder[i] = new ScalableAnchorActor(adfreeLabel);
        }
        holder[0] = null;
        Helper.addRowCenter(t, 400 + af_dx, dx_, af_dy + dy_, null, holder[1], holder[2]);
        Helper.addRowCenter(t, 400 + af_dx, dx_, af_dy, holder[3], holder[4], holder[5]);
        return t;
    }

    Tab initItemTab(AnchorActor[] holder, MyScaleButton[] buy_btns) {
        final Group g = group;
        //title

        final Tab t = new Tab();

        ScalableAnchorActor a;
        a = makeSprite("titleItem");
        cropTitle(a);
        Helper.add(t, a, 264, y_tab);
        MyBaseButton tbtn = new MySimpleButton(null);
        tbtn.setClicker(clicker, TAG_TAB_ITEM).setSoundID(4);
        tbtn.setSize(a.getWidth(), a.getHeight());
        Helper.add(g, tbtn, 264, y_tab);

        // Slot i shows the buff whose id is buf_idx_to_id[i]; for example slot 1 shows buff id 2.
        for(int i=0; i<6; i++) {
            String buf_name = Const.buf_id_to_name(buf_idx_to_id[i]);
            String res = "icon" + buf_name;
            icons[i] = makeSprite(res);
            holder[i] = icons[i];
            holder[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(t, 400, dx_, y_low_icon_buf_ + dy_, holder[0], holder[1], holder[2]);
        Helper.addRowCenter(t, 400, dx_, y_low_icon_buf_, holder[3], holder[4], holder[5]);

        MyScaleButton b;
        for (int i=0; i<6; i++) {
            String buf_name = Const.buf_id_to_name(buf_idx_to_id[i]);
            String res = "btnBuy" + buf_name;
            b = new MyScaleButton(findRegion(res));
            b.setClicker(clicker, TAG_BUY_BUF_0+i);
            b.setScaleFactor(ShopScreen.scale_factor);
            // The name lets guideStep0_2 find this button again with findActor.
            b.setName("buyBtn"+i);
            buy_btns[i] = b;
        }
        Helper.addRowCenter(t, 400, dx_, y_low_btn_ + dy_, buy_btns[0], buy_btns[1], buy_btns[2]);
        Helper.addRowCenter(t, 400, dx_, y_low_btn_, buy_btns[3], buy_btns[4], buy_btns[5]);

        //about
        MyScaleButton btn_info;
        for (int i=0; i<6; i++) {
            btn_info = new MyScaleButton(findRegion("info"));
            infos[i] = btn_info;
            btn_info.setClicker(clicker, TAG_INFO_0 + i).setSoundID(4);
            btn_info.setScaleFactor(1.05f);
            // Reusing buy_btns is harmless because the buy buttons were already added to the tab
            // above.
            buy_btns[i] = btn_info;
        }
        Helper.addRowCenter(t, info_off_x + 400, dx_, y_low_info + dy_, buy_btns[0], buy_btns[1], buy_btns[2]);
        Helper.addRowCenter(t, info_off_x + 400, dx_, y_low_info, buy_btns[3], buy_btns[4], buy_btns[5]);

        //buf-value
        final TextureRegion bufValue = findRegion("bufValueBg");
        for (int i=0; i<6; i++) {
            a = new ScalableAnchorActor(bufValue);
            valueBgs[i] = a;
            holder[i] = a;
            holder[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(t, buf_num_off_x + 400, dx_, buf_num_y_low + dy_, holder[0], holder[1], holder[2]);
        Helper.addRowCenter(t, buf_num_off_x + 400, dx_, buf_num_y_low, holder[3], holder[4], holder[5]);

        final TextureString buf_tex = new TextureString();
        // The counter glyphs come from the shop atlas and display the counts stored in settings
        // when the tab is built; updateBufNumber changes them afterwards.
        buf_tex.addDigits(atlases[1], "b");
        for (int i=0; i<6; i++) {
            int bufNum = settings.getBufNumber(buf_idx_to_id[i]);
            buf_num[i] = new TexStringActor(buf_tex, "" + bufNum);
            buf_num[i].setScale(0.95f);
            buf_num[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(t, buf_num_off_x + 400, dx_, buf_num_y_low + dy_, buf_num[0], buf_num[1], buf_num[2]);
        Helper.addRowCenter(t, buf_num_off_x + 400, dx_, buf_num_y_low, buf_num[3], buf_num[4], buf_num[5]);

        return t;
    }

    /**
     * The coin tab is built first; both tabs share the scratch arrays, which are fully reassigned
     * before each use.
     */
    void initTabs(){
        AnchorActor[] holder = new AnchorActor[6];
        MyScaleButton[] buy_btns = new MyScaleButton[6];
        Tab t = initCoinTab(holder, buy_btns);
        tabs.put(TAG_TAB_COIN, t);
        Tab item = initItemTab(holder, buy_btns);
        tabs.put(TAG_TAB_ITEM, item);
    }
    /**
     * currentCoinValue is the unrounded eased value, oldCoinValue the number shown, and
     * destCoinValue the target that updateCoinNumber sets.
     */
    double currentCoinValue;
    long oldCoinValue, destCoinValue;

    private void addFront() {
        MyScaleButton btn;
        btn = new MyScaleButton(findRegion("btnBack"));
        back = btn;
        btn.setClicker(clicker, TAG_BACK).setSoundID(4);
        btn.setScaleFactor(ShopScreen.scale_factor);
        btn.setPosition(50, 440);
        front.addActor(btn);

        // Starting shown and target equal means update does no easing until a purchase changes the
        // target.
        oldCoinValue = destCoinValue = settings.getCoin();
        currentCoinValue = oldCoinValue;
        coinValue = Helper.addCoinValue(front, atlases[1], 785, 440);
        coinValue.setString(Helper.formatNumberThousandSeparator(destCoinValue));
    }

    public Runnable getPostHandler() {
        return postHandler;
    }

    public void setPostHandler(Runnable postHandler) {
        this.postHandler = postHandler;
    }

    /**
     * Must run once before the screen is shown, because every widget and the atlases are created
     * here; openOnGoods chooses the coin tab over the item tab.
     */
    public ShopScreen setup(boolean openOnGoods) {
        this.initAtlas();

        TextureRegion tex = findRegion("maskPlane");
        // A 1x1 region at pixel (1,1) of maskPlane, stretched by makeMask into a flat dimming
        // colour.
        maskRegion = new TextureRegion(tex, 1, 1, 1, 1);
        maskLayer = makeMask();
        maskLayer.setTouchable(Touchable.enabled);

        // A separate mask straight on the stage dims the previous screen, which render draws
        // underneath.
        stage.addActor(makeMask());
        stage.addActor(group);
        stage.addActor(front);
        ScalableAnchorActor a;
        a = new ScalableAnchorActor(findRegion("shopBg"));
        a.setAnchor(0, 0);
        a.setPosition(22, 1);
        frameBg = a;
        group.addActor(a);

        initTabs();
        addFront();

        show_tab( openOnGoods ? TAG_TAB_COIN : TAG_TAB_ITEM);

        // group starts one screen height up and untouchable, so nothing can be clicked until the
        // 0.8 s bounce has finished.
        group.setY(480);
        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.8f, Interpolation.bounceOut),
                Actions.touchable(Touchable.enabled)));

        // Each delayed Action returns true, so it runs once and is then dropped from group's
        // actions.
        group.addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                addShopTitle();
                return true;
            }
        }));
        // Runs when the drop ends, so the back button and counter join group only after it has
        // landed.
        group.addAction(Actions.delay(0.8f, new Action() {
            @Override
            public boolean act(float delta) {
                moveActors();
                return true;
            }
        }));

        infoG.setTouchable(Touchable.enabled);
        infoG.setSize(800, 480);

        group.addAction(Actions.delay(0.15f, new Action() {
            @Override
            public boolean act(float delta) {
                S.play(39);
                return true;
            }
        }));
        return this;
    }

    @Override
    public void render(float delta) {
        stage.act(delta);

        // The previous screen's stage is drawn first and this stage on top, so the shop appears as
        // an overlay.
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        BaseScreen old = getOldScreen();
        if (old != null) {
            old.getStage().draw();
        }
        stage.draw();
        update(delta);

        if (InputUtils.isBackKeyOK()) {
            on_back();
        }
    }

    /**
     * Eases the shown coin count 10% toward the target each rendered frame; dt plays no part. From
     * 1000 toward 6000 the shown values go 1500, 1950, 2355 and so on, and once a step is 2 or
     * less the value snaps to the target.
     */
    void update(float dt) {
        //update coin value
        if (oldCoinValue != destCoinValue) {
            final float a = 0.1f;
            long oldV = oldCoinValue;
            currentCoinValue = (1 - a) * currentCoinValue + a * destCoinValue;
            oldCoinValue = (long) currentCoinValue;
            if (Math.abs(oldV - oldCoinValue) <= 2) oldCoinValue = destCoinValue;
            coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
        }
    }

    /**
     * Indexes 0 to 5 are the coin packs and 6 and 7 the limited sales, matching the split in
     * onSuccess.
     */
    public static final String []GOODS_ID= {"goods_coin_1_99", "goods_coin_4_99",
            "goods_coin_9_99", "goods_coin_19_99", "goods_coin_49_99",
            "goods_coin_99_99", "goods_sale_a_4_99", "goods_sale_b_4_99"};

    /**
     * Coins credited per pack, indexed like GOODS_ID; index 2 adds 30000.
     */
    private static final int[] goods_number = {5000, 13000, 30000, 65000, 170000, 350000};

    private static final float dx_ = 230, dy_ = 167;
    private static final float y_tab = 401;
    private static final float y_low_icon_coin_ = 118;
    private static final float y_low_icon_buf_ = 130;
    private static final float y_low_btn_ = 55;
    private static final float scale_factor = 1.1f;
    private static final float goods_number_y_low = 90;
    private static final float goods_number_off_x = 0;
    private static final float buf_num_y_low = 88;
    private static final float buf_num_off_x = 48;
    private static final float info_off_x = 81;
    private static final float item_price_y_low = 55;
    private static final float item_price_off_x = 13;
    private static final float y_low_info = 168;

    //the key is id, so buffer index is element-index of array
    private static final int[] buf_idx_to_id = {0, 2, 1, 4, 3, 5};
    public static int getGoodsNumber(int idx) {
        return goods_number[idx];
    }
    public static int bufIdToIndex(int buf_id) {
        for (int i=0; i<buf_idx_to_id.length; i++) {
            if (buf_idx_to_id[i] == buf_id) return i;
        }
        return -1;
    }

    /**
     * Credits the coins, grants ad-free for every pack but index 0, saves and logs, then retargets
     * the live shop's counter so the new total counts up on screen.
     */
    public static void onSuccess_coin(int goodsIdx) {
        Settings settings = PlatformDC.get().getSettings();
        settings.addCoin(getGoodsNumber(goodsIdx));
        if (goodsIdx > 0) {
            //force-close a showing ad if ad-free was not active yet
            if (!settings.isAdFree()) {
                PlatformUtils.forceCloseAd();
            }
            settings.adFree();
        }
        settings.flush();
        PlatformUtils.flurry(FlurryMessage.make("CHARGE", "charge_success", ShopScreen.GOODS_ID[goodsIdx]));
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof ShopScreen) {
            ShopScreen shop = (ShopScreen)screen;
            shop.updateCoinNumber(shop.settings.getCoin());
        }
    }
    /**
     * Plays the coin effect centred at (400, 210) on whatever screen is current, and does nothing
     * when the spine data is missing.
     */
    static void showBuySuccessAnimation() {
            BaseScreen current = Utils.getBaseGame().getBaseScreen();
            if (current != null) {
                SpineData data = PlatformDC.get().csv().getSpineData("Ejinbi");
                if (data != null) {
                    ComponentActor a = EffectUtils.play(data, "animation3");
                    current.getStage().addActor(a);
                    a.setPosition(400, 210);
                    SkeletonComponent sc = (SkeletonComponent)a.getComponent(Subsystem.RENDER);
                    if (sc != null) {
                    }
                }
            }
    }
    /**
     * Index 7 becomes LimitSale index 1. The sound at the end plays for any index, including those
     * above 7.
     */
    public static void onSuccess(int goodsIdx) {
        if (goodsIdx < 6) {
            onSuccess_coin(goodsIdx);
        }
        else if (goodsIdx < 8) {
            LimitSale.onSuccess(goodsIdx-6);
        }
        S.play(7);
    }

    /**
     * Coin cost per display slot, not per buff id; slot 0 costs 400 and slot 5 costs 200.
     */
    private static final short[] item_price = {400, 360, 300, 300, 240, 200};

    void onclick(MyBaseButton btn, int btn_idx) {
        switch (btn_idx) {
            case TAG_TAB_COIN:
            case TAG_TAB_ITEM:
                show_tab(btn_idx);
                break;
            case TAG_BACK: on_back(); break;
            case TAG_BUY_BUF_0:
            case TAG_BUY_BUF_1:
            case TAG_BUY_BUF_2:
            case TAG_BUY_BUF_3:
            case TAG_BUY_BUF_4:
            case TAG_BUY_BUF_5:
                on_buy_item(btn_idx);
                break;
            case TAG_INFO_0:
            case TAG_INFO_1:
            case TAG_INFO_2:
            case TAG_INFO_3:
            case TAG_INFO_4:
            case TAG_INFO_5:
                on_show_info(btn_idx);
                break;

            case TAG_BUY_0:
            case TAG_BUY_1:
            case TAG_BUY_2:
            case TAG_BUY_3:
            case TAG_BUY_4:
            case TAG_BUY_5:
                on_buy(btn_idx);
                break;
            default:
                break;
        }
    }

    /**
     * A shortfall plays a sound and switches to the coin tab instead of buying. Otherwise one unit
     * is bought and logged under the buff's name.
     */
    private void on_buy_item(int tag) {
        int buf_idx = tag - TAG_BUY_BUF_0;
        System.out.println("buy buf idx = " + buf_idx);
        int buf_id = buf_idx_to_id[buf_idx];
        int price = getItemPrice(buf_idx);
        if (price > settings.getCoin()) {
            handle_not_enough_money(buf_idx);
        }
        else {
            S.play(30);
            buy_item(buf_idx, buf_id, price);
            PlatformUtils.flurry(FlurryMessage.make("ITEM", "item_buy", Const.buf_id_to_name(buf_id)));
        }
    }

    private static int getItemPrice(int idx) {
        return item_price[idx];
    }

    private void handle_not_enough_money(int buf_idx) {
        S.play(3);
        show_tab(TAG_TAB_COIN);
    }

    /**
     * addBuf returns the new count, which goes straight to the slot's counter. The flush is
     * skipped when setGuideShopping returns true.
     */
    private void buy_item(int buf_idx, int buf_id, int price) {
        settings.addCoin(-price);
        int bufNum = settings.addBuf(buf_id, 1);
        if (!settings.setGuideShopping()) {
            settings.flush();
        }
        updateBufNumber(buf_idx, bufNum);
        updateCoinNumber(settings.getCoin());
    }

    /**
     * Starts the purchase guide for item slot idx; setup must have run, since the later steps
     * clone its actors. The layer and clicker are created on first use and reused afterwards.
     */
    void guideStep0(final int idx) {
        guide_index = idx;
        if (guideLayer == null) {
            guideLayer = new GuideLayer();
            guideLayer.setSize(800, 480);
        }
        if (guide_clicker == null) {
            guide_clicker = new MyBaseButton.Clicker() {
                @Override
                public void click(MyBaseButton btn, int btn_idx) {
                    guide_click(btn, btn_idx);
                }
            };
        }
        stage.addActor(guideLayer);
        guideLayer.prepare(0.9f);
        guideLayer.addAction(Actions.delay(0.9f, new Action() {
            @Override
            public boolean act(float delta) {
                guideStep0_2(idx);
                return true;
            }
        }));

    }

    /**
     * Clones the slot's icon, counter background, count and buy button onto the guide layer. The
     * cloned button reports tag 0 to guide_click, and the tap hint sits at the original button's
     * position.
     */
    void guideStep0_2(int idx) {
        guideLayer.addActor(GuideLayer.cloneActor(icons[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(valueBgs[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(buf_num[idx]));
        Tab item = tabs.get(TAG_TAB_ITEM);
        Actor a = item.findActor("buyBtn"+idx);
        MyBaseButton btn = GuideLayer.cloneButton((MyScaleButton)a);
        btn.setClicker(guide_clicker, 0);
        guideLayer.addActor(btn);
        guideLayer.hintTapPoint(a.getX(), a.getY());
    }

    /**
     * Performs the real purchase for the guided slot, then offers a cloned back button that
     * reports tag 1.
     */
    void guideStep1() {
        guideLayer.prepare();
        on_buy_item(guide_index + TAG_BUY_BUF_0);
        MyBaseButton btn = GuideLayer.cloneButton(back);
        btn.setClicker(guide_clicker, 1);
        guideLayer.addActor(btn);
        guideLayer.hintTapPoint(back.getX(), back.getY());
    }

    void guide_click(MyBaseButton btn, int btn_idx) {
        switch (btn_idx) {
            case 0: guideStep1(); break;
            case 1: exitGuide(); break;
        }
    }
    void on_show_info(int btn_idx) {
        int idx = btn_idx - TAG_INFO_0;
        System.out.println("show info " + idx);
        toggle_info(idx);
    }
    /**
     * Column of the panel: idx mod 3 picks 450, 400 or 370, so slot 4 uses 400.
     */
    float infox(int idx) {
        float x = 0;
        switch (idx % 3) {
            case 0: x = 450; break;
            case 1: x = 400; break;
            case 2: x = 370; break;
        }
        return x;
    }

    /**
     * Row of the panel per slot; slots 3 and 5 use 300 - 167 = 133, and an index outside 0 to 5
     * gives 0.
     */
    float infoy(final int idx) {
        float y = 0;
        switch (idx) {
            case 1: y = 140; break;
            case 0:
            case 2: y = 300; break;
            case 3:
            case 5: y = 300 - dy_; break;
            case 4: y = 250; break;
        }
        return y;
    }

    /**
     * clear also drops the previous listener, so exactly one close listener is attached on every
     * toggle.
     */
    void toggle_info(int idx) {
        TextureAtlas atlas = Utils.load_get(info_atlas);
        infoG.clear();
        infoG.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                infoG.remove();
                maskLayer.remove();
                PlatformDC.get().getPlayer().play(4);
            }
        });
        float x = infox(idx);
        float y = infoy(idx);
        Helper.add(infoG, UI.makeSprite(atlas, "info"+idx), x, y);

        final Tab item = tabs.get(TAG_TAB_ITEM);
        // The mask goes inside the item tab, and the chosen slot's icon, background and count are
        // raised above it so only that slot stays undimmed.
        item.addActor(maskLayer);

        stage.addActor(infoG);
        icons[idx].toFront();
        valueBgs[idx].toFront();
        buf_num[idx].toFront();
    }

    private static final String info_atlas = "infos.atlas";

    /**
     * Only the target is set; update animates the shown number toward it.
     */
    private void updateCoinNumber(long coin) {
        destCoinValue = coin;
    }

    private void updateBufNumber(int buf_idx, int num) {
        buf_num[buf_idx].setString(""+num);
    }

    /**
     * Children are copied first because moving them empties front during the loop. Inserting them
     * after frameBg in reverse order keeps their original order right above the background.
     */
    void moveActors() {
        SnapshotArray<Actor> array = front.getChildren();
        Array<Actor> actors = new Array<Actor>(array.size);
        Group parent = stage.getRoot();
        for (int i=0; i<array.size; i++) {
            actors.add(array.get(i));
        }
        for (int i=actors.size-1; i>=0; i--) {
            Actor a = actors.get(i);
            group.addActorAfter(frameBg, a);
        }
        front.clear();
    }



    /**
     * The title animation starts in front at the top edge. When it completes, the listener removes
     * itself, places the title just above frameBg in group and calls onStable.
     */
    void addShopTitle() {
        final ComponentActor actor = Objects.getCA();
        final SpineData data = PlatformDC.get().csv().getSpineData("ShopPaizi");
        final SkeletonComponent sc = Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(data, true));
        sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        actor.addComponent(sc);
        final AnimationState state = sc.getAnimationState();
        AnimationState.AnimationStateAdapter listener = new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(int trackIndex, int loopCount) {
                state.removeListener(this);
                group.addActorAfter(frameBg, actor);
                ShopScreen.this.onStable();
            }
        };
        sc.getAnimationState().setAnimation(0, data.s("animation"), false);
        sc.getAnimationState().addListener(listener);
        front.addActor(actor);
        actor.setPosition(410, 480);
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(info_atlas);
        Utils.unload(bg_shop);
    }

    @Override
    public void show() {
        super.show();
        PlatformUtils.closeFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    /**
     * Does nothing for an unknown tag or the tab already shown; the new tab is appended to group,
     * so it is drawn above everything else in the panel.
     */
    private void show_tab(int tab_idx){
        Tab tab = tabs.get(tab_idx);
        if (current != tab && tab != null) {
            if (current != null) current.remove();
            current = tab;
            group.addActor(tab);
        }
    }
}
