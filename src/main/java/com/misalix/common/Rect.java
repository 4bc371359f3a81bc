/*
 * Extends Rectangle with a center-based factory, in-place growth, an intersection that returns a
 * new Rect or null, and subtraction that splits rectangles around each cutter into disjoint
 * pieces, applying every cutter to all pieces made so far.
 */
package com.misalix.common;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/** 主要是简化Rectangle
 */
public class Rect extends Rectangle{
	
	private static final long serialVersionUID = 8497311613488971174L;
	
	public static Rect centerRect(float cx, float cy, float w, float h) {
		return new Rect(cx - w/2, cy - h/2, w, h);
	}

	public Rect(float x, float y, float w, float h) {
		super();
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	/**
	 * Pops every cutter, so the cutter array ends empty, and rewrites copy in place: each round
	 * replaces every rect with its pieces, and copy itself is returned.
	 */
	public static Array<Rect> minus(Array<Rect> copy, Array<Rect> cutter) {
		Array<Rect> out = new Array<Rect>(8);
		Array<Rect> cmp = new Array<Rect>(4);
		while (cutter.size != 0) {
			Rect cut = cutter.pop();
			if (cut == null) {
				continue;
			}
			out.clear();
			int size = copy.size;
			for (int i = size - 1; i >= 0; --i) {
				Rect r = copy.pop();
				cmp.clear();
				r.minus(cut, cmp);
				out.addAll(cmp);
			}
			copy.addAll(out);
		}
		return copy;
	}
	
	/**
	 * Left and right strips take full height, bottom and top strips only the overlap's width, so
	 * pieces never overlap; (0,0,10,10) minus (4,4,2,2) gives (0,0,4,10), (6,0,4,10), (4,0,2,4)
	 * and (4,6,2,4). Returns true only when there is no overlap and this is kept whole.
	 */
	private boolean minus(Rect m, Array<Rect> out) {
		Rect cross = this.intersect(m);
		if (cross == null) {
			out.add(this);
			return true;
		}
		//left
		if (this.x < cross.x) {
			Rect l = new Rect(this.x, this.y, 
					cross.x - this.x, this.height);
			out.add(l);
		}
		//right
		if (cross.x + cross.width < this.x + this.width) {
			float w = this.x + this.width - (cross.x + cross.width);
			Rect l = new Rect(cross.x + cross.width, this.y,
					w, this.height);
			out.add(l);
		}
		
		//down
		if (this.y < cross.y) {
			Rect l = new Rect(cross.x, this.y, 
					cross.width, cross.y - this.y);
			out.add(l);
		}
		
		//up
		if (cross.y + cross.height < this.y + this.height) {
			float h = this.y + this.height - (cross.y + cross.height);
			Rect l = new Rect(cross.x, cross.y + cross.height, 
					cross.width, h);
			out.add(l);
		}
		
		return false;
	}
	
	public float centerX() {return x + this.width/2;}
	public float centerY() {return y + this.height/2;}
	
	/** 不相交返回null
	 */
	public Rect intersect(Rect rect) {
		//x
		Vector2 v = new Vector2();
		
		float x = 0, y = 0, w = 0, h = 0;
		// Edges that only touch count as no overlap, since the axis checks compare with <=.
		if (this.xIntersect(rect, v)) {
			x = v.x;
			w = v.y - v.x;
		}
		else {
			return null;
		}
		//y
		if (this.yIntersect(rect, v)) {
			y = v.x;
			h = v.y - v.x;
		}
		else {
			return null;
		}
		
		return new Rect(x, y, w, h);
	}
	
	/**
	 * The static minus empties its cutters, so m is empty afterwards.
	 */
	public Array<Rect> minus(Array<Rect> m) {
		Array<Rect> selfArr = new Array<Rect>(1);
		selfArr.add(this);
		
		return minus(selfArr, m);
	}

	/**
	 * Grows by x and y in total while keeping the center, e.g. (0,0,10,10).resize(4,2) becomes
	 * (-2,-1,14,12); negative values shrink.
	 */
	public Rect resize(float x, float y) {
		this.x -= x/2;
		this.y -= y/2;
		this.width += x;
		this.height += y;
		return this;
	}
	
	/**
	 * 
	 * @return false表示相交部分为空
	 */
	public boolean xIntersect(Rect r, Vector2 out) {
		// On overlap, out.x and out.y become its start and end on the x axis, which every branch
		// below computes as the larger start and smaller end; out is left untouched when false.
		if(this.x + this.width <= r.x || r.x + r.width <= this.x) {
			return false;
		}
		if (r.x <= this.x && this.x + this.width <= r.x + r.width) {
			out.x = this.x;
			out.y = this.x + this.width;
		}	
		else if (this.x <= r.x && r.x + r.width <= this.x + this.width) {
			out.x = r.x;
			out.y = r.x + r.width;
		}
		else {
			out.x = Math.max(this.x, r.x);
			out.y = Math.min(this.x + this.width, r.x + r.width);
		}
		return true;
	}
	
	/**
	 * Same as xIntersect, on the y axis.
	 */
	public boolean yIntersect(Rect r, Vector2 out) {
		if(this.y + this.height <= r.y || r.y + r.height <= this.y) {
			return false;
		}
		if (r.y <= this.y && this.y + this.height <= r.y + r.height) {
			out.x = this.y;
			out.y = this.y + this.height;
		}	
		else if (this.y <= r.y && r.y + r.height <= this.y + this.height) {
			out.x = r.y;
			out.y = r.y + r.height;
		}
		else {
			out.x = Math.max(this.y, r.y);
			out.y = Math.min(this.y + this.height, r.y + r.height);
		}
		return true;
	}
}
