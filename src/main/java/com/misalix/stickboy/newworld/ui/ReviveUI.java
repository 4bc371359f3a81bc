/*
 * A revive prompt with a ten-second countdown, a spinning pointer and a coin purchase button.
 * onEnter tells the game screen the prompt has started, and each act advances the countdown,
 * updating the digits and playing a tick sound whenever the shown second changes. Buying with
 * enough coins deducts the price, posts the coin change and an OK status to the screen's message
 * hub, and closes the prompt. With too few coins the shop opens instead. Skipping or running out
 * of time replaces the prompt with a game-over layer.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class ReviveUI extends UIEffect {
	public static final int    FAIL = 2, 
			                   OK=1, 
			                   START=0; // 执行到开始倒计时的状态
	private static final float REVIVE_TIME = 10; // 读秒时间，1秒递减一次
	private static final int   TAG_BUY = 2,
			                   TAG_SKIP = 1,
			                   TAG_VIDEO = 3;
	Bundle              bundle;
	float               elapsed = -1, time = REVIVE_TIME; // 放弃复活前的倒计时
	
	int                 show_value, last_showed_value; // 要显示的值
	final int           price; // 复活所需费用
	
	public ReviveUI(int level) {
		super(level);
		show_value = last_showed_value = (int)time;
		// Endless levels cost 2000 coins and others 1000; setup also uses this value to pick the
		// button image, e.g. "c1000".
		price = Levels.isEndlessLv(level) ? 2000 : 1000;
	}
	
	public void act(float delta) {
		super.act(delta);
		update(delta);
	}
	
	void buy() {
		Settings s = PlatformDC.get().getSettings();
		long c = s.getCoin();
		if ( c < price ) {
			// 转到商店
			BaseGame game = Utils.getBaseGame();
			// The prompt is not removed in this branch, so it is still there after the shop is
			// pushed.
			ShopScreen.pushShop( new ShopScreen(game).setup(true) );
		}
		else {
			s.setCoin(c - price);
			s.flush();
			
			StickScreen scr = StickScreen.tryGet();
			// One shared message object is reused, so its fields are set just before each send:
			// channel 1 gets the old and new coin totals in l and l2, then channel 51 gets the OK
			// status.
			MessageChannels.Message msg = scr.getShareMessage();
			msg.l = c; msg.l2 = c - price;
			scr.getHub().sendMessage(msg, 1);
			
			msg.i = OK;
			scr.getHub().sendMessage(msg, 51);
			
			scr.switch_buf(true);
			remove();
		}
	}
	
	protected void onEnter() {
		StickScreen scr = StickScreen.tryGet();
		System.out.println("revive on enter ...");
		S.play( 55 );
		
		if ( scr != null ) {
			scr.switch_buf(false);
			
			MessageChannels.Message msg = scr.getShareMessage();
			msg.i = START;
			scr.getHub().sendMessage(msg, 51);
			System.out.println("send revive start ...");
		}
	}
	
	protected void on_click(MyBaseButton b, int tag) {
		switch ( tag ) {
		case TAG_SKIP: timeout(); break;
		case TAG_BUY: buy(); break;
		case TAG_VIDEO: video(); break;
		}
	}
	
	public ReviveUI setup( Bundle bundle ) {
		this.bundle = bundle;
		
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		add( makeMask(atlas, "maskPlane"), 400, 240 );
		add( makeSprite(atlas, "reviveBg"), 400, 240 );
		add( makeSprite(atlas, "saveme"), 400, 208 );
		
		MyBaseButton buy = makeButton1(MyScaleButton.class, atlas, "c"+price, TAG_BUY);
		add( buy, 400, 158 );
		
		MyBaseButton skip = makeButton1( MySimpleButton.class, atlas, "btnX", TAG_SKIP);
		add( skip, 555, 300 );
		
		ScalableAnchorActor pointer = makeSprite(atlas, "pointer");
		pointer.setAnchor(0, 0);
		// The pivot sits on the horizontal centre 6.5 units up, and the repeating rotation turns
		// the pointer around it. Anchor 0,0 is why the x position below subtracts half the width,
		// which centres the pointer on 400.
		pointer.setOrigin(pointer.getWidth()/2, 6.5f);
		add( pointer, 400 - pointer.getWidth()/2 - 0.5f, 294 );
		
		RepeatAction ra = Actions.repeat(-1, Actions.rotateBy(-360, 1) ); //  1秒转一圈
		pointer.addAction(ra);
		
		TextureString ts = new TextureString();
		ts.addDigits(atlas, "lv");
		TexStringActor sa = new TexStringActor( ts, show_value + "") {
			// Keeps the last drawn number and rebuilds the string only when show_value changes,
			// reusing one StringBuilder instead of allocating on every frame.
			int value = show_value;
			StringBuilder sb = new StringBuilder();
			public void draw(Batch batch, float parentAlpha) {
				if ( value != show_value ) {
					value = show_value;
					sb.setLength(0);
					sb.append(value);
					setString(sb);
				}
				super.draw(batch, parentAlpha);
			}
		};
		add( sa, 400, 300 );
		return this;
	}
	
	void timeout() { // 显示结算界面
		// Endless levels get a game-over layer set up with the stored bundle and the level type;
		// others use the plain setup.
		GameOverUI overui = new GameOverUI( glv() );
		if ( Levels.isEndlessLv(glv) ) {
			int type = Levels.type( glv() );
			overui.setupEndless(bundle, type);
		}
		else {
			overui.setup(null, false);
		}
		Stage stage = getStage();
		// The game-over layer is added only when this prompt is on a stage, but the prompt removes
		// itself either way.
		if ( stage != null ) stage.addActor( overui );
		remove();
	}
	
	void update(float delta) {
		// The first call only sets elapsed to 0, so that frame's delta is not counted toward the
		// countdown.
		if ( elapsed < 0 ) {
			// 先跳过一次
			elapsed = 0; 
		}
		else {
			elapsed += delta;
			// Rounds the remaining time up to whole seconds: elapsed 0.3 gives 9.7 + 0.9999, shown
			// as 10; elapsed 9.5 shows 1; elapsed 10 shows 0.
			show_value = (int) ( Math.max(0, time - elapsed) + 0.9999 );
			
			if ( last_showed_value != show_value ) {
				S.play( 55 );
				last_showed_value = show_value;
			}
			
			if ( elapsed >= time ) { // 超时
				timeout();
				// Resetting to -1 means a further update call only does the skip step and does not
				// call timeout again.
				elapsed = -1;
			}
		}
	}
	
	void video() {
		
	}
}
