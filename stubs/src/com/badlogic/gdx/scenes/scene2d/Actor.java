package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Stands in for libGDX's scene2d Actor (com.badlogic.gdx.scenes.scene2d.Actor): a position, a
 * per-frame act and a draw hook. There is no stage here, so an actor has no parent to
 * be removed from.
 */
public class Actor {
	private float x, y;

	public void act(float delta) {
	}

	public void draw(Batch batch, float parentAlpha) {
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public boolean remove() {
		return false;
	}
}
