package android.misalix.stickboy;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's EGL, which Robolectric lacks: libGDX asks whether GL ES 2.0 is there
 * before it builds its GL surface, and a phone answers yes.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    /**
     * Robolectric calls this in place of the real check for every AndroidGraphics built in these
     * tests.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
