// Stand-in for the Doodle Mobile game-center SDK's fullscreen.Resources: only the two listener
// types the activity registers with Platform.
package com.doodlemobile.gamecenter.fullscreen;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Resources {

    public interface GetServerTimeListener {
        void onServerTimeRecived(long serverTime);
    }

    public interface InAppBillingStartConsumeListener {
        void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
                IabHelper.OnConsumeFinishedListener listener);
    }
}
