/*
 * A spine attachment whose mesh vertices are transformed into world coordinates for the slot it
 * sits on. Without bone data every vertex pair is transformed by the slot's own bone; with bone
 * data each vertex is the weighted sum of its positions transformed by several skeleton bones. The
 * slot's deform values replace the local vertices in the unweighted case and are added as offsets
 * in the weighted case.
 */
package unnamed;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public class WeightedMesh extends Attachment {
	/**
	 * Packed per vertex as a bone count followed by that many skeleton bone indices; null means
	 * the mesh is unweighted.
	 */
	int []bones;
	/**
	 * Unweighted: x, y pairs. Weighted: one x, y, weight triple per bone influence, in the same
	 * order as bones.
	 */
	float []vertices;
	int hullLength;
	
	public WeightedMesh (String name) {
		super(name);
	}
	
	protected void updateVertices (Slot slot, float[] worldVertices) {
		// Transforms the first hullLength floats, that is hullLength / 2 vertices, into
		// worldVertices from index 0.
		computeWorldVertices(slot, 0, hullLength, worldVertices, 0);
	}
	
	/** Transforms the local vertices to world space, weighting them by their bones when bone data is set. */
	protected void computeWorldVertices (Slot slot, int start, int count, float[] worldVertices, int offset) {
		// From here count is the end index in worldVertices, not a length.
		count += offset;
		Skeleton skeleton = slot.getSkeleton();
		float skeletonX = skeleton.getX(), skeletonY = skeleton.getY();
		FloatArray deform = slot.getAttachmentVertices();
		float[] vertices = this.vertices;
		int []bones = this.bones;
		if (bones == null) {
			if (deform.size > 0) vertices = deform.items;
			Bone bone = slot.getBone();
			float x = bone.getWorldX() + skeletonX, y = bone.getWorldY() + skeletonY;
			float m00 = bone.getM00(), m01 = bone.getM01(), m10 = bone.getM10(), m11 = bone.getM11();
			for (int v = start, w = offset; w < count; v += 2, w += 2) {
				float vx = vertices[v], vy = vertices[v + 1];
				worldVertices[w] = vx * m00 + vy * m01 + x;
				worldVertices[w + 1] = vx * m10 + vy * m11 + y;
			}
			return;
		}
		int v = 0, skip = 0;
		// start counts floats, two per vertex, so this skips start/2 vertex entries. Example:
		// bones {2,0,1, 1,3} with start 2 gives v=3 and skip=2, so weighted data begins at
		// vertices[6].
		for (int i = 0; i < start; i += 2) {
			int n = bones[v];
			v += n + 1;
			skip += n;
		}
		Object[] skeletonBones = skeleton.getBones().items;
		if (deform.size == 0) {
			for (int w = offset, b = skip * 3; w < count; w += 2) {
				float wx = skeletonX, wy = skeletonY;
				int n = bones[v++];
				n += v;
				for (; v < n; v++, b += 3) {
					Bone bone = (Bone)skeletonBones[bones[v]];
					float vx = vertices[b], vy = vertices[b + 1], weight = vertices[b + 2];
					wx += (vx * bone.getM00() + vy * bone.getM01() + bone.getWorldX()) * weight;
					wy += (vx * bone.getM10() + vy * bone.getM11() + bone.getWorldY()) * weight;
				}
				worldVertices[w] = wx;
				worldVertices[w + 1] = wy;
			}
		} else {
			float[] deformArray = deform.items;
			// f indexes deform values, two floats per influence, so it starts at skip*2 while b
			// starts at skip*3.
			for (int w = offset, b = skip * 3, f = skip << 1; w < count; w += 2) {
				float wx = skeletonX, wy = skeletonY;
				int n = bones[v++];
				n += v;
				for (; v < n; v++, b += 3, f += 2) {
					Bone bone = (Bone)skeletonBones[bones[v]];
					// Deform offsets shift each influence's local position before its bone
					// transform.
					float vx = vertices[b] + deformArray[f], vy = vertices[b + 1] + deformArray[f + 1], weight = vertices[b + 2];
					wx += (vx * bone.getM00() + vy * bone.getM01() + bone.getWorldX()) * weight;
					wy += (vx * bone.getM10() + vy * bone.getM11() + bone.getWorldY()) * weight;
				}
				worldVertices[w] = wx;
				worldVertices[w + 1] = wy;
			}
		}
	}

	/**
	 * Identity comparison only; an equal copy does not count as the same mesh.
	 */
	public boolean isSameMesh(WeightedMesh mesh) {
		return mesh == this;
	}

	public int[] getBones () {
		return bones;
	}

	public void setBones (int[] bones) {
		this.bones = bones;
	}

	public float[] getVertices () {
		return vertices;
	}

	public void setVertices (float[] vertices) {
		this.vertices = vertices;
	}

	public int getHullLength () {
		return hullLength;
	}

	public void setHullLength (int hullLength) {
		this.hullLength = hullLength;
	}
}
