// Stand-in for unnamed.banner_2, code outside the game's packages that the activity calls first;
// nothing says what it does, so the call is logged only.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class banner_2 {

    public static void showBanner(Activity activity) {
        Log.i("banner_2", "showBanner");
    }
}
