package unnamed;

/**
 * Stands in for the Spine runtime's SkeletonRenderer (com.esotericsoftware.spine.SkeletonRenderer).
 * Without GL it draws nothing; it checks the batch is begun.
 */
public class SpineBatchRenderer {

	/** Nothing is blended without GL. */
	public void setPremultipliedAlpha(boolean premultipliedAlpha) {
	}

	public void draw(DrawBatch batch, SpineSkeleton skeleton) {
		if (!batch.isDrawing()) throw new IllegalStateException("begin must be called before draw.");
	}
}
