package unnamed;

/**
 * Pool whose new objects are skeletons built from one shared skeleton data; it defines no reset of
 * its own.
 */
public class SkeletonObjectPool extends ObjectPool {
	private SpineSkeletonData skeletonData;

	@Override
	protected Object newObject () {
		return createSkeleton();
	}

	public SkeletonObjectPool (SpineSkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonObjectPool (SpineSkeletonData skeletonData, int initialCapacity) {
		super(initialCapacity);
		this.skeletonData = skeletonData;
	}

	public SkeletonObjectPool (SpineSkeletonData skeletonData, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.skeletonData = skeletonData;
	}

	protected SpineSkeleton createSkeleton () {
		return new SpineSkeleton(skeletonData);
	}
}
