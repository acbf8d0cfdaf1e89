package com.badlogic.gdx.utils;

/**
 * Stands in for libGDX's FloatArray (com.badlogic.gdx.utils.FloatArray).
 */
public class FloatArray {
	public float[] items;
	public int size;

	public FloatArray() {
		items = new float[16];
	}
}
