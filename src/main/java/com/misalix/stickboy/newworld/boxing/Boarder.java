/*
 * Holds two float arrays, vx and vy, and nothing else.
 */
package com.misalix.stickboy.newworld.boxing;

public class Boarder {
    float vx[];
    float vy[];
}
