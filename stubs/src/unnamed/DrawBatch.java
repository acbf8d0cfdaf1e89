package unnamed;

/**
 * Stands in for libGDX's Batch (com.badlogic.gdx.graphics.g2d.Batch).
 */
public interface DrawBatch {
	void begin();

	void end();

	boolean isDrawing();

	void dispose();
}
