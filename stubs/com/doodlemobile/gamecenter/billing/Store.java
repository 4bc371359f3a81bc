// Stand-in for the Doodle Mobile game-center SDK's billing.Store (Google in-app billing). It
// answers unpaid: a request to buy is logged and no purchase ever succeeds, so no Goods is told
// of one.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {

    private static final String TAG = "DoodleStore";
    private final Goods[] goods;
    private final Handler billingHandler;

    public Store(String base64EncodedPublicKey, Goods[] goods) {
        this.goods = goods;
        this.billingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String sku = msg.what >= 0 && msg.what < Store.this.goods.length
                        ? Store.this.goods[msg.what].sku : null;
                Log.i(TAG, "buy goods " + msg.what + " (" + sku + "): unpaid");
            }
        };
    }

    public Handler getBillingHandler() {
        return billingHandler;
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate, " + goods.length + " goods");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
