// Stand-in for unnamed.save, code outside the game's packages that the activity calls first;
// nothing says what it does, so the call is logged only.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class save {

    public static void m(Activity activity) {
        Log.i("save", "m");
    }
}
