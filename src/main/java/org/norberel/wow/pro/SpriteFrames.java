/*
 * Wraps the frames that SpriteFramesCache cuts from one resource and draws a chosen frame by
 * index. The frame size starts as the first frame's size, and setDrawingScale recomputes it from
 * that size. draw paints the frame unscaled at scale 1 and otherwise stretches it to the scaled
 * size. setAlpha and finalization are passed to every frame.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

public class SpriteFrames {
	
	private ArrayList<SpriteFrame> frames;
	int frameWidth = 0;
	int frameHeight = 0;
	float drawingScale = 1.0f;
	
	public SpriteFrames(Context context, int resourceId, int frameCount) 
	{
		SpriteFramesCache cache = new SpriteFramesCache();
		frames = cache.loadFrames(context, resourceId, frameCount);
		
		// A frameCount below 1 gives an empty list, and get(0) then throws
		// IndexOutOfBoundsException.
		frameWidth = frames.get(0).getWidth();
		frameHeight = frames.get(0).getHeight();
	
	}
	
	public void setDrawingScale(float scale) {
		drawingScale = scale;
		// Scales the loaded size: 130 px at scale 2 becomes 260, and a second call keeps 260.
		frameWidth = Math.round(frames.get(0).getWidth() * drawingScale);
		frameHeight = Math.round(frames.get(0).getHeight() * drawingScale);	
	}
	
	public void setAlpha(int alpha)
	{
		int framesNumber = frames.size();
		for (int ix = 0; ix < framesNumber; ix++)
		{
			frames.get(ix).setAlpha(alpha);
		}
	}
	

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameCount() {
		return frames.size();
	}
	
	public void finalization() 
	{
		int framesNumber = frames.size();
		for (int ix = 0; ix < framesNumber; ix++)
		{
			frames.get(ix).finalization();
		}
		
		frames = null;
		
	}
		
	
	public void drawInRect(Canvas canvas, int frameNumber, Rect destinationRect) {
		frames.get(frameNumber).drawInRect(canvas, destinationRect);
	}
	
	
	public void draw(Canvas canvas, int frameNumber, float posX, float posY) {
		
		// This is an exact comparison, so only setDrawingScale(1.0f) restores the direct path.
		if (drawingScale == 1.0f) {
			frames.get(frameNumber).draw(canvas, posX, posY);
		} else {
			// At position (10.4, 20.6) with a 130 px frame at scale 2, this gives Rect(10, 21,
			// 270, 281).
			Rect r = new Rect(Math.round(posX), Math.round(posY), Math.round(frameWidth + posX), Math.round(frameHeight + posY)); 
			drawInRect(canvas, frameNumber, r);
		}
		
	}
	
	
}
