// Stand-in for the Doodle Mobile game-center SDK's Platform (ads, "more games", server time,
// activity lifecycle hooks). It shows no ads: every request is logged and nothing more, and the
// server time is this machine's clock, handed to the registered listener when the activity starts
// and when asked.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {

    private static final String TAG = "DoodlePlatform";
    private static Handler handler = null;
    private static Resources.GetServerTimeListener serverTimeListener = null;

    public static Handler getHandler(Activity activity) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "handler message what=" + msg.what + " arg1=" + msg.arg1
                            + " arg2=" + msg.arg2 + " obj=" + msg.obj);
                }
            };
        }
        return handler;
    }

    public static boolean isFullScreenSmallIsReady() {
        return false;
    }

    public static boolean isFullScreenShowing() {
        return false;
    }

    public static boolean isFullScreenSmallShowing() {
        return false;
    }

    public static void setFull_Admob_ID(String id) {
        Log.i(TAG, "setFull_Admob_ID " + id);
    }

    public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
        serverTimeListener = listener;
    }

    public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener listener) {
        Log.i(TAG, "setInAppBillingStartConsumeListener");
    }

    public static void getServerTime() {
        long seconds = System.currentTimeMillis() / 1000;
        Log.i(TAG, "getServerTime " + seconds);
        if (serverTimeListener != null) {
            serverTimeListener.onServerTimeRecived(seconds);
        }
    }

    public static void onCreate(Activity activity, boolean landscape, boolean flag) {
        Log.i(TAG, "onCreate landscape=" + landscape + " " + flag);
    }

    /** As the SDK fetches the server time when the activity starts, hands it to the listener. */
    public static void onStart() {
        Log.i(TAG, "onStart");
        getServerTime();
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
