/*
 * A rating prompt layer built by setup, laid out on an 800x480 screen centred at 400,240. It holds
 * a dimming full-screen mask, a panel background, a title, a row of five stars, a message sprite,
 * and OK and close buttons. Both buttons share one clicker and are told apart by tag in on_click.
 * OK makes a platform call before the layer scales out, while close only scales out, and onExit
 * unloads the atlas that setup loaded.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.Const;

public class RateUI extends UIEffect {
	private static final String  TAG = "rate-layer";
	private static final int     TAG_CLOSE = 2,
			                     TAG_OK = 1;
	final String    atlas = "rate.atlas";   // 与 shop.atlas 的纹理区域名 uiBg2 作为背景
	
	public RateUI() {
		
	}
	
	void addBGUI() {
		Utils.load_get("ui.atlas");
		add( makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 240 );
	}
	
	protected void onExit() {
		Utils.unload(atlas);
	}
	
	protected void on_click(MyBaseButton b, int tag) {
		switch ( tag ) {
		case TAG_OK: // ok
			on_rate(true); break;
		case TAG_CLOSE: // close
			on_rate(false); break;	
		}
	}

	void on_rate() {
		PlatformUtils.call0( 7 );
	}
	
	void on_rate( boolean okEvent ) {
		if ( okEvent ) {
			on_rate();
		}
		
		// Runs for both buttons, so the layer closes whether or not the platform call was made.
		scale_out();
	}
	
	public RateUI setup() {
		TextureAtlas atlas = Utils.load_get(this.atlas);
		
		TextureAtlas.AtlasRegion mask = atlas.findRegion("maskPlane"); // 全屏
		// Takes a one-pixel sub-region of maskPlane, which setSize below stretches over the whole
		// 800x480 screen.
		TextureRegion mask2 = new TextureRegion(mask, 1, 1, 1, 1);
		
		ScalableAnchorActor maskActor = new ScalableAnchorActor(mask2) {
			
			@Override
			public void draw(Batch batch, float parentAlpha) {
				Group p = getParent();
				if ( p != null ) {
					// Divides out the parent's scale so the mask keeps its full-screen size while
					// the layer itself scales, e.g. a parent at 0.5 gives the mask scale 2; with
					// no parent nothing is drawn.
					setScale( 1f / p.getScaleX(), 1f / p.getScaleY() );
					super.draw(batch, parentAlpha);
				}
			}
		};
		maskActor.setSize(800, 480);
		maskActor.setColor(Const.mask_color);
		add(maskActor, 400, 240);
		
		addBGUI();
		add( makeSprite(atlas, "rateme"), 400, 355);
		
		ScalableAnchorActor[] xingxings = new ScalableAnchorActor[5];
		TextureAtlas.AtlasRegion xx = atlas.findRegion("xingxing");
		for ( int i = 0; i < xingxings.length; i++ )  xingxings[i] = new ScalableAnchorActor(xx);
		// The five star actors share the same texture region and are laid out as one centred row.
		addRowCenter( 400, 80, 210, xingxings );
		
		MyBaseButton close = new MySimpleButton( atlas.findRegion("btnX") );
		MyScaleButton ok = new MyScaleButton( atlas.findRegion("OK") )
			.setScaleFactor( 1.2f );
		
		MyBaseButton.Clicker clicker = getClicker();
		close.setClicker(clicker, TAG_CLOSE);
		ok.setClicker(clicker, TAG_OK);
		
		add( ok, 400, 125);
		add( close, 646, 405 );
		
		add( makeSprite(atlas, "message"), 400, 285 );
		setName(TAG);
		return this;
	}
}
