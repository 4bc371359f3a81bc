/*
 * Builds a SkeletonData from one JSON file in a fixed order: bones, then slots, skins, events and
 * animations, because each later section resolves names only against the entries read before it.
 * Bone and slot positions in the data's arrays become the indexes that timelines and skins store.
 * Attachments are created through the AttachmentLoader, and any it declines are left out. Each
 * animation's duration is the latest last-key time among its timelines. Unresolved bone, slot or
 * event names throw SerializationException.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.Animation.AttachmentTimeline;
import com.esotericsoftware.spine.Animation.ColorTimeline;
import com.esotericsoftware.spine.Animation.CurveTimeline;
import com.esotericsoftware.spine.Animation.EventTimeline;
import com.esotericsoftware.spine.Animation.RotateTimeline;
import com.esotericsoftware.spine.Animation.ScaleTimeline;
import com.esotericsoftware.spine.Animation.Timeline;
import com.esotericsoftware.spine.Animation.TranslateTimeline;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

import java.io.InputStream;

/** Reads skeleton data from Spine 2.x JSON: bones, slots, skins (region and skinnedmesh attachments), events and
 * animations (bone rotate, translate and scale, slot attachment and color, and event timelines). Other keys are
 * ignored. One instance is meant for one thread. */
public class SkeletonJson {
	private final AttachmentLoader attachmentLoader;
	/**
	 * One libGDX JsonReader is reused for every parse, and each result is wrapped in the loader's
	 * own JsonValue.
	 */
	private final BaseJsonReader reader = new BaseJsonReader() {
		final JsonReader json = new JsonReader();

		public JsonValue parse (InputStream input) {
			return new JsonValue(json.parse(input));
		}

		public JsonValue parse (FileHandle fileHandle) {
			return new JsonValue(json.parse(fileHandle));
		}
	};

	public SkeletonJson (AttachmentLoader attachmentLoader) {
		this.attachmentLoader = attachmentLoader;
	}

	/** The skeleton data is named after the file, without its extension. */
	public SkeletonData readSkeletonData (FileHandle file) {
		SkeletonData skeletonData = new SkeletonData();
		skeletonData.name = file.nameWithoutExtension();
		JsonValue root = reader.parse(file);

		JsonValue bones = root.get("bones");
		if (bones != null) {
			for (JsonValue boneMap : bones) {
				// findBone only searches bones already added, so a parent must appear earlier in
				// the array than its children. Skeleton's constructor relies on the same order
				// when it fetches each parent Bone by index.
				BoneData parent = null;
				String parentName = boneMap.getString("parent", null);
				if (parentName != null) {
					parent = skeletonData.findBone(parentName);
					if (parent == null) throw new SerializationException("Parent bone not found: " + parentName);
				}
				BoneData boneData = new BoneData(boneMap.getString("name", null), parent);
				boneData.length = boneMap.getFloat("length", 0);
				boneData.x = boneMap.getFloat("x", 0);
				boneData.y = boneMap.getFloat("y", 0);
				boneData.rotation = boneMap.getFloat("rotation", 0);
				// Scale defaults to 1 and every other value to 0, matching BoneData's own field
				// defaults.
				boneData.scaleX = boneMap.getFloat("scaleX", 1);
				boneData.scaleY = boneMap.getFloat("scaleY", 1);
				boneData.inheritScale = boneMap.getBoolean("inheritScale", true);
				boneData.inheritRotation = boneMap.getBoolean("inheritRotation", true);
				skeletonData.bones.add(boneData);
			}
		}

		JsonValue slots = root.get("slots");
		if (slots != null) {
			for (JsonValue slotMap : slots) {
				String boneName = slotMap.getString("bone", null);
				// A slot without a "bone" key looks up null, finds nothing and throws "Slot bone
				// not found: null".
				BoneData boneData = skeletonData.findBone(boneName);
				if (boneData == null) throw new SerializationException("Slot bone not found: " + boneName);
				SlotData slotData = new SlotData(slotMap.getString("name", null), boneData);
				String color = slotMap.getString("color", null);
				if (color != null) slotData.color.set(Color.valueOf(color));
				slotData.attachmentName = slotMap.getString("attachment", null);
				skeletonData.slots.add(slotData);
			}
		}

		JsonValue skins = root.get("skins");
		if (skins != null) {
			for (JsonValue skinMap : skins) {
				// Each skin is named by its JSON key; its children are slot names, each mapping
				// attachment keys to attachment objects.
				Skin skin = new Skin(skinMap.name());
				for (JsonValue slotEntry : skinMap) {
					int slotIndex = slotIndex(skeletonData, slotEntry.name());
					for (JsonValue entry : slotEntry) {
						// The skin stores the attachment under its JSON key, which may differ from
						// the "name" readAttachment gives the attachment itself.
						// Skeleton.getAttachment looks up by that key.
						Attachment attachment = readAttachment(skin, entry.name(), entry);
						if (attachment != null) skin.addAttachment(slotIndex, entry.name(), attachment);
					}
				}
				skeletonData.skins.add(skin);
				// If several skins are named "default", the last one read becomes the default
				// skin.
				if (skin.name.equals("default")) skeletonData.defaultSkin = skin;
			}
		}

		JsonValue events = root.get("events");
		if (events != null) {
			// Only names are kept; the animation event timelines resolve against this list, so
			// events must be read before animations.
			for (JsonValue eventMap : events)
				skeletonData.events.add(new EventData(eventMap.name()));
		}

		JsonValue animations = root.get("animations");
		if (animations != null) {
			for (JsonValue animationMap : animations)
				readAnimation(animationMap.name(), animationMap, skeletonData);
		}
		return skeletonData;
	}

