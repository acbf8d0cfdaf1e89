package com.esotericsoftware.spine.attachments;

/**
 * Stands in for the Spine runtime's Attachment (com.esotericsoftware.spine.attachments.Attachment).
 */
public abstract class Attachment {
	private final String name;

	public Attachment(String name) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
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
