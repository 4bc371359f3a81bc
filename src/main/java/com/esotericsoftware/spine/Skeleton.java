package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

/** One posable instance of a {@link SkeletonData}, made in the setup pose and showing the default skin's attachments.
 * Its skin stays null until {@link #setSkin(Skin)} is called. */
public class Skeleton {
	final SkeletonData data;
	final Array<Bone> bones;
	final Array<Slot> slots;
	Skin skin;
	final Color color = new Color(1, 1, 1, 1);
	boolean flipX, flipY;
	float x, y;

	public Skeleton (SkeletonData data) {
		this.data = data;
		bones = new Array(data.bones.size);
		for (BoneData boneData : data.bones) {
			// Each parent must come before its children in data.bones; the reader ensures it,
			// since a parent is found only among bones read earlier.
			Bone parent = boneData.parent == null ? null : bones.get(data.bones.indexOf(boneData.parent, true));
			bones.add(new Bone(boneData, this, parent));
		}
		slots = new Array(data.slots.size);
		for (SlotData slotData : data.slots)
			slots.add(new Slot(slotData, bones.get(data.bones.indexOf(slotData.boneData, true))));
		// Starts in the setup pose with the default skin's attachments.
		setSlotsToSetupPose();
	}

	/** World transforms of all bones, relative to the skeleton's origin. */
	public void updateWorldTransform () {
		// Parents come before children in this list, as Bone.updateWorldTransform requires.
		for (Bone bone : bones)
			bone.updateWorldTransform();
	}

	public void setToSetupPose () {
		for (Bone bone : bones)
			bone.setToSetupPose();
		setSlotsToSetupPose();
	}

	/** Setup colours and attachments (from the skin, else the default skin). */
	public void setSlotsToSetupPose () {
		for (int i = 0; i < slots.size; i++)
			slots.get(i).setToSetupPose(i);
	}

	Attachment getAttachment (int slotIndex, String attachmentName) {
		// The set skin wins; the default skin fills what it lacks.
		if (skin != null) {
			Attachment attachment = skin.getAttachment(slotIndex, attachmentName);
			if (attachment != null) return attachment;
		}
		return data.defaultSkin == null ? null : data.defaultSkin.getAttachment(slotIndex, attachmentName);
	}

	/** @return null if there is no such bone. */
	public Bone findBone (String boneName) {
		for (Bone bone : bones)
			if (bone.data.name.equals(boneName)) return bone;
		return null;
	}

	/** @return null if there is no such slot. */
	public Slot findSlot (String slotName) {
		for (Slot slot : slots)
			if (slot.data.name.equals(slotName)) return slot;
		return null;
	}

	/** @return -1 if there is no such slot. */
	public int findSlotIndex (String slotName) {
		return data.findSlotIndex(slotName);
	}

	public SkeletonData getData () {
		return data;
	}

	public Bone getRootBone () {
		// The first bone read cannot name a parent, so it is the root.
		return bones.size == 0 ? null : bones.first();
	}

	/** @return null until a skin is set. */
	public Skin getSkin () {
		return skin;
	}

	/** @throws IllegalArgumentException if the skeleton data has no skin of that name. */
	public void setSkin (String skinName) {
		Skin skin = data.findSkin(skinName);
		if (skin == null) throw new IllegalArgumentException("Skin not found: " + skinName);
		setSkin(skin);
	}

	/** Slots that show an attachment of the old skin switch to the new skin's attachment of the same name; with no old
	 * skin, slots show the new skin's setup attachments where it has them. */
	public void setSkin (Skin newSkin) {
		if (newSkin != null) {
			if (skin != null)
				newSkin.attachAll(this, skin);
			else {
				for (int i = 0; i < slots.size; i++) {
					String name = slots.get(i).data.attachmentName;
					// Slots with no setup attachment, or none of that name in the new skin, keep
					// what they show.
					if (name == null) continue;
					Attachment attachment = newSkin.getAttachment(i, name);
					if (attachment != null) slots.get(i).attachment = attachment;
				}
			}
		}
		// A null skin only clears the field; slots keep their current attachments.
		skin = newSkin;
	}

	/** Tint applied to every attachment, times the slot's colour. */
	public Color getColor () {
		return color;
	}

	public boolean getFlipX () {
		return flipX;
	}

	public void setFlipX (boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY (boolean flipY) {
		this.flipY = flipY;
	}

	public void setFlip (boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	public float getX () {
		return x;
	}

	public float getY () {
		return y;
	}

	/** Where the renderer draws the skeleton's origin; bone world values stay relative to it. */
	public void setPosition (float x, float y) {
		this.x = x;
		this.y = y;
	}

	public String toString () {
		return data.name;
	}
}
