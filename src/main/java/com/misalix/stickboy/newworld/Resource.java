/*
 * Static table from level type to the atlas files each kind of level needs, plus a small loader
 * that polls an AssetManager and calls back once loading ends. Every spine list in the table is
 * empty.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.assets.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class Resource {
	public static Map<Integer, ResourceConfig> resourceConfigs = new HashMap<Integer, ResourceConfig>(5);

	static {
		new ResourceConfig();
		resourceConfigs.put((int) Levels.TOWER, new ResourceConfig().setup(new String[]{
				"bgTower.atlas",
				"ca.atlas"
		}, new String[]{}));

		resourceConfigs.put((int) Levels.AIR, new ResourceConfig().setup(new String[]{
				"bgs/bgAir.atlas",
				"ca.atlas"
		}, new String[]{}));

		resourceConfigs.put((int) Levels.SUBMARINE, new ResourceConfig().setup(new String[]{
				"bgs/bgSubmarine.atlas",
				"submarine.atlas"
		}, new String[]{}));

		resourceConfigs.put((int) Levels.ROBOT, new ResourceConfig().setup(new String[]{
				"bgRobot.atlas",
				"robot.atlas"
		}, new String[]{}));

		resourceConfigs.put((int) Levels.KONGFU, new ResourceConfig().setup(new String[]{
				"bgs/bgKongfu.atlas",
				"kongfu.atlas"

		}, new String[]{}));

		resourceConfigs.put((int) Levels.BOX, new ResourceConfig().setup(new String[]{
				"stick.atlas"
		}, new String[]{}));
	}

	static class ResourceConfig {
		String[] atlas;
		String[] spineList;

		ResourceConfig setup(String[] atlas, String[] spine) {
			this.atlas = atlas;
			this.spineList = spine;
			return this;
		}
	}

	public interface SwapResource {
		void load();

		void onFinishedLoading();

		String[] getResourceFiles();
	}

	static class SwapMode {
		AssetManager assetManager;
		SwapResource swap;
		/**
		 * done stays true after the first completed poll, so onFinishedLoading runs at most once
		 * per SwapMode.
		 */
		boolean done;

		void init() {
			swap.load();
		}

		void onOK() {
			swap.onFinishedLoading();
		}

		void update(float delta) {
			if (!done) {
				// AssetManager.update(20) loads for up to about 20 milliseconds and returns true
				// once the queue is finished. assetManager and swap must be set before init or
				// update is called.
				done = assetManager.update(20);
				if (done) {
					onOK();
				}
			}
		}
	}
}
