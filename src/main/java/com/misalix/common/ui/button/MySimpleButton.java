/*
 * A button whose look is the single texture region given to its constructor.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MySimpleButton extends MyBaseButton {
	
	public MySimpleButton(TextureRegion region) {
		setTextureRegion(region);
	}
	
}
