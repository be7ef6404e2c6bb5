package org.norberel.wow.pro;

import android.graphics.Canvas;

/**
 * Advances one frame every animationSpeed ticks. It then either wraps to frame 0, holds the last
 * frame, or runs back and forth.
 */
public class Animation extends GameObject {
	public String animationName; //  Name for this animation
	private int tickCount; // Counter that increments with each tick
	private int animationSpeed; // How many ticks before we move to the next frame of the animation
	private int currentFrame; // The current frame of the animation
	private SpriteFrames frames;
	private boolean loop = true;
	private int loopDirection = 0; // 0 = normal direction, 1 = reverse loop
	/**
	 * -1 means unlimited. Only the back-and-forth mode counts this down.
	 */
	private int loopCount = -1;
	private boolean reverseLoop = false;
	protected IAnimationCompleteListener animationCompleteListener; // event handler 
	/**
	 * Set animation loop count (-1 = infinite)
	 * @param loop The number of times to repeat the animation (-1 = unlimited loops)
	 */
	public void setLoopCount(int loop) {
		loopCount = loop;
	}

	public void setOnAnimationCompleteListener(IAnimationCompleteListener listener) {
		animationCompleteListener = listener;
	}
	
	public void setReverseLoop(boolean doReverseLoop) {
		reverseLoop = doReverseLoop;
	}
	
	public int getCurrentFrame() {
		return currentFrame;
	}

	/**
	 * Set if the animation should loop
	 * @param doLoop true for loop, false otherwise
	 */
	public void setLoop(boolean doLoop) {
		loop = doLoop;
	}
	
	public SpriteFrames getFrames()
	{
		return frames;
	}

	/**
	 * Draw the current frame of the animation at x, y
	 * @param posX
	 * @param posY
	 */
	@Override
	public void draw(Canvas canvas, float posX, float posY) {
		frames.draw(canvas, currentFrame, posX, posY);
	}

	/**
	 * Restart from the first frame of the animation
	 */
	public void restart() {
		// Only the frame index is reset; the tick count and direction carry over.
		currentFrame = 0;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	/**
	 * Create a new animation
	 * @param _animationName - Animation name
	 * @param animationFrames - The sprite-frames for the animation
	 * @param _animationSpeed - The number of ticks to wait before we move to the next frame
	 */
	public Animation(String _animationName, SpriteFrames animationFrames, int _animationSpeed) {
		animationName = _animationName;
		tickCount = 0;
		animationSpeed = _animationSpeed;
		currentFrame = 0;
		frames = animationFrames;
		loopCount = -1;
	}
	
	@Override
	public void update() {
		// With animationSpeed 3, the frame changes on every third update. A speed of 0 or 1
		// changes it on every update.
		tickCount++;
		if (tickCount >= animationSpeed) {
			tickCount = 0;
			// Forward leg of back-and-forth. Passing the end steps back to the last frame and
			// turns around, so the end frames show for two periods: with 3 frames the order is
			// 0,1,2,2,1,0,0,1.
			if (reverseLoop && loopDirection == 0)
			{
				currentFrame++;
				if (currentFrame == frames.getFrameCount())
				{
					if (loopCount > -1) {
						// The listener fires on the pass where the count is 0, which is pass
						// loopCount+1. The count then drops to -1 and stops counting. Movement
						// goes on.
						if (loopCount == 0) {
							if (animationCompleteListener != null) {
								animationCompleteListener.onAnimationComplete(0, this);
							}
						}
						loopCount--;
					}
					currentFrame--;
					loopDirection = 1;
				}
			}
			else
			if (reverseLoop && loopDirection == 1)
			{
				currentFrame--;
				if (currentFrame == -1)
				{
					currentFrame++;
					loopDirection = 0;
				}
			}
			else
			if (!reverseLoop)
			{
				currentFrame++;
				if (currentFrame == frames.getFrameCount()) {
					// A non-looping animation holds its last frame and calls the listener again
					// every animationSpeed ticks.
					if (loop) {
						currentFrame = 0;
					}
					else {
						currentFrame--;
						if (animationCompleteListener != null) {
							animationCompleteListener.onAnimationComplete(0, this);
						}
					}
				}
			}
		}
	}
}
