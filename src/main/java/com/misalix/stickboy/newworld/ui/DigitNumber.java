/*
 * Counts toward a target value: each update moves the current value 20% of the remaining gap,
 * independent of delta, and snaps when within 1, e.g. 0 toward 100 gives 20, 36, 48.8. Text is
 * rendered with thousand separators from the truncated current value.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.stickboy.Helper;

public class DigitNumber {
    private double current_value;
    private long dest_value;
    private int fraction_n = -1;
    private boolean ok_;

    public DigitNumber(long init_value) {
        current_value = dest_value = init_value;
        ok_ = true;
    }

    public DigitNumber(long init_value, int fraction_digits) {
        current_value = dest_value = init_value;
        fraction_n = fraction_digits;
        ok_ = true;
    }

    public StringBuilder current_str(StringBuilder sb) {
        return format(sb, (long) current_value, fraction_n);
    }

    public StringBuilder dest_str(StringBuilder sb) {
        return format(sb, dest_value, fraction_n);
    }

    /**
     * Counts decimal digits, e.g. 12345 gives 5; 0 and negative values give 1.
     */
    public static int digits(long value) {
        int d = 1;
        while (value > 9) {
            value /= 10;
            ++d;
        }
        return d;
    }

    public static StringBuilder format(StringBuilder sb, long value, int fraction_digits) {
        // Clears the builder first so earlier text never remains.
        sb.setLength(0);
        sb.append(Helper.formatNumberThousandSeparator(value));
        return sb;
    }

    public void onDone() {
    }

    public DigitNumber set_dest_value(long v) {
        dest_value = v;
        ok_ = false;
        return this;
    }

    /**
     * Returns true on every step that changed the value, including the final snap that calls
     * onDone, and false once settled until a new target is set.
     */
    public boolean update(float delta) {
        if (ok_) return false;
        else {
            if (Math.abs(current_value - dest_value) < 1) {
                current_value = dest_value;
                onDone();
                ok_ = true;
                return true;
            }
        }
        current_value = 0.8 * current_value + (1 - 0.8) * dest_value;    // lerp
        return true;
    }
}
