package unnamed;

/**
 * Stands in for libGDX's scene2d Actor (com.badlogic.gdx.scenes.scene2d.Actor): a position, a
 * per-frame update (its act) and a draw hook. There is no stage here, so an actor has no parent to
 * be removed from.
 */
public class SceneActor {
	private float x, y;

	public void update(float delta) {
	}

	public void draw(DrawBatch batch, float parentAlpha) {
	}

	public float getPositionX() {
		return x;
	}

	public float getPositionY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public boolean remove() {
		return false;
	}
}
