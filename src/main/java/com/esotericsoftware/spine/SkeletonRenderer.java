package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

/** Draws what the slots of a skeleton show, in slot order, at the skeleton's position, each vertex tinted by the
 * skeleton's colour times the slot's. Uses the bones' world transforms as they are: call
 * {@link Skeleton#updateWorldTransform()} first. */
public class SkeletonRenderer {
	/**
	 * quad holds 4 vertices of 5 floats each (x, y, colour, u, v), so 20 floats. corners and uvs
	 * hold 4 points of 2 floats each. All three are reused by every draw.
	 */
	private final float[] quad = new float[20], corners = new float[8], uvs = new float[8];
	/**
	 * Grows to fit the largest mesh drawn so far and is never shrunk. It starts empty, so the
	 * first mesh allocates it.
	 */
	private float[] vertices = new float[0];
	private final Vector2 point = new Vector2();
	private final Color color = new Color();

	/** Draws region attachments; mesh attachments only if the batch is a {@link PolygonSpriteBatch}. */
	public void draw (Batch batch, Skeleton skeleton) {
		// Dispatches on the runtime type, so a PolygonSpriteBatch passed as a plain Batch still
		// gets its meshes drawn.
		if (batch instanceof PolygonSpriteBatch) {
			draw((PolygonSpriteBatch)batch, skeleton);
			return;
		}
		for (Slot slot : skeleton.slots) {
			Attachment attachment = slot.attachment;
			if (attachment instanceof RegionAttachment) drawRegion(batch, slot, (RegionAttachment)attachment);
		}
	}

	/** Draws region and mesh attachments. */
	public void draw (PolygonSpriteBatch batch, Skeleton skeleton) {
		for (Slot slot : skeleton.slots) {
			Attachment attachment = slot.attachment;
			if (attachment instanceof RegionAttachment)
				drawRegion(batch, slot, (RegionAttachment)attachment);
			else if (attachment instanceof SkinnedMeshAttachment) //
				drawMesh(batch, slot, (SkinnedMeshAttachment)attachment);
		}
	}

	private float tint (Slot slot) {
		// The shared color is overwritten on each call; only the packed float is kept.
		return color.set(slot.bone.skeleton.color).mul(slot.color).toFloatBits();
	}

	private void drawRegion (Batch batch, Slot slot, RegionAttachment attachment) {
		TextureRegion region = attachment.getRegion();
		if (region == null) return;
		float scaleX = attachment.getScaleX(), scaleY = attachment.getScaleY();
		float width = attachment.getWidth(), height = attachment.getHeight();
		// Corners of the full image around the attachment's centre. For example, width 100 and
		// scaleX 2 give left -100 and right 100.
		float left = -width / 2 * scaleX, bottom = -height / 2 * scaleY, right = -left, top = -bottom;
		if (region instanceof AtlasRegion) { // Whitespace stripped when packing: place the packed part where it was.
			AtlasRegion atlasRegion = (AtlasRegion)region;
			// Example: width 100, originalWidth 50 and scaleX 1 give regionScaleX 2. Then offsetX
			// 5 moves left by 10, and packedWidth 40 puts right 80 past left.
			float regionScaleX = width / atlasRegion.originalWidth * scaleX;
			float regionScaleY = height / atlasRegion.originalHeight * scaleY;
			left += atlasRegion.offsetX * regionScaleX;
			bottom += atlasRegion.offsetY * regionScaleY;
			right = left + atlasRegion.packedWidth * regionScaleX;
			top = bottom + atlasRegion.packedHeight * regionScaleY;
		}
		float radians = attachment.getRotation() * MathUtils.degreesToRadians;
		float cos = (float)Math.cos(radians), sin = (float)Math.sin(radians);
		float x = attachment.getX(), y = attachment.getY();
		Bone bone = slot.bone;
		Skeleton skeleton = bone.skeleton;
		float tint = tint(slot);
		boolean rotated = region instanceof AtlasRegion && ((AtlasRegion)region).rotate;
		float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
		// Corners: bottom left, top left, top right, bottom right; each x, y, colour, u, v.
		float[] corners = this.corners, uvs = this.uvs, quad = this.quad;
		corners[0] = left;
		corners[1] = bottom;
		corners[2] = left;
		corners[3] = top;
		corners[4] = right;
		corners[5] = top;
		corners[6] = right;
		corners[7] = bottom;
		// Texture corners of those points; a region packed turned a quarter has the image's top down the left side.
		uvs[0] = rotated ? u2 : u;
		uvs[1] = v2;
		uvs[2] = u;
		uvs[3] = rotated ? v2 : v;
		uvs[4] = rotated ? u : u2;
		uvs[5] = v;
		uvs[6] = u2;
		uvs[7] = rotated ? v : v2;
		for (int i = 0; i < 4; i++) {
			float cx = corners[i * 2], cy = corners[i * 2 + 1];
			// Rotates the corner, moves it to the attachment's position, then maps it from bone
			// space to world. The skeleton's position is added separately below.
			bone.localToWorld(point.set(cx * cos - cy * sin + x, cx * sin + cy * cos + y));
			int o = i * 5;
			quad[o] = point.x + skeleton.x;
			quad[o + 1] = point.y + skeleton.y;
			quad[o + 2] = tint;
			quad[o + 3] = uvs[i * 2];
			quad[o + 4] = uvs[i * 2 + 1];
		}
		// 20 floats is the 4 vertices written above.
		batch.draw(region.getTexture(), quad, 0, 20);
	}

