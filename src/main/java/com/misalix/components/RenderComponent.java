/*
 * Base render component with a no-op draw for subclasses to override. Its debugDraw helpers
 * overlay translucent boxes on the actor's HitBoxComponent and BulletBox bounds. Both helpers take
 * a mask region from ui.atlas and tint it with the actor's color at alpha 0.6. The Batch variant
 * draws only when debug is set.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.Utils;
import com.misalix.stickboy.newworld.BulletBox;

public class RenderComponent extends SystemComponent {
	
	/**
	 * Static and shared by every instance, and rewritten before each overlay is drawn. The batch
	 * color is left set to it after drawing.
	 */
	static final Color debug_color = new Color(1,0,0,0.6f);
	
	boolean debug;
	
	/**
	 * The vertex pairs (1,1), (0,1), (0,0) and (1,0) in v form a unit square, which these indices
	 * split into two triangles.
	 */
	short[] triangles = {0, 1, 2, 2, 3, 0};
	
	float[] v = {1, 1, 0, 1, 0, 0, 1, 0};
	
	protected void debugDraw(PolygonSpriteBatch batch) {
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		TextureRegion region = atlas.findRegion("maskPlane1");
		// Fallback: a 1-by-1 sub-region at offset (1,1) inside maskPlane.
		if(region==null) {
			TextureAtlas.AtlasRegion r = atlas.findRegion("maskPlane");
			region = new TextureRegion(r,1,1,1,1);
		}
		PolygonRegion pg = new PolygonRegion(region, v, triangles);
		if(region!=null) {
			ComponentActor actor = getActor();
			if(actor!=null) {
				float scaleX = actor.getScaleX();
				float scaleY = actor.getScaleY();
				float rotation = actor.getRotation();
				debug_color.set(actor.getColor());
				debug_color.a = 0.6f;
				
				HitBoxComponent hit = actor.getComponentByType(HitBoxComponent.class);
				if(hit!=null) {
					float x = hit.offX;
					float y = hit.offY;
					x = actor.getX() + x;
					y = actor.getY() + y;
					batch.setColor(debug_color);
					// The hit box is drawn at the actor position plus its offset, without the
					// actor's scale or rotation.
					batch.draw(pg, x, y, hit.width, hit.height);
				}
				BulletBox box = actor.getComponentByType(BulletBox.class);
				if(box!=null) {
					float x = box.getOffX();
					float y = box.getOffY();
					x = actor.getX() + x;
					y = actor.getY() + y;
					batch.setColor(debug_color);
					batch.draw(pg, x, y, box.getWidth(), box.getHeight());
				}
			}
		}

	}
	
	protected void debugDraw(Batch batch,float parentAlpha) {
		if(!debug) {
			return;
		}
		TextureAtlas atlas = Utils.getTextureAtlas("ui.atlas");
		TextureRegion region = atlas.findRegion("maskPlane1");
		if(region==null) {
			TextureAtlas.AtlasRegion r = atlas.findRegion("maskPlane");
			region = new TextureRegion(r,1,1,1,1);
		}
		if(region!=null) {
			ComponentActor actor = getActor();
			if(actor!=null) {
				float scaleX = actor.getScaleX();
				float scaleY = actor.getScaleY();
				float rotation = actor.getRotation();
				debug_color.set(actor.getColor());
				debug_color.a = 0.6f;
				
				HitBoxComponent hit = actor.getComponentByType(HitBoxComponent.class);
				if(hit!=null) {
					float x = hit.offX;
					float y = hit.offY;
					x = actor.getX() + x;
					y = actor.getY() + y;
					batch.setColor(debug_color);
					batch.draw(region, x, y, hit.width, hit.height);
				}
				BulletBox box = actor.getComponentByType(BulletBox.class);
				if(box!=null) {
					float x = box.getOffX();
					float y = box.getOffY();
					x = actor.getX() + x;
					y = actor.getY() + y;
					batch.setColor(debug_color);
					// The origin (-offX,-offY) places the pivot at the actor's position. For
					// example, with offX=-5 the box starts at x-5 and its origin is 5, so scale
					// and rotation turn the box about the actor.
					batch.draw(region, x, y, -box.getOffX(), -box.getOffY(), box.getWidth(), box.getHeight(), scaleX, scaleY, rotation);
				}
			}
		}

	}

	/**
	 * Draws nothing here. ComponentActor.draw calls this on the actor's RENDER component.
	 */
	public void draw(Batch batch, float parentAlpha) {
		
	}

	@Override
	public final Subsystem subsystem() {
		return Subsystem.RENDER;
	}

	
}
