/*
 * Static helpers that map global level ids (glv) to level types and screens through the CSV level
 * table, decide endless unlocking from total stars, and start a level. startLevel builds the
 * screen from the id's type, sets it up and shows it, then sends analytics messages. Ids up to
 * level_count() are regular levels, and higher ids are endless ones. check and replace implement a
 * character substitution between two strings that hold the same characters.
 */
package com.misalix.stickboy.newworld;

import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.tower.ScreenTower;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Levels {
	private Levels() {
	}

	public static final byte TOWER = 0;
	public static final byte AIR = 1;
	public static final byte KONGFU = 2;
	public static final byte SUBMARINE = 3;
	public static final byte ROBOT = 4;
	public static final byte BOX = 5;
	public static final byte TYPE_NUMBER = 6;

	public static int calcUnlockedEndless(Settings settings) {
		if (settings == null) settings = PlatformDC.get().getSettings();
		int stars = settings.getTotalStar();
		int unlockedLv = -1;
		// The thresholds are ascending, so the last index met plus one counts the thresholds
		// reached. For example, 17 stars meets 5, 10 and 15, giving index 2 and a result of 3;
		// fewer than 5 stars gives 0.
		for (int i = 0; i < endless_star.length; i += 1) {
			if (stars >= endless_star[i]) {
				unlockedLv = i;
			}
		}
		unlockedLv += 1;

		return unlockedLv;
	}

	// builds a char-to-char mapping; both sets must hold the same distinct chars
	public static Map<Character, Character> check(CharSequence from, CharSequence to) {
		int l = from.length();
		if (l != to.length()) throw new IllegalArgumentException("length of the two set are not equal");

		Character[] x = new Character[l];
		for (int i = 0; i < l; i += 1) {
			x[i] = from.charAt(i);
		}
		// Sorting both sets lets duplicates be found as neighbours and lets the two sets be
		// compared position by position.
		Arrays.sort(x);
		for (int i = 1; i < l; i += 1) {
			if (x[i - 1].equals(x[i])) {
				throw new IllegalArgumentException("two same char in from : " + x[i]);
			}
		}

		Character[] y = new Character[l];
		for (int i = 0; i < l; i += 1) {
			y[i] = to.charAt(i);
		}
		Arrays.sort(y);

		for (int i = 0; i < l; i += 1) {
			if (!x[i].equals(y[i])) {
				throw new IllegalArgumentException("from set char=[" + x[i] + "] is not appeared in to set");
			}
		}

		HashMap<Character, Character> hash = new HashMap<>();
		for (int i = 0; i < l; i += 1) {
			// Chars are paired by their original position: from "abc" and to "cab" map a to c, b
			// to a and c to b.
			hash.put(from.charAt(i), to.charAt(i));
		}
		return hash;
	}

	/**
	 * @return -1 if no such level
	 */
	public static int getEndlessGLV(int levelType) {
		if (levelType < 0 || levelType >= TYPE_NUMBER) return -1;
		CSV_center csv = PlatformDC.get().csv();
		int len = csv.getGlvLen();
		// Only ids after the regular levels are scanned, as glv ids 91 up to the table length, and
		// the first id whose type matches is returned.
		for (int i = level_count(); i < len; i += 1) {
			if (csv.getGlvObj(i + 1).getType().getType() == levelType) {
				return i + 1;
			}
		}
		return -1;
	}


	public static boolean isEndlessLv(int levelID) {
		return levelID > level_count();
	}

	public static int level_count() {
		return 90;
	}

	public static String levelTypeToName(int type) {
		switch (type) {
		case TOWER:
			return "T";
		case AIR:
			return "A";
		case KONGFU:
			return "K";
		case SUBMARINE:
			return "S";
		case ROBOT:
			return "R";
		case BOX:
			return "B";

		default:
			throw new IllegalArgumentException("illegal level type");
		}
	}

	public static CommonScreen make2(int glv) {
		BaseGame game = Utils.getBaseGame();

		CommonScreen screen;
		// The level's type from the CSV table picks the screen class; a type outside the six
		// constants throws.
		switch (type(glv)) {

		case AIR:
			screen = new ScreenAir(game);
			break;
		case TOWER:
			screen = new ScreenTower(game);
			break;
		case SUBMARINE:
			screen = new ScreenSubmarine(game);
			break;
		case KONGFU:
			screen = new ScreenKongFu(game);
			break;
		case ROBOT:
			screen = new ScreenRobot(game);
			break;
		case BOX:
			screen = new FooScreen(game);
			break;
		default:
			throw new IllegalArgumentException("glv = " + glv);
		}
		return screen;
	}

	public static int offset(int glv) {
		return PlatformDC.get().csv().getGlvObj(glv).getLlv();
	}


	public static String replace(CharSequence from, CharSequence to, CharSequence seq) {
		Map<Character, Character> hash = check(from, to);

		int l = seq.length();
		char[] chs = new char[l];
		for (int i = 0; i < l; i += 1) {
			// A char of seq that is not in from makes hash.get return null, and unboxing that null
			// throws NullPointerException.
			chs[i] = hash.get(seq.charAt(i));
		}

		return new String(chs);
	}

	public static void startLevel(int go_glv) {
		CommonScreen screen = make2(go_glv);

		screen.setup(go_glv);
		Utils.getBaseGame().setScreen(screen);
		S.play(10);

		FlurryMessage fm = FlurryMessage.level("level_start", go_glv);
		PlatformUtils.flurry(fm);
		// When testAndSetFirstPlay returns true, the same message is sent again with its key
		// changed to level_first_play.
		if (PlatformDC.get().getSettings().testAndSetFirstPlay(go_glv)) {
			fm.key = "level_first_play";
			PlatformUtils.flurry(fm);
		}
	}


	/**
	 * @return if triggerEndless return true;
	 */
	public static boolean triggerEndless() {
		Settings settings = PlatformDC.get().getSettings();
		int lastLv = Levels.calcUnlockedEndless(settings);
		// The count of unlocked endless levels is handed to Settings, and its result is returned
		// unchanged.
		return settings.triggerEndless(lastLv);
	}

	public static final int[] endless_star = new int[]{5, 10, 15, 25, 35, 50};

	public static int type(int glv) {
		return PlatformDC.get().csv().getGlvObj(glv).getType().getType();
	}
}
