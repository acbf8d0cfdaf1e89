package com.badlogic.gdx.utils;

import java.util.Arrays;

/**
 * Stands in for libGDX's Array (com.badlogic.gdx.utils.Array): a resizable array whose backing
 * items and size are public. The backing array is an Object[], as an untyped libGDX Array's is.
 */
public class Array<T> {
	public Object[] items;
	public int size;
	public boolean ordered;

	public Array() {
		this(true, 16);
	}

	public Array(boolean ordered, int capacity) {
		this.ordered = ordered;
		items = new Object[Math.max(capacity, 1)];
	}

	public void add(T value) {
		if (size == items.length) {
			items = Arrays.copyOf(items, Math.max(8, (int) (size * 1.75f)));
		}
		items[size++] = value;
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
		return (T) items[index];
	}

	public void set(int index, T value) {
		if (index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
		items[index] = value;
	}

	public T removeIndex(int index) {
		T value = get(index);
		size--;
		if (ordered) {
			System.arraycopy(items, index + 1, items, index, size - index);
		} else {
			items[index] = items[size];
		}
		items[size] = null;
		return value;
	}

	/**
	 * Removes the first instance of value, compared with == when identity is set, else with equals.
	 */
	public boolean removeValue(T value, boolean identity) {
		for (int i = 0; i < size; i++) {
			if (identity ? items[i] == value : (value == null ? items[i] == null : value.equals(items[i]))) {
				removeIndex(i);
				return true;
			}
		}
		return false;
	}

	public T pop() {
		T value = get(size - 1);
		items[--size] = null;
		return value;
	}

	public void clear() {
		Arrays.fill(items, 0, size, null);
		size = 0;
	}
}
