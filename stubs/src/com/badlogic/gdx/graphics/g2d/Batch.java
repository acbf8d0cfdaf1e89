package com.badlogic.gdx.graphics.g2d;

/**
 * Stands in for libGDX's Batch (com.badlogic.gdx.graphics.g2d.Batch).
 */
public interface Batch {
	void begin();

	void end();

	boolean isDrawing();

	void dispose();
}
