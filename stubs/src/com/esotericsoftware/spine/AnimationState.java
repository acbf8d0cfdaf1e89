package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Spine runtime's AnimationState (com.esotericsoftware.spine.AnimationState, with
 * the pre-3.5 listener: complete(track, loopCount), start, end, event). Each track plays one
 * animation for the duration read from the skeleton JSON; update advances it and calls the
 * listeners when keyed events pass and when the animation completes (every loop, or once at the
 * end when not looping). An animation the skeleton data doesn't have lasts no time, so it
 * completes on the first update. Bone timelines are not applied: apply leaves the setup pose.
 */
public class AnimationState {
	private final AnimationStateData data;
	private final Array<TrackEntry> tracks = new Array<>();
	private final List<AnimationStateListener> listeners = new ArrayList<>();

	public AnimationState(AnimationStateData data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		this.data = data;
	}

	public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
		SkeletonData.Animation animation = data.getSkeletonData().findAnimation(animationName);
		TrackEntry entry = new TrackEntry(animationName, animation != null ? animation.duration : 0,
				animation != null ? animation.events : new ArrayList<Event>(), loop);
		while (tracks.size <= trackIndex) {
			tracks.add(null);
		}
		if (tracks.get(trackIndex) != null) {
			fireEnd(trackIndex);
		}
		tracks.set(trackIndex, entry);
		for (AnimationStateListener listener : copyListeners()) {
			listener.start(trackIndex);
		}
		return entry;
	}

	/**
	 * A listener may clear or replace the tracks; an entry no longer current gets no further calls.
	 */
	public void update(float delta) {
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry entry = tracks.get(i);
			if (entry == null) continue;
			float lastTime = entry.time;
			entry.time += delta;
			fireEvents(i, entry, entry.time);
			if (tracks.size <= i || tracks.get(i) != entry) continue;
			if (entry.loop) {
				if (entry.duration > 0) {
					int loopCount = (int) (entry.time / entry.duration);
					if (loopCount > (int) (Math.max(lastTime, 0) / entry.duration)) {
						fireComplete(i, loopCount);
					}
				}
			} else if (!entry.completed && entry.time >= entry.duration) {
				entry.completed = true;
				fireComplete(i, 1);
			}
		}
	}

	public void apply(Skeleton skeleton) {
	}

	public void clearTracks() {
		for (int i = 0; i < tracks.size; i++) {
			if (tracks.get(i) != null) {
				tracks.set(i, null);
				fireEnd(i);
			}
		}
		tracks.clear();
	}

	public void setListener(AnimationStateListener listener) {
		listeners.clear();
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void clearListeners() {
		listeners.clear();
	}

	public Array<TrackEntry> getTracks() {
		return tracks;
	}

	private void fireEvents(int trackIndex, TrackEntry entry, float time) {
		if (entry.events.isEmpty()) return;
		float from = entry.eventTime, to = time;
		if (entry.loop && entry.duration > 0) {
			to = time % entry.duration;
			if (to < from) {
				// The loop ended in this step: the keys up to the end, then those from the start.
				fireEventsBetween(trackIndex, entry, from, entry.duration);
				from = -1;
			}
		}
		entry.eventTime = to;
		fireEventsBetween(trackIndex, entry, from, to);
	}

	private void fireEventsBetween(int trackIndex, TrackEntry entry, float from, float to) {
		for (Event event : entry.events) {
			if (event.getTime() > from && event.getTime() <= to) {
				if (tracks.size <= trackIndex || tracks.get(trackIndex) != entry) return;
				for (AnimationStateListener listener : copyListeners()) {
					listener.event(trackIndex, event);
				}
			}
		}
	}

	private void fireComplete(int trackIndex, int loopCount) {
		for (AnimationStateListener listener : copyListeners()) {
			listener.complete(trackIndex, loopCount);
		}
	}

	private void fireEnd(int trackIndex) {
		for (AnimationStateListener listener : copyListeners()) {
			listener.end(trackIndex);
		}
	}

	private List<AnimationStateListener> copyListeners() {
		return new ArrayList<>(listeners);
	}

	public static class TrackEntry {
		final String animationName;
		final float duration;
		final List<Event> events;
		final boolean loop;
		float time;
		float eventTime = -1;
		boolean completed;

		TrackEntry(String animationName, float duration, List<Event> events, boolean loop) {
			this.animationName = animationName;
			this.duration = duration;
			this.events = events;
			this.loop = loop;
		}

		@Override
		public String toString() {
			return animationName;
		}
	}

	public interface AnimationStateListener {
		void complete(int trackIndex, int loopCount);

		void start(int trackIndex);

		void end(int trackIndex);

		void event(int trackIndex, Event event);
	}
}
