/*
 * Pools SkeletonSnapshot actors together with the Skeleton and AnimationState each one needs, so
 * spine effects are reused rather than created anew. obtainSnapshot takes a snapshot from this
 * pool, attaches a skeleton and an animation from two inner pools and records it as active;
 * freeing a snapshot runs recycle, which detaches it from its parent, drops it from the active
 * list and returns its skeleton and animation. releaseUnused frees each active snapshot whose
 * tracks are all empty.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;

public class SnapshotPool extends Pool {
	private SkeletonRenderer renderer;
	SkeletonData skeletonData;
	AnimationStateData animationData;

	/**
	 * Snapshots handed out and not yet freed; the array is unordered, so a removal may move its
	 * last element.
	 */
	private final Array<SkeletonSnapshot> activeSnapshots;
	private final Pool<Skeleton> skeletonPool;
	private final Pool<AnimationState> animationPool;

	public SnapshotPool (SkeletonRenderer renderer, SkeletonData skeletonData, AnimationStateData animationData) {
		// Defaults to 16 initial slots and an effectively unlimited number of kept free objects.
		this(renderer, skeletonData, animationData, 16, Integer.MAX_VALUE);
	}

	public SnapshotPool (SkeletonRenderer renderer, SkeletonData skeletonData, AnimationStateData animationData, int initialCapacity, int max) {
		super(initialCapacity, max);
		this.renderer = renderer;
		this.skeletonData = skeletonData;
		this.animationData = animationData;
		activeSnapshots = new Array<>(false, initialCapacity);
		// Freed skeletons are reset to white, unflipped, the default skin and the setup pose
		// before reuse.
		skeletonPool = new Pool(initialCapacity, max) {
			@Override
			protected Object newObject () {
				return createSkeleton();
			}

			@Override
			protected void reset (Object object) {
				resetSkeleton((Skeleton)object);
			}

			protected Skeleton createSkeleton () {
				return new Skeleton(SnapshotPool.this.skeletonData);
			}

			protected void resetSkeleton (Skeleton skeleton) {
				skeleton.setColor(Color.WHITE);
				skeleton.setFlip(false, false);
				skeleton.setSkin((Skin)null);
				skeleton.setSkin(SnapshotPool.this.skeletonData.getDefaultSkin());
				skeleton.setToSetupPose();
			}
		};
		animationPool = new Pool(initialCapacity, max) {
			@Override
			protected Object newObject () {
				return createAnimation();
			}

			@Override
			protected void reset (Object object) {
				resetAnimation((AnimationState)object);
			}

			protected AnimationState createAnimation () {
				return new AnimationState(SnapshotPool.this.animationData);
			}

			protected void resetAnimation (AnimationState animation) {
				// Tracks and listeners are cleared so a reused state neither keeps playing the old
				// animation nor notifies its old owner.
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
		Array<SkeletonSnapshot> snapshots = activeSnapshots;
		// Goes backwards because free removes from the unordered array, which moves its last
		// element into the freed slot; that element has already been examined.
		for (int i = snapshots.size - 1; i >= 0; i--) {
			boolean release = true;
			SkeletonSnapshot snapshot = snapshots.get(i);
			Array tracks = snapshot.animation.getTracks();
			for (int j = 0, n = tracks.size; j < n; j++) {
				Object entry = tracks.get(j);
				// One non-null track entry means an animation is still playing or queued, so the
				// snapshot is kept.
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
	 * Overridden so even plain Pool callers get a snapshot with its skeleton and animation
	 * attached and registered as active.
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
		// super.obtain reuses a free snapshot or calls newObject; the renderer is set only at
		// creation and survives reuse.
		SkeletonSnapshot snapshot = (SkeletonSnapshot)super.obtain();
		snapshot.setSkeleton(skeletonPool.obtain());
		snapshot.setAnimation(animationPool.obtain());
		activeSnapshots.add(snapshot);

		return snapshot;
	}

	protected void recycle (SkeletonSnapshot snapshot) {
		// Detaching from the parent group stops a freed snapshot from being drawn.
		snapshot.remove();
		activeSnapshots.removeValue(snapshot, true);
		skeletonPool.free(snapshot.getSkeleton());
		animationPool.free(snapshot.getAnimation());
	}

	public Array<SkeletonSnapshot> getActiveSnapshots () {
		return activeSnapshots;
	}
}
