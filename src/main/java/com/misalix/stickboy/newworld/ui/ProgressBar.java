/*
 * A horizontal bar actor that draws a background patch at full width and a foreground patch at a
 * displayed fraction of that width. The displayed fraction eases toward a target fraction over
 * successive act calls. setDestPercent starts the easing, act runs update_percent each frame until
 * the bar is balanced, and draw reads the eased value. Anchor changes are copied onto both patches
 * so they stay aligned with the actor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.AnchorActor;

public class ProgressBar extends AnchorActor {
	boolean balanced_; // 无更新
	float   current_percent;   // 当前显示的百分比
	float   dest_percent;
	float   alpha = 0.5f;    
	float   epsilon; // 当前值与目标值之差 < epsilon 时，就是“平衡”
	
	Xpatch   bg, fg;
	boolean  cut;
	float    x_offset, y_offset, len_offset;
	
	/**
	 * @param w 长度
	 * @param percent 初始时的百分比
	 */
	public ProgressBar(float w, float percent) {
		// Both values start equal and clamped to 0..1, so the bar begins at rest at its start
		// fraction.
		current_percent = dest_percent = MathUtils.clamp( percent, 0.0f, 1.0f );
		setWidth(w);
	}
	
	public void act(float delta) {
		super.act(delta);
		if ( !balanced_ ) {
			update_percent(delta);
		}
	}
	
	public void draw(Batch batch, float parentAlpha) {
		float x = getX(), y = getY(), len;
		len = getWidth();
		
		batch.setColor(getColor());
		// bg and fg are used here without null checks, so setBars must run before the first draw.
		bg.draw(batch, x, y, len);
		if ( cut ) {
			// drawCut gets the full bar length plus the filled length, while the plain path draws
			// the patch at the filled length; e.g. width 200, len_offset -10 and percent 0.5 fill
			// 95 units.
			fg.drawCut(batch, x + x_offset, y + y_offset, len + len_offset, (len + len_offset) * current_percent, 1, 1, 0);
		}
		else {
			fg.draw(batch, x + x_offset, y + y_offset, (len + len_offset) * current_percent);
		}
	}
	
    float getAlpha() {
		return alpha;
	}
    
    public Xpatch getBg() {
		return bg;
	}

	public float getDestPercent() {
		return dest_percent;
	}
	
	float getEpsilon() {
		return epsilon;
	}
	
	public Xpatch getFg() {
		return fg;
	}
	
	public float getShowPercent() {
		return current_percent;
	}
    
    ProgressBar setAlpha( float a ) {
		alpha = MathUtils.clamp( a, 0.0f, 1.0f );
		return this;
	}
	
    public void setAnchor(float ax, float ay) {
    	super.setAnchor(ax, ay);
    	if ( bg != null ) bg.setAnchorXY(ax, ay);
    	if ( fg != null ) fg.setAnchorXY(ax, ay);
    }
    
    public void setAnchorX(float ax) {
    	super.setAnchorX(ax);
    	if ( bg != null ) bg.setAnchorX(ax);
    	if ( fg != null ) fg.setAnchorX(ax);
    }
    
    public void setAnchorY(float ay) {
    	super.setAnchorY(ay);
    	if ( bg != null ) bg.setAnchorY(ay);
    	if ( fg != null ) fg.setAnchorY(ay);
    }
	
    /**
     * @param bk 背景
     * @param f  进度条
     */
	public ProgressBar setBars(Xpatch bk, Xpatch f) {
		this.bg = bk;
		this.fg = f;
		// Copies the anchor already set, so setAnchor may be called before or after setBars.
		float ax = getAnchorX(), ay = getAnchorY();
		bk.setAnchorXY(ax, ay);
		f.setAnchorXY(ax, ay);
		return this;
	}
	
	public void setCut(boolean b) {
		cut = b;
	}
	
	public ProgressBar setDestPercent(float p) {
		dest_percent = MathUtils.clamp( p, 0, 1.0f );
		// Clearing balanced_ makes act resume easing toward the new target.
		balanced_ = false;
		return this;
	}
    
    public ProgressBar setDestPercentNow( float p ) {
    	// Jumps straight to the target and marks the bar balanced, so no easing runs.
    	dest_percent = current_percent = MathUtils.clamp(p, 0, 1.0f);
    	balanced_ = true;
		return this;
	}
    
    ProgressBar setEpsilon( float e ) {
    	epsilon = Math.max(e, 0.1f);
		return this;
	}
	
	/**
	 * 设置偏移
	 * @param dx x 偏移
	 * @param dy y 偏移
	 * @param width 进度条最后绘制的宽度为 宽度 + width
	 */
	public void setOffset(float dx, float dy, float width) {
		x_offset = dx;
		y_offset = dy;
		len_offset = width;
	}

	/**
	 * Exponential smoothing: with alpha 0.5 each call halves the gap, e.g. 0.2 toward 1.0 goes
	 * 0.6, 0.8, 0.9, and once the gap is under epsilon it snaps exactly to the target and stops.
	 * delta is not used, so the easing speed follows the frame rate.
	 */
	void update_percent(float delta) {
		float abs = Math.abs( current_percent - dest_percent );
		if ( abs < epsilon ) {
			current_percent = dest_percent;
			balanced_ = true;
		} 
		else {
			float a = alpha;
			current_percent = a * current_percent + (1-a)*dest_percent;
		}
	}
}
