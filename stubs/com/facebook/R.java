// Stand-in for the Facebook SDK's R class (its resource ids, merged into the app's own table):
// only the drawable the notification uses, whose id src/main/res/values/public.xml pins.
package com.facebook;

public final class R {

    public static final class drawable {
        public static final int abc_ratingbar_material = 0x7f020040;
    }
}
