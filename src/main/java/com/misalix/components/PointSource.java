/*
 * An indexed sequence of points: a count, plus the x and y of each index.
 */
package com.misalix.components;

public interface PointSource {
	int count();
	float xAt(int i);
	float yAt(int i);
}
