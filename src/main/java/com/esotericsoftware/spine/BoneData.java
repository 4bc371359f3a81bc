package com.esotericsoftware.spine;

/** Setup pose of a bone, as read from the skeleton JSON. */
public class BoneData {
	final String name;
	final BoneData parent;
	float length;
	/**
	 * Defaults match those the JSON reader uses for missing keys.
	 */
	float x, y, rotation, scaleX = 1, scaleY = 1;
	boolean inheritScale = true, inheritRotation = true;

	BoneData (String name, BoneData parent) {
		this.name = name;
		this.parent = parent;
	}

	public boolean getInheritRotation () {
		return inheritRotation;
	}

	public String toString () {
		return name;
	}
}
