package com.misalix.platform;

/**
 * Calls the host through Platform.callPlatform with the case numbers it answers. Without a host
 * (none given to PlatformDC.init) every call does nothing and queries answer their defaults.
 * Calls that would show an ad do nothing once the game is ad free.
 */
public class PlatformUtils {

	static Platform platform() {
		PlatformDC dc = PlatformDC.get();
		return dc != null ? dc.platform : null;
	}

	static boolean adFree() {
		PlatformDC dc = PlatformDC.get();
		// Before init2 there are no settings, so the game counts as not ad free and ad calls go
		// through.
		return dc != null && dc.getSettings() != null && dc.getSettings().isAdFree();
	}

	public static void call0(int what) {
		// The host's answer is dropped.
		query(what);
	}

	/** Calls with a fresh bundle and returns it, so the caller reads the host's answer. */
	public static Platform.Bundle query(int what) {
		Platform.Bundle data = new Platform.Bundle();
		Platform p = platform();
		if (p != null) {
			p.callPlatform(what, data);
		}
		return data;
	}

	public static boolean isFocused(boolean def) {
		// Without a host the caller's default is returned; with one, the host decides (desktop
		// always answers true).
		return platform() != null ? query(41).b : def;
	}

	public static void flurry(FlurryMessage m) {
		Platform p = platform();
		if (p != null) {
			Platform.Bundle data = new Platform.Bundle();
			data.o = m;
			p.callPlatform(10, data);
		}
	}

	public static void showFeatureView() {
		if (!adFree()) call0(1);
	}

	public static void closeFeatureView() {
		// Close calls skip the ad-free check so an ad still open when the game turns ad free can
		// be closed.
		call0(2);
	}

	public static void showFullAd() {
		if (!adFree()) call0(3);
	}

	public static void showFullExitAd() {
		if (!adFree()) call0(4);
	}

	public static void closeFullAd() {
		call0(5);
	}

	public static boolean isShowingFullAd() {
		// Without a host the fresh bundle answers false.
		return query(6).b;
	}

	/** Closes the feature view and the full-screen ad, as when the game has just become ad free. */
	public static void forceCloseAd() {
		closeFeatureView();
		closeFullAd();
	}

	public static void buyGoods(int idx) {
		Platform p = platform();
		if (p != null) {
			Platform.Bundle data = new Platform.Bundle();
			data.i = idx;
			p.callPlatform(9, data);
		}
	}
}
