package org.norberel.wow.pro;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base for drawable items. Every hook is a no-op by default, so subclasses override only what they
 * use.
 */
public class GameObject extends GameClass {
	protected IGameObjectClickListener clickListener = null;

	// Not all game objects need all methods implemented so they are implemented as empty
	public void update(){ return; };
	public void draw(Canvas canvas){ return; }
	public void draw(Canvas canvas, float positionX, float positionY){ return; }
	public void touchDown(float x, float y) {
		return;
	}
	
	public void setOnClickListener(IGameObjectClickListener _clickListener) { 
		this.clickListener = _clickListener; 
	}

	public void finalization() {
		this.clickListener = null;
	}
	
	/**
	 * The left and right edges count as inside; the top and bottom edges do not.
	 */
	protected Boolean pointInRect(Rect r, float x, float y) {
		// Return true if x, y point inside rectangle.
		if ((x >= r.left) && (x <= r.right) && (y > r.top) && (y < r.bottom))
			return true;
		else
			return false;
	}
}
