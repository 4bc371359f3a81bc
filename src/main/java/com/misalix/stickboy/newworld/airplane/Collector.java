/*
 * Counts collected items: collect ignores both of its arguments and only increments the count that
 * getCount reports.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;

public class Collector {
    int count;

    public Collector() {
        count = 0;
    }

    public void collect(PlaygroundAir playgroundAir, ComponentActor item) {
        ++count;
    }

    public int getCount() {
        return count;
    }
}
