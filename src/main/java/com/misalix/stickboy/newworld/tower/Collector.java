/*
 * Counts collected actors; `collect` only increments the counter.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;

public class Collector {
    int count = 0;

    public void collect(PlaygroundTower pg, ComponentActor spr) {
        ++count;
    }

    public int getCount() {
        return count;
    }
}
