package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

/**
 * A loading screen: shown, it builds its UI (init, once), then keeps loading the queued assets
 * while it draws; once they are all loaded and isReady() says so, switchScreen is called, once.
 */
public class BaseLoadingScreen extends BaseScreen {
	protected AssetManager am;
	/**
	 * Keep init and switchScreen one-shot even when show() runs again or frames keep coming.
	 */
	private boolean inited, switched;

	public BaseLoadingScreen(BaseGame game) {
		super(game);
		am = game.getAssetManager();
	}

	/** Builds the UI; called once, when the screen is first shown. */
	public void init() {
	}

	/**
	 * By default it is ready as soon as the queued assets are loaded.
	 */
	public boolean isReady() {
		return true;
	}

	/** Leaves the loading screen; called once. */
	public void switchScreen() {
	}

	@Override
	public void show() {
		super.show();
		if (!inited) {
			inited = true;
			init();
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Loading advances one step per frame; isReady is asked only once am.update() reports
		// everything loaded.
		if (!switched && am.update() && isReady()) {
			switched = true;
			switchScreen();
		}
	}
}
