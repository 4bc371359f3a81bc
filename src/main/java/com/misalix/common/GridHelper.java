package com.misalix.common;

/**
 * Splits a box into rows and columns and gives cell centres; row 0 is the top row.
 */
public class GridHelper {
	private final float x, y, w, h;
	private int rows = 1, cols = 1;

	public GridHelper(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * Both must be at least 1; zero makes xAt or yAt infinite or NaN.
	 */
	public void setSize(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public float xAt(int col) {
		// Example: w 300 and 3 cols put centres at x + 50, 150 and 250.
		return x + w * (col + 0.5f) / cols;
	}

	public float yAt(int row) {
		// Flipped so row 0 is the top. Example: h 300 and 3 rows put row 0 at y + 250.
		return y + h - h * (row + 0.5f) / rows;
	}
}
