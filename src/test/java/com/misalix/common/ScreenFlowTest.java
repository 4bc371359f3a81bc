/*
 * Tests how BaseGame moves between screens, after NullGL.headless() and a fresh game from setUp
 * for each test. setScreen only records the next screen. The switch happens at the start of the
 * next render, or when switchScreen is called. The old screen is hidden and disposed before the
 * new one is shown and entered. A shop pushed over a screen leaves that screen undisposed. A
 * loading screen switches only when its assets are loaded and it reports ready. Back-key layers
 * stack in the order they first act. Each test reads its lifecycle order from the shared log.
 */
package com.misalix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.BaseLoadingScreen;
import com.misalix.testing.NullGL;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

/** Screen switching, the shop over a screen, the loading screen and the back-key stack. */
public class ScreenFlowTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with an empty log
	 * and a new game.
	 */
	final List<String> log = new ArrayList<>();
	BaseGame game;

	/**
	 * show and dispose call super before logging, so BaseScreen's own handling still runs. hide
	 * and onEnter only log, which keeps the order of calls visible in the log.
	 */
	class Logged extends BaseScreen {
		final String name;

		Logged(String name) {
			super(Utils.getBaseGame());
			this.name = name;
		}

		@Override public void show() { super.show(); log.add(name + ".show"); }
		@Override public void hide() { log.add(name + ".hide"); }
		@Override public void onEnter() { log.add(name + ".enter"); }
		@Override public void dispose() { super.dispose(); log.add(name + ".dispose"); }
	}

	@Before
	public void setUp() {
		NullGL.headless();
		game = new BaseGame() {
		};
		game.create();
	}

	@Test
	public void switchDisposesTheOldScreenAndEntersTheNewOne() {
		Logged a = new Logged("a"), b = new Logged("b");
		game.setScreen(a);
		// switchScreen applies the pending switch at once, so a becomes current without a frame
		// being rendered.
		game.switchScreen();
		assertSame(a, game.getBaseScreen());
		game.setScreen(b);
		// Deferred: a stays current until the next frame starts.
		assertSame(a, game.getBaseScreen());
		// Starting a frame applies the switch that was recorded for b.
		game.render();
		assertSame(b, game.getBaseScreen());
		// The first four entries come from the switch to a. The rest show a hidden and disposed
		// before b is shown and entered.
		assertEquals(List.of("a.show", "a.enter", "a.hide", "a.dispose", "b.show", "b.enter"), log);
	}

	@Test
	public void theShopKeepsTheScreenUnderItAndGoesBackToIt() {
		Logged a = new Logged("a");
		game.setScreen(a);
		game.render();
		ShopScreen shop = new ShopScreen(game);
		// pushShop makes the shop the pending screen and remembers the current screen, a, as its
		// old screen. The render that follows applies the switch.
		ShopScreen.pushShop(shop);
		game.render();
		assertSame(shop, game.getBaseScreen());
		assertSame(a, shop.getOldScreen());
		// a was hidden when the shop took over but was not disposed, which is what makes returning
		// to it possible.
		assertFalse(log.contains("a.dispose"));

		game.setScreen(shop.getOldScreen());
		game.render();
		assertSame(a, game.getBaseScreen());
		// Shown again, neither disposed nor entered a second time.
		assertEquals(List.of("a.show", "a.enter", "a.hide", "a.show"), log);
	}

	/** An asset whose loading waits until the test lets it finish. */
	static class Gate {
	}

	/**
	 * Holds the asset manager's asynchronous step on the open latch, so the "gate" asset stays
	 * loading until the test counts the latch down. After that, loadSync hands back a fresh Gate.
	 * Returning null from getDependencies means the asset has no dependencies.
	 */
	static class GateLoader extends AsynchronousAssetLoader<Gate, AssetLoaderParameters<Gate>> {
		final CountDownLatch open = new CountDownLatch(1);

		GateLoader() {
			super(new InternalFileHandleResolver());
		}

		@Override
		public void loadAsync(AssetManager m, String f, FileHandle h, AssetLoaderParameters<Gate> p) {
			try {
				// If the latch is never counted down, the loader thread waits here indefinitely.
				open.await();
			} catch (InterruptedException e) {
				// The interrupt is rethrown unchecked because loadAsync declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}
		}

		@Override
		public Gate loadSync(AssetManager m, String f, FileHandle h, AssetLoaderParameters<Gate> p) {
			return new Gate();
		}

		@Override
		public Array<AssetDescriptor> getDependencies(String f, FileHandle h, AssetLoaderParameters<Gate> p) {
			return null;
		}
	}

	@Test
	public void aLoadingScreenSwitchesOnceItsAssetsAreLoadedAndItIsReady() throws Exception {
		GateLoader loader = new GateLoader();
		// The loader must be registered before load() so that "gate" is read by it.
		game.getAssetManager().setLoader(Gate.class, loader);
		game.getAssetManager().load("gate", Gate.class);
		// These one-element arrays let the anonymous screen change values that its overrides
		// capture, since captured locals must be effectively final.
		int[] switches = {0};
		boolean[] ready = {true};
		BaseLoadingScreen loading = new BaseLoadingScreen(game) {
			@Override public void init() { log.add("init"); }
			@Override public void onEnter() { log.add("enter"); }
			@Override public boolean isReady() { return ready[0]; }
			// Counts switches instead of leaving the screen, so the test can count how often the
			// screen decides to switch.
			@Override public void switchScreen() { switches[0]++; }
		};
		game.setScreen(loading);
		game.render();
		// Two frames run init and onEnter once each. No switch happens yet because the gate is
		// still closed.
		game.render();
		assertEquals(List.of("init", "enter"), log);
		assertEquals("ready, but the asset is still loading", 0, switches[0]);

		ready[0] = false;
		loader.open.countDown();
		// finishLoading blocks until the now-open gate has loaded, so the next frame sees every
		// asset loaded.
		game.getAssetManager().finishLoading();
		game.render();
		assertEquals("loaded, but not ready", 0, switches[0]);

		ready[0] = true;
		game.render();
		// Two frames with the asset loaded and the screen ready still give exactly one switch.
		game.render();
		assertEquals(1, switches[0]);
	}

	@Test
	public void theBackKeyGoesToTheLayerOnTopFirst() {
		Logged a = new Logged("a");
		game.setScreen(a);
		game.render();
		BackKeyObject.BackKeyLayer first = new BackKeyObject.BackKeyLayer();
		BackKeyObject.BackKeyLayer second = new BackKeyObject.BackKeyLayer();
		// second is added after first, so it ends up on top of the stack.
		a.getStage().addActor(first);
		a.getStage().addActor(second);
		// Layers join the stack when they first act.
		assertEquals(0, a.backOp.size);
		// Acting the stage during this frame is what pushes both layers onto a.backOp.
		game.render();
		assertEquals(2, a.backOp.size);

		// The back key, as the screens handle it.
		a.backOp.peek().onBack(a);
		// onBack on the top layer removes it, which leaves first on top.
		assertEquals(1, a.backOp.size);
		assertSame(first, a.backOp.peek());
		// second is no longer on the stack, so popping it again changes nothing. This is shown by
		// the size staying at one until first handles the next back.
		BackKeyObject.pop(a, second);
		a.backOp.peek().onBack(a);
		assertTrue(a.backOp.isEmpty());
	}
}
