package com.esotericsoftware.spine;

/**
 * Stands in for the Spine runtime's AnimationStateData
 * (com.esotericsoftware.spine.AnimationStateData); no mix durations are kept.
 */
public class AnimationStateData {
	private final SkeletonData skeletonData;

	public AnimationStateData(SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonData getSkeletonData() {
		return skeletonData;
	}
}
