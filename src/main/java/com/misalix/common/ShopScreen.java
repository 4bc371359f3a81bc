package com.misalix.common;

/**
 * A screen pushed over the current one: the screen under it is kept alive (not disposed) so the
 * shop can draw it beneath itself and go back to it.
 */
public class ShopScreen extends BaseScreen {
	BaseScreen oldScreen;

	public ShopScreen(BaseGame game) {
		super(game);
	}

	/** The screen that was current when the shop was pushed, or null. */
	public BaseScreen getOldScreen() {
		return oldScreen;
	}

	/**
	 * The current screen is read before setScreen replaces it, and that screen becomes the shop's
	 * old screen.
	 */
	public static void pushShop(ShopScreen shop) {
		BaseGame game = Utils.getBaseGame();
		shop.oldScreen = game.getBaseScreen();
		game.setScreen(shop);
	}
}
