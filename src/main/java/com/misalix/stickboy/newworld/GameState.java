/*
 * Names every phase a level can be in, including the revive and result phases.
 */
package com.misalix.stickboy.newworld;

public enum GameState {
	INIT_READY, RUNNING, PAUSED, REVIVING, REVIVE_READY, FAILING, FAILED, WINNING, WON;
}
