package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.ext.AttachmentMapper;

/** Everything read from one skeleton JSON file; shared by the skeletons made from it. */
public class SkeletonData {
	String name;
	final Array<BoneData> bones = new Array();
	final Array<SlotData> slots = new Array();
	final Array<Skin> skins = new Array();
	/**
	 * The reader sets this to a skin named "default"; with several, the last one wins.
	 */
	Skin defaultSkin;
	final Array<EventData> events = new Array();
	final Array<Animation> animations = new Array();

	/**
	 * Name lookups are linear and return the first match on duplicate names.
	 */
	BoneData findBone (String boneName) {
		for (BoneData bone : bones)
			if (bone.name.equals(boneName)) return bone;
		return null;
	}

	/**
	 * Timelines store this index; it matches the order of Skeleton.bones.
	 */
	int findBoneIndex (String boneName) {
		for (int i = 0; i < bones.size; i++)
			if (bones.get(i).name.equals(boneName)) return i;
		return -1;
	}

	int findSlotIndex (String slotName) {
		for (int i = 0; i < slots.size; i++)
			if (slots.get(i).name.equals(slotName)) return i;
		return -1;
	}

	Skin findSkin (String skinName) {
		for (Skin skin : skins)
			if (skin.name.equals(skinName)) return skin;
		return null;
	}

	EventData findEvent (String eventName) {
		for (EventData event : events)
			if (event.name.equals(eventName)) return event;
		return null;
	}

	/** @return null if there is no animation of that name. */
	public Animation findAnimation (String animationName) {
		for (Animation animation : animations)
			if (animation.name.equals(animationName)) return animation;
		return null;
	}

	/** @return the skin named "default", or null if the file has none. */
	public Skin getDefaultSkin () {
		return defaultSkin;
	}

	/** Gives each region and mesh attachment of every skin the region that the mapper returns for the attachment's path
	 * (null keeps the current one): how skeletons parsed with a placeholder region are bound to their atlas. */
	public void mapAttachments (AttachmentMapper mapper) {
		// Affects every skeleton made from this data, since they share its skins.
		for (Skin skin : skins)
			skin.mapAttachments(mapper);
	}

	public String toString () {
		return name;
	}
}
