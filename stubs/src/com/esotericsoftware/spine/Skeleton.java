package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * Stands in for the Spine runtime's Skeleton (com.esotericsoftware.spine.Skeleton, 2.x API with
 * setFlip): the bones and slots of one skeleton instance, its position, color and flip.
 */
public class Skeleton {
	private final Array<Bone> bones;
	private final Array<Slot> slots;
	private final Color color = new Color(1, 1, 1, 1);
	private boolean flipX, flipY;
	private float x, y;

	public Skeleton(SkeletonData data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		bones = new Array<>(true, data.bones.size());
		for (SkeletonData.BoneData boneData : data.bones) {
			bones.add(new Bone(boneData, boneData.parentIndex < 0 ? null : bones.get(boneData.parentIndex)));
		}
		slots = new Array<>(true, data.slots.size());
		for (SkeletonData.SlotData slotData : data.slots) {
			slots.add(new Slot(slotData, slotData.boneIndex < 0 ? null : bones.get(slotData.boneIndex), this));
		}
		updateWorldTransform();
	}

	/**
	 * Bones are listed parents first, so one pass in order updates every bone after its parent.
	 */
	public void updateWorldTransform() {
		for (int i = 0; i < bones.size; i++) {
			bones.get(i).updateWorldTransform(flipX, flipY);
		}
	}

	public void setToSetupPose() {
		for (int i = 0; i < bones.size; i++) {
			bones.get(i).setToSetupPose();
		}
		for (int i = 0; i < slots.size; i++) {
			slots.get(i).setToSetupPose();
		}
	}

	public Array<Bone> getBones() {
		return bones;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setFlip(boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	/** No attachment is drawn here, so the skin changes nothing. */
	public void setSkin(Skin newSkin) {
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
