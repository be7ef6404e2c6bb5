package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Sprite whose frames come from its current Animation. Completion of any of its animations is
 * forwarded to its own listener with this sprite's id.
 */
public class AnimatedSprite extends BaseSprite implements IAnimationCompleteListener{
	protected Animations animations;   // The base object that handles all animations
	private Animation currentAnimation; // The current animation we are working with
	protected IAnimationCompleteListener animationCompleteListener; // event handler 
	
	public void setOnAnimationCompleteListener(IAnimationCompleteListener listener) {
		animationCompleteListener = listener;
	}
	
	/**
	 * Width and height are read from the current animation on every call, so the size follows
	 * animation switches. At least one animation must have been added.
	 */
	public float getHeight() {
		return currentAnimation.getFrames().getFrameHeight();
	}
	
	public float getWidth() {
		return currentAnimation.getFrames().getFrameWidth();
	}
	
	/**
	 * The name must exist. An unknown name leaves currentAnimation null, and reading its frames
	 * then throws.
	 */
	public void setAnimation(String _animationName) {
		currentAnimation = animations.getAnimation(_animationName);
		animations.setCurrentAnimation(_animationName);
		this.frames = currentAnimation.getFrames();
	}
	
	@Override
	public void update() {
		animations.update();
	}

	@Override
	public void draw(Canvas canvas, float _posX, float _posY) {
		animations.draw(canvas, _posX, _posY);
	}

	/**
	 * Check if the animation 'animationName' exists
	 * @param animationName
	 * @return true if the animation exists, false otherwise
	 */
	public boolean hasAnimation(String animationName) {
		return animations.hasAnimation(animationName);
	}
	
	@Override
	public void draw(Canvas canvas) {
		animations.draw(canvas, super.posX, super.posY);
	}

	/**
	 * Add a new animation to the animation base-object
	 * @param _animationName - Name of the new animation
	 * @param animationFrames - The frames of this animation
	 * @param _animationSpeed - The speed (number of ticks before animation frames change)
	 * @return The new Animation object
	 */
	public Animation addAnimation(String _animationName, SpriteFrames animationFrames, int _animationSpeed) {
		Animation animation = animations.addAnimation(_animationName, animationFrames, _animationSpeed);
		animation.setOnAnimationCompleteListener(this);
		// frames is null only until the first animation is added, so this runs once.
		if (frames == null) {
			setAnimation(_animationName);
		}
		return animation;
	}

	/**
	 * Initialize an animated sprite
	 * @param context
	 * @param x
	 * @param y
	 */
	public AnimatedSprite(Context context, float x, float y) {
		super(context);
		super.posX = x;
		super.posY = y;
		animations = new Animations();
	}

	@Override
	public void onAnimationComplete(int animationId, GameObject sender) {
		if (this.animationCompleteListener != null) {
			this.animationCompleteListener.onAnimationComplete(getSpriteId(), this);
		}
	}
}
