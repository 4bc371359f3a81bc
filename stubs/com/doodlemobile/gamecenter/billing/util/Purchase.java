// Stand-in for the Doodle Mobile game-center SDK's billing.util.Purchase (a Google Play purchase).
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {
}
