package com.misalix.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.misalix.entry.MainGame;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;

import java.util.TimeZone;

/**
 * Desktop start: does the host's part of the Android activity and no more. Ads, rating, more games,
 * analytics and notifications exist only on Android, so they are logged; billing answers unpaid;
 * the server time is this machine's clock in local seconds, as the
 * activity sets it, given from the start; the window counts as focused, and a minimised window
 * stands still.
 */
public class DesktopLauncher implements Platform {

    /**
     * Answers only the cases the desktop can honour; every answer not set here stays at the fresh
     * bundle's default.
     */
    @Override
    public void callPlatform(int what, Bundle data) {
        switch (what) {
            case 6:
                // No full-screen ad can be showing here, so the game never waits for one to close.
                data.b = false;
                break;
            case 9:
                log("buy goods " + data.i + ": no billing here, nothing is paid");
                break;
            case 10:
                FlurryMessage m = (FlurryMessage) data.o;
                log("flurry " + m.event + " " + m.key + "=" + m.val);
                break;
            case 30:
                long now = System.currentTimeMillis();
                // Local wall-clock seconds: with a zone offset of 28,800,000 ms, 1,000,000,000,000
                // ms becomes 1,000,028,800 s.
                PlatformDC.get().setStartServerTime((now + TimeZone.getDefault().getOffset(now)) / 1000);
                break;
            case 41:
                // The window always counts as focused; a minimised one is stopped in render
                // instead.
                data.b = true;
                break;
            default:
                // Ads, rating, more games and notifications land here and are only logged.
                log("platform call " + what);
        }
    }

    private static void log(String message) {
        // Gdx.app is null until the Lwjgl3Application exists, so calls made by init are not
        // logged.
        if (Gdx.app != null) Gdx.app.log("Platform", message);
    }

    /**
     * Hands this host to the game before libGDX starts, with the server time already known, as
     * the activity has it when its first screen is built.
     */
    public void init() {
        PlatformDC.init(this);
        // case 30 reads no bundle, so null data is enough.
        callPlatform(30, null);
    }

    public static void main(String[] args) {
        // Must come first: the Lwjgl3Application constructor runs the loop and returns only when
        // the window closes.
        new DesktopLauncher().init();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Stickboy");
        config.setWindowedMode(800, 480);
        // The cast in render holds only under the LWJGL3 backend this launcher starts.
        new Lwjgl3Application(new MainGame() {
            @Override
            public void render() {
                // As on Android, where pausing the activity stops the GL thread, a minimised
                // window is neither updated nor drawn; pause and resume still reach the game.
                if (!((Lwjgl3Graphics) Gdx.graphics).getWindow().isIconified()) super.render();
            }
        }, config);
    }
}
