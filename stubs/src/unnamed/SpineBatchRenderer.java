package unnamed;

/**
 * Stands in for the Spine runtime's SkeletonRenderer (com.esotericsoftware.spine.SkeletonRenderer).
 * Without GL it draws nothing; it checks the batch is begun and remembers the last skeleton drawn.
 */
public class SpineBatchRenderer {
	private boolean premultipliedAlpha;
	private SpineSkeleton lastDrawn;

	public void setPremultipliedAlpha(boolean premultipliedAlpha) {
		this.premultipliedAlpha = premultipliedAlpha;
	}

	public void draw(DrawBatch batch, SpineSkeleton skeleton) {
		if (!batch.isDrawing()) throw new IllegalStateException("begin must be called before draw.");
		if (batch instanceof RenderBatch) {
			((RenderBatch) batch).drawCount++;
		}
		lastDrawn = skeleton;
	}
}
