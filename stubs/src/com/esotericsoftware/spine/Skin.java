package com.esotericsoftware.spine;

/**
 * Stands in for the Spine runtime's Skin (com.esotericsoftware.spine.Skin): a named set of
 * attachments, known here by name only.
 */
public class Skin {
	private final String name;

	Skin(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
