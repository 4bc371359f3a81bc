package com.misalix.common.tmx;

import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Array;

/**
 * An animated tile; updateAnimationBaseTime (inherited) refreshes the clock all of them share.
 */
public class MyAnimatedTiledMapTile extends AnimatedTiledMapTile {
	/**
	 * Every frame shows for the same interval in seconds, timed from the clock all the tiles
	 * share.
	 */
	public MyAnimatedTiledMapTile(float interval, Array<StaticTiledMapTile> frames) {
		super(interval, frames);
	}
}