	private void drawMesh (PolygonSpriteBatch batch, Slot slot, SkinnedMeshAttachment attachment) {
		TextureRegion region = attachment.getRegion();
		if (region == null) return;
		float[] uvs = attachment.getUVs(), weights = attachment.getWeights();
		int[] boneIndices = attachment.getBones();
		// uvs holds two floats per vertex.
		int vertexCount = uvs.length / 2;
		if (vertices.length < vertexCount * 5) vertices = new float[vertexCount * 5];
		float[] vertices = this.vertices;
		Skeleton skeleton = slot.bone.skeleton;
		float tint = tint(slot);
		boolean rotated = region instanceof AtlasRegion && ((AtlasRegion)region).rotate;
		float u = region.getU(), v = region.getV(), du = region.getU2() - u, dv = region.getV2() - v;
		for (int i = 0, b = 0, w = 0; i < vertexCount; i++) {
			float wx = 0, wy = 0;
			// boneIndices[b] is this vertex's bone count; end is fixed before b moves past it.
			// Example: bones 2, 0, 3 weight the vertex over bones 0 and 3 using weights[0..5]. The
			// next vertex then starts at b 3 and w 6.
			for (int end = b + 1 + boneIndices[b++]; b < end; b++, w += 3) {
				skeleton.bones.get(boneIndices[b]).localToWorld(point.set(weights[w], weights[w + 1]));
				// Each bone's world point contributes in proportion to its weight.
				wx += point.x * weights[w + 2];
				wy += point.y * weights[w + 2];
			}
			int o = i * 5;
			vertices[o] = wx + skeleton.x;
			vertices[o + 1] = wy + skeleton.y;
			vertices[o + 2] = tint;
			float s = uvs[i * 2], t = uvs[i * 2 + 1];
			if (rotated) { // Packed turned a quarter: the image's top runs down the texture's left side.
				// Example: s 0, t 0, the image's top left, lands at u, v + dv.
				vertices[o + 3] = u + t * du;
				vertices[o + 4] = v + (1 - s) * dv;
			} else {
				vertices[o + 3] = u + s * du;
				vertices[o + 4] = v + t * dv;
			}
		}
		short[] triangles = attachment.getTriangles();
		// triangles index vertices by vertex number, not by float offset.
		batch.draw(region.getTexture(), vertices, 0, vertexCount * 5, triangles, 0, triangles.length);
	}
}
