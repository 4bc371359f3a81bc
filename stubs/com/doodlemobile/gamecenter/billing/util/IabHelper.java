// Stand-in for the Doodle Mobile game-center SDK's billing.util.IabHelper (Google in-app billing
// helper): consuming a purchase is only logged.
package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

public class IabHelper {

    public interface OnConsumeFinishedListener {
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        Log.i("IabHelper", "consumeAsync " + purchase);
    }
}
