package unnamed;

/**
 * Stands in for libGDX's FloatArray (com.badlogic.gdx.utils.FloatArray).
 */
public class FloatList {
	public float[] items;
	public int size;

	public FloatList() {
		items = new float[16];
	}
}
