package unnamed;

public class SnapshotPool extends ObjectPool {
	private SpineBatchRenderer renderer;
	SpineSkeletonData skeletonData;
	SpineAnimationStateData animationData;

	/**
	 * Snapshots obtained and not yet freed; getActiveSnapshots returns this same list.
	 */
	private final ObjectList<SkeletonSnapshot> snapshotPool;
	private final ObjectPool<SpineSkeleton> statePool;
	private final ObjectPool<SpineAnimationState> animationPool;

	public SnapshotPool (SpineBatchRenderer renderer, SpineSkeletonData skeletonData, SpineAnimationStateData animationData) {
		// 16 initial slots and no practical upper bound.
		this(renderer, skeletonData, animationData, 16, Integer.MAX_VALUE);
	}

	public SnapshotPool (SpineBatchRenderer renderer, SpineSkeletonData skeletonData, SpineAnimationStateData animationData, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.renderer = renderer;
		this.skeletonData = skeletonData;
		this.animationData = animationData;
		snapshotPool = new ObjectList<>(false, initialCapacity);
		statePool = new ObjectPool(initialCapacity, max) {
			@Override
			protected Object newObject () {
				return createSkeleton();
			}

			@Override
			protected void reset (Object object) {
				resetSkeleton((SpineSkeleton)object);
			}

			protected SpineSkeleton createSkeleton () {
				return new SpineSkeleton(SnapshotPool.this.skeletonData);
			}

			// Returns a pooled skeleton to default color, no flip, the default skin and setup
			// pose.
			protected void resetSkeleton (SpineSkeleton skeleton) {
				skeleton.setColor(RenderColor.DEFAULT);
				skeleton.setFlip(false, false);
				skeleton.setSkin((SpineSkin)null);
				skeleton.setSkin(SnapshotPool.this.skeletonData.getDefaultSkin());
				skeleton.setToSetupPose();
			}
		};
		animationPool = new ObjectPool(initialCapacity, max) {
			@Override
			protected Object newObject () {
				return createAnimation();
			}

			@Override
			protected void reset (Object object) {
				resetAnimation((SpineAnimationState)object);
			}

			protected SpineAnimationState createAnimation () {
				return new SpineAnimationState(SnapshotPool.this.animationData);
			}

			protected void resetAnimation (SpineAnimationState animation) {
				animation.clearTracks();
				animation.clearListeners();
			}
		};
	}

	/**
	 * Frees every active snapshot whose animation tracks are all empty.
	 */
	public void releaseUnused () {
		// iterate the active snapshots backwards, look for a snapshot which has an empty entry for all its tracks
		ObjectList<SkeletonSnapshot> snapshots = snapshotPool;
		// Freeing ends in recycle, which removes the snapshot from this list; walking backwards
		// keeps the indices still to visit valid. A snapshot with no tracks at all is released
		// too.
		for (int i = snapshots.size - 1; i >= 0; i--) {
			boolean release = true;
			SkeletonSnapshot snapshot = snapshots.get(i);
			ObjectList entrys = snapshot.animation.getTracks();
			for (int j = 0, n = entrys.size; j < n; j++) {
				Object entry = entrys.get(j);
				if (entry != null) {
					release = false;
					break;
				}
			}

			if (release) {
				free(snapshot);
			}
		}
	}

	@Override
	protected Object newObject () {
		return createSnapshot();
	}

	@Override
	protected void reset (Object object) {
		recycle((SkeletonSnapshot)object);
	}

	/**
	 * Routed through obtainSnapshot so every obtain gets its own skeleton and animation state and
	 * is tracked as active.
	 */
	@Override
	public Object obtain () {
		return obtainSnapshot();
	}

	protected SkeletonSnapshot createSnapshot () {
		SkeletonSnapshot snapshot = new SkeletonSnapshot();
		snapshot.setRenderer(renderer);
		return snapshot;
	}

	public SkeletonSnapshot obtainSnapshot () {
		SkeletonSnapshot snapshot = (SkeletonSnapshot)super.obtain();
		snapshot.setSkeleton(statePool.obtain());
		snapshot.setAnimation(animationPool.obtain());
		snapshotPool.add(snapshot);

		return snapshot;
	}

	/**
	 * Detaches the actor, drops it from the active list and returns its skeleton and animation
	 * state to their pools.
	 */
	protected void recycle (SkeletonSnapshot snapshot) {
		snapshot.remove();
		snapshotPool.removeValue(snapshot, true);
		statePool.free(snapshot.getSkeleton());
		animationPool.free(snapshot.getAnimation());
	}

	public ObjectList<SkeletonSnapshot> getActiveSnapshots () {
		return snapshotPool;
	}
}
