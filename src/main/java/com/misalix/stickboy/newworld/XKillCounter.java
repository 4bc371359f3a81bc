/*
 * Accumulates kill counts and hands the total to a StarEvaluateData when flushed.
 */
package com.misalix.stickboy.newworld;

public class XKillCounter {

    int counter;

    public XKillCounter() {
        super();
    }

    public int add() {
        return ++counter;
    }

    public int flush(StarEvaluateData evaluate_data) {
        int v = counter;
        counter = 0;
        // A zero count is returned but not recorded; a positive count is written to value 8.
        if (v > 0) {
            evaluate_data.updateValue(8, v);
        }
        return v;
    }

}
