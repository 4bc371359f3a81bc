package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.utils.BackKeyObject;

/**
 * A screen with an 800x480 stage on the game's shared batch, and a stack of back-key handlers
 * whose top handles the back key.
 */
public class BaseScreen implements Screen {
	protected BaseGame game;
	protected Stage stage;
	/** Back-key handlers, the last pushed on top (see BackKeyObject). */
	public Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();
	protected Color clearColor = new Color(0, 0, 0, 1);
	boolean entered;

	public BaseScreen(BaseGame game) {
		this.game = game;
		// Config.width by Config.height, on the game's shared batch.
		stage = new Stage(new StretchViewport(Config.width, Config.height), game.getSpriteBatch());
		// Records this as the latest built screen and clears Utils.taken, so it collects only what
		// this screen takes while it is built.
		Utils.built = this;
		Utils.taken.clear();
	}

	public Stage getStage() {
		return stage;
	}

	public OrthographicCamera getOrthoCamera() {
		return (OrthographicCamera) stage.getCamera();
	}

	/** Called once, when the screen first becomes current, before its first render. */
	public void onEnter() {
	}

	@Override
	public void render(float delta) {
		// Acts before clearing and drawing, so the frame shows this delta's state.
		stage.act(delta);
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// The camera is left where the screen put it.
		stage.getViewport().update(width, height, false);
	}

	@Override
	public void show() {
		// Input goes to this stage until another screen's show replaces it.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/** Disposes the stage; the batch is the game's and stays. */
	@Override
	public void dispose() {
		stage.dispose();
	}
}
