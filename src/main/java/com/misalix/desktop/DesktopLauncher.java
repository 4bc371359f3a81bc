package com.misalix.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.misalix.entry.MainGame;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;

import java.util.TimeZone;

/**
 * Desktop start: does the host's part of the Android activity and no more. Ads, rating, more games,
 * analytics and notifications exist only on Android, so they are logged; billing answers unpaid;
 * the server time is this machine's clock in local seconds, as the
 * activity sets it; the window counts as focused.
 */
public class DesktopLauncher implements Platform {

    @Override
    public void callPlatform(int what, Bundle data) {
        switch (what) {
            case 6:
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
                PlatformDC.get().setStartServerTime((now + TimeZone.getDefault().getOffset(now)) / 1000);
                break;
            case 41:
                data.b = true;
                break;
            default:
                log("platform call " + what);
        }
    }

    private static void log(String message) {
        if (Gdx.app != null) Gdx.app.log("Platform", message);
    }

    public static void main(String[] args) {
        DesktopLauncher launcher = new DesktopLauncher();
        PlatformDC.init(launcher);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Stickboy");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new MainGame(), config);
    }
}
