/*
 * Static shared settings: fixed width and height, a default rate, a non-final delta cap of 1/30,
 * and a translucent mask color.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.Color;

public class Config {
	public static final float width = 800;
	public static final float height = 480;
	public static final int defaultHZ = 60;
	
	public static float max_delta = 1f/30;
	
	public static final Color maskColor = new Color(0.1f, 0.1f, 0.1f, 0.7f);
}
