package com.badlogic.gdx.utils;

/**
 * Stands in for libGDX's Pool (com.badlogic.gdx.utils.Pool): keeps freed objects for reuse, at
 * most max of them.
 */
public abstract class Pool<T> {
	public final int max;
	private final Array<T> freeObjects;

	public Pool() {
		this(16, Integer.MAX_VALUE);
	}

	public Pool(int initialCapacity) {
		this(initialCapacity, Integer.MAX_VALUE);
	}

	public Pool(int initialCapacity, int max) {
		freeObjects = new Array<>(false, initialCapacity);
		this.max = max;
	}

	protected abstract T newObject();

	public T obtain() {
		return freeObjects.size == 0 ? newObject() : freeObjects.pop();
	}

	/**
	 * Resets the object and keeps it for a later obtain unless the pool is full.
	 */
	public void free(T object) {
		if (object == null) throw new IllegalArgumentException("object cannot be null.");
		reset(object);
		if (freeObjects.size < max) {
			freeObjects.add(object);
		}
	}

	protected void reset(T object) {
	}
}
