/*
 * Keeps a sprite's named animations in insertion order plus one current index, and forwards update
 * and draw to the current animation. The index stays -1 until the first animation is added, so
 * update, draw and getAnimation(-1) need at least one added animation.
 */
package org.norberel.wow.pro;

import android.graphics.Canvas;

import java.util.ArrayList;

public class Animations extends GameObject {
	private int currentAnimation = -1; // The index of the current animation
	private ArrayList<Animation> animations = new ArrayList<Animation>(); // The list of animations
	
	public Animation getAnimation(int animationIndex) {
		// -1 selects the current animation.
		if (animationIndex == -1) {
			return animations.get(currentAnimation);
		} else {
			return animations.get(animationIndex);
		}
	}

	public void setCurrentAnimation(int index) {
		// Selecting the current index again does not restart it; only a switch resets the frame to
		// 0.
		if (index != currentAnimation) {
			currentAnimation = index;
			animations.get(currentAnimation).restart();
		}
	}
	
	public boolean hasAnimation(String animationName)
	{
		boolean found = false;
		for (int i = 0; i < animations.size(); i++)
		{
			Animation animation = animations.get(i);
			if (animation.animationName.equals(animationName))
			{
				found = true;
				break;
			}			
		}
		return found;
	}
	
	public void setCurrentAnimation(String animationName) {
		for (int i = 0; i < animations.size(); i++)
		{
			Animation animation = animations.get(i);
			// The first name match wins. An unknown name leaves the current animation unchanged.
			if (animation.animationName.equals(animationName))
			{
				setCurrentAnimation(i);
				break;
			}			
		}
	}

	@Override
	public void update() {
		animations.get(currentAnimation).update();
	}

	public Animation getAnimation(String animationName) {
		Animation result = null;
		// Returns the first animation with that name, or null when none matches, because result is
		// reset after each miss.
		for (int i = 0; i < animations.size(); i++)
		{
			result = animations.get(i);
			if (result.animationName.equals(animationName))
			{
				break;
			}
			result = null;
		}
		return result;
	}
	
	@Override
	public void draw(Canvas canvas, float posX, float posY) {
		animations.get(currentAnimation).draw(canvas, posX, posY);		
	}
	
	public Animation addAnimation(String animationName, SpriteFrames animationFrames, int _animationSpeed) {
		Animation animation = new Animation(animationName, animationFrames, _animationSpeed);
		animations.add(animation);
		// The first added animation becomes current and starts at frame 0; later ones wait for
		// setCurrentAnimation, as the sprite's size and bounds do.
		if (currentAnimation == -1) {
			setCurrentAnimation(animations.size()-1);
		}
		return animation;
	}
	
}
