package unnamed;

public class SkeletonSnapshot extends SceneActor {
	private SpineBatchRenderer renderer;
	private SpineSkeleton skeleton;
	SpineAnimationState animation;

	public SkeletonSnapshot () {
	}

	public SkeletonSnapshot (SpineBatchRenderer renderer, SpineSkeleton skeleton, SpineAnimationState animation) {
		super();
		this.renderer = renderer;
		this.skeleton = skeleton;
		this.animation = animation;
	}

	/**
	 * Order matters: advance the animation, apply it, then recompute world transforms so draw sees
	 * the new pose.
	 */
	@Override
	public void update (float delta) {
		animation.update(delta);
		animation.apply(skeleton);
		skeleton.updateWorldTransform();
		super.update(delta);
	}

	@Override
	public void draw (final DrawBatch batch, final float parentAlpha) {
		final RenderColor color = skeleton.getColor();
		final float alpha = color.alpha;
		// Alpha is scaled only for this draw and restored after, so repeated draws don't compound
		// parentAlpha.
		skeleton.getColor().alpha *= parentAlpha;
		skeleton.setPosition(getPositionX(), getPositionY());
		renderer.draw(batch, skeleton);
		color.alpha = alpha;
	}

	public SpineBatchRenderer getRenderer () {
		return renderer;
	}

	public void setRenderer (SpineBatchRenderer renderer) {
		this.renderer = renderer;
	}

	public SpineSkeleton getSkeleton () {
		return skeleton;
	}

	public void setSkeleton (SpineSkeleton skeleton) {
		this.skeleton = skeleton;
	}

	public SpineAnimationState getAnimation () {
		return animation;
	}

	public void setAnimation (SpineAnimationState animation) {
		this.animation = animation;
	}

}
