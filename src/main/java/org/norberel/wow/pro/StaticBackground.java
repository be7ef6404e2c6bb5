package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * <b> Static background class realization </b>
 * <p> Inherited from BaseSprite, draws its first frame stretched over the game rect </p>
 */
public class StaticBackground extends BaseSprite 
{
	private Rect gameRect;
	
	@Override
	public void update()
	{
		
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Frame 0 is stretched over gameRect. The rect is held by reference, so later changes to
		// it resize the background.
		frames.drawInRect(canvas, 0, gameRect);
	}
	
	public StaticBackground (Context context, int resourceId, Rect _gameRect)
	{
		super (context, resourceId);
		this.gameRect = _gameRect;
	}
	
	

}
