package com.misalix.common.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Weighted random choice: index i comes with probability weight(i) / sum of weights.
 */
public class Selector {

	public interface SelectOp {
		int getSize();

		float getWeight(int i);
	}

	private SelectOp op;

	public Selector(SelectOp op) {
		reset(op);
	}

	public void reset(SelectOp op) {
		this.op = op;
	}

	public static int select(SelectOp op) {
		int n = op.getSize();
		float total = 0;
		// Negative weights count as zero. With a total of 0, r is 0 and no weight is above it, so
		// the loop falls through.
		for (int i = 0; i < n; i++) total += Math.max(0, op.getWeight(i));
		float r = MathUtils.random() * total;
		for (int i = 0; i < n; i++) {
			float w = Math.max(0, op.getWeight(i));
			if (r < w) return i;
			r -= w;
		}
		// Rounding left r at the end: the last item with weight.
		for (int i = n - 1; i > 0; i--) if (op.getWeight(i) > 0) return i;
		// Also 0 when no weight is positive, even when n is 0, so callers check the size
		// themselves.
		return 0;
	}
}