	private int slotIndex (SkeletonData skeletonData, String slotName) {
		int slotIndex = skeletonData.findSlotIndex(slotName);
		if (slotIndex == -1) throw new SerializationException("Slot not found: " + slotName);
		return slotIndex;
	}

	private Attachment readAttachment (Skin skin, String name, JsonValue map) {
		// Name falls back to the key and path to the name. A bare key such as "head" therefore
		// gives a 32 by 32 region attachment with the name and path "head".
		name = map.getString("name", name);
		String path = map.getString("path", name);
		String type = map.getString("type", "region");
		if (type.equals("region")) {
			RegionAttachment region = attachmentLoader.newRegionAttachment(skin, name, path);
			// A null from the loader means the attachment is skipped; the caller adds only
			// non-null attachments.
			if (region == null) return null;
			region.set(map.getFloat("x", 0), map.getFloat("y", 0), map.getFloat("rotation", 0), map.getFloat("scaleX", 1),
				map.getFloat("scaleY", 1), map.getFloat("width", 32), map.getFloat("height", 32));
			return region;
		}
		if (type.equals("skinnedmesh")) {
			SkinnedMeshAttachment mesh = attachmentLoader.newSkinnedMeshAttachment(skin, name, path);
			if (mesh == null) return null;
			float[] vertices = map.get("vertices").asFloatArray();
			IntArray bones = new IntArray();
			FloatArray weights = new FloatArray();
			// Each vertex is a bone count n followed by n groups of four floats: a bone index,
			// then three values copied into weights. For example, [2, 0, a, b, c, 3, d, e, f]
			// gives bones [2, 0, 3] and weights [a, b, c, d, e, f], so bones interleaves the
			// counts with the indexes.
			for (int i = 0; i < vertices.length;) {
				int boneCount = (int)vertices[i++];
				bones.add(boneCount);
				for (int end = i + boneCount * 4; i < end; i += 4) {
					bones.add((int)vertices[i]);
					weights.add(vertices[i + 1], vertices[i + 2], vertices[i + 3]);
				}
			}
			mesh.set(bones.toArray(), weights.toArray(), map.get("uvs").asFloatArray(), map.get("triangles").asShortArray(),
				map.getFloat("width", 0), map.getFloat("height", 0));
			return mesh;
		}
		return null; // Other attachment types are not used.
	}

