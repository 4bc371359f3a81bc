package com.misalix.entry;

/**
 * Holder of the audio switch interface.
 */
public class Audio {

	/**
	 * Implementations answer and flip the music and sound switches.
	 */
	public interface AudioSwitch {
		boolean shouldPlayMusic();

		boolean shouldPlaySound();

		void toggleMusic();

		void toggleSound();
	}
}
