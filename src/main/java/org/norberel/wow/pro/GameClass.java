package org.norberel.wow.pro;

import android.graphics.Canvas;

// GENERAL CESTA - BASE CLASS - ALL DESCENDING CLASSES MUST IMPLEMENT THESE METHODS
//
// Class 1:
//		Is drawn in each DrawCanvas call
//		Receives TouchDown events
//

public abstract class GameClass {
	protected abstract void update();					// Game logic comes here
	protected abstract void draw(Canvas canvas);	// Position specific drawing
	/**
	 * Variant that draws at a caller-supplied position instead of the object's stored position.
	 */
	protected abstract void draw(Canvas canvas, float positionX, float positionY);
	protected abstract void touchDown(float x, float y);
}
