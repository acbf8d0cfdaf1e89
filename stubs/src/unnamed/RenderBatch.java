package unnamed;

/**
 * Stands in for libGDX's SpriteBatch (com.badlogic.gdx.graphics.g2d.SpriteBatch). Nothing is drawn
 * without GL; it keeps the begin/end state.
 */
public class RenderBatch implements DrawBatch {
	private boolean drawing;
	private boolean disposed;

	@Override
	public void begin() {
		if (drawing) throw new IllegalStateException("RenderBatch.end must be called before begin.");
		if (disposed) throw new IllegalStateException("RenderBatch is disposed.");
		drawing = true;
	}

	@Override
	public void end() {
		if (!drawing) throw new IllegalStateException("RenderBatch.begin must be called before end.");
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
