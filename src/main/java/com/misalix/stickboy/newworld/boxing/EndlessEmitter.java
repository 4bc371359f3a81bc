/*
 * An emitter type bound to a FooGroup, with a method that takes a control value and returns a
 * StickHuman.
 */
package com.misalix.stickboy.newworld.boxing;

public class EndlessEmitter {
    FooGroup group;

    EndlessEmitter(FooGroup group) {
    }

    StickHuman tryAddStickHuman(float oilControl) {
        return null;
    }
}
