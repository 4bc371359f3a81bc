// Stand-in for com.google.ads.mediation.admob.AdmobUtils: ID hands back what it is given
// (nothing is decoded).
package com.google.ads.mediation.admob;

public class AdmobUtils {

    public static String ID(String id) {
        return id;
    }
}
