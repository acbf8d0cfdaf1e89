/*
 * A libGDX Pool that hands out Skeleton instances built from one shared SkeletonData, calling
 * newObject only when no freed skeleton is available. It does not override reset, so reused
 * skeletons keep their previous pose and settings.
 */
package unnamed;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

public class SkeletonObjectPool extends Pool {
	private SkeletonData skeletonData;

	@Override
	protected Object newObject () {
		return createSkeleton();
	}

	public SkeletonObjectPool (SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonObjectPool (SkeletonData skeletonData, int initialCapacity) {
		super(initialCapacity);
		this.skeletonData = skeletonData;
	}

	public SkeletonObjectPool (SkeletonData skeletonData, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.skeletonData = skeletonData;
	}

	protected Skeleton createSkeleton () {
		return new Skeleton(skeletonData);
	}
}
