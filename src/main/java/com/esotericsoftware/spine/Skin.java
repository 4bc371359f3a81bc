package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.esotericsoftware.spine.ext.AttachmentMapper;

/** Attachments by slot index and attachment name. The skin named "default" is the skeleton data's default skin. */
public class Skin {
	final String name;
	/**
	 * Slot index to attachment name to attachment. A slot's map exists only once something is
	 * added for it.
	 */
	final IntMap<ObjectMap<String, Attachment>> attachments = new IntMap();

	Skin (String name) {
		this.name = name;
	}

	void addAttachment (int slotIndex, String name, Attachment attachment) {
		ObjectMap<String, Attachment> slotAttachments = attachments.get(slotIndex);
		if (slotAttachments == null) attachments.put(slotIndex, slotAttachments = new ObjectMap());
		// A second attachment with the same name for the slot replaces the first.
		slotAttachments.put(name, attachment);
	}

	/** @return null if this skin has no such attachment for the slot. */
	public Attachment getAttachment (int slotIndex, String name) {
		ObjectMap<String, Attachment> slotAttachments = attachments.get(slotIndex);
		return slotAttachments == null ? null : slotAttachments.get(name);
	}

	public String getName () {
		return name;
	}

	/** Slots that show an attachment of the old skin get this skin's attachment of the same name, where it has one. */
	void attachAll (Skeleton skeleton, Skin oldSkin) {
		// Only slots the old skin has entries for are visited. Their indices must exist in the
		// skeleton.
		for (IntMap.Entry<ObjectMap<String, Attachment>> slotEntry : oldSkin.attachments.entries()) {
			Slot slot = skeleton.slots.get(slotEntry.key);
			for (ObjectMap.Entry<String, Attachment> entry : slotEntry.value.entries()) {
				// Matches by identity. A slot shows one attachment, so the loop stops at the first
				// match. If this skin has no attachment of that name, the slot keeps the old one.
				if (slot.attachment != entry.value) continue;
				Attachment attachment = getAttachment(slotEntry.key, entry.key);
				if (attachment != null) slot.attachment = attachment;
				break;
			}
		}
	}

	/**
	 * Rebinds regions by path. Where the mapper returns null, the current region stays; other
	 * attachment types are untouched.
	 */
	void mapAttachments (AttachmentMapper mapper) {
		for (ObjectMap<String, Attachment> slotAttachments : attachments.values()) {
			for (Attachment attachment : slotAttachments.values()) {
				if (attachment instanceof RegionAttachment) {
					RegionAttachment region = (RegionAttachment)attachment;
					TextureRegion mapped = mapper.map(region.getPath());
					if (mapped != null) region.setRegion(mapped);
				} else if (attachment instanceof SkinnedMeshAttachment) {
					SkinnedMeshAttachment mesh = (SkinnedMeshAttachment)attachment;
					TextureRegion mapped = mapper.map(mesh.getPath());
					if (mapped != null) mesh.setRegion(mapped);
				}
			}
		}
	}

	public String toString () {
		return name;
	}
}
