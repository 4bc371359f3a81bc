// Stand-in for the Facebook SDK's FacebookSdk: initialising is logged only.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
