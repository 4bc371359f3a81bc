/*
 * Shows the level-select screen. init loads lvBack.atlas for a stretched far background and a
 * front group of overlay sprites, then uses lvNormal.atlas for back and shop buttons and the star
 * and coin counters. The caller must then call setup(selected_lv), which creates a MapLayer4 and
 * slots it between the background and the front group. Button clicks go through clicker to
 * on_click. The back button and the device back key both reach onBack, which opens the main menu
 * and records the map's current position. The coin counter eases toward the saved coin total every
 * frame.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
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
import com.misalix.stickboy.newworld.StickScreen;

public class LevelScreen extends StickScreen {
	/**
	 * Press scale for buttons built by make.
	 */
	static final float factor = 1.1f;
	private static final int BTN_SHOP=2, BTN_BACK=1;
	
	final Group front = new Group();
	MapLayer4 layer;
	Settings settings;
	
	/**
	 * Forwards each click with its tag to on_click.
	 */
	MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
			@Override
			public void click(MyBaseButton b, int tag) {
				on_click(b, tag);
			}
		};

	TexStringActor coinValue;
	/**
	 * The coin total currently displayed; it trails settings.getCoin() while the counter animates.
	 */
	long coin_number;

	public LevelScreen(BaseGame g) {
		super(g);
		init();
	}
	
	public static TexStringActor addCoinValue(Group layer, long coin) {
		float x = 700;
		float y = 440;
		TextureAtlas atlas = Utils.load_get("shop.atlas");
		TexStringActor valueActor = Helper.addCoinValue(layer, atlas, x, y);
		valueActor.setString( Helper.formatNumberThousandSeparator(coin));
		
		return valueActor;
	}
	
	public static void addStarValue(Group layer, Settings settings) {
		// Shows the earned total over three stars per level; with 20 levels and 17 stars the text
		// is "17/60".
		int lockedLv = settings.getTotalStar();
		int max = Levels.level_count() * 3;
		String text = Helper.formatNumberThousandSeparator(lockedLv) + "/" + Helper.formatNumberThousandSeparator(max);
		float starX = 460;
		float starY = 440;
		TextureAtlas image_atlas = Utils.load_get("shop.atlas");
		TexStringActor valueActor = Helper.addIconValue(layer, image_atlas, "starO", starX, starY, 1);
		valueActor.setString(text);
		
	}
	
	/**
	 * Clamps the level to 1..level_count; with 20 levels, 25 becomes 20 and -3 becomes 1.
	 */
	private int wrap_selected_lv(int selected_lv) {
		int common_levels = Levels.level_count();
		if (selected_lv > common_levels) selected_lv = common_levels;
		if (selected_lv < 1) selected_lv = 1;
		return selected_lv;
	}

	void addButtons(TextureAtlas atlas) {
		MyScaleButton back = make(atlas.findRegion("btnBack"), BTN_BACK);
		final MyScaleButton shop = make(atlas.findRegion("btnShop"), BTN_SHOP);
		shop.setScaleFactor(1.1f).setSoundID(4);
		
		Helper.add(front, back, 50, 440);
		Helper.add(front, shop, 750, 440);
		addStarValue(front, settings);

		coin_number = settings.getCoin();
		coinValue = addCoinValue(front, coin_number);
		// The action returns false, so it never finishes and refreshes the counter on every act
		// until the actor leaves the stage.
		coinValue.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					updateCoinValue();
					return false;
				}
			});
	}

	void addFrontLayer(TextureAtlas atlas) {
		final TextureRegion maskLayer = atlas.findRegion("maskLayer");
		// The cropped region is stretched to 800 wide and hung from the top edge (y 480) by its
		// top-left anchor.
		TextureRegion texRegion2 = Utils.cropX(maskLayer, 2);
		ScalableAnchorActor a_maskLayer = new ScalableAnchorActor(texRegion2);
			a_maskLayer.setAnchor(0, 1);
			a_maskLayer.setPosition(0, 480);
			a_maskLayer.setWidth(800);
		front.addActor(a_maskLayer);
		
		final TextureRegion front_layer = atlas.findRegion("front");
		ScalableAnchorActor a_frontLayer = new ScalableAnchorActor(front_layer);
		front.addActor(a_frontLayer);
			a_frontLayer.setAnchor(0, 0);
		
		final TextureAtlas.AtlasRegion dec0 = atlas.findRegion("dec0");
		ScalableAnchorActor a_dec0 = new ScalableAnchorActor(dec0);
			a_dec0.setAnchor(0, 0);
		front.addActor(a_dec0);
		
		final TextureAtlas.AtlasRegion roadmapr = atlas.findRegion("roadmap");
		ScalableAnchorActor a_roadmap = new ScalableAnchorActor(roadmapr);
			a_roadmap.setAnchorY(0);
			a_roadmap.setPosition(750, 0);
		front.addActor(a_roadmap);

		// front is added after the background so it draws above it; setup later inserts the map
		// between the two.
		stage.addActor(front);
		addButtons(Utils.load_get("lvNormal.atlas"));
	}
	
	void addTotalStarNumber(Group layer) {
		settings.getTotalStar();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads only the two atlases this screen loads itself; shop.atlas is left loaded.
		Utils.unload("lvNormal.atlas");
		final String back_atlas = "lvBack.atlas";
		Utils.unload(back_atlas);
	}

	void init() {
		settings = PlatformDC.get().getSettings();

		TextureAtlas back_atlas = Utils.load_get("lvBack.atlas");
		final TextureRegion farBgr = back_atlas.findRegion("farBg");
		TextureRegion cropRegion = Utils.cropX(farBgr, 2);
		ScalableAnchorActor a_farbg = new ScalableAnchorActor(cropRegion);
			a_farbg.setWidth(800);
			a_farbg.setAnchor(0, 1);
			a_farbg.setPosition(0, 480);
		stage.addActor(a_farbg);

		addFrontLayer(back_atlas);
	}

	MyScaleButton make(TextureRegion btnBack, int tag) {
		MyScaleButton b = new MyScaleButton(btnBack);
		b.setScaleFactor(factor).setSoundID(4);
		b.setClicker(clicker, tag);
		return b;
	}

	void onBack() {
		MainMenuScreen a = new MainMenuScreen(game);
		game.setScreen(a);
		a.showAnimation(false);
		// layer is assigned only in setup. The stored value is slideToIndex()+1, so index 0 is
		// recorded as 1.
		PlatformDC.get().last_played_glv(layer.slideToIndex()+1);
	}

	void on_click(MyBaseButton b, int code) {
		switch (code) {
		case BTN_BACK:
			onBack();
			break;
		case BTN_SHOP:
			ShopScreen.pushShop( new ShopScreen( Utils.getBaseGame() ).setup(false) );
			break;
		default:
			break;
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if (InputUtils.isBackKeyOK()) {
			onBack();
		}
	}

	@Override
	public LevelScreen setup(int selected_lv) {
		// Caps the unlocked level at one past the last; with 20 levels and a stored 25, lockedLv
		// is 21.
		final int next_lvl = Levels.level_count() + 1;
		final int lockedLv = Math.min(next_lvl, settings.getLockedLv());

		// A non-positive selection picks the level before lockedLv (21 gives 20); otherwise the
		// request is clamped into range.
		final int selected_lv_0 = selected_lv <= 0 ? (lockedLv - 1) : wrap_selected_lv(selected_lv);
		MapLayer4 mapLayer = new MapLayer4(this);
		mapLayer.setup(lockedLv, selected_lv_0);
		// Inserting before front keeps the map above the far background and under the overlays and
		// buttons.
		stage.getRoot().addActorBefore(front, mapLayer);
		this.layer = mapLayer;
		return this;
	}
	
	@Override
	public void show() {
		super.show();
		PlatformUtils.showFeatureView();

		PlatformDC.get().getPlayer().playBGM(2);
	}
	
	void updateCoinValue() {
		// Each call closes 10% of the gap: from 1000 toward 2000 it shows 1100, then 1190. Once
		// truncation stops progress (1995 toward 2000 gives 1995.5, cut to 1995), it steps by 1,
		// because diff/|diff| is +1 or -1.
		long coin = settings.getCoin();
		long diff = coin - coin_number;
		if ( diff != 0 ) {
			float factor = 0.1f;
			long c1 = (long) (coin_number * (1 - factor) + coin * factor);
			if ( coin_number != c1 ) {
				coinValue.setString( Helper.formatNumberThousandSeparator(c1) );
				coin_number = c1;
			} else {
				coin_number += diff / Math.abs(diff);
				coinValue.setString( Helper.formatNumberThousandSeparator(coin_number) );
			}
		}
	}
}
