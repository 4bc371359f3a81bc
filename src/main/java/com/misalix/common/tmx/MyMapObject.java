/*
 * Tile-map object that carries an actor, which the custom map renderer draws in the object's
 * place.
 */
package com.misalix.common.tmx;

import com.badlogic.gdx.maps.MapObject;
import com.misalix.common.actor.ScalableAnchorActor;

public class MyMapObject extends  MapObject {
	
	ScalableAnchorActor actor;
}
