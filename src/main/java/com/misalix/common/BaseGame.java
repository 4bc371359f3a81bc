package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: one asset manager and one SpriteBatch shared by every screen. setScreen only records
 * the next screen; the switch happens at the start of the next render, or when switchScreen is
 * called. The outgoing screen is hidden and disposed, except the screen a shop was pushed over,
 * which lives on under the shop, and its unloads leave alone the atlases that the incoming screen
 * took as it was built (see Utils.unload); the incoming one is shown and, the first time, entered.
 */
public abstract class BaseGame extends Game {
	protected AssetManager assetManager;
	SpriteBatch batch;
	private Screen nextScreen;

	public BaseGame() {
		// Set here as well as in create, so Utils.game is available before create runs.
		Utils.game = this;
	}

	@Override
	public void create() {
		Utils.game = this;
		assetManager = new AssetManager();
		batch = new SpriteBatch();
		// Catches BACK so the back-key stack sees it rather than the platform.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	/** The current screen, or null if there is none or it is not a BaseScreen. */
	public BaseScreen getBaseScreen() {
		return screen instanceof BaseScreen ? (BaseScreen) screen : null;
	}

	@Override
	public void setScreen(Screen screen) {
		// Deferred so a screen can ask for a switch inside its own render without being disposed
		// in the middle of it.
		nextScreen = screen;
	}

	/** Performs the pending screen switch now. */
	public void switchScreen() {
		if (nextScreen == null) return;
		Screen old = screen, next = nextScreen;
		nextScreen = null;
		if (old != null) {
			// True only during the old screen's hide and dispose, and only when next is the screen
			// built last.
			Utils.keeping = next == Utils.built;
			old.hide();
			if (old instanceof ShopScreen) {
				// Leaving a shop: the screen under it is disposed too unless it is where we go.
				BaseScreen under = ((ShopScreen) old).getOldScreen();
				// When we go back to the screen under the shop, that screen stays alive.
				if (under != null && under != next) under.dispose();
			}
			// When a shop is pushed over the old screen, the old screen stays alive under it.
			boolean under_shop = next instanceof ShopScreen && ((ShopScreen) next).getOldScreen() == old;
			if (!under_shop) old.dispose();
			Utils.keeping = false;
		}
		// Set before show, so getBaseScreen returns next while next is being shown.
		screen = next;
		if (next != null) {
			next.show();
			next.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			if (next instanceof BaseScreen) {
				BaseScreen s = (BaseScreen) next;
				// onEnter runs once, even if the screen is shown again after a shop.
				if (!s.entered) {
					s.entered = true;
					s.onEnter();
				}
			}
		}
	}

	@Override
	public void render() {
		switchScreen();
		// Capping the delta keeps a long stall from making one oversized step.
		if (screen != null) screen.render(Math.min(Gdx.graphics.getDeltaTime(), Config.max_delta));
	}

	@Override
	public void dispose() {
		// Game.dispose hides the current screen first; the shared assets go last because screens
		// use them.
		super.dispose();
		if (screen != null) screen.dispose();
		screen = null;
		assetManager.dispose();
		batch.dispose();
	}
}
