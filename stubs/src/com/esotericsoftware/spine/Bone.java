package com.esotericsoftware.spine;

/**
 * Stands in for the Spine runtime's Bone (com.esotericsoftware.spine.Bone, with the 2.x world
 * matrix getters getM00..getM11).
 */
public class Bone {
	final SkeletonData.BoneData data;
	final Bone parent;
	float x, y, rotation, scaleX, scaleY;
	private float worldX, worldY, worldRotation, worldScaleX, worldScaleY;
	private float m00, m01, m10, m11;

	Bone(SkeletonData.BoneData data, Bone parent) {
		this.data = data;
		this.parent = parent;
		setToSetupPose();
	}

	void setToSetupPose() {
		x = data.x;
		y = data.y;
		rotation = data.rotation;
		scaleX = data.scaleX;
		scaleY = data.scaleY;
	}

	/**
	 * World values are relative to the skeleton's origin; the skeleton's position is not in them.
	 */
	void updateWorldTransform(boolean flipX, boolean flipY) {
		if (parent != null) {
			worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
			worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
			worldScaleX = data.inheritScale ? parent.worldScaleX * scaleX : scaleX;
			worldScaleY = data.inheritScale ? parent.worldScaleY * scaleY : scaleY;
			worldRotation = data.inheritRotation ? parent.worldRotation + rotation : rotation;
		} else {
			worldX = flipX ? -x : x;
			worldY = flipY ? -y : y;
			worldScaleX = scaleX;
			worldScaleY = scaleY;
			worldRotation = rotation;
		}
		double radians = Math.toRadians(worldRotation);
		float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
		m00 = cos * worldScaleX;
		m10 = sin * worldScaleX;
		m01 = -sin * worldScaleY;
		m11 = cos * worldScaleY;
		if (flipX) {
			m00 = -m00;
			m01 = -m01;
		}
		if (flipY) {
			m10 = -m10;
			m11 = -m11;
		}
	}

	public float getWorldX() {
		return worldX;
	}

	public float getWorldY() {
		return worldY;
	}

	public float getM00() {
		return m00;
	}

	public float getM01() {
		return m01;
	}

	public float getM10() {
		return m10;
	}

	public float getM11() {
		return m11;
	}
}
