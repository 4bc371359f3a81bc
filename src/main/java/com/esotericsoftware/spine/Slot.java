package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

/** A slot of a skeleton: the attachment it shows on its bone, and its colour. */
public class Slot {
	final SlotData data;
	final Bone bone;
	/**
	 * Holds the setup colour only after setToSetupPose.
	 */
	final Color color = new Color();
	Attachment attachment;

	Slot (SlotData data, Bone bone) {
		this.data = data;
		this.bone = bone;
	}

	/**
	 * slotIndex must be this slot's index in the skeleton. A null attachment name leaves the slot
	 * showing nothing.
	 */
	void setToSetupPose (int slotIndex) {
		color.set(data.color);
		attachment = data.attachmentName == null ? null : bone.skeleton.getAttachment(slotIndex, data.attachmentName);
	}

	/** @return null if the slot shows nothing. */
	public Attachment getAttachment () {
		return attachment;
	}

	public Bone getBone () {
		return bone;
	}

	public SlotData getData () {
		return data;
	}

	public Skeleton getSkeleton () {
		return bone.skeleton;
	}

	public String toString () {
		return data.name;
	}
}
