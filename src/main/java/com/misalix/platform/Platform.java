package com.misalix.platform;

/**
 * What the game asks of its host (the Android activity, or a desktop start). The game calls it
 * only through PlatformUtils, with the case numbers the host answers.
 */
public interface Platform {

	/**
	 * Arguments and answers of one call: i carries a goods index, b a yes/no answer, o a
	 * FlurryMessage.
	 */
	public static class Bundle {
		/**
		 * Fields keep their Java defaults (0, false, null) unless the caller or the host sets
		 * them.
		 */
		public int i;
		public boolean b;
		public Object o;
	}

	/**
	 * data may be null when the case reads and writes nothing, as with case 30 at desktop start.
	 */
	public void callPlatform(int what, Bundle data);
}
