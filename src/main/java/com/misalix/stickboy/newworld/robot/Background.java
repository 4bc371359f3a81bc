/*
 * Builds and draws a scrolling parallax backdrop from one texture atlas, as a scene2d Group of
 * Layer actors. Each Layer shifts its pictures by the camera x times its factor and wraps them
 * around its own width. The constructor fills four layers and adds them in this order: a fixed
 * strip and moon, two near tiles, and two mid layers. Because children draw in add order, later
 * layers cover earlier ones. act also slides the RegionObjects kept in trains, which are the same
 * instances the last layer draws.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

public class Background extends Group {

    OrthographicCamera camera;

	public Background(OrthographicCamera camera) {
		this.camera = camera;
		init2();
	}

	private void init2() {
		Layer layer0 = new Layer(camera, 0);
		Layer layer1 = new Layer(camera, -1);
		TextureAtlas atlas = Utils.load_get("bgRobot.atlas");
		{
			TextureRegion region = atlas.findRegion("beijingtiao");
			// Trims one pixel column from each side; addRegionObject then stretches the result to
			// 800x480 unless it already has that size.
			region = new TextureRegion(region, 1, 0, region.getRegionWidth()-2, region.getRegionHeight());
			layer0.addRegionObject(region, 0, 0, 800, 480);
		}
		{
			TextureRegion moon = atlas.findRegion("moon");
			// Centres the moon across 800 units and puts its top edge at y 480.
			float cx = (800-moon.getRegionWidth()) / 2f;
			float cy = 480 - moon.getRegionHeight();
			layer0.addRegionObject(moon, cx, cy);
		}
		
		TextureRegion nearBg0 = atlas.findRegion("nearBg0");
		TextureRegion nearBg1 = atlas.findRegion("nearBg1");
		nearBg0 = new TextureRegion(nearBg0, 1, 0, nearBg0.getRegionWidth()- 2, nearBg0.getRegionHeight());
		nearBg1 = new TextureRegion(nearBg1, 1, 0, nearBg1.getRegionWidth()- 2, nearBg1.getRegionHeight());
		
		layer1.addRegionObject(nearBg1, 0, 0);
		// The second tile starts at the first tile's trimmed width, so the two abut and the layer
		// repeats at their summed width.
		layer1.addRegionObject(nearBg0, nearBg1.getRegionWidth(), 0);
		float totalWidth = nearBg0.getRegionWidth() + nearBg1.getRegionWidth();
		layer1.setWidth(totalWidth);
		
		addActor(layer0);
		addActor(layer1);
		addMidLayer(atlas);
		addMidLayer2(atlas);
	}
	
	/**
	 * Draws its region at w by h instead of the region's own pixel size.
	 */
	static class RegionObject2 extends RegionObject {
		float w, h;

		float height() {
			return h;
		}

		float width() {
			return w;
		}
	}
	
	static class RegionObject {
		TextureRegion region;
		float x, y;
		
		float height() {
			return region.getRegionHeight();
		}
		
		float width() {
			return region.getRegionWidth();
		}
	}
	
	static class Layer extends Actor {
		float factor = 1;
		final Array<RegionObject> regions = new Array<RegionObject>();
		
		OrthographicCamera camera;
		
		Layer(OrthographicCamera camera, float factor) {
			this.camera = camera;
			this.factor = factor;
			// Placeholder wrap width until a caller sets the real repeat length.
			setWidth(800);		// dummy width
		}
		
		RegionObject addRegionObject(TextureRegion region, float x, float y) {
			RegionObject ob = new RegionObject();
			ob.region = region;
			ob.x = x;
			ob.y = y;
			return addRegionObject(ob);
		}
		
		RegionObject addRegionObject(TextureRegion region, float x, float y, float w, float h) {
			RegionObject ob;
			// Exact size match keeps a plain RegionObject; anything else becomes a stretched
			// RegionObject2.
			if (region.getRegionWidth() == w && region.getRegionHeight() == h) {
				ob = addRegionObject(region, x, y);
			} else {
				RegionObject2 ob2 = new RegionObject2();
				ob2.region = region;
				ob2.x = x;
				ob2.y = y;
				ob2.w = w;
				ob2.h = h;
				ob = addRegionObject(ob2);
			}
			return ob;
		}
		
		RegionObject addRegionObject(RegionObject o) {
			regions.add(o);
			return o;
		}
		
		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.setColor(getColor());
			final float cx = camera.position.x;
			// _cx is the camera x minus 400. Factor 0 keeps the layer fixed on screen, factor -1
			// keeps it fixed in the world, and values in between scroll slower.
			final float _cx = cx - 400;
			final float tx = _cx * factor;
			for (RegionObject o : regions) {
				drawObject(batch, _cx, tx, o);
			}
		}

		void drawObject(Batch batch, final float _cx, final float tx, RegionObject o) {
			float x = tx + o.x;
			float width = getWidth();
			// The int cast truncates toward zero, so negative x stays negative and the next line
			// lifts it into 0..width. Example: width 1680, tx -300, o.x 0 gives -300, then 1380.
			x -= ((int)(x/width)) * width;
			if (x < 0) x += width;
			TextureRegion r = o.region;
			float drawX = x + _cx;
			float ww = o.width(), hh = o.height();
			if (x < 800) {
				batch.draw(r, drawX, o.y, ww, hh);
			}
			// Draws a second copy one width to the left when the picture crosses the wrap point.
			// In the example, a 400-wide picture at 1380 is drawn at -300 from _cx.
			if (x - width + o.width() > 0) {
				batch.draw(r, drawX - width, o.y, ww, hh);
			}
		}
	}
	
	/**
	 * Wrap length shared by the layer in addMidLayer2 and the train motion in act.
	 */
	static final float M2_L = 1680;
	Array<RegionObject> trains = new Array<RegionObject>();
	
	@Override
	public void act(float delta) {
		super.act(delta);
		float vx = 80 * delta;
		for (RegionObject r : trains) {
			// Moves 80 units per second. A single subtraction keeps x under M2_L only while one
			// step stays below 1680.
			r.x += vx;
			if (r.x >= M2_L) {
				r.x -= M2_L;
			}
		}
	}
	
	void addMidLayer(TextureAtlas atlas) {
		TextureAtlas.AtlasRegion mid1 = atlas.findRegion("zhognjian1");
		TextureAtlas.AtlasRegion mid0 = atlas.findRegion("zhongjian0");
		TextureRegion crop1 = Utils.cropX(mid1, 1);
		TextureRegion crop0 = Utils.cropX(mid0, 1);

		Layer midLayer = new Layer(camera, -0.3f);
		float fx, fy;
		fx = 0;
		fy = 188;

		midLayer.addRegionObject(crop1, fx, fy);
		fx += crop1.getRegionWidth();
		midLayer.addRegionObject(crop0, fx, fy);
		fx += crop0.getRegionWidth();
		midLayer.setWidth(fx);
		addActor(midLayer);
	}
	
	void addMidLayer2(TextureAtlas atlas) {
		// Names numbered 1 to 7 land at indices 0 to 6. Only indices 3 and 4 are also kept in
		// trains.
		TextureRegion mid2[] = new TextureRegion[7];
		for (int i = 0; i < 7; i++) {
			mid2[i] = atlas.findRegion("wujian"+(i+1));
		}
		Layer fa =  new Layer(camera, -0.4f);
		RegionObject ob;
		ob = fa.addRegionObject(mid2[3], 30, 187);
		trains.add(ob);
		ob = fa.addRegionObject(mid2[4], 186, 187);
		trains.add(ob);
		
		fa.addRegionObject(mid2[5], 393, 187);

		fa.addRegionObject(mid2[2], 484, 184);

		fa.addRegionObject(mid2[1], 528, 186);
		
		fa.addRegionObject(mid2[6], 624, 178);
		
		fa.addRegionObject(mid2[0], 1415, 187);


		fa.setWidth(M2_L);
		addActor(fa);
	}
	
	public OrthographicCamera getCamera() {
		return camera;
	}

}
