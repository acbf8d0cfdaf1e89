package unnamed;

/**
 * Stands in for libGDX's Color (com.badlogic.gdx.graphics.Color): DEFAULT is its WHITE, alpha its a.
 */
public class RenderColor {
	public static final RenderColor DEFAULT = new RenderColor(1, 1, 1, 1);

	public float red, green, blue, alpha;

	public RenderColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public RenderColor set(RenderColor color) {
		red = color.red;
		green = color.green;
		blue = color.blue;
		alpha = color.alpha;
		return this;
	}
}
