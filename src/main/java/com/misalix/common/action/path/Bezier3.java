package com.misalix.common.action.path;

import com.badlogic.gdx.math.Vector2;

/**
 * A quadratic Bezier curve: start, one control point, end.
 */
public class Bezier3 {
	private final Vector2 start = new Vector2(), control = new Vector2(), end = new Vector2();

	public Bezier3 setStart(float x, float y) {
		start.set(x, y);
		return this;
	}

	public Bezier3 setEnd(float x, float y) {
		end.set(x, y);
		return this;
	}

	public Bezier3 setControl(float x, float y) {
		control.set(x, y);
		return this;
	}

	/** The point at t in [0,1]: (1-t)^2 start + 2t(1-t) control + t^2 end. */
	public Vector2 valueAt(float t, Vector2 out) {
		// Example: at t 0.5 the weights are 0.25, 0.5 and 0.25. Start (0, 0), control (10, 20) and
		// end (20, 0) give (10, 10).
		float u = 1 - t;
		float a = u * u, b = 2 * t * u, c = t * t;
		return out.set(a * start.x + b * control.x + c * end.x, a * start.y + b * control.y + c * end.y);
	}
}
