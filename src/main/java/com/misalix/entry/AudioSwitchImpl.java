/*
 * Holds two independent music and sound flags; both start false, so both shouldPlay queries return
 * false until the matching toggle is called.
 */
package com.misalix.entry;

public class AudioSwitchImpl implements Audio.AudioSwitch {
    boolean musicOn;
    boolean soundOn;
    public boolean shouldPlayMusic() {
        return musicOn;
    }
    public boolean shouldPlaySound() {
        return soundOn;
    }
    public void toggleMusic() {
        musicOn = !musicOn;
    }
    public void toggleSound() {
        soundOn = !soundOn;
    }
}
