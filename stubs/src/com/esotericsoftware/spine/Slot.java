package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Stands in for the Spine runtime's Slot (com.esotericsoftware.spine.Slot): a bone's drawing slot
 * and its deform vertices.
 */
public class Slot {
	final SkeletonData.SlotData data;
	private final Bone bone;
	private final Skeleton skeleton;
	final Color color = new Color(1, 1, 1, 1);
	String attachmentName;
	private final FloatArray attachmentVertices = new FloatArray();

	Slot(SkeletonData.SlotData data, Bone bone, Skeleton skeleton) {
		this.data = data;
		this.bone = bone;
		this.skeleton = skeleton;
		setToSetupPose();
	}

	void setToSetupPose() {
		color.set(data.color);
		attachmentName = data.attachmentName;
		attachmentVertices.size = 0;
	}

	public Bone getBone() {
		return bone;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public FloatArray getAttachmentVertices() {
		return attachmentVertices;
	}
}