	private void readAnimation (String name, JsonValue map, SkeletonData skeletonData) {
		Array<Timeline> timelines = new Array();
		// An animation with no timelines keeps duration 0, and Animation.apply then skips wrapping
		// its time.
		float duration = 0;

		JsonValue bones = map.get("bones");
		if (bones != null) {
			for (JsonValue boneMap : bones) {
				int boneIndex = skeletonData.findBoneIndex(boneMap.name());
				if (boneIndex == -1) throw new SerializationException("Bone not found: " + boneMap.name());
				for (JsonValue timelineMap : boneMap) {
					String timelineName = timelineMap.name();
					int frameCount = count(timelineMap);
					// Skipping empty timelines keeps lastFrameTime from indexing before the start
					// of an empty frames array.
					if (frameCount == 0) continue;
					CurveTimeline timeline;
					if (timelineName.equals("rotate"))
						timeline = new RotateTimeline(frameCount, boneIndex);
					else if (timelineName.equals("translate"))
						timeline = new TranslateTimeline(frameCount, boneIndex);
					else if (timelineName.equals("scale"))
						timeline = new ScaleTimeline(frameCount, boneIndex);
					else
						continue;
					// Scale keys multiply the setup scale, so a missing x or y must be 1.
					// Translate keys are added to the setup position, so 0 leaves it unchanged.
					float defaultValue = timeline instanceof ScaleTimeline ? 1 : 0;
					int frame = 0;
					for (JsonValue valueMap : timelineMap) {
						float[] frames = timeline.frames;
						int offset = frame * timeline.stride;
						// Keys are stored in file order. frameAt's binary search assumes ascending
						// times, so the file must list its keys sorted.
						frames[offset] = valueMap.getFloat("time", 0);
						if (timeline instanceof RotateTimeline)
							frames[offset + 1] = valueMap.getFloat("angle", 0);
						else {
							frames[offset + 1] = valueMap.getFloat("x", defaultValue);
							frames[offset + 2] = valueMap.getFloat("y", defaultValue);
						}
						readCurve(timeline, frame++, valueMap);
					}
					timelines.add(timeline);
					duration = Math.max(duration, timeline.lastFrameTime());
				}
			}
		}

		JsonValue slots = map.get("slots");
		if (slots != null) {
			for (JsonValue slotMap : slots) {
				int slotIndex = slotIndex(skeletonData, slotMap.name());
				for (JsonValue timelineMap : slotMap) {
					String timelineName = timelineMap.name();
					int frameCount = count(timelineMap);
					if (frameCount == 0) continue;
					Timeline timeline;
					if (timelineName.equals("color")) {
						ColorTimeline colorTimeline = new ColorTimeline(frameCount, slotIndex);
						int frame = 0;
						for (JsonValue valueMap : timelineMap) {
							// A key without a colour is opaque white.
							Color color = Color.valueOf(valueMap.getString("color", "ffffffff"));
							int offset = frame * 5;
							colorTimeline.frames[offset] = valueMap.getFloat("time", 0);
							colorTimeline.frames[offset + 1] = color.r;
							colorTimeline.frames[offset + 2] = color.g;
							colorTimeline.frames[offset + 3] = color.b;
							colorTimeline.frames[offset + 4] = color.a;
							readCurve(colorTimeline, frame++, valueMap);
						}
						timeline = colorTimeline;
					} else if (timelineName.equals("attachment")) {
						AttachmentTimeline attachmentTimeline = new AttachmentTimeline(frameCount, slotIndex);
						int frame = 0;
						for (JsonValue valueMap : timelineMap) {
							// The stride is 1 here, so the frame index is also the offset of the
							// key's time.
							attachmentTimeline.frames[frame] = valueMap.getFloat("time", 0);
							attachmentTimeline.names[frame++] = valueMap.getString("name", null);
						}
						timeline = attachmentTimeline;
					} else
						continue;
					timelines.add(timeline);
					duration = Math.max(duration, timeline.lastFrameTime());
				}
			}
		}

		JsonValue events = map.get("events");
		if (events != null) {
			// The timeline is sized from the child count before any event is checked. The test at
			// the end leaves out an empty events list.
			EventTimeline timeline = new EventTimeline(count(events));
			int frame = 0;
			for (JsonValue eventMap : events) {
				String eventName = eventMap.getString("name", null);
				EventData eventData = skeletonData.findEvent(eventName);
				// Event keys may only name events declared in the top-level events section.
				if (eventData == null) throw new SerializationException("Event not found: " + eventName);
				timeline.frames[frame] = eventMap.getFloat("time", 0);
				timeline.events[frame++] = new Event(eventData);
			}
			if (frame > 0) {
				timelines.add(timeline);
				duration = Math.max(duration, timeline.lastFrameTime());
			}
		}

		// Animations are appended in file order, so findAnimation returns the first one with a
		// given name.
		skeletonData.animations.add(new Animation(name, timelines, duration));
	}

	/**
	 * Counts by walking the children through the wrapper's iterator, which allocates one wrapper
	 * per child.
	 */
	private int count (JsonValue map) {
		int count = 0;
		for (JsonValue child : map)
			count++;
		return count;
	}

	/** "curve": "stepped" holds the key's value until the next key; anything else interpolates linearly. */
	private void readCurve (CurveTimeline timeline, int frame, JsonValue valueMap) {
		JsonValue curve = valueMap.get("curve");
		// Only the exact string "stepped" holds a key. A missing curve, or any other value such as
		// an array, gives linear interpolation.
		timeline.stepped[frame] = curve != null && curve.isString() && curve.asString().equals("stepped");
	}
}
