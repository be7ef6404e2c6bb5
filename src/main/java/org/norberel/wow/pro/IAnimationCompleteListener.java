/*
 * Callback through which an object reports that the animation with the given id has finished.
 */
package org.norberel.wow.pro;

public interface IAnimationCompleteListener {
	public void onAnimationComplete(int animationId, GameObject sender);
}
