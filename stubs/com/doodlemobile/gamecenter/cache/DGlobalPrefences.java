// Stand-in for the Doodle Mobile game-center SDK's DGlobalPrefences: the server time it keeps
// and the time zone's offset.
package com.doodlemobile.gamecenter.cache;

import java.util.TimeZone;

public class DGlobalPrefences {

    public static long serverTime = 0;

    public static long GetTimeZoneOffsetSecond() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
