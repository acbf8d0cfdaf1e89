package unnamed;

/**
 * Stands in for the Spine runtime's Skeleton (com.esotericsoftware.spine.Skeleton, 2.x API with
 * setFlip): the bones and slots of one skeleton instance, its position, color and flip.
 */
public class SpineSkeleton {
	private final ObjectList<SpineBone> bones;
	private final ObjectList<SpineSlot> slots;
	private final RenderColor color = new RenderColor(1, 1, 1, 1);
	private boolean flipX, flipY;
	private float x, y;

	public SpineSkeleton(SpineSkeletonData data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		bones = new ObjectList<>(true, data.bones.size());
		for (SpineSkeletonData.BoneData boneData : data.bones) {
			bones.add(new SpineBone(boneData, boneData.parentIndex < 0 ? null : bones.get(boneData.parentIndex)));
		}
		slots = new ObjectList<>(true, data.slots.size());
		for (SpineSkeletonData.SlotData slotData : data.slots) {
			slots.add(new SpineSlot(slotData, slotData.boneIndex < 0 ? null : bones.get(slotData.boneIndex), this));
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

	public ObjectList<SpineBone> getBones() {
		return bones;
	}

	public RenderColor getColor() {
		return color;
	}

	public void setColor(RenderColor color) {
		this.color.set(color);
	}

	public void setFlip(boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	/** No attachment is drawn here, so the skin changes nothing. */
	public void setSkin(SpineSkin newSkin) {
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
