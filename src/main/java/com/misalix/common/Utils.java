package com.misalix.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Static helpers over the running game's AssetManager, plus a little geometry.
 */
public class Utils {
	/**
	 * Every helper here reads this, so it must be set before any of them runs.
	 */
	static BaseGame game;
	/**
	 * The screen built last, and the atlases it took before it was shown. While the screen before it
	 * is left, that screen's unloads of those atlases are skipped (keeping), so a screen built while
	 * the old one still stands, such as a level restarted from its pause dialog, keeps its art.
	 */
	static BaseScreen built;
	static final ObjectSet<String> taken = new ObjectSet<String>();
	static boolean keeping;

	public static BaseGame getBaseGame() {
		return game;
	}

	public static AssetManager getAssetManager() {
		return game.getAssetManager();
	}

	/** Queues the asset; a loading screen, finishLoading or load_get completes it. */
	public static <T> void load(String path, Class<T> type) {
		getAssetManager().load(path, type);
	}

	public static void finishLoading() {
		getAssetManager().finishLoading();
	}

	/** Paths that are not loaded (or already unloaded) are ignored. */
	public static void unload(String path) {
		AssetManager am = getAssetManager();
		// A taken atlas is skipped once and then dropped from the set, so a later unload of it
		// goes through.
		if (keeping && taken.remove(path)) return;
		if (am.contains(path)) am.unload(path);
	}

	/**
	 * Loads the atlas now if it is not loaded yet, then returns it. An atlas already loaded gets no
	 * extra reference, so repeated calls stay balanced with one unload.
	 */
	public static TextureAtlas load_get(String atlasPath) {
		AssetManager am = getAssetManager();
		// An atlas already queued is not queued again. finishLoadingAsset blocks until this one
		// asset is done.
		if (!am.isLoaded(atlasPath)) {
			if (!am.contains(atlasPath)) am.load(atlasPath, TextureAtlas.class);
			am.finishLoadingAsset(atlasPath);
		}
		// Counts as taken only between building the new screen and its showing, while another
		// screen is still current.
		if (built != null && built != game.getBaseScreen()) taken.add(atlasPath);
		return am.get(atlasPath, TextureAtlas.class);
	}

	public static TextureAtlas getTextureAtlas(String atlasPath) {
		return getAssetManager().get(atlasPath, TextureAtlas.class);
	}

	/** The first atlas that has the region wins; null if none has it. */
	public static TextureAtlas.AtlasRegion findRegion(String name, TextureAtlas... atlases) {
		for (TextureAtlas atlas : atlases) {
			if (atlas == null) continue;
			TextureAtlas.AtlasRegion r = atlas.findRegion(name);
			if (r != null) return r;
		}
		return null;
	}

	/** A new region with px pixels cut off on each horizontal side. */
	public static TextureRegion cropX(TextureRegion r, int px) {
		// Needs 2*px no larger than the width. Example: a 100-wide region with px 10 gives 80
		// wide, starting at x 10.
		return new TextureRegion(r, px, 0, r.getRegionWidth() - 2 * px, r.getRegionHeight());
	}

	/**
	 * Shared scratch polygons that every isIntersect call overwrites: calls must not run on
	 * several threads at once.
	 */
	private static final Polygon pa = new Polygon(new float[8]), pb = new Polygon(new float[8]);

	/**
	 * Vertices are local to (r.x, r.y) and the origin is the pivot. Example: ax and ay 0.5 on a
	 * 20x10 box pivot at (10, 5).
	 */
	private static Polygon setBox(Polygon p, Rectangle r, float ax, float ay, float rot) {
		float[] v = p.getVertices();
		v[0] = 0; v[1] = 0;
		v[2] = r.width; v[3] = 0;
		v[4] = r.width; v[5] = r.height;
		v[6] = 0; v[7] = r.height;
		// Handing the same array back through setVertices marks the polygon dirty, so the
		// transformed vertices are recomputed.
		p.setVertices(v);
		p.setPosition(r.x, r.y);
		p.setOrigin(ax * r.width, ay * r.height);
		p.setRotation(rot);
		return p;
	}

	/**
	 * Overlap of two rectangles, each rotated by rot degrees about its pivot (x + ax*w, y + ay*h).
	 */
	public static boolean isIntersect(Rectangle a, float ax, float ay, float rotA,
			Rectangle b, float bx, float by, float rotB) {
		return Intersector.overlapConvexPolygons(setBox(pa, a, ax, ay, rotA), setBox(pb, b, bx, by, rotB));
	}

	/** Same test with b axis-aligned. */
	public static boolean isIntersect(Rectangle a, float ax, float ay, float rotA, Rectangle b) {
		// b pivots on its corner, and with no rotation the pivot makes no difference.
		return isIntersect(a, ax, ay, rotA, b, 0, 0, 0);
	}

	/** Scalar x vector: v becomes (-s*v.y, s*v.x), in place. */
	public static Vector2 cross(float s, Vector2 v) {
		// Example: cross(2, (3, 4)) gives (-8, 6).
		return v.set(-s * v.y, s * v.x);
	}

	/** Vector x scalar: v becomes (s*v.y, -s*v.x), in place. */
	public static Vector2 cross(Vector2 v, float s) {
		// Example: cross((3, 4), 2) gives (8, -6).
		return v.set(s * v.y, -s * v.x);
	}

	public static float cross(float x1, float y1, float x2, float y2) {
		// The z of the 3D cross product, positive when (x2, y2) turns counter-clockwise from (x1,
		// y1). Example: (1, 0) x (0, 1) = 1.
		return x1 * y2 - y1 * x2;
	}
}
