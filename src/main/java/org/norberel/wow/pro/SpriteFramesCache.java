package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * <b> Loads sprite frames from resources </b>
 */
public class SpriteFramesCache {
	
	/**
	 * Load frames from a resource.
	 * 
	 *  @param context - reference to context
	 *  @param resourceId - Android resource Id
	 *  @param frameCount - number of frames
	 *  @return ArrayList<SpriteFrame> frames list
	 */
	public ArrayList<SpriteFrame> loadFrames(Context context, int resourceId, int frameCount)
	{
		
		// Nothing is kept between calls. Each call decodes the resource and builds new bitmaps.
		ArrayList<SpriteFrame> frames = null;	
	
		if (frames == null) {
			
			frames = new ArrayList<SpriteFrame>();
			
			// create frame 
			if (frameCount == 1) {
				SpriteFrame frame = new SpriteFrame(context, resourceId);
				// add frame to list
				frames.add(frame);
			} else if (frameCount > 1) {
				
				Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
				
				// calculate frame width and height
				int frameWidth = sourceBitmap.getWidth() / frameCount; 
				int frameHeight = sourceBitmap.getHeight();
				 
				// bounds of source bitmap part for each frame 
				Rect sourceRect = new Rect();
				
				// bounds for first frame
				sourceRect.left = 0;
				sourceRect.right = frameWidth;
				sourceRect.top = 0;
				sourceRect.bottom = frameHeight;
				
				// load frames to list, create bitmap for each frame from source bitmap
				for (int frameIx = 0; frameIx < frameCount; frameIx++) {
					// new frame with bounds from Rect
					SpriteFrame frame = new SpriteFrame(context, sourceBitmap, sourceRect);
					// update bounds for next frame
					sourceRect.left += frameWidth;
					// Moving the shared rect does not alter frames already built, because each
					// copied its pixels on construction.
					sourceRect.right += frameWidth;
					// add frame to list 
					frames.add(frame);
					
				}
			}
		}
		
		// A frameCount below 1 yields an empty list.
		return frames;
	}
}
