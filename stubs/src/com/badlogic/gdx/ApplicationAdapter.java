package com.badlogic.gdx;

/**
 * Stands in for libGDX's ApplicationAdapter (com.badlogic.gdx.ApplicationAdapter): the engine host
 * calls create once, then render each frame; every hook is empty here.
 */
public abstract class ApplicationAdapter {
	public void create() {
	}

	public void resize(int width, int height) {
	}

	public void render() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
	}
}
