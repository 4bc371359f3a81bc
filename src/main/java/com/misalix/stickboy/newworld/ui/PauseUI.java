/*
 * Builds and runs the in-game pause overlay. setup stores the bundle and loads atlas regions
 * through init, then lays out a dimming mask, panel, title and three buttons. It then adds either
 * an endless-mode score panel or the star-evaluation rows for normal levels. onEnter registers the
 * overlay for the back key, flushes settings and pauses the music. Button clicks go through
 * on_click to menu, retry or resume; resuming pops the back-key entry, fades the overlay out,
 * sends message 9 to the current StickScreen hub and removes the actor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class PauseUI extends UIEffect implements BackKeyObject.BackKeyOp {

	public static final int B_MENU = 1;
	public static final int B_RETRY = 2;
	public static final int B_RESUME = 3;
	
	private static final int yOff = 15;
	
	private static final int button_dx = 112;
	private static final float BG_WIDTH = 250;
	public static final String TAG = "PauseUI";

	Bundle bundle;
	TextureRegion maskRegion;
	TextureString digits;

	/**
	 * Only this constructor sets the name to TAG; the int constructor passes the level number to
	 * UIEffect and leaves the name unset.
	 */
	public PauseUI() {
		setName(TAG);
	}

	public PauseUI(int glv) {
		super(glv);
	}

	private void addInfo(Bundle bundle, TextureAtlas atlas, float hcenter) {
		addInfo0(bundle, atlas, hcenter, 215);
	}
	
	/**
	 * Places an icon left-anchored 35 units inside the panel's left edge and a "current/max" digit
	 * string right-anchored 35 units inside its right edge, both raised by yOff. With hcenter 400
	 * they sit at x 310 and 490; missing count keys show 0/0.
	 */
	private void addInfo0(Bundle bundle, TextureAtlas atlas, float hcenter, float y) {
		ScalableAnchorActor icon = makeSprite(atlas, bundle.get("icon", ""));
		icon.setAnchorX(0);
		y += yOff;
		add(icon, hcenter-BG_WIDTH/2+35, y);
		int current = bundle.get("current", 0);
		int max = bundle.get("max", 0);
		TexStringActor ts = new TexStringActor(digits, current + "/" + max);
		ts.setAnchorX(1);
		ts.setScale(0.7f);
		ts.setColor(0xAF / 255f, 0x68 / 255f, 0x23 / 255f, 1);
		add(ts, hcenter+BG_WIDTH/2-35, y);
	}
	
	private void addInfoEndless(Bundle bundle, TextureAtlas atlas,
			float hcenter) {
		addInfo0(bundle, atlas, hcenter, 250);
	}

	/**
	 * Lays a 250x55 tinted strip centred at y 290, then the level title left-anchored at
	 * hcenter-80 and the level number right-anchored at hcenter+80.
	 */
	private void addLv(TextureAtlas atlas, float hcenter) {
		ScalableAnchorActor nick = new ScalableAnchorActor(maskRegion);
		nick.setColor(0xD0/255f, 126/255f, 67/255f, 255/255f);
		nick.setSize(BG_WIDTH, 55);
		add(nick, hcenter, 290);
		ScalableAnchorActor title = makeSprite(atlas, "titleLevel");
		title.setAnchorX(0);
		add(title, hcenter-BG_WIDTH/2+45, 290);
		TexStringActor nickstr = new TexStringActor(digits, glv() + "");
		nickstr.setAnchorX(1);
		nickstr.setScale(0.9f);
		add(nickstr, hcenter+BG_WIDTH/2-45, 290);
	}
	
	private TextureAtlas init() {
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		maskRegion = atlas.findRegion("maskPlane");
		// Cropped to a single texel at (1,1), so the region can be stretched into a flat-coloured
		// quad, as addLv does with setSize.
		maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
		digits = new TextureString();
		// Digit glyphs come from regions prefixed "lv"; the slash is added separately so
		// "current/max" strings can be drawn.
		digits.addDigits(atlas, "lv");
		digits.add('/', atlas.findRegion("lvSlash"));
		return atlas;
	}
	
	void addEndless() {
		addEndless(this, Utils.load_get("endui.atlas"), glv, bundle, yOff);
	}

	/**
	 * Static so it can fill any UIEffect. It reads the "eScore" string from the bundle, records it
	 * through pushHighScore, and shows the score and the returned high score as two label/value
	 * columns at x 450.
	 */
	static void addEndless(UIEffect ui, TextureAtlas atlas, int glv, Bundle bundle, float yOff) {
		String iconName = "eIcon" + Levels.levelTypeToName(Levels.type(glv));
		ScalableAnchorActor icon = new ScalableAnchorActor(atlas.findRegion(iconName));
		icon.setScale(0.8f);
		ui.add(icon, 280, 220+yOff);
		String score = bundle.get("eScore", "0");
		// Long.valueOf throws NumberFormatException if eScore is not a plain integer string.
		long highest = PlatformDC.get().getSettings().pushHighScore(Levels.type(glv), Long.valueOf(score));// add to highest
		BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
		ScalableAnchorActor r1 = makeSprite(atlas, "score");
		ScalableAnchorActor r2 = makeSprite(atlas, "highest");
		FontActor f1 = new FontActor(bmf, score);
		FontActor f2 = new FontActor(bmf, highest + "");
		f1.setColor(0x77 / 255f, 0x4c / 255f, 0x22 / 255f, 1);
		f2.setColor(0x77 / 255f, 0x4c / 255f, 0x22 / 255f, 1);
		ui.addCol(450, 160 + 115+yOff, -35, r1, f1);
		ui.addCol(450, 160 + 40+yOff, -35, r2, f2);
	}
	
	@Deprecated
	void addEndless0() {
		TextureAtlas atlas = Utils.load_get("lv2.atlas");
		String iconName = "eIcon" + Levels.levelTypeToName(Levels.type(glv()));
		ScalableAnchorActor icon = new ScalableAnchorActor(atlas.findRegion(iconName));
		icon.setScale(0.8f);
		add(icon, 160+140, 160+115);
		addInfoEndless(bundle, Utils.load_get("ui.atlas"), 160+340);
	}


	void addLevel() {
		BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt"); 
		FontActor fa = new FontActor(bmf, "LEVEL  " + glv);
		fa.setColor(0x84 / 255f, 0x50 / 255f, 0x1D / 255f, 1);
		add(fa, 400, 160);
	}
	
	/**
	 * Requires a StarEvaluateData under "starEvaluator" in the bundle. Three passes walk the same
	 * row positions, starting at y 300 and stepping down 45 (300, 255, 210 for three evaluators).
	 * The first pass adds message backgrounds, the second adds star or cross icons with a check
	 * mark only on completed rows, and the third adds each evaluator's own checkout text.
	 */
	void addPauseBody() { 
		StarEvaluateData see = bundle.getObject("starEvaluator", StarEvaluateData.class);
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		int size = see.getEvaluatorNumber();
		

		// add bg for evaluate messages
		TextureRegion block_bg = atlas.findRegion("blockBg");
		float temp_y = 310-10;
		TextureAtlas.AtlasRegion msgBg0 = atlas.findRegion("starMsgBg");
		Xpatch xp = Xpatch.create(msgBg0, 7, 7);
		for(int i=0; i<size; ++i) {
			XpatchActor msgBg = new XpatchActor(xp);
			msgBg.setWidth(411);
			msgBg.setAnchorX(0.5f);
			Helper.add(this, msgBg, 400, temp_y);
			temp_y += -45;
		}
		final float hcenter = 400;
		// This column of block backgrounds always has three entries, whatever the evaluator count.
		Helper.addCol(this, 568, 310-10, -45, new ScalableAnchorActor(block_bg), 
				new ScalableAnchorActor(block_bg), new ScalableAnchorActor(block_bg));
		
		
		temp_y = 310-10;
		TextureAtlas.AtlasRegion tPxr = atlas.findRegion("starO");
		TextureAtlas.AtlasRegion xPxr = atlas.findRegion("starX");
		TextureAtlas.AtlasRegion okPxr = atlas.findRegion("check");
		TextureAtlas.AtlasRegion tRegion;
		TextureAtlas.AtlasRegion okRegion;
		for (int i=0; i<size; ++i) {
			Actor a1;
			Actor a2; // icon
			boolean b = see.getEvaluatorAt(i).isComplete(see);
			tRegion = b ? tPxr : xPxr;
			a1 = new ScalableAnchorActor(tRegion);
			okRegion = b ? okPxr : null;
			a2 = b ? new ScalableAnchorActor(okRegion) : null;
			Helper.add(this, a1, 220, temp_y);
			if (a2!=null)  Helper.add(this, a2, 568, temp_y);
			temp_y += -45;
		}
		temp_y = 310-10;
		for(int i=0; i<size; ++i) {
			see.getEvaluatorAt(i).addCheckoutMessage(this, hcenter, temp_y);
			temp_y += -45;
		}
	}

	@Override
	public void onBack(BaseScreen s) {
		on_resume();
		BackKeyObject.pop(s, this);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		StickScreen ss = StickScreen.tryGet();
		if(ss != null) {
			BackKeyObject.push(ss, this);
		}
		PlatformDC.get().getSettings().flush();
		PlatformDC.get().getPlayer().pauseBGM();
	}

	/**
	 * Switches music to track 2, then opens the endless entry screen for endless levels, or
	 * otherwise the level screen set up at this level.
	 */
	void onMenu(BaseGame bg) {
		PlatformDC.get().getPlayer().playBGM(2);
		if (Levels.isEndlessLv(glv())) {
			EndlessLevelEntry2 e = new EndlessLevelEntry2(bg);
			e.setup();
			bg.setScreen(e);
		} else {
			bg.setScreen(new LevelScreen(bg).setup(glv));
		}
	}

	void onRetry() {
		Levels.startLevel(glv());
	}

	
	@Override
	protected void on_click(MyBaseButton source, int tag) {
		BaseGame bg = Utils.getBaseGame();
		S.play(4);
		switch (tag) {
		case B_MENU:
			onMenu(bg);
			break;
		case B_RETRY:
			onRetry();
			break;
		case B_RESUME:
			on_resume();
			break;
		}
	}

	/**
	 * Touch is disabled first so no button fires during the 0.2 second fade. The inline action
	 * returns true, so it completes in one step and removeActor runs right after it. The music
	 * resumes immediately, not after the fade.
	 */
	void on_resume() {
		setTouchable(Touchable.disabled);
		BackKeyObject.pop(StickScreen.tryGet(), this);
		addAction(Actions.sequence(
				Actions.fadeOut(0.2f), new Action() {
					
					@Override
					public boolean act(float delta) {
						StickScreen e = StickScreen.tryGet();
						if(e!=null) e.getHub().sendMessage(null, 9);
						return true;
					}
				}, Actions.removeActor()));
		PlatformDC.get().getPlayer().resumeBGM();	// 继续播放背景音乐
	}
	
	@Override
	public PauseUI scale_in() {
		scale_in(0.40f, Interpolation.bounceOut);
		return this;
	}
	
	/**
	 * Order matters: the bundle is stored and init runs before anything reads maskRegion, digits
	 * or bundle. Returns this so calls can be chained.
	 */
	public PauseUI setup(Bundle bundle) {
		this.bundle = bundle;
		TextureAtlas atlas = init();
		add(makeMask(maskRegion), 400, 240); 
		ScalableAnchorActor uibg = makeSprite(Utils.load_get("shop.atlas"), "uiBg2");
		add(uibg, 400, 255); // 225+30
		ScalableAnchorActor pause = makeSprite(atlas, "PAUSE");
		add(pause, 400, 375); // 345+30
		// middle line under PAUSE
		ScalableAnchorActor line = makeSprite(atlas, "line");
		add(line, 400, 345); // 400 = (160+640)/2
		
		// three half cycle
		TextureAtlas.AtlasRegion hc = atlas.findRegion("halfCycle");
		Actor a1 = new ScalableAnchorActor(hc);
		Actor a2 = new ScalableAnchorActor(hc);
		Actor a3 = new ScalableAnchorActor(hc);
		// Both this row and the button row below are given centre 400 and spacing 112.
		Helper.addRowCenter(this, 400, 112, 65.5f, a1, a2, a3);
		// 3 buttons
		Actor b1 = makeButton1(MyScaleButton.class, atlas, "btnMenu", B_MENU); // Main
		Actor b2 = makeButton1(MyScaleButton.class, atlas, "btnRetry", B_RETRY); // 重新开始
		Actor b3 = makeButton1(MyScaleButton.class, atlas, "btnResume", B_RESUME); // 恢复
		addRowCenter(400, button_dx, 87, b1, b2, b3);
		
		// Endless levels show the score and high score; other levels show the star checklist and
		// the level label.
		if (Levels.isEndlessLv(glv())) {
			addEndless();
		} else {
			setupNormal();
		}
		
		return this;
	}
	
	void setupNormal() {
		addPauseBody();
		addLevel();
	}

}
