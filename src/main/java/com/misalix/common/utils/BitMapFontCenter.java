/*
 * Supplies the shared bitmap font, using the platform's font when one is available and otherwise
 * the bundled font/font.fnt.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;

public class BitMapFontCenter {
	
	
	public static BitmapFont getNormalFont() {
		BitmapFont f = PlatformDC.get().tryGetBMF();
		if(f==null) {
			String name = "font/font.fnt";
			AssetManager am = Utils.getBaseGame().getAssetManager();
			// Loads synchronously: finishLoading blocks until the font is ready, then linear
			// filtering is set on its texture.
			am.load(name, BitmapFont.class);
			am.finishLoading();
			f = am.get(name);
			Texture t = f.getRegion().getTexture();
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return f;
	}
	
	/**
	 * Unlike getNormalFont, this never loads the font. libGDX's AssetManager.get throws when
	 * font/font.fnt has not been loaded yet, so call getNormalFont first.
	 */
	public static BitmapFont tryGet() {
		BitmapFont f = PlatformDC.get().tryGetBMF();
		if(f==null) {
			String name = "font/font.fnt";
			AssetManager am = Utils.getBaseGame().getAssetManager();
			f = am.get(name);
		}
		return f;
	}
}
