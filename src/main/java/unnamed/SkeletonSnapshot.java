/*
 * A scene2d Actor that plays a spine animation on its own skeleton: act advances the
 * AnimationState, applies it and updates world transforms, and draw renders the skeleton at the
 * actor's position. The no-argument constructor leaves renderer, skeleton and animation null, so
 * all three must be set before the stage calls act or draw, as SnapshotPool does.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonSnapshot extends Actor {
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	AnimationState animation;

	public SkeletonSnapshot () {
	}

	public SkeletonSnapshot (SkeletonRenderer renderer, Skeleton skeleton, AnimationState animation) {
		super();
		this.renderer = renderer;
		this.skeleton = skeleton;
		this.animation = animation;
	}

	@Override
	public void act (float delta) {
		animation.update(delta);
		animation.apply(skeleton);
		skeleton.updateWorldTransform();
		super.act(delta);
	}

	@Override
	public void draw (final Batch batch, final float parentAlpha) {
		final Color color = skeleton.getColor();
		final float alpha = color.a;
		// Parent alpha is multiplied in only for this draw; the saved alpha is restored afterwards
		// so fades do not compound frame after frame.
		skeleton.getColor().a *= parentAlpha;
		skeleton.setPosition(getX(), getY());
		renderer.draw(batch, skeleton);
		color.a = alpha;
	}

	public SkeletonRenderer getRenderer () {
		return renderer;
	}

	public void setRenderer (SkeletonRenderer renderer) {
		this.renderer = renderer;
	}

	public Skeleton getSkeleton () {
		return skeleton;
	}

	public void setSkeleton (Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public AnimationState getAnimation () {
		return animation;
	}

	public void setAnimation (AnimationState animation) {
		this.animation = animation;
	}

}
