/*
 * Draws a shrinking pie countdown. act lowers elapsed from T and derives percent from it, and draw
 * pauses the batch to paint a blended filled arc and an outline covering that fraction of a
 * circle.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Masker extends Actor {
	
	float T = 8; 
	ShapeRenderer renderer;
	float radius;
	float percent;
	float elapsed;
	
	public Masker(float radius) {
		this(new ShapeRenderer(), radius);
	}


	public Masker(ShapeRenderer renderer, float radius) {
		this.renderer = renderer;
		this.radius = radius;
	}
	

	@Override
	public void act(float delta) {
		super.act(delta);
		// At elapsed 6 of T 8, percent is 0.75; on reaching zero, percent is 0 for one frame and
		// elapsed restarts at T.
		elapsed-= delta;
		if(elapsed<= 0) {
			percent = 0;
			elapsed = T;
		} else {
			percent = elapsed/T;
		}
	}


	@Override
	public void draw(Batch sp, float parentAlpha) {
		// ShapeRenderer cannot draw while the batch is active, so the batch is ended here and
		// begun again at the end.
		sp.end();
		Color color = getColor();
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		renderer.setProjectionMatrix(sp.getProjectionMatrix());
		renderer.begin(ShapeType.Filled);
		renderer.setColor(color);
		float arcAngle = 360*percent;
		// Segments scale with the sweep, for example 675 at percent 0.75, and are clamped to at
		// least 20.
		int maxCount = (int) (900*percent);
		if(maxCount<20) {
			maxCount = 20;
		}
		renderer.arc(getX(), getY(), radius, 90, arcAngle, maxCount);
		renderer.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
		renderer.begin(ShapeType.Line);
		renderer.arc(getX(), getY(), radius, 90, arcAngle, maxCount);
		renderer.end();
		sp.begin();
	}
	
	

}
