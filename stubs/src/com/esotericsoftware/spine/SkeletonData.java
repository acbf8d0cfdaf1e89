package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Spine runtime's SkeletonData (com.esotericsoftware.spine.SkeletonData): the
 * setup pose and animations read by SkeletonJson. Animations keep their name, duration and keyed
 * events; their timelines are not kept.
 */
public class SkeletonData {
	final List<BoneData> bones = new ArrayList<>();
	final List<SlotData> slots = new ArrayList<>();
	final List<Skin> skins = new ArrayList<>();
	final List<Animation> animations = new ArrayList<>();
	Skin defaultSkin;
	float width, height;

	public Skin getDefaultSkin() {
		return defaultSkin;
	}

	Animation findAnimation(String name) {
		for (Animation animation : animations) {
			if (animation.name.equals(name)) return animation;
		}
		return null;
	}

	static class BoneData {
		final String name;
		final int parentIndex;
		float x, y, rotation, scaleX = 1, scaleY = 1;
		boolean inheritScale = true, inheritRotation = true;

		BoneData(String name, int parentIndex) {
			this.name = name;
			this.parentIndex = parentIndex;
		}
	}

	static class SlotData {
		final String name;
		final int boneIndex;
		final Color color = new Color(1, 1, 1, 1);
		String attachmentName;

		SlotData(String name, int boneIndex) {
			this.name = name;
			this.boneIndex = boneIndex;
		}
	}

	static class Animation {
		final String name;
		final float duration;
		final List<Event> events;

		Animation(String name, float duration, List<Event> events) {
			this.name = name;
			this.duration = duration;
			this.events = events;
		}
	}
}
