package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
	/** True once per press of BACK (or ESCAPE on a desktop). */
	public static boolean isBackKeyOK() {
		// isKeyJustPressed is true only in the frame the key goes down.
		return Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);
	}
}
