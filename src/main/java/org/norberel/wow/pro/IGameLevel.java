/*
 * Contract for a single level: it is set up with a context and rect, updated and drawn each frame,
 * fed touch-downs, asked whether it is complete, and told the ad height.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

public interface IGameLevel {
	
	void initialization(Context context, Rect gameRect);

	void update();

	boolean isLevelComplete();
	
	void draw(Canvas canvas);
	
	void touchDown(float touchX, float touchY, int touchNo); 

	void finalization();
	
	void saveState(Bundle storage);
	
	void restoreState(Bundle storage);


	void updatePositions(int AdViewHeight);
	
}
