/*
 * Static shortcuts that forward sound playback and stop calls to the player fetched from
 * PlatformDC on every call, so callers need no player reference.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;

public class S {

    public static void play(int soundID) {
        PlatformDC.get().getPlayer().play(soundID);
    }

    public static void play(int soundID, int volume, boolean pitch) {
        PlatformDC.get().getPlayer().play(soundID, volume, pitch);
    }

    /**
     * SoundComponent passes this returned value to stopByTag to end the loop.
     */
    public static int playLoop(int soundID) {
        return PlatformDC.get().getPlayer().playLoopSound(soundID);
    }

    public static void stop(int tag) {
        PlatformDC.get().getPlayer().stopSound(tag);
    }

    public static void stopByTag(int tag) {
        PlatformDC.get().getPlayer().stopByTag(tag);
    }
}
