/*
 * Loops a sound while attached: enter starts the loop and keeps the player's tag, and exit stops
 * by that tag, so exit relies on enter having run first.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;
import com.misalix.platform.PlatformDC;

public class SoundComponent extends PartComponent {
    int soundTag;
    int soundID;
    float duration;

    public SoundComponent(int soundID, float duration) {
        this.soundID = soundID;
        this.duration = duration;
    }

    @Override
    public void enter() {
        super.enter();
        soundTag = PlatformDC.get().getPlayer().playLoopSound(soundID);
    }

    @Override
    public void exit() {
        PlatformDC.get().getPlayer().stopByTag(soundTag);
        super.exit();
    }
}
