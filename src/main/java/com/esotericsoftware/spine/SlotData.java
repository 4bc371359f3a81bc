package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

/** Setup pose of a slot: its bone, colour and the attachment it shows. */
public class SlotData {
	final String name;
	final BoneData boneData;
	/**
	 * Opaque white, so by default the slot leaves the skeleton's tint unchanged.
	 */
	final Color color = new Color(1, 1, 1, 1);
	/**
	 * Null means the slot shows nothing in the setup pose.
	 */
	String attachmentName;

	SlotData (String name, BoneData boneData) {
		this.name = name;
		this.boneData = boneData;
	}

	public String getName () {
		return name;
	}

	public String toString () {
		return name;
	}
}
