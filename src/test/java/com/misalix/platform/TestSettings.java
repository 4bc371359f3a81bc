package com.misalix.platform;

import com.badlogic.gdx.Gdx;

/**
 * Test side, for the Android start under Robolectric, where the GL surface never comes up and so
 * MainGame.create (which runs PlatformDC.init2) is not reached: makes the settings as init2 does.
 */
public class TestSettings {

    public static Settings make() {
        PlatformDC dc = PlatformDC.get();
        // Uses the game's own preferences name, so values saved by an earlier run are read back
        // here.
        dc.settings = new Settings().init(Gdx.app.getPreferences(PlatformDC.PREFS_NAME));
        return dc.settings;
    }
}
