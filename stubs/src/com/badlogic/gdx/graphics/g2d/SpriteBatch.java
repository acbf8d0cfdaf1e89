package com.badlogic.gdx.graphics.g2d;

/**
 * Stands in for libGDX's SpriteBatch (com.badlogic.gdx.graphics.g2d.SpriteBatch). Nothing is drawn
 * without GL; it keeps the begin/end state.
 */
public class SpriteBatch implements Batch {
	private boolean drawing;
	private boolean disposed;

	@Override
	public void begin() {
		if (drawing) throw new IllegalStateException("SpriteBatch.end must be called before begin.");
		if (disposed) throw new IllegalStateException("SpriteBatch is disposed.");
		drawing = true;
	}

	@Override
	public void end() {
		if (!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		drawing = false;
	}

	@Override
	public boolean isDrawing() {
		return drawing;
	}

	@Override
	public void dispose() {
		disposed = true;
	}
}
