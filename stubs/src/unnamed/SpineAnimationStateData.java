package unnamed;

/**
 * Stands in for the Spine runtime's AnimationStateData
 * (com.esotericsoftware.spine.AnimationStateData); no mix durations are kept.
 */
public class SpineAnimationStateData {
	private final SpineSkeletonData skeletonData;

	public SpineAnimationStateData(SpineSkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SpineSkeletonData getSkeletonData() {
		return skeletonData;
	}
}
