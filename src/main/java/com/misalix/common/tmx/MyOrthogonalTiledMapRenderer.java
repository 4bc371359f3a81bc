/*
 * Renders orthogonal tiled maps through the libGDX base renderer, with two changes. Both render
 * entry points call MyAnimatedTiledMapTile.updateAnimationBaseTime before the base pass runs.
 * Object layers draw only MyMapObject instances that hold an actor. The constructors pass their
 * arguments straight to the matching base constructors.
 */
package com.misalix.common.tmx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import java.util.Iterator;

public class MyOrthogonalTiledMapRenderer extends OrthogonalTiledMapRenderer {

	public MyOrthogonalTiledMapRenderer (TiledMap map) {
		super(map);
	}

	public MyOrthogonalTiledMapRenderer (TiledMap map, float unitScale) {
		super(map, unitScale);
	}

	public MyOrthogonalTiledMapRenderer (TiledMap map, float unitScale, SpriteBatch spriteBatch) {
		super(map, unitScale, spriteBatch);
	}

	public MyOrthogonalTiledMapRenderer (TiledMap map, SpriteBatch spriteBatch) {
		super(map, spriteBatch);
	}
	
	void dump(MapObject obj) {
		MapProperties props = obj.getProperties();
		Iterator<String> keys = props.getKeys();
		while(keys.hasNext()) {
			String key = keys.next();
			Object value = props.get(key);
		}
	}
	
	@Override
	public void render () {
		// Runs before super.render, so every tile drawn in this pass comes after the base-time
		// update for the frame.
		MyAnimatedTiledMapTile.updateAnimationBaseTime();
		super.render();
	}

	@Override
	public void render (int[] layers) {
		MyAnimatedTiledMapTile.updateAnimationBaseTime();
		super.render(layers);
	}
	
	@Override
	public void renderObject(MapObject object) {
		// Any other MapObject type draws nothing here. A MyMapObject whose actor is null is
		// skipped.
		if(object instanceof MyMapObject) {
			MyMapObject o = (MyMapObject)object;
			if(o.actor!=null) {
				// Draws into the renderer's own batch with parentAlpha 1, so the layer's opacity
				// is not passed on to the actor.
				o.actor.draw(batch, 1);
			}
		}
	}

}
