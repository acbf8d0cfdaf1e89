package unnamed;

/**
 * Stands in for the Spine runtime's Slot (com.esotericsoftware.spine.Slot): a bone's drawing slot
 * and its deform vertices.
 */
public class SpineSlot {
	final SpineSkeletonData.SlotData data;
	private final SpineBone bone;
	private final SpineSkeleton skeleton;
	final RenderColor color = new RenderColor(1, 1, 1, 1);
	String attachmentName;
	private final FloatList attachmentVertices = new FloatList();

	SpineSlot(SpineSkeletonData.SlotData data, SpineBone bone, SpineSkeleton skeleton) {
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

	public SpineBone getBone() {
		return bone;
	}

	public SpineSkeleton getSkeleton() {
		return skeleton;
	}

	public FloatList getAttachmentVertices() {
		return attachmentVertices;
	}
}
