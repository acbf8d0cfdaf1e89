package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Stands in for the Spine runtime's SkeletonRenderer (com.esotericsoftware.spine.SkeletonRenderer).
 * Without GL it draws nothing; it checks the batch is begun.
 */
public class SkeletonRenderer {

	/** Nothing is blended without GL. */
	public void setPremultipliedAlpha(boolean premultipliedAlpha) {
	}

	public void draw(Batch batch, Skeleton skeleton) {
		if (!batch.isDrawing()) throw new IllegalStateException("begin must be called before draw.");
	}
}
