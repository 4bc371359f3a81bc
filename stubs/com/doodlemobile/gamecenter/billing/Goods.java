// Stand-in for the Doodle Mobile game-center SDK's billing.Goods: one in-app product by its SKU,
// told when a purchase of it succeeds.
package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public abstract class Goods {

    final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public abstract void onPurchaseSuccess(Purchase purchase);
}
