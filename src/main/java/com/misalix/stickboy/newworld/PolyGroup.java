package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonRenderer;

/** 骨骼动画层：子节点用多边形批处理绘制。
 * Holds actors drawn by skeletons. While it draws, the stage's batch is paused and the polygon
 * batch set by setBatch draws every child, with the stage's projection and transform. Without a
 * polygon batch it draws like a plain group. Like a group without transform, it only offsets its
 * children by its own position.
 */
public class PolyGroup extends Group {

	/** 由子节点自己绘制骨骼 */
	public interface PolyDrawable {
		void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer);
	}

	PolygonSpriteBatch batch;
	final SkeletonRenderer renderer = new SkeletonRenderer();

	public PolyGroup() {
		// Without a transform, the children are offset by hand in drawChildren.
		setTransform(false);
	}

	public void setBatch(PolygonSpriteBatch batch) {
		this.batch = batch;
	}

	@Override
	public void draw(Batch stageBatch, float parentAlpha) {
		PolygonSpriteBatch psb = this.batch;
		// When the stage already draws with the polygon batch, ending and restarting it would gain
		// nothing.
		if(psb == null || psb == stageBatch) {
			drawChildren(stageBatch, parentAlpha);
			return;
		}
		// The stage batch is flushed first, so whatever was drawn before this group stays
		// underneath it.
		stageBatch.end();
		// Copying both matrices puts the skeletons where the stage would have put them.
		psb.setProjectionMatrix(stageBatch.getProjectionMatrix());
		psb.setTransformMatrix(stageBatch.getTransformMatrix());
		psb.begin();
		drawChildren(psb, parentAlpha);
		psb.end();
		// Restarted so that actors after this group draw on the stage batch again.
		stageBatch.begin();
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// Children inherit this group's alpha.
		parentAlpha *= getColor().a;
		float ox = getX(), oy = getY();
		SnapshotArray<Actor> children = getChildren();
		// Iterating over a snapshot lets children be added or removed while drawing.
		Actor[] actors = children.begin();
		for(int i = 0, n = children.size; i < n; i++) {
			Actor child = actors[i];
			if(!child.isVisible()) {
				continue;
			}
			// The offset is applied only while drawing; the child's stored position stays relative
			// to the group.
			child.moveBy(ox, oy);
			// drawPoly gets no parentAlpha, so group alpha reaches only children drawn through
			// draw.
			if(child instanceof PolyDrawable && batch instanceof PolygonSpriteBatch) {
				((PolyDrawable) child).drawPoly((PolygonSpriteBatch) batch, renderer);
			} else {
				child.draw(batch, parentAlpha);
			}
			child.moveBy(-ox, -oy);
		}
		children.end();
	}
}
