/*
 * Contract for the top-level game that GameView creates, initializes with the drawing rect,
 * updates and draws each frame, and asks for its current level.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

public interface IGame {
	
	void draw(Canvas canvas);
	IGameLevel getCurrentLevel();
	void stopGame();
	
	void saveState(Bundle storage);
	void restoreState(Bundle storage);
	
	void update();

	void initialization(Context context, Rect gameRect);
	void finalization();
}
