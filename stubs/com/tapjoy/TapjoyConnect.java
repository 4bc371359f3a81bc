// Stand-in for the Tapjoy SDK's TapjoyConnect: the connect request is logged only.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {

    public static void requestTapjoyConnect(Context context, String appID, String secretKey,
            Hashtable<String, String> flags) {
        Log.i("TapjoyConnect", "requestTapjoyConnect " + appID + " " + flags);
    }
}
