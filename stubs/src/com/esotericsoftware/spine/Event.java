package com.esotericsoftware.spine;

/**
 * Stands in for the Spine runtime's Event (com.esotericsoftware.spine.Event): a keyed event of an
 * animation, passed to AnimationStateListener.event.
 */
public class Event {
	private final String name;
	private final float time;

	Event(String name, float time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public float getTime() {
		return time;
	}

	@Override
	public String toString() {
		return name;
	}
}
